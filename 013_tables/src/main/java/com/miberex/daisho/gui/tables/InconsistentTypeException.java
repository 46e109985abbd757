/*
 * Unchecked exception declared by the table viewer constructors; it takes an object type but keeps
 * no message.
 */
package com.miberex.daisho.gui.tables;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

public class InconsistentTypeException extends RuntimeException{


	private static final long serialVersionUID = -110167432123604948L;

	public InconsistentTypeException(DO_DaishoObjectType type){
	}

}
