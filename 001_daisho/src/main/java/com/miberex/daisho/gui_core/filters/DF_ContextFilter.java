package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Context;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A simple Filter which produces an {@link BLeafFilter} on the active context.
 *
 */
public class DF_ContextFilter extends DaishoGuiFilter implements ISelectionListener {

	private DO_Context context;

	private final Button useActiveContextButton;

	private FilterExpr filter;

	/**
	 *
	 * @param parent
	 * @param style
	 * @param attrType
	 * @param message - the displayed text
	 */
	public DF_ContextFilter(Composite parent, int style, DA_DaishoAttrType attrType, String message ) {
		super(parent, style, attrType );
		setLayout( new FillLayout() );

		useActiveContextButton = new Button( this, SWT.CHECK);
		useActiveContextButton.setText(message);
		useActiveContextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buildFilter();
			}
		});

	}

	/**
	 * Creates the filter and passes it on.
	 */
	private void buildFilter() {

		// Both an attribute type and a context are needed to build the filter
		DA_ForeignKeyType attrType = (DA_ForeignKeyType)getAttributeType();
		// If the attribute type is missing, or the context is missing while checked, the filter stays as it was and no change is published.
		if (attrType == null || (context == null && useActiveContextButton.getSelection())) {
			return;
		}

		// Unchecked publishes a null filter, which means no context restriction.
		if (useActiveContextButton.getSelection()) {
			// The attribute type must be a foreign key type for the cast above; the filter matches
			// rows whose key equals the context's primary key.
			filter = new BLeafFilter(attrType, E_FilterOp.EQ, context.getPrimaryKey());
		} else {
			filter = null;
		}

		setFilter(filter);
	}

	public void setContext(DO_Context context) {
		this.context = context;
		buildFilter();
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.CONTEXT;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection sel) {

		// Any selection without a DO_Context first, including an empty one, clears the context.
		DO_Context context = null;
		if (sel != null && !sel.isEmpty()) {
			// The cast assumes every non-empty selection is a StructuredSelection.
			StructuredSelection selection = (StructuredSelection) sel;
			Object object = selection.getFirstElement();
			if( object instanceof DO_Context ){
				context = (DO_Context)object;
			}
		}

		setContext(context);
	}

	/**
	 * The checkbox state.
	 * @return true if the active context checkbox is selected
	 */
	public boolean useActiveContextButton() {
		return useActiveContextButton.getSelection();
	}
}
