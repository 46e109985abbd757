/*
 * Presents one paged row sequence of contact groups: the predefined groups come first, numbered
 * from 1, and the rows of the wrapped PageHandler follow them. Positions are 1-based, and a
 * position p above the predefined count n is forwarded to the wrapped handler as p - n.
 * currentPosition is the cursor that every method shares: first, last, absolute and getNext move
 * it, and getCurrent repositions the wrapped handler on each call before it reads. Paging size,
 * refresh and close are passed on to the wrapped handler.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.interfaces.E_PredefinedContactGroup;
import com.miberex.daisho.core.interfaces.I_ContactGroup;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.SQLException;
import java.util.List;

public class ContactGroupPageHandler implements IPageHandler<I_ContactGroup> {
	private PageHandler pageHandler;
	private List<I_ContactGroup> predefinedGroups;
	
	/**
	 * Fixed when the object is built, so it marks the split between predefined rows and database
	 * rows for the life of this handler.
	 */
	private final int groupSize;
	private int currentPosition;

	public ContactGroupPageHandler(PageHandler pageHandler) {
		super();
		this.pageHandler = pageHandler;
		predefinedGroups = E_PredefinedContactGroup.getPredefinedContactGroups();
		groupSize = predefinedGroups.size();
		currentPosition = 0;
	}

	@Override
	public boolean first() throws SQLException {
		currentPosition = 1;
		return absolute(currentPosition);
	}

	@Override
	public boolean last() throws SQLException {
		currentPosition = getTotalRows();
		return absolute(currentPosition);
		
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		currentPosition = row;
		// Example with 3 predefined groups and 10 database rows: row 2 returns true without
		// touching the database, row 5 moves the wrapped handler to its row 2, and row 0 or row 14
		// returns false while currentPosition keeps the out-of-range value.
		if(currentPosition > 0 && currentPosition <= groupSize) {
			return true;
		} else if(currentPosition > groupSize && currentPosition <= getTotalRows()) {
			return pageHandler.absolute(currentPosition - groupSize);
		} else {
			return false;
		}
	}

	@Override
	public Pair<Integer, I_ContactGroup> getCurrent() {
		try {
			if(absolute(currentPosition)) {
				if(currentPosition > 0 && currentPosition <= groupSize) {
					// The predefined list is 0-based, so position 1 reads element 0.
					return new Pair<Integer,I_ContactGroup>(currentPosition, predefinedGroups.get(currentPosition-1));
				} else {
					// The wrapped handler's object is cast to I_ContactGroup, so it must page over
					// contact groups.
					Pair<Integer, DO_DaishoObject> tempPair = pageHandler.getCurrent();
					// The returned position is currentPosition, so it includes the
					// predefined offset.
					return new Pair<Integer, I_ContactGroup>(currentPosition, (I_ContactGroup)tempPair.getE2());
				}
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Pair<Integer, I_ContactGroup> getNext() {
		// Past the last row, currentPosition ends one beyond getTotalRows and getCurrent returns
		// null.
		currentPosition++;
		return this.getCurrent();
	}

	@Override
	public int getPagingSize() {
		return pageHandler.getPagingSize();
	}

	@Override
	public int getRow() throws SQLException {
		return currentPosition;
	}

	@Override
	public int getTotalRows() {
		return groupSize + pageHandler.getTotalRows();
	}

	@Override
	public void refresh(int pos) throws DaishoDB_Exception {
		// The wrapped handler is reset to its own first row, and then this handler moves to pos in
		// the combined numbering.
		pageHandler.refresh(1);
		try {
			this.absolute(pos);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPagingSize(int pagingSize) throws SQLException {
		pageHandler.setPagingSize(pagingSize);
	}

	@Override
	public void close() {
		pageHandler.close();
	}

}
