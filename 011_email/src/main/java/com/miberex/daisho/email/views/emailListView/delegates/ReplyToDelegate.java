/*
 * Hands a new ReplyTo command to the shared EmailViewActionDelegate base; every other behaviour is
 * inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.ReplyTo;

public class ReplyToDelegate extends EmailViewActionDelegate {
	
	public ReplyToDelegate() {
		super(new ReplyTo());
	}


}
