/*
 * Exercises IPageHandler the way the lazy tables read it, by absolute positioning followed by one
 * getNext. Seven contacts that share a comment are paged three at a time in descending last-name
 * order, first through a plain filter and then through the advanced contact search. Five mails,
 * four of them labelled, are paged by that label newest first. nameAt is the shared probe for both
 * tests. The contact test also checks that a delete through the handler empties an open page until
 * the page is reopened.
 */
package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FilterExpr.E_Filter_Key;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_Contact_Type.E_DaishoContactAttr;
import com.miberex.daisho.core.utils.Pair;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Job 4: paging as the lazy tables do it (absolute(i), then getNext()). */
public class PagingTest {

	/**
	 * Positions at row i and reads one row. getNext returns the row index paired with the object,
	 * and the assertion requires that index to equal i, so absolute and getNext must agree on
	 * numbering. Mails are identified by subject, and any other object is cast to a contact and
	 * read by last name.
	 */
	private static String nameAt(IPageHandler<DO_DaishoObject> page, int i) throws Exception {
		page.absolute(i);
		Pair<Integer, DO_DaishoObject> p = page.getNext();
		assertEquals(i, p.getE1().intValue());
		DO_DaishoObject o = p.getE2();
		return o instanceof DO_Mail ? ((DO_Mail) o).getSubject() : ((DO_Contact) o).getLastName();
	}

	@Test
	public void contactsArePagedInOrderAndByTheAdvancedSearch() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact_Type type = DO_Contact_Type.getInstance();
		// All seven rows get the comment "paging", and the filter below selects by that comment
		// alone, so these rows are what the counts measure.
		for (int i = 1; i <= 7; i++) {
			DO_Contact c = new DO_Contact();
			c.setLastName("Pager" + i);
			c.setComment("paging");
			contacts.store(c, null);
		}
		FilterExpr filter = new BLeafFilter(type.getAttrType(E_DaishoContactAttr.COMMENT.def.getAttrID()), E_FilterOp.EQ, "paging");
		ConcreteOrder desc = new ConcreteOrder(type.getOrderableDef("LAST_NAME").createOrderable(type), E_OrderModifier.DESC);
		// With page size 3 and 7 rows in descending order, row 0 is Pager7, row 2 is Pager5 and
		// row 6 is Pager1. The rows span three pages: 0–2, 3–5 and 6.
		IPageHandler<DO_DaishoObject> page = contacts.openPageHandler(type, filter, desc, 3);
		assertEquals(7, page.getTotalRows());
		assertEquals("Pager5", nameAt(page, 2));
		assertEquals("Pager1", nameAt(page, 6));
		// Row 6 was the last row, so the next read returns null instead of wrapping around to row
		// 0.
		assertNull(page.getNext());
		// refresh(0) puts the handler back at row 0, so the following read is Pager7 again.
		page.refresh(0);
		assertEquals("Pager7", ((DO_Contact) page.getNext().getE2()).getLastName());

		// the advanced search pages keys and loads each contact through the handler
		MultiPartFilterExpression search = new MultiPartFilterExpression(E_Filter_Key.CONTACT_SEARCH);
		// The search carries the same comment filter under CONTACT_SEARCH. The group union,
		// intersect, without and join keys each get an empty list as their supporting object.
		search.putFilterExpression(E_Filter_Key.CONTACT_SEARCH, filter);
		for (E_Filter_Key k : new E_Filter_Key[] { E_Filter_Key.CONTACT_SEARCH_GROUP_UNION,
				E_Filter_Key.CONTACT_SEARCH_GROUP_INTERSECT, E_Filter_Key.CONTACT_SEARCH_GROUP_WITHOUT,
				E_Filter_Key.CONTACT_SEARCH_JOINS })
			search.putSupportingObject(k, new ArrayList<Object>());
		IPageHandler<DO_DaishoObject> found = contacts.openPageHandler(type, search, desc, 3);
		// A multi-part search expression makes the handler hand out a ContactPageHandler. It
		// counts the same seven rows as the plain filter.
		assertTrue(found instanceof ContactPageHandler);
		assertEquals(7, found.getTotalRows());
		// Row 3 is read across the page boundary. Only the name prefix is checked here.
		assertTrue(nameAt(found, 3).startsWith("Pager"));
		contacts.closePageHandler(found);

		// deleting a contact closes the open pages first; reopened, the page has one row less
		contacts.delete(page.getNext().getE2(), null);
		// The deleted contact is row 1, Pager6, because the read after refresh consumed row 0. The
		// old handler now reports 0 rows, and a reopened one counts 7 − 1 = 6.
		assertEquals(0, page.getTotalRows());
		page = contacts.openPageHandler(type, filter, desc, 3);
		assertEquals(6, page.getTotalRows());
		// The same filter removes the remaining six contacts before the reopened handler is
		// closed.
		contacts.deleteAll(type, filter, null);
		contacts.closePageHandler(page);
	}

	@Test
	public void mailsOfALabelArePagedNewestFirst() throws Exception {
		TestDB.open();
		DH_Mail_Handler mails = DH_Mail_Handler.getInstance();
		DO_Tag label = DO_Tag_Type.getInstance().createNewObj();
		label.setName("Project");
		DH_Tag_Handler.getInstance().store(label, null);
		// Mails are received on consecutive days at noon, and mail 3 stays untagged. The label
		// therefore holds mails 1, 2, 4 and 5.
		for (int i = 1; i <= 5; i++) {
			DO_Mail m = DO_Mail_Type.getInstance().createNewObj();
			m.setSubject("Mail " + i);
			m.setReceived(new GregorianCalendar(2030, 0, i, 12, 0));
			mails.store(m, null);
			if (i != 3)
				m.setTag(label, false);
		}
		MultiPartFilterExpression byLabel = new MultiPartFilterExpression(E_Filter_Key.TAG_FILTER);
		byLabel.putFilterExpression(E_Filter_Key.TAG_FILTER, label.getFilterExprForFilter());
		DO_Mail_Type type = DO_Mail_Type.getInstance();
		ConcreteOrder newest = new ConcreteOrder(type.getOrderable(DO_Mail_Type.E_MailOrderables.RECEIVED.def), E_OrderModifier.DESC);
		// With page size 2 and 4 rows newest first, row 0 is Mail 5, row 1 is Mail 4, row 2 is
		// Mail 2 (Mail 3 is skipped), and row 3 is Mail 1. Row 2 opens the second page.
		IPageHandler<DO_DaishoObject> page = mails.openPageHandler(type, byLabel, newest, 2);
		assertTrue(page instanceof EmailPageHandler);
		assertEquals(4, page.getTotalRows());
		assertEquals("Mail 5", nameAt(page, 0));
		assertEquals("Mail 2", nameAt(page, 2));
		mails.closePageHandler(page);
	}
}
