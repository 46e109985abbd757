/*
 * Shows a preference page with a single checkbox that mirrors the startup update check setting in
 * UpdatePreferenceStore. createContents builds the checkbox and then loads its state from the
 * store. Both Apply and OK write the checkbox state back to the store and then save the core
 * plugin preferences.
 */
package com.miberex.daisho.update.prefs;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UpdatePreferences extends PreferencePage implements IWorkbenchPreferencePage {

    private Button checkForUpdatesButton;

    @Override
    public Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FormLayout());

        checkForUpdatesButton = new Button(container, SWT.CHECK);
        FormData fd_checkForUpdatesButton = new FormData();
        // Places the checkbox 10 pixels below the container's top edge, flush with its left edge.
        fd_checkForUpdatesButton.top = new FormAttachment(0, 10);
        fd_checkForUpdatesButton.left = new FormAttachment(0, 0);
        checkForUpdatesButton.setLayoutData(fd_checkForUpdatesButton);
        checkForUpdatesButton.setText(Messages.getString("UpdatePreferences.0")); //$NON-NLS-1$

        // Must run after the button is created, because initializeComponents reads the store into
        // checkForUpdatesButton.
        initializeComponents();

        return container;
    }

    /**
     * Initialize the value of the checkbox. Align it with the value of the
     * preference store.
     */
    private void initializeComponents() {
        checkForUpdatesButton.setSelection(UpdatePreferenceStore.getInstance()
                .doStartupCheck());
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    public void performApply() {
        UpdatePreferenceStore.getInstance().setDoStartupCheck(
                checkForUpdatesButton.getSelection());
        // Saves through the core plugin, whose preference store also holds this setting.
        UpdatePreferenceStore.getInstance().save();
    }

    @Override
    public boolean performOk() {
        UpdatePreferenceStore.getInstance().setDoStartupCheck(
                checkForUpdatesButton.getSelection());
        UpdatePreferenceStore.getInstance().save();
        // Returning true lets the preference dialog close once the value is stored.
        return true;
    }

}
