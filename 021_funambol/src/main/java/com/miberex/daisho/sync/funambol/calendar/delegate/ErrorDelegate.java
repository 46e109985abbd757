/*
 * Drives the wizard page that lists parse errors. Its table, printout and detail dialog all read
 * the parsing results of the shared error checker. The table has one column with each error's
 * message, the printout joins the text of every result, and the detail dialog shows one result's
 * text followed by a fixed message.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.gui_core.utils.Print;
import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.sync.view.util.TextDialog;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ErrorDelegate extends AbstractErrorDelegate {

	final IErrorChecker<DO_Action> errorChecker;
	/**
	 * Both are created once for each page delegate and returned on every call, so the table always
	 * uses the same config and label provider.
	 */
	final ErrorTableConfig tableConfig = new ErrorTableConfig();
	final ErrorLabelProvider labelProvider = new ErrorLabelProvider();

	public ErrorDelegate(IErrorChecker<DO_Action> errorChecker) {
		this.errorChecker = errorChecker;

		setTitle(Messages.getString("ErrorDelegate.1")); //$NON-NLS-1$
		setMessage(Messages.getString("ErrorDelegate.5")); //$NON-NLS-1$
		setSubMessage(Messages.getString("ErrorDelegate.6")); //$NON-NLS-1$

	}

	public TableConfig getTableConfig() {
		return tableConfig;
	}

	public void printErrors() {
		final String title = Messages.getString("ErrorDelegate.7"); //$NON-NLS-1$
		final String content = getPrintableErrorContent();
		Print.printText(title, content);
	}

	private String getPrintableErrorContent() {
		// Results are joined with no separator between them; with no errors nothing is appended.
		String content = ""; //$NON-NLS-1$

		final List<ParsingResult<DO_Action>> results = errorChecker
				.getParsingErrors();
		for (final ParsingResult<DO_Action> result : results) {
			content += result.toString();
		}
		return content;
	}

	public void showErrorDetail(Shell shell, Object object) {
		// The selected object must be a ParsingResult; any other type fails the cast with a
		// ClassCastException.
		@SuppressWarnings("unchecked")
		final
		ParsingResult<DO_Action> result = (ParsingResult<DO_Action>) object;
		final String message = Messages.getString("ErrorDelegate.8"); //$NON-NLS-1$
		String detail = result.toString();

		detail += Messages.getString("ErrorDelegate.9"); //$NON-NLS-1$

		final TextDialog dialog = new TextDialog(shell, message, detail);
		dialog.open();
	}

	private class ErrorTableConfig extends TableConfig {

		public void createColumns(Table table) {
			createColumn(table, Messages.getString("ErrorDelegate.10"), 300); //$NON-NLS-1$
			autoSizeColumns(table);
		}

		@Override
		public Object getInput(SubMonitor monitor) {
			return errorChecker.getParsingErrors();
		}

		@Override
		public IBaseLabelProvider getLabelProvider() {
			return labelProvider;
		}

	}

	private class ErrorLabelProvider extends AbstractLabelProvider {

		@SuppressWarnings("unchecked")
		public String getColumnText(Object element, int columnIndex) {
			final ParsingResult<DO_Action> result = (ParsingResult<DO_Action>) element;
			// Only column 0 has text; any other index, or a result that has no error, yields null.
			switch (columnIndex) {
			case 0:
				final ParsingError error = result.getError();
				if (error != null) {
					// A null or blank message shows as Unknown; for example, a message of three
					// spaces trims to empty and gives Unknown.
					return error.getMessage() == null || error.getMessage().trim().isEmpty() ? "Unknown" : error.getMessage(); //$NON-NLS-1$
				}
				break;
			}
			return null;
		}

	}

}
