/*
 * A checked exception that carries only a message.
 */
package com.miberex.daisho.core.business.obj;

public class RelationshipException extends Exception  {

	private static final long serialVersionUID = -9212352237124557230L;
	
	public RelationshipException(String message) {
		super(message);
	}
}
