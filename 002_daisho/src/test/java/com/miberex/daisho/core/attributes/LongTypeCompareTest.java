/*
 * Builds two tag nodes whose UID_NEXT_LOCAL values lie far apart. It checks that the compare of
 * that attribute's type orders them by value, and that the sign flips when the arguments swap.
 */
package com.miberex.daisho.core.attributes;

import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.TestDB;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;

import org.junit.Test;

/** Table sorting by a long column (DT_Sorter) orders through the attribute type's compare. */
public class LongTypeCompareTest {

	@Test
	public void farApartLongsSortInTheirOrder() throws Exception {
		TestDB.open();
		DO_TagNode small = DO_TagNode_Type.getInstance().createNewObj();
		DO_TagNode large = DO_TagNode_Type.getInstance().createNewObj();
		small.setUIDNextLocal(1L);
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so its gap of 2999999999 to the
		// small value does not fit in an int.
		large.setUIDNextLocal(3000000000L);
		int id = DO_TagNode_Type.E_DaishoTagNodeAttr.UID_NEXT_LOCAL.def.getAttrID();
		DA_DaishoAttr a = small.getAttr(id), b = large.getAttr(id);
		assertTrue(a.getAttrType().compare(a, b) < 0);
		assertTrue(a.getAttrType().compare(b, a) > 0);
	}
}
