/*
 * Binds the delete-contact function to the generic contact action delegate, which handles
 * selection and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.DeleteContactFunction;

public class DeleteContactDelegate extends ContactActionDelegate {

    public DeleteContactDelegate() {
        super(new DeleteContactFunction());
    }

}
