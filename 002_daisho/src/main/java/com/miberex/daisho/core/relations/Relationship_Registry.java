/*
 * Keeps, for each relationship id, the cardinality and the object type on each side, filled in two
 * steps. First registerRelation creates the entry with its type, then setPart stores the types of
 * its sides. After that, getPart answers lookups by id and side, and getSide answers lookups by
 * type. Each part is allowed for only one cardinality, and the checks in setPart and getPart
 * enforce that pairing.
 */
package com.miberex.daisho.core.relations;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

import java.util.HashMap;

public class Relationship_Registry 
{
	/**
	 * Keyed by RelationshipDef.id, with one entry per registered id.
	 */
	private final HashMap<Integer, RelationshipEntry> relationshipDirectory = new HashMap<Integer, RelationshipEntry>();

	private static Relationship_Registry instance;

	/**
	 * Created lazily on the first call; the enum constructors reach this during their own
	 * initialization.
	 */
	public static Relationship_Registry getInstance() {
		if (instance == null)
			instance = new Relationship_Registry();
		return instance;
	}

	private Relationship_Registry() {
	}

	/**
	 * Only the slots that match relType are ever set; the rest stay null.
	 */
	private class RelationshipEntry {
		E_RelationshipType relType;
		DO_DaishoObjectType oneType;
		DO_DaishoObjectType nType;
		DO_DaishoObjectType leftType;
		DO_DaishoObjectType rightType;
		DO_DaishoObjectType relationObjectType;
		/**one-to-one relations*/
		DO_DaishoObjectType oneToOneLeftType;
		DO_DaishoObjectType oneToOneRightType;
		
	}

	public void registerRelation(RelationshipDef def) {
		// A second registration with the same id throws rather than replacing the existing entry
		// and its sides.
		if (relationshipDirectory.containsKey(def.id))
			throw new IllegalStateException(
					"registerRelation() called twice for the same"
							+ "relation or id conflict!");
		relationshipDirectory.put(def.id, new RelationshipEntry());
		RelationshipEntry relEntry = relationshipDirectory.get(def.id);
		relEntry.relType = def.relType;
	}

	public void setPart(int id, E_RelationshipPart part, DO_DaishoObjectType objType) {
		// The id must already be registered, or relEntry is null and the switch below fails with a
		// NullPointerException.
		RelationshipEntry relEntry = relationshipDirectory.get(id);
		// Example: for id 114, a many-to-many relationship, LEFT stores the type, while ONE throws
		// IllegalArgumentException. Calling again for the same part overwrites the earlier type.
		switch (part) {
		case ONE:
			if (relEntry.relType != E_RelationshipType.ONE_TO_N)
				throw new IllegalArgumentException();
			relEntry.oneType = objType;
			break;
		case N:
			if (relEntry.relType != E_RelationshipType.ONE_TO_N)
				throw new IllegalArgumentException();
			relEntry.nType = objType;
			break;
		case LEFT:
			if (relEntry.relType != E_RelationshipType.N_TO_M)
				throw new IllegalArgumentException();
			relEntry.leftType = objType;
			break;
		case RIGHT:
			if (relEntry.relType != E_RelationshipType.N_TO_M)
				throw new IllegalArgumentException();
			relEntry.rightType = objType;
			break;
		case REL_OBJECT_TYPE:
			if (relEntry.relType != E_RelationshipType.N_TO_M)
				throw new IllegalArgumentException();
			relEntry.relationObjectType = objType;
			break;
			/**one-to-one relations*/
		case ONE_TO_ONE_LEFT:
			if (relEntry.relType != E_RelationshipType.ONE_TO_ONE)
				throw new IllegalArgumentException();
			relEntry.oneToOneLeftType = objType;
			break;
		case ONE_TO_ONE_RIGHT:
			if (relEntry.relType != E_RelationshipType.ONE_TO_ONE)
				throw new IllegalArgumentException();
			relEntry.oneToOneRightType = objType;
			break;
	
		default:
			throw new IllegalArgumentException();
		}
	}
	
	public DO_DaishoObjectType getPart(int id, E_RelationshipPart part) {
		// Throws IllegalStateException both when the part does not fit the cardinality and when it
		// was never set, so setPart must run first.
		RelationshipEntry relEntry = relationshipDirectory.get(id);
		switch (part) {
		case ONE:
			if (relEntry.relType != E_RelationshipType.ONE_TO_N
					|| relEntry.oneType == null)
				throw new IllegalStateException();
			return relEntry.oneType;
		case N:
			if (relEntry.relType != E_RelationshipType.ONE_TO_N
					|| relEntry.nType == null)
				throw new IllegalStateException();
			return relEntry.nType;
		case LEFT:
			if (relEntry.relType != E_RelationshipType.N_TO_M
					|| relEntry.leftType == null)
				throw new IllegalStateException();
			return relEntry.leftType;
		case RIGHT:
			if (relEntry.relType != E_RelationshipType.N_TO_M
					|| relEntry.rightType == null)
				throw new IllegalStateException();
			return relEntry.rightType;
		case REL_OBJECT_TYPE:
			if (relEntry.relType != E_RelationshipType.N_TO_M
					|| relEntry.relationObjectType == null)
				throw new IllegalStateException();
			return relEntry.relationObjectType;
			/**one-to-one relations*/
		case ONE_TO_ONE_LEFT:
			if (relEntry.relType != E_RelationshipType.ONE_TO_ONE
					|| relEntry.oneToOneLeftType == null)
				throw new IllegalStateException();
			return relEntry.oneToOneLeftType;
		case ONE_TO_ONE_RIGHT:
			if (relEntry.relType != E_RelationshipType.ONE_TO_ONE
					|| relEntry.oneToOneRightType == null)
				throw new IllegalStateException();
			return relEntry.oneToOneRightType;	
		}
		throw new IllegalArgumentException();
	}

	public E_RelationshipPart getSide(DO_DaishoObjectType type, int id) {
		RelationshipEntry relEntry = relationshipDirectory.get(id);
		if (relEntry != null) {
			// Types are compared by reference and checked in a fixed order, so when one type fills
			// two slots the first match wins; for example, N is returned before ONE.
			if (relEntry.leftType == type)
				return E_RelationshipPart.LEFT;
			if (relEntry.nType == type)
				return E_RelationshipPart.N;
			if (relEntry.oneToOneLeftType == type)
				return E_RelationshipPart.ONE_TO_ONE_LEFT;
			if (relEntry.oneToOneRightType == type)
				return E_RelationshipPart.ONE_TO_ONE_RIGHT;
			if (relEntry.oneType == type)
				return E_RelationshipPart.ONE;
			if (relEntry.rightType == type)
				return E_RelationshipPart.RIGHT;
		}
		return null;//unknown relationship or type is not part of it
	}
}
