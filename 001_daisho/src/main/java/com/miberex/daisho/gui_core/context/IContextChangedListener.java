/*
 * Receives the context selected in a ContextListViewer.
 */
package com.miberex.daisho.gui_core.context;

import com.miberex.daisho.core.business.obj.DO_Context;

public interface IContextChangedListener {
	public void contextChanged(DO_Context context);
	
}
