/*
 * Fills a radar screen with contacts whose history entries fall within a time period, and
 * refreshes it whenever contacts or histories are stored. createLockablePartControl builds the
 * screen, makes it the site's selection provider, loads once, and then registers one listener on
 * both handlers. Every store event calls load, which clears and refills the screen. dispose
 * removes the listener from both handlers.
 */
package com.miberex.daisho.contacts.radar;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * The contact radar: every contact whose last contact lies in the shown period (the last month),
 * nearer the corner the more recent; coloured by the context of that contact. A double click
 * shows the contact in the detail view.
 */
public class ContactRadarView extends AbstractLockableViewPart {

	public static final String ID = "com.miberex.daisho.contacts.gui.ContactRadarView"; //$NON-NLS-1$

	private final Logger log = Logger.getLogger(ContactRadarView.class);

	/**
	 * Null until the part control is created, which is why setFocus checks it.
	 */
	private RadarScreen radar;

	@Override
	public void createLockablePartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		radar = new RadarScreen(parent);
		getSite().setSelectionProvider(radar);
		load();
		// The listener is registered only once radar exists, since every event calls load, which
		// uses radar.
		DH_Contact_Handler.getInstance().addObjectTypeListener(storeListener);
		DH_ContactsHistory_Handler.getInstance().addObjectTypeListener(storeListener);
	}

	/**
	 * Stored contacts and histories (a rename, a new history entry) draw the radar anew.
	 */
	private final IObjectTypeListener storeListener = new DO_ObjectTypeListener_Adapter() {
		public void postStore_bulkModified(Long id) {
			load();
		}

		public void postStore_created(Long id, List<? extends DO_DaishoObject> list) {
			load();
		}

		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> list) {
			load();
		}

		public void postStore_updated(Long id, List<? extends DO_DaishoObject> list) {
			load();
		}
	};

	/**
	 * Runs on every store event, each time querying again and rebuilding all icons from a newly
	 * created TimePeriod.
	 */
	private void load() {
		radar.clear();
		TimePeriod period = new TimePeriod();
		radar.setStartDate(period.beginning);
		radar.setEndDate(period.end);
		try {
			// the newest history of each contact, from the start of the period on
			FilterExpr since = new BLeafFilter(DO_ContactsHistory_Type.getInstance().getAttrType(
					DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID()), E_FilterOp.GE,
					period.beginning);
			// The filter keeps only histories starting at or after the period's beginning; entries
			// after its end are dropped below, so the span shown runs from beginning to end
			// inclusive.
			for (Pair<DO_ContactsHistory, DO_Contact> pair : DH_ContactsHistory_Handler.getInstance()
					.getObjects_ContactHistory_InnerJoin_Contact(since, null)) {
				DO_ContactsHistory last = pair.getE1();
				// Using !after keeps entries exactly at the end; an entry without a context is
				// added with a null colour.
				if (!last.getStartDate().after(period.end)) {
					DO_Context context = last.getContext();
					radar.addContact(pair.getE2(), context != null ? context.getColor() : null, last);
				}
			}
		} catch (DaishoDB_Exception e) {
			// A query failure is logged, and the radar is still redrawn with whatever was added
			// before it, possibly nothing.
			log.error(e.getMessage(), e);
		}
		radar.redraw();
	}

	@Override
	public void dispose() {
		// Both removals are needed because the same listener was added to two handlers; otherwise
		// store events would keep calling load after the part is gone.
		DH_Contact_Handler.getInstance().removeObjectTypeListener(storeListener);
		DH_ContactsHistory_Handler.getInstance().removeObjectTypeListener(storeListener);
		super.dispose();
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.CONTACT_RADAR;
	}

	@Override
	public void setFocus() {
		if (radar != null) {
			radar.setFocus();
		}
	}
}
