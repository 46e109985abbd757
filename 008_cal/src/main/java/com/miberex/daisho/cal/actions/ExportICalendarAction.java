/*
 * Exports the entry selected in a viewer to an iCalendar text file. run reads the first selected
 * element and picks its repeat exception, repeat series or plain action. It asks the user for a
 * save path, preset with a name built from the description. It then passes the calendar built by
 * ExportCalendar to writeOutToFile, which asks before overwriting an existing file.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.email.ical.ExportCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;

import net.fortuna.ical4j.model.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportICalendarAction extends Action {
	private Logger log = Logger.getLogger(ExportICalendarAction.class);
	private final String[] filterNames = { "iCalendar (*.ics, *.ical, *,icalendar)", "Plain Text (*.txt)" };
	private final String[] filterExtensions = { "*.ics", "*.ical", "*.icalendar", "*.txt" };

	private ISelectionProvider provider;
	private ISelection selection;

	public ExportICalendarAction(ISelectionProvider provider) {
		this.provider = provider;
		setText(Messages.getString("ExportICalendarAction.0")); //$NON-NLS-1$
	}

	/**
	 * Sets a fixed selection that run uses instead of asking a provider; this constructor leaves
	 * the action text unset.
	 */
	public ExportICalendarAction(ISelection selection) {
		this.selection = selection;
	}

	@Override
	public void run() {
		// A fixed selection always wins; otherwise the provider's current selection is read again
		// on each run.
		StructuredSelection selection = (this.selection == null ? (StructuredSelection) provider.getSelection()
				: (StructuredSelection) this.selection);

		if (selection == null || selection.isEmpty()) {
			return;
		}
		Object obj = selection.getFirstElement();
		// Only ActionToGenericTodo elements are exported; for anything else run returns without
		// opening a dialog.
		if (obj instanceof ActionToGenericTodo) {
			ActionToGenericTodo actionToGenericTodo = (ActionToGenericTodo) obj;
			DO_Action action = null;

			// A repeat exception is checked before the series, so an altered occurrence exports
			// itself rather than its whole series.
			if (actionToGenericTodo.isRepeatException()) {
				action = actionToGenericTodo.getRepeatException();
			} else if (actionToGenericTodo.isRepeatEntry()) {
				action = actionToGenericTodo.getRepeatSeries();
			} else {
				action = actionToGenericTodo.getAction();
			}

			String defaultFileName = getFileName(action);
			String path = getSavePath(defaultFileName);
			// the save dialog was cancelled
			if (path == null) {
				return;
			}
			ExportCalendar export = new ExportCalendar(action, 1, false, false);
			Calendar toExportCalendar = export.getCalendar();
			writeOutToFile(toExportCalendar, path);
		}
	}

	private void writeOutToFile(Calendar calendar, String pathName) {
		File file = new File(pathName);
		boolean allowed = true;

		// For an existing file the user must confirm; answering no leaves the file untouched.
		if (file.exists()) {
			String message = new StringBuilder(Messages.getString("ExportICalendarAction.7")).append(" \"") //$NON-NLS-1$ //$NON-NLS-2$
					.append(file.getName()).append("\" ").append(Messages.getString("ExportICalendarAction.10")) //$NON-NLS-1$ //$NON-NLS-2$
					.toString();
			allowed = MessageDialog.openQuestion(getShell(), Messages.getString("ExportICalendarAction.11"), message); //$NON-NLS-1$
		}

		if (allowed) {
			try {
				OutputStreamWriter writter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
				// The file is written with UTF-8 encoding.
				writter.write(calendar.toString());
				writter.close();
			} catch (IOException e) {
				// A write error is only logged, so the user sees no message.
				log.error(e.getMessage(), e);
			}
		}
	}

	private String getFileName(DO_Action action) {
		final String defaultFileName = "iCalendar"; //$NON-NLS-1$
		String desc = action.getDesc();
		// Example: the description "Team sync" gives "Team sync.ical"; a null or empty description
		// gives "iCalendar.ical".
		final String inputName = (desc == null || desc.isEmpty() ? defaultFileName : action.getDesc());
		return inputName.concat(".ical"); //$NON-NLS-1$
	}

	private String getSavePath(String fileName) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("ExportICalendarAction.14")); //$NON-NLS-1$
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFileName(fileName);
		// Returns the chosen path, or null when the dialog is cancelled, which run checks before
		// exporting.
		return dialog.open();
	}

	private Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

}
