package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.net.URISyntaxException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.jxta.id.ID;
import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;

/**
 * Represents a JXTA.peerid in the context of Daisho
 * 
 */
public class DA_PeerID extends DA_DaishoAttr {

	PeerID id;

	
	private Logger log = Logger.getLogger(DA_PeerID.class);
	/**
	 * Constructor
	 * @param parent 
	 * @param type 
	 */
	public DA_PeerID(DO_DaishoObject parent, DA_DaishoAttrType type) {
		super(parent);
		attrType = type;
	}

	
	
	/**
	 * Returns the current peerID as a string, or the string of the null ID if none has been set
	 */
	@Override
	public String get() {
		// Callers never get null here; an unset ID reads as the null ID string.
		if (id == null){
			return ID.nullID.toString();
		}
		else{
			return id.toString();	
		}
	}
	
	/**
	 * @return returns the PeerID
	 */
	public PeerID getPeerID(){
		return id;
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return get();
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		// The column name comes from the type's SQL mapping; an empty or null column value leaves
		// id null.
		id = DA_PeerIDType.unserialize(rs.getString(attrType.getSQL_ColumNames().get(0)));
	}
			

	@Override
	public void retrieveValueDeep() throws SQLException{		
	}


	@Override
	public int storeValue(PreparedStatement ps, int offset) throws SQLException {
		// A null id is stored as an empty string, which unserialize reads back as null.
		String pid = DA_PeerIDType.serialize(id);
		System.out.flush();
		ps.setString(offset++, pid);
		return offset;
	}


	/**
	 * Use this to set a value for this type.
	 * @param id the PeerID to store
	 */
	public void set(PeerID id) {
		// Marks the attribute modified only when the value really changes; null and equal IDs
		// count as no change.
		if (this.id == null ? id != null : !this.id.equals(id)) {
			this.id = id;
			modified = true;
		}
	}

	
	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject newParent) {
		DA_PeerID ret = (DA_PeerID)attrType.createInstance(newParent);

		PeerID newVal = null;
		try {
			// Rebuilds the ID from its URI so the clone holds its own PeerID object; when id is
			// null the exception is logged and the clone gets null.
			newVal = (PeerID)IDFactory.fromURI(id.toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			log.error("null pointer exception when cloning DA_PeerID");
		}
		ret.set(newVal);
		
		return ret;
	}

	@Override
	public void serialize(Attribute attribute) {
		attribute.setId(this.getAttrType().getAttrID());
		attribute.setName(this.getAttrType().getInternalName());
		
		// With no ID the attribute is sent without a value rather than with the null ID string
		// that get() returns.
		if (id != null) {
			ObjectFactory objFactory = new ObjectFactory();
			Value value = objFactory.createValue();
			
			value.setString(id.toString());
			
			attribute.setValue(value );
		}
	}	
}
