/*
 * Manages one section of the system-schema KEY_LOOKUP table, whose rows pair a SECTION number with
 * an object's OBJ_ID and NODE_ID. The constructor takes a connection from the DaishoDB singleton
 * and prepares one delete and one insert statement. clear() and insert() rebind and rerun those
 * statements. getFilter() builds a filter that matches the same section, so callers can fill a
 * section with keys and then filter on it.
 */
package com.miberex.daisho.email.emailsearch;

import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.Schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class TempSearchTable
{
	/**
	 * The section number that every insert writes into SECTION and that both the delete and the
	 * filter match.
	 */
	final int id;
	private Connection connection;
	private PreparedStatement deletePS;
	private PreparedStatement insertPS;
	
	
	public TempSearchTable(int id)
	{
		this.id=id;
		this.connection=DaishoDB.getInstance().getConnection();

		setupPreparedStatements();
	}
	
	
	private void setupPreparedStatements()
	{
		deletePS=createDeleteStatement();
		insertPS=createInsertStatement();	
	}
	
	/***************************************************************************
	 * PUBLIC METHODS
	 **************************************************************************/
	
	public FilterExpr getFilter()
	{
		// For id 7 the expression reads <system schema name>.KEY_LOOKUP.SECTION=7.
		BasicFilter filter=new BasicFilter(Schema.SYS_SCHEMA.getName()+"."+"KEY_LOOKUP"+"."+"SECTION"+"="+id); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		try
		{
			// Also attaches the section id under EMAIL_BODY_SEARCH; if this throws, the stack
			// trace is printed and the filter is still returned without it.
			filter.putSupportingObject(FilterExpr.E_Filter_Key.EMAIL_BODY_SEARCH, new Integer(id));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return filter;
	}
	
	
	private PreparedStatement createDeleteStatement()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("DELETE FROM "); //$NON-NLS-1$
		sb.append(Schema.SYS_SCHEMA.getName()).append("."); //$NON-NLS-1$
		sb.append("KEY_LOOKUP"); //$NON-NLS-1$
		sb.append(" WHERE "); //$NON-NLS-1$
		sb.append("SECTION"); //$NON-NLS-1$
		sb.append("="); //$NON-NLS-1$
		sb.append("?"); //$NON-NLS-1$

		try
		{
			return connection.prepareStatement(sb.toString());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		// Reached only when preparing the statement threw; the stack trace is printed and null is
		// returned.
		return null;
	}
	
	
	private PreparedStatement createInsertStatement()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("INSERT INTO "); //$NON-NLS-1$
		sb.append(Schema.SYS_SCHEMA.getName()).append("."); //$NON-NLS-1$
		sb.append("KEY_LOOKUP"); //$NON-NLS-1$
		sb.append(" "); //$NON-NLS-1$
		sb.append("("); //$NON-NLS-1$
		sb.append("SECTION"); //$NON-NLS-1$
		sb.append(","); //$NON-NLS-1$
		sb.append("OBJ_ID"); //$NON-NLS-1$
		sb.append(","); //$NON-NLS-1$
		sb.append("NODE_ID"); //$NON-NLS-1$
		sb.append(") "); //$NON-NLS-1$
		sb.append("VALUES "); //$NON-NLS-1$
		sb.append("(?,?,?)"); //$NON-NLS-1$
		
		try
		{
			return connection.prepareStatement(sb.toString());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	public boolean clear()
	{
		try
		{
			deletePS.setInt(1, id);
			// Removes only this section's rows and leaves other sections untouched. JDBC execute
			// returns true only when the first result is a ResultSet, so this DELETE returns false
			// both on success and when an SQLException is caught.
			return deletePS.execute();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	public boolean insert(PrimaryKey pk)
	{
		try
		{
			insertPS.setInt(1, id);
			// OBJ_ID takes the key's local object id and NODE_ID takes its node id.
			insertPS.setLong(2, pk.getLocalObjId());
			insertPS.setLong(3, pk.getNodeId());
			return insertPS.execute();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	
}
