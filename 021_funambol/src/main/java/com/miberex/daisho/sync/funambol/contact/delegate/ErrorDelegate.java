/*
 * Wizard page delegate that shows the parse failures held by the shared ContactErrorChecker. Each
 * row is a ParsingResult<DO_Contact> taken from getParsingErrors. The table, the print output and
 * the detail dialog all read that list when they are called, so they show whatever the checker
 * holds at that moment. The table config and label provider are inner classes, so they reach the
 * checker through this object.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.gui_core.utils.Print;
import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactErrorChecker;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.sync.view.util.TextDialog;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ErrorDelegate extends AbstractErrorDelegate	{

	final ContactErrorChecker			errorChecker;
	/**
	 * These are initialized before the constructor body sets errorChecker. That causes no problem,
	 * because they read errorChecker only when their methods are called later.
	 */
	final ErrorTableConfig				tableConfig = new ErrorTableConfig();
	final ErrorLabelProvider			labelProvider = new ErrorLabelProvider();

	// *****************************************************************************

	private class ErrorTableConfig extends TableConfig {

		@Override
		public void createColumns(Table table) {
			createColumn(table, Messages.getString("ErrorDelegate.5"), 300); //$NON-NLS-1$
			createColumn(table, Messages.getString("ErrorDelegate.6"), 200); //$NON-NLS-1$
			autoSizeColumns(table);
		}

		@Override
		public Object getInput(SubMonitor sub) {
			// There is no work to track, so the monitor is marked done at once.
			sub.done();
			// Returns the checker's list directly rather than a snapshot.
			return errorChecker.getParsingErrors();
		}

		@Override
		public IBaseLabelProvider getLabelProvider() {
			return labelProvider;
		}
	}

	// *****************************************************************************

	private class ErrorLabelProvider extends AbstractLabelProvider {
		@SuppressWarnings("unchecked")
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// The cast is unchecked; a row that is not a ParsingResult throws ClassCastException
			// here.
			final ParsingResult<DO_Contact>	result = (ParsingResult<DO_Contact>) element;

			switch (columnIndex) {
				case 0:
					// For example, a message of three spaces trims to empty and is shown as
					// "Unknown".
					final ParsingError error = result.getError();
					// A row with no error object shows null in the message column; an error without a
					// message reads as Show error gives it.
					if (error != null)
						return error.getMessage() == null || error.getMessage().trim().isEmpty() ? "Unknown" : error.getMessage(); //$NON-NLS-1$
					// Breaking out of the switch lets an absent error fall through to the null
					// return below.
					break;
				case 1:
					// A card that could not be read at all holds no contact.
					return result.getResult() == null ? null : result.getResult().getFullName();
			}
			// Also reached for any column index above 1.
			return null;
		}
	}

	// *****************************************************************************

	public ErrorDelegate(ContactErrorChecker errorChecker) {
		super();
		this.errorChecker = errorChecker;
		setTitle(Messages.getString("ErrorDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("ErrorDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("ErrorDelegate.2")); //$NON-NLS-1$
	}

	// *****************************************************************************

	@Override
	public TableConfig getTableConfig() {
		return tableConfig;
	}

	// *****************************************************************************

	@Override
	public void printErrors() {
		final String title = Messages.getString("ErrorDelegate.3"); //$NON-NLS-1$
		// The content is rebuilt from the checker on every print.
		final String content = getPrintableErrorContent();
		Print.printText(title, content);
	}

	// *****************************************************************************
	// Get the error details for printing.

	private String getPrintableErrorContent() {
		// Each result's toString is appended with no separator, so any line breaks come only from
		// toString. When there are no errors, the printed content is an empty string.
		String content = ""; //$NON-NLS-1$
		final List<ParsingResult<DO_Contact>> results = errorChecker.getParsingErrors();
		for (ParsingResult<DO_Contact> result : results)
			content += result.toString();
		return content;
	}

	// *****************************************************************************

	@SuppressWarnings("unchecked")
	@Override
    public void showErrorDetail(Shell shell, Object object) {
		// Relies on the same unchecked cast as the label provider. The dialog shows the result's
		// full toString, the same text used for printing.
		final ParsingResult<DO_Contact>	result = (ParsingResult<DO_Contact>) object;
		final String					message = Messages.getString("ErrorDelegate.4"); //$NON-NLS-1$
		final String					detail = result.toString();
		final TextDialog				dlg = new TextDialog(shell, message, detail);
		dlg.open();
	}
}
