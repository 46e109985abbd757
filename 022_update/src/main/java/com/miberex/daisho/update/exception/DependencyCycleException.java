package com.miberex.daisho.update.exception;

/**
 * An exception class for reporting problems during feature sorting.
 * <p>
 * The exception is thrown if a cyclic dependency between two or more features
 * is found.
 */
public class DependencyCycleException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Graph puts the identifier or name of one feature it could not sort into the message.
     */
    public DependencyCycleException(String message) {
        super(message);
    }

}
