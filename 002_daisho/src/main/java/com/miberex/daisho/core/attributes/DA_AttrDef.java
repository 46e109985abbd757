package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.E_RelationshipType;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * A definition of an attribute of an object type. This is an auxiliary class to
 * define the attributes of an object type and is basically the first part of a
 * DA_DaishoAttrType-Object. It contains the type of the attribute, an id, a name, a
 * description and some internal options like length, visibility...
 */
public class DA_AttrDef implements Orderable {
  private static Logger logger = Logger.getLogger(DA_AttrDef.class);

  /**
   * the type of the attribute
   */
  private final E_DA_AttrType type;

  /**
   * a identifier of the attribute inside the object
   */
  private final int attrID;

  /**
   * the name of the attribute
   */
  private final String name;

  /**
   * a description of the attribute
   */
  private final String desc;

  /**
   * db-options
   */
  private final String options;

  /**
   * is set, when the attribute is a string with predefined length
   */
  private final Integer length;

  /**
   * is set, when the attribute is a codestable with predefined handler
   */

  private final CT_Handler ct_handler;
  /**
   * is set, when the attribute is a codestable with predefined table
   */
  private final String ct_Tablename;

  /**
   * the relationship definition to build up a foreign key attribute.
   */
  private final RelationshipDef relationship;

  /**
   * the side of the relationship for the n:m relationship
   */
  private final E_RelationshipPart relSide;

  /**
   * A function for the calc type
   */
  private ICalcTypeValueFunction calcFunc;

  /**
   * constructor
   * 
   * @param type the type of the attribute
   * @param attrID the id of the attribute
   * @param name the name of the attribute
   * @param desc the description of the attribute
   * @param options the options (i.e. db-attribute)
   */
  public DA_AttrDef(E_DA_AttrType type, int attrID, String name, String desc,
      String options) {
    this.type = type;
    this.attrID = attrID;
    this.name = name;
    this.desc = desc;
    this.options = options;

    // Length is 0 rather than null, so string and certificate types built from this constructor
    // receive 0.
    length = 0;
    ct_handler = null;
    // An empty table name and a null handler mark a definition without a codes table.
    ct_Tablename = "";
    relationship = null;
    relSide = null;
  }

  /**
   * constructor
   * 
   * @param type the type of the attribute
   * @param attrID the id of the attribute
   * @param name the name of the attribute
   * @param desc the description of the attribute
   * @param options the options (i.e. db-attribute)
   * @param length the length of the attribute
   */
  public DA_AttrDef(E_DA_AttrType type, int attrID, String name, String desc,
      String options, Integer length) {
    this.type = type;
    this.attrID = attrID;
    this.name = name;
    this.desc = desc;
    this.options = options;
    // The length is passed on unchanged and may be null, since it is an Integer.
    this.length = length;

    ct_handler = null;
    ct_Tablename = "";
    relationship = null;
    relSide = null;

  }

  /**
   * constructor: create a relationship type
   * 
   * @param type the type of the attribute
   * @param attrID the id of the attribute
   * @param name the name of the attribute
   * @param desc the description of the attribute
   * @param options the options (i.e. db-attribute)
   * @param relationship the relationship definition
   */
  public DA_AttrDef(E_DA_AttrType type, int attrID, String name, String desc,
      String options, RelationshipDef relationship) {
    this.type = type;
    this.attrID = attrID;
    this.name = name;
    this.desc = desc;
    this.options = options;
    length = 0;

    ct_handler = null;
    ct_Tablename = "";
    this.relationship = relationship;
    relSide = null;
  }

  /**
   * constructor: Create a relationship type for an n:m relationship
   * 
   * @param type the type of the attribute
   * @param attrID the id of the attribute
   * @param name the name of the attribute
   * @param desc the description of the attribute
   * @param options the options (i.e. db-attribute)
   * @param relationship the relationship definition
   * @param relSide the side of the n:m relationship
   */
  public DA_AttrDef(E_DA_AttrType type, int attrID, String name, String desc,
      String options, RelationshipDef relationship, E_RelationshipPart relSide) {
    this.type = type;
    this.attrID = attrID;
    this.name = name;
    this.desc = desc;
    this.options = options;
    length = 0;

    ct_handler = null;
    ct_Tablename = "";

    // These asserts run only with assertions enabled; otherwise a relationship of another type, or
    // a side other than LEFT or RIGHT, is stored unchecked.
    assert (relationship.relType == E_RelationshipType.N_TO_M);
    this.relationship = relationship;
    assert (relSide == E_RelationshipPart.LEFT)
        || (relSide == E_RelationshipPart.RIGHT) : "a side of an n:m-relation must have the part LEFT or RIGHT!";
    this.relSide = relSide;
  }

  /**
   * constructor: special constructor for the codestable fix attribute type
   * 
   * @param type the type of the attribute
   * @param attrID the id of the attribute
   * @param name the name of the attribute
   * @param desc the description of the attribute
   * @param tablename the tablename of the codestablefix attribute
   * @param options the options (i.e. db-attribute)
   * @param handler the codestable handler
   */
  public DA_AttrDef(E_DA_AttrType type, int attrID, String name, String desc,
      String tablename, String options, CT_Handler handler) {
    // In this signature the table name comes before the options, so callers must not swap the two
    // strings.
    this.type = type;
    this.attrID = attrID;
    this.name = name;
    this.desc = desc;
    this.options = options;
    length = 0;

    ct_handler = handler;
    ct_Tablename = tablename;
    relationship = null;
    relSide = null;

  }

