/*
 * Holds the identifier string of the open command.
 */
package com.miberex.daisho.gui.framework;

/**
 * For command definition
 */
public interface ICommandIds {
    public static final String CMD_OPEN = "com.miberex.daisho.gui.framework.open";
}
