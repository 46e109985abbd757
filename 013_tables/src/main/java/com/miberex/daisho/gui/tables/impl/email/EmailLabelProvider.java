/*
 * Supplies the text, icons and font for DO_Mail rows in an email table. Each call maps the
 * viewer's column index to an E_EmailColumnList value through the ColumnProvider and reads the
 * matching mail field. Elements that are not DO_Mail, and columns with no case, yield null. One
 * attachment icon is shared by all instances, and unread mails use a bold font that callers supply
 * through setBoldFont.
 */
package com.miberex.daisho.gui.tables.impl.email;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_MailCalendarStatus;
import com.miberex.daisho.core.interfaces.E_Mail_Importance;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.core.utils.AttachmentSizeUtilities;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.WideImages;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;

import java.util.GregorianCalendar;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class EmailLabelProvider extends AbstractLabelProvider implements IFontProvider, IColorProvider
{
    private static final String EMAIL_PLUGIN_ID = "com.miberex.daisho.email";
    private final ColumnProvider<E_EmailColumn, E_EmailColumnList> columnProvider;
    /**
     * Stays null until setBoldFont is called, so unread rows fall back to the viewer's default
     * font until then.
     */
    private Font boldFont = null;
    /**
     * Static, so the first constructed provider loads the icon and every later instance reuses the
     * same Image.
     */
    private static Image attachImage = null;

    public EmailLabelProvider(final ColumnProvider<E_EmailColumn, E_EmailColumnList> columnProvider)
    {
        super();
        this.columnProvider = columnProvider;
        initialiseImages();
    }

    private void initialiseImages()
    {
        // The null check means the image is created only once, however many providers are built.
        if (attachImage == null)
        {
            attachImage = WideImages.getWideImageCenterAligned(EMAIL_PLUGIN_ID, "images/attachment.png");
        }
    }

    @Override
    public String getColumnText(final Object element, final int columnIndex)
    {
        if (element instanceof DO_Mail)
        {
            final DO_Mail email = (DO_Mail)element;
            // The column index is the viewer's position; the ColumnProvider turns it into the
            // column enum, so reordered or hidden columns still show the right field.
            final E_EmailColumnList column = columnProvider.getColumn(columnIndex);
            switch (column)
            {
                case FROM:
                    String from = email.getFromName();
                    // A missing or empty display name falls back to the raw address, so a mail
                    // with no name in the from header still shows its address.
                    if (from == null || from.isEmpty())
                    {
                        from = email.getFromAddress();
                    }
                    return from;
                case SUBJECT:
                    String subject = email.getSubject();
                    if (subject == null || subject.isEmpty())
                    {
                        // An empty subject is replaced by a localized placeholder instead of
                        // leaving the cell blank.
                        subject = Messages.getString("EmailLabelProvider.3");
                    }
                    return subject;
                case REPLY_TO:
                    return email.getReplyTo();
                case SIZE:
                    final long attSize = email.getEmailSize();
                    return AttachmentSizeUtilities.getSize(attSize);
                case TO:
                    return email.getTo();
                case CC:
                    return email.getCc();
                case BCC:
                    return email.getBcc();
                case CREATED:
                    final GregorianCalendar c = email.getCreated();
                    if (c != null)
                    {
                        return DT_Utils.getDateTime_Long(c);
                    }
                    // With no creation time, break falls through to the final return null and
                    // leaves the cell empty; the SENT and RECEIVED cases do the same.
                    break;
                case SENT:
                    final GregorianCalendar s = email.getSent();
                    if (s != null)
                    {
                        return DT_Utils.getDateTime_Long(s);
                    }
                    break;
                case RECEIVED:
                    final GregorianCalendar r = email.getReceived();
                    if (r != null)
                    {
                        return DT_Utils.getDateTime_Long(r);
                    }
                    break;
                case STATUS:
                    return email.getStatus().decode();
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public Image getColumnImage(final Object element, final int columnIndex)
    {
        if (element instanceof DO_Mail)
        {
            final DO_Mail email = (DO_Mail)element;
            final E_EmailColumnList column = columnProvider.getColumn(columnIndex);
            switch (column)
            {
                case PRIORITY:
                    final E_Mail_Importance priority = email.getPriority();
                    return priority.getImage();
                case REACTION:
                    final E_MailCalendarStatus status = email.getCalendarStatus();
                    // A calendar status other than NONE takes priority over the normal reply or
                    // forward reaction icon for the same cell.
                    if (status != null && !status.equals(E_MailCalendarStatus.NONE))
                    {
                        return status.getImage();
                    }
                    final E_Mail_Reaction reaction = email.getReaction();
                    return reaction.getImage();
                // A mail without attachments drops into default and then returns null, so the cell
                // shows no icon.
                case HAS_ATTACHMENTS:
                    if (email.hasAttachments())
                    {
                        return attachImage;
                    }
                default:
                    break;
            }
        }
        return null;
    }

    public void setBoldFont(final Font font)
    {
        boldFont = font;
    }

    @Override
    public Font getFont(final Object element)
    {
        if (element instanceof DO_Mail)
        {
            final DO_Mail email = (DO_Mail)element;
            // Read mails return null and use the default font, so only unread rows are bold.
            if (!email.isRead())
            {
                return boldFont;
            }
        }
        return null;
    }

    @Override
    public Color getBackground(final Object element)
    {
        // Returning null from both colour methods leaves the viewer's default colours in place.
        return null;
    }

    @Override
    public Color getForeground(final Object element)
    {
        return null;
    }
}
