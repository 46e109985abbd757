/*
 * Defines the contact-dataset object kind as a lazily built singleton whose enum holds
 * twenty-three attribute definitions. They cover a foreign key to the owning contact, dataset type
 * and naming fields, and related lists of telephones, emails, websites and Skype IDs. They also
 * cover residential and postal address fields with codestable-backed countries, and a default
 * flag. Unlike the owner and information enums, this one implements IAttributeDefinition, so
 * callers can reach each definition through getDef. The private constructor registers all
 * definitions once, and createNewObj builds datasets.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Dataset_Type extends DO_DaishoObjectType {

	public static enum E_DaishoDatasetAttr implements IAttributeDefinition {

		/**
		 * CONTACT passes the SQL clause ON DELETE CASCADE with its definition and links to the
		 * CONTACT_DATASETS relationship.
		 */
		CONTACT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "contact",
				"the contact who  has this contact dataset", "ON DELETE CASCADE", E_DaishoRelationship.CONTACT_DATASETS.def)),
		/**
		 * IDs run from 101 to 123 in declaration order with no gaps, so getDefs returns them in ID
		 * order. The two country fields are CODESTABLEFIX definitions that pass country_intl_code
		 * and the Contact_Codestables singleton.
		 */
		DATASET_TYPE(new DA_AttrDef(E_DA_AttrType.INT, 102, "dataset_type",
				"1: business.. 2: private","",128)), NAME(
				new DA_AttrDef(E_DA_AttrType.STRING, 103, "name",
						"name of the dataset", "",128)), COMPANY(new DA_AttrDef(
				E_DA_AttrType.STRING, 104, "company", "Company", "",256)), POSITION(
				new DA_AttrDef(E_DA_AttrType.STRING, 105, "position",
						"position", "",128)), DEPARTMENT(new DA_AttrDef(
				E_DA_AttrType.STRING, 106, "department", "department", "",128)), 
				/**
				 * The four RELATED_LIST definitions, with IDs 107 to 109 and 123, take a
				 * relationship definition in place of a trailing number, each one its own
				 * E_DaishoRelationship entry.
				 */
				DATASET_TELEPHONES(
				new DA_AttrDef(
						E_DA_AttrType.RELATED_LIST,
						107,
						"dataset_telephones",
						"telephones of this dataset", "",
						E_DaishoRelationship.DATASET_TELEPHONES.def)), DATASET_EMAILS(
				new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 108,
						"dataset_emails", "emails of this dataset", "",
						E_DaishoRelationship.DATASET_EMAILS.def)), DATASET_WEBSITES(
				new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 109,
						"dataset_websites", "websites of this dataset", "",
						E_DaishoRelationship.DATASET_WEBSITES.def)), HAS_RESIDENTIAL(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 110,
						"has_residential",
						"If true, whenever the user opens the details of a contact, the name details window pops up",
						"",64)), HAS_POSTAL(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 111,
						"has_postal",
						"If true, whenever the user opens the details of a contact, the name details window pops up",
						"",64)), RES_ADDRESS(new DA_AttrDef(
				E_DA_AttrType.STRING, 112, "res_address", "Resdential Adress",
				"",128)), RES_CITY(new DA_AttrDef(
				E_DA_AttrType.STRING, 113, "res_city", "Residential City","",64)), RES_ZIP_CODE(new DA_AttrDef(
				E_DA_AttrType.STRING, 114, "res_zip_code", "Residential Zip code","",16)), RES_STATE(new DA_AttrDef(
				E_DA_AttrType.STRING, 115, "res_state", "Residential State",
				"",64)), RES_COUNTRY(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX,
				116, "res_country", "Residential country code",
				"country_intl_code", "", Contact_Codestables.getInstance())), POS_ADDRESS(
				new DA_AttrDef(E_DA_AttrType.STRING, 117, "pos_address",
						"Postal adress", "",128)), POS_CITY(new DA_AttrDef(
				E_DA_AttrType.STRING, 118, "pos_city", "Postal adress city","",64)), POS_ZIP_CODE(new DA_AttrDef(
				E_DA_AttrType.STRING, 119, "pos_zip_code", "Postal adress zip codet","",16)), POS_STATE(
				new DA_AttrDef(E_DA_AttrType.STRING, 120, "pos_state",
						"Postal adress state", "",64)), POS_COUNTRY(
				new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 121, "pos_counry",
						"postal adress country", "country_intl_code", "",
						Contact_Codestables.getInstance())), IS_DEFAULT(
				new DA_AttrDef(E_DA_AttrType.BOOLEAN, 122, "is_default",
						"is default dataset","",32)), DATASET_SKYPE_IDS(new DA_AttrDef(
				E_DA_AttrType.RELATED_LIST, 123,
				"dataset_skype_ids", "skype id's of this dataset", "",
				E_DaishoRelationship.DATASET_SKYPE_IDS.def));

		/**
		 * Declared final here, unlike the def fields of the other type enums, so a constant's
		 * definition cannot be reassigned once the enum is loaded.
		 */
		public final DA_AttrDef def;

		E_DaishoDatasetAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Builds a new list on each call, so a caller that changes the returned list does not
		 * affect later calls.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoDatasetAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}

		/**
		 * Lets code that holds only an IAttributeDefinition reach the same DA_AttrDef as the def
		 * field.
		 */
		@Override
		public DA_AttrDef getDef() {
			return def;
		}

	}

	private DO_Dataset_Type() {

		super(E_DaishoObjType.DATASET.id);
		initializeAttributes(E_DaishoDatasetAttr.getDefs());
	}

	public DH_DaishoObjectHandler getHandler() {
		return DH_Dataset_Handler.getInstance();
	}

	private static DO_Dataset_Type instance = null;

	/**
	 * The first call builds the instance and registers all twenty-three definitions; later calls
	 * return that instance.
	 */
	public static DO_Dataset_Type getInstance() {
		if (instance == null) {
			instance = new DO_Dataset_Type();
		}
		return instance;

	}

	@Override
	public String getSQLTableName() {
		// Yields CNT_DATASETS, upper-cased with the English locale so that the default locale
		// cannot change it.
		return "cnt_datasets".toUpperCase(Locale.ENGLISH); 
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_Dataset createNewObj() {
		// Builds the dataset with its no-argument constructor.
		return new DO_Dataset();
	}

}
