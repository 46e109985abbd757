package com.miberex.daisho.gui.tables;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

/**
 * Thrown when the given object type is not supported by the label provider.
 */
public class UnsupportedTypeException extends RuntimeException{

	private static final long serialVersionUID = -4700534808496256209L;

	public UnsupportedTypeException(DO_DaishoObjectType type){
		// Only the class of type appears in the message. A null type throws NullPointerException
		// here instead.
		super("The type: ["+type.getClass() + "] is not supported by the Label Provider");
	}
}
