/*
 * Passes a new ReplyTo command to the EmailViewActionDelegate base; the class declares nothing
 * else, so all other behaviour is inherited.
 */
package com.miberex.daisho.email.views.emailListView.actions;

import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.ReplyTo;

public class ReplyToDelegate extends EmailViewActionDelegate {

	public ReplyToDelegate() {
		super(new ReplyTo());
	}

}
