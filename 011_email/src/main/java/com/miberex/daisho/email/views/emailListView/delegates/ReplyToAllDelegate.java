/*
 * Hands a new ReplyToAll command to the shared EmailViewActionDelegate base; every other behaviour
 * is inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.ReplyToAll;

public class ReplyToAllDelegate extends EmailViewActionDelegate {

	public ReplyToAllDelegate() {
		super(new ReplyToAll());	
	}	
}
