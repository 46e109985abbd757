/*
 * Window action delegate that opens the support web page with the system's default handler. It
 * picks the German page when the inherited locale equals DE, and the English page for any other
 * locale. Extending GenericMessages gives it the locale and DE that it compares.
 */
package com.miberex.daisho.gui.actions;

import com.miberex.daisho.i18n.GenericMessages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SupportAction extends GenericMessages implements IWorkbenchWindowActionDelegate {

	private static final Logger log = Logger.getLogger(SupportAction.class);
	
	public static final String SUPPORT_URL_EN = "http://support.vendor.example/help"; //$NON-NLS-1$	
	public static final String SUPPORT_URL_DE = "http://support.vendor.example/help"; //$NON-NLS-1$		
	
	public SupportAction() {
		super();
	}

	public void dispose() {		
	}

	public void init(IWorkbenchWindow window) {
	}

	@SuppressWarnings("deprecation")
	public void run(IAction action) {
		try {
			if (locale.equals(DE)) {
				Program.launch(SUPPORT_URL_DE);
			} else {
				Program.launch(SUPPORT_URL_EN);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}		
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
