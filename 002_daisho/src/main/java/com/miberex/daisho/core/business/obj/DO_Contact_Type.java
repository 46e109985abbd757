/*
 * Defines the contact object type: the attribute list in E_DaishoContactAttr, a
 * last-name/first-name index and six sort definitions, stored in the CNT_CONTACTS table of the
 * personal schema. The private constructor evaluates getDefs, getOrderDefs and getIndexDefs left
 * to right and passes the results to initializeAttributes. getOrderDefs and getIndexDefs both get
 * their name sub-attributes by asking the CONTACT_NAME definition for a DA_ContactNameType bound
 * to this type. getOrderDefs also fills the instance fields that getOrderableDef later looks up by
 * string id. The type is a lazily built singleton; createNewObj makes its objects and
 * DH_Contact_Handler handles them.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.codestable.Language_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Contact_Type extends DO_DaishoObjectType
{
	
	
	/**
	 * Sort definitions kept so that getOrderableDef can return them by id. They stay null until
	 * getOrderDefs runs inside the constructor.
	 */
	private AttributeOrderableDef fullName;
	private AttributeOrderableDef firstName;
	private AttributeOrderableDef middleName;
	private AttributeOrderableDef lastName;
	private AttributeOrderableDef company;
	private AttributeOrderableDef birthdate;


	/**
	 * Ids accepted by getOrderableDef, which compares them ignoring case; there is no id constant
	 * for the birthdate sort.
	 */
	public final static String FULL_NAME = "FULL_NAME";
	public final static String FIRST_NAME = "FIRST_NAME";
	public final static String MIDDLE_NAME = "MIDDLE_NAME";
	public final static String LAST_NAME = "LAST_NAME";
	public final static String COMPANY = "COMPANY";

	
	public static enum E_ContactOrderables
    {
		FULL_NAME(),
		PRE_NAME(),
		MIDDLE_NAME(),
		LAST_NAME(),
		COMPANY(),
		BIRTHDATE_MONTHDAY(),	
		;
    }	

    /**
     * Attribute definitions in declaration order. The numbers passed to DA_AttrDef run from 101 to
     * 131, with 115 not used. Most entries end with an extra SQL clause string, such as a DEFAULT.
     */
    public static enum E_DaishoContactAttr
    {
        /**
         * A composite name type. getOrderDefs and getIndexDefs obtain its full, first, middle and
         * last name sub-attributes through createAttrType.
         */
        CONTACT_NAME(new DA_AttrDef(E_DA_AttrType.CONTACT_NAME, 101,
                "name", "Contacts full name, as the user wants to view it", "")),
        HISTORY(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 102,
                "history", "history entries related to this contact", "",
                E_DaishoRelationship.CONTACT_HISTORY.def)),

        SALUTATION(new DA_AttrDef(E_DA_AttrType.STRING, 103,
                "salutation", "Salutation", "", 128)),
        GREETING_LETTERS(new DA_AttrDef(E_DA_AttrType.STRING, 104,
                "greeting_letters", "Greeting letters", "", 128)),
        GREETING_EMAILS(new DA_AttrDef(E_DA_AttrType.STRING, 105,
                "greeting_emails", "Greeting emails", "", 128)),
        /**
         * Fixed code-table attributes take a code set name and a codestables instance where the
         * string attributes take a length.
         */
        ADDRESS_FORMALLY(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 106,
                "address_formally", "Du/Sie", "contact_address_type", "", Contact_Codestables.getInstance())),
        GENDER(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 107,
                "gender", "Gender of the contact", "contact_gender_type", "", Contact_Codestables.getInstance())),
        LANGUAGE(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 108,
                "lang", "Language to communicate with this contact",
                Language_Codestables.COUNTRY_LANGUAGE_CODE,
                "", Language_Codestables.getInstance())),

        INDUSTRY(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 109,
                "industry", "the industry  the contact works in", "", E_DaishoRelationship.CAREER_CONTACTS_INDUSTRY.def)),
        WHERE_FIRST_MET(new DA_AttrDef(E_DA_AttrType.STRING, 110,
                "where_first_met", "Where first met", "", 256)),
        COMMENT(new DA_AttrDef(E_DA_AttrType.STRING, 111,
                "comment", "Comment", "", 512)),

        LEVEL(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 112,
                "level", "the level of  this contact", "", E_DaishoRelationship.CAREER_CONTACTS_LEVEL.def)),
        AREA_OF_WORK(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 113,
                "area_of_work", "the work area of  this contact",
                "", E_DaishoRelationship.CAREER_CONTACTS_AREAOFWORK.def)),


        CONTACT_DATASETS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 114,
                "contact_datasets", "datasets of this contact",
                "", E_DaishoRelationship.CONTACT_DATASETS.def)),

        CERTIFICATE(new DA_AttrDef(E_DA_AttrType.CERTIFICATE, 116,
                "certificate", "Certificate", "", 1024)),

        /**
         * Declared with an empty column name and defined through the DBOWNER_CONTACT relationship.
         */
        DB_OWNER(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY_EMPTY, 117,
                "", "link to the database owner", "", E_DaishoRelationship.DBOWNER_CONTACT.def)),


        PERSON_ID(new DA_AttrDef(E_DA_AttrType.PERSON_ID, 118,
                "person_id", "The DAISHO Person Id of this peer",
                "", 0)),
        
        /**
         * Many-to-many link to actions, with the contact on the RIGHT side.
         */
        ACTIONS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 119,
                "actions", "actions for that contact", "", E_DaishoRelationship.ACTION_CONTACTS_RELATIONSHIP.def, E_RelationshipPart.RIGHT)),
        
        WHEN_FIRST_MET(new DA_AttrDef(E_DA_AttrType.DATE, 120,
                "when_first_met", "When first met", "", 32)),
        
        ACCESS_CONTROLS_FOR_THIS_CONTACT(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 121,
        		"access_controls_for_this_contact", "access controls this  has to other daisho objects", "", E_DaishoRelationship.CONTACT_ACCESS_RIGHTS.def)),
        
        ACCESS_CONTROLS_TO_THIS_CONTACT(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 122,
                "access_controls_to_this_contact", "access permissions to on this contact by other contacts", "",
                E_DaishoRelationship.CONTACT_OBJ_ACCESS_RIGHTS.def)),
        
        CAL_ACCESS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 123,
                "CAL_ACCESS", "calendar access permissions to on this contact by other contacts", "",
                E_DaishoRelationship.CONTACT_CALACCESS_RIGHTS.def)),

        PEER_ID(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 124,
                "peerID", "List of peerId with this contact", "", E_DaishoRelationship.CONTACT_PEER.def)),
        
        BIRTHDATE(new DA_AttrDef(E_DA_AttrType.DATE, 125,
                "date_of_birth", "contacts birthday", "", 32)),
        
        SHOW_BIRTHDAY_IN_CAL(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 126,
                "show_birthday_in_cal", "If true, displays the birthday in the calendar", "DEFAULT '0'")),
        
        /**
         * As its description says, the value is month*100 + day, so 12 March is stored as 3*100+12
         * = 312. Sorting on this value orders birthdays by calendar date whatever the year, and
         * the birthdate sort pairs it with SHOW_BIRTHDAY_IN_CAL.
         */
        BIRTHDATE_MONTHDAY(new DA_AttrDef(E_DA_AttrType.INT, 127,
                "birthday_monthday", "month*100 + day of birthday", "DEFAULT 0")),
                
        PERSONAL_COMMENTS(new DA_AttrDef(E_DA_AttrType.CLOB, 128,
                "personal_comments", "the message that was sent with this email", "DEFAULT ''")),
        
        IS_HTML(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 129,
                "personal_comments_is_html", "html status of the personal comments", "DEFAULT '0'")),

        /**
         * Counterpart of the contact group's CONTACTS attribute: the same relationship, with the
         * contact on the RIGHT side.
         */
        CONTACT_GROUPS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 130,
                "contact_groups", "groups this contact belongs to", "", E_DaishoRelationship.CONTACTGROUP_CONTACT_RELATIONSHIP.def, E_RelationshipPart.RIGHT)),

        /**
         * Points to the sync map through CONTACT_SYNCMAP_CONTACT, the same relationship that
         * DO_ContactSyncMap_Type's mapped_obj_fk uses.
         */
        SYNC_MAP(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY_EMPTY, 131,
                "sync_map", "the contact sync map that this contact belongs to", "", E_DaishoRelationship.CONTACT_SYNCMAP_CONTACT.def)),
        ;

		
		
		

        public DA_AttrDef def;
        
        E_DaishoContactAttr(DA_AttrDef def)
        {
            this.def = def;
        }

        /**
         * Returns a new list on each call, in declaration order.
         */
        public static List<DA_AttrDef> getDefs()
        {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoContactAttr attr : values())
            {
                ret.add(attr.def);
            }
            return ret;
        }

    }
    
    public static enum E_DaishoContactIndices
    {

		LAST_NAME_FIRST_NAME(new AttributeIndexDef(1, new DA_AttrDef[]{}, E_OrderModifier.ASC)),
    	;
		
        
		public AttributeIndexDef def;

		
        E_DaishoContactIndices(
        		AttributeIndexDef def)
        {
        	this.def = def;
            
        }

        public static IIndexDef[] getIndexableDefs()
        {
            E_DaishoContactIndices[] values = values();
            IIndexDef[] ret = new IIndexDef[values.length];
            for (int i = 0; i < values.length; i++)
            {
                ret[i] = values[i].def;
            }
            return ret;
        }

    }


	/**
	 * Contacts are paged over the CONTACT_PAGING connection type.
	 */
	@Override
	public DBConnectionType getPagingConnectionType() {
		return DBConnectionType.CONTACT_PAGING;
	}

	private DO_Contact_Type()
    {
        super(E_DaishoObjType.CONTACT.id);
        // Arguments are evaluated left to right, so getOrderDefs fills the sort fields before
        // getIndexDefs runs. Any exception is caught and its stack trace printed, so construction
        // still completes and getInstance still returns the object.
        try {
        	initializeAttributes(E_DaishoContactAttr.getDefs(), getOrderDefs(), getIndexDefs());

        } catch(Exception e) {
    	  e.printStackTrace();
        }
    }

    /**
     * Copies an empty base array into an array one entry larger and appends the name index. The
     * result holds exactly one entry: index 1 on last name then first name, ascending.
     */
    private IIndexDef[] getIndexDefs()
    {
        IIndexDef[] list = new IIndexDef[0];
        IIndexDef[] ret = new IIndexDef[list.length + 1];
        for (int i = 0; i < list.length; i++)
        {
            ret[i] = list[i];
        }
        // the name sub-attributes are only known from the contact name type
         DA_ContactNameType nameType = (DA_ContactNameType) E_DaishoContactAttr.CONTACT_NAME.def
                .createAttrType(this);
        // The index columns come from the name type instance, so they follow whatever attribute
        // definitions DA_ContactNameType returns.
        AttributeIndexDef lastNameFirstName = new AttributeIndexDef(1,
                new DA_AttrDef[] {nameType.getLastNameAttrDef(), nameType.getFirstNameAttrDef()}, E_OrderModifier.ASC);
        ret[list.length] = lastNameFirstName;
        return ret;
    }

	/**
	 * Builds six sort definitions and stores each in both the returned array and an instance
	 * field. The array order is full name, first name, middle name, last name, company, birthdate.
	 */
	private IOrderableDef[] getOrderDefs()
    {
        DA_ContactNameType nameType = (DA_ContactNameType) E_DaishoContactAttr.CONTACT_NAME.def
        		.createAttrType(this);
        
        int i = 0;
        // Must equal the number of assignments below, because a seventh ret[i++] would throw
        // ArrayIndexOutOfBoundsException.
        int noOfOrderables = 6;
        IOrderableDef[] ret = new IOrderableDef[noOfOrderables];
        
        fullName = new AttributeOrderableDef(new DA_AttrDef[] {nameType.getFullNameAttrDef()});
        firstName = new AttributeOrderableDef(new DA_AttrDef[] {nameType.getFirstNameAttrDef()});
        middleName = new AttributeOrderableDef(new DA_AttrDef[] {nameType.getMiddleNameAttrDef()});
        lastName = new AttributeOrderableDef(new DA_AttrDef[] {nameType.getLastNameAttrDef()});
        // Company sorting uses the COMPANY attribute declared by the dataset type, not one of the
        // contact's own attributes.
        company = new AttributeOrderableDef(new DA_AttrDef[] {DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def});
        // Two attributes: birthdays sort by month-day first, then by the show-in-calendar flag.
        birthdate = new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoContactAttr.BIRTHDATE_MONTHDAY.def, E_DaishoContactAttr.SHOW_BIRTHDAY_IN_CAL.def});
        
        ret[i++] = fullName;
        ret[i++] = firstName;
        ret[i++] = middleName;
        ret[i++] = lastName;
        ret[i++] = company;
        ret[i++] = birthdate;
        
        return ret;

    }

    @Override
    public DH_DaishoObjectHandler getHandler()
    {
    	return DH_Contact_Handler.getInstance();
    }

    private static DO_Contact_Type instance = null;

    /**
     * The first call runs the constructor, and with it all the attribute, sort and index setup;
     * later calls return the same object.
     */
    public static DO_Contact_Type getInstance()
    {
        if (instance == null)
        {
            instance = new DO_Contact_Type();
        }
        return instance;
    }

	@Override
	public String getSQLTableName()
	{
		// A fixed English locale gives CNT_CONTACTS under any default locale.
		return "cnt_contacts".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema()
	{
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_Contact createNewObj()
    {
		return new DO_Contact(this);
	}

	/**
	 * Matches the id case-insensitively against the five name and company constants. Any other id,
	 * including a birthdate one, returns null, and a null id throws NullPointerException at
	 * equalsIgnoreCase.
	 */
	@Override
	public IOrderableDef getOrderableDef(String id) {
		if (id.equalsIgnoreCase(COMPANY)){
			return company;
		} else if(id.equalsIgnoreCase(FULL_NAME)){
			return fullName;
		} else if(id.equalsIgnoreCase(FIRST_NAME)){
			return firstName;
		} else if(id.equalsIgnoreCase(MIDDLE_NAME)){
			return middleName;
		} else if(id.equalsIgnoreCase(LAST_NAME)){
			return lastName;
		} else {
			return null;
		}
	}

	
}
