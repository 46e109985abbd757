/*
 * Passes a new SaveEmailAs command to the EmailViewActionDelegate base; the class declares nothing
 * else, so all other behaviour is inherited.
 */
package com.miberex.daisho.email.views.emailListView.actions;

import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.SaveEmailAs;

public class SaveEmailAsDelegate extends EmailViewActionDelegate {

	public SaveEmailAsDelegate() {
		super(new SaveEmailAs());
	}

}
