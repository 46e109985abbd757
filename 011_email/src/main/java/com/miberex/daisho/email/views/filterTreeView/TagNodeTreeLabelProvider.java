/*
 * Labels elements that are I_Tag instances with their name and gives every other element a single
 * space.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.interfaces.I_Tag;

import org.eclipse.jface.viewers.LabelProvider;

public class TagNodeTreeLabelProvider extends LabelProvider{

	public String getText(Object element) {
		if(element instanceof I_Tag){
			I_Tag tag = (I_Tag) element;
			return tag.getName();
		}
		return " ";
	}

	

	
}
