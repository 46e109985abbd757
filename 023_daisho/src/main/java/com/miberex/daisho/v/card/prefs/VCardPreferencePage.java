/*
 * Preference page with one read-only combo for choosing the vCard version. createContents builds a
 * two-column grid holding a label and the combo. It fills the combo from
 * VCardVersion.getVersions() and then selects the version read from the shared
 * VCardPreferenceStore. The combo choice reaches the store only through performApply, which OK
 * also runs. Restore Defaults changes only the combo.
 */
package com.miberex.daisho.v.card.prefs;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VCardPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	private ComboViewer combo;
	
	static Logger log = Logger.getLogger(VCardPreferencePage.class);
	private final VCardPreferenceStore prefs = VCardPreferenceStore.getInstance();
	
	public VCardPreferencePage() {
		super();
        // Only this constructor sets a description; the titled ones leave it unset.
        setDescription(Messages.getString("VCardPreferencePage.0")); //$NON-NLS-1$

	}
  
	public VCardPreferencePage(String title) {
		super(title);
	}
 
	public VCardPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
	    final GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 2;
	    container.setLayout(gridLayout);
	    container.setCapture(true);
	    
	    Label useVcardVersionLabel = new Label(container, SWT.NONE);
	    useVcardVersionLabel.setText(Messages.getString("VCardPreferencePage.1")); //$NON-NLS-1$

		combo = new ComboViewer(container, SWT.READ_ONLY);
	    combo.setContentProvider(new ArrayContentProvider());
	    combo.setLabelProvider(new LabelProvider());
	    // The input has to be set before initializeValues(), because setSelection only matches
	    // elements the viewer already holds.
	    combo.setInput(VCardVersion.getVersions());
    
	    initializeValues();
	    return container;
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Necessary method in implementations of the Preferences page interface.
	}
	
	
	// ------------ Methods controlling behavior of the buttons ----------- 
	
	private void initializeValues() {
		VCardVersion version = prefs.getVcardVersion();
		combo.setSelection(new StructuredSelection(version));
	}
	
	@Override
	public boolean performOk() {
		performApply();
		// Applies first so that the chosen version is stored before the page closes.
		return super.performOk();
	}
	
	@Override
	public void performApply() {
		
		StructuredSelection selection = (StructuredSelection)combo.getSelection();
		// With nothing selected, the stored value stays as it was.
		if(! selection.isEmpty()) {
			VCardVersion version = (VCardVersion)selection.getFirstElement();
			prefs.setVcardVersion(version);
		}
	}
	
	@Override
	public boolean performCancel() {

		return super.performCancel();
	}

	@Override
	public void performDefaults() {
		// Changes only the combo; the store keeps its value until Apply or OK.
		combo.setSelection(new StructuredSelection(VCardVersion.v30));
	}
}
