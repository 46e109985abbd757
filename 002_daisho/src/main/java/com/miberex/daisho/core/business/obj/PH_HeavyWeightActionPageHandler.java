package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo.ActionState;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Page handler over all actions of a time span, with the occurrences of repeated actions expanded
 * into entries of their own. All entries are loaded into memory at once (hence heavy weight), so
 * sorting happens here and not in the database.
 */
public class PH_HeavyWeightActionPageHandler implements IPageHandler<ActionToGenericTodo> {

	private final GregorianCalendar start;
	private final GregorianCalendar end;
	private final FilterExpr filter;
	private final boolean showOverdue;
	private final ActionState state;

	private List<ActionToGenericTodo> items;
	/**
	 * Null until sort is called; kept from then on so that load sorts again.
	 */
	private Comparator<? super ActionToGenericTodo> comparator = null;
	/** one-based position as in a result set; 0 is before the first entry */
	private int row = 0;
	private int pagingSize = 50;

	public PH_HeavyWeightActionPageHandler(GregorianCalendar start, GregorianCalendar end, FilterExpr filter,
			boolean showOverdue, ActionState state) throws DaishoDB_Exception {
		this.start = start;
		this.end = end;
		this.filter = filter;
		this.showOverdue = showOverdue;
		// no state chosen shows the occurrences of every repeated action
		this.state = (state == null) ? ActionState.ALL : state;
		load();
	}

	/**
	 * Loads the timed actions of the span and the untimed ones due in it; whole day events are left
	 * out, as in the other generic lists.
	 */
	private void load() throws DaishoDB_Exception {
		items = DH_Action_Handler.getInstance().getAllGeneric(start, end, filter, true, showOverdue, false, state);
		// A null result becomes an exception, so items is never null after construction.
		if (items == null) {
			throw new DaishoDB_Exception("Actions could not be loaded"); //$NON-NLS-1$
		}
		// Applies the order chosen by sort again, so refresh keeps it.
		if (comparator != null) {
			Collections.sort(items, comparator);
		}
		// Leaves the position before the first entry; refresh moves it afterwards.
		row = 0;
	}

	/**
	 * Sorts the entries; the order is kept on refresh.
	 */
	public void sort(Comparator<? super ActionToGenericTodo> comparator) {
		this.comparator = comparator;
		Collections.sort(items, comparator);
	}

	@Override
	public void refresh(int pos) throws DaishoDB_Exception {
		load();
		absolute(pos);
	}

	@Override
	public Pair<Integer, ActionToGenericTodo> getNext() {
		// row stops at size + 1, one past the last entry, so further calls keep returning null.
		// E.g. with 3 entries: row 3 goes to 4, and 4 stays 4.
		if (row <= items.size()) {
			row++;
		}
		return getCurrent();
	}

	@Override
	public Pair<Integer, ActionToGenericTodo> getCurrent() {
		// Row 0 is before the first entry and size + 1 after the last; neither has an entry.
		if (row < 1 || row > items.size()) {
			return null;
		}
		// The pair holds the zero-based index: row 1 gives index 0.
		return new Pair<Integer, ActionToGenericTodo>(row - 1, items.get(row - 1));
	}

	@Override
	public int getRow() {
		// Past the last entry this gives 0, as ResultSet.getRow does.
		return (row > items.size()) ? 0 : row;
	}

	@Override
	public boolean first() {
		return absolute(1);
	}

	@Override
	public boolean last() {
		// With no entries this is absolute(0), before the first entry, and returns false.
		return absolute(items.size());
	}

	@Override
	public boolean absolute(int row) {
		// Clamped to 0 through size + 1. A negative row does not count from the end as in JDBC.
		// E.g. with 3 entries, absolute(10) gives 4 and absolute(-2) gives 0.
		this.row = Math.max(0, Math.min(row, items.size() + 1));
		return getCurrent() != null;
	}

	@Override
	public void close() {
		// After close the handler reports no rows, and moves return false or null instead of
		// failing.
		items = Collections.emptyList();
		row = 0;
	}

	@Override
	public int getPagingSize() {
		return pagingSize;
	}

	@Override
	public void setPagingSize(int pagingSize) {
		this.pagingSize = pagingSize;
	}

	@Override
	public int getTotalRows() {
		return items.size();
	}
}
