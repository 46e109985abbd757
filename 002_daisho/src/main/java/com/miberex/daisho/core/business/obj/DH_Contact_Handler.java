/*
 * Stores, counts, loads and searches contact records, and builds the SQL strings behind paged
 * contact, contact-group and mail listings. Queries are assembled by string concatenation from
 * attribute types' SQL column strings and filter expressions. openPageHandler reads the id of a
 * MultiPartFilterExpression to pick one of the private query builders and falls back to the parent
 * handler for any other filter. Contact selects left-outer-join the default business dataset, so
 * each row carries a company alias that ordering can use. Handlers are kept one per thread, so
 * per-instance state such as the last getAll count is visible only to the thread that set it.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.interfaces.I_ContactGroup;
import com.miberex.daisho.core.utils.FourWayMap;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_Contact_Handler extends DH_DaishoObjectHandler {

	/**
	 * Row count at which canStoreContact starts refusing, unless the licence is full.
	 */
	public static final int CONTACT_LIMIT=50;
	private DO_Contact_Type objType = DO_Contact_Type.getInstance();
	/**
	 * Size of the list returned by the most recent one-argument getAll on this instance; zero
	 * until that is first called.
	 */
	private int numOfContacts;
	private static final DO_Dataset_Type datasetType = DO_Dataset_Type.getInstance();
	/**
	 * Alias given to the NULLIF'd company column, so an ORDER BY can refer to the computed value
	 * instead of the raw column.
	 */
	private static final String COMP_ALIAS = "company_alias";

	// Keys
	private DA_DaishoAttrType contactPrimaryKey = objType.getPrimaryKeyType();
	/**
	 * Both casts require the contact primary key type to be a DA_KeyType; these two column names
	 * are read back from result rows in getAllAdvanced.
	 */
	private String nodeIdName = ((DA_KeyType)contactPrimaryKey).getNodeID_Name();
	private String localObjectIdName = ((DA_KeyType)contactPrimaryKey).getObjID_Name();
	
	/**
	 * Company attribute of the dataset type; its SQL column string is wrapped in NULLIF and is
	 * also matched against order expressions.
	 */
	private DA_StringType companyAttr = (DA_StringType)datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def.getAttrID());
	private String companyName = companyAttr.getSQL_ColumnString();
	
	/**
	 * Column names used by the tag subquery builders: the left pair is compared with the VALUES
	 * list, and the right pair is selected or grouped on.
	 */
	private String rightNodeIdName;
	private String rightLocalObjectIdName;
	private String  leftNodeIdName;
	private String  leftLocalObjectIdName;
	/**
	 * Column names of the VALUES alias X built by buildValueList; the tag subqueries refer to
	 * node_id and obj_id literally in their WHERE clauses.
	 */
	private static final String OBJ_ID_NAME = "obj_id";
	private static final String NODE_ID_NAME = "node_id";

	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private DH_Contact_Handler() {
	}

	/**
	 * Keyed by thread id; entries are added only by getInstance.
	 */
	private static ConcurrentHashMap<Long,DH_Contact_Handler> instanceMap = new ConcurrentHashMap<Long,DH_Contact_Handler> ();

	/**
	 * The get-then-put is not atomic, but only the current thread ever uses its own id as a key,
	 * so each thread ends up with exactly one handler.
	 */
	public static DH_Contact_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();
		DH_Contact_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Contact_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	/**
	 * The contact argument is not consulted: the answer depends only on the table's row count and
	 * the licence. For example, with 50 rows and no full licence it returns false, and with 49 it
	 * returns true. Each call runs a COUNT query.
	 */
	public boolean canStoreContact(DO_Contact contact) throws DaishoDB_Exception {
		if ((this.getContactCount() >= CONTACT_LIMIT) && (!LicenseUtil.isFullLicense()) ){
			return false;
		}
		return true;
	}
	
	/**
	 * A contact counts as new when its key is null or equals DO_DaishoObject's placeholder key.
	 */
	private boolean isNewContact(DO_Contact contact) {
		PrimaryKey contactKey = contact.getPrimaryKey();
		PrimaryKey placeHolder = DO_DaishoObject.getPlaceholderKey();
		if (contactKey!=null && !contactKey.equals(placeHolder)) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Counts every row in the schema-qualified contact table. It yields 0 if the result has no
	 * row, and wraps an SQLException in a DaishoDB_Exception.
	 */
	private int getContactCount() throws DaishoDB_Exception {
		String query = "SELECT COUNT(*) AS count FROM "+objType.getSQLSchema().getName()+"."+objType.getSQLTableName();
		try {
			ResultSet rs = DBUtils.executeQuery(connection, query);
			int count=0;
			if (rs.next() ){
				count =  rs.getInt("count");
			}
			rs.close();
			return count;
		} catch (SQLException e) {
			throw new DaishoDB_Exception(e);
		}
		
	}

	/**
	 * Goes through the overriding getAll, so numOfContacts is also updated; a DaishoDB_Exception
	 * is printed, not rethrown.
	 */
	public List<DO_Contact> getAllContact() {
	   List<DO_DaishoObject> list = null;
		try {
			list = this.getAll(objType);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		List<DO_Contact> contactList = new ArrayList<DO_Contact>(list.size());
		for(DO_DaishoObject item: list) {
			contactList.add((DO_Contact)item);
		}
		return contactList;

	}
	
	/**
	 * Builds SELECT DISTINCT on the key columns, appends each join string verbatim, so each must
	 * carry its own leading space and keywords, and then adds the WHERE clause. Every row is
	 * loaded in full with a separate getOne call on the type's handler. An SQLException is printed
	 * and the list gathered so far is returned.
	 */
	public List<DO_DaishoObject> getAllAdvanced(List<String> joinStatements,FilterExpr exp) {
		  List<DO_DaishoObject> retList = new ArrayList<DO_DaishoObject>(40);
		  DO_Contact_Type conType= DO_Contact_Type.getInstance();
		  String query = " SELECT DISTINCT "+ conType.getPrimaryKeyType().getSQL_ColumnString() +" FROM "+conType.getSQLFullTablename();	
		  // build up our join statements
		  for(String str : joinStatements) {
			  query +=str;
		  }
		  query +=" WHERE "+exp.getExpression();
		  try {
			  ResultSet rs = DBUtils.executeQuery(connection, query);
			  if (rs != null) {
				  while (rs.next()) {
					  if (!rs.isClosed()) {
					    Long nodeID  = rs.getLong(nodeIdName);
					    Long objID   = rs.getLong(localObjectIdName);
					    PrimaryKey key = new PrimaryKey(nodeID, objID);
				  	    DO_DaishoObject object = objType.getHandler().getOne(key);
				  	    retList.add(object);
					  }
				  }
			  } 
			  rs.close();
		  } catch (SQLException s) {
			  s.printStackTrace();
		  }
		  return retList;
		}

	/**
	 * Records the size of the parent's result in numOfContacts and returns a list from the parent
	 * handler.
	 */
	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType) throws DaishoDB_Exception {
		List<DO_DaishoObject> ret =  super.getAll(objType);
		numOfContacts=ret.size();
		return super.getAll(objType);
	}
	
	/**
	 * Reflects only getAll calls made on this thread's instance.
	 */
	public int getNumberOfContacts_LastGetAll() {
		return numOfContacts;
	}


	/**
	 * Birthdays are matched on a month-day number: with the zero-based Calendar month, March 5
	 * becomes 2*100+5 = 205. A range that crosses the new year, where start is greater than end,
	 * matches dates from start onward or up to end.
	 */
	public List<DO_Contact> getAllBirthdays(GregorianCalendar start_date, GregorianCalendar end_date, boolean calender_only) throws DaishoDB_Exception {
		// month-day encoded as month * 100 + day, with the zero-based Calendar month
		Integer startValue = (start_date.get(Calendar.MONTH))* 100 + start_date.get(Calendar.DAY_OF_MONTH);
		// For example, December 20 gives 11*100+20 = 1120.
		Integer endValue = (end_date.get(Calendar.MONTH))* 100 + end_date.get(Calendar.DAY_OF_MONTH);
		
		BLeafFilter startFilter = new BLeafFilter(DO_Contact_Type.getInstance().getAttrType(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE_MONTHDAY.def.getAttrID()), E_FilterOp.GE, startValue);
		BLeafFilter endFilter = new BLeafFilter(DO_Contact_Type.getInstance().getAttrType(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE_MONTHDAY.def.getAttrID()), E_FilterOp.LE, endValue);
		// December 20 to January 10 gives start 1120 and end 10; because start is greater, the
		// leaves are ORed (>= 1120 or <= 10). March 1 to March 31 gives 201 and 231, which are
		// ANDed.
		FilterExpr dateFilter = new FilterComposition(startFilter,(startValue <= endValue) ? E_LogOp.AND : E_LogOp.OR,endFilter);
		BLeafFilter calOnly = null;
		// When calender_only is set, the date filter is also ANDed with SHOW_BIRTHDAY_IN_CAL =
		// true.
		if (calender_only) {
			calOnly = new BLeafFilter(DO_Contact_Type.getInstance().getAttrType(DO_Contact_Type.E_DaishoContactAttr.SHOW_BIRTHDAY_IN_CAL.def.getAttrID()), E_FilterOp.EQ, true);
		}
		FilterExpr finalFilter = dateFilter;
		if(calOnly!=null) {
			finalFilter = new FilterComposition(dateFilter, E_LogOp.AND, calOnly);
		} 
		// Uses the parent's filtered getAll, which takes the filter as a second argument.
		List<DO_DaishoObject> list = super.getAll(objType,finalFilter);
		List<DO_Contact> contactList = new ArrayList<DO_Contact>(list.size());
		for(DO_DaishoObject item: list) {
			contactList.add((DO_Contact)item);
		}
		return contactList;
	}

	
	/**
	 * Selects all contact attributes plus the company, with '' turned into NULL and aliased as
	 * company_alias. The left outer join keeps only dataset rows that point at the contact, are
	 * the default and are of business type, and contacts without such a dataset still appear with
	 * a NULL alias.
	 */
	@Override
	protected String build_query_string(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order) {
		AttrFilter joinFilter = new AttrFilter(objType.getPrimaryKeyType(),datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def.getAttrID()));
		BLeafFilter defFilter = new BLeafFilter(datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT.def.getAttrID()),E_FilterOp.EQ,true);
		BLeafFilter busFilter = new BLeafFilter(datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE.def.getAttrID()),E_FilterOp.EQ,DO_Dataset.DatasetType.BUSINESS.code);
		FilterExpr finalJoinFilter = new FilterComposition(joinFilter, E_LogOp.AND, defFilter);
		finalJoinFilter = new FilterComposition(finalJoinFilter, E_LogOp.AND, busFilter);
		String query = "SELECT "+objType.getAttrListforSelect()+", "+"NULLIF (" + companyName+",'') "+COMP_ALIAS+" FROM "+objType.getSQLFullTablename()+ " LEFT OUTER JOIN "+datasetType.getSQLFullTablename()+" ON ( "+finalJoinFilter.getExpression()+" )";
		if (filter!=null) {
			query += " WHERE "+filter.getExpression();
		}
		if(order != null) {
			// An order expression that starts with the company column is rewritten to use the
			// alias: "<company> DESC" becomes "company_alias DESC". replace removes every
			// occurrence of the column string, not only the leading one.
			if ( order.getExpression().startsWith(companyName)) {
				query += " ORDER BY "+COMP_ALIAS+order.getExpression().replace(companyName, "");
			} else {
				query += " ORDER BY "+order.getExpression();
			}
		}
		return query;
	}
	
	/**
	 * Lists contacts that belong to the groups in the CONTACTGROUP_POSITIVE supporting object. In
	 * CONTACT_SEARCH mode it emits a key-only fragment meant to be joined by set operators or NOT
	 * IN.
	 */
	private String build_ContactGroup_Contact_QueryString(MultiPartFilterExpression filter, IConcreteOrder order) {
		
		DO_ContactGroup_Contact_RelationshipType contactGroupRelType = DO_ContactGroup_Contact_RelationshipType.getInstance();
		DA_KeyType relationLeftKey = (DA_KeyType) contactGroupRelType.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
		DA_KeyType relationRightKey = (DA_KeyType) contactGroupRelType.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
		DA_KeyType primaryKeyAttr = objType.getPrimaryKeyType();
		FilterExpr groupJoinFilter = new AttrFilter(relationRightKey, primaryKeyAttr);
		FilterExpr groupFilter = null;
		boolean containsAll=false;
		// Non-predefined groups are ORed as equality tests on the relationship's left key. The
		// first predefined group sets containsAll and stops the loop.
		if (filter.getId().equals(FilterExpr.E_Filter_Key.CONTACTLIST_GROUPFILTER) || filter.getId().equals(FilterExpr.E_Filter_Key.CONTACT_SEARCH)) {
			List<I_ContactGroup> list = (List<I_ContactGroup>) filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE);
			for (I_ContactGroup iGroup:list) {
				if (iGroup.isPredefined()) {
					containsAll = true;
					break;
				} else {
					if (groupFilter==null) {
						groupFilter = new BLeafFilter(relationLeftKey, E_FilterOp.EQ, iGroup.getPrimaryKey() );
					} else {
						groupFilter = new FilterComposition(groupFilter, E_LogOp.OR, new BLeafFilter(relationLeftKey, E_FilterOp.EQ, iGroup.getPrimaryKey()));
					}
				}
			}
			// A predefined group drops every group condition, so all contacts qualify.
			if (containsAll) {
				groupFilter= null;
			}
		}	

		AttrFilter joinFilter = new AttrFilter(objType.getPrimaryKeyType(),datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def.getAttrID()));
		BLeafFilter defFilter = new BLeafFilter(datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT.def.getAttrID()),E_FilterOp.EQ,true);
		BLeafFilter busFilter = new BLeafFilter(datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE.def.getAttrID()),E_FilterOp.EQ,DO_Dataset.DatasetType.BUSINESS.code);
		FilterExpr finalJoinFilter = new FilterComposition(joinFilter, E_LogOp.AND, defFilter);
		finalJoinFilter = new FilterComposition(finalJoinFilter, E_LogOp.AND, busFilter);
		String selected = objType.getAttrListforSelect()+", "+" NULLIF ("+ companyName+",'') "+COMP_ALIAS;
		// Search fragments select only key columns so their shape matches the DISTINCT key query
		// they are combined with.
		if (filter.getId().equals(FilterExpr.E_Filter_Key.CONTACT_SEARCH)) {
			// if the key is not null, then we want select the contact.Primary key only
			if (filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_WITHOUT)!=null) {
				// Takes the second comma-separated part of the key column string, the object id
				// column, so the fragment yields a single column inside NOT IN. The key column
				// string must have at least two parts.
				String[] sele = objType.getPrimaryKeyType().getSQL_ColumnString().split(",");
				selected = sele[1];
			} else {
				selected = objType.getPrimaryKeyType().getSQL_ColumnString();
			}
		}
		String query = "SELECT "+selected+" FROM "+objType.getSQLFullTablename();
		// The inner join on the relationship's right key drops contacts that are in no group; it
		// is skipped when containsAll is set.
		if (!containsAll) {
			query +=" INNER JOIN "+contactGroupRelType.getSQLFullTablename()+" ON ( "+groupJoinFilter.getExpression()+" )";
		}
		query += " LEFT OUTER JOIN "+datasetType.getSQLFullTablename()+" ON ( "+finalJoinFilter.getExpression()+" )";
		if (groupFilter!=null) {
			query +=" WHERE "+groupFilter.getExpression();
		}
		if(order != null) {
			// Search fragments get no ORDER BY, because they are combined with UNION, INTERSECT or
			// NOT IN.
			if (filter.getId().equals(FilterExpr.E_Filter_Key.CONTACT_SEARCH)) {
				// do nothing
			} else if ( order.getExpression().startsWith(companyName)) {
				query += " ORDER BY "+COMP_ALIAS+order.getExpression().replace(companyName, "");
			} else {
				query += " ORDER BY "+order.getExpression();
			}
		}
		// Closes the "NOT IN (" that openPageHandler puts in front of this fragment.
		if (filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_WITHOUT)!=null) {
			// if the Key is not null, then we are doing
			// not in without and need to put a close ')' on the query
			query +=")";
		}
		return query;
	}
	
	
	/**
	 * Returns null when the filter is null or has no CONTACT_SEARCH expression; otherwise the
	 * joins list must be non-null. The order argument is ignored. The CONTACT expression, if
	 * present, is ANDed onto the search condition.
	 */
	private String build_AdvancedSearch_QueryString(MultiPartFilterExpression filter, IConcreteOrder order) {
		FilterExpr fil = null;
		FilterExpr xFil = null;
		List<String> joinStatements=null;
		if(filter!=null)  {
			 fil = filter.getFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH);
			 xFil = filter.getFilterExpression(FilterExpr.E_Filter_Key.CONTACT);
			 joinStatements = (List<String>)filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_JOINS);
		}

		String query=null;
		if(fil!=null) {
			  query = " SELECT DISTINCT "+ objType.getPrimaryKeyType().getSQL_ColumnString() +" FROM "+objType.getSQLFullTablename();
			  // build up our join statements
			  for(String str : joinStatements) {
				  query +=str;
			  }
			  query +=" WHERE ( "+fil.getExpression()+" )";
			  if(xFil!=null) {
				  query+= " AND ("+xFil.getExpression()+" )";
			  }
		  }
		return query;
	}
	
	/**
	 * Selects mail key columns from the mail table, restricted by the positive and negative email
	 * filters and optionally by tag membership. The filter must be non-null, because its
	 * supporting objects are read even outside the null check.
	 */
	private String build_ContactGroupNode_QueryString(MultiPartFilterExpression filter, IConcreteOrder order) {

		FilterExpr emailNegativeFilter = null;
		FilterExpr emailPositiveFilter = null;
		if(filter!=null)  {
			 emailNegativeFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.CONTACTGROUP_NEGATIVE);
			 emailPositiveFilter = filter.getFilterExpression(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE);		 
		}
		
		String query = "SELECT  \n"+ "\t" +  nodeIdName + " , " + localObjectIdName + "\n"+"FROM\n"+"\t";
		String subQuery = "";
		// With TAGMAILPOSITIVE set, a derived table KEY_LOOKUP(NODE_ID, OBJ_ID) of mail keys
		// carrying all the positive tags is joined to the mail table. Keys carrying a negative tag
		// are removed with EXCEPT. The tag list itself is read from the CONTACTGROUP_POSITIVE
		// supporting object.
		if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILPOSITIVE)!=null) {
			subQuery += build_positive_tag_subquery((List<DO_ContactGroup>) filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE));
			if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE)!=null) {
				subQuery+=" EXCEPT ";
				subQuery +=build_negative_tag_subquery((List<DO_ContactGroup>) filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_NEGATIVE),"NODE_ID","OBJ_ID");	
			}
			query +="("+subQuery+") AS "+"KEY_LOOKUP"+"("+"NODE_ID"+","+"OBJ_ID"+"),";
			query +=DO_Mail_Type.getInstance().getSQLFullTablename();
			query +=" where \n"+"\t";
			query +="OBJ_ID" + " = " + localObjectIdName + " AND \n"+ "\t" + "NODE_ID" +" = "+ nodeIdName;
			if (emailPositiveFilter!= null) {
				query += "\nAND\t( "+emailPositiveFilter.getExpression()+" )";
			}
			if (emailNegativeFilter != null) {
				query += "\nAND NOT\t( "+emailNegativeFilter.getExpression()+" )";
			}
			if(order != null) {
				query += " ORDER BY "+order.getExpression();
			}
		} else {
			query +=DO_Mail_Type.getInstance().getSQLFullTablename();
			query +=" where \n"+"\t";
			if (emailPositiveFilter!= null) {
				query += "( "+emailPositiveFilter.getExpression()+" )";
			}
			if (emailNegativeFilter != null) {
				query += "\nAND NOT\t( "+emailNegativeFilter.getExpression()+" )";
			}
			// Without positive tags, negative tags are excluded by object id through a NOT IN
			// subquery.
			if (filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE)!=null) {
				subQuery +=build_obj_negative_tag_subquery((List<DO_ContactGroup>) filter.getSupportingObject(FilterExpr.E_Filter_Key.TAGMAILNEGATIVE),nodeIdName,localObjectIdName);
				query +=" AND "+localObjectIdName +" NOT IN ("+subQuery+")";	
			}
			if(order != null) {
				query += " ORDER BY "+order.getExpression();
			}
		}
	return query;
	}
	
	/**
	 * Returns the right keys of relationship rows whose left key matches a listed tag, renamed to
	 * the given column names so the result lines up with the positive subquery for EXCEPT.
	 */
	private String build_negative_tag_subquery(List<DO_ContactGroup> tagList, String node_id_name, String obj_id_name) {
		String tagValues = buildValueList(tagList);
		
		String query =  " SELECT "  + rightNodeIdName         + " AS " + node_id_name;
			   query += ","         + rightLocalObjectIdName   + " AS " + obj_id_name;
			   query +=" FROM "     + tagValues + "," + DO_ContactGroup_Contact_RelationshipType.getInstance().getSQLFullTablename();
			   query +=" WHERE "    + leftNodeIdName           + "=node_id AND " + leftLocalObjectIdName + "= obj_id";

		return query;
	}

	/**
	 * Returns only the right object id, renamed, for use inside NOT IN.
	 */
	private String build_obj_negative_tag_subquery(List<DO_ContactGroup> tagList, String node_id_name, String obj_id_name) {
		String tagValues = buildValueList(tagList);
		
		String query =  " SELECT "  + rightLocalObjectIdName   + " AS " + obj_id_name;
			   query +=" FROM "     + tagValues + "," + DO_TagMail_RelationshipType.getInstance().getSQLFullTablename();
			   query +=" WHERE "    + leftNodeIdName           + "=node_id AND " + leftLocalObjectIdName + "= obj_id";

		return query;
	}

	/**
	 * Keeps only right keys linked to every listed tag: rows are grouped per right key, and the
	 * count must equal the list size. With three tags, a mail linked to just two of them is
	 * dropped. This relies on one relationship row per tag-item pair.
	 */
	private String build_positive_tag_subquery(List<DO_ContactGroup> tagList) {
		String tagValues = buildValueList(tagList);
		
		String		query =	" SELECT " + rightNodeIdName  + "," + rightLocalObjectIdName;
			query +=" FROM "+tagValues+","+DO_TagMail_RelationshipType.getInstance().getSQLFullTablename();
			query +=" WHERE "+leftNodeIdName + "=node_id AND "+ leftLocalObjectIdName+"= obj_id";	
			query +=" GROUP BY " + rightNodeIdName + "," + rightLocalObjectIdName;
			query += " HAVING COUNT(*) ="+tagList.size();
		return query;
	}
	
	/**
	 * Two tags with keys (1,7) and (1,9) give "(values (1,7) , (1,9)) as X(node_id,obj_id)". The
	 * list must be non-empty to form a VALUES clause.
	 */
	private String buildValueList(List<DO_ContactGroup> posTagList) {
		String ret="(values ";
		boolean first = true;
		for(DO_ContactGroup tag : posTagList) {
			if (first) {
				first=false;
			} else {
				ret+=" , ";
			}
			ret +="("+tag.getNodeID()+","+tag.getLocalObjID()+")";
		}
		ret+=") as X("+NODE_ID_NAME+","+OBJ_ID_NAME+")";
		return ret;
	} 
	
	

	/**
	 * Each delete variant calls closeAllHandlers before delegating to the parent.
	 */
	@Override
	public void delete(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		closeAllHandlers();
		super.delete( obj, source);
	}


	@Override
	public int delete(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source) throws DaishoDB_Exception {
		closeAllHandlers();
		return super.delete(objType, appliedFilter, source);
	}
	
	@Override
	public void deleteAll(DO_DaishoObjectType objType, FilterExpr appliedFilter,IObjectTypeListener source) throws DaishoDB_Exception {
		closeAllHandlers();
		super.deleteAll(objType, appliedFilter,source);
	}
	
	/**
	 * Defaults the connection type to the object type's paging connection type.
	 */
	public IPageHandler<DO_DaishoObject> openPageHandler(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order,
			int pageSizeHint) throws DaishoDB_Exception {
		return openPageHandler(objType,filter,order,pageSizeHint,objType.getPagingConnectionType());
	}
	
	@Override
	public IPageHandler<DO_DaishoObject> openPageHandler(DO_DaishoObjectType objType, FilterExpr filter,
			IConcreteOrder order, int pageSizeHint, DBConnectionType connType) throws DaishoDB_Exception {
		// Only a MultiPartFilterExpression with one of three ids gets a contact-specific query;
		// anything else goes to the parent.
		if (filter != null && (filter instanceof MultiPartFilterExpression)) {
			MultiPartFilterExpression multi = (MultiPartFilterExpression) filter;
			FilterExpr.E_Filter_Key id = multi.getId();
			if(id.equals(FilterExpr.E_Filter_Key.CONTACTGROUP_NODE_FILTER)) {
				String query = build_ContactGroupNode_QueryString( multi, order );
				return new PageHandler(query, objType,pageSizeHint,connType);
			} else if(id.equals(FilterExpr.E_Filter_Key.CONTACT_SEARCH)) {
				// The search query is the advanced-search key query followed by the group
				// fragments for UNION, INTERSECT and WITHOUT, in that order. The three supporting
				// lists must be non-null, because they are iterated directly.
				String query = build_AdvancedSearch_QueryString( multi, order );
				query+=" ";
				String otherGroups="";

				// Each map's data string is split on commas, and its first two parts are passed to
				// getGroup to load the group.
				List<FourWayMap> unions = (List<FourWayMap>) filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_GROUP_UNION);
				for (FourWayMap map: unions) {
				    String[] pk = map.getData().split(",");
					MultiPartFilterExpression mp =  new MultiPartFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH);
					DO_ContactGroup group = DH_ContactGroup_Handler.getInstance().getGroup(pk[0], pk[1]);
					List<I_ContactGroup> list = new ArrayList<I_ContactGroup>();
					list.add(group);
					mp.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE, list);
					// Each group fragment is built in CONTACT_SEARCH mode, so it selects key
					// columns only and matches the base query's column list.
					otherGroups = " Union "+ build_ContactGroup_Contact_QueryString(mp, null);
					query+=otherGroups;
				}

				List<FourWayMap> intersects = (List<FourWayMap>) filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_GROUP_INTERSECT);
				for (FourWayMap map: intersects) {
				    String[] pk = map.getData().split(",");
					MultiPartFilterExpression mp =  new MultiPartFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH);
					DO_ContactGroup group = DH_ContactGroup_Handler.getInstance().getGroup(pk[0], pk[1]);
					List<I_ContactGroup> list = new ArrayList<I_ContactGroup>();
					list.add(group);
					mp.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE, list);
					// otherGroups keeps the most recently appended fragment after each loop.
					otherGroups = " INTERSECT "+ build_ContactGroup_Contact_QueryString(mp, null);
					query+=otherGroups;
				}

				List<FourWayMap> withouts = (List<FourWayMap>) filter.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_GROUP_WITHOUT);

				for (FourWayMap map: withouts) {
				    String[] pk = map.getData().split(",");
					MultiPartFilterExpression mp =  new MultiPartFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH);
					DO_ContactGroup group = DH_ContactGroup_Handler.getInstance().getGroup(pk[0], pk[1]);
					List<I_ContactGroup> list = new ArrayList<I_ContactGroup>();
					list.add(group);
					mp.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE, list);
					String selected = null;
					// select the contact object id column only
					String[] sele = objType.getPrimaryKeyType().getSQL_ColumnString().split(",");
					selected = sele[1];
					String binding = " AND "+ selected  +" NOT IN (";
				    // Marking the fragment as WITHOUT makes the builder select only the object id
				    // and append the closing parenthesis that matches "NOT IN (".
				    mp.putSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_WITHOUT,new Object());
					otherGroups = binding+build_ContactGroup_Contact_QueryString(mp, null);
					query+=otherGroups;
				}
			
				// The search's own positive groups are attached by one operator chosen by
				// precedence: UNION, then INTERSECT, then NOT IN. If none of these keys is set,
				// the fragment is appended with no operator.
				Object obj = multi.getSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE);
				if (obj!=null) {
					String query2 = build_ContactGroup_Contact_QueryString( multi, order );
					String binding ="";
					Object key = multi.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_UNION);
					if (key!=null) {
						binding = " UNION ";
					} else {
						Object key2 = multi.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_INTERSECT);
						if (key2!=null) { 
							binding = " INTERSECT ";
						} else {
							Object key3 = multi.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_WITHOUT);
							if (key3!=null) { 				
								String selected = null;
								// select the contact object id column only
								String[] sele = objType.getPrimaryKeyType().getSQL_ColumnString().split(",");
								selected = sele[1];
								binding = " AND "+ selected  +" NOT IN (";
							}
						}
					}
					query += binding+query2+otherGroups;
				}
				
				// Search results get a ContactPageHandler, while the other two contact-specific
				// branches use a plain PageHandler.
				return new ContactPageHandler(query, objType,pageSizeHint,connType);
			}  else if (id.equals(FilterExpr.E_Filter_Key.CONTACTLIST_GROUPFILTER)) {
				String query = build_ContactGroup_Contact_QueryString( multi, order );
				return new PageHandler(query, objType,pageSizeHint,connType);
			}
		}
		return super.openPageHandler(objType, filter, order, pageSizeHint, connType);
	}
	
	// given a contact returns a list of Daisho ContactGroup Objects
	public List<DO_ContactGroup> getContactGroups(DO_Contact contact) {
		// Joins contact to the relationship table on its right key and the relationship to the
		// group table on its left key, restricted to this contact's primary key. Each row is
		// loaded into a newly created group object.
		List<DO_ContactGroup> ret =  new ArrayList<DO_ContactGroup>(5);
		
		DO_ContactGroup_Contact_RelationshipType contactGroupRelType = DO_ContactGroup_Contact_RelationshipType.getInstance();
		DO_ContactGroup_Type contactGroupType = DO_ContactGroup_Type.getInstance();
		
		AttrFilter contact_contactGroupRel_joinFilter = new AttrFilter(objType.getPrimaryKeyType(),
				contactGroupRelType.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()));
		AttrFilter contactGroupRel_contactGroup_joinFilter = new AttrFilter(contactGroupType.getPrimaryKeyType(),
				contactGroupRelType.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID()));
			
		FilterExpr contactFilter = new BLeafFilter(objType.getPrimaryKeyType(), E_FilterOp.EQ, contact.getPrimaryKey());

		String query="";
		//SELECT CONT_GRP.*
		query +="SELECT "+contactGroupType.getAttrListforSelect()+"\nFROM "+objType.getSQLFullTablename();
		
		//INNER JOIN REL
		query +="\nINNER JOIN "+contactGroupRelType.getSQLFullTablename()+"\nON "+contact_contactGroupRel_joinFilter.getExpression();
		//INNER JOIN CONTACT_GROUP
		query +="\nINNER JOIN "+contactGroupType.getSQLFullTablename()+"\nON "+contactGroupRel_contactGroup_joinFilter.getExpression();
		
		//WHERE (filter)
		query +="\nWHERE "+contactFilter.getExpression();
		// An SQLException is printed, and the groups collected so far are returned.
		try {
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs!=null) {
				while (rs.next()) {
					  DO_ContactGroup daishoContactGroup = (DO_ContactGroup)contactGroupType.createNewObj();
					  daishoContactGroup.load(rs);
					  ret.add(daishoContactGroup);
				}
				
			}
			rs.close();
		}
		catch(SQLException s) {
			s.printStackTrace();
		}
		return ret;

	}


	
	
}
