package com.miberex.daisho.core.business.obj;

/**
 * Access control a handler applies to queries for remote users: the access tables to join, the
 * restriction for one user and the column that holds the access rights of each row.
 */
public interface IAccessControl {

	/**
	 * The access tables a query joins for a remote user.
	 */
	public String getSQLFullTableNames();

	/**
	 * The restriction for remoteUserID on the given object type.
	 */
	public String getRestrictionClause(DO_DaishoObjectType objType, Integer remoteUserID);

	public String getAccessRightColumn();
}
