/*
 * Hands a new SaveEmailAs command to the shared EmailViewActionDelegate base; every other
 * behaviour is inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.SaveEmailAs;

public class SaveEmailAsDelegate extends EmailViewActionDelegate {

	public SaveEmailAsDelegate() {
		super(new SaveEmailAs());
	}

}
