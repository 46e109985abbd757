/*
 * A filter panel with a label and three check boxes for action entry types: meeting, task and
 * call. It turns the checked boxes into an OR of equality tests over the given attribute type.
 * Each click calls buildFilter, which passes the result to setFilter. saveState and restoreState
 * keep the three check states in an IMemento under each entry type's toString, and restoreState
 * rebuilds the filter afterwards.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

public class DF_ActionTypeFilter extends DaishoGuiFilter implements SelectionListener {

    private static final String    LABEL        = Messages.getString("DF_ActionTypeFilter.0");
    private static final String    MEETING      = Messages.getString("DF_ActionTypeFilter.1");
    private static final String    TASK         = Messages.getString("DF_ActionTypeFilter.2");
    private static final String    CALL         = Messages.getString("DF_ActionTypeFilter.3");
    private static final Integer   MEETING_CODE = E_Action_Entry_Type.MEETING.code();
    private static final Integer   TASK_CODE    = E_Action_Entry_Type.TODO.code();
    private static final Integer   CALL_CODE    = E_Action_Entry_Type.CALL.code();
    private static final E_FilterOp  EQUALS       = E_FilterOp.EQ;
    private static final E_LogOp  OR           = E_LogOp.OR;

    /**
     * One check box per entry type; buildFilter, restoreState and saveState each read or set all
     * three.
     */
    private final Button           meetingButton;
    private final Button           taskButton;
    private final Button           callButton;

    public DF_ActionTypeFilter( Composite parent,
                                int style,
                                DA_DaishoAttrType attributeType ) {
        super( parent, style, attributeType );
        GridLayout gridLayout = new GridLayout();
        // Four columns put the label and the three boxes on a single row.
        gridLayout.numColumns = 4;
        setLayout( gridLayout );
        Label label = new Label( this, SWT.NONE );
        label.setText( LABEL );
        label.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, true ) );
        meetingButton = new Button( this, SWT.CHECK );
        // Every box starts checked, so before any click all three types are selected.
        meetingButton.setSelection( true );
        meetingButton.addSelectionListener( this );
        meetingButton.setText( MEETING );
        GridData gd = new GridData( SWT.LEFT, SWT.CENTER, false, true );
        // Every box gets its own GridData with a one-pixel indent, since an SWT control's layout
        // data object must not be shared with another control.
        gd.verticalIndent = 1;
        meetingButton.setLayoutData( gd );
        taskButton = new Button( this, SWT.CHECK );
        taskButton.setSelection( true );
        taskButton.addSelectionListener( this );
        taskButton.setText( TASK );
        gd = new GridData( SWT.LEFT, SWT.CENTER, false, true );
        gd.verticalIndent = 1;
        taskButton.setLayoutData( gd );
        callButton = new Button( this, SWT.CHECK );
        callButton.setSelection( true );
        callButton.addSelectionListener( this );
        callButton.setText( CALL );
        gd = new GridData( SWT.LEFT, SWT.CENTER, false, true );
        gd.verticalIndent = 1;
        callButton.setLayoutData( gd );
        checkAttribute();
    }

    /**
     * With a null attribute type, buildFilter returns early for as long as getAttributeType gives
     * null.
     */
    public DF_ActionTypeFilter(Composite parent, int style) {
        this(parent, style, null);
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
     * Both callbacks rebuild from the current state of every box, so it does not matter which one
     * fired.
     */
    public void widgetDefaultSelected( SelectionEvent e ) {
        buildFilter();
    }

    public void widgetSelected( SelectionEvent e ) {
        buildFilter();
    }

    /**
     * Only checked boxes contribute, in the order meeting, task, call. With task and call checked
     * the result is (TASK_CODE OR CALL_CODE); with all three it is ((MEETING_CODE OR TASK_CODE) OR
     * CALL_CODE). With none checked, null is passed to setFilter.
     */
    private void buildFilter() {
        DA_DaishoAttrType attributeType = getAttributeType();
        // Without an attribute type no leaf can be built, so the previous filter stays in place.
        if ( attributeType == null ) {
            return;
        }
        FilterExpr filter = null;
        if ( meetingButton.getSelection() ) {
            filter = new BLeafFilter( attributeType, EQUALS, MEETING_CODE );
        }
        if ( taskButton.getSelection() ) {
            FilterExpr taskFilter = new BLeafFilter( attributeType, EQUALS, TASK_CODE );
            // The first checked box becomes the filter itself; each later one is ORed onto it.
            if ( filter == null ) {
                filter = taskFilter;
            } else {
                filter = new FilterComposition( filter, OR, taskFilter );
            }
        }
        if ( callButton.getSelection() ) {
            FilterExpr callFilter = new BLeafFilter( attributeType, EQUALS, CALL_CODE );
            if ( filter == null ) {
                filter = callFilter;
            } else {
                filter = new FilterComposition( filter, OR, callFilter );
            }
        }
        setFilter( filter );
    }

    @Override
    public E_FilterType getType() {
        return E_FilterType.ACTION_TYPE;
    }

    /**
     * A missing key leaves that box as it is. The closing buildFilter call is needed because
     * setSelection fires no selection events.
     */
    @Override
    public void restoreState( IMemento memento ) {
        Boolean task = memento.getBoolean( E_Action_Entry_Type.TODO.toString() );
        if ( task != null ) {
            taskButton.setSelection( task );
        }
        Boolean meeting = memento.getBoolean( E_Action_Entry_Type.MEETING.toString() );
        if ( meeting != null ) {
            meetingButton.setSelection( meeting );
        }
        Boolean call = memento.getBoolean( E_Action_Entry_Type.CALL.toString() );
        if ( call != null ) {
            callButton.setSelection( call );
        }
        buildFilter();
    }

    @Override
    public void saveState( IMemento memento ) {
        memento.putBoolean( E_Action_Entry_Type.TODO.toString(), taskButton.getSelection() );
        memento.putBoolean( E_Action_Entry_Type.MEETING.toString(), meetingButton.getSelection() );
        memento.putBoolean( E_Action_Entry_Type.CALL.toString(), callButton.getSelection() );
    }
}
