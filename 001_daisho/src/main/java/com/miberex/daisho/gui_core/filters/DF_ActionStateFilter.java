/*
 * A filter panel of three radio buttons (open, finished and all) that selects action entries by
 * comparing the given attribute type with a boolean. Each button has this object as its listener,
 * and every change reruns buildFilter, which gives setFilter a leaf filter, or null when all is
 * selected. getState reports the choice as an ActionState. saveState and restoreState keep the
 * three button states in an IMemento.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo.ActionState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

public class DF_ActionStateFilter extends DaishoGuiFilter implements SelectionListener {

    /**
     * Pairs each choice's localized label with its ActionState. toString supplies the label shown
     * on the buttons, while name() supplies memento keys that do not depend on the display text.
     */
    private enum State {
        OPEN(Messages.getString("DF_ActionStateFilter.0"), ActionState.OPEN), FINISHED(Messages.getString("DF_ActionStateFilter.1"), ActionState.FINISHED), ALL(Messages.getString("DF_ActionStateFilter.2"), ActionState.ALL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        private final String text;
        private final ActionState state;

        private State(String text, ActionState state) {
            this.text = text;
            this.state = state;
        }

        public String toString() {
            return text;
        }
    };

    private static final E_FilterOp  EQUALS       = E_FilterOp.EQ;

    private Button                 openButton;
    private Button                 finishedButton;
    private Button                 allButton;

    public DF_ActionStateFilter( Composite parent,
                                 int style,
                                 DA_DaishoAttrType attributeType ) {
        super( parent, style, attributeType );
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.numColumns = 3;
        setLayout( gridLayout_1 );

        // SWT radio buttons under one parent act as a group, so clicking one deselects the other
        // two.
        openButton = new Button( this, SWT.RADIO );
        openButton.setText( State.OPEN.toString() );
        openButton.addSelectionListener( this );
        openButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, true ) );
        finishedButton = new Button( this, SWT.RADIO );
        finishedButton.setText( State.FINISHED.toString() );
        finishedButton.addSelectionListener( this );
        allButton = new Button( this, SWT.RADIO );
        allButton.setText( State.ALL.toString() );
        allButton.addSelectionListener( this );
        // All starts selected; buildFilter turns that choice into a null filter.
        allButton.setSelection( true );
        checkAttribute();
    }
    
    public DF_ActionStateFilter(Composite parent, int style) {
        this(parent, style, null);
    }

    /**
     * A radio change can notify both the button that lost the selection and the one that gained
     * it. Since buildFilter reads all three buttons afresh, the repeated calls produce the same
     * filter.
     */
    public void widgetDefaultSelected( SelectionEvent e ) {
        widgetSelected( e );
    }

    public void widgetSelected( SelectionEvent e ) {
        buildFilter();
    }

    /**
     * All is tested first and wins, clearing the filter. Otherwise open gives attribute = false
     * and finished gives attribute = true; if both were selected, finished would overwrite open.
     */
    private void buildFilter() {
        DA_DaishoAttrType attributeType = getAttributeType();
        // Without an attribute type the previous filter is left unchanged.
        if ( attributeType == null ) {
            return;
        }
        if ( allButton.getSelection() ) {
            setFilter( null );
            return;
        }
        FilterExpr filter = null;
        if ( openButton.getSelection() ) {
            filter = new BLeafFilter( attributeType, EQUALS, false );
        }
        if ( finishedButton.getSelection() ) {
            filter = new BLeafFilter( attributeType, EQUALS, true );
        }
        setFilter( filter );
    }

    @Override
    public E_FilterType getType() {
        return E_FilterType.ACTION_STATE;
    }

    @Override
    public void restoreState( IMemento memento ) {
        // Missing keys leave a button as it is.
        Boolean open = memento.getBoolean( State.OPEN.name() );
        if ( open != null ) {
            openButton.setSelection( open );
        }
        Boolean finished = memento.getBoolean( State.FINISHED.name() );
        if ( finished != null ) {
            finishedButton.setSelection( finished );
        }
        Boolean all = memento.getBoolean( State.ALL.name() );
        if ( all != null ) {
            allButton.setSelection( all );
        }
        // setSelection fires no selection events, so the filter is rebuilt here by hand.
        buildFilter();
    }

    @Override
    public void saveState( IMemento memento ) {
        memento.putBoolean( State.OPEN.name(), openButton.getSelection() );
        memento.putBoolean( State.FINISHED.name(), finishedButton.getSelection() );
        memento.putBoolean( State.ALL.name(), allButton.getSelection() );
    }

    /**
     * Checks open, then finished, then all, and returns the first one selected; gives null only
     * when none is selected.
     */
    public ActionState getState() {
        if ( openButton.getSelection() ) {
            return State.OPEN.state;
        }
        if ( finishedButton.getSelection() ) {
            return State.FINISHED.state;
        }
        if ( allButton.getSelection() ) {
            return State.ALL.state;
        }
        return null;
    }
}
