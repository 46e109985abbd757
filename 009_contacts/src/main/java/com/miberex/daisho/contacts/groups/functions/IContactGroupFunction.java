package com.miberex.daisho.contacts.groups.functions;

import com.miberex.daisho.core.business.obj.DO_ContactGroup;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Contract for operations on selected contact groups. isValidSelection is checked before execute
 * is called with the same list.
 */
public interface IContactGroupFunction {
	
	
	/**
	 * Method to execute this contact group function
	 * @param selectionGroups available group
	 * @param shell for this plugin
	 */
	public void execute(List<DO_ContactGroup> selectionGroups, Shell shell);
	
	/**
	 * Based on a set of available groups, define if this is available 
	 * for this function
	 * @param selectionGroups available groups
	 * @return true if it's valid to apply this function 
	 */
	public boolean isValidSelection(List<DO_ContactGroup> selectionGroups);

}
