/*
 * Keeps the GUI-wide active context and goal in one lazily created instance. An unset context is
 * filled from the context handler's default the first time it is read.
 */
package com.miberex.daisho.gui_core;

import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;

public class ChosenGUISettings {
	private static ChosenGUISettings instance = null;
	private DO_Context activeContext = null;
	private DO_Goal activeGoal;
	
	public static ChosenGUISettings getInstance() {
		if(instance == null) {
			instance = new ChosenGUISettings();
		}
		
		return instance;
	}
	
	private ChosenGUISettings() {
		
	}
	
	public DO_Context getActiveContext() {
		// A null context is replaced by the handler's default on the next read, including a null
		// passed to setActiveContext.
		if(activeContext == null) {
			activeContext = DH_ContextHandler.getInstance().getDefault();
		}
		
		return activeContext;
	}

	public void setActiveContext(DO_Context activeContext) {
		this.activeContext = activeContext;
	}

	public DO_Goal getActiveGoal() {
		return activeGoal;
	}

	public void setActiveGoal(DO_Goal activeGoal) {
		this.activeGoal = activeGoal;
	}
}
