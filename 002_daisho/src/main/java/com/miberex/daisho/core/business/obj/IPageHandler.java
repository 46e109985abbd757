package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.SQLException;

/**
 * Pages through a query result. Rows are positioned one-based like a JDBC cursor (0 = before the
 * first row); the pairs handed out carry the zero-based position and the row object.
 */
public interface IPageHandler<T> {

	/**
	 * Reloads the rows and moves to the one-based row pos.
	 */
	public void refresh(int pos) throws DaishoDB_Exception;

	/**
	 * Moves on one row and returns it; null once past the last row.
	 */
	public Pair<Integer, T> getNext();

	public Pair<Integer, T> getCurrent();

	/**
	 * 0 before the first and after the last row, as ResultSet.getRow gives.
	 */
	public int getRow() throws SQLException;

	public boolean first() throws SQLException;

	public boolean last() throws SQLException;

	/**
	 * True if row names an existing row.
	 */
	public boolean absolute(int row) throws SQLException;

	public void close();

	public int getPagingSize();

	public void setPagingSize(int pagingSize) throws SQLException;

	public int getTotalRows();
}
