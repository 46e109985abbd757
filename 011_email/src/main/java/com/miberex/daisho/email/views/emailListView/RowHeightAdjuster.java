/*
 * Raises the table's row height by a number of pixels taken from preferences. On each MeasureItem
 * event it keeps the first height it sees and sets the row to that height plus the adjustment. It
 * rereads the preference and redraws the table when the preference changes. When the table is
 * disposed, it unhooks both listeners.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.email.pref.EmailPreferenceStore;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class RowHeightAdjuster implements Listener, IPropertyChangeListener {
	
	private final EmailPreferenceStore preferences = EmailPreferenceStore.getInstance();
	private final Table table;
	
	/**
	 * Stays -1 until the first MeasureItem; fixed after that, so later adjustments add to the
	 * original height, not to an already raised one.
	 */
	private int originalHeight = -1;
	private int heightAdjustment;
	/**
	 * Reset only when the adjustment changes, so each new value is applied on the next measure: an
	 * original 18 with increase 4 gives 22.
	 */
	private boolean isResized = false;
	
	public RowHeightAdjuster(Table table){
		// This only reads preferences, so it can run before the table field is set.
		getHeightAdjustment();
		this.table = table;
		table.addListener(SWT.MeasureItem, this);
		preferences.addPropertyChangeListener(this);
		table.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e) {
				dispose();				
			}			
		});
	}

	public void handleEvent(Event event) {
		
		switch (event.type) {
		case SWT.MeasureItem: 
			// Once a height has been applied, later measure events are left unchanged until the
			// adjustment changes again.
			if ( !isResized){
				if ( originalHeight < 0){
					originalHeight = event.height;
				}
				isResized = true;
				event.height = originalHeight + heightAdjustment;
			}
			break;
		}
	}

	private void getHeightAdjustment() {
		int newHeight = preferences.getEmailListRowIncrease();
		if ( newHeight != heightAdjustment){
			heightAdjustment = newHeight;
			isResized = false;
		}
		
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ( event.getProperty().equals("list.row.increase")){
			getHeightAdjustment();
			// The preference can fire after the table has been disposed, so redraw is skipped
			// then.
			if ( !table.isDisposed()){
				table.redraw();
			}
		}
		
	}
	
	private void dispose() {
		preferences.removePropertyChangeListener(this);
		if ( !table.isDisposed()){
			table.removeListener(SWT.MeasureItem, this);
		}
	}

}
