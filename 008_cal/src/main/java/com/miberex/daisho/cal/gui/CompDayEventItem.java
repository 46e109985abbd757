/*
 * Renders one whole-day calendar entry as two columns: a five-pixel strip coloured by the entry's
 * context, and a centred, bordered text label. The widget is bound to an ActionToGUIMapper through
 * setActionToGUIMapper. That call registers the widget back on the mapper, fills the label and
 * colours the strip. Later calls such as updateContextColor, delete, openEditDalog and dispose all
 * read that mapper, so it has to be set first. Releasing the mouse marks the item as selected in
 * the active week view, and a double click also runs the open action.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.actions.Cal_OpenAction;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.gui.dialog.Dialog_SingleOrRepeatEdit;
import com.miberex.daisho.cal.gui.menu.ContextMenu_WholeDayItem;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.interfaces.ICompCalendarItem;
import com.swtdesigner.SWTResourceManager;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Widget showing a single whole-day event item.
 *
 */
public class CompDayEventItem extends Composite implements ICompCalendarItem {

	private CLabel label;
	private ActionToGUIMapper	actionToGUIMapper;

	private ContextMenu_WholeDayItem menuWholeDayItemContext;
    private GuiElementBroker guiElementBroker = GuiElementBroker.getInstance();
	private CLabel lblContext;

	public CompDayEventItem(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		lblContext = new CLabel(this, SWT.NONE);
		GridData gd_lblContext = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gd_lblContext.widthHint = 5;
		lblContext.setLayoutData(gd_lblContext);

		label = new CLabel(this, SWT.CENTER | SWT.BORDER);
		// The label is disabled so it takes no input of its own; its background is driven only by
		// setActionToGUIMapper and setSelected.
		label.setEnabled(false);
		label.setFont(SWTResourceManager.getFont("", 7, SWT.NONE));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		menuWholeDayItemContext = new ContextMenu_WholeDayItem(this);
		Menu menu = menuWholeDayItemContext.getContextMenu().createContextMenu(this);
		this.setMenu(menu);

		// The listeners sit on the composite itself, not on either label.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				CompWeek compWeek = guiElementBroker.getActiveCompWeek();
				compWeek.setSelectedDayEventItem(CompDayEventItem.this);

				// The item is stored as the week's selection before the open action runs with a
				// null event.
				Cal_OpenAction action = new Cal_OpenAction();
				action.run(null);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				CompWeek compWeek = guiElementBroker.getActiveCompWeek();
				compWeek.setSelectedDayEventItem(CompDayEventItem.this);
			}
		});


	}

	@Override
	public void dispose() {
		// Unregisters this widget from its mapper before SWT disposes the widget tree.
		actionToGUIMapper.removeUICalItem(this);
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}

	public void setActionToGUIMapper(ActionToGUIMapper actionToGUIMapper) {
		this.actionToGUIMapper = actionToGUIMapper;
		// Gives the mapper a back-reference to this widget.
		actionToGUIMapper.setUiCalendarItem(this);
		label.setText(actionToGUIMapper.getDesc());
		this.label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		this.updateContextColor();
	}

	public GregorianCalendar getEnd() {
		return ( null);
	}

	public GregorianCalendar getStart() {
		return (null);
	}

	public void markSelected(boolean b) {
	}

	/**
	 * A selected item gets the RGB 236/216/174 background, and an unselected one returns to the
	 * white set when the mapper was bound.
	 */
	public void setSelected(boolean bSelected) {
		if ( bSelected) {
			label.setBackground(SWTResourceManager.getColor(236, 216, 174));
		} else {
			label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		}
	}

	/**
	 * Unlike setActionToGUIMapper, this only swaps the reference: it does not register this widget
	 * on the mapper or refresh the label and strip.
	 */
	public void setDaisho_CalendarItem(ActionToGUIMapper daisho_CalendarItem) {
		actionToGUIMapper = daisho_CalendarItem;
	}

	public void updateContextColor() {
		
		// An entry with no context key shows a white strip; otherwise the strip takes the colour
		// that the entry's action reports.
		if ( actionToGUIMapper.getContextKey() != null) {
			Color color = actionToGUIMapper.getAction().getContextColor();
			lblContext.setBackground(color);
		} else {
			lblContext.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE) );
		}
		
	}

	public void updateIsDone() {
	}

	public void delete() {
		// Display repeat or single dialog, if needed
		// check for Repeat
		if ( actionToGUIMapper.isRepeatEntry() || actionToGUIMapper.isRepeatException() ) {
			Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(this.getShell());
			// Blocking means open returns only after the user closes the dialog, so the return
			// code and choice below are final.
			singleEditDialog.setBlockOnOpen(true);
			singleEditDialog.open();

			// 0: dialog confirmed
			if ( singleEditDialog.getReturnCode() == 0 ) {
				// Only return code 0 deletes anything; the single choice removes one occurrence
				// through delete, otherwise deleteRepeat removes the series.
				boolean do_single = singleEditDialog.isSingleSelected();
				if ( do_single ) {
					getActionGuiMapper().delete();
				} else {
					getActionGuiMapper().deleteRepeat();
               }

			}
		} else {
			// no repeat
			getActionGuiMapper().delete();
		}

	}

	protected void openEditDalog() {

		// Delegates to the dialog's static helper, with this widget's shell as parent.
		Dialog_CalItem_Edit.openEditDalog(actionToGUIMapper, this.getShell());

	}

	public ActionToGUIMapper getActionGuiMapper() {
		return actionToGUIMapper;
	}

}
