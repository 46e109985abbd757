/*
 * Wizard page that lists the note parsing errors reported by the note error checker. The checker's
 * list of parsing results feeds the table rows, the printed report and the detail dialog. Each row
 * shows one result's error message and note text. The table config and label provider are inner
 * classes, created once per delegate and returned on every request.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.gui_core.utils.Print;
import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.note.NoteErrorChecker;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.sync.view.util.TextDialog;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ErrorDelegate extends AbstractErrorDelegate
{
    /**
     * Source of the parsing results; it is asked again for the list on each table load and print.
     */
    final NoteErrorChecker errorChecker;
    final ErrorTableConfig tableConfig = new ErrorTableConfig();
    final ErrorLabelProvider labelProvider = new ErrorLabelProvider();

    public ErrorDelegate( NoteErrorChecker errorChecker)
    {
        this.errorChecker = errorChecker;
        setTitle(Messages.getString("ErrorDelegate.0")); //$NON-NLS-1$
        setMessage(Messages.getString("ErrorDelegate.1")); //$NON-NLS-1$
        setSubMessage(Messages.getString("ErrorDelegate.2")); //$NON-NLS-1$
    }

    @Override
    public TableConfig getTableConfig()
    {
        return tableConfig;
    }

    @Override
    public void printErrors()
    {
        String title = Messages.getString("ErrorDelegate.3"); //$NON-NLS-1$
        String content = getPrintableErrorContent();
        Print.printText(title, content);
    }

    private String getPrintableErrorContent()
    {
        // Concatenates the string form of each result with no separator; with no errors the
        // printed content is an empty string.
        String content = ""; //$NON-NLS-1$
        List<ParsingResult<DO_QuickNote>> errors = errorChecker.getParsingErrors();
        for (ParsingResult<DO_QuickNote> result : errors)
        {
            content += result.toString();
        }
        return content;
    }

    @Override
    public void showErrorDetail(Shell shell, Object object)
    {
        // The object is a table row, and the rows come from the checker's list of parsing results,
        // which makes the cast hold.
        ParsingResult<DO_QuickNote> result = (ParsingResult<DO_QuickNote>) object;

        String title = Messages.getString("ErrorDelegate.4"); //$NON-NLS-1$
        String message = result.toString();
        // The dialog shows the result's string form followed by the fifth message text.
        message += Messages.getString("ErrorDelegate.5"); //$NON-NLS-1$
        TextDialog dialog = new TextDialog(shell, title, message);
        dialog.open();
    }

    /**
     * Table layout for the error rows; its input and label provider both read from the enclosing
     * delegate's state.
     */
    private class ErrorTableConfig extends TableConfig
    {

        @Override
        public void createColumns(Table table)
        {
            // Column 0 holds the error message and column 1 the note text, matching the cases in
            // the label provider; the widths 300 and 200 apply before the auto-size below.
            createColumn(table, Messages.getString("ErrorDelegate.6"), 300); //$NON-NLS-1$
            createColumn(table, Messages.getString("ErrorDelegate.7"), 200); //$NON-NLS-1$

            autoSizeColumns(table);
        }

        @Override
        public Object getInput(SubMonitor monitor)
        {
            // The list is already held by the checker, so no work is reported and the monitor is
            // closed at once.
            monitor.done();
            return errorChecker.getParsingErrors();
        }

        @Override
        public IBaseLabelProvider getLabelProvider()
        {
            return labelProvider;
        }

    }

    /**
     * Maps a parsing result to cell text by column index.
     */
    private class ErrorLabelProvider extends AbstractLabelProvider
    {

        @Override
        public String getColumnText(Object element, int columnIndex)
        {
            ParsingResult<DO_QuickNote> result = (ParsingResult<DO_QuickNote>) element;

            switch (columnIndex)
            {
                case 0:
                    ParsingError error = result.getError();
                    if (error != null)
                    {
                        // A null or blank message, for example one made only of spaces, is shown
                        // as Unknown.
                        return error.getMessage() == null || error.getMessage().trim().isEmpty() ? "Unknown" : error.getMessage(); //$NON-NLS-1$
                    }
                    // A result without an error falls through to the final return and leaves the
                    // cell empty.
                    break;

                case 1:
                    // A note that could not be read at all holds no text.
                    return result.getResult() == null ? null : result.getResult().getText();
            }

            // Any column index other than 0 or 1 gets no text.
            return null;
        }
    }

}
