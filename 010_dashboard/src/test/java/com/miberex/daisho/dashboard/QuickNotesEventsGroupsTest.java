/*
 * UI tests that run inside a workbench and drive dashboard views the way a user would, then check
 * both the stored data and the rows or widgets shown. The quick notes test adds a note, edits it
 * through a double click and an input dialog, and deletes it with the Delete key and a
 * confirmation. Both dialogs are answered by handlers registered before the event that opens them.
 * The events tests store meetings through the action handler and count matching rows; the groups
 * test marks a new group for the quick contacts and looks for its expand bar item.
 * UiTestUtil.flush is called after each change to let pending UI work run before the asserts.
 */
package com.miberex.daisho.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.contacts.actions.groups.ShowInQuickNotesAction;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_QuickNote_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.dashboard.events.QuickEvents;
import com.miberex.daisho.dashboard.notes.QuickNoteView;
import com.miberex.daisho.dashboard.prefs.DashboardPrefs;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.dashboard.tests): the dashboard's quick notes, upcoming events and
 * quick contact groups.
 */
public class QuickNotesEventsGroupsTest {

	/**
	 * The active page of the first workbench window; every test opens and closes its views there.
	 */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/**
	 * Scans every stored note and returns the first whose text matches exactly, or null. It checks
	 * the store independently of what the table shows.
	 */
	private static DO_QuickNote note(String text) throws Exception {
		for (DO_DaishoObject obj : DH_QuickNote_Handler.getInstance().getAll())
			if (text.equals(((DO_QuickNote) obj).getText()))
				return (DO_QuickNote) obj;
		return null;
	}

	/**
	 * Counts rows whose text contains the given text, so "Call the bank" also matches "Call the
	 * bank at nine"; a result of 0 therefore proves both forms are gone.
	 */
	private static int rowsWith(TableViewer viewer, String text) {
		int rows = 0;
		for (int i = 0; i < viewer.getTable().getItemCount(); i++)
			if (viewer.getTable().getItem(i).getText().contains(text))
				rows++;
		return rows;
	}

