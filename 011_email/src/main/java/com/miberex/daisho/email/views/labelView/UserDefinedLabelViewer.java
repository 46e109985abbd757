/*
 * Builds a sidebar panel with a predefined-tag combo on top, a one-column table of user-defined
 * tags in the middle and a checkbox that switches between all tags and only visible ones. The
 * table's rows come from the tag handler singleton. A listener registered with that handler keeps
 * the rows in step with stored deletions, updates and creations, and is unregistered when the
 * panel is disposed. The Delete key, double-click, the context menu and drops onto the table hand
 * their work to the label actions, the drop adapter and the menu manager. Every reload goes
 * through refresh, which reads the checkbox so the chosen filter survives store events.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.email.views.PreDefinedTagSelectionCombo;
import com.miberex.daisho.email.views.labelView.actions.DeleteLabelAction;
import com.miberex.daisho.email.views.labelView.actions.EditLabelAction;
import com.miberex.daisho.gui_core.listeners.FitColumnToTableResizeListener;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.IMementoAware;

public class UserDefinedLabelViewer extends Composite implements IMementoAware {

	private final static Logger log = Logger.getLogger(UserDefinedLabelViewer.class);
	private final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	/**
	 * One listener instance is kept so that the exact object added in the constructor can be
	 * removed again on dispose.
	 */
	private final TagTypeListener tagTypeListener = new TagTypeListener();
	
	private final TableViewer viewer;
	private final PreDefinedTagSelectionCombo tagSelectionCombo;
	private final Button showHiddenLabelsButton;
	
	

	public UserDefinedLabelViewer(Composite parent, int style) {
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing=0;
		setLayout(layout);
		
		// Combo box at top
		tagSelectionCombo = new PreDefinedTagSelectionCombo(this, SWT.NONE);
		// Children are laid out in creation order in the one-column grid, so combo, separator,
		// table, separator and checkbox stack from top to bottom.
		tagSelectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		insertSeparator(parent);
		
		// Table for user defined tags
		final Table table = new Table(this, SWT.FULL_SELECTION | SWT.MULTI);
		// Only the table grabs extra vertical space; the separators and the checkbox keep their
		// natural height.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(false);
		table.addKeyListener(new DeleteListener());
		final TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.getString("TagListComposite.2")); //$NON-NLS-1$
		// The header is hidden and the column cannot be resized by hand; the resize listener below
		// keeps the single column as wide as the table.
		column.setResizable(false);
		
		table.addControlListener(new FitColumnToTableResizeListener(table, column));
		
		insertSeparator(parent);
		
		showHiddenLabelsButton = new Button(this, SWT.CHECK);
		showHiddenLabelsButton.setText(Messages.getString("TagListComposite.3")); //$NON-NLS-1$
		showHiddenLabelsButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloads with the new checkbox state; hidden tags then appear in gray through the
				// label provider.
				showHiddenLabels(showHiddenLabelsButton.getSelection());
			}
		});
		
		viewer = new TableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelColorProvider());
		
		viewer.addDoubleClickListener(new EditLabelListener());

		// Drops accept move or copy of a local selection transfer, meaning objects dragged from
		// elsewhere within this application.
		int allowedOperations = DND.DROP_MOVE| DND.DROP_COPY;
		Transfer [] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer()};
		
		ViewerDropAdapter dropAdapter = new LabelListDropAdapter(viewer);
		viewer.addDropSupport(allowedOperations, transfers, dropAdapter);
		
		// This must be balanced by the removal in the dispose listener, otherwise the handler
		// would keep calling into a disposed table.
		tagHandler.addObjectTypeListener(tagTypeListener);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				tagHandler.removeObjectTypeListener(tagTypeListener);
			}
		});
		
		createMenu();
		
		// Runs last because it needs both the checkbox and the fully configured viewer.
		refresh();
	}
	
	private void createMenu(){
		MenuManager menuManager = new LabelMenuManager(getShell(), viewer);
		
		Table table = viewer.getTable();
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);	
	}
	
	public ISelectionProvider getLabelSelectionProvider() {
		return viewer;
	}
	

	public ISelectionProvider getEmailFilterSelectionProvider() {
		return tagSelectionCombo.getSelectionProvider();
	}
	
	/**
	 * Central reload path: it reads the checkbox so that store events reload with whatever filter
	 * the user has currently chosen.
	 */
	private void refresh(){
		boolean showHiddenLabels = showHiddenLabelsButton.getSelection();
		showHiddenLabels(showHiddenLabels);
	}
	
	private void showHiddenLabels(boolean showHiddenLabels) {
		// A failing handler query is only logged, and the table keeps its previous input.
		try{
			List<DO_DaishoObject> objects;
			if(showHiddenLabels)
				objects = tagHandler.getAllUserDefined();
			else
				objects = tagHandler.getAllVisibleUserDefined();
			
			viewer.setInput(objects);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * The separator is created on this composite, not on parent, so its position is set by the
	 * order of calls in the constructor.
	 */
	private void insertSeparator(Composite parent){
		//separator to visually separate the sections of this viewer
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
	
	/**
	 * Text comes from the inherited LabelProvider, which uses each element's toString; only the
	 * colors are customized.
	 */
	private class LabelColorProvider extends LabelProvider implements IColorProvider {

		public Color getForeground(Object element) {
			if (element instanceof DO_Tag) {
				DO_Tag label = (DO_Tag) element;
				// Hidden tags are grayed so they stand out when the checkbox shows them; anything
				// that is not a DO_Tag is drawn black.
				if(label.isHidden())
					return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
			return SWTResourceManager.getColor(SWT.COLOR_BLACK);
		}

		public Color getBackground(Object element) {
			// Null leaves the table's default background.
			return null;
		}

	}
	
	/**
	 * Reacts to tag store events: pre-store events touch single rows, while post-store events
	 * reload the whole input.
	 */
	protected class TagTypeListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
			for ( DO_DaishoObject object : obj) {
				// Removing the rows before the store deletes keeps the table from showing rows
				// whose objects are gone.
				viewer.remove(object);
			}
		}
		
		@Override
		public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
			for (DO_DaishoObject object : updatedObjectList) {
				// Passing null properties makes the viewer redo the row's label and color in full.
				viewer.update(object, null);
			}
		}
		
		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
			refresh(); //Updated objects may have been hidden
		}
		
		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			// Creation is treated like a bulk change, so the whole list is reloaded and new tags
			// are picked up by the handler query.
			postStore_bulkModified(null);
		}
		
		@Override
		public void postStore_bulkModified(Long id) {
			refresh();
		}
	}
	
	private class DeleteListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
			//does nothing
		}

		public void keyReleased(KeyEvent e) {
			// Fires on key release and only for the Delete key; an empty selection is ignored, so
			// no dialog appears.
			if (e.character == SWT.DEL) {
				ISelection selection = viewer.getSelection();
				if (!selection.isEmpty())
					DeleteLabelAction.deleteTags(selection, getShell());
			}
		}
	}

	private class EditLabelListener implements IDoubleClickListener {

		public void doubleClick(DoubleClickEvent event) {
			ISelection selection = event.getSelection();
			if (selection instanceof StructuredSelection) {
				StructuredSelection sSelection = (StructuredSelection) selection;
				Object object = sSelection.getFirstElement();
				if (object instanceof DO_Tag){
					// The action reads the current label selection from the selection service, not
					// from this event; the event only decides whether a tag was double-clicked.
					new EditLabelAction().run();
				}
			}
		}
		
	}
	

	public void restoreState(IMemento aMemento) {
	}

	public void saveState(IMemento aMemento) {
	}


}
