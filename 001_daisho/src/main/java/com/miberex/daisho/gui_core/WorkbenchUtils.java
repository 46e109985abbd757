/*
 * Wraps Eclipse workbench access for the application. The workbench and its window are cached in
 * static fields on first use. Perspectives and views are opened by E_Perspective and E_View
 * values, and the active perspective or view can be mapped back to those enums. Perspective IDs
 * follow the netbook-mode preference, so callers pass enum values rather than raw IDs.
 */
package com.miberex.daisho.gui_core;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class WorkbenchUtils {

	private static final Core_Preferences PREFS = Core_Preferences.getInstance();
	private static IWorkbench WORKBENCH = null;
	/**
	 * Set on the first call; later calls return this window without asking the workbench again.
	 */
	private static IWorkbenchWindow WINDOW = null;
	
	public static IWorkbench getWorkbench() {
		if (WORKBENCH == null) {
			WORKBENCH = PlatformUI.getWorkbench();
		}
		return WORKBENCH;
	}
	
	public static IWorkbenchWindow getWorkbenchWindow() {
		if (WINDOW == null) {
			WINDOW = getWorkbench().getActiveWorkbenchWindow();
		}
		return WINDOW;
	}
	
	public static Shell getShell() {
		return WorkbenchUtils.getWorkbenchWindow().getShell();
	}
	
	/**
	 * The preference is read on each call, so a mode change affects the next perspective shown.
	 */
	public static String getPerspectiveId(E_Perspective perspective) {
		String perspectiveId;
		if (PREFS.isNetbookMode()) {
			perspectiveId = perspective.getNetbookId();
		} else {
			perspectiveId = perspective.getStandardId();
		}
		return perspectiveId;
	}
	
	public static IWorkbenchPage showPerspective(E_Perspective perspective) throws WorkbenchException {
		String perspectiveId = getPerspectiveId(perspective);
		return WorkbenchUtils.getWorkbench().showPerspective(perspectiveId, WorkbenchUtils.getWorkbenchWindow());
	}
	
	/**
	 * Switches perspective first, then shows the view in the page that perspective returns.
	 */
	public static IViewPart showView(E_Perspective perpective, E_View view) throws WorkbenchException {
		IWorkbenchPage perspective = showPerspective(perpective);
		String viewId = view.getViewId();
		return perspective.showView(viewId);
	}
	
	/**
	 * Uses the current page without switching perspective; returns null when there is no active
	 * page.
	 */
	public static IViewPart showView(E_View view) throws PartInitException {
		IWorkbenchPage perspective = getCurrentWorkbenchPage();
		String viewId = view.getViewId();
		if (perspective != null) {
			return perspective.showView(viewId);
		}
		return null;
	}
	
	private static IWorkbenchPage getCurrentWorkbenchPage() {
		return WorkbenchUtils.getWorkbenchWindow().getActivePage();
	}
	
	public static E_Perspective getCurrentPerspective() {
		IWorkbenchPage page = getCurrentWorkbenchPage();
		IPerspectiveDescriptor descriptor = page.getPerspective();
		String id = descriptor.getId();
		for (E_Perspective perspective : E_Perspective.values()) {
			// Prefix match lets a netbook ID such as the dashboard ID plus ".netbook" map to the
			// same constant as the standard one.
			if (id.startsWith(perspective.getStandardId()))
				return perspective;
		}
		return null;
	}
	
	public static E_View getCurrentView() {
		IWorkbenchPage page = getCurrentWorkbenchPage();
		IViewPart part = (IViewPart) page.getActivePart();
		String id = part.getViewSite().getId();
		for (E_View view : E_View.values()) {
			if (id.equals(view.getViewId()))
				return view;
		}
		return null;
	}
	
	/**
	 * Returns the view if the current page already has it, otherwise opens it, so a call may bring
	 * up a view as a side effect.
	 */
	public static IViewPart getView(E_View view) throws PartInitException {
		IViewPart part = findView(view);
		if (part == null) {
			part = showView(view);
		}
		return part;
	}

	public static IViewPart findView(E_View view) {
		IWorkbenchPage perspective = getCurrentWorkbenchPage();
		if (perspective != null) {
			return perspective.findView(view.getViewId());
		}
		return null;
	}
	
	public static ISelectionProvider getSelectionProvider(E_View view) throws PartInitException {
		IViewPart part = getView(view);
		return part.getSite().getSelectionProvider();
	}
	
	public static void showWelcomePage() {
		// Passing false asks for the full intro rather than standby mode.
		getWorkbench().getIntroManager().showIntro(getWorkbenchWindow(), false);
	}
}
