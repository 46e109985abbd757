/*
 * Implemented by anything that can return its attribute definition.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.DA_AttrDef;

public interface IAttributeDefinition {
	public DA_AttrDef getDef();
}
