/*
 * Binds the contact-group modification function to the generic contact action delegate, which
 * handles selection and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.ModifyContactGroupFunction;

public class ModifyContactGroupDelegate extends ContactActionDelegate {

    public ModifyContactGroupDelegate() {
        super(new ModifyContactGroupFunction());
    }

}
