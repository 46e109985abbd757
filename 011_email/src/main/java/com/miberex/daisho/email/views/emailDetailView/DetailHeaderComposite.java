/*
 * Header panel of the email detail view, showing the info line, subject, date, sender, recipients,
 * attachments and calendar data of one mail. setEmail binds each widget to an attribute of the
 * mail, loads the widgets from those attributes, then hides every widget that reports itself empty
 * together with its caption label. With null it hides everything. In non-nested mode the
 * attachments come from a list handed in through setAttachments rather than from the mail's
 * attribute.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;
import com.miberex.daisho.email.address.DW_FromRecipientList;
import com.miberex.daisho.email.address.DW_RecipientList;
import com.miberex.daisho.email.attach.widgets.DW_AttachmentList;
import com.miberex.daisho.email.attach.widgets.ShowAttachmentListener;
import com.miberex.daisho.email.ical.CalendarComposite;
import com.miberex.daisho.email.views.emailDetailView.helpers.AttachmentHandler;
import com.miberex.daisho.email.views.emailDetailView.helpers.DispositionHandler;
import com.miberex.daisho.email.views.emailDetailView.helpers.InfoLabel;
import com.miberex.daisho.email.views.emailDetailView.helpers.SensitivityHandler;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.swtdesigner.SWTResourceManager;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DetailHeaderComposite extends Composite implements DisposeListener {

    /**
     * Maps each widget that can report emptiness to its caption label, or to null when it has none
     * (the info line and the date). hideAll and reviewWidgets walk this map to show or hide each
     * widget and its caption together. Keys are cast to Control, so every key must also be a
     * Control.
     */
    private final HashMap<IEmptinessProvider, Label> widgetList = new HashMap<IEmptinessProvider, Label>();

    private final InfoLabel l_Info;
    private final DW_Text subject;
    private final DateLabel date;
    private final DW_FromRecipientList from;
    private final DW_RecipientList to;
    private final DW_RecipientList cc;
    private final DW_RecipientList bcc;
    private final DW_AttachmentList attachments;
    private final CalendarComposite calendar;

    private final AttachmentHandler attachHandler;

    // Nested
    private final boolean dbNested;
    /**
     * Used only when dbNested is false; it replaces the mail's attachment attribute as the source
     * for the attachment list.
     */
    private List<DO_Attach> attachmentList;

    public DetailHeaderComposite(Composite parent, int style) {
        // The two-argument form assumes the attachments are read from the mail's own attribute.
        this( parent, style, true );
    }

    public DetailHeaderComposite(Composite parent, int style, boolean isDBNested) {
        super(parent, style);

        this.dbNested = isDBNested;

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 5;
        gridLayout.horizontalSpacing = 5;
        gridLayout.marginHeight = 2;
        gridLayout.marginWidth = 2;
        // Three columns: a right-aligned caption, then its widget spanning the other two. The info
        // line spans all three, and the subject spans two with the date in the third.
        gridLayout.numColumns = 3;
        setLayout( gridLayout );

        l_Info = new InfoLabel( this, 8 );
        l_Info.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 3, 1 ) );

        new SensitivityHandler( l_Info );
        new DispositionHandler( l_Info );
        // Only the attachment handler is kept, because setShowAttachmentListener forwards to it
        // later.
        attachHandler = new AttachmentHandler( l_Info );

        subject = new DW_Text( this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP );
        subject.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );
        subject.setFont( SWTResourceManager.getFont( "Arial", 14, SWT.BOLD ) ); //$NON-NLS-1$
        subject.setBackground( getBackground() );

        date = new DateLabel( this, 0 );
        date.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false ) );


        Label lbl_From = new Label( this, 0 );
        lbl_From.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
        lbl_From.setText( Messages.getString("DetailViewHeaderComposite.1") ); //$NON-NLS-1$

        from = new DW_FromRecipientList( this, 0 );
        from.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );


        Label lbl_To = new Label( this, 0 );
        lbl_To.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
        lbl_To.setText( Messages.getString("DetailViewHeaderComposite.2") ); //$NON-NLS-1$

        to = new DW_RecipientList( this, 0 );
        to.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );


        Label lbl_CC = new Label( this, 0 );
        lbl_CC.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
        lbl_CC.setText( Messages.getString("DetailViewHeaderComposite.3") ); //$NON-NLS-1$

        cc = new DW_RecipientList( this, 0 );
        cc.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );


        Label lbl_BCC = new Label( this, 0 );
        lbl_BCC.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
        lbl_BCC.setText( Messages.getString("DetailViewHeaderComposite.4") ); //$NON-NLS-1$

        bcc = new DW_RecipientList( this, 0 );
        bcc.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );


        Label lbl_attachments = new Label( this, 0 );
        lbl_attachments.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
        lbl_attachments.setText( Messages.getString("DetailViewHeaderComposite.5") ); //$NON-NLS-1$

        attachments = new DW_AttachmentList( this, 0, true);
        attachments.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );

        Label lbl_Calendar = new Label( this, 0 );
        lbl_Calendar.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
        lbl_Calendar.setText( Messages.getString("DetailHeaderComposite.0") ); //$NON-NLS-1$

        calendar = new CalendarComposite( this, SWT.BORDER );
        calendar.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );

        // The subject is left out of the map, so emptiness never hides it; setEmail shows it
        // explicitly and loadFromAttributes gives it a fallback text.
        widgetList.put( l_Info, null );
        widgetList.put( date, null );
        widgetList.put( from, lbl_From );
        widgetList.put( to, lbl_To );
        widgetList.put( cc, lbl_CC );
        widgetList.put( bcc, lbl_BCC );
        widgetList.put( attachments, lbl_attachments );
        widgetList.put( calendar, lbl_Calendar);

        // Everything starts hidden until a mail is set.
        hideAll();
    }

    public void setEmail( DO_Mail email ) {
        if (email == null) {
            hideAll();
        }
        else {
            // The subject must be un-hidden here because reviewWidgets does not touch it. Binding,
            // loading and reviewing must run in this order, since emptiness is judged only on
            // loaded content.
            excludeControl( subject, false );
            attachAttributes( email );
            loadFromAttributes();
            reviewWidgets();
        }
    }

    /**
     * Hides all header widgets together with their labels and the subject
     */
    private void hideAll() {
        // Excluding as well as hiding lets the grid reclaim the space. Label-less entries give a
        // null label, which excludeControl skips.
        boolean exclude = true;
        for (IEmptinessProvider widget : widgetList.keySet()) {
            excludeControl( (Control)widget, exclude );
            Label label = widgetList.get( widget );
            excludeControl(label, exclude);
        }

        excludeControl(subject, exclude);
        layout();
        // The parent is laid out too, so that the header's new, smaller height is applied.
        getParent().layout();
    }

    private void attachAttributes( DO_Mail email ) {
        if (email == null) return;

        try {
            l_Info.setEmail( email );
            date.setEmail( email );
            // The attribute ID is looked up from each attribute's definition in DO_Mail_Type.
            subject.attachAttribute( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.SUBJECT.def.getAttrID() ) );
            from.attachAttributes( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.FROM_NAME.def.getAttrID() ),
                                   email.getAttr( DO_Mail_Type.E_DaishoMailAttr.FROM_ADDRESS.def.getAttrID() ) );
            to.attachAttribute( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.TO.def.getAttrID() ) );
            cc.attachAttribute( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.CC.def.getAttrID() ) );
            bcc.attachAttribute( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.BCC.def.getAttrID() ) );
            if (dbNested) attachments.attachAttribute( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.ATTACHMENTS.def.getAttrID() ) );
            // The calendar is bound to the attachments attribute in both modes, while the
            // attachment list is bound to it only when dbNested is true.
            calendar.attachAttribute( email.getAttr( DO_Mail_Type.E_DaishoMailAttr.ATTACHMENTS.def.getAttrID()));
        }
        catch( Err_InvalidAttrType e ) {
            e.printStackTrace();
        }
    }

    private void loadFromAttributes() {
        subject.loadFromAttr();
        from.loadFromAttr();
        to.loadFromAttr();
        cc.loadFromAttr();
        bcc.loadFromAttr();
        calendar.loadFromAttr();
        // The calendar must load before the attachment list, because the list is filled from the
        // attachments the calendar has just retrieved.
        List<DO_DaishoObject> attachList = calendar.getLastRetrievedAttachments();

        if (dbNested) attachments.loadFromAttr( attachList );
        else {
            // Shows whatever list setAttachments last stored, so it has to be called before
            // setEmail to take effect.
            attachments.setAttachments( attachmentList );
        }

        attachments.setCalendarComposite(calendar);

        // An empty subject gets a fallback message, so the subject line is never blank.
        if (subject.getText().isEmpty()) subject.setText( Messages.getString("DetailViewHeaderComposite.0") ); //$NON-NLS-1$
    }

    private void reviewWidgets() {
        // The guard is needed because this also runs later from an asyncExec after a dispose, when
        // the composite itself may already be gone.
        if (!isDisposed()) {
            for (IEmptinessProvider widget : widgetList.keySet()) {
                if (!widget.isDisposed()) {
                    // A widget that is empty is excluded and hidden along with its caption, and a
                    // widget with content is shown again; this also undoes an earlier hideAll.
                    boolean exclude = widget.isEmpty();
                    excludeControl( (Control)widget, exclude );
                    Label label = widgetList.get( widget );
                    excludeControl( label, exclude );
                }
            }

            // The recipient lists are laid out first so their sizes are current before this
            // composite and its parent lay out.
            to.layout();
            cc.layout();
            bcc.layout();
            layout();
            getParent().layout();
        }
    }

    /**
     * Vysklada control ku layoutu
     * @param control - control
     * @param exclude - ci ma byt vyskladany
     */
    private void excludeControl( Control control, boolean exclude ) {
        if (control != null) {
            control.setVisible( !exclude );
            // The cast requires every control passed in to carry GridData; the constructor sets
            // this for all of them. Setting exclude keeps GridLayout from keeping an empty gap
            // where the hidden control was.
            GridData gd = (GridData)control.getLayoutData();
            gd.exclude = exclude;
        }
    }

    public void setShowAttachmentListener( ShowAttachmentListener listener ) {
        attachHandler.setShowAttachmentListener( listener );
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    @Override
    protected void checkSubclass() {}

    public void setAttachments( List<DO_Attach> l_attachments ) {
		// Only stores the list; it has no effect until the next setEmail, and only when dbNested
		// is false.
		attachmentList = l_attachments;
	}

    @Override
    public void widgetDisposed( DisposeEvent e ) {
        // The review is deferred with asyncExec so it runs after the dispose event has finished
        // rather than while the widget tree is being torn down.
        Display d = Display.getDefault();
        d.asyncExec( new Runnable() {
            @Override
            public void run() {
                reviewWidgets();
            }
        } );
    }
}
