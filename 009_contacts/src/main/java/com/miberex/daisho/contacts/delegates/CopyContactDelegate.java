/*
 * Binds the copy-contact function to the generic contact action delegate, which handles selection
 * and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.CopyContactFunction;

public class CopyContactDelegate extends ContactActionDelegate {

    public CopyContactDelegate() {
        super(new CopyContactFunction());
    }

}
