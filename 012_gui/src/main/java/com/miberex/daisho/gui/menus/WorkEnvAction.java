/*
 * Menu action for one work environment: it is checked when that environment is the default, and
 * running it makes that environment the current one.
 */
package com.miberex.daisho.gui.menus;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;

import org.eclipse.jface.action.Action;

public class WorkEnvAction extends Action {

    private final DH_WorkEnvironment_Handler workEnvHandler = DH_WorkEnvironment_Handler
            .getInstance();
    private final DO_WorkEnvironment env;

    public WorkEnvAction(DO_WorkEnvironment env) {
        this.env = env;
        setChecked(env.isDefault());

        String envName = env.getName();
        // Each ampersand is doubled so it shows literally instead of marking a mnemonic, e.g.
        // "R&D" becomes "R&&D" and displays as "R&D".
        setText(envName.replace("&", "&&"));
    }

    @Override
    public void run() {
        workEnvHandler.setAsCurrentWorkEnvironment(env, null);
    }
}
