/*
 * Label for the email header that shows when a mail was received or sent, choosing the text by the
 * mail's status. It reports itself empty when it has no text, so the header can hide it. Calling
 * setEmail with null clears the text.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.GregorianCalendar;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DateLabel extends Label implements IEmptinessProvider {

    /**
     * These prefixes are joined straight to the formatted date with no separator, so any spacing
     * must come from the message text itself.
     */
    private static final String RECEIVED = Messages.getString("DateLabel.0"); //$NON-NLS-1$
    private static final String SENT = Messages.getString("DateLabel.1"); //$NON-NLS-1$
    private static final String UNSENT = Messages.getString("DateLabel.2"); //$NON-NLS-1$

    public DateLabel(Composite parent, int style) {
        super( parent, style );
    }

    @Override
    protected void checkSubclass() {}


    public void setEmail( DO_Mail email ) {
        if (email != null) {
            E_Mail_Status_Type status = email.getStatus();
            String message = ""; //$NON-NLS-1$
            switch (status) {
                case RECEIVED:
                    GregorianCalendar date = email.getReceived();
                    message = RECEIVED + getDate( date );
                    break;
                case SENT:
                    date = email.getSent();
                    message = SENT + getDate( date );
                    break;
                // A mail that is waiting or still a draft shows the sent prefix followed by the
                // unsent text instead of a date.
                case WAITING:
                case DRAFT:
                    message = SENT + UNSENT;
                    break;
                // Any other status leaves the message as an empty string, which makes isEmpty
                // return true so the header hides the label.
                default:
            }
            this.setText( message );
        }
        else this.setText( "" ); //$NON-NLS-1$
    }

    /**
     * Formats the calendar with the long date-time format from DT_Utils.
     */
    private String getDate( GregorianCalendar date ) {
        return DT_Utils.getDateTime_Long( date );
    }


    @Override
    public boolean isEmpty() {
        String text = this.getText();
        if (text == null || text.isEmpty()) return true;
        return false;
    }
}
