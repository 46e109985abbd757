/*
 * Exercises DTH_DaishoTableHandler on a TableViewer of contexts. Each test stores contexts through
 * the shared DH_ContextHandler and builds a handler showing only the name column, with page size 2
 * and a fill mode. It calls populate, then compares the table's first-column texts with the store,
 * or with themselves after a refresh, header click, update or removal. PAGING handlers get an
 * SWT.VIRTUAL table, the other modes a plain one. Because the store keeps earlier contexts, the
 * asserts compare against store counts or whole marker names rather than fixed totals.
 */
package com.miberex.daisho.gui_core.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): a paged table shows the rows of the page the user
 * jumps to; a refresh keeps the order the user clicked; updated and removed rows show as such.
 */
public class DaishoTableHandlerTest {

	@Test
	public void aJumpToTheLastRowShowsThatRow() throws Exception {
		DO_ContextType type = DO_ContextType.getInstance();
		for (int i = 1; i <= 4; i++) {
			DO_Context context = new DO_Context();
			context.setName("Paged " + i); //$NON-NLS-1$
			context.setColor(context.getColor());
			DH_ContextHandler.getInstance().store(context, null);
		}
		ConcreteOrder order = new ConcreteOrder();
		// Ascending by name, the same order given to the handler below, so index i in rows and in
		// the table name the same context.
		order.add(type.getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);
		List<DO_DaishoObject> rows = DH_ContextHandler.getInstance().getAll(type, null, order);

		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.VIRTUAL);
			DTH_DaishoTableHandler handler = new DTH_DaishoTableHandler(viewer, type, DTH_DaishoTableHandler.E_HANDLER_TYPE.PAGING);
			handler.setFieldOrder(new Integer[] { DO_ContextType.E_DaishoContextAttr.NAME.def.getAttrID() });
			handler.setOrder(order);
			// Four or more stored contexts with a page size of 2 give at least two pages, so the
			// last row lies outside the first page.
			handler.setPageSize(2);
			handler.populate();
			Table table = viewer.getTable();
			int last = table.getItemCount() - 1;
			// The item count must cover every stored context, not just one page.
			assertEquals(rows.size() - 1, last);
			assertEquals(((DO_Context) rows.get(last)).getName(), table.getItem(last).getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aRefreshKeepsTheOrderTheUserClicked() throws Exception {
		storeContext("Sorted A"); //$NON-NLS-1$
		storeContext("Sorted B"); //$NON-NLS-1$
		// Each fill mode is checked in turn, each in a new shell.
		for (DTH_DaishoTableHandler.E_HANDLER_TYPE fill : DTH_DaishoTableHandler.E_HANDLER_TYPE.values()) {
			Shell shell = new Shell(UiTestUtil.windowShell());
			try {
				TableViewer viewer = new TableViewer(shell, fill == DTH_DaishoTableHandler.E_HANDLER_TYPE.PAGING ? SWT.VIRTUAL : SWT.NONE);
				DTH_DaishoTableHandler handler = contextTable(viewer, fill);
				Table table = viewer.getTable();
				// Two clicks, so the check runs on the order left by each successive click.
				for (int click = 1; click <= 2; click++) {
					table.getColumn(0).notifyListeners(SWT.Selection, new Event());
					String clicked = texts(table);
					// A refresh must leave the rows exactly as the click sorted them.
					handler.refresh();
					assertEquals(fill + " after click " + click, clicked, texts(table)); //$NON-NLS-1$
				}
			} finally {
				shell.dispose();
			}
		}
	}

	@Test
	public void aRefreshOfUpdatedObjectsShowsTheirNewValues() throws Exception {
		DO_Context context = storeContext("Before update"); //$NON-NLS-1$
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.NONE);
			DTH_DaishoTableHandler handler = contextTable(viewer, DTH_DaishoTableHandler.E_HANDLER_TYPE.GET_ALL);
			// Renamed and stored after populate, so the table still shows the old name until
			// refresh(list) updates that object.
			context.setName("After update"); //$NON-NLS-1$
			DH_ContextHandler.getInstance().store(context, null);
			handler.refresh(Arrays.asList(context));
			// The bars make contains match a whole cell, so a longer name holding "After update"
			// would not count.
			assertTrue(texts(viewer.getTable()).contains("|After update|")); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void removedObjectsLeaveTheTable() throws Exception {
		DO_Context context = storeContext("Removed"); //$NON-NLS-1$
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.NONE);
			DTH_DaishoTableHandler handler = contextTable(viewer, DTH_DaishoTableHandler.E_HANDLER_TYPE.GET_ALL);
			// Only the table is told to remove the row; the context stays in the store.
			handler.remove(Arrays.asList(context));
			assertFalse(texts(viewer.getTable()).contains("|Removed|")); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aHeaderClickShowsRowsStoredSinceTheFill() throws Exception {
		storeContext("Stored before the fill"); //$NON-NLS-1$
		for (DTH_DaishoTableHandler.E_HANDLER_TYPE fill : DTH_DaishoTableHandler.E_HANDLER_TYPE.values()) {
			Shell shell = new Shell(UiTestUtil.windowShell());
			try {
				TableViewer viewer = new TableViewer(shell, fill == DTH_DaishoTableHandler.E_HANDLER_TYPE.PAGING ? SWT.VIRTUAL : SWT.NONE);
				contextTable(viewer, fill);
				// Stored after populate, so only a fetch caused by the header click can show it;
				// the fill mode in the name keeps each loop's marker distinct.
				storeContext("Zz stored after the fill " + fill); //$NON-NLS-1$
				viewer.getTable().getColumn(0).notifyListeners(SWT.Selection, new Event());
				// The row count must equal every context in the store, the new one included.
				assertEquals(fill.toString(), DH_ContextHandler.getInstance().getAll(DO_ContextType.getInstance()).size(), viewer.getTable().getItemCount());
				assertTrue(fill.toString(), texts(viewer.getTable()).contains("|Zz stored after the fill " + fill + "|")); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				shell.dispose();
			}
		}
	}

	private static DO_Context storeContext(String name) throws Exception {
		DO_Context context = new DO_Context();
		context.setName(name);
		context.setColor(context.getColor());
		DH_ContextHandler.getInstance().store(context, null);
		return context;
	}

	/**
	 * Unlike the first test, no order is set here before populate.
	 */
	private static DTH_DaishoTableHandler contextTable(TableViewer viewer, DTH_DaishoTableHandler.E_HANDLER_TYPE fill) {
		DTH_DaishoTableHandler handler = new DTH_DaishoTableHandler(viewer, DO_ContextType.getInstance(), fill);
		handler.setFieldOrder(new Integer[] { DO_ContextType.E_DaishoContextAttr.NAME.def.getAttrID() });
		handler.setPageSize(2);
		handler.populate();
		return handler;
	}

	/** The first column's texts, each followed by a bar. */
	private static String texts(Table table) {
		// Starting with a bar encloses every name in bars, e.g. rows "A" and "B" give "|A|B|".
		StringBuilder texts = new StringBuilder("|"); //$NON-NLS-1$
		for (TableItem item : table.getItems())
			texts.append(item.getText()).append('|');
		return texts.toString();
	}
}
