/*
 * Lets the user pick a context in a ContextSelectionCombo and publishes an EQ leaf filter on that
 * context's primary key for the configured foreign-key attribute, or a null filter when no context
 * is chosen. It also listens to the SelectionService for context selections and copies them into
 * the combo, unless the combo is set to all contexts. Filters are built only from the combo's own
 * change listener. The service registration is undone when the widget is disposed. saveState and
 * restoreState keep the chosen context as node and object id strings in a memento.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui_core.widgets.ContextSelectionCombo;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

/**
 * A simple Filter which produces an {@link BLeafFilter} on the context chosen in a combo.
 *
 */
public class DF_ContextFilterCombo extends DaishoGuiFilter implements ISelectionChangedListener{

	private final Label contextLabel;
	private final ContextSelectionCombo contextSelection;

	/**
	 * Memento keys shared by saveState and restoreState.
	 */
	private enum Key {
		NODE_ID,
		OBJ_ID; }

	final SelectionService service =  SelectionService.getInstance();


	/**
	 *
	 * @param parent
	 * @param style
	 */
	public DF_ContextFilterCombo(Composite parent, int style) {
		// With a null attribute type, buildFilter returns without publishing anything until one is
		// set.
		this(parent, style, null);
	}



	/**
	 * If passing in a null attribute type, please remember to set it on the filter. This is done
	 * to allow this filter to be added to a ViewPart's cache.
	 *
	 * @param parent
	 * @param style
	 * @param attrType
	 */
	public DF_ContextFilterCombo(Composite parent, int style, DA_DaishoAttrType attrType ) {
		super(parent, style, attrType );
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout( gridLayout );

		this.contextLabel = new Label( this, SWT.NONE );
		contextLabel.setText(Messages.getString("DF_ContextFilterCombo.0")); //$NON-NLS-1$

        contextSelection = new ContextSelectionCombo( this, SWT.NONE );
		contextSelection.addSelectionChangedListener( new ISelectionChangedListener() {
			@Override
			public void selectionChanged( SelectionChangedEvent event ) {
                DO_Context context = contextSelection.getContext();
                buildFilter(context);
			}
		});

		// Registered for Id.CONTEXT selections only; the dispose listener below removes exactly
		// this registration.
		service.addSelectionChangedListener(Id.CONTEXT, this);

		// We must de-register self as a selection listener when the filter widget is disposed.
		this.addDisposeListener( new DisposeListener() {

			@Override
			public void widgetDisposed( DisposeEvent e ) {
				service.removeSelectionChangedListener(Id.CONTEXT, DF_ContextFilterCombo.this);
			}
		} );
	}

	@Override
	public void selectionChanged( SelectionChangedEvent event ) {

		// When the combo shows all contexts, outside selections are ignored so that choice is not
		// replaced.
		if (contextSelection.isAllContexts()){
			return;
		}

		DO_Context context;
		ISelection iSelection = event.getSelection();

		// A selection that is not structured, is empty, or whose first element is not a DO_Context
		// leaves the combo as it is.
		if( iSelection instanceof StructuredSelection ){
			StructuredSelection selection = (StructuredSelection) iSelection;
			if( !selection.isEmpty() ){
				Object object = selection.getFirstElement();
				if( object instanceof DO_Context ){
					context = (DO_Context) selection.getFirstElement();
					contextSelection.setSelection(context);
				}
			}
		}
	}


	private void buildFilter(DO_Context context) {
		DA_ForeignKeyType attrType = (DA_ForeignKeyType) getAttributeType();
		// Without an attribute type nothing is published, not even a null filter.
		if (attrType == null)
			return;

		FilterExpr filter;
		// A null context publishes a null filter rather than skipping the update.
		if (context != null) {
			filter = new BLeafFilter(attrType, E_FilterOp.EQ, context.getPrimaryKey());
		} else {
			filter = null;
		}

		setFilter(filter);
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.CONTEXT_COMBO;
	}


	@Override
	public void restoreState(IMemento memento) {
		String objStr = memento.getString(Key.OBJ_ID.name());
		String nodeStr = memento.getString(Key.NODE_ID.name());

		// A memento lacking either key leaves the combo unchanged.
		if (objStr == null || nodeStr == null) return;

		try {
			// Both ids must parse as longs, e.g. "12" gives 12; a non-numeric value throws
			// NumberFormatException, which is caught below and leaves the combo unchanged.
			long objId = Long.valueOf(objStr);
			long nodeId = Long.valueOf(nodeStr);
			// PrimaryKey takes the node id first, then the object id, matching getNodeId and
			// getLocalObjId in saveState.
			PrimaryKey contextKey = new PrimaryKey(nodeId, objId);

			DO_Context context = null;
			DH_ContextHandler handler = DH_ContextHandler.getInstance();
			try {
				// A database failure is printed and leaves context null, so no selection is set.
				context = (DO_Context) handler.getOne(contextKey);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}

			if (context != null) {
				contextSelection.setSelection(context);
			}
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		}
	}


	@Override
	public void saveState(IMemento memento) {
		DO_Context context = contextSelection.getContext();

		// With no context chosen both ids stay null and are written as null under their keys.
		String nodeId = null;
		String objId = null;

		if (context != null) {
			PrimaryKey key = context.getPrimaryKey();
			nodeId = String.valueOf(key.getNodeId());
			objId = String.valueOf(key.getLocalObjId());
		}

		memento.putString(Key.OBJ_ID.name(), objId);
		memento.putString(Key.NODE_ID.name(), nodeId);
	}

}
