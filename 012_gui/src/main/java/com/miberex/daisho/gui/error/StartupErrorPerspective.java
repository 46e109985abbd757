/*
 * Perspective layout factory that only hides the editor area, so this code places no editors and
 * no views.
 */
package com.miberex.daisho.gui.error;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class StartupErrorPerspective implements IPerspectiveFactory {

	public static final String ID = "com.miberex.daisho.gui.error.StartupErrorPerspective";
	
	public void createInitialLayout(IPageLayout layout) {
		
		layout.setEditorAreaVisible(false);
		
		
		
	}

}
