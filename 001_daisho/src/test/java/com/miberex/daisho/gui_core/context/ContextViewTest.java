/*
 * Drives the context view in the running workbench. A New click stores a context through the
 * answered dialog, then the view's table and the window's combos are read back. A second New with
 * the same name in other letter case must raise a warning, keep the dialog open and store nothing.
 * A second test counts the context store's listeners before and after a selector and a list widget
 * are created and disposed. Both tests use the singleton DH_ContextHandler and the first workbench
 * window, so they see whatever the store already holds.
 */
package com.miberex.daisho.gui_core.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.dialogs.ContextDialog;
import com.miberex.daisho.gui_core.widgets.ContextSelectionCombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The context view's New button stores a context through its dialog; the view lists it and the
 * status-line selector follows the view's selection. A second context of the same name is refused.
 */
public class ContextViewTest {

	@Test
	public void newContextIsStoredListedAndFollowedByTheSelector() throws Exception {
		// The cast holds only because the CONTEXT_VIEW id opens a ContextView; opening it also
		// puts the ContextListViewer into the window shell for the lookup below.
		ContextView view = (ContextView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.showView(E_View.CONTEXT_VIEW.getViewId());
		// The dialog action fills the dialog's first text field and presses OK, so the context is
		// stored before clickNew returns.
		clickNew(view, shell -> {
			UiTestUtil.find(shell, Text.class).get(0).setText("Sales");
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
		});
		// named ignores case, so "sales" matches "Sales"; the count must be exactly one.
		assertEquals(1, named("sales"));
		// Flushed before the table is read, so the stored context can appear in it.
		UiTestUtil.flush();

		// The first ContextListViewer in the window shell is taken, and its selection provider is
		// used as the TableViewer.
		TableViewer table = (TableViewer) UiTestUtil.find(UiTestUtil.windowShell(), ContextListViewer.class).get(0).getSelectionProvider();
		// The selection is built from item.getData(), the model object behind the row, because a
		// viewer selection holds elements, not TableItems.
		for (TableItem item : table.getTable().getItems())
			if (item.getText().equals("Sales"))
				table.setSelection(new StructuredSelection(item.getData()));
		assertEquals("Sales", ((DO_Context) table.getStructuredSelection().getFirstElement()).getName());
		// Every combo's text in the window is collected, because the status-line selector is not
		// looked up by its own type; on failure the message prints all of them.
		List<String> selectors = new ArrayList<String>();
		for (Combo combo : UiTestUtil.find(UiTestUtil.windowShell(), Combo.class))
			selectors.add(combo.getText());
		assertTrue(selectors.toString(), selectors.contains("Sales"));

		// These are one-element holders because the lambda can only write into captured arrays;
		// warned receives the flag array that the inner onNextDialog returns.
		final boolean[][] warned = new boolean[1][];
		final boolean[] keptOpen = new boolean[1];
		clickNew(view, shell -> {
			UiTestUtil.find(shell, Text.class).get(0).setText("SALES");
			// Registered before OK is pressed, so the warning raised by the duplicate name is
			// caught and closed by the empty action.
			warned[0] = UiTestUtil.onNextDialog(MessageDialog.class, warning -> {});
			UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
			// Read after press returns: a shell that is not disposed means the dialog refused to
			// close.
			keptOpen[0] = !shell.isDisposed();
		});
		assertTrue(warned[0][0]);
		assertTrue(keptOpen[0]);
		// Still one case-insensitive match, so "SALES" was not stored next to "Sales".
		assertEquals(1, named("sales"));
	}

	@Test
	public void aClosedSelectorAndContextListLeaveTheContextStore() throws Exception {
		DH_ContextHandler contexts = DH_ContextHandler.getInstance();
		// The count is taken relative to its start, because other open widgets may already listen
		// to the store.
		int before = contexts.getListenerCount();
		Shell shell = new Shell(UiTestUtil.windowShell());
		new ContextSelectionCombo(shell, SWT.NONE);
		new ContextListViewer(shell, SWT.NONE);
		assertEquals(before + 2, contexts.getListenerCount());
		shell.dispose(); // as a closed window disposes its children
		assertEquals(before, contexts.getListenerCount());
	}

	/** The view's New button (its view action delegate) with the dialog answered by the given action. */
	private static void clickNew(ContextView view, UiTestUtil.ShellAction dialog) {
		// Registered before run, because run is what opens the ContextDialog.
		UiTestUtil.onNextDialog(ContextDialog.class, dialog);
		NewContextActionDelegate button = new NewContextActionDelegate();
		// init binds the delegate to the view before run, which is given null as its action.
		button.init(view);
		button.run(null);
	}

	/**
	 * Counts stored contexts whose name equals the given one ignoring case, e.g. "Sales" and
	 * "SALES" both count for "sales"; the cast assumes getAll returns only contexts.
	 */
	private static int named(String name) throws Exception {
		int n = 0;
		for (DO_DaishoObject context : DH_ContextHandler.getInstance().getAll())
			if (((DO_Context) context).getName().equalsIgnoreCase(name))
				n++;
		return n;
	}
}
