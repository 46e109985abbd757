/*
 * A read-only HTML view bound to a string or CLOB attribute: loadFromAttr shows the attribute's
 * text as page content, and storeInAttr writes nothing back.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

public class DW_Browser extends Browser implements IDaishoWidget {

	public DW_Browser(Composite parent, int style) {
		super(parent, style);
		
		// Turn the return key into a traversal to the next widget.
		addTraverseListener(new TraverseListener() {
			
			public void keyTraversed(TraverseEvent e) {
				if(e.detail == SWT.TRAVERSE_RETURN) {
					// Changing the detail makes Return move focus to the next control instead of
					// being handled by the browser.
					e.detail = SWT.TRAVERSE_TAB_NEXT;
				}
			}
		});
		
	}
	

	/**
	 * Left empty so SWT accepts this subclass of Browser; the inherited check throws for
	 * subclasses.
	 */
	@Override
	protected void checkSubclass() {
	}

	private DA_DaishoAttr daishoAttr;

	public void attachAttribute(DA_DaishoAttr attr)	throws Err_InvalidAttrType {

		if(	!(attr instanceof DA_String)
				&&	!(attr instanceof DA_Clob)
		){
			throw new Err_InvalidAttrType(attr.get());
		}

		daishoAttr = attr;
	}

	public void loadFromAttr() {
		
		if(daishoAttr!=null) {
			String htmlContent = daishoAttr.get();
			// A null value is shown as an empty page.
			if(htmlContent==null) {
				htmlContent = "";
			}
			
			this.setText(htmlContent);
		}
	}

	public void storeInAttr() {
		// The html content is not modifiable for this widget.
	}

}
