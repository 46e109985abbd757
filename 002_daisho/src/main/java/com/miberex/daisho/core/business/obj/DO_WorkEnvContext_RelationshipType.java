package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

/**
 * DO_WorkEnvContext_RelationshipType represents the type of the relation between work environments
 * (left side) and contexts (right side)
 */
public class DO_WorkEnvContext_RelationshipType extends DO_RelationshipType {
	/** The instance see Singleton pattern. */
	private static DO_WorkEnvContext_RelationshipType instance = null;

	/**
	 * Gets the single instance of DO_WorkEnvContext_RelationshipType.
	 * 
	 * @return single instance of DO_WorkEnvContext_RelationshipType
	 */
	public static DO_WorkEnvContext_RelationshipType getInstance() {
		if (instance == null) {
			instance = new DO_WorkEnvContext_RelationshipType();
		}
		return instance;
	}

	/**
	 * Building the type registers it in Relationship_Registry as the object type of the work
	 * environment - context relationship. That registration therefore happens on the first
	 * getInstance call.
	 */
	private DO_WorkEnvContext_RelationshipType() {
		super(E_DaishoObjType.WORKENV_CONTEXT_RELATIONSHIP.id);
		Relationship_Registry.getInstance().setPart(E_DaishoRelationship.WORKENV_CONTEXT_RELATIONSHIP.def.id,
				E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	/** {@inheritDoc} */
	@Override
	public DO_WorkEnvContext_Relationship createNewObj() {
		return new DO_WorkEnvContext_Relationship(this);
	}

	/** {@inheritDoc} */
	@Override
	public DH_RelationshipHandler getHandler() {
		return DH_WorkEnvContext_RelationshipHandler.getInstance();
	}

	/** {@inheritDoc} */
	@Override
	public String getSQLTableName() {
		// Used exactly as written, in lower case. This class does not override the schema.
		return "workenv_context_rel"; //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public DO_DaishoObjectType getLeftObjType() {
		return DO_WorkEnvironment_Type.getInstance();
	}

	/** {@inheritDoc} */
	@Override
	public DO_DaishoObjectType getRightObjType() {
		return DO_ContextType.getInstance();
	}
}
