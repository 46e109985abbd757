package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyForOneToOneType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.DA_LongType;
import com.miberex.daisho.core.attributes.DA_NMRelatedListType;
import com.miberex.daisho.core.attributes.DA_RelatedListType;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IIndex;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.interfaces.IDaishoFixedList;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.E_RelationshipType;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.core.utils.DaishoFixedListIntern;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBTableDescriptor;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoColumnStructure;
import com.miberex.tools.DB.DaishoDataTypes.DT_StringType;
import com.miberex.tools.DB.DaishoDataTypes.DaishoDataType;
import com.miberex.tools.DB.Schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class DO_DaishoObjectType {
	
	
	// <editor-fold defaultstate="collapsed" desc=" Daisho Object IDs (ONLY in DO_DaishoObjectType!) ">
	
	/**
	* Do not use this static final variable anywhere but in this file.
	* Instead use the {@link E_DaishoObjType#getObjectType(int) E_DaishoObjType.getObjectType()} method
	* and the corresponding {@link DO_DaishoObjectType#getObjType() getObjType()}
	*/
	public static final int ACTION_ID=1;
	public static final int GOAL_ID=2;
	public static final int CONTACT_ID=3;
	public static final int PROJECT_ID=4;
	public static final int USER_DEF_ID=5;
	public static final int CONTEXT_ID=6;
	public static final int TIMESLOT_ID=7;
    public static final int RELATIONSHIP_TS_C_FAKE_ID=8;
	public static final int EMAIL_ID=9;
	public static final int PRESENCE_DAY_ID=10;
	public static final int PRESENCE_ID=11;		
	public static final int DATASET_ID=12;		
	public static final int TELEPHONE_ID=13;		
	public static final int WEBSITE_ID=14;		
	public static final int OBJ_MAPPING_EXTERNAL_ID=15;	
	public static final int DBOWNER_ID=16;	
	public static final int BUDGET_ID=17;
    public static final int ATTR_MAPPING_ID=18;
    public static final int EXTERNAL_SYSTEM_OUTLOOK_ID=19;
    public static final int EXTERNAL_SYSTEM_ID=20;
    public static final int CONTACT_FLAT_ID=21;
    public static final int LANGUAGE_ID=22;
    public static final int LICENSE_ID=23;
    public static final int KEYSTORE_ID=24;
    public static final int ACTION_CONTACT_RELATIONSHIP_ID=25;
    public static final int CODETABLE_VAR_ID=26;
    public static final int CONTACTS_HISTORY_ID=27;
    public static final int ACCESS_CONTROL_ID=28;
    public static final int CAL_ACCESS_ID=29;
    public static final int PEER_CONTACT_ID=30;
    public static final int DB_INFORMATION_ID=31;
    public static final int MAIL_ID=32;
    public static final int EMAILACCOUNT_ID=33;
    public static final int WORKENV_CONTEXT_RELATIONSHIP_ID=34;
    public static final int WORKENV_MAIL_RELATIONSHIP_ID=35;
    public static final int WORK_ENVIRONMENT_ID=36;
    public static final int ATTACH_ID=37;
    public static final int TAG_ID=38;
    public static final int TAGNODE_ID=39;
    public static final int TAG_MAIL_RELATIONSHIP_ID=40;
    public static final int SKYPE_ID=41;
    public static final int CONTACT_GROUP_ID=42;
    public static final int CONTACTGROUP_CONTACT_RELATIONSHIP_ID=43;
    public static final int CONTACT_GROUP_NODE_ID=44;
    public static final int QUICK_NOTE_ID=45;
    public static final int PROPERTY_ID=46;
    public static final int FILTER_DEF_ID=47;
    public static final int CONTACT_SYNC_MAP_ID=48;
    public static final int ACTION_SYNC_MAP_ID=49;
    public static final int NOTE_SYNC_MAP_ID=50;
    public static final int ALARM_ID=51;
    public static final int TAGNODE_MAIL_RELATIONSHIP_ID=52;
    public static final int FOLDER_ATTRIBUTE_ID=53;
	
	//TODO: Warning when removing any of the object type constants, as it might corrupt your local database and needs additional work.
	
	/**
	* Enumeration of all Objects Types available in the Universe. <br>
	* You have to add an entry here if you add a new DO_DaishoObjectType, and add it in
	* {@link E_DaishoObjType#getObjectType(int) getObjectType(int)}.
	*/
	public enum E_DaishoObjType {
	    ACTION(ACTION_ID),
	    GOAL(GOAL_ID),
	    CONTACT(CONTACT_ID),
	    PROJECT(PROJECT_ID),
	    USER_DEF(USER_DEF_ID),
	    CONTEXT(CONTEXT_ID),
	    TIMESLOT(TIMESLOT_ID),
	    RELATIONSHIP_TS_C_FAKE(RELATIONSHIP_TS_C_FAKE_ID),
	    EMAIL(EMAIL_ID),
	    PRESENCE_DAY(PRESENCE_DAY_ID),
	    PRESENCE(PRESENCE_ID),
	    DATASET(DATASET_ID),
		TELEPHONE(TELEPHONE_ID),
		WEBSITE(WEBSITE_ID),
		OBJ_MAPPING_EXTERNAL(OBJ_MAPPING_EXTERNAL_ID),
		DBOWNER(DBOWNER_ID),
		BUDGET(BUDGET_ID),
        ATTR_MAPPING(ATTR_MAPPING_ID),
        EXTERNAL_SYSTEM_OUTLOOK(EXTERNAL_SYSTEM_OUTLOOK_ID),
        EXTERNAL_SYSTEM(EXTERNAL_SYSTEM_ID),
        CONTACT_FLAT(CONTACT_FLAT_ID),
        LANGUAGE(LANGUAGE_ID),
        LICENSE(LICENSE_ID),
        KEYSTORE(KEYSTORE_ID),
        ACTION_CONTACT_RELATIONSHIP(ACTION_CONTACT_RELATIONSHIP_ID),
        CODETABLE_VAR(CODETABLE_VAR_ID),
        CONTACTS_HISTORY(CONTACTS_HISTORY_ID),
        ACCESS_CONTROL(ACCESS_CONTROL_ID),
        CAL_ACCESS(CAL_ACCESS_ID),
        PEER_CONTACT(PEER_CONTACT_ID),
        DB_INFORMATION(DB_INFORMATION_ID),
        MAIL(MAIL_ID),
        EMAILACCOUNT(EMAILACCOUNT_ID),
        WORKENV_CONTEXT_RELATIONSHIP(WORKENV_CONTEXT_RELATIONSHIP_ID),
        WORKENV_MAIL_RELATIONSHIP(WORKENV_MAIL_RELATIONSHIP_ID),
        WORK_ENVIRONMENT(WORK_ENVIRONMENT_ID),
        ATTACH(ATTACH_ID),
        TAG_MAIL_RELATIONSHIP(TAG_MAIL_RELATIONSHIP_ID),
        TAG(TAG_ID),
        TAGNODE(TAGNODE_ID),
        SKYPEID(SKYPE_ID),
        CONTACT_GROUP(CONTACT_GROUP_ID),
        CONTACTGROUP_CONTACT_RELATIONSHIP(CONTACTGROUP_CONTACT_RELATIONSHIP_ID),
        CONTACT_GROUP_NODE(CONTACT_GROUP_NODE_ID),
        QUICK_NOTE(QUICK_NOTE_ID),
        PROPERTY(PROPERTY_ID),
        FILTER_DEF(FILTER_DEF_ID),
        CONTACT_SYNC_MAP(CONTACT_SYNC_MAP_ID),
        ACTION_SYNC_MAP(ACTION_SYNC_MAP_ID),
        NOTE_SYNC_MAP(NOTE_SYNC_MAP_ID),
        ALARM(ALARM_ID),
        TAGNODE_MAIL_RELATIONSHIP(TAGNODE_MAIL_RELATIONSHIP_ID),
        FOLDER_ATTRIBUTE(FOLDER_ATTRIBUTE_ID)
		;
		
		/**
		 * Do not use directly, but via the {@link DO_DaishoObjectType#getObjType() getObjType} method.<br/>
		 * .
		 */
		public final int id;
		
		/**
		 * Constructor for the enum.
		 * @param id - referenced again in the {@link E_DaishoObjType#getObjectType(int) getObjectType(int)} method
		 */
		E_DaishoObjType (int id) {
			this.id = id;
		}
		
		
		/**
		 * Get the singelton a {@link DO_DaishoObjectType} by it's id.<br/>
		 * Make sure to add every new {@link DO_DaishoObjectType} to here.
		 * 
		 * @param id id from {@link E_DaishoObjType} to fetch the {@link DO_DaishoObjectType}
		 * @return singelton of requested {@link DO_DaishoObjectType}
		 */
		public static DO_DaishoObjectType getObjectType(int id) {
			// Ids with a break or no case at all return null, so callers must handle a missing
			// singleton for those ids.
			switch (id) {
				case ACTION_ID:
					return DO_Action_Type.getInstance();
				case GOAL_ID:
					return DO_Goal_Type.getInstance();
				case CONTACT_ID:
					return DO_Contact_Type.getInstance();
				case CONTEXT_ID:
					return DO_ContextType.getInstance();
				case TIMESLOT_ID:
					return DO_TimeslotType.getInstance();
				case EMAIL_ID:
					return DO_Email_Type.getInstance();
				case PRESENCE_DAY_ID:
					return DO_DayPresence_Type.getInstance();
				case PRESENCE_ID:
					return DO_Presence_Type.getInstance();
				case DATASET_ID:
					return DO_Dataset_Type.getInstance();
				case TELEPHONE_ID:
					return DO_Telephone_Type.getInstance();
				case WEBSITE_ID:
					return DO_Website_Type.getInstance();
				case OBJ_MAPPING_EXTERNAL_ID:
					return DO_ObjMappingExternal_Type.getInstance();
				case DBOWNER_ID:
					return DO_Database_Owner_Type.getInstance();
				case BUDGET_ID:
					return DO_Budget_Type.getInstance();
	            case ATTR_MAPPING_ID:
	                return DO_AttrMapping_Type.getInstance();
	            case EXTERNAL_SYSTEM_ID:
	                return DO_ExternalSystem_Type.getInstance();
	            case LANGUAGE_ID:
	                return DO_Language_Type.getInstance();
	            case LICENSE_ID:
	                return DO_License_Type.getInstance();
	            case KEYSTORE_ID:
	                return DO_KeyStore_Type.getInstance();
	            case ACTION_CONTACT_RELATIONSHIP_ID:
	                return DO_ActionContacts_RelationshipType.getInstance();
	            case CODETABLE_VAR_ID:
	                return DO_CodeTableVar_Type.getInstance();
	            case CONTACTS_HISTORY_ID:
	                return DO_ContactsHistory_Type.getInstance();
	            case ACCESS_CONTROL_ID:
	                return DO_AccessControlType.getInstance();
	            case CAL_ACCESS_ID:
	                return DO_CalAccess_Type.getInstance();
	            case DB_INFORMATION_ID:
	                return DO_DatabaseInformation_Type.getInstance();
	            case MAIL_ID:
	                return DO_Mail_Type.getInstance();
	            case EMAILACCOUNT_ID:
	                return DO_EmailAccount_Type.getInstance();
	            case WORKENV_CONTEXT_RELATIONSHIP_ID:
	                return DO_WorkEnvContext_RelationshipType.getInstance();
	            case WORKENV_MAIL_RELATIONSHIP_ID:
	                return DO_WorkEnvMail_RelationshipType.getInstance();
	            case WORK_ENVIRONMENT_ID:
	                return DO_WorkEnvironment_Type.getInstance();
	            case ATTACH_ID:
	                return DO_Attach_Type.getInstance();
	            case TAGNODE_ID:
	                return DO_TagNode_Type.getInstance();
	            case TAG_ID:
	                return DO_Tag_Type.getInstance();
                case SKYPE_ID:
                    return DO_SkypeId_Type.getInstance();
	            case CONTACT_GROUP_ID:
	                return DO_ContactGroup_Type.getInstance();
	            case CONTACTGROUP_CONTACT_RELATIONSHIP_ID:
	                return DO_ContactGroup_Contact_RelationshipType.getInstance();
	            case CONTACT_GROUP_NODE_ID:
	                return DO_ContactGroupNode_Type.getInstance();
	            case FILTER_DEF_ID:
	                return DO_FilterDef_Type.getInstance();
	            case CONTACT_SYNC_MAP_ID:
	                return DO_ContactSyncMap_Type.getInstance();
	            case ACTION_SYNC_MAP_ID:
	                return DO_ActionSyncMap_Type.getInstance();
	            case ALARM_ID:
	                return DO_Alarm_Type.getInstance();
	            case TAG_MAIL_RELATIONSHIP_ID:
	                break;
	            case TAGNODE_MAIL_RELATIONSHIP_ID:
	                return DO_TagNode_Mail_Relationship_Type.getInstance();
	            case FOLDER_ATTRIBUTE_ID:
	                return DO_FolderAttribute_Type.getInstance();
	            case PEER_CONTACT_ID:
	                break;
	            case QUICK_NOTE_ID:
	                break;
	            case NOTE_SYNC_MAP_ID:
	                break;
	            case RELATIONSHIP_TS_C_FAKE_ID:
	                break;
	            case USER_DEF_ID:
	                break;
	            case PROPERTY_ID:
	                break;
	            case PROJECT_ID:
	                break;
	            case EXTERNAL_SYSTEM_OUTLOOK_ID:
	                break;
	            case CONTACT_FLAT_ID:
	                break;
		    }
			return null;
		}
	}
	// </editor-fold>
	
	
	// <editor-fold defaultstate="collapsed" desc=" DO_DaishoObjectType static/final variables ">
	
	private static Logger logger = Logger.getLogger(DO_DaishoObjectType.class);
	
	/**
	 * Id of the personal schema. <br/> 
	 * default: "PERSONAL"
	 */
	public static String PERSONAL_SCHEMA = "PERSONAL";

	/**
	 * id of the schema, the foreign objects are stored in <br/>
	 * default: FOREIGN
	 */
	public static String FOREIGN_SCHEMA = "FOREIGN"; 
	// </editor-fold>
	

	// <editor-fold defaultstate="collapsed" desc=" DO_DaishoObjectType variables ">
	/** list of system attributes*/
	private DaishoFixedListIntern<DA_DaishoAttrType> systemAttributes;
	
	/** container to store all compound attributes**/
	private DaishoFixedListIntern<DA_DaishoAttrType> compoundAttributes;
	/** list of pre defined attributes **/
	private DaishoFixedListIntern<DA_DaishoAttrType> preDefAttributes;
	/** list of user defined attributes 
	 * TODO: Change type to IDaishoFixedList<DA_DaishoAttrType>**/
	protected DaishoFixedListIntern<DA_DaishoAttrType> userDefAttributes;

        //TODO: Create a method to retrieve the primary key. the two could be merged later!
    private final int PRIMARY_KEY_ID = E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID();
	
    /** List of orderables of the object */
    private HashMap<IOrderableDef, Orderable> orderableMap;
    
    private Set<IIndex> indices;

	/** number of predefined attributes of the object */
	protected int numOfPreDefAttributes;
    
    /** number of user defined attributes of the object 
     * TODO: remove this variable as it never gets modified. */
    protected int numOfUserAttributes;
    
    /**
     * Id of the object type defined in {@link E_DaishoObjType}
     */
	protected final int objType;
	
	//TODO: Remove these and make such attribute access non-static
	protected static Hashtable<Class<?>, PreparedStatement>  prepInsertStatements;
	protected static Hashtable<Class<?>, PreparedStatement>  prepUpdateStatements;
	
    /** the map, where all FK are gathered and mapped to their relation*/
    private HashMap<RelationshipDef, DA_ForeignKeyType> foreignKeyTypeMap;
	
    private IAccessControl accessControlHandler;
    
	// </editor-fold>
	
	
	/**
	 * Constructor
	 * @param objType id of the object type
	 */
	public DO_DaishoObjectType(int objType ) {
		this.objType = objType;
		systemAttributes = new DaishoFixedListIntern<DA_DaishoAttrType>();
		preDefAttributes = new DaishoFixedListIntern<DA_DaishoAttrType>();
		compoundAttributes=  new DaishoFixedListIntern<DA_DaishoAttrType>();
		userDefAttributes= new DaishoFixedListIntern<DA_DaishoAttrType>();
		numOfPreDefAttributes = 0;
		// The static statement caches are replaced by every constructor call, so building any
		// object type drops the PreparedStatements cached by all earlier types without closing
		// them.
		numOfUserAttributes = 0;
		orderableMap = new HashMap<IOrderableDef, Orderable>();
		prepInsertStatements = new Hashtable<Class<?>, PreparedStatement>();
		prepUpdateStatements = new Hashtable<Class<?>, PreparedStatement>();
		// System attributes come from E_DaishoObjectAttr and are added first, so every object type
		// starts with the same five columns in enum order before any pre-defined attribute.
		E_DaishoObjectAttr[] attrList = E_DaishoObjectAttr.values();
		for (int i = 0; i<attrList.length; i++){
			numOfPreDefAttributes ++;
			DA_DaishoAttrType sysAttr = attrList[i].def.createAttrType(this);
			sysAttr.setBSystemAttr(true);
			systemAttributes.add(sysAttr.getAttrID(), sysAttr);
		}
        // At this point preDefAttributes is still empty, so this only creates an empty
        // foreignKeyTypeMap; the real registration happens again at the end of
        // initializeAttributes.
        registerOnRelations();
        accessControlHandler = null;
	}
	
	
	/**
	* Build a SQL table descriptor from the object type.
	*/
	protected DBTableDescriptor buildTableDesc () {
        Schema schema = getSQLSchema();
        String tableName = getSQLTableName();
		DBTableDescriptor ret = new DBTableDescriptor(schema, tableName);
		
		// add system attributes
	    Iterator <DA_DaishoAttrType> it = systemAttributes.iterator();
	    while (it.hasNext()) {
	        DA_DaishoAttrType attrType = it.next();
	        DBTableDescriptor partTableDesc = attrType.getSQLAttrDefinition();
			ret.addAll(partTableDesc.getColumns());
	    }
	    //add primary key
	    DA_DaishoAttrType key = systemAttributes.get(E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID());
	    ret.setPrimaryKeyFields(key.getSQL_ColumnString());
	    
	    // add pre defined attributes
	    it = preDefAttributes.iterator();
	    while (it.hasNext()) {
	        DA_DaishoAttrType attrType = it.next();
	        DBTableDescriptor partTableDesc = attrType.getSQLAttrDefinition();
			ret.addAll(partTableDesc.getColumns());
	    }

	    //TODO: Add compound attributes to the table descriptor?
		return ret;
	}


	/** primary key type of the object */
	public final DA_KeyType getPrimaryKeyType(){
	    return (DA_KeyType) systemAttributes.get(E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID());
	}


    /**
     * @return the counter of all updates for this object in the universe 
     */
    public DA_LongType getUpdateCtrType() {
        return (DA_LongType) systemAttributes.get(E_DaishoObjectAttr.UPDATE_CTR.def.getAttrID());
    }
	
	
	/**
	 * Creates a list with all the attributes
	 * 
	 * @return list of new attribute instances for the given object
	 */
	public final IDaishoFixedList<DA_DaishoAttr> createAttrList (DO_DaishoObject object) {
	    DaishoFixedListIntern<DA_DaishoAttr> attrList = new DaishoFixedListIntern<DA_DaishoAttr>();
	    // add system attributes
	    Iterator <DA_DaishoAttrType> iter = systemAttributes.iterator();
	    while (iter.hasNext()) {
	        DA_DaishoAttrType attrType = iter.next();
	        DA_DaishoAttr attr = attrType.createInstance(object);
	        attrList.add(attrType.getAttrID(), attr);
	    }
	    // add pre defined attributes
	    iter = preDefAttributes.iterator();
	    while (iter.hasNext()) {
	        DA_DaishoAttrType attrType = iter.next();
	        DA_DaishoAttr attr = attrType.createInstance(object);
	        attrList.add(attrType.getAttrID(), attr);
	        if (attrType.isCompoundAttr()) {
                attr.addInternalAttributes(attrList);
	        }
	    }

	    // return list
        // protect attrList from being modified
	    return attrList;
	}

	/**
	 * Built lazily on first call and never reset, so attributes added after the first call do not
	 * appear in the select list or in the insert statement built from it.
	 */
	private String attrListForSelect = "";
	/**
	 * @return all attributes comma separated
	 */
	public String getAttrListforSelect (){
		if (attrListForSelect.isEmpty()){
            // add system attributes
            Iterator <DA_DaishoAttrType> it = systemAttributes.iterator();
            while (it.hasNext()) {
                DA_DaishoAttrType attrType = it.next();
                String columns = attrType.getSQL_ColumnString();
                if (attrListForSelect.isEmpty()) {
                    attrListForSelect = columns;
                } else {
                    attrListForSelect += ", " + columns;
                }
            }
            // add pre defined attributes
            it = preDefAttributes.iterator();
            while (it.hasNext()) {
                DA_DaishoAttrType attrType = it.next();
                String columns = attrType.getSQL_ColumnString();
                // Compares references, not contents, so only an empty string that is the same
                // object as the literal is skipped; this relies on getSQL_ColumnString returning
                // that literal.
                if (columns == "") {
                    // do nothing, if there's no db field, continue with the next one
                }
                else if (attrListForSelect.isEmpty()) {
                    attrListForSelect = columns;
                } else {
                    //as a small help from outside, we're indicating here, which kind of attribute type we're coming from
                    if ( hasAttributes(attrType.getAttrTypeID()) ) {
                        attrListForSelect += ", " + columns;
                    }
                }
            }
	    }
		return attrListForSelect;
	}

	/**
	 * Indicates, whether an attribute has stored attributes.
	 * @param attrTypeID
	 * @return true if attribute has stored attributes, otherwise false
	 */
    protected boolean hasAttributes(E_DA_AttrType attrTypeID) {
        // Only the two related-list kinds count as having no stored column; every other attribute
        // type is treated as stored in this table.
        return attrTypeID != E_DA_AttrType.RELATED_LIST  &&
               attrTypeID != E_DA_AttrType.NM_RELATED_LIST;
    }

    /**
     * Fetch the foreign key type of a relation for this object type
     * @param relationship to search corresponding foreign key type
     * @return the foreign key type of this object type for the relationship
     */
    public DA_ForeignKeyType getForeignKeyType(RelationshipDef relationship){
        // foreignKeyTypeMap only holds relationships found on this type's pre-defined attributes,
        // including compound parts; any other relationship is rejected here instead of returning
        // null.
        if (!foreignKeyTypeMap.containsKey( relationship )){
            throw new IllegalArgumentException("relationship " + relationship + " not registered in a ForeignKeyType!");
        }
        return foreignKeyTypeMap.get(relationship);
    }
	
	public String getSQLFullTablename(){
		return getSQLSchema() + "." + getSQLTableName() ;
	}
	/**
     * Fetch the handler for this object-type
     * 
	 * @return the object handler of this object
	 */
	public abstract DH_DaishoObjectHandler getHandler();

	/**
	 * @return object type given in E_DaishoObjType (value of enumeration)
	 */	
	public int getObjType() {
		return objType;
	}
	
	/**
	 * Mapping method from int to string.
	 * @return string representation of the object type, as defined in the enumeration E_DaishoObjType.
	 */	
	public String getObjTypeString() {
		
		// Linear search over the enum; returns null when objType matches no constant.
		for ( E_DaishoObjType value : E_DaishoObjType.values() ) {
			if (value.id == objType) {
				return value.toString();
			}
		}
		return null;
	}
	
	/**
	 * @return database prefix
	 */
	final public String getDBPrefix() { 
		// Example: an object type with id 3 gets the prefix "O3_".
		return "O" + getObjType() + "_";
	};
	
	/**
	 * @return database Schema of the object
	 */
	abstract public Schema getSQLSchema();
	
	/**
	 * @return tablename without Prefix of the object 
	 */
	abstract public String getSQLTableName();

	/**
    * List of orderables of the object
    */
    public Orderable getOrderable(IOrderableDef def) {
        return orderableMap.get(def);
    };

    /**
     * @return new object type specific DaishoObject
     */
    abstract public DO_DaishoObject createNewObj();

	/**
	 * Helper to initialize the attributes - should be considered temporary
	 * @param attrDefs
	 * @param orderableDefs
	 */
	@Deprecated
    protected final void initializeAttributes(List<DA_AttrDef> attrDefs, IOrderableDef[] orderableDefs) {
	    initializeAttributes(attrDefs, orderableDefs, null);
	}

	/**
	 * Helper to initialize the attributes - should be considered temporary
	 * @param attrDefs
	 */
    protected final void initializeAttributes(List<DA_AttrDef> attrDefs) {
        initializeAttributes(attrDefs, null, null);
    }
	    
    /**
     * Helper to initialize the attributes
     * 
     * @param attrDefs - list of attribute definitions, order is essential
     * @param orderableDefs - list of orderables on the object
     * @param indexDefs - list of indices on the object
     */
	protected final void initializeAttributes(List<DA_AttrDef> attrDefs, IOrderableDef[] orderableDefs, IIndexDef[] indexDefs) {
	    //copy attribute IDs into attrList
        for(DA_AttrDef attrDef : attrDefs) {
            // The counter already includes the five system attributes from the constructor, so
            // after three attribute definitions it reads 8, not 3.
            numOfPreDefAttributes ++;
            DA_DaishoAttrType preDefAttr = attrDef.createAttrType(this);
            preDefAttr.setBSystemAttr(false);
            // Attributes are keyed by their attribute ID; the list order decides column order in
            // the table, the select list and the insert and update statements, so the order of
            // attrDefs must stay stable.
            preDefAttributes.add(preDefAttr.getAttrID(), preDefAttr);
            // Parts of a compound attribute are also kept in compoundAttributes so getAttrType can
            // find them by ID, though buildTableDesc adds no columns for them.
            if (preDefAttr.isCompoundAttr()) {
                Iterator<DA_DaishoAttrType> itCompoundAttr = preDefAttr.getCompoundAttrTypes().iterator();
                while (itCompoundAttr.hasNext()) {
                    DA_DaishoAttrType compoundAttr = itCompoundAttr.next();
                    compoundAttributes.add(compoundAttr.getAttrID(), compoundAttr);
                }
            }
        }
        if (orderableDefs!= null){
    		for (IOrderableDef orderableDef:orderableDefs){
    			orderableMap.put(orderableDef, orderableDef.createOrderable(this));
    		}
    	}
    	// indices is only created here, so an object type that never calls initializeAttributes
    	// keeps it null; initObjUserIndices checks for that, initObjectDBStructure does not.
    	indices = new HashSet<IIndex>();
    	if (indexDefs != null){
    	    for (IIndexDef newIndex : indexDefs){
    	        indices.add(newIndex.createIndex(this));
    	    }
    	}
    	// Runs again after the pre-defined attributes exist and rebuilds foreignKeyTypeMap from
    	// scratch, so each foreign key is registered with the Relationship_Registry under this
    	// object type.
    	registerOnRelations();
	}
	
	public boolean initObjectDBStructure(Connection connection) {
	    boolean ret = true;

	    String tablename = getSQLTableName();
	    Schema schema = getSQLSchema();
        //Initialize the database with structures.
	    if (DBUtils.tableExists(connection, schema, tablename)) {
	        // A type mismatch only gets logged, so ret stays true; the result only reports success
	        // here.
	        ret = verifyTableStructure(connection);
	    } else {
	        DBTableDescriptor tableDesc = buildTableDesc();
	        DBUtils.createTable(connection, tableDesc);
	    }

	    for ( IIndex index : indices){
	          // Example: object type 3 with index id 2 gives the name "I3_2", so the index id must
	          // be unique within one object type.
	          String indexName = "I"+getObjType() + "_" + index.getIndexID();
	        // Obsolete indices are dropped if still present, so keeping an obsolete entry in the
	        // index list removes the index from existing databases.
	        if (! index.isObsolete()) {
	            if (!DBUtils.indexExists(connection, schema, tablename, indexName)){
	                String query = "CREATE INDEX " + indexName + " ON " + getSQLFullTablename() + " (" + index.getIndexString() + ")";
	                DBUtils.executeCommand(connection, query);
	            }
	        } else {
                if (DBUtils.indexExists(connection, schema, tablename, indexName)) {
                    String query = "DROP INDEX " + schema + "." + indexName;
                    DBUtils.executeCommand(connection, query);
                }
            }
        }
	    
	    return ret;
	}
	
	private boolean verifyTableStructure(Connection connection) {
	    boolean ret = true;
	    DBTableDescriptor objDesc = buildTableDesc();
        HashMap<String, DaishoColumnStructure> currTable = null;
        currTable = DBUtils.getTableStructure(connection, getSQLSchema(), getSQLTableName());
        logger.debug("Verifying table: " + getSQLTableName());
        for (DaishoDataType daishoObjAttr : objDesc.getColumns()){ //iterate over all attributes of daisho object
            // Column names from the database are looked up in upper case with the English locale,
            // which keeps the match independent of the default locale.
            String attrName = daishoObjAttr.getName().toUpperCase(Locale.ENGLISH);
            if (currTable.containsKey(attrName)) { //if db contains the attribute
                DaishoColumnStructure currColumn = currTable.get(attrName);
                // The type is compared by prefix, so a declared type such as a length-bearing
                // VARCHAR matches a stored type of VARCHAR.
                if (!(daishoObjAttr.getType().startsWith(currColumn.getType()))){ //check data types from attribute
                    //TODO: This has to be corrected in a later version, since we will need to merge content
                    logger.error("Error: different table definitions! Table:" + getSQLFullTablename() + " " + currColumn.getType() + " " + daishoObjAttr.getType());
                } else {
                    if (daishoObjAttr instanceof DT_StringType) {
                        DT_StringType dtStringType = (DT_StringType) daishoObjAttr;
                        // String columns are only widened, never narrowed, so shortening a length
                        // in the definition leaves existing tables as they are.
                        if (dtStringType.getLength() > currColumn.getPrecision()) {
                            logger.debug("Need to adjust length: different types! " + currColumn.getType() + " " + daishoObjAttr.getType());
                            DBUtils.alterWidth(connection, getSQLSchema(), getSQLTableName(), dtStringType);
                        }
                    }
                    //else: nothing to do! We cannot shrink string lengths without risking data corruption.
                }
            } else {
                logger.debug("Need to add column: " + daishoObjAttr.getName());
                // New attributes are added as columns; columns no longer defined are left in the
                // table.
                DBUtils.addColumn(connection, getSQLSchema(), getSQLTableName(), daishoObjAttr);
            }
        }
        return ret;
	}
	
	private final void registerOnRelations (){
        Iterator<DA_DaishoAttrType> it = preDefAttributes.iterator();
        
        foreignKeyTypeMap = new HashMap<RelationshipDef, DA_ForeignKeyType>();
        
        Relationship_Registry rr = Relationship_Registry.getInstance();
        while (it.hasNext()){
            DA_DaishoAttrType attr = it.next();
            processRegisterOnRelations(attr,  foreignKeyTypeMap,  rr);
            if (attr.isCompoundAttr()) {
                Iterator<DA_DaishoAttrType> itCompoundAttr = attr.getCompoundAttrTypes().iterator();
                while (itCompoundAttr.hasNext()) {
                    DA_DaishoAttrType compoundAttr = itCompoundAttr.next();
                    processRegisterOnRelations(compoundAttr,  foreignKeyTypeMap,  rr);
                }
            }
        }
	}
    
	/**
	 * Method for register Relations
	 * 
	 * @param attr
	 * @param foreignKeyTypeMap
	 * @param rr
	 */
    private final void processRegisterOnRelations(DA_DaishoAttrType attr, java.util.HashMap<RelationshipDef, DA_ForeignKeyType> foreignKeyTypeMap, Relationship_Registry rr) {
        // The object type holding the foreign key column is the N side of a one-to-N relationship
        // and the right side of a one-to-one relationship.
        if (attr.getAttrTypeID()== E_DA_AttrType.FOREIGN_KEY) {
            assert ((DA_ForeignKeyType) attr).getRelationship()!=null;
            DA_ForeignKeyType fkType = (DA_ForeignKeyType) attr;           
            if (fkType.getRelationship().relType == E_RelationshipType.ONE_TO_N) {
                rr.setPart(fkType.getRelationship().id, E_RelationshipPart.N, this);
            } else if (fkType.getRelationship().relType == E_RelationshipType.ONE_TO_ONE) {
                rr.setPart(fkType.getRelationship().id, E_RelationshipPart.ONE_TO_ONE_RIGHT, this);
            }
            foreignKeyTypeMap.put(fkType.getRelationship(), fkType);
            
        } else if (attr.getAttrTypeID() == E_DA_AttrType.FOREIGN_KEY_EMPTY) {
            assert ((DA_ForeignKeyForOneToOneType) attr).getRelationship()!=null;
            DA_ForeignKeyForOneToOneType fkType = (DA_ForeignKeyForOneToOneType) attr;
            rr.setPart(fkType.getRelationship().id, E_RelationshipPart.ONE_TO_ONE_LEFT, this);
            foreignKeyTypeMap.put(fkType.getRelationship(), fkType);
            
        
        }else if ( !hasAttributes(attr.getAttrTypeID()) ) {
            if (attr instanceof DA_RelatedListType){
                 rr.setPart(((DA_RelatedListType)attr).getRelationship().id, E_RelationshipPart.ONE, this);
            } else if (attr instanceof DA_NMRelatedListType) {
                DA_NMRelatedListType type = ((DA_NMRelatedListType)attr);
                rr.setPart(type.getRelationship().id, type.getRelSide(), this);
            } else {
                // Any other attribute type without a stored column is unexpected here; this only
                // fails when assertions are enabled.
                assert false;
            }
             
        }
    }

	 /**
     * Fetch the attribute with the given interface-id from the object type
     * @param id interfaceID of the attribute.
     * @return the attribute type with the given id
     */
    public DA_DaishoAttrType getAttrType(int id) {
        // Lookup order is pre-defined, then system, then compound attributes, so a pre-defined
        // attribute shadows another with the same ID.
        if (preDefAttributes.contains(id)){
            return preDefAttributes.get(id);
        }
        if (systemAttributes.contains(id)){
            return systemAttributes.get(id);
        }
        return compoundAttributes.get(id);
                
    }
    
    public DA_DaishoAttrType getAttrType(DA_AttrDef def){
        return getAttrType(def.getAttrID());
    }
    
    public DA_DaishoAttrType getAttrType(IAttributeDefinition def){
        return getAttrType(def.getDef());
    }

    /**
     * Create and return the prepared statement for inserting data into the object.
     * Will be created once and be cached so later creation will be prevented.
     * @param conn connection used to prepare the statement
     * @return PreparedStatement
     * @throws SQLException
     */
    public PreparedStatement getInsertPS(Class<?> myclass, Connection conn) throws SQLException{
        PreparedStatement insertStatement;
        // Cached per class in a static table shared by every object type and tied to the
        // connection first passed in; later calls with a different connection still get the first
        // statement.
        if (!prepInsertStatements.containsKey(myclass)) {
            //first create prepared statement with questionmarks (placeholders)
            String insertStr = "INSERT INTO " + getSQLFullTablename() + " (" + getAttrListforSelect() + ") ";
            String wildcards = "";
            Iterator <DA_DaishoAttrType> it = systemAttributes.iterator();
            while (it.hasNext()) {
                DA_DaishoAttrType attrType = it.next();
                // Again a reference comparison with the literal; the first system attribute
                // decides whether later ones get a leading comma.
                if (wildcards == "") {
                    wildcards = attrType.getSQL_WildcardString();
                } else  if (attrType.getSQL_WildcardString() != "") {
                        wildcards = wildcards + ", " + attrType.getSQL_WildcardString();
                    }
            }
            
            // add pre defined attributes
            it = preDefAttributes.iterator();
            while (it.hasNext()) {
                DA_DaishoAttrType attrType = it.next();
                if (wildcards == "") {
                    wildcards = attrType.getSQL_WildcardString();
                } else {
                    // Placeholders must line up one-to-one with the column list from
                    // getAttrListforSelect, so the same related-list filter is applied here.
                    if (hasAttributes(attrType.getAttrTypeID())) {
                        if (attrType.getSQL_WildcardString() != "") {
                            wildcards = wildcards + ", " + attrType.getSQL_WildcardString();
                        }
                    }
                }
            }

            insertStr += " values (" + wildcards + ")";

            insertStatement = conn.prepareStatement(insertStr);
            prepInsertStatements.put(myclass, insertStatement);
        } else {
            insertStatement = prepInsertStatements.get(myclass);
        }
        return insertStatement;
    }
        
    public PreparedStatement getUpdatePS(Class<?> myclass, Connection conn) throws SQLException{
        PreparedStatement updateStatement;
        // Like the insert statement, cached per class in a static table and bound to the first
        // connection.
        if (!prepUpdateStatements.containsKey(myclass)) {
            String updateStr = "UPDATE " + getSQLFullTablename() + " SET ";
            // add system attributes
            boolean bFirst = true;
            Iterator <DA_DaishoAttrType> it = systemAttributes.iterator();
            while (it.hasNext()) {
                DA_DaishoAttrType attrType = it.next();
                // The first system attribute is always appended even if its update string is
                // empty; later ones are skipped when empty.
                if (bFirst) {
                    updateStr += attrType.getSQL_UpdateString_w_Wildcard();
                    bFirst = false;
                } else if (attrType.getSQL_UpdateString_w_Wildcard() != "") {
                    updateStr += ", " + attrType.getSQL_UpdateString_w_Wildcard();
                }
            }
            
            // add pre defined attributes
            it = preDefAttributes.iterator();
            while (it.hasNext()) {
                DA_DaishoAttrType attrType = it.next();
                if (hasAttributes(attrType.getAttrTypeID())) {
                    if ( attrType.getSQL_UpdateString_w_Wildcard() != "")
                        updateStr += ", " + attrType.getSQL_UpdateString_w_Wildcard();
                }
            }
                
            // The primary key parameter is the last placeholder, after all SET values.
            updateStr += " WHERE " + getPrimaryKeyClauseWithParams();
            updateStatement = conn.prepareStatement(updateStr);
            prepUpdateStatements.put(myclass, updateStatement);
        } else {
            updateStatement = prepUpdateStatements.get(myclass);
        }
        return updateStatement;
    }
    
    
    /** This method is overriding the object function toString */
    @Override
    public String toString() {
        return this.getClass().toString();
    }

    public int getNumOfPreDefAttributes() {
        return numOfPreDefAttributes;
    }

    /**
     * @TODO make this method abstract and implement in each object type
     */
    public IOrderableDef getOrderableDef(String id){
        return null;
    }
    
    public DaishoFixedListIntern<DA_DaishoAttrType> getAttrList(){
        return preDefAttributes;
    }

    /**
     * Initializes the foreign key constraints for the object type, when the object type has any foreign keys.
     * @param connection
     */
    public void initObjForeignKeyIndices(Connection connection) {
        Iterator<DA_DaishoAttrType> it = preDefAttributes.iterator();
        while (it.hasNext()) {
            DA_DaishoAttrType attrType = it.next();
            if (attrType.getAttrTypeID() == E_DA_AttrType.FOREIGN_KEY) {
                initForeignKeyIndex((DA_ForeignKeyType) attrType, connection);
            }
        }
    }

    /**
     * Adds the foreign key constraint for the given attribute, if it does not exist yet.
     * @param attrType foreign key type, which needs the constraint
     * @param connection
     */
    private void initForeignKeyIndex(DA_ForeignKeyType attrType, Connection connection) {
        Relationship_Registry rel_registry = Relationship_Registry.getInstance();
        RelationshipDef relDef = attrType.getRelationship();
        // Stays null for relationship types other than one-to-N and one-to-one, and the constraint
        // name below then throws a NullPointerException.
        DO_DaishoObjectType onePart = null;
        //For one-to-one relationships, check which side holds the FK
        if (relDef.relType == E_RelationshipType.ONE_TO_N) {
            onePart = rel_registry.getPart(relDef.id, E_RelationshipPart.ONE);
        } else if (relDef.relType == E_RelationshipType.ONE_TO_ONE) {
            // For one-to-one the referenced table is the opposite side from the one this type was
            // registered on.
            E_RelationshipPart side = rel_registry.getSide(this, relDef.id);
            if (side == E_RelationshipPart.ONE_TO_ONE_LEFT) {
                onePart = rel_registry.getPart(relDef.id, E_RelationshipPart.ONE_TO_ONE_RIGHT);
            } else {
                onePart = rel_registry.getPart(relDef.id, E_RelationshipPart.ONE_TO_ONE_LEFT);
            }
        }
        // Example: tables ACTION and CONTACT give "FK_ACTION_CONTACT", so two foreign keys from
        // one table to the same table share one name and only the first gets created.
        String constraintName = "FK_" + getSQLTableName() + "_" + onePart.getSQLTableName();
        if (!DBUtils.constraintExists(connection, this.getSQLSchema(), getSQLTableName(), constraintName)){
            String query = "ALTER TABLE " + getSQLFullTablename() + " ADD CONSTRAINT " + constraintName 
                    + " FOREIGN KEY (" + attrType.getSQL_ColumnString() + ") "
                    + " REFERENCES " + onePart.getSQLFullTablename() + "(" 
                    + onePart.getAttrType(E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID()).getSQL_ColumnString() + ") ";
            // Extra options from the attribute, if any, are appended after the REFERENCES clause.
            if (attrType.getSQL_dbOptions() != null) {
                query += " " +   attrType.getSQL_dbOptions();
            }
            logger.debug("Query: " + query);
            DBUtils.executeCommand(connection, query);
        }
    }

    public IAccessControl getAccessControlHandler() {
        return accessControlHandler;
    }

    /**
     * @return the type of database connection to use once the table paging starts
     */
    public DBConnectionType getPagingConnectionType() {
        return DBConnectionType.DEFAULT;
    }

    /**
     * Initializes the indices over the set of attributes or expressions stored in different columns,
     * provided by the {@link DO_DaishoObjectType#indices} variable.
     * Each index has an ID, used to uniquely identify it as well as to build the index name.
     * If the index does not exists it will be created, if it exists no action is needed.
     * 
     * @param connection - the JDBC interface for the DB.
     */
    public void initObjUserIndices(Connection connection) {
        if (indices == null) {
            return;
        }
        for ( IIndex index : indices) { 
            // Named from the table name, unlike initObjectDBStructure which uses the object type
            // id, so the two methods create separately named indices.
            String indexName = "IND_"+ getSQLTableName() + "_" + index.getIndexID();
            // The name is upper-cased with the English locale both for the lookup and for creation
            // so the check matches the stored name.
            if (!DBUtils.indexExists(connection, getSQLSchema(), this.getSQLTableName(), indexName.toUpperCase(Locale.ENGLISH))) {
                String unique = "";
                if (index.isUnique()) {unique = " UNIQUE ";}
                String query = "CREATE " + unique + "INDEX " + indexName.toUpperCase(Locale.ENGLISH) +" ON " +
                        getFullSQLTableName() + " " + "(" + index.getIndexString()+ ")";
                DBUtils.executeCommand(connection, query);
          }
        }
    }
    
    private String getFullSQLTableName() {
        return getSQLSchema().getName() + "." + getSQLTableName();
    }

    
    //------------------Filter Section---------------------------
    
    
    
    /**
     * build the SQL clause for the objects primary key
     * 
     * @return the SQL clause for primary key matching
     */
    public String getPrimaryKeyClauseWithParams(){
        // Builds an equality clause on the primary key column with a parameter placeholder, used
        // as the WHERE part of the update statement.
        return new BLeafFilter(getAttrType(PRIMARY_KEY_ID),E_FilterOp.EQ).getExpression();
    }

    
    @Override
    protected void finalize() throws Throwable {
        // Closes every cached statement in the shared static tables, including those still used by
        // other object types.
        Enumeration<PreparedStatement> elements = prepInsertStatements.elements();
        PreparedStatement ps;
        while(elements.hasMoreElements()){
            ps = elements.nextElement();
            if (!ps.isClosed()){
                ps.close();
            }
        }
        elements = prepUpdateStatements.elements();
        while(elements.hasMoreElements()){
            ps = elements.nextElement();
            if (!ps.isClosed()){
                ps.close();
            }
        }
        super.finalize();
    }
    
    

    // <editor-fold defaultstate="collapsed" desc=" inner enums">
    /**
    * Enumeration of all System Attributes. <br>
    * used by {@link DO_DaishoObjectType}.
     * default: USER_ID, PRIMARY_KEY, LOCAL_OBJ_TYPE, UPDATE_CTR, TIMESTAMP_MODIFIED
	 * 
    */
    protected enum E_DaishoObjectAttr implements IAttributeDefinition{
    	/**
    	 * Attribute IDs 1 to 5 are used as keys in systemAttributes; pre-defined attributes must
    	 * use other IDs so getAttrType returns the right one.
    	 */
    	USER_ID (new DA_AttrDef(E_DA_AttrType.PERSON_ID, 1, "USER_ID", "Daisho User ID", "")),
    	/**
    	 * The primary key has an empty column name here, so its column name comes from the key
    	 * type itself.
    	 */
    	PRIMARY_KEY (new DA_AttrDef(E_DA_AttrType.KEY, 2, "", "Unique object identifier in the Daisho Universe", "")),
    	LOCAL_OBJ_TYPE (new DA_AttrDef(E_DA_AttrType.LONG, 3, "LOCAL_OBJ_TYPE", "Unique local object type identifier", "")),
    	UPDATE_CTR (new DA_AttrDef(E_DA_AttrType.LONG, 4, "UPDATE_CTR", "Unique Counter for all local update operations", "")),
    	TIMESTAMP_MODIFIED (new DA_AttrDef (E_DA_AttrType.LONG, 5, "TIMESTAMP_MODIFIED", "Timestamp of last modification", ""));

    	public DA_AttrDef def;
    	
    	@Override
		public DA_AttrDef getDef() {
			return def;
		}
    	
    	E_DaishoObjectAttr (DA_AttrDef _def) {
            this.def = _def;
        }
    }
  
  public enum E_DaishoObjectOrderables {
      PRIMARY_KEY (new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoObjectAttr.PRIMARY_KEY.def}));
      
      public final IOrderableDef def;
      E_DaishoObjectOrderables (IOrderableDef def) {
          this.def = def;
      }
      
      /**
       * Returns a new array each call, in enum declaration order.
       */
      public static IOrderableDef[] getOrderableDefs () {
        E_DaishoObjectOrderables[] values = values();
        IOrderableDef[] ret = new IOrderableDef[values.length];
        for (int i = 0 ; i < values.length ; i++){
            ret[i] = values[i].def;
        }
        return ret;
      }
};
// </editor-fold>
}
