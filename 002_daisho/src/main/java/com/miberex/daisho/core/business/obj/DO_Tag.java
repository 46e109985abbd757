package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.interfaces.I_Tag;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * The Class DO_Tag represents the mails TAGs.
 */
public class DO_Tag extends DO_DaishoObject implements I_Tag {


	/** The Constant fkAttr. */
	private static final DA_DaishoAttrType fkAttr = DO_TagMail_RelationshipType
			.getInstance()
			.getAttrType(
					(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def
							.getAttrID()));
	
	
	
	/** The Constant EQUALS. */
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;

	/**
	 * Instantiates a new dO_ tag.
	 * 
	 * @param objectType
	 *            the object type
	 */
	public DO_Tag(final DO_DaishoObjectType objectType) {
		// Defaults are applied right after construction, so a new tag starts visible.
		super(objectType);
		setDefaultValues();
	}

	/**
	 * Sets the name.
	 * 
	 * @param desc
	 *            the new name
	 */
	public void setName(final String desc) {
		// Only the value is set here; unlike setHidden, the default flag is left unchanged.
		final DA_String attr = (DA_String) attrList
				.get(DO_Tag_Type.E_DaishoTagAttr.NAME.def
						.getAttrID());
		attr.set(desc);
	}
	
	@Override
	public String getName() {
		DA_String attr = (DA_String) attrList
			.get(DO_Tag_Type.E_DaishoTagAttr.NAME.def
					.getAttrID());
		return (attr.get());
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObject#
	 * setDefaultValues()
	 */
	@Override
	protected void setDefaultValues() {
		// setHidden also clears the default flag, so even a fresh tag's visibility counts as
		// explicitly set.
		setHidden(false);
	}

	/**
	 * Checks if is hidden.
	 * 
	 * @return true, if is hidden
	 */
	public boolean isHidden() {
		final DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_Tag_Type.E_DaishoTagAttr.VISIBILITY.def
						.getAttrID());

		return attr.getBoolean();
	}

	/**
	 * Sets whether the tag is hidden.
	 * 
	 * @param visibility
	 *            true to hide the tag
	 */
	public void setHidden(final boolean visibility) {
		final DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_Tag_Type.E_DaishoTagAttr.VISIBILITY.def
						.getAttrID());

		attr.set(visibility);
		attr.setDefault(false);
	}

	/**
	 * Gets the filter expr for filter.
	 * 
	 * @return the filter expr for filter
	 */
	@Override
	public FilterExpr getFilterExprForFilter() {
		// Filters tag-mail relationship rows whose left key, the tag side, equals this tag's
		// primary key.
		return new BLeafFilter(fkAttr, EQUALS,
				getPrimaryKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.miberex.daisho.core.business.obj.DO_DaishoObject#isPredefined
	 * ()
	 */
	@Override
	public boolean isPredefined() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.miberex.daisho.core.business.obj.DO_DaishoObject#toString()
	 */
	@Override
	public String toString() {
		// Returns null when no name has been set.
		return (getName());
	}

	/**
	 * Gets the tag nodes.
	 * 
	 * @return the tag nodes
	 */
	public List<DO_DaishoObject> getTagNodes() {
		final DA_RelatedList attr = (DA_RelatedList) attrList
				.get(DO_Tag_Type.E_DaishoTagAttr.TAGNODES.def
						.getAttrID());
		return attr.getObjects();
	}

	@Override
	public void applyTag(DO_Mail email) {
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getUniqueName() {
		return getName();
	}
	
	
}
