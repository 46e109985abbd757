/*
 * Wraps one SQL query in a scrollable, read-only result set and hands out its rows as
 * DO_DaishoObject values built by the object type. The constructor calls reload, which opens a
 * connection and runs the query through executePagingQuery. The statement and result set are kept
 * in fields so that close can release them later. Navigation methods move that shared cursor
 * directly, while getNext and getCurrent load the row under it into a new object paired with its
 * zero-based index. refresh closes, re-runs the query and jumps back to a position, and the row
 * count stays cached in totalRows until the next close or reload.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class PageHandler implements IPageHandler<DO_DaishoObject> {

	private static final Logger log = Logger.getLogger(PageHandler.class);
	
	/**
	 * Passed to setMaxRows, so at most 20000 rows are fetched, and getTotalRows can never report
	 * more than that.
	 */
	public static final int MAX_ROWS = 20000;
	private Statement statement = null;
	
	protected int pagingSize;
	protected final DO_DaishoObjectType objType;
	protected final DBConnectionType connType;
	protected ResultSet rs;
	private final String query;
	/**
	 * Cached row count; -1 means it has not been counted since the last reload or close.
	 */
	private int totalRows;
	
	protected PageHandler(String query, DO_DaishoObjectType objType, int pagingHint) throws DaishoDB_Exception {
		// Takes the paging connection type declared by the object type itself.
		this(query, objType, pagingHint, objType.getPagingConnectionType());
	}
	
	protected PageHandler(String query, DO_DaishoObjectType objType, int pagingHint, DBConnectionType connType) throws DaishoDB_Exception {
		pagingSize = pagingHint;
		this.objType = objType;
		this.query = query;
		this.totalRows = -1;
		this.connType = connType;
		// Runs last because reload reads query, objType, connType and pagingSize, all of which
		// must already be set.
		reload();
	}

	@Override
	public void refresh(int pos) throws DaishoDB_Exception {
		if (pos < 0) {
			throw new IllegalArgumentException("The Position is not allowed to be smaller than 0");
		}
		try {
			// Closing first releases the old statement and result set before reload replaces both
			// fields.
			close();
			reload();
			// Row numbers are one-based; pos 0 leaves the cursor before the first row, so the next
			// getNext returns row 1.
			rs.absolute(pos);
		} catch (SQLException e) {
			DaishoDB_Exception exception = new DaishoDB_Exception(e); 
			log.error(e.getMessage(), e);
			throw exception;
		}		
	}

	private void reload() throws DaishoDB_Exception {
		try {
			Connection connection;
			if (connType != null) {
				connection = DaishoDB.getInstance().getConnection(connType);
			} else {
				connection = DaishoDB.getInstance().getConnection();
			}
			// When connType is null the default connection above is used instead.
			rs = executePagingQuery(connection, query, objType);
			log.debug("*** Paging: " + query);
			totalRows = -1;
			// The fetch size only hints how many rows the driver pulls per round trip;
			// setPagingSize updates it later.
			rs.setFetchSize(pagingSize);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new DaishoDB_Exception(e.getMessage());
		}
	}
	
	@Override
	public Pair<Integer, DO_DaishoObject> getNext() {
		try {
			if(rs.next()) {
				return getCurrent();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		// Null covers both the end of the rows and a logged SQL error, so callers cannot tell the
		// two apart.
		return null;
	}
	
	@Override
	public Pair<Integer, DO_DaishoObject> getCurrent() {
		Pair<Integer, DO_DaishoObject> ret = null;
		try {
			if (!(rs.isClosed())) {
				DO_DaishoObject daishoObject = objType.createNewObj();
				if (!rs.isAfterLast() && !rs.isBeforeFirst()) {
					daishoObject.load(rs);
					int currentPos = rs.getRow();
					// getRow is one-based, so the third row comes back with index 2.
					ret = new Pair<Integer,DO_DaishoObject>(currentPos - 1,daishoObject);
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return ret;
	}
	
	@Override
	public int getRow() throws SQLException {
		return rs.getRow();
	}

	@Override
	public boolean first() throws SQLException {
		return rs.first();
	}
	
	@Override
	public boolean last() throws SQLException {
		return rs.last();
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		if (!(rs.isClosed())) {
			return rs.absolute(row);
		}
		return false;
	}

	@Override
	public void close() {
		try {
			log.debug("Closing result set for paging");
			// The statement is closed and cleared together with the result set.
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (statement != null) {
				statement.close();
				statement = null;
			}
			totalRows = -1;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public int getPagingSize() {
		return pagingSize;
	}	

	@Override
	public void setPagingSize(int pagingSize) throws SQLException {
		this.pagingSize = pagingSize;
		rs.setFetchSize(this.pagingSize);
	}

	@Override
	public int getTotalRows() {
		if (totalRows < 0) {
			try {
				if (rs.isClosed()) {
					return 0;
				}
				int position = 0;
				position = rs.getRow();
				rs.last();
				totalRows = rs.getRow();
				// Restores the cursor after counting; a saved position of 0 puts it back before
				// the first row.
				rs.absolute(position);
				return totalRows;
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
			return 0;
		}
		return totalRows;
	}

	private ResultSet executePagingQuery(Connection connection, String query, Object objType) {
		try {
			// The scroll-insensitive type is what first, last, absolute and the counting in
			// getTotalRows rely on.
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setMaxRows(MAX_ROWS);
			return statement.executeQuery(query);
		} catch (SQLException e) {
			log.error("ERROR QUERY:\n" + query);
			log.error(e.getMessage(), e);
			throw new DBRuntimeException(e);
		}
	}
}
