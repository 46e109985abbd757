/*
 * Hands a new OpenEmail command to the shared EmailViewActionDelegate base; every other behaviour
 * is inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.OpenEmail;

public class OpenEmailDelegate extends EmailViewActionDelegate {

	public OpenEmailDelegate() {
		super(new OpenEmail());	
	}	
}
