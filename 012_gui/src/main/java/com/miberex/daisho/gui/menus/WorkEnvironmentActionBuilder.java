/*
 * Builds the menu actions for work environments: it fetches all environments in the handler's
 * order and wraps each one in a WorkEnvAction, keeping that order. An empty list gives an empty
 * action list.
 */
package com.miberex.daisho.gui.menus;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;

public class WorkEnvironmentActionBuilder {

    public static List<Action> build() {
        DH_WorkEnvironment_Handler workEnvHandler = DH_WorkEnvironment_Handler.getInstance();
        List<DO_WorkEnvironment> objects = workEnvHandler.getAllOrdered();
        return createActions(objects);
    }

    private static List<Action> createActions(List<DO_WorkEnvironment> environments) {
        List<Action> actions = new LinkedList<Action>();
        Action action;

        for (DO_WorkEnvironment env : environments) {
            action = new WorkEnvAction(env);
            actions.add(action);
        }
        return actions;
    }
}