  /**
   * constructor: special constructor for the calc attribute type
   * 
   * @param type the type of the attribute
   * @param newAttrID the id of the attribute
   * @param name the name of the attribute
   * @param desc the description of the attribute
   * @param calcFunc the function calculating the value
   */
  public DA_AttrDef(E_DA_AttrType type, int newAttrID, String name, String desc,
      ICalcTypeValueFunction calcFunc) {
    this.type = type;
    attrID = newAttrID;
    this.name = name;
    this.desc = desc;

    // A calc definition has empty options and a null table name, not an empty one as in the other
    // constructors; calcFunc is set only by this constructor and stays null otherwise.
    options = "";
    length = 0;
    this.calcFunc = calcFunc;

    ct_handler = null;
    ct_Tablename = null;
    relationship = null;
    relSide = null;
  }

  /**
   * Returns the attrID.
   * 
   * @return the attrID
   */
  public int getAttrID() {
    return attrID;
  }

  /**
   * Returns the desc.
   * 
   * @return the desc
   */
  public String getDesc() {
    return desc;
  }

  /**
   * Returns the length.
   * 
   * @return the length
   */
  public Integer getLength() {
    return length;
  }

  /**
   * Returns the name.
   * 
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the options.
   * 
   * @return the options
   */
  public String getOptions() {
    return options;
  }

  /**
   * This method creates a new DA_DaishoAttrType object using it's type, id,
   * name, description and options.
   * 
   * @param objType the object type, the attribute should be created
   * @return the created attribute type object
   */
  public DA_DaishoAttrType createAttrType(DO_DaishoObjectType objType) {
    // ret stays null for FLOAT, EMAIL, PHONE, FAX and any type without a case, so callers get null
    // after at most a log entry.
    DA_DaishoAttrType ret = null;

    // Switching on a null type throws a NullPointerException.
    switch (type) {
    case STRING:
      // Only STRING and CERTIFICATE use the length; only REPEAT_ENTRY, FOREIGN_KEY, RELATED_LIST,
      // NM_RELATED_LIST and FOREIGN_KEY_EMPTY use the relationship.
      ret = new DA_StringType(objType, attrID, name, desc, options, length);
      break;
    case INT:
      ret = new DA_IntType(objType, attrID, name, desc, options);
      break;
    case DATE:
      ret = new DA_DateType(objType, attrID, name, desc, options);
      break;
    case DATETIME:
      ret = new DA_DateTimeType(objType, attrID, name, desc, options);
      break;
    case FLOAT:
      logger.error("FLOAT type not yet supported!");
      break;
    case EMAIL:
      logger.error("EMAIL type not yet supported!");
      break;
    case PHONE:
      logger.error("PHONE type not yet supported!");
      break;
    case FAX:
      logger.error("FAX type not yet supported!");
      break;
    case TIME:
      ret = new DA_TimeType(objType, attrID, name, desc, options);
      break;
    case CODESTABLEFIX:
      ret = new DA_CodestableFixType(objType, attrID, name, desc, ct_Tablename,
          options, ct_handler);
      break;
    case LONG:
      ret = new DA_LongType(objType, attrID, name, desc, options);
      break;
    case TIMESTAMP:
      ret = new DA_TimestampType(objType, attrID, name, desc, options);
      break;
    case REPEAT_ENTRY:
      ret = new DA_RepeatEntryType(objType, attrID, name, desc, options, relationship);
      break;
    case BOOLEAN:
      ret = new DA_Boolean_Type(objType, attrID, name, desc, options);
      break;
    case FOREIGN_KEY:
      ret = new DA_ForeignKeyType(objType, attrID, name, desc, options, relationship);
      break;
    case RELATED_LIST:
      ret = new DA_RelatedListType(objType, attrID, name, desc, options, relationship);
      break;
    case COLOR:
      ret = new DA_ColorType(objType, attrID, name, desc, options);
      break;
    case KEY:
      ret = new DA_KeyType(objType, attrID, name, desc, options);
      break;
    case NM_RELATED_LIST:
      // Only this case uses relSide, which only the n:m constructor sets.
      ret = new DA_NMRelatedListType(objType, attrID, name, desc, options, relationship, relSide);
      break;
    case FOREIGN_KEY_EMPTY:
      ret = new DA_ForeignKeyForOneToOneType(objType, attrID, name, desc, options, relationship);
      break;
    case BLOB:
      ret = new DA_Blob_Type(objType, attrID, name, desc, options);
      break;
    case CERTIFICATE:
      ret = new DA_Certificate_Type(objType, attrID, name, desc, options, length);
      break;
    case PERSON_ID:
      ret = new DA_PersonID_Type(objType, attrID, name, desc, options);
      break;
    case ACCESS_RIGHTS:
      ret = new DA_AccessControlRights_Type(objType, attrID, name, desc, options);
      break;
    case CONTACT_NAME:
      ret = new DA_ContactNameType(objType, attrID, name, desc, options);
      break;
    case CALC:
      // The calc type gets the function instead of db options.
      ret = new DA_CalcType(objType, attrID, name, desc, calcFunc);
      break;
    case FILE:
      ret = new DA_File_Type(objType, attrID, name, desc, options);
      break;
    case CLOB:
      ret = new DA_Clob_Type(objType, attrID, name, desc, options);
      break;
    }

    return ret;
  }

  /* (non-Javadoc)
   * @see com.miberex.daisho.core.interfaces.Orderable#getStringForOrderByStatement
   */
  public String getStringForOrderByStatement(E_OrderModifier modifier) {
    // Locale.ENGLISH keeps the upper-casing independent of the default locale, e.g. "i" stays "I"
    // under a Turkish locale. An attribute "name" with a modifier whose sql is "DESC" gives "NAME
    // DESC".
    return new StringBuilder().append(getName().toUpperCase(Locale.ENGLISH)).append(" ").append(modifier.sql).toString();
  }

    /**
     * @return the type
     */
    public E_DA_AttrType getType()
    {
        return type;
    }
}
