package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.Cal_Codestables;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This widget should be used if you have to add 'priority' 
 * attribute for an Object. <br>
 * Initialy this widget won't contain any data, only if the
 * {@link #setPriority(Integer)} method is called!<br>
 * The widget also supports a mechanism to handle the priority
 * value that is set as 'default' because there isn't any value
 * for the field.<br> 
 * For example, if this object is used to display data for a 
 * {@link GenericTodo} object, and the priority are not set for the
 * object, at storing the DA will be stored as 'not set', but 
 * displaying the code, that this is 'not set' will be confusing.
 * Instead of displaying this status, it will display the default
 * value, and the user will know that it due to 'default'
 * 
 * 
 *
 */
public class DW_Priority extends Composite implements IDaishoWidget {
	private Integer priority;
	private DW_Combo_CT_Fix wCT_Priority;
	private boolean bIsDefaultValue;
	private DA_Int daishoAttr;
	
	@SuppressWarnings("restriction")

	public DW_Priority(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout()); // the default is HORIZONTAL
		
		wCT_Priority = new DW_Combo_CT_Fix(this, SWT.NONE);
		wCT_Priority.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
			//take over the selected priority
			priority = wCT_Priority.getSelectedObj().getIntCode();
			}
			});
		
		wCT_Priority.setCodestable(Cal_Codestables.getInstance().getCodestable("action_priority"));
	}

	/**
	 * @return the currently selected priority for this widget.
	 */
	public Integer getPriority() {
		return this.priority;
	}

	/**
	 * Sets the selected priority and unmarks the the 'default value'
	 * of the priority
	 * @param priority
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
		// A null priority throws here, so callers must pass a value.
		wCT_Priority.setText(priority.toString());
		wCT_Priority.layout();
		// An explicit value always clears the default mark, so markAsDefaultValue(true) has to
		// come after setPriority.
		bIsDefaultValue = false;
	}

	/**
	 * @param bIsDefaultValue
	 * marks whether the shown priority is only the default value
	 */
	public void markAsDefaultValue(boolean bIsDefaultValue) {
		this.bIsDefaultValue = bIsDefaultValue;
	}

	public boolean isDefaultValue() {
		return bIsDefaultValue;
	}

	public void attachAttribute(DA_DaishoAttr daishoAttr) throws Err_InvalidAttrType {
		if (daishoAttr.getE_Type()==E_DA_AttrType.INT){
			this.daishoAttr = (DA_Int) daishoAttr;
		} else {
			throw new Err_InvalidAttrType(daishoAttr.get());
		}
	}

	public void loadFromAttr() {
		// The attribute must be attached first. A null int would throw on toString.
		priority = daishoAttr.getInt();
		wCT_Priority.selectByCode(priority.toString());
	}

	public void storeInAttr() {
		// Stores whatever was last selected or loaded, which may be null.
		daishoAttr.set(priority);
	}
	
}
