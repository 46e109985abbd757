/*
 * Passes a new ForwardEmail command to the EmailViewActionDelegate base; the class declares
 * nothing else, so all other behaviour is inherited.
 */
package com.miberex.daisho.email.views.emailListView.actions;

import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.ForwardEmail;

public class ForwardEmailDelegate extends EmailViewActionDelegate {

	public ForwardEmailDelegate() {
		super(new ForwardEmail());
	}
}
