package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * ObjectHandler for processing and handling email addresses managed by daisho
 * It implements some special logic on emails (e.g. buildEmailAddressMap, getContactKeyForEmailAdress)
 */
public class DH_EmailAddress_Handler extends DH_DaishoObjectHandler{
	
	private static final Logger log = Logger.getLogger(DH_EmailAddress_Handler.class);

	private static final DO_Email_Type     emailType = DO_Email_Type.getInstance();
	private static final DO_Dataset_Type   datasetType = DO_Dataset_Type.getInstance();
	private static final DO_Contact_Type   contactType = DO_Contact_Type.getInstance();

	/* map for storing the emails addresses of dataset types in a map
	 * the key for the map is the email address itself in lower case
	 * the value is the primary key of the contact that owns the email
	 */
	private HashMap<String, PrimaryKey> emailAddressMap;

	/**
	 * Each thread's handler builds its own map; a change through any handler counts up here, so
	 * every handler sees that its map is outdated.
	 */
	private static final AtomicLong mapVersion = new AtomicLong();
	private long emailAddressMapVersion;

	/**
	 * Contacts and datasets store their addresses, and delete them by cascade, without this
	 * handler, so their events outdate the maps; held here because handlers keep listeners weakly.
	 */
	private final IObjectTypeListener mapReset = new DO_ObjectTypeListener_Adapter() {
		public void postStore_created(Long id, List<? extends DO_DaishoObject> l) { mapVersion.incrementAndGet(); }
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> l) { mapVersion.incrementAndGet(); }
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> l) { mapVersion.incrementAndGet(); }
		public void postStore_bulkModified(Long id) { mapVersion.incrementAndGet(); }
	};
	
	private static final DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();
	private static final DO_Dataset_Type DATASET_TYPE = DO_Dataset_Type.getInstance();
	private static final DO_Email_Type EMAIL_ADRESS_TYPE = DO_Email_Type.getInstance();

	private static final DA_DaishoAttrType  emailDatasetFK   = emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID());
	private static final DA_DaishoAttrType  datasetContactFK = datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def.getAttrID());

	private static final DA_DaishoAttrType  datasetPK = datasetType.getPrimaryKeyType();
	private static final DA_DaishoAttrType  contactPK = contactType.getPrimaryKeyType();

	/**
	 * One handler per thread ID, so each thread keeps its own cached statements and email map; two
	 * threads racing here for the same ID cannot happen, so the get-then-put is enough.
	 */
	private static ConcurrentHashMap<Long, DH_EmailAddress_Handler> instanceMap = new ConcurrentHashMap<Long, DH_EmailAddress_Handler>();

	public static DH_EmailAddress_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_EmailAddress_Handler instance =instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_EmailAddress_Handler();
			instanceMap.put(threadID, instance);
			DH_Contact_Handler.getInstance().addObjectTypeListener(instance.mapReset);
			DH_Dataset_Handler.getInstance().addObjectTypeListener(instance.mapReset);
		}
		return instance;
	}

	
	@Override
	public DO_DaishoObjectType getType() {
		return emailType;
	}

	public List<DO_Email> getAllEmails(){
		List<DO_DaishoObject> list =null;
		try{
			// On a database error list stays null and the size call below throws
			// NullPointerException.
			list = getAll(emailType);
		}catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		List<DO_Email> contactList = new ArrayList<DO_Email>(list.size());
		for (DO_DaishoObject d:list){
			contactList.add((DO_Email)d);
		}
		return contactList;
	}

	
	@Override
	protected String build_query_string(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order) {
	    // Outer joins keep emails that have no dataset or whose dataset has no contact, with the
	    // joined columns left null.
	    AttrFilter datasetJoinFilter = new AttrFilter(emailDatasetFK, datasetPK);
		AttrFilter contactJoinFilter = new AttrFilter(datasetContactFK, contactPK);
		String query = new StringBuilder(" SELECT * FROM ")
				.append(emailType.getSQLFullTablename())
				.append(" LEFT OUTER JOIN ").append(datasetType.getSQLFullTablename() )
				.append(" ON ").append(datasetJoinFilter.getExpression() )
				.append(" LEFT OUTER JOIN ").append(contactType.getSQLFullTablename() )
				.append(" ON ").append(contactJoinFilter.getExpression() )
				.toString();
		
		if(filter != null){
				query += " WHERE (" + filter.getExpression() + ")";
			}
			
			if(order != null){
				query  += " ORDER BY " + order.getExpression();
			} 
		
		return query;
	}
	
	private PreparedStatement psGetEmails = null;
	
	/**
	 * The statement is prepared once per handler and reused; the dataset key binds as node ID then
	 * local object ID.
	 */
	public List<DO_DaishoObject> getEmails(DO_Dataset dataset){
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		try {

			if(psGetEmails == null){
				FilterExpr filter   = new BLeafFilter(emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID()), E_FilterOp.EQ);
				String query = new StringBuilder("SELECT ").append(emailType.getAttrListforSelect())
						.append(" FROM ").append(emailType.getSQLFullTablename())
						.append(" WHERE ").append(filter.getExpression())
						.toString();

				if (psGetEmails == null) {
					psGetEmails = connection.prepareStatement(query);
				}
			}
			int i=1;
			psGetEmails.setLong(i++, dataset.getPrimaryKey().getNodeId());
			psGetEmails.setLong(i++, dataset.getPrimaryKey().getLocalObjId());
			ResultSet rs  = psGetEmails.executeQuery();
			// If the query throws, the result set is not closed and an empty list is returned.
			if(rs != null){
				while (rs.next()) {
					DO_DaishoObject daishoObject = emailType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
		}catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
		}
		return ret;
	}

	private PreparedStatement psGetEmailsFromString = null;
	
	public List<DO_DaishoObject> getEmails(String email, E_FilterOp op){
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		try {

			String query = "";
			
			// Pattern operators get wildcards on both sides, so "abc" matches any address
			// containing it.
			if(op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE){
				email = '%' + email + '%';
			}
			
			FilterExpr filter   = new BLeafFilter(emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()), op, email);
			query += new StringBuilder("SELECT ").append(emailType.getAttrListforSelect())
					.append(" FROM ").append(emailType.getSQLFullTablename())
					.append(" WHERE ").append(filter.getExpression())
					.toString();
			
			// The value is placed into the filter rather than bound, so the statement is prepared
			// fresh on every call.
			if (psGetEmailsFromString != null) {
				psGetEmailsFromString.close();
			}
			psGetEmailsFromString = connection.prepareStatement(query);
			ResultSet rs  = psGetEmailsFromString.executeQuery();
			if(rs != null){
				while (rs.next()) {
					DO_DaishoObject daishoObject = emailType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
		}catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * This method returns the primary key of the contact associated with an InternetAddress, 
	 * e.g. to be used for getting the name of the customer related to a mail adress in a mail
	 * @param address the mail adress of the A/B contact to be searched for
	 * @return the primary key of the contact or null if the address could not be found
	 * @throws DaishoDB_Exception
	 */
	public PrimaryKey getContactKeyForEmailAdress(InternetAddress address) throws DaishoDB_Exception {
		// The map is built lazily on first lookup and rebuilt after a store or delete on any
		// thread's handler, or an event of a contact or dataset handler, made it outdated.
		if (emailAddressMap == null || emailAddressMapVersion != mapVersion.get()){
			buildEmailAddressMap();
		}
		// Keys are stored lower case, so the lookup lowercases too and matching ignores case.
		if (emailAddressMap.containsKey(address.getAddress().toLowerCase()) ) {
			return emailAddressMap.get(address.getAddress().toLowerCase());
		}else {
			return null;
		}
	}
	
	
	@Override
	public void store(DO_DaishoObject obj,
			IObjectTypeListener source, DBConnectionType connType) 
					throws DaishoDB_Exception {
		// Outdate the maps before storing so a new or changed address is seen on the next lookup,
		// also by the handlers of other threads.
		mapVersion.incrementAndGet(); // redo the maps at the next request
		super.store(obj, source, connType);
	}

	@Override
	public int delete(DO_DaishoObjectType objType, FilterExpr appliedFilter,
			IObjectTypeListener source) throws DaishoDB_Exception {
		// Same reason as in store: a deleted address must stop resolving to its contact.
		mapVersion.incrementAndGet(); // redo the maps at the next request
		return super.delete(objType, appliedFilter, source);
	}	
	
	
	/**
	 * Only emails whose dataset has a contact are loaded; if one address belongs to several
	 * contacts, the last row read wins.
	 */
	private void buildEmailAddressMap() throws DaishoDB_Exception {
		// filter on join condition between contact and dataset type
		FilterExpr joinContactDatasetFilter = new AttrFilter(CONTACT_TYPE.getPrimaryKeyType(), DATASET_TYPE.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def.getAttrID()));
		// filter on join condition between dataset and email type
		FilterExpr joinDatasetEmailAdressFilter = new AttrFilter(
				DATASET_TYPE.getPrimaryKeyType(), 
				EMAIL_ADRESS_TYPE.getAttrType(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID()));
		String query = new StringBuilder()
				.append("SELECT ")
				.append(CONTACT_TYPE.getPrimaryKeyType().getSQL_ColumnString())
				.append(",")
				.append(EMAIL_ADRESS_TYPE.getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()).getSQL_ColumnString())
				.append(" FROM ")
				.append(DATASET_TYPE.getSQLFullTablename())
				.append(" INNER JOIN ")
				.append(CONTACT_TYPE.getSQLFullTablename())
				.append(" ON ")
				.append(joinContactDatasetFilter.getExpression())
				.append(" INNER JOIN ")
				.append(EMAIL_ADRESS_TYPE.getSQLFullTablename())
				.append(" ON ")
				.append(joinDatasetEmailAdressFilter.getExpression())
				.toString();
		Statement statement = null;
		long version = mapVersion.get(); // a change while the query runs outdates this map
		try{
			log.debug(query);
			statement = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet res = statement.executeQuery(query);	
			
			// The map is replaced only after the query ran, so a failed query leaves it null and
			// the next lookup retries.
			emailAddressMap = new HashMap<String, PrimaryKey>();
			emailAddressMapVersion = version;
			
			while (res.next()){
				// Columns 1 and 2 are the two parts of the contact key, column 3 the address,
				// following the order of the select list.
				Long nodeID = res.getLong(1);
				Long objID = res.getLong(2);
				String emailAddress = res.getString(3);
				PrimaryKey key = new PrimaryKey(nodeID, objID);
				emailAddressMap.put(emailAddress.toLowerCase(), key);
			}
		} catch (SQLException s){
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		} finally {
			if (statement != null) {
				try {
					statement.close(); // also closes its result set
				} catch (SQLException c) {
					log.error(c.getMessage());
				}
			}
		}

	}

	

	
}
