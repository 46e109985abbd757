/*
 * Lists the objects reachable through a related-list attribute and lets the caller pick one,
 * labelling each by a chosen attribute of the related type. attachAttribute must come first: it
 * binds the attribute and resolves the object type on the N side of its relationship, which
 * setAttrTypeToDisplay then checks against. The display attribute must be set before any items are
 * shown, because the label provider reads it for every element. loadFromAttr fills the list using
 * the current filter and order, and the selection is never written back to the attribute.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_RelatedListType;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class DW_Combo_RelatedList extends DW_Combo {
	// caution - for a combo - it is the type of objects that will appear in the list itself
	private DO_DaishoObjectType objType;
	// the attribute of the related object type that will be used to fill the combo list items
	private DA_DaishoAttrType attrTypeToDisplay;
	private DA_RelatedList daishoAttr;
	private FilterExpr filter;
	private IConcreteOrder order;
	
	public DW_Combo_RelatedList(Composite parent, int style) {
		super(parent, style);
		viewer.setLabelProvider(new RelatedListLabelProvider());
		
		filter = null;
		order = null;
		objType = null;
	}
	
	/**
	 * Returns the first selected element, or null when nothing is selected.
	 */
	public DO_DaishoObject getSelectedObject() {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		return (DO_DaishoObject) selection.getFirstElement();
	}

	public void setObjList(List<? extends DO_DaishoObject> input) {
		viewer.setInput(input);
	}
	
	public List<DO_DaishoObject> getObjList() {
		Object input = viewer.getInput();
		if (input instanceof List<?>) {
			// Unchecked cast: the elements are assumed to be objects, as setObjList and
			// loadFromAttr supply.
			return (List<DO_DaishoObject>) input;
		} else {
			return null;
		}
	}
	
	public void setSelection(DO_DaishoObject obj) {
		StructuredSelection selection;
		if (obj != null) {
			selection = new StructuredSelection(obj);
		} else {
			// A null object clears the selection.
			selection = StructuredSelection.EMPTY;
		}
		viewer.setSelection(selection);
	}
	
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.RELATED_LIST) {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		daishoAttr = (DA_RelatedList) attr;
		// The relationship's N part gives the type of the objects that fill the list, and later
		// display-attribute checks run against it.
		int relID = ((DA_RelatedListType) daishoAttr.getAttrType()).getRelationship().id;
		Relationship_Registry relRegistry = Relationship_Registry.getInstance();
		objType =  relRegistry.getPart(relID, E_RelationshipPart.N);
	}

	@Override
	public void loadFromAttr() {
		// There is no null check, so attachAttribute must have been called first; a null filter or
		// order is passed through as is, and changes to either take effect only on the next load.
		List<DO_DaishoObject> list = daishoAttr.getObjects(filter, order);
		setObjList(list);
	}

	public void setAttrTypeToDisplay(DA_DaishoAttrType attrType) throws Err_InvalidAttrType {
		// Accepts the type only if the related object type defines an attribute with the same ID;
		// objType stays null until attachAttribute runs.
		if (objType.getAttrType(attrType.getAttrID())!=null) {
			this.attrTypeToDisplay = attrType;
		} else {
			throw new Err_InvalidAttrType(attrType.toString());
		}
	}

	@Override
	public void storeInAttr() {
		// The selection is not stored; this widget only reads from its attribute.
		return ;
	}

	/**
	 * @return the filter
	 */
	public FilterExpr getFilter() {
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(FilterExpr filter) {
		this.filter = filter;
	}

	/**
	 * @return the order
	 */
	public IConcreteOrder getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(IConcreteOrder order) {
		this.order = order;
	}
	
	private class RelatedListLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			DO_DaishoObject object = (DO_DaishoObject)element;
			
			// Each item's text is the value of the chosen display attribute, looked up by ID on
			// that object.
			DA_DaishoAttr attr = object.getAttr(attrTypeToDisplay.getAttrID());
			return attr.get();
		}
	}
}
