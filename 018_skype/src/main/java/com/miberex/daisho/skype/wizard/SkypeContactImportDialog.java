/*
 * Shows the new Skype contacts returned by SkypeContactImport in a checkbox table and imports the
 * ticked ones on a background ProgressThread, which reports into a ProgressMonitor embedded in the
 * dialog. The import button has two roles, chosen by the finished flag: the first press starts the
 * import, and once the monitor calls finished() the next press closes the dialog as OK. Cancel
 * marks the monitor as canceled, and the worker loop checks this after each contact. When the loop
 * completes, the contact handler is told on the UI thread that a bulk update has happened.
 */
package com.miberex.daisho.skype.wizard;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.gui_core.progress.IProgressFinishedListener;
import com.miberex.daisho.gui_core.progress.ProgressMonitor;
import com.miberex.daisho.gui_core.progress.ProgressThread;
import com.miberex.daisho.skype.contacts.SkypeContactImport;
import com.skype.Friend;
import com.skype.SkypeException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SkypeContactImportDialog extends TitleAreaDialog implements IProgressFinishedListener{
    /**
     * Custom button id that buttonPressed uses to tell the import button apart from the standard
     * Cancel button.
     */
    private static final int IMPORT_ID = 1025;
    private Table table;
    private ProgressMonitor monitor;
    private CheckboxTableViewer checkboxTableViewer;
    /**
     * Stays false until the monitor reports completion through finished(); after that, the import
     * button acts as OK.
     */
    private boolean finished = false;
    private List<Friend> friends;
    /**
     * Used only to load the candidate list; the worker thread creates its own SkypeContactImport.
     */
    private SkypeContactImport imports;

    public SkypeContactImportDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The grid has two columns: the table spans both, the two selection buttons share one row,
        // and the monitor and its label each span the full width.
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        checkboxTableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
        table = checkboxTableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        TableColumn newColumnTableColumn = new TableColumn(table, 0);
        newColumnTableColumn.setWidth(285);
        newColumnTableColumn.setText(Messages.getString("SkypeContactImportDialog.0")); //$NON-NLS-1$

        TableColumn newColumnTableColumn_2 = new TableColumn(table, 0);
        newColumnTableColumn_2.setWidth(185);
        newColumnTableColumn_2.setText(Messages.getString("SkypeContactImportDialog.1")); //$NON-NLS-1$

        Button selectAllButton = new Button(container, 0);
        // Only this button grabs extra horizontal space, which pushes it and the deselect button
        // to the right edge.
        GridData gd_selectAllButton = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        gd_selectAllButton.widthHint = 110;
        selectAllButton.setLayoutData(gd_selectAllButton);
        selectAllButton.setText(Messages.getString("SkypeContactImportDialog.2")); //$NON-NLS-1$
        selectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectAll(true);
            }
        });

        Button deselectAllButton = new Button(container, 0);
        GridData gd_deselectAllButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gd_deselectAllButton.widthHint = 110;
        deselectAllButton.setLayoutData(gd_deselectAllButton);
        deselectAllButton.setText(Messages.getString("SkypeContactImportDialog.3")); //$NON-NLS-1$
        deselectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectAll(false);
            }
        });

        monitor = new ProgressMonitor(container, SWT.NONE);
        monitor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        // Registers this dialog so the monitor calls finished() when the import thread ends.
        monitor.setProgressFinishedListener(this);

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

        // The monitor writes its task names into this label.
        monitor.setProgressLabel(label);

        setTitle(Messages.getString("SkypeContactImportDialog.4")); //$NON-NLS-1$
        setMessage(Messages.getString("SkypeContactImportDialog.5")); //$NON-NLS-1$
        
        checkboxTableViewer.setContentProvider(new ArrayContentProvider());
        checkboxTableViewer.setLabelProvider(new SkypeImportLabelProvider());
        imports = new SkypeContactImport();
        // Contacts are loaded synchronously while the dialog area is built, so the dialog appears
        // only after this call returns. Each Friend becomes one row.
        friends = imports.getNewSkypeContacts();
        checkboxTableViewer.setInput(friends.toArray());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IMPORT_ID, Messages.getString("SkypeContactImportDialog.6"), true); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    @Override
    public void buttonPressed(int id){
        // The import button is disabled between the two presses, so these branches run in order:
        // doImport first, then OK once finished() has set the flag.
        if (id == IMPORT_ID && !finished) {
            doImport();
        } else if (id == IMPORT_ID && finished) {
            super.buttonPressed(IDialogConstants.OK_ID);
        } else {
            super.buttonPressed(id);
        }
    }
    @Override
    public void cancelPressed() {
        // Setting the cancel flag before closing makes a running worker stop after the contact it
        // is currently importing.
        monitor.setCanceled(true);
        close();
    }

    private void doImport() {
        // The button is relabelled to Close and disabled until finished() enables it again, so the
        // import cannot be started twice.
        Button button = getButton(IMPORT_ID);
        button.setText(IDialogConstants.CLOSE_LABEL);
        button.setEnabled(false);
        // The checked rows are read here on the UI thread, because SWT widgets cannot be accessed
        // from the worker; the worker gets only this list.
        List<Friend> friends = getSelectedFriends();
        ImportThread thread = new ImportThread(monitor, friends);
        thread.start();
    }

    private List<Friend> getSelectedFriends() {
        // The casts hold because the viewer input contains only Friend objects. With nothing
        // checked, the list is empty, and the worker skips its loop but still sends the bulk
        // notification.
        Object[] selected = checkboxTableViewer.getCheckedElements();
        List<Friend> selFriends = new ArrayList<>();
        for (Object o : selected) {
            Friend friend = (Friend) o;
            selFriends.add(friend);
        }
        return selFriends;
    }

    @Override
    public void finished() {
        // Re-enables the import button, which now reads Close.
        Button button = getButton(IMPORT_ID);
        button.setEnabled(true);

        /* Disable the cancel button to prevent the user from pressing it and
        exiting without the UI notifications. */
        button = getButton(IDialogConstants.CANCEL_ID);
        button.setEnabled(false);
        /* Change the function of this button so that it closes the dialog */
        finished = true;
    }

    private void selectAll(boolean selection) {
        // Sets every row's check state to the given value.
        checkboxTableViewer.setAllChecked(selection);
    }
    
    @Override
    protected Point getInitialSize() {
        // A fixed starting size: the two column widths, 285 + 185 = 470, fit inside the 500-pixel
        // width.
        return new Point(500, 600);
    }

    private class ImportThread extends ProgressThread {

        /**
         * A list taken from the checked rows when the import was started.
         */
        List<Friend> friends;

        public ImportThread(IProgressMonitor monitor, List<Friend> friends) {
            super(monitor);
            this.friends = friends;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            // Total work equals the number of contacts and each contact adds one unit. With 4
            // contacts, each import advances the bar by a quarter.
            SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.getString("SkypeContactImportDialog.7"), friends.size()); //$NON-NLS-1$
            SkypeContactImport imports = new SkypeContactImport();

            for (Friend friend : friends){
                String name = null;
                try {
                    name = friend.getFullName();
                } catch (SkypeException ex) {                       
                    //If we get an SkypeException, we will catch it so that we
                    //can try to import the username instead.
                }
                // A null or blank full name, for example "  ", falls back to the Skype id. This
                // affects only the progress text; importFriend still receives the whole Friend.
                if (name == null || name.trim().isEmpty()){
                    name = friend.getId();
                }
                subMonitor.setTaskName(Messages.getString("SkypeContactImportDialog.8") + name); //$NON-NLS-1$
                imports.importFriend(friend);
                subMonitor.worked(1);

                /* If the monitor (user) cancels the progress, just stop
                   importing the remaining Friends. */
                if (monitor.isCanceled()){
                    return;
                }
            }

            /* Notify the UI that bulk changes to Contacts have been made and
             * that the Contact window should be fully refreshed.
             */
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    //Notify the UI that bulk changes to Contacts have been made.
                    DH_Contact_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
                }
            });

            // Runs only when every selected contact has been processed.
            subMonitor.setTaskName(Messages.getString("SkypeContactImportDialog.9")); //$NON-NLS-1$
        }
    }

    /**
     * Column 0 shows the full name and column 1 shows the Skype id. A non-Friend element, any
     * other column, or any exception produces an empty string.
     */
    private class SkypeImportLabelProvider extends AbstractLabelProvider {

        @Override
        public String getColumnText(Object element, int columnIndex) {
            try {
                if (!(element instanceof Friend)) {
                    return "";
                }
                Friend friend = (Friend) element;
                switch (columnIndex) {
                    case 0:
                        return friend.getFullName();
                    case 1:
                        return friend.getId();
                }
            } catch (Exception e) {
                return "";
            }
            return "";
        }
    }
}
