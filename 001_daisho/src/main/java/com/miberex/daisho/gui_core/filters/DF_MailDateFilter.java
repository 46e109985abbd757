/*
 * Builds a mail date filter from a read-only combo of date kinds (all, created, sent, received)
 * and a time-span filter widget, placed side by side in a two-column grid. Choosing a kind points
 * the time-span filter at the matching mail attribute type and rebuilds it from its current start
 * and end dates. Choosing ALL clears both the attribute type and the filter instead. Whenever the
 * time-span filter reports a change, this composite copies that filter as its own, so the
 * expression always comes from the inner widget outward.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DF_MailDateFilter extends DaishoGuiFilter implements IFilterChangedListener, ISelectionChangedListener {
	static Logger log = Logger.getLogger(DF_MailDateFilter.class);
	
    /**
     * Each constant carries a localized label, and toString returns it so the combo's
     * LabelProvider shows that text. getTypes returns a new array each call, and its order is the
     * order shown in the combo.
     */
    private enum DateType {
        ALL(Messages.getString("DF_MailDateFilter.0")),  //$NON-NLS-1$
        CREATED(Messages.getString("DF_MailDateFilter.1")),  //$NON-NLS-1$
        SENT(Messages.getString("DF_MailDateFilter.2")),  //$NON-NLS-1$
        RECEIVED(Messages.getString("DF_MailDateFilter.3")); //$NON-NLS-1$ 
        
        private final String string;
        DateType(String string) {
            this.string = string;
        }
        
        @Override
        public String toString() {
            return string;
        }
        
        public static DateType[] getTypes() {
            return new DateType[] { ALL, CREATED, SENT, RECEIVED };
        }
    };
	
	private static final DO_Mail_Type      MAIL_TYPE = DO_Mail_Type.getInstance();
	/**
	 * Looked up once at class initialization from the mail type singleton, so every instance
	 * shares the same three attribute types.
	 */
	private static final DA_DaishoAttrType CREATED_ATTR_TYPE = MAIL_TYPE.getAttrType(DO_Mail_Type.E_DaishoMailAttr.CREATED.def.getAttrID());
	private static final DA_DaishoAttrType SENT_ATTR_TYPE =  MAIL_TYPE.getAttrType(DO_Mail_Type.E_DaishoMailAttr.SENT.def.getAttrID());
	private static final DA_DaishoAttrType RECEIVED_ATTR_TYPE =  MAIL_TYPE.getAttrType(DO_Mail_Type.E_DaishoMailAttr.RECEIVED.def.getAttrID());

	private ComboViewer combo;
	private DF_TimeSpanFilter timespanFilter;

    public DF_MailDateFilter(Composite parent, int style) {
        super(parent, style);
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
        // The combo holds DateType constants directly, so a selection's first element can be cast
        // back to DateType in selectionChanged.
        combo = new ComboViewer(this, SWT.READ_ONLY);
        combo.setContentProvider(new ArrayContentProvider());
        combo.setLabelProvider(new LabelProvider());
        combo.setInput(DateType.getTypes());
        combo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        combo.addSelectionChangedListener(this);
        
        // Created after the combo, so it fills the second grid column; its own layout has zero
        // margins so it sits flush with the combo.
        timespanFilter = new DF_TimeSpanFilter(this, SWT.NONE, DF_TimeSpanFilter.E_TimeSpanType.MAIL_TIMESPAN);
        timespanFilter.addFilterChangedListener(this);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        timespanFilter.setLayout(layout);
    }

    @Override
    protected void checkSubclass() {
    }

    @Override
    public void filterChanged(FilterChangedEvent event) {
        // Copies the inner filter as this filter, so outside listeners only see the result after
        // the time-span widget has built it.
        setFilter(timespanFilter.getFilter());
    }

    @Override
    public void reset() {
        // Setting the selection on the viewer goes through selectionChanged, which takes the ALL
        // branch and clears the attribute type and the inner filter.
        combo.setSelection(new StructuredSelection(DateType.ALL));
    }

    @Override
    public E_FilterType getType() {
        return null;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        if (selection.isEmpty()) {
            // FIXME: handle this case?
        } else {
            DateType type = (DateType) selection.getFirstElement();
            // ALL falls to default, which returns before the rebuild below, so buildFilter is
            // never called with a null attribute type.
            switch(type) {
            // FIXME: the attr types could alternatively be saved in the enum directly?
            case CREATED:
                timespanFilter.setAttributeType(CREATED_ATTR_TYPE);
                break;
            case SENT:
                timespanFilter.setAttributeType(SENT_ATTR_TYPE);
                break;
            case RECEIVED:
                timespanFilter.setAttributeType(RECEIVED_ATTR_TYPE);
                break;
            default:
                timespanFilter.setAttributeType(null);
                timespanFilter.setFilter(null);
                return;
            }
            // Rebuilds with the dates already entered, so switching, for example, from SENT to
            // RECEIVED applies the same span to the new attribute without re-entering dates.
            timespanFilter.buildFilter(timespanFilter.getStartDate(), timespanFilter.getEndDate());
        }
    }

}
