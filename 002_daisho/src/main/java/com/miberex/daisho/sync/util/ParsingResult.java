package com.miberex.daisho.sync.util;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

/**
 * Contains a response value of the type requested from a parser. The result
 * type must extend from DO_DaishoObject.
 *
 * @param <T> the type of the parsed result
 */
public class ParsingResult<T extends DO_DaishoObject> {

    final T result;
    final ParsingError error;

    public ParsingResult(Throwable t) {
        // A result built from a throwable has a null value and an error carrying that throwable.
        this(null, new ParsingError(t));
    }

    public ParsingResult(T result) {
        this(result, null);
    }

    public ParsingResult(T result, ParsingError error) {
        this.result = result;
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public boolean hasErrors() {
        if (error != null) {
            return true;
        }
        return false;
    }

    public ParsingError getError() {
        return error;
    }

    /**
     * Empty string when neither result nor error is set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (result != null) {
            sb.append("Result:\n");
            sb.append(result);
            sb.append("\n");
        }
        if (error != null) {
            sb.append("Error(s):\n");
            ParsingError e = error;
            if (e != null) {
                sb.append(e.toString());
                sb.append("\n");
            }

        }
        return sb.toString();
    }
}
