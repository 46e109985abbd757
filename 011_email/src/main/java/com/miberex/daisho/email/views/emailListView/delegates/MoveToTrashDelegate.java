/*
 * Hands a new MoveToTrash command to the shared EmailViewActionDelegate base; every other
 * behaviour is inherited unchanged.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.MoveToTrash;

public class MoveToTrashDelegate extends EmailViewActionDelegate {

	public MoveToTrashDelegate() {
		super(new MoveToTrash());	
	}	
}
