/*
 * Shows the caller's list of site features as a check list with every entry checked, and on OK
 * shrinks that same list in place to the checked entries, so the caller reads the user's choice
 * from its own list and Cancel leaves the list untouched. createDialogArea builds the viewer that
 * okPressed later reads, so OK only works once the dialog area has been created.
 */
package com.miberex.daisho.update;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * Lists the features found on the update site, all checked. On OK the unchecked ones are taken
 * out of the given list, so the list then holds the features to install.
 */
public class FeatureUpdateListDialog extends Dialog {

    /**
     * Owned by the caller and changed in place on OK rather than copied, so the caller sees the
     * result through its own reference.
     */
    private final List<ISiteFeatureReference> features;

    private CheckboxTableViewer viewer;

    public FeatureUpdateListDialog(Shell parentShell, List<ISiteFeatureReference> features) {
        super(parentShell);
        this.features = features;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("FeatureUpdateListDialog.0")); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        new Label(container, SWT.NONE).setText(Messages.getString("FeatureUpdateListDialog.1")); //$NON-NLS-1$

        viewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A preferred size of 400 by 150 pixels; the grab flags above still let the table grow
        // with the dialog.
        gd.widthHint = 400;
        gd.heightHint = 150;
        viewer.getTable().setLayoutData(gd);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                ISiteFeatureReference feature = (ISiteFeatureReference) element;
                try {
                    // The label is "name version"; if the version lookup throws CoreException,
                    // only the name is shown.
                    return feature.getName() + " " + feature.getVersionedIdentifier().getVersion(); //$NON-NLS-1$
                } catch (CoreException e) {
                    return feature.getName();
                }
            }
        });
        // ArrayContentProvider takes the List itself as input, with one row per element.
        viewer.setInput(features);
        // This must come after setInput, because checking applies only to elements the viewer
        // already holds.
        viewer.setAllChecked(true);
        return container;
    }

    @Override
    protected void okPressed() {
        // retainAll compares by equals, so every copy of a checked entry stays; this has to run
        // before super.okPressed closes the dialog and disposes the table.
        features.retainAll(Arrays.asList(viewer.getCheckedElements()));
        super.okPressed();
    }
}
