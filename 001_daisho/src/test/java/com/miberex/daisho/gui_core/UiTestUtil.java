package com.miberex.daisho.gui_core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.rules.ExternalResource;

/** Finds widgets in the workbench window and answers the modal dialogs the code under test opens. */
public class UiTestUtil {

	public interface ShellAction {
		void run(Shell shell);
	}

	public static Shell windowShell() {
		// This needs an open workbench window and always takes the first one.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	public static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first, parents before their children; the root itself counts when it matches.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	/**
	 * Runs the action on the next shell that opens whose window is of the given type (inside its modal loop),
	 * then closes that shell if the action left it open; the returned flag tells whether it was found.
	 */
	public static boolean[] onNextDialog(final Class<?> windowType, final ShellAction action) {
		// An array so the queued runnable can set it. It turns true only after the runnable has
		// run and found the shell.
		final boolean[] seen = new boolean[1];
		// Queued before the dialog opens, this runs inside the dialog's modal loop once the shell
		// is up.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : Display.getCurrent().getShells())
					if (windowType.isInstance(shell.getData()) && shell.isVisible()) {
						seen[0] = true;
						try {
							action.run(shell);
						} finally {
							// Closing ends the dialog's modal loop, so a test never hangs on a
							// dialog the action left open.
							if (!shell.isDisposed())
								shell.close();
						}
						// Only the first matching shell is handled.
						return;
					}
			}
		});
		return seen;
	}

	/**
	 * A class rule that notes the window's perspectives, views and their states before the class's tests and
	 * puts them back after them: it closes the perspectives and hides the views the tests opened and shows the
	 * perspective they left.
	 */
	public static ExternalResource keepsWorkbench() {
		return new ExternalResource() {
			private IWorkbenchPage page;
			private IPerspectiveDescriptor perspective;
			private List<IPerspectiveDescriptor> open;
			private final Map<String, Integer> views = new HashMap<String, Integer>();

			protected void before() {
				page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
				perspective = page.getPerspective();
				open = Arrays.asList(page.getOpenPerspectives());
				for (IViewReference view : page.getViewReferences())
					views.put(view.getId(), page.getPartState(view));
			}

			protected void after() {
				// Switching back first means none of the perspectives closed below is the active
				// one.
				page.setPerspective(perspective);
				for (IPerspectiveDescriptor other : page.getOpenPerspectives())
					if (!open.contains(other))
						page.closePerspective(other, false, false);
				for (IViewReference view : page.getViewReferences())
					if (!views.containsKey(view.getId()))
						page.hideView(view);
					else if (page.getPartState(view) != views.get(view.getId()))
						page.setPartState(view, views.get(view.getId()));
				flush();
			}
		};
	}

	/** Runs what is queued for the UI thread, e.g. the store listeners' refreshes. */
	public static void flush() {
		// readAndDispatch returns false once the queue is empty, so this loop never sleeps.
		while (Display.getCurrent().readAndDispatch())
			;
	}

	public static void press(Shell shell, String label) {
		for (Button button : find(shell, Button.class))
			if (label.equals(button.getText())) {
				// Fires the listeners directly instead of simulating a real click, and stops at
				// the first button with that text.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + label);
	}
}
