/*
 * A read-only combo over a fixed codes table of CT_Entry items that shows each entry's decode text
 * and is bound to a DA_CodestableFix attribute. attachAttribute takes the table from the
 * attribute's type and calls setCodestable, which builds a code-to-index lookup in list order.
 * loadFromAttr and setKey then select an item by looking a key up in that index, and storeInAttr
 * writes the selected entry's code, or null, back. Pressing Return moves focus on like Tab.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_CodestableFixType;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.CT_Entry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

public class DW_Combo_CT_Fix extends DW_Combo {
	
	 /**
	  * Any element that is not a CT_Entry is shown as empty text.
	  */
	 private class Combo_CT_LabelProvider extends LabelProvider {
			@Override
			public String getText(Object element) {
				if (element instanceof CT_Entry) {
					CT_Entry entry = (CT_Entry) element;
					return entry.getDecode();
				}

				return ""; //$NON-NLS-1$
			}
	 }

	protected DA_CodestableFix daishoAttr;
	/**
	 * The list passed to setCodestable; its order defines the indices stored in lookup.
	 */
	protected List<CT_Entry> key_values;
	/**
	 * Maps each entry code to its position in the list; if a code repeats, put overwrites it, so
	 * the last occurrence's position is kept.
	 */
	protected Hashtable<String, Integer> lookup;
	/**
	 * Returned by getSelectedObj when the viewer has no selection.
	 */
	protected CT_Entry value;
	protected boolean enabled = true;

	public DW_Combo_CT_Fix(Composite parent, int style) {
		super(parent, style | SWT.READ_ONLY);

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new Combo_CT_LabelProvider());
		
		// Return moves on to the next control like Tab
		addTraverseListener( new TraverseListener() {
			public void keyTraversed(TraverseEvent e)
			{
				if (e.detail == SWT.TRAVERSE_RETURN)
				{
					e.doit = true;
					e.detail = SWT.TRAVERSE_TAB_NEXT;
				}
			}
		});
	}

	public void setCodestable(List<CT_Entry> codestable) {
		removeAll();

		key_values = codestable;
		lookup = new Hashtable<String, Integer>();

		Iterator<CT_Entry> it = key_values.iterator();
		// Indices follow list order: for codes A, B, C the lookup is A->0, B->1, C->2.
		Integer i = new Integer(0);
		while (it.hasNext()) {
			CT_Entry entry = it.next();
			lookup.put(entry.getCode(), i);

			i = i + 1;
		}
		
		viewer.setInput(codestable.toArray());
	}
	
	public void set (CT_Entry entry) {
		selectObject( entry );
	}
	@Override
	public CT_Entry getSelectedObj () {
		Object ent = super.getSelectedObj();
		if ( ent == null ) return value;
		return (CT_Entry)ent;
	}

	/**
	 * With an attribute attached, the key is written into the attribute and then read back, so the
	 * combo shows what the attribute holds. Without one, the key is looked up directly, and an
	 * unknown key gives a null index that clears the selection.
	 */
	public void setKey(String key) {
		if (daishoAttr != null) {
			daishoAttr.set(key);
			loadFromAttr();
		} else {
			Integer index = lookup.get(key);
			selectIndex(index);
		}
	}
	
	@Override
	public void loadFromAttr() {
		if (daishoAttr != null) {
			// If the attribute's value equals the literal "no such value", the selection is
			// cleared. Otherwise the key's index is looked up, and a key missing from the table
			// also gives null and clears the selection.
			if (daishoAttr.getValue().compareTo("no such value") == 0) //$NON-NLS-1$
				selectIndex( null );
			else {
				Integer index = lookup.get(daishoAttr.getKey());
				selectIndex(index);
			}
		}
	}
	
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() == E_DA_AttrType.CODESTABLEFIX) {
			daishoAttr = (DA_CodestableFix) attr;
			DA_CodestableFixType type = (DA_CodestableFixType) attr.getType();
			List<CT_Entry> table = type.getCodestable();
			setCodestable( table );
		} else {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
	}
	
	@Override
	public void storeInAttr() {
		if (daishoAttr != null) {
			CT_Entry entry = getSelectedObj();
			String code = null;
			if ( entry != null )
				code = entry.getCode();
			// An entry with a null code is stored as null, the same as having no selection.
			if (code != null) {
				daishoAttr.set( (entry.getCode()));
			} else {
				daishoAttr.set( null );
			}
		}
	}

	public void setKey(Integer i) {
		// Integer keys are matched by their decimal string; for example, 7 is looked up as "7".
		setKey(i.toString());
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Linear search by code: the first match in list order is selected, and if nothing matches,
	 * the current selection is left as it is.
	 */
	public void selectByCode( String code ) {
		CT_Entry entry;
		for ( int i = 0; i < key_values.size(); i++ ) {
			entry = key_values.get(i);
			if ( entry.getCode().equals( code )) {
				selectIndex( i );
				break;
			}
		}
	}
}
