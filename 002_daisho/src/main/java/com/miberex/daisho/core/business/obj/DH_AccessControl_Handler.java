/*
 * Builds SQL fragments and queries for access control records and reads those records back.
 * getRestrictionClause builds a WHERE fragment that keeps rows whose linked contact has a given
 * person id. Subclasses can override protected hooks to add an object clause, extra table names
 * and conditions. getLeftOuterJoinWithAccessControl joins an action, contact or context table with
 * the access records and pairs each loaded object with its access record. getAccessRights,
 * revokeAccess and getContacts query access records through getAll, and the first two use the
 * filter from generateContact_ObjectType_Object_Filter. One lazily created instance is shared by
 * all callers.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DO_AccessControlType.E_DaishoAccessControlAttr;
import com.miberex.daisho.core.business.obj.DO_Contact_Type.E_DaishoContactAttr;
import com.miberex.daisho.core.interfaces.IAccessControl;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DH_AccessControl_Handler extends DH_DaishoObjectHandler {
  private Logger log = Logger.getLogger(DH_AccessControl_Handler.class);
  private DO_AccessControlType accessControlType = DO_AccessControlType.getInstance();

  private static DH_AccessControl_Handler instance = null;

  private DH_AccessControl_Handler() {
    super();
  }

  /**
   * Creates the instance on the first call and returns the same instance on every later call,
   * whatever the calling thread.
   */
  public static DH_AccessControl_Handler getInstance() {
    if (instance == null) {
      instance = new DH_AccessControl_Handler();
    }
    return instance;
  }

  /**
   * returns the real accessControlType instance
   */
  @Override
  public DO_DaishoObjectType getType() {
    return this.accessControlType;
  }

  /**
   * Example: with the default object hook the result is "(" + person clause + ")", and a subclass
   * clause X gives "(X AND person clause)". The service type is passed to the object hook and also
   * decides whether a branch is appended.
   */
  public String getRestrictionClause(E_DAISHO_SERVICE_TYPE service_type,
      DO_DaishoObjectType objType, Integer remotePersonID) {
    String persRestrictClause = getPersonRestrictClause(remotePersonID);
    // An empty object clause is left out, so only the person clause remains.
    String objClause = getObjectRestrictionClause(service_type, objType);
    String ret = "("
        + (objClause == null || objClause.isEmpty() ? "" : objClause + " AND ")
        + persRestrictClause
        + ")";

    // append whatever needs to be appended
    switch (service_type) {
      case CAL_MAIN:
        // The OR branch is added only when getCAL_MAIN_RestrictionClause returns a clause.
        String calMainClause =
            getCAL_MAIN_RestrictionClause(service_type, remotePersonID, persRestrictClause);
        if (calMainClause != null) {
          ret = "(" + ret + " OR " + calMainClause + ")";
        }
        break;
      default:
        break;
    }
    return ret;
  }

  private String getPersonRestrictClause(Integer remotePersonID) {
    DO_Contact_Type contactType = DO_Contact_Type.getInstance();

    // The join condition ties the access record's contact id to the contact's primary key. The
    // person filter then keeps only contacts whose person id equals remotePersonID, and the two
    // are joined with AND.
    AttrFilter joinFilter =
        new AttrFilter(
            accessControlType.getAttrType(E_DaishoAccessControlAttr.CONTACT_ID.def.getAttrID()),
            contactType.getPrimaryKeyType());

    BLeafFilter personFilter =
        new BLeafFilter(contactType.getAttrType(E_DaishoContactAttr.PERSON_ID.def.getAttrID()),
            E_FilterOp.EQ, remotePersonID);

    return
        "( " + joinFilter.getExpression() + " AND " + personFilter.getExpression() + ")";
  }

  /**
   * builds the CAL_MAIN restriction clause; currently there is none
   */
  private String getCAL_MAIN_RestrictionClause(E_DAISHO_SERVICE_TYPE service_type,
      Integer remotePersonID, String persRestrictClause) {

    // Always null, so the CAL_MAIN case in getRestrictionClause leaves the clause unchanged.
    return null;
  }

  /**
   * override this method in order to construct the object restriction clause
   */
  protected String getObjectRestrictionClause(E_DAISHO_SERVICE_TYPE service_type,
      DO_DaishoObjectType objType) {

    // The default empty string is treated by getRestrictionClause the same as null, and it adds no
    // AND.
    return "";
  }

  public String getSQLFullTableNames() {
    String ret = null;

    String specificTableNames = this.getSpecificTableNames();

    // Example: a null or empty hook result gives only the access control table name, and "people"
    // gives "<access table>, people".
    if (specificTableNames == null || specificTableNames.equals("")) {
      ret = accessControlType.getSQLFullTablename();
    } else {
      ret = accessControlType.getSQLFullTablename() + ", " + specificTableNames;
    }

    return ret;
  }

  /**
   * override this method to return table names needed in join with the objectType in special tables
   * eg people
   */
  protected String getSpecificTableNames() {

    // The default null makes getSQLFullTableNames return the access control table alone.
    return null;
  }

  /**
   * override this method to return special conditions needed on a join with access_control depending
   * on the daishoobjecttype
   */
  protected String getSpecificCondition(DO_DaishoObjectType objType) {

    // The default null means no extra condition for any object type.
    return null;
  }

  private String build_query_string_foreign_object_left_outer(DO_DaishoObjectType objType,
      FilterExpr filter, IConcreteOrder order) {
    DO_AccessControlType accessType = DO_AccessControlType.getInstance();

    AttrFilter joinFilter = null;

    // use attr ids; 1 = action, 3 = contact, 6 = context
    switch (objType.getObjType()) {
      case 1:
        joinFilter =
            new AttrFilter(
                accessType.getAttrType(E_DaishoAccessControlAttr.ACTION_OBJ.def.getAttrID()),
                objType.getPrimaryKeyType());
        break;
      case 3:
        joinFilter =
            new AttrFilter(
                accessType.getAttrType(E_DaishoAccessControlAttr.CONTACT_OBJ.def.getAttrID()),
                objType.getPrimaryKeyType());
        break;
      case 6:
        joinFilter =
            new AttrFilter(
                accessType.getAttrType(E_DaishoAccessControlAttr.CONTEXT_OBJ.def.getAttrID()),
                objType.getPrimaryKeyType());
        break;
      default:
        break;
    }

    // get coloumns from objType
    String query =
        "SELECT "
            + objType.getAttrListforSelect()
            + " , "
            + accessType.getAttrListforSelect()
            + " FROM "
            + objType.getSQLFullTablename()
            + " LEFT OUTER JOIN "
            + accessType.getSQLFullTablename()
            + " ON ("
            + " "
            + joinFilter.getExpression()
            // the filter picks the access rows to join, so objects without one stay in the result
            + (filter == null ? "" : " AND " + filter.getExpression())
            + " )"
            + (order == null ? "" : " ORDER BY " + order.getExpression());

    return query;
  }

  // get left outer join with daishoObjects
  public List<IAccessControl> getLeftOuterJoinWithAccessControl(DO_DaishoObjectType objType,
      FilterExpr filter, IConcreteOrder order) throws DaishoDB_Exception {
    DO_AccessControlType accessType = DO_AccessControlType.getInstance();
    List<IAccessControl> retList = new ArrayList<IAccessControl>(40);

    String query = build_query_string_foreign_object_left_outer(objType, filter, order);

    ResultSet rs;
    try {
      rs = DBUtils.executeQuery(connection, query);

      // Each result row loads both a new domain object and a new access object from the same
      // columns.
      while (rs.next()) {
        DO_DaishoObject daishoObject = objType.createNewObj();
        DO_AccessControl accessObject = (DO_AccessControl) accessType.createNewObj();

        daishoObject.load(rs);
        accessObject.load(rs);

        // set the row label from the object instance
        switch (objType.getObjType()) {
          case 1:
            accessObject.setRowLabel(((DO_Action) daishoObject).getDesc());
            break;
          case 3:
            accessObject.setRowLabel(((DO_Contact) daishoObject).getFullName());
            break;
          case 6:
            accessObject.setRowLabel(((DO_Context) daishoObject).getName());
            break;
          default:
            break;
        }


        // now try to assign the foreign object to the right nested object
        if (accessObject.getPrimaryKey().equals(new PrimaryKey(0L, 0L))) {
          // dummy access object
          IAccessControl newAccess = accessObject;
          newAccess.setEntryObjectType(DO_ContextType.getInstance());
          newAccess.setObject(daishoObject);
          retList.add(newAccess);
        } else {
          IAccessControl newAccess = accessObject;
          retList.add(newAccess);
        }
      }

      rs.close();

      log.info("return list size: " + retList.size());
      return retList;
    } catch (SQLException e) {
      e.printStackTrace();
      // The SQL error is turned into a DaishoDB_Exception with the same message, so callers only
      // handle the database exception type.
      throw new DaishoDB_Exception(e.getMessage());
    }
  }


  /**
   * same as getLeftOuterJoinWithAccessControl(objType, filter, order) with a filter on the given contact
   * 
   * @throws DaishoDB_Exception
   */
  public List<IAccessControl> getLeftOuterJoinWithAccessControl(DO_DaishoObjectType objType,
      DO_Contact contact, IConcreteOrder order) throws DaishoDB_Exception {
    // The contact filter lands in the ON clause of the join, so every object still appears and
    // only that contact's access records are joined to it.
    FilterExpr filter =
        new BLeafFilter(
            DO_AccessControlType.getInstance().getAttrType(
                E_DaishoAccessControlAttr.CONTACT_ID.def.getAttrID()), E_FilterOp.EQ,
            contact.getPrimaryKey());

    return getLeftOuterJoinWithAccessControl(objType, filter, order);
  }
  
  /**
   * returns a DaishoAccessControlRights object for a given Contact and a DaishoObject or null if there is no record for that object
   */
  public DaishoAccessControlRights getAccessRights(E_DAISHO_SERVICE_TYPE serviceType, DO_Contact contact, DO_DaishoObjectType objType, DO_DaishoObject object) {
    try {
      // Compares the service type column with the enum's numeric id, which is 1 for CAL_MAIN.
      BLeafFilter serviceTypeFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.SERVICE_TYPE.def.getAttrID()), E_FilterOp.EQ, serviceType.getID());
      
      FilterExpr daishoObjectsFilter = generateContact_ObjectType_Object_Filter(contact, objType, object);
      
      FilterExpr filter = new FilterComposition(serviceTypeFilter, E_LogOp.AND, daishoObjectsFilter);
      List<DO_DaishoObject> accessControls = getAll(DO_AccessControlType.getInstance(), filter);
      // If several records match, only the first record's pattern is used. Any exception is
      // printed and gives null, the same result as when no record exists.
      if(accessControls != null && accessControls.size()>0) {
        DO_AccessControl obj = (DO_AccessControl) accessControls.get(0);
        DaishoAccessControlRights accessRights = new DaishoAccessControlRights();
        accessRights.setAccessPattern(obj.getAccessControlPattern());
        return accessRights;
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
    
  }
  
  /**
   * revokes access from the given contact for the given object
   */
  public void revokeAccess(DO_Contact contact, DO_DaishoObjectType objType, DO_DaishoObject object) throws DaishoDB_Exception {
		
  	FilterExpr filter = generateContact_ObjectType_Object_Filter(contact, objType, object);
  	
  	try {
      // The same contact, type and object filter as getAccessRights is used, but without the
      // service type, so the matching records of every service type are deleted.
      List<DO_DaishoObject> accessControls = getAll(DO_AccessControlType.getInstance(), filter);
      // Deletes every matching record, not just the first. The first failing delete stops the
      // loop and is passed on to the caller; records already deleted stay deleted.
      if(accessControls != null) {
        for(DO_DaishoObject tempObj:accessControls) {
          tempObj.delete();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new DaishoDB_Exception(e.getMessage());
    }
  	
  }
  
  /**
   * returns a list of contacts with access rights to the given DaishoObjectType
   */
  public List<DO_Contact> getContacts(DO_DaishoObjectType objType) {
  	// Matches on object type only, for any contact and any object.
  	BLeafFilter objTypeFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.OBJ_TYPE.def.getAttrID()), E_FilterOp.EQ, Integer.valueOf(objType.getObjType()));
  	List<DO_Contact> contactsList = null;
  	try {
      List<DO_DaishoObject> objs  = getAll(DO_AccessControlType.getInstance(), objTypeFilter);
      if(objs != null) {
      	contactsList = new ArrayList<DO_Contact>(objs.size());
      	for(DO_DaishoObject tempObj:objs) {
      		// One entry is added per access record, so a contact with several records for this
      		// type appears several times.
      		contactsList.add(((DO_AccessControl)tempObj).getContact());
      	}
      	return contactsList;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }  	
  	
  	// This is reached only when getAll returned null or threw, so the result is null in both
  	// cases.
  	return contactsList;
  }
  
	/**
	 * generates a conosolidated filter
	 */
	private FilterExpr generateContact_ObjectType_Object_Filter(DO_Contact contact, DO_DaishoObjectType objType, DO_DaishoObject object) {		
  	// The contact and object conditions compare primary keys, and the type condition compares the
  	// numeric object type.
  	BLeafFilter contactFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.CONTACT_ID.def.getAttrID()), E_FilterOp.EQ, contact.getPrimaryKey());
    BLeafFilter objTypeFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.OBJ_TYPE.def.getAttrID()), E_FilterOp.EQ, Integer.valueOf(objType.getObjType()));
    BLeafFilter objFilter = null;
    // 1 = action, 3 = contact, 6 = context
    switch(objType.getObjType()) {
      case 1:
        objFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.ACTION_OBJ.def.getAttrID()), E_FilterOp.EQ, object.getPrimaryKey());
        break;
      case 3:
      	objFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.CONTACT_OBJ.def.getAttrID()), E_FilterOp.EQ, object.getPrimaryKey());
        break;
      case 6:
        objFilter = new BLeafFilter(DO_AccessControlType.getInstance().getAttrType(E_DaishoAccessControlAttr.CONTEXT_OBJ.def.getAttrID()), E_FilterOp.EQ, object.getPrimaryKey());
        break;
      default:
        break;
    }
    // The result is ((type AND contact) AND object).
    FilterExpr filter = new FilterComposition(objTypeFilter, E_LogOp.AND, contactFilter);
    filter = new FilterComposition(filter, E_LogOp.AND, objFilter);
    return filter;
	}

  /**
   * Each constant carries the numeric id stored in the access record's service type column.
   */
  public enum E_DAISHO_SERVICE_TYPE {
    CAL_MAIN(1);

    private Integer id;

    private E_DAISHO_SERVICE_TYPE(Integer id) {
      this.id = id;
    }

    public Integer getID() {
      return id;
    }
  }

}
