/*
 * Binds a context selection combo to a foreign-key attribute. attachAttribute keeps the attribute,
 * loadFromAttr looks its key up through the context handler and selects that context, and
 * storeInAttr writes the selected context's primary key back. Until an attribute is attached, load
 * and store do nothing.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.swt.widgets.Composite;

/**
 * Daisho context selector using foreign key as parameter. 
 *
 */
public class DW_ContextSelectionCombo extends ContextSelectionCombo implements IDaishoWidget {

	/** The attribut with foreign context ID. */
	private DA_ForeignKey attr = null ;
	
	/**
	 * Instantiates a new daisho context selection combo.
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public DW_ContextSelectionCombo(Composite parent, int style) {
		super(parent, style);
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#attachAttribute(com.miberex.daisho.core.attributes.DA_DaishoAttr)
	 */
	@Override
	public void attachAttribute(DA_DaishoAttr attr)  throws Err_InvalidAttrType {
		// Rejects any other type before the cast below, so the cast cannot fail and a previously
		// attached attribute stays in place.
		if(attr.getE_Type() != E_DA_AttrType.FOREIGN_KEY) throw new Err_InvalidAttrType(attr.getE_Type().toString()) ;
		this.attr = (DA_ForeignKey) attr ;
	} 

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#loadFromAttr()
	 */
	@Override
	public void loadFromAttr() {
		if(attr != null) {
			PrimaryKey key = attr.getKey() ;
			// With no key stored, the combo keeps whatever it currently shows.
			if(key != null) {
				DO_Context context;
				try {
					context = (DO_Context) DH_ContextHandler.getInstance().getOne(key);
					setSelection(context) ;
				} catch (DaishoDB_Exception e) {
					// A lookup failure is only printed; the selection stays unchanged.
					e.printStackTrace();
				} 
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#storeInAttr()
	 */
	@Override
	public void storeInAttr() {
		if(attr != null) {
			DO_Context context = getContext() ;
			// With nothing selected, the attribute keeps its old key instead of being cleared.
			if(context != null) {
				attr.set(context.getPrimaryKey());
			}
		}
	}

}
