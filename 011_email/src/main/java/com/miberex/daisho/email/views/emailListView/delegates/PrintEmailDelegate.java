/*
 * Hands a new PrintEmail command to the shared EmailViewActionDelegate base; every other behaviour
 * is inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.PrintEmail;

public class PrintEmailDelegate extends EmailViewActionDelegate {
	public PrintEmailDelegate() {
		super(new PrintEmail());
	}
}
