package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.Schema;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

/**
 * DO_RelationshipType represents the type of a relation without any added info (ID)
 *
 */
public abstract class DO_RelationshipType extends DO_DaishoObjectType {
	/**
	 * Enums of possible daisho attributes of the relationship
	 */
	public enum E_DaishoRelationshipAttr {
		/** Reference to Left key of the relationship **/
		FK_LEFT(new DA_AttrDef(E_DA_AttrType.KEY, 201, "fk_left",
				"the primary key of the left object in the relation",
				"ON DELETE CASCADE")),

				/** Reference to Right key of the relationship **/
				FK_RIGHT(new DA_AttrDef(E_DA_AttrType.KEY, 202, "fk_right",
						"the primary key of the right object in the relation",
						"ON DELETE CASCADE"));

		/** The def. */
		public DA_AttrDef def;

		/**
		 * Instantiates a new e_ daisho relationship attr.
		 * 
		 * @param def
		 *            the def
		 */
		E_DaishoRelationshipAttr(final DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Gets the defs.
		 * 
		 * @return the defs
		 */
		public static List<DA_AttrDef> getDefs() {
			// The list follows enum declaration order, so FK_LEFT always precedes FK_RIGHT; the
			// order the attribute definitions are registered in follows from it.
			final List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (final E_DaishoRelationshipAttr attr : E_DaishoRelationshipAttr
					.values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * indices definitions
	 * 
	 */
	public enum E_DaishoRelationshipIndices {
		/** The fk left index. */
		FK_LEFT_INDEX(new AttributeIndexDef(
				1,
				new DA_AttrDef[] {
						E_DaishoRelationshipAttr.FK_LEFT.def,
						E_DaishoRelationshipAttr.FK_RIGHT.def
				},
				E_OrderModifier.ASC)),

						/** The fk right index. */
						FK_RIGHT_INDEX(new AttributeIndexDef(
								2,
								new DA_AttrDef[] {
										E_DaishoRelationshipAttr.FK_RIGHT.def,
										E_DaishoRelationshipAttr.FK_LEFT.def
								},
								E_OrderModifier.ASC));

		/** The def. */
		public AttributeIndexDef def;

		/**
		 * Instantiates a new e_ daisho relationship indices.
		 * 
		 * @param def
		 *            the def
		 */
		E_DaishoRelationshipIndices(final AttributeIndexDef def) {
			this.def = def;
		}

		/**
		 * Gets the indexable defs.
		 * 
		 * @return the indexable defs
		 */
		public static IIndexDef[] getIndexableDefs() {
			// Returns one index definition per enum constant in declaration order: FK_LEFT_INDEX
			// (left, right) then FK_RIGHT_INDEX (right, left), so a lookup from either side can
			// use a leading column.
			final E_DaishoRelationshipIndices[] values = E_DaishoRelationshipIndices
					.values();
			final IIndexDef[] ret = new IIndexDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	/**
	 * Instantiates a new dO_ relationship object type.
	 * 
	 * @param objType
	 *            the obj type
	 */
	protected DO_RelationshipType(final int objType) {
		super(objType);
		// Every relationship type gets exactly the two key attributes and the two composite
		// indices; subclasses add none through this constructor.
		initializeAttributes(E_DaishoRelationshipAttr.getDefs(), null,
				E_DaishoRelationshipIndices.getIndexableDefs());
	}

	/** {@inheritDoc} */
	@Override
	public abstract DO_Relationship createNewObj();

	@Override
	public abstract DH_RelationshipHandler getHandler();
	
	/** {@inheritDoc} */
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/** {@inheritDoc} */
	@Override
	public abstract String getSQLTableName();

	/**
	 * Gets the left obj type.
	 * 
	 * @return the left obj type
	 */
	public abstract DO_DaishoObjectType getLeftObjType();

	/**
	 * Gets the right obj type.
	 * 
	 * @return the right obj type
	 */
	public abstract DO_DaishoObjectType getRightObjType();

	@Override
	public void initObjForeignKeyIndices(
			final Connection connection) {
		// The constraint name is derived from both table names, e.g. left table TAG and this table
		// tag_mail_rel give FK_TAG_tag_mail_rel; renaming either table makes the existence check
		// miss and a new constraint is attempted.
		String constraintName = "FK_" + this.getLeftObjType().getSQLTableName()
				+ "_" + this.getSQLTableName();
		final DA_KeyType leftAttr = (DA_KeyType) getAttrType(E_DaishoRelationshipAttr.FK_LEFT.def
				.getAttrID());
		final DA_KeyType rightAttr = (DA_KeyType) getAttrType(E_DaishoRelationshipAttr.FK_RIGHT.def
				.getAttrID());

		final String leftFK = leftAttr.getSQL_ColumnString();
		final String rightFK = rightAttr.getSQL_ColumnString();

		// The constraint is only added when it is absent, so calling this on every start does not
		// re-add it.
		if (!DBUtils.constraintExists(connection, this.getSQLSchema(),
				this.getSQLTableName(), constraintName)) {
			// Rows whose left key has no matching row in the left table are removed first, because
			// adding the foreign key would fail while such orphan rows exist.
			delete_stale_relationships(connection, this.getLeftObjType(),
					leftAttr);
			String query = "ALTER TABLE "
					+ getSQLFullTablename()
					+ " ADD CONSTRAINT "
					+ constraintName
					+ " FOREIGN KEY (" + leftFK
					+ ") " + " REFERENCES "
					+ getLeftObjType().getSQLFullTablename() + "("
					+ getLeftObjType().getPrimaryKeyType().getSQL_ColumnString()
					+ ") ";
			// The column's database options, such as ON DELETE CASCADE from the attribute
			// definition, are appended only when present.
			if (leftAttr.getSQL_dbOptions() != null)
				query += " " + leftAttr.getSQL_dbOptions();
			DBUtils.executeCommand(connection, query);
		}

		// The right side repeats the same steps independently, so one constraint can exist while
		// the other is still created.
		constraintName = "FK_" + this.getRightObjType().getSQLTableName() + "_"
				+ this.getSQLTableName();

		if (!DBUtils.constraintExists(connection, this.getSQLSchema(),
				this.getSQLTableName(), constraintName)) {
			delete_stale_relationships(connection, this.getRightObjType(),
					rightAttr);
			String query = "ALTER TABLE "
					+ getSQLFullTablename()
					+ " ADD CONSTRAINT "
					+ constraintName
					+ " FOREIGN KEY (" + rightFK
					+ ") " + " REFERENCES "
					+ getRightObjType().getSQLFullTablename() + "("
					+ getRightObjType().getPrimaryKeyType().getSQL_ColumnString()
					+ ") ";

			if (rightAttr.getSQL_dbOptions() != null)
				query += " " + rightAttr.getSQL_dbOptions();
			DBUtils.executeCommand(connection, query);
		}
	}

	/**
	 * Delete_stale_relationships.
	 * 
	 * @param connection
	 *            the connection
	 * @param otherType
	 *            the other type
	 * @param attr
	 *            the attr
	 */
	private void delete_stale_relationships(
			final Connection connection,
			final DO_DaishoObjectType otherType,
			final DA_KeyType attr) {
		final DA_KeyType pk = otherType
				.getPrimaryKeyType();
		// The node id and object id are each turned into text and joined, so a pair is matched as
		// one value against the primary keys of the other table; rows whose pair is not found are
		// deleted.
		final String query = "DELETE from " + this.getSQLFullTablename()
				+ " where CHAR(" + attr.getNodeID_Name() + ") || CHAR("
				+ attr.getObjID_Name() + ")" + " NOT IN (SELECT CHAR("
				+ pk.getNodeID_Name() + ") || CHAR(" + pk.getObjID_Name() + ")"
				+ " FROM " + otherType.getSQLFullTablename() + ")";
		DBUtils.executeCommand(connection, query);
	}
}
