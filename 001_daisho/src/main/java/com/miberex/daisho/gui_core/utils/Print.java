/*
 * Opens the system print dialog over the workbench window's shell and, unless the user cancels,
 * prints a titled text through WrappingPrinter. Any failure is shown in an error dialog.
 */
package com.miberex.daisho.gui_core.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class Print {

	/**
	 * This is captured once at class load, so an active workbench window must exist when Print is
	 * first used.
	 */
	static Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	
	public static void printText(final String title, final String toPrint) {
	
		PrintDialog dialog = new PrintDialog(shell);
		PrinterData printerData = dialog.open();
		if (printerData != null) {
			Printer printer = new Printer(printerData);
			try {
				WrappingPrinter wrappingPrinter = new WrappingPrinter(printer, title, toPrint);
		        wrappingPrinter.print();
	        } catch (Exception e) {
	        	MessageDialog.openError(shell, "Printing Error", e.getMessage());
	        	e.printStackTrace();
	        }
	        printer.dispose();
		}
	}

}
