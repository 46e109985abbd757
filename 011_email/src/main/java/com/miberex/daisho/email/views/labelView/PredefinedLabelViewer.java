/*
 * Shows the predefined tags as a single-column table of tag images, and exposes that table's
 * viewer as the selection source for the predefined tags. The constructor builds the layout,
 * table, column and viewer in order, loads the tags once, and then attaches a context menu that is
 * built around the same viewer. The table header is hidden, so the column's text is never visible.
 * Memento save and restore are accepted but store nothing.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.gui_core.listeners.FitColumnToTableResizeListener;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.IMementoAware;

/**
 * <code>Composite</code> to view the predefined tags and to handle the selection of the them.
 */
public class PredefinedLabelViewer extends Composite implements IMementoAware {
	
	/**
	 * Set once in the constructor; the context menu and getSelectionProvider both work on this
	 * same viewer.
	 */
	private final TableViewer viewer;

	public PredefinedLabelViewer(final Composite parent, final int style) {
		super(parent, style);

		{
			// Zero margins let the table fill the composite edge to edge, so it lines up with the
			// siblings it is stacked with.
			final GridLayout layout = new GridLayout();
			layout.marginHeight=0;
			layout.marginWidth=0;
			setLayout(layout);
		}
		final Table table = new Table(this, SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(false);

		// The column starts at 100 pixels; the listener added below is registered as a control
		// listener on the table so the column can follow the table's size.
		final TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.getString("TagListComposite.0")); //$NON-NLS-1$
		column.setResizable(false);
		column.setWidth(100);

		table.addControlListener(new FitColumnToTableResizeListener(table, column));

		viewer = new TableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ImageLabelProvider());
		// The input is loaded once here and never refreshed in this class; ArrayContentProvider
		// turns each array or collection entry into one row.
		viewer.setInput( E_PredefinedTag.getPredefinedTags() );

		// Must run after the viewer is created, because the menu manager is given the viewer.
		createMenu();
	}

	private void createMenu() {
		final MenuManager contextMenu = new PredefTagMenuManager(getShell(), viewer);
		final Table table = viewer.getTable();
		final Menu menu = contextMenu.createContextMenu(table);
		// The menu is attached to the table widget, so it opens on right-click over any row.
		table.setMenu(menu);
	}



	/**
	 * <code>LabelProvider</code> that displays the image of each predefined tag.
	 */
	private class ImageLabelProvider extends LabelProvider {

		@Override
		public Image getImage(final Object element) {
			// Other elements get no image; the text still comes from LabelProvider's default
			// getText, which uses the element's toString.
			if (element instanceof E_PredefinedTag){
				final E_PredefinedTag tag = (E_PredefinedTag) element;
				return tag.getImage();
			}

			return null;
		}
	}

	// /////////////////////////////////////////////////////////////
	// ISelectionProvider
	// /////////////////////////////////////////////////////////////

	/**
	 * @return the current instance of <code>ISelectionProvider</code> for this <code>PredefinedLabelViewer</code>
	 */
	public ISelectionProvider getSelectionProvider() {
		// Selections from this provider contain E_PredefinedTag elements, which
		// TagListSelectionHandler uses to tell which table they came from.
		return viewer;
	}

	@Override
	public void saveState(IMemento aMemento) {
	}

	@Override
	public void restoreState(IMemento aMemento) {
	}

}
