/*
 * Reads the attachments of a mail, given the mail's primary key: either the attachment rows
 * themselves or the sum of their sizes. Each query is a prepared statement built lazily on first
 * use and reused afterwards. Its two parameters are the node id and local object id of the mail
 * foreign key. Handlers are kept one per thread id. The query methods are synchronized because
 * they bind parameters on the instance's shared statement.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_LongType;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Handlers/manager class for DO_Attach objects
 *
 */
public class DH_Attach_Handler extends DH_DaishoObjectHandler {
	private final static Logger log = Logger.getLogger(DH_Attach_Handler.class);
	//--------------- instance management ---------------
	private static ConcurrentHashMap<Long,DH_Attach_Handler> instanceMap = new ConcurrentHashMap<Long, DH_Attach_Handler>();
	
	/**
	 * Each thread reads and writes only the entry under its own id, so a thread always gets back
	 * the same handler.
	 */
	public static DH_Attach_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();
		DH_Attach_Handler instance = instanceMap.get(threadID);
		if (instance == null)  {
			instance =  new DH_Attach_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}	
		
	
	
	@Override
	public DO_DaishoObjectType getType() {
		return DO_Attach_Type.getInstance();
	}

	//---------------- Type specific query methods ----------------------
	private PreparedStatement psGetAttachmentSize;

	/**
	 * Calculates size of all the attachment of the specified e-mail (mail primary key being specified) 
	 * 
	 * @param key
	 * 			mail primary key of the mail the attachments of which to be calculated
	 * @return calculated size or 0 if the method has failed.
	 */
	public synchronized Long getAttachmentsSize(PrimaryKey key){
		ResultSet rs = null;
		Long ret = 0L;
		try {
			if (psGetAttachmentSize == null) {
				prepareForCalcAttachSize();
			}
			int i = 1;
			psGetAttachmentSize.setLong(i++, key.getNodeId());
			psGetAttachmentSize.setLong(i++, key.getLocalObjId());
			
			rs = psGetAttachmentSize.executeQuery();
			// Gives 0 when no row comes back. When the mail has no attachments, SUM yields SQL
			// NULL, which getLong reads as 0.
			if (rs != null && rs.next()) {
				ret = rs.getLong(1);
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			return 0L;
		} finally {
			// The result set is closed on every exit, including the early return in the catch
			// block.
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	
	}
	
	private void prepareForCalcAttachSize() throws DaishoDB_Exception {
		DA_ForeignKeyType keyType = (DA_ForeignKeyType) getType().getAttrType(DO_Attach_Type.E_DaishoAttachAttr.MAIL.def.getAttrID());
		DA_LongType sizeType = (DA_LongType) getType().getAttrType(DO_Attach_Type.E_DaishoAttachAttr.SIZE.def.getAttrID());
		// Sums the size column over attachments whose mail key matches both parameters.
		String query = new StringBuilder()
			.append("SELECT SUM(").append(sizeType.getSQL_ColumnString()).append(")")
			.append(" FROM " ).append(getType().getSQLFullTablename())
			.append(" WHERE ")
			.append(keyType.getSQL_NodeID()).append("= ?")
			.append(" AND ")
			.append(keyType.getSQL_LocalObjID()).append("= ?")
			.toString();
			try {
				// The caller already checks for null; this second check keeps a repeated call from
				// replacing a statement that is already prepared.
				if (psGetAttachmentSize == null) {
					psGetAttachmentSize = connection.prepareStatement(query);
				}
			} catch (SQLException s) {
				log.error(s.getMessage());
				s.printStackTrace();
				throw new DaishoDB_Exception(s.getMessage());
			}
		
	}


	private PreparedStatement psGetAttachments;
	
	/**
	 * Loads each matching row into a new DO_Attach. On an SQL error it returns the attachments
	 * loaded so far, which may be none.
	 */
	public synchronized List<DO_Attach> getAttachments(PrimaryKey mailPrimaryKey){
		ResultSet rs = null;
		ArrayList<DO_Attach> ret = new ArrayList<DO_Attach>(10);
		try {
			if (psGetAttachments == null) {
				prepareForGetAttachments();
			}
			int i = 1;
			psGetAttachments.setLong(i++, mailPrimaryKey.getNodeId());
			psGetAttachments.setLong(i++, mailPrimaryKey.getLocalObjId());
			
			rs = psGetAttachments.executeQuery();
			while(rs.next()) {
				DO_Attach attach = new DO_Attach(); 
				attach.load(rs);
				ret.add(attach);
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			return ret;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;

	}
	
	private void prepareForGetAttachments() throws DaishoDB_Exception {
		DA_ForeignKeyType keyType = (DA_ForeignKeyType) getType().getAttrType(DO_Attach_Type.E_DaishoAttachAttr.MAIL.def.getAttrID());
		
		// Uses the same mail-key filter as the size query but selects every attribute, so load can
		// fill a complete DO_Attach.
		String query = new StringBuilder()
		.append("SELECT ").append(this.getType().getAttrListforSelect())
		.append(" FROM " ).append(getType().getSQLFullTablename())
		.append(" WHERE ")
		.append(keyType.getSQL_NodeID()).append("= ?")
		.append(" AND ")
		.append(keyType.getSQL_LocalObjID()).append("= ?")
		.toString();
		
		try {
			if (psGetAttachments == null) {
				psGetAttachments = connection.prepareStatement(query);
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		
	}

	
	
}
