/*
 * Describes how a contact's email addresses are stored. Each row belongs to a dataset through a
 * foreign key with ON DELETE CASCADE and holds an address and a default flag. The type declares
 * one descending index on the shared update counter. A single lazily created type object passes
 * its attribute and index definitions to initializeAttributes, serves as the factory for DO_Email,
 * and names the CNT_EMAILS table in the personal schema.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Email_Type extends DO_DaishoObjectType {

	// Represents an attribute of a DO_Email
	public enum E_DaishoEmailAttr implements IAttributeDefinition {

		/**
		 * Because of ON DELETE CASCADE, deleting a dataset in SQL also deletes its email rows.
		 */
		DATASET(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
				101,
				"dataset",
				"the dataset having this email address ", "ON DELETE CASCADE",
				E_DaishoRelationship.DATASET_EMAILS.def)), EMAIL_ADDRESS(
				new DA_AttrDef(E_DA_AttrType.STRING,
						102,
						"email_address", "email address", "",
						128)), IS_DEFAULT(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN,
						103,
						"is_default",
						"is this the default email of the contact", "",
						128));

		// Actual definition
		public DA_AttrDef def;

		E_DaishoEmailAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Lets code that only holds the IAttributeDefinition interface read the definition.
		 */
		@Override
		public DA_AttrDef getDef() {
			return def;
		}

		// What is the definition of this type?
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoEmailAttr t : values())
				ret.add(t.def);
			return ret;
		}
	}

	public enum E_DaishEmailAdressIndices {

		/**
		 * Index number 1 covers the base type's UPDATE_CTR attribute, sorted descending.
		 */
		UPDATE_CTR_INDEX(new AttributeIndexDef(
				1,
				new DA_AttrDef[] { DO_DaishoObjectType.E_DaishoObjectAttr.UPDATE_CTR.def },
				E_OrderModifier.DESC));

		public AttributeIndexDef def;

		E_DaishEmailAdressIndices(AttributeIndexDef def) {
			this.def = def;
		}

		/**
		 * Copies each constant's definition into an array of the same length and order as
		 * values().
		 */
		public static IIndexDef[] getIndexableDefs() {
			E_DaishEmailAdressIndices[] values = values();
			IIndexDef[] ret = new IIndexDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	/**
	 * There is no try/catch here, so an exception from initializeAttributes propagates out of the
	 * first getInstance call.
	 */
	private DO_Email_Type() {
		super(E_DaishoObjType.EMAIL.id);
		initializeAttributes(E_DaishoEmailAttr.getDefs(), null,
				E_DaishEmailAdressIndices.getIndexableDefs());
	}

	/**
	 * Return the handler we should use to process these embedded types
	 */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_EmailAddress_Handler.getInstance();
	}

	// Singleton pattern
	private static DO_Email_Type instance = null;

	public static DO_Email_Type getInstance() {
		if (instance == null)
			instance = new DO_Email_Type();
		return instance;
	}

	/**
	 * Get the name of the sql table corresponding to DO_Email
	 */
	@Override
	public String getSQLTableName() {
		return "cnt_emails".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/**
	 * Return a new empty DO_Email object. It corresponds to this type object.
	 * 
	 * @return A new "DO_Email" object.
	 */
	@Override
	public DO_Email createNewObj() {
		// Returns the object without calling setDefaultValues.
		return new DO_Email(this);
	}
}
