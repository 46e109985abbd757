package com.miberex.daisho.core.business.obj;

/**
 * Link between a work environment (left key) and a context (right key).
 */
public class DO_WorkEnvContext_Relationship extends DO_Relationship {

	/**
	 * Adds no attributes beyond those of DO_Relationship.
	 */
	public DO_WorkEnvContext_Relationship(final DO_DaishoObjectType objectType) {
		super(objectType);
	}
}
