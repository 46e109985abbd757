/*
 * Hands a new ForwardEmail command to the shared EmailViewActionDelegate base; every other
 * behaviour is inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.ForwardEmail;

public class ForwardEmailDelegate extends EmailViewActionDelegate {

	public ForwardEmailDelegate() {
		super(new ForwardEmail());
	}
}
