/*
 * Keeps an object's access rights as one integer bit mask in which each permission constant owns a
 * single bit. Setters OR bits in or mask them out, and each has* check tests one bit through
 * hasRight.
 */
package com.miberex.daisho.core.attributes;

/**
 *
 * DAishoAcessControl
 *
 * Class to hold the Access rights for a do object
 * and to set or verify which permissions that has been granted.
 *
 * Bitpattern.
 *
 */
public class DaishoAccessControlRights {

	public
	enum E_DaishoAccessControlPermissions {

		NO_PERMISSION(0)	,
		VISIBLE(1),
		READ(2),
		CREATE(4),
		UPDATE(8),
		DELETE(16);

		int value;
		E_DaishoAccessControlPermissions ( int id ) {
			value = id;
		}

		public int get () {
			return value;
		}

	}



	private Integer rights = 0;




	public Integer getAccessRights(){
		return rights;
	}

	public void setAccessPattern(Integer pattern){
		rights= pattern;
	}

	public void setAccessRight(E_DaishoAccessControlPermissions permission){
		// NO_PERMISSION is 0, so OR-ing it would change nothing; instead it resets the whole mask,
		// dropping every granted right.
		if (permission == E_DaishoAccessControlPermissions.NO_PERMISSION)
			rights = E_DaishoAccessControlPermissions.NO_PERMISSION.get();
		else
			rights = rights | permission.get();
	}

	public void clearAccessRight(E_DaishoAccessControlPermissions permission){
		// Clears only the given bit: rights 10 (READ|UPDATE) minus UPDATE gives 10 & ~8 = 2.
		rights = rights & ~(permission.get());
	}

	public boolean hasRight(E_DaishoAccessControlPermissions permission){
		// A set bit gives true; NO_PERMISSION tests against 0 and so always gives false.
		return !((rights & permission.get()) ==0);
	}

	public boolean hasVisibleAccess(){
		return hasRight(E_DaishoAccessControlPermissions.VISIBLE);
	}
	public boolean hasReadAccess(){
		return hasRight(E_DaishoAccessControlPermissions.READ);
	}
	public boolean hasCreateAccess(){
		return hasRight(E_DaishoAccessControlPermissions.CREATE);
	}
	public boolean hasUpdateAccess(){
		return hasRight(E_DaishoAccessControlPermissions.UPDATE);
	}
	public boolean hasDeleteAccess(){
		return hasRight(E_DaishoAccessControlPermissions.DELETE);
	}

}
