/*
 * Passes a new OpenEmail command to the EmailViewActionDelegate base; the class declares nothing
 * else, so all other behaviour is inherited.
 */
package com.miberex.daisho.email.views.emailListView.actions;

import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.OpenEmail;

public class OpenEmailDelegate extends EmailViewActionDelegate {

	public OpenEmailDelegate() {
		super(new OpenEmail());
	}

}