	@Test
	public void quickNotesAreAddedEditedAndDeleted() throws Exception {
		// Opening the view creates its control and runs the first refresh.
		QuickNoteView view = (QuickNoteView) page().showView(E_View.QUICK_NOTES.getViewId());
		TableViewer viewer = view.getViewer();
		// Called directly rather than through the text field; addNote stores and refreshes
		// synchronously, so the asserts below need no flush.
		view.addNote("Call the bank");
		assertNotNull(note("Call the bank"));
		assertEquals(1, rowsWith(viewer, "Call the bank"));

		// a double click edits the note in a dialog
		viewer.setSelection(new StructuredSelection(viewer.getElementAt(indexOf(viewer, "Call the bank"))));
		// The dialog handler must be registered before the event, since opening the dialog blocks
		// until it closes.
		UiTestUtil.onNextDialog(InputDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.find(shell, Text.class).get(0).setText("Call the bank at nine");
				UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
			}
		});
		// JFace turns an SWT DefaultSelection on the table into a double click event, which runs
		// editNote with the row selected above.
		viewer.getTable().notifyListeners(SWT.DefaultSelection, new Event());
		UiTestUtil.flush();
		assertNotNull(note("Call the bank at nine"));
		assertEquals(1, rowsWith(viewer, "Call the bank at nine"));

		// Delete removes it after the question
		viewer.setSelection(new StructuredSelection(viewer.getElementAt(indexOf(viewer, "Call the bank at nine"))));
		// Yes answers the delete question that the Delete key opens.
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.press(shell, IDialogConstants.YES_LABEL);
			}
		});
		Event key = new Event();
		key.keyCode = SWT.DEL;
		// A KeyDown event with keyCode DEL reaches the table's KeyAdapter.keyPressed, which calls
		// deleteNotes.
		viewer.getTable().notifyListeners(SWT.KeyDown, key);
		UiTestUtil.flush();
		assertEquals(null, note("Call the bank at nine"));
		assertEquals(0, rowsWith(viewer, "Call the bank"));
		page().hideView(view);
	}

	/**
	 * Index of the row whose text equals the given text exactly, or -1 when no row matches.
	 */
	private static int indexOf(TableViewer viewer, String text) {
		for (int i = 0; i < viewer.getTable().getItemCount(); i++)
			if (viewer.getTable().getItem(i).getText().equals(text))
				return i;
		return -1;
	}

	@Test
	public void upcomingEventsListTheNextEntries() throws Exception {
		QuickEvents view = (QuickEvents) page().showView(E_View.QUICK_EVENTS.getViewId());
		// A one-hour meeting tomorrow from 10:00 to 11:00, inside the range the view lists.
		GregorianCalendar start = new GregorianCalendar();
		start.add(Calendar.DATE, 1);
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		DO_Action action = new DO_Action();
		action.setEntryType(E_Action_Entry_Type.MEETING, false);
		action.setUntimed(false);
		action.setDesc("Dentist");
		action.setStart(start);
		action.setEnd(end);
		// Stored with a null listener; the view learns of it only through its own handler
		// listener, hence the flush.
		DH_Action_Handler.getInstance().store(action, null);
		UiTestUtil.flush();
		assertEquals(1, rowsWith(view.getViewer(), "Dentist"));
		// The rows are wrapped as ActionToGenericTodo, not shown as raw DO_Action objects.
		assertTrue(view.getViewer().getElementAt(0) instanceof ActionToGenericTodo);

		DH_Action_Handler.getInstance().delete(action, null);
		UiTestUtil.flush();
		assertEquals(0, rowsWith(view.getViewer(), "Dentist"));
		page().hideView(view);
	}

	@Test
	public void upcomingEventsReachTheEndOfTheLastShownDay() throws Exception {
		QuickEvents view = (QuickEvents) page().showView(E_View.QUICK_EVENTS.getViewId());
		GregorianCalendar start = new GregorianCalendar();
		// The meeting starts at 23:50 on the last day the view shows, so the range must reach the
		// end of that day rather than stop at the current time of day.
		start.add(Calendar.DATE, DashboardPrefs.getShowDaysInFuture());
		start.set(Calendar.HOUR_OF_DAY, 23);
		start.set(Calendar.MINUTE, 50);
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.add(Calendar.MINUTE, 5);
		DO_Action action = new DO_Action();
		action.setEntryType(E_Action_Entry_Type.MEETING, false);
		action.setUntimed(false);
		action.setDesc("Late call");
		action.setStart(start);
		action.setEnd(end);
		DH_Action_Handler.getInstance().store(action, null);
		UiTestUtil.flush();
		assertEquals(1, rowsWith(view.getViewer(), "Late call"));

		// Cleanup only; the row count is not checked again here.
		DH_Action_Handler.getInstance().delete(action, null);
		UiTestUtil.flush();
		page().hideView(view);
	}

	@Test
	public void aGroupShownInQuickContactsIsListed() throws Exception {
		IViewPart view = page().showView(E_View.QUICK_CONTACT.getViewId());
		UiTestUtil.flush();
		// A new group created through its type object, then stored before the action reads it.
		final DO_ContactGroup group = (DO_ContactGroup) DO_ContactGroup_Type.getInstance().createNewObj();
		group.setGroupName("Suppliers");
		DH_ContactGroup_Handler.getInstance().store(group, null);
		// the group menu's check item "Show in Quick Contacts", as the menu runs it
		ShowInQuickNotesAction show = new ShowInQuickNotesAction(new Viewer() {
			public Control getControl() {
				return null;
			}
			public Object getInput() {
				return null;
			}
			public ISelection getSelection() {
				return new StructuredSelection(group);
			}
			public void refresh() {
			}
			public void setInput(Object input) {
			}
			public void setSelection(ISelection selection, boolean reveal) {
			}
		});
		// menuAboutToShow reads the group's current state into the check mark, and inverting it
		// before run switches the group on.
		show.menuAboutToShow(null);
		show.setChecked(!show.isChecked());
		show.run();
		UiTestUtil.flush();

		// Looks for the first ExpandBar in the workbench shell; exactly one item is expected, so
		// no other group may be shown.
		ExpandBar bar = UiTestUtil.find(view.getSite().getShell(), ExpandBar.class).get(0);
		assertEquals(1, bar.getItemCount());
		assertEquals("Suppliers", bar.getItem(0).getText());
		// the bar is shown, not the notice that there are no groups
		assertTrue(bar.isVisible());
		page().hideView(view);
		// The group is deleted only after the view is closed.
		DH_ContactGroup_Handler.getInstance().delete(group, null);
		UiTestUtil.flush();
	}
}
