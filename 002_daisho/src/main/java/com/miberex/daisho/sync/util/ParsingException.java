package com.miberex.daisho.sync.util;

/**
 * General purpose exception used for capturing both parsing and code errors
 * when used within parsers.
 *
 */
public class ParsingException extends Exception {
    private static final long serialVersionUID = 5418844353454930596L;

    public ParsingException() {
        super();
    }
    
    public ParsingException(Throwable t) {
        super(t);
    }

    /**
     * Only the rendered text of the error chain is kept; the ParsingError and any throwable inside
     * it are not attached as the cause.
     */
    public ParsingException(ParsingError err) {
        super(err.toString());
    }
}
