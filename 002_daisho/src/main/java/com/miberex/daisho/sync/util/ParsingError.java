/*
 * Holds one parser error as a message, an optional throwable, a free-form data payload and a link
 * to another ParsingError, so errors form a singly linked chain. toString renders the chain
 * recursively with one Cause line per link, and appendToLastCause attaches a new error at the
 * tail.
 */
package com.miberex.daisho.sync.util;

/**
 * General purpose error object used for capturing both parsing and code
 * errors when used within parsers.
 *
 */
public class ParsingError {
    private ParsingError cause;
    private String message;
    private Object data;
    private Throwable throwable;

    public ParsingError(String message) {
        this(message, null, null);
    }

    public ParsingError(Throwable t) {
        // t must be non-null because its message is read; a null message later prints as Unknown.
        this(t.getMessage(), null, t);
    }

    public ParsingError(String message, ParsingError cause) {
        this(message, cause, null);
    }

    public ParsingError(String message, ParsingError cause, Throwable t) {
        this.message = message;
        this.cause = cause;
        throwable = t;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setException(Throwable t) {
        throwable = t;
    }

    public Throwable getException() {
        return throwable;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCause(ParsingError cause) {
        this.cause = cause;
    }

    public ParsingError getCause() {
        return this.cause;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Parsing Error: ");
        // A null or whitespace-only message prints as "Parsing Error: Unknown".
        if(message==null || message.trim().isEmpty()){
            sb.append("Unknown");
        } else {
            sb.append(message);    
        }
        
        if (cause != null) {
            sb.append("\nCause: ");
            sb.append(cause.toString());
        }
        return sb.toString();
    }

    /**
     * existing must be non-null. The loop walks to the last link and attaches cause there, so
     * chain A→B plus C gives A→B→C.
     */
    public static void appendToLastCause(ParsingError cause,
                                         ParsingError existing) {
        while (existing.getCause() != null) {
            existing = existing.getCause();
        }
        existing.setCause(cause);
    }
}
