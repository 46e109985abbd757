/*
 * Shows the report titles stored in the reporting preference store as an editable combo inside a
 * labelled group. It keeps the combo in step with the store by listening to it and rebuilding the
 * items on each property change. storeInputTitle persists a typed title by appending it to the
 * stored list, and the listener is removed when the group is disposed.
 */
package com.miberex.daisho.reports.titles;

import com.miberex.daisho.reports.prefs.ReportingPreferenceStore;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ReportTitleComposite extends Group implements IPropertyChangeListener {
	
	/**Reporting preference store*/
	private final ReportingPreferenceStore prefStore = ReportingPreferenceStore.getInstance();
	
	private Combo titleCombo;

	public ReportTitleComposite(Composite parent, int style) {
		super(parent, style);
		this.setText(Messages.ReportTitleComposite_0);
		GridLayout layout = new GridLayout();
		this.setLayout(layout);
		this.titleCombo = new Combo( this, SWT.BORDER);		
		titleCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));		
		// Passing null fills the combo with the titles currently stored, before the listener is
		// registered.
		this.propertyChange(null);		
		titleCombo.select(0);
		this.prefStore.getStore().addPropertyChangeListener(this);
		this.addListener(SWT.Dispose, event -> this.prefStore.getStore().removePropertyChangeListener(this));
		
	}
	
	public String  getTitle(){
		return titleCombo.getText();
	}
	
	
	/**
	 * Left empty so SWT allows Group to be subclassed, which it otherwise rejects.
	 */
	@Override
	protected void checkSubclass() {}

	public void storeInputTitle() {
		String title = this.getTitle();
		if((title!=null) && (!title.isEmpty())){//Adds a row with the input title
			boolean found = false;
			for(String existingTitle: titleCombo.getItems()){
				if(title.equals(existingTitle)){
					found = true;
					break;
				}
			}
			if(!found){
				// If the store reports this change to propertyChange, the items are reloaded and
				// the first is selected; selectTitle then picks the added title if it is among
				// them.
				prefStore.addTitle(title);
				this.selectTitle(title);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		final String[] strings = prefStore.getTitleList();
		titleCombo.setItems(strings);		
		titleCombo.select(0);		
	}
	
	private void selectTitle(String title){
		int index = this.titleCombo.indexOf(title);
		if(index>-1){
			this.titleCombo.select(index);
		}else{
			// Falls back to the first item when indexOf returns -1 because the title is not in the
			// combo.
			this.titleCombo.select(0);
		}		
	}

}
