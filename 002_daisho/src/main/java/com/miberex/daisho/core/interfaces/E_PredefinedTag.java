/*
 * Defines the fixed set of mail folders as enum constants, each pairing a localized name, a
 * numeric id and a plugin icon with a filter expression over the mail's status, deleted and
 * follow-up flag attributes. The constructor picks the filter by id, so the ids in the constant
 * list, the constructor switch and getTag must agree. FOLLOW_UP also carries a mutable flag, set
 * through setFollowUpFilter, that changes its filter, image and unique name; because enum
 * constants are singletons this state is shared by every user of FOLLOW_UP. applyTag works in the
 * other direction, writing status and deleted values onto a mail object.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FunctionalFilterExpr;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_TagMail_RelationshipType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public enum E_PredefinedTag implements I_Tag {
	/**
	 * The second argument is the id that selects the filter in the constructor; the constants are
	 * not listed in id order, so ordinal() and getId() differ, e.g. ALL_RECEIVED has ordinal 1 but
	 * id 6.
	 */
	INBOX			(Messages.getString("E_PredefinedTag.0"), 0, "com.miberex.daisho.email", "images/inbox.png"), //$NON-NLS-1$ //$NON-NLS-2$
	ALL_RECEIVED	(Messages.getString("E_PredefinedTag.1"), 6, "com.miberex.daisho.email", "images/inbox-full.png"), //$NON-NLS-1$ //$NON-NLS-2$
	FOLLOW_UP		(Messages.getString("E_PredefinedTag.2"), 7, "com.miberex.daisho.email", "images/flags/flag.png"), //$NON-NLS-1$ //$NON-NLS-2$
	SENT			(Messages.getString("E_PredefinedTag.3"), 1, "com.miberex.daisho.email", "images/sent.png"), //$NON-NLS-1$ //$NON-NLS-2$
	OUTBOX			(Messages.getString("E_PredefinedTag.6"), 2, "com.miberex.daisho.email", "images/outbox.png"), //$NON-NLS-1$ //$NON-NLS-2$
	DRAFT			(Messages.getString("E_PredefinedTag.9"), 3, "com.miberex.daisho.email", "images/draft.png"), //$NON-NLS-1$ //$NON-NLS-2$
	ALL_MAIL		(Messages.getString("E_PredefinedTag.12"), 4, "com.miberex.daisho.email", "images/email-list.png"), //$NON-NLS-1$ //$NON-NLS-2$
	TRASH			(Messages.getString("E_PredefinedTag.15"), 5, "com.miberex.daisho.email", "images/trash.png"); //$NON-NLS-1$ //$NON-NLS-2$
	

	/**
	 * Mail attribute types looked up once per constant in the constructor and used as the left
	 * side of every leaf filter below.
	 */
	private final DA_DaishoAttrType status;
	private final DA_DaishoAttrType deleted;
	private final DA_DaishoAttrType followUp;
	private final String name;
	/**
	 * Built at construction; for FOLLOW_UP it reflects a null flag and is bypassed by
	 * getFilterExprForFilter.
	 */
	private final FilterExpr filter;
	private final int id;
	private final Image image;
	/**
	 * Stays null when no plugin id or image location is given, and image is then null as well.
	 */
	private ImageDescriptor imageDescriptor;
	/**
	 * Lazily built caches that are handed out directly, so every caller gets the same list
	 * instance.
	 */
	private static List<I_Tag> list = null;
	private static List<E_PredefinedTag> filterList = null;
	/**
	 * NOT EXISTS clause built on the first inbox filter request and reused by later requests.
	 */
	private static FunctionalFilterExpr exceptFilter = null;
	
	/**
	 * Follow-up flag chosen for FOLLOW_UP; null means all open follow-ups.
	 */
	private E_Mail_Flag flag = null;
	
	private E_PredefinedTag(final String name, final int id, final String pluginId, final String imageLocation) {
		this.name = name;
		this.id = id;
		status = DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.STATUS.def.getAttrID());
		deleted = DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.DELETED.def.getAttrID());
		followUp = DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.FLAG.def.getAttrID());
		// Ids 0 to 7 each map to one filter builder; any other id leaves the filter null.
		switch (id) {
			case 0: filter = getInboxFilterExpr(); break;
			case 1: filter = getSentFilterExpr(); break;
			case 2: filter = getOutboxFilterExpr(); break;
			case 3: filter = getDraftFilterExpr(); break;
			case 4: filter = getAllMailFilterExpr(); break;
			case 5: filter = getTrashFilterExpr(); break;
			case 6: filter = getReceivedFilterExpr(); break;
			case 7: filter = getFollowUpFilterExpr(); break;
			default: filter = null; break;
		}
		// The descriptor and image are created once per constant and kept for as long as the
		// constant exists.
		if (pluginId != null && imageLocation != null) {
			imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageLocation);
			image = imageDescriptor.createImage();
		}
		else image = null;
	}
	
	/**
	 * Name of the tag
	 */
	public String getName() {
		return name;
	}
	
	public String getPredefinedName() {
		// Prefixes the localized name, so a tag named Sent would give PreDefSent.
		return "PreDef" + getName();
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Predefined tags are not persisted
	 */
	public boolean isPredefined() {
		return true;
	}
	
	
	public FilterExpr getFilterExprForFilter() {
		// The stored FOLLOW_UP filter was built before any flag could be set, so it is rebuilt on
		// each call to reflect the current flag.
		if (this != FOLLOW_UP) return filter;
		return getFollowUpFilterExpr();
	}

	@Override
	public String toString() {
		return this.getName();
	}
	
	public Image getImage() {
		// Only FOLLOW_UP with a chosen flag shows that flag's image; every other case returns the
		// constant's own icon.
		if (this != FOLLOW_UP) return image;
		else if (flag == null) return image;
		else return flag.getImage();
	}
	
	public ImageDescriptor getImageDesciptor() {
		return imageDescriptor;
	}
	
	public static List<I_Tag> getPredefinedTags() {
		// Display order here differs from id order, placing ALL_RECEIVED and FOLLOW_UP right after
		// INBOX.
		if (list == null) {
			list = new ArrayList<I_Tag>(E_PredefinedTag.values().length);
			list.add(INBOX);
			list.add(ALL_RECEIVED);
			list.add(FOLLOW_UP);
			list.add(SENT);
			list.add(OUTBOX);
			list.add(DRAFT);
			list.add(ALL_MAIL);
			list.add(TRASH);
		}
		return list;
	}

	public static List<E_PredefinedTag> getPredefinedFilterTags() {
		// Leaves out INBOX and FOLLOW_UP; the remaining six keep their display order.
		if (filterList == null) {
			filterList = new ArrayList<E_PredefinedTag>(5);
			filterList.add(ALL_RECEIVED);
			filterList.add(SENT);
			filterList.add(OUTBOX);
			filterList.add(DRAFT);
			filterList.add(ALL_MAIL);
			filterList.add(TRASH);
		}
		return filterList;
	}
	
	/**
	 * status is RECEIVED
	 * deleted is false
	 * the mail carries no tag
	 */
	private FilterExpr getInboxFilterExpr() {
		// Mails with any tag relationship are excluded, so a received mail that has been tagged
		// leaves the inbox but still appears under ALL_RECEIVED.
		FilterExpr statusFilter = new BLeafFilter(status, E_FilterOp.EQ, E_Mail_Status_Type.RECEIVED.code());
		FilterExpr notDeletedFilter = new BLeafFilter(deleted, E_FilterOp.EQ, false);
		FilterExpr comp = new FilterComposition(statusFilter, E_LogOp.AND, notDeletedFilter);
		// The clause does not depend on the constant, so it is built only once and then shared.
		if (exceptFilter == null) {
			DA_KeyType emailFK_Key = (DA_KeyType)DO_TagMail_RelationshipType.getInstance().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
			DA_KeyType mailPK = DO_Mail_Type.getInstance().getPrimaryKeyType();
			String emailTable = DO_Mail_Type.getInstance().getSQLFullTablename();
			
			// excludes mails that have an entry in the tag/mail relationship table
			String filterString = ""; //$NON-NLS-1$
			// Matches on both the node id and the object id column pairs, so a relationship row
			// excludes a mail only when both parts of the key agree; the alias S keeps the inner
			// table apart from the outer mail table.
			filterString = filterString + " NOT EXISTS ( SELECT * FROM " + DO_TagMail_RelationshipType.getInstance().getSQLFullTablename() + " S "
			 + " WHERE " + "S." +emailFK_Key.getNodeID_Name() + " = " + emailTable+"."+mailPK.getNodeID_Name() + " AND " +
			"S."+emailFK_Key.getObjID_Name() + " = " + emailTable+"."+mailPK.getObjID_Name() + ")";
		
			exceptFilter = new FunctionalFilterExpr(filterString);
		}
		comp = new FilterComposition(comp, E_LogOp.AND, exceptFilter);
		return comp;
	}
	
	private FilterExpr getReceivedFilterExpr() {
		// Same as the inbox filter without the tag exclusion, so tagged received mails are
		// included here.
		FilterExpr statusFilter = new BLeafFilter(status, E_FilterOp.EQ, E_Mail_Status_Type.RECEIVED.code());
		FilterExpr notDeletedFilter = new BLeafFilter(deleted, E_FilterOp.EQ, false);
		return new FilterComposition(statusFilter, E_LogOp.AND, notDeletedFilter);
	}
	
	/**
	 * deleted is false
	 * status is WAITING
	 */
	private FilterExpr getOutboxFilterExpr() {
		FilterExpr waitingStatusFilter = new BLeafFilter(status, E_FilterOp.EQ, E_Mail_Status_Type.WAITING.code());
		FilterExpr notDeletedFilter = new BLeafFilter(deleted, E_FilterOp.EQ, false);
		return new FilterComposition(waitingStatusFilter, E_LogOp.AND, notDeletedFilter);
	}
	
	/**
	 * deleted is false
	 * status is SENT
	 */
	private FilterExpr getSentFilterExpr() {
		FilterExpr sentStatusFilter = new BLeafFilter(status, E_FilterOp.EQ, E_Mail_Status_Type.SENT.code());
		FilterExpr notDeletedFilter = new BLeafFilter(deleted, E_FilterOp.EQ, false);
		return new FilterComposition(sentStatusFilter, E_LogOp.AND, notDeletedFilter);
	}
	
	/**
	 * status is DRAFT
	 * deleted is false
	 */
	private FilterExpr getDraftFilterExpr() {
		FilterExpr statusFilter = new BLeafFilter(status, E_FilterOp.EQ, E_Mail_Status_Type.DRAFT.code());
		FilterExpr notDeletedFilter = new BLeafFilter(deleted, E_FilterOp.EQ, false);
		return new FilterComposition(statusFilter, E_LogOp.AND, notDeletedFilter);
	}
	
	/**
	 * Deleted is true
	 */
	private FilterExpr getTrashFilterExpr() {
		// Status is not checked, so deleted mails of any status land in the trash.
		return new BLeafFilter(deleted, E_FilterOp.EQ, true);
	}
	
	/**
	 * All mail which is not deleted
	 */
	private FilterExpr getAllMailFilterExpr() {
		return new BLeafFilter(deleted, E_FilterOp.EQ, false);
	}
	
	private FilterExpr getFollowUpFilterExpr() {
		// Null and ALL_OPEN both select every mail whose flag is neither NONE nor COMPLETE; any
		// other flag, e.g. COMPLETE, gives an exact match on its code.
		if (flag == null || flag == E_Mail_Flag.ALL_OPEN) {
			FilterExpr followUpFilter1 = new BLeafFilter(followUp, E_FilterOp.NE, E_Mail_Flag.NONE.code);
			FilterExpr followUpFilter2 = new BLeafFilter(followUp, E_FilterOp.NE, E_Mail_Flag.COMPLETE.code);
			return new FilterComposition(followUpFilter1, E_LogOp.AND, followUpFilter2);
		}
		return new BLeafFilter(followUp, E_FilterOp.EQ, flag.code);
	}
	
	public static E_PredefinedTag getTag(int id) {
		// Unknown ids fall back to INBOX instead of null, e.g. getTag(42) returns INBOX.
		switch (id) {
			case 0: return INBOX;
			case 1: return SENT;
			case 2: return OUTBOX;
			case 3: return DRAFT;
			case 4: return ALL_MAIL;
			case 5: return TRASH;
			case 6: return ALL_RECEIVED;
			case 7: return FOLLOW_UP;
			default: return INBOX;
		}
	}

	/**
	 * This method sets the "Mail status" fields of an Email according
	 * to the tag the email receives.
	 * E.g. applying the INBOX tag to an Email sets its status to RECEIVED and its deleted property to false
	 * ONLY CHANGES THE DO, not the database!!!
	 */
	public void applyTag(final DO_Mail email) {
		// ALL_RECEIVED, FOLLOW_UP and ALL_MAIL have no case and leave the mail unchanged; TRASH
		// only sets deleted and keeps the current status, and applying INBOX, SENT, OUTBOX or
		// DRAFT afterwards clears deleted again.
		switch (this) {
			case INBOX:
				email.setStatus(E_Mail_Status_Type.RECEIVED);
				email.setDeleted(false);
				break;
			case SENT:
				email.setStatus(E_Mail_Status_Type.SENT);
				email.setDeleted(false);
				break;
			case OUTBOX:
				email.setStatus(E_Mail_Status_Type.WAITING);
				email.setDeleted(false);
				break;
			case DRAFT:
				email.setStatus(E_Mail_Status_Type.DRAFT);
				email.setDeleted(false);
				break;
			case TRASH:
				email.setDeleted(true);
				break;
		}
	}
	
	public static String getMaxString() {
		String ret = ""; //$NON-NLS-1$
		// The strict comparison keeps the first of several equally long names; the appended X
		// makes the result one character longer than the longest filter tag name, e.g. a longest
		// name of 8 characters gives 9.
		for (E_PredefinedTag item : getPredefinedFilterTags()) {
			if (item.getName().length() > ret.length()) ret = item.getName();
		}
		return ret + "X"; //$NON-NLS-1$
	}

	public void setFollowUpFilter(E_Mail_Flag flag) {
		// Changes the filter, image and unique name of this constant for every caller; passing
		// null restores the all-open behaviour.
		this.flag = flag;
	}

	public String getUniqueName() {
		if (this == E_PredefinedTag.FOLLOW_UP) {
			String postFix = "";
			// Appends the flag code so each flag state of FOLLOW_UP gets a distinct name; with no
			// flag the plain name is returned.
			if (flag != null) postFix = postFix + flag.code;
			return getName() + postFix;
		}
		return getName();
	}
	
}
