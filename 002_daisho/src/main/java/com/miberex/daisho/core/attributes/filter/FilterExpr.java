package com.miberex.daisho.core.attributes.filter;

import java.util.HashMap;
import java.util.Set;

/**
 * FilterExpr
 * 
 * This is an abstract class representing a constuct representing a part of 
 * the entire query. By adding a String from another FilterExpr to the FilterExpr's 
 * extending expression a more complex expression can be constructed and finaly a 
 * query.
 */
public abstract class FilterExpr implements IFilterExpr {
	
	/**
	 * Side data keyed by E_Filter_Key, kept alongside the SQL text. getExpression in these classes
	 * never reads it.
	 */
	final protected HashMap<E_Filter_Key, Object> filterMap;
	final protected HashMap<E_Filter_Key, Object> supportingObjMap;
	
	public enum E_Filter_Key {
		EMAILNEGATIVE, // negative tags, remove
		EMAILPOSITIVE, //positive tags , intersection
		TAGMAILNEGATIVE,// negative tags, remove
		TAGMAILPOSITIVE, //positive tags , intersection
		HAVINGCOUNT,//positive tags, union
		EMAIL_TYPE_FILTER,
		ARCHIVE_TYPE_FILTER,
		TAG_NODE_FILTER,
		TAG_FILTER,
		SETFILTER, // filter using the E_SetType_Def
		HISTORY_CONTACT_FILTER,
		ACTION_CONTACT_FILTER,
		CONTACT,
		CONTEXT,
		EMAIL_BODY_SEARCH,
		EMAIL_NORMAL_SEARCH,
		CONTACTLIST_GROUPFILTER,
		CONTACTGROUP_NODE_FILTER,
		CONTACTGROUP_NEGATIVE,
		CONTACTGROUP_POSITIVE,
		CONTACT_SEARCH,
		CONTACT_SEARCH_JOINS,
		CONTACT_SEARCH_UNION,
		CONTACT_SEARCH_INTERSECT,
		CONTACT_SEARCH_WITHOUT,
		CONTACT_SEARCH_GROUP_UNION,
		CONTACT_SEARCH_GROUP_INTERSECT,
		CONTACT_SEARCH_GROUP_WITHOUT,
		ACTION_LIST_FILTER,
		ACTION_LIST_MAIN_FILTER,
		ACTION_LIST_SHOW_OVERDUE,
		FOLDER_FILTER
	}
	
	
	public FilterExpr(){
		filterMap = new HashMap<>();
		supportingObjMap = new HashMap<>();		
	}
	
	
	
	/**
	 * Returns the live map, so a caller's changes affect this filter directly.
	 */
	public final HashMap<E_Filter_Key,Object> getFilterMap(){
		return filterMap;
	}

	public final HashMap<E_Filter_Key,Object> getSupportingObjMap(){
		return supportingObjMap;
	}
	
	
	public FilterExpr getFilterExpression(E_Filter_Key key){
		// Entries added through putFilterExpression are FilterExpr, so the cast holds for them. A
		// missing key returns null.
		return (FilterExpr)filterMap.get(key);
	}
	
	public void putFilterExpression(E_Filter_Key key, FilterExpr filter){
		filterMap.put(key, filter);
	}
	

	public final Set<E_Filter_Key> getFilterKeys(){
		return filterMap.keySet();
	}

	public void putSupportingObject(E_Filter_Key key, Object obj){
		supportingObjMap.put(key, obj);
	}

	public Object getSupportingObject(E_Filter_Key key){
		return supportingObjMap.get(key);
	}	
	
	public Set<E_Filter_Key> getSupportingObjectKeys(){
		return supportingObjMap.keySet();
	}
	

	/**
	 * toString yields the SQL text, so concatenating a filter into a string embeds its expression.
	 */
	@Override
	public String  toString(){
		return getExpression();
	}
	


	

	
	
}
