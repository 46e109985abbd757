/*
 * Static wrappers over the groups of the Skype contact list. Each call first checks
 * SkypeConnectionManager.isConnected(true), and on no connection or a failed call it returns
 * false, an empty array or null.
 */
package com.miberex.daisho.skype.contacts;

import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.skype.Group;
import com.skype.Skype;
import com.skype.SkypeException;

public class SkypeGroups {
	public static boolean addGroup(String group) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				Skype.getContactList().addGroup(group);
				return true;
			} catch (Exception err) {
			}
		}
		return false;
	}

	public static Group[] getGroups() {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				return Skype.getContactList().getAllGroups();
			} catch (SkypeException e) {
			}
		}
		return new Group[0];
	}
	
	/**
	 * Linear search on exact, case-sensitive display name; the first match wins. Null covers no
	 * match, no connection and a failed read.
	 */
	public static Group getGroup(String name) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				Group[] groups = Skype.getContactList().getAllGroups();
				for(Group group : groups) {
					String groupName = group.getDisplayName();
					if(groupName.equals(name))
						return group;
				}
			} catch (SkypeException e) {
			}
		}
		return null;
	}
}
