/*
 * Checkbox tree viewer with keyboard cell navigation and in-place editing set up in its
 * constructor. A custom navigation strategy feeds a focus-cell manager whose focus cell is drawn
 * by an owner-draw highlighter, and an activation strategy decides which events open a cell
 * editor; TreeViewerEditor ties the three to this viewer.
 */
package com.miberex.daisho.cal.goals;

import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

public class NavigatingTreeViewer extends CheckboxTreeViewer{
	public NavigatingTreeViewer(Composite parent, int style) {
		super(parent, style);
		
		CellNavigationStrategy navigationStrategy = new CellNavigationStrategy() {

			@Override
			public boolean isNavigationEvent(ColumnViewer viewer, Event event) {
				
				// Only an exact Ctrl mask is excluded: Ctrl plus an arrow is not navigation, but
				// Ctrl+Shift plus an arrow still is, because the mask is compared for equality.
				if (event.stateMask == SWT.CTRL){
					return false;
				}
				return super.isNavigationEvent(viewer, event);
			}

			@Override
			public void collapse(ColumnViewer viewer,
					ViewerCell cellToCollapse, Event event) {
				
				// Collapse sets the SWT item directly, while expand goes through the viewer using
				// the item's tree path.
				if (cellToCollapse != null) {
					((TreeItem) cellToCollapse.getItem()).setExpanded(false);
				}
				
				
			}

			@Override
			public void expand(ColumnViewer viewer, ViewerCell cellToExpand,
					Event event) {
				if (cellToExpand != null) {
					TreeViewer v = (TreeViewer) viewer;
					v.setExpandedState(getTreePathFromItem((Item) cellToExpand.getItem()), true);
				}
				
			}

			@Override
			public boolean isCollapseEvent(ColumnViewer viewer,
					ViewerCell cellToCollapse, Event event) {
				if (cellToCollapse==null) return false;
				// Left arrow collapses only an item that is expanded, and only from the first
				// column.
				if (cellToCollapse != null && ((TreeItem) cellToCollapse.getItem()).getExpanded() 
						&& event.keyCode==SWT.ARROW_LEFT && isFirstColumnCell(cellToCollapse)){
					return true;
				}
				return false;
			}

			@Override
			public boolean isExpandEvent(ColumnViewer viewer,
					ViewerCell cellToExpand, Event event) {
				if (cellToExpand==null) return false;
				// Right arrow expands only a collapsed first-column item that has child items; a
				// leaf or an already expanded item returns false.
				if (cellToExpand != null && ((TreeItem)cellToExpand.getItem()).getItemCount() > 0 
						&& !((TreeItem) cellToExpand.getItem()).getExpanded() && event.keyCode==SWT.ARROW_RIGHT && isFirstColumnCell(cellToExpand)){
					return true;
				}
				return false;
			}
			
			private boolean isFirstColumnCell(ViewerCell cell){
				if (cell.getColumnIndex()==0){
					return true;
				}
				return false;
			}
			
		};
		
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(this) {
		    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
		    	// Editors open on traversal, Enter or programmatic activation; mouse clicks and
		    	// other keys never start editing.
		    	if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
		    			|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
		    			|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC){
		    		return true;
		    	}
		        return false;
		    }
		};		
		
		TreeViewerFocusCellManager focusCellManager = new TreeViewerFocusCellManager(this, new FocusCellOwnerDrawHighlighter(this), navigationStrategy);
		
		// Tab moves across columns and rows, TABBING_CYCLE_IN_ROW makes it wrap within a row, and
		// KEYBOARD_ACTIVATION lets the Enter rule above take effect.
		TreeViewerEditor.create(this, focusCellManager, actSupport,
				ColumnViewerEditor.TABBING_HORIZONTAL
				|ColumnViewerEditor.TABBING_VERTICAL
				|ColumnViewerEditor.KEYBOARD_ACTIVATION
				|ColumnViewerEditor.TABBING_CYCLE_IN_ROW
				);
		
	}

}
