package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

/**
 * The Class DO_TagMail_Relationship.
 */
public class DO_TagMail_Relationship extends DO_Relationship {
	/**
	 * Instantiates a new dO_ tag mail_ relationship.
	 * 
	 * @param objectType
	 *            the object type
	 */
	public DO_TagMail_Relationship(final DO_DaishoObjectType objectType) {
		super(objectType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.miberex.daisho.core.business.obj.DO_Relationship#setDefaultValues
	 * ()
	 */
	@Override
	public void setDefaultValues() {

	}

	/**
	 * Sets the email.
	 * 
	 * @param email
	 *            the new email
	 */
	public void setEmail(final DO_Mail email) {
		// A null mail stores a null right key, clearing the link instead of failing.
		PrimaryKey key = null;
		if (email != null)
			key = email.getPrimaryKey();
		setKeyRight(key);
	}

	/**
	 * Sets the tag.
	 * 
	 * @param tag
	 *            the new tag
	 */
	public void setTag(final DO_Tag tag) {
		// A null tag stores a null left key; the tag is always the left side of this relationship.
		PrimaryKey key = null;
		if (tag != null)
			key = tag.getPrimaryKey();
		setKeyLeft(key);
	}
}
