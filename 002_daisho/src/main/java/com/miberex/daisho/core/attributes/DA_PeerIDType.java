package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_PeerID;

import java.net.URI;
import java.net.URISyntaxException;

import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;

/**
 * This class represents a single daisho attribute type (scheme) that defines a peerID (jxta) value.
 * 
 *
 */
public class DA_PeerIDType extends DA_DaishoAttrType {
	
    private static Logger logger = Logger.getLogger(DA_PeerIDType.class);
	
	/**
	 * Constructor
	 * @param attrID an attribute identifier (32 bit) which must be unique inside an object type
	 * @param name the internal name of this type - must be unique as well
	 * @param desc a short human-readable description. Used for GUI and debugging purposes
	 * @param options a string containing options for the database field to be created.
	 */
	public DA_PeerIDType(DO_DaishoObjectType objType, int attrID, String name, String desc, String options) {
		super(objType);
		// Peer IDs default to node-local visibility and get a single SQL column built from the
		// object's DB prefix plus the internal name.
		this.attrTypeID = E_DA_AttrType.PEER_ID;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		if (options != null)
			this.dbOptions = options;
		visibility = E_DataVisibility.NODE_LOCAL;
		initSQLMapping();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#canBeComparedTo(java.lang.Object)
	 */
	@Override
	public boolean canBeComparedTo(Object o){
		return (o instanceof PeerID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#createInstance(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject newParent) {
		return new DA_PeerID(newParent, this);
	}
	
	
	@Override
	public String getFilterExpr(E_FilterOp opr, Object value){
		// Only equality and inequality make sense for peer IDs; any other operator or a non-PeerID
		// value raises IllegalArgumentException.
		if (canBeComparedTo(value) && (opr == E_FilterOp.EQ || opr == E_FilterOp.NE)){
			StringBuilder expr = new StringBuilder("(");
			expr.append(getSQL_ColumNames().get(0)).append(" ");
			expr.append(opr.getValue()).append(" '");
			// The serialized ID is placed inside quotes in the SQL text, so it must not contain a
			// quote character.
			expr.append(serialize((PeerID)value)).append("')");
			return expr.toString();
		}
		else{
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	protected void initSQLMapping(){
		partTableDesc.add(new DT_PeerID(objType.getDBPrefix() +  internalName, dbOptions));
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#getPrepStatementFilterExpr(com.miberex.daisho.core.attributes.filter.E_FilterOp)
	 */
	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		StringBuilder expr = new StringBuilder("(");
		expr.append(getSQL_ColumNames().get(0)).append(" ");
		// Produces an expression with one placeholder, to be bound with the serialized ID string.
		expr.append(opr.getValue()).append("?)");
		return expr.toString();
	}	

	/**
	 * Function converts a peerID to a string
	 * @param id the PeerID to convert
	 * @return String
	 */
	static String serialize(PeerID id){
		// Null maps to the empty string so the column never holds SQL NULL for an unset ID.
		if (id == null)
			return "";
		return id.toString();
	}
	
	
	/**
	 * Function converts a string to a PeerID
	 * @param serialized the String to unserialize
	 * @return the restored PeerID
	 */
	static PeerID unserialize(String serialized){
		// Empty and null both mean no ID; a string that is not a valid URI is logged and also
		// yields null.
		if (serialized == null || serialized.equals(""))
			return null;
		PeerID id = null;
		try {
			id = (PeerID)IDFactory.fromURI(new URI(serialized));
		} catch (URISyntaxException e) {
			logger.debug("Cannot convert String to Peer ID: " +serialized);
			e.printStackTrace();
		}
		return id;
	}

}
