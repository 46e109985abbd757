/*
 * Pages over a query whose rows hold contact keys and turns each row into a fully loaded object.
 * The constructor reads the column names of the two key parts from the object type's primary key.
 * getCurrent reads those two columns from the current row of the shared result set and loads the
 * object through the type's handler with that key. The positions it reports are 0-based.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.SQLException;

public class ContactPageHandler extends PageHandler {
	private String nodeIdName;
	private String localObjectIdName;

	public ContactPageHandler(String query, DO_DaishoObjectType objType, int pagingHint) throws DaishoDB_Exception {
		this(query, objType, pagingHint, objType.getPagingConnectionType());
	}

	public ContactPageHandler(String query, DO_DaishoObjectType objType, int pagingHint, DBConnectionType connType)
			throws DaishoDB_Exception {
		super(query, objType, pagingHint, connType);
		DA_DaishoAttrType mailPK = objType.getPrimaryKeyType();
		// The cast requires the type's primary key to be a DA_KeyType made of a node id and an
		// object id.
		this.nodeIdName = ((DA_KeyType)mailPK).getNodeID_Name();
		this.localObjectIdName = ((DA_KeyType)mailPK).getObjID_Name();
	}

	@Override
	public Pair<Integer, DO_DaishoObject> getNext() {
		try {
			// Moves the inherited result set cursor forward; the result is null at the end of the
			// rows or on an SQL error.
			if(rs.next()) {
				return getCurrent();
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    return null;
	}

	@Override
	public Pair<Integer, DO_DaishoObject> getCurrent() {
		Pair<Integer,DO_DaishoObject> ret = null;
		try {
			// If the result set is closed, nothing is read and the method returns null.
			if(rs.isClosed() == false) {
				int currentPos = rs.getRow();
				Long nodeID = rs.getLong(nodeIdName);
        Long objID = rs.getLong(localObjectIdName);
        PrimaryKey key = new PrimaryKey(nodeID, objID);
        DO_DaishoObject object = objType.getHandler().getOne(key);
        // rs.getRow counts from 1, so the first row is reported as position 0.
        ret = new Pair<Integer,DO_DaishoObject>(currentPos -1, object);
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
