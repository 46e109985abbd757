/*
 * A filter panel with a label and five check boxes, one per contact-history type: meeting, call,
 * letter, email and fax. It turns the checked boxes into a filter expression over the given
 * attribute type. Every box starts checked and has this object as its selection listener, so each
 * click reruns buildFilter, which hands the result to setFilter. saveState and restoreState keep
 * the five check states in an IMemento keyed by each type's toString, and restoreState rebuilds
 * the filter once they are loaded.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.interfaces.E_Contact_History_Type;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

public class DF_ActionHistoryTypeFilter extends DaishoGuiFilter implements SelectionListener {
    
    /**
     * Box texts come from the Messages bundle; the *_CODE values below are the stored codes that
     * each box's equality test compares against.
     */
    private static final String    LABEL        = Messages.getString("DF_ActionHistoryTypeFilter.0");
    private static final String    MEETING      = Messages.getString("DF_ActionHistoryTypeFilter.1");
    private static final String    CALL         = Messages.getString("DF_ActionHistoryTypeFilter.2");
    private static final String    LETTER       = Messages.getString("DF_ActionHistoryTypeFilter.3");
    private static final String    EMAIL        = Messages.getString("DF_ActionHistoryTypeFilter.4");
    private static final String    FAX          = Messages.getString("DF_ActionHistoryTypeFilter.5");
    private static final Integer   MEETING_CODE = E_Contact_History_Type.MEETING.code();
    private static final Integer   CALL_CODE    = E_Contact_History_Type.CALL.code();
    private static final Integer   LETTER_CODE  = E_Contact_History_Type.LETTER.code();
    private static final Integer   EMAIL_CODE   = E_Contact_History_Type.EMAIL.code();
    private static final Integer   FAX_CODE     = E_Contact_History_Type.FAX.code();
    private static final E_FilterOp  EQUALS       = E_FilterOp.EQ;
    private static final E_LogOp  OR           = E_LogOp.OR;

    /**
     * One check box per history type; buildFilter, restoreState and saveState each read or set all
     * five.
     */
    private final Button           meetingButton;
    private final Button           letterButton;
    private final Button           callButton;
    private Button                 emailButton;
    private Button                 faxButton;

    public DF_ActionHistoryTypeFilter( Composite parent,
                                       int style,
                                       DA_DaishoAttrType attributeType ) {
        super( parent, style, attributeType );
        GridLayout gridLayout = new GridLayout();
        // Six columns put the label and the five check boxes on a single row.
        gridLayout.numColumns = 6;
        setLayout( gridLayout );
        Label typeLabel = new Label( this, SWT.NONE );
        typeLabel.setText( LABEL );
        typeLabel.pack();
        typeLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, true ) );
        meetingButton = new Button( this, SWT.CHECK );
        // Every box starts checked, so before any click all five types are selected.
        meetingButton.setSelection( true );
        meetingButton.addSelectionListener( this );
        meetingButton.setText( MEETING );
        callButton = new Button( this, SWT.CHECK );
        callButton.setSelection( true );
        callButton.addSelectionListener( this );
        callButton.setText( CALL );
        letterButton = new Button( this, SWT.CHECK );
        letterButton.setSelection( true );
        letterButton.addSelectionListener( this );
        letterButton.setText( LETTER );
        emailButton = new Button( this, SWT.CHECK );
        emailButton.setSelection( true );
        emailButton.addSelectionListener( this );
        emailButton.setText( EMAIL );
        faxButton = new Button( this, SWT.CHECK );
        faxButton.setSelection( true );
        faxButton.addSelectionListener( this );
        faxButton.setText( FAX );
        checkAttribute();
    }

    /**
     * With a null attribute type, buildFilter returns early for as long as getAttributeType gives
     * null.
     */
    public DF_ActionHistoryTypeFilter( Composite parent, int style ) {
        this( parent, style, null );
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Both callbacks rebuild from the current state of every box, so it does not matter which
     * button fired.
     */
    public void widgetDefaultSelected( SelectionEvent e ) {
        buildFilter();
    }

    public void widgetSelected( SelectionEvent e ) {
        buildFilter();
    }

    /**
     * Builds a left-nested OR of equality tests, one per checked box, in the order meeting, call,
     * letter, email, fax. With meeting, letter and fax checked the result is ((MEETING_CODE OR
     * LETTER_CODE) OR FAX_CODE). With one box checked it is a single leaf, and with none it is
     * null, which is still passed to setFilter.
     */
    private void buildFilter() {
        DA_DaishoAttrType attributeType = getAttributeType();
        // No leaf can be built without an attribute type, so setFilter is not called and the
        // previous filter stays in place.
        if ( attributeType == null ) {
            return;
        }
        FilterExpr filter = null;
        if ( meetingButton.getSelection() ) {
            filter = new BLeafFilter( attributeType,
                                             EQUALS,
                                             MEETING_CODE );
        }
        if ( callButton.getSelection() ) {
            FilterExpr callFilter = new BLeafFilter( attributeType,
                                                            EQUALS,
                                                            CALL_CODE );
            // The first checked box becomes the filter itself; each later checked box is ORed onto
            // what has been built so far.
            if ( filter == null ) {
                filter = callFilter;
            } else {
                filter = new FilterComposition( filter, OR, callFilter );
            }
        }
        if ( letterButton.getSelection() ) {
            FilterExpr letterFilter = new BLeafFilter( attributeType,
                                                              EQUALS,
                                                              LETTER_CODE );
            if ( filter == null ) {
                filter = letterFilter;
            } else {
                filter = new FilterComposition( filter, OR, letterFilter );
            }
        }
        if ( emailButton.getSelection() ) {
            FilterExpr emailFilter = new BLeafFilter( attributeType,
                                                             EQUALS,
                                                             EMAIL_CODE );
            if ( filter == null ) {
                filter = emailFilter;
            } else {
                filter = new FilterComposition( filter, OR, emailFilter );
            }
        }
        if ( faxButton.getSelection() ) {
            FilterExpr faxFilter = new BLeafFilter( attributeType,
                                                           EQUALS,
                                                           FAX_CODE );
            if ( filter == null ) {
                filter = faxFilter;
            } else {
                filter = new FilterComposition( filter, OR, faxFilter );
            }
        }
        setFilter( filter );
    }

    @Override
    public E_FilterType getType() {
        return E_FilterType.ACTION_HISTORY;
    }

    /**
     * A key missing from the memento leaves that box as it is. The filter is rebuilt at the end
     * because setSelection does not fire selection listeners.
     */
    @Override
    public void restoreState( IMemento memento ) {
        Boolean meeting = memento.getBoolean( E_Contact_History_Type.MEETING.toString() );
        if ( meeting != null ) {
            meetingButton.setSelection( meeting );
        }
        Boolean call = memento.getBoolean( E_Contact_History_Type.CALL.toString() );
        if ( call != null ) {
            callButton.setSelection( call );
        }
        Boolean letter = memento.getBoolean( E_Contact_History_Type.LETTER.toString() );
        if ( letter != null ) {
            letterButton.setSelection( letter );
        }
        Boolean email = memento.getBoolean( E_Contact_History_Type.EMAIL.toString() );
        if ( email != null ) {
            emailButton.setSelection( email );
        }
        Boolean fax = memento.getBoolean( E_Contact_History_Type.FAX.toString() );
        if ( fax != null ) {
            faxButton.setSelection( fax );
        }
        buildFilter();
    }

    @Override
    public void saveState( IMemento memento ) {
        // Keys must match the ones restoreState reads: each history type's toString.
        memento.putBoolean( E_Contact_History_Type.MEETING.toString(),
                            meetingButton.getSelection() );
        memento.putBoolean( E_Contact_History_Type.CALL.toString(), callButton.getSelection() );
        memento.putBoolean( E_Contact_History_Type.LETTER.toString(), letterButton.getSelection() );
        memento.putBoolean( E_Contact_History_Type.EMAIL.toString(), emailButton.getSelection() );
        memento.putBoolean( E_Contact_History_Type.FAX.toString(), faxButton.getSelection() );
    }
}
