/*
 * Passes a new MoveToTrash command to the EmailViewActionDelegate base; the class declares nothing
 * else, so all other behaviour is inherited.
 */
package com.miberex.daisho.email.views.emailListView.actions;

import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.MoveToTrash;

public class MoveToTrashDelegate extends EmailViewActionDelegate {

	public MoveToTrashDelegate() {
		super(new MoveToTrash());
	}
}
