/*
 * Address entry field that watches typing through a LaggingModifyAdapter with a delay of 200.
 * After the delay, it shows a popup list filtered by getCurrentAddress, or hides the popup when
 * that address is empty. It binds to a DA_String attribute, whose value it loads into and stores
 * from the whole text. It validates when focus is lost, unless the popup has become the active
 * shell. It closes and disposes the popup when the field itself is disposed.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DW_EmailAddressEntryText extends EmailAddressText implements IDaishoWidget, DisposeListener {

	
	private DA_String attr = null;
	private final PopupEmailAddressList popup;
	

	public DW_EmailAddressEntryText(Composite parent, int style) {
		super(parent, style);
		
		addModifyListener( new LaggingModifyAdapter( 200 ) {
			
			@Override
			public void laggingModifyText(ModifyEvent e) {
				updated();
			}
		});
		
		popup = new PopupEmailAddressList( Display.getDefault(), this);
		
		addDisposeListener(this);
	}

	@Override
	public void focusLost(FocusEvent e) {
		
		Shell shell = Display.getDefault().getActiveShell(); 
		// Validation is skipped when focus moves to the popup, so choosing an entry there does not
		// trigger it. It is also skipped when there is no active shell.
		if( shell != null  && !shell.equals( popup )){
			validate();
		}
	}

	@Override
	protected void checkSubclass() {
	
	}

	public void widgetDisposed(DisposeEvent e) {
		if( popup != null && !popup.isDisposed() ){
			popup.close();
			popup.dispose();
		}
		
	}

	
	
	private void updated() {
		// the window may have closed (e.g. sent) within the typing delay
		if( isDisposed() ) return;
		
		try{
			
			String filter = getCurrentAddress();
			showPopup( filter );

		}
		catch( RuntimeException e ){
			e.printStackTrace();
			
		}
		
		
	}

	
	private void showPopup( final String filter ) {
		
		if( filter != null && !filter.isEmpty()  ){
			// The popup is positioned only while hidden, just below the field's bottom-left corner
			// in display coordinates. A visible popup therefore stays put as typing continues.
			if( !popup.isVisible() ){
				Point loc = toDisplay( 0, getBounds().height );
				popup.setLocation(loc);
			}
			
			popup.setContactListFilter( filter );
		}
		else{
			hidePopup();
		}
		
	}
	
	
	private void hidePopup(){
		if( popup != null && !popup.isDisposed() ){
			popup.setVisible( false );
		}
	}


	@Override
	public void attachAttribute(DA_DaishoAttr attr)	throws Err_InvalidAttrType {
	
		if( attr instanceof DA_String ){
			this.attr = (DA_String)attr;
		}
		else{
			// Any attribute that is not a DA_String is rejected, and the error carries its type
			// name.
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		
	}

	@Override
	public void loadFromAttr() {
		
		// attachAttribute must run before loadFromAttr and storeInAttr, or attr is still null.
		String text = attr.get();
		setText( text );
		
	}

	@Override
	public void storeInAttr() {
		String text = getText();
		attr.set( text );
	}
	
}
