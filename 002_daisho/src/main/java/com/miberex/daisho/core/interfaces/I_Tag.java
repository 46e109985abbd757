package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Mail;

import org.eclipse.swt.graphics.Image;

/**
 * A mail tag; applyTag attaches it to a mail, and getUniqueName should identify it where display
 * names may clash.
 */
public interface I_Tag {

	public abstract String getName();

	/**
	 * @return the predefined
	 */
	public abstract boolean isPredefined();

	/**
	 * 
	 * @return FilterExpr that can be used within a filter
	 */
	public abstract FilterExpr getFilterExprForFilter();

	public abstract void applyTag(DO_Mail mail);

	public abstract Image getImage();

	public abstract String getUniqueName();

}
