/*
 * Offers the three archive views of the e-mail list. Each constant carries a localized name, an
 * id, an icon and an optional filter expression on the mail ARCHIVED attribute. The filter is
 * ARCHIVED == false for id 0, ARCHIVED == true for id 1, and none for id 2. The static helpers
 * give the views in fixed order, map an id back to its view, and find the longest name.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public enum E_EmailArchiveFilter {
	NOT_ARCHIVED(Messages.getString("E_EmailArchiveFilter.0"), 0, "com.miberex.daisho.email", "images/current-emails.png"), //$NON-NLS-1$ //$NON-NLS-2$
	ARCHIVED(Messages.getString("E_EmailArchiveFilter.3"), 1, "com.miberex.daisho.email", "images/archived.png"), //$NON-NLS-1$ //$NON-NLS-2$
	ALL(Messages.getString("E_EmailArchiveFilter.1"), 2, "com.miberex.daisho.email", "images/email-list.png"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String name;
	private final FilterExpr filter;
	private final int id;
	private final DA_DaishoAttrType attr;
	private final BLeafFilter unarchivedFilter;
	private final BLeafFilter archivedFilter;
	private final ImageDescriptor imageDescriptor;
	private final Image image;

	private static List<E_EmailArchiveFilter> filterList = null;

	private E_EmailArchiveFilter(String name, int id, String pluginID, String image) {
		this.name = name;
		this.id = id;
		// The attribute type comes from the DO_Mail_Type instance while the enum is being
		// initialized, so that type must be available before these constants are first used.
		this.attr = DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.ARCHIVED.def.getAttrID());
		this.unarchivedFilter = new BLeafFilter(this.attr, E_FilterOp.EQ, false);
		this.archivedFilter = new BLeafFilter(this.attr, E_FilterOp.EQ, true);
		// The filter is chosen by id; ALL (id 2) gets null, meaning no restriction on the archived
		// flag.
		switch (id) {
		case 0:
			this.filter = this.unarchivedFilter;
			break;
		case 1:
			this.filter = this.archivedFilter;
			break;
		default:
			this.filter = null;
		}
		if (pluginID != null && image != null) {
			// The icon is created eagerly here, once per constant, when the enum class loads.
			this.imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginID, image);
			this.image = imageDescriptor.createImage();
		} else {
			this.imageDescriptor = null;
			this.image = null;
		}
	}

	public ImageDescriptor getImageDescriptor() {
		return this.imageDescriptor;
	}

	public Image getImage() {
		return this.image;
	}

	public String getName() {
		return this.name;
	}

	public FilterExpr getFilterExpr() {
		return this.filter;
	}

	public int getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return getName();
	}

	public static List<E_EmailArchiveFilter> getEMailArchiveFilters() {
		// Built on first call and cached, so every call returns the same list, in the order
		// NOT_ARCHIVED, ARCHIVED, ALL.
		if (filterList == null) {
			filterList = new ArrayList<E_EmailArchiveFilter>(3);
			filterList.add(E_EmailArchiveFilter.NOT_ARCHIVED);
			filterList.add(E_EmailArchiveFilter.ARCHIVED);
			filterList.add(E_EmailArchiveFilter.ALL);
		}
		return filterList;
	}

	public static E_EmailArchiveFilter getArchiveFilter(int id) {
		switch (id) {
		case 0:
			return E_EmailArchiveFilter.NOT_ARCHIVED;
		case 1:
			return E_EmailArchiveFilter.ARCHIVED;
		case 2:
			return E_EmailArchiveFilter.ALL;
		default:
			// Any unknown id falls back to NOT_ARCHIVED.
			return E_EmailArchiveFilter.NOT_ARCHIVED;
		}
	}

	public static String getMaxString() {
		String ret = ""; //$NON-NLS-1$
		for (E_EmailArchiveFilter item : getEMailArchiveFilters()) {
			// The strict comparison keeps the first of equally long names.
			if (item.getName().length() > ret.length()) {
				ret = item.getName();
			}
		}
		return ret;
	}
}
