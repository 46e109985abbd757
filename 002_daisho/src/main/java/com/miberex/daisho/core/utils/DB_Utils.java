/*
 * Creates and versions the system tables behind Daisho object storage, then hands out identifiers
 * from them. initSysDBStructure seeds single-row tables for the object ID counter, node ID,
 * database version, update-number counter and alarm horizon, and it must run before anything that
 * reads them. initDB then builds the tables of every object type through initCompleteDBStructure,
 * writes the required version, and makes sure a default context and a default work environment
 * exist. Object IDs and update numbers are reserved from the database in blocks and counted up in
 * static fields, with one fair semaphore serializing the methods that hand them out. Node ID and
 * database version are cached in static fields after their first read; the alarm horizon is cached
 * only once it has been set.
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.activation.internal.CertificationImpl;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_AccessControlType;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_ActionSyncMap_Type;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.business.obj.DO_AttrMapping_Type;
import com.miberex.daisho.core.business.obj.DO_Budget_Type;
import com.miberex.daisho.core.business.obj.DO_CalAccess_Type;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.core.business.obj.DO_ContactGroupNode_Type;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Contact_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_ContactSyncMap_Type;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_DatabaseInformation_Type;
import com.miberex.daisho.core.business.obj.DO_Database_Owner_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.DO_DayPresence_Type;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem_Type;
import com.miberex.daisho.core.business.obj.DO_FilterDef_Type;
import com.miberex.daisho.core.business.obj.DO_FolderAttribute_Type;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;
import com.miberex.daisho.core.business.obj.DO_KeyStore_Type;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_NoteSyncMap_Type;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.business.obj.DO_Presence_Type;
import com.miberex.daisho.core.business.obj.DO_PropertyType;
import com.miberex.daisho.core.business.obj.DO_QuickNote_Type;
import com.miberex.daisho.core.business.obj.DO_SkypeId_Type;
import com.miberex.daisho.core.business.obj.DO_TagMail_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_TagNode_FolderAttr_RelationShip_Type;
import com.miberex.daisho.core.business.obj.DO_TagNode_Mail_Relationship_Type;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_TimeslotType;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.business.obj.DO_WorkEnvContext_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.core.E_Daisho_Color;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DBTableDescriptor;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.miberex.tools.DB.DaishoDataTypes.DT_BigInt;
import com.miberex.tools.DB.DaishoDataTypes.DT_Int;
import com.miberex.tools.DB.DaishoDataTypes.DT_TimeStamp;
import com.miberex.tools.DB.Schema;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * <p>This class collects Database utilities ...</p>
 * 
 * <h2>DAISHO Object ID handling</h2>
 * 
 * The OBJ_ID_CTR table contains a record with the next OBJ ID to use. The ID counts up for every create operation. 
 * The Node ID contains a ID unique only to this Daisho machine and is used to lookup objects.
 * One Daisho object is identified by a set of Keys (Node ID and OBJ ID).
 * 
 * <h2>Daisho Database updates</h2>
 * 
 * <p>With upcoming new releases the Daisho database can get outdated. To detect such situations a table called DB_VERSION is maintained. This single value
 * is read explicitly at the beginning of Daisho initialization. For further updates this value is updated accordingly.</p>
 */
public class DB_Utils {

	/** 
	 * <p>The table and fields used for the OBJ ID counter</p> 
	 * 
	 * <h4>Values</h4>
	 * <ol>
	 * 	<li>{@value #OBJ_ID_CTR_TABLE}<br/>
	 * 		Table name containing the object ID table.</li>
	 * 	<li>{@value #OBJ_ID_CTR_TABLE__CTR}<br/>
	 * 		Table field containing the next to use object ID</li>
	 * </ol>
	 */
	public static final String  OBJ_ID_CTR_TABLE = "OBJ_ID_CTR";
	/**
	 * Table holding a single row with this machine's node ID, which is generated once when the
	 * table is created.
	 */
	public static final String  NODE_ID_TABLE    = "NODE_ID";
	/**
	 * Column of OBJ_ID_CTR that holds the reserved upper bound of object IDs; it is seeded with 1.
	 */
	public static final String  OBJ_ID_CTR_TABLE__CTR = "COUNTER";
	public static final String  NODE_ID_TABLE__ID = "NODE_ID";

	/** <p>Table containing the version of the Daisho DB</p> */
	public static final String  DB_VERSION_TABLE = "DB_VERSION";
	/**
	 * Single column of DB_VERSION; it holds 0 for a fresh database until updateDatabaseVersion
	 * writes the required version.
	 */
	private static final String DB_VERSION_CTR   = "VERSION";
	
	/** <p>Table containing the keys (NODE_ID -> OBJ_ID)</p> */
	public static final String  KEY_LOOKUP_TABLE 	= "KEY_LOOKUP";
	/**
	 * The three columns below form a composite primary key ordered SECTION, OBJ_ID, NODE_ID, so
	 * one object key can appear at most once per section.
	 */
	public static final String  KEY_TABLE__NODE_ID 	= "NODE_ID";
	public static final String  KEY_TABLE__OBJ_ID 	= "OBJ_ID";
	public static final String  KEY_TABLE__SECTION 	= "SECTION";
	
	/**
	 * Single-row table holding the block limit for update numbers handed out by
	 * getNextUpdateVersionNumber; it is seeded with 1.
	 */
	public static final String UPDATE_VER_CTR = "UPDATE_VER_CTR";
	/**
	 * Single-row table holding the point up to which alarms have been generated; a null value
	 * means no point is recorded.
	 */
	public static final String ALARMS_GENERATED = "ALARMS_GENERATED";
	public static final String UPDATE_VER_CTR_COUNTER_COL = "VERSION";
	private static final String ALARMS_GENERATED_TO_COL = "GENERATED_TO_DT";
	
	
	
	private static Logger log = Logger.getLogger(DB_Utils.class);

	/**
	 * Guards initCompleteDBStructure so the object-type tables are built at most once per process.
	 */
	private static boolean privInitialized = false;
	/**
	 * Guards initSysDBStructure; without it every call would run the existence checks again and
	 * empty KEY_LOOKUP again.
	 */
	private static boolean sysInitialized  = false;
	
	/**
	 * Every object type collected by initCompleteDBStructure, in build order; it stays null until
	 * that method has run.
	 */
	private static List<DO_DaishoObjectType> allDO_ObjectTypes = null;
	/**
	 * Cached node ID, where 0 means not yet known, so getLocalNodeID reads the table on the next
	 * call.
	 */
	private static long node_id = 0;
	/**
	 * Cached alarm horizon; only updateAlarmsGeneratedTo writes it, so reads go to the database
	 * until a value has been set.
	 */
	private static GregorianCalendar lastAlarmDT;
	
	
	/**
	 * Each table below is created and seeded only when it is missing, so running this against an
	 * existing database leaves its counters and node ID unchanged; KEY_LOOKUP is the exception and
	 * is emptied on every first call in a process.
	 */
	public static void initSysDBStructure(Connection dConnection)
	{
		if (! sysInitialized) {
			
			// Create table OBJ_ID_CTR only if it does not exist
			//
			
			if (!DBUtils.tableExists(dConnection, Schema.SYS_SCHEMA, OBJ_ID_CTR_TABLE))
			{
				// A new counter starts at 1; getnewObjID reserves a block starting from this
				// value, so the first ID handed out is 2.
				DBTableDescriptor tableDesc = new DBTableDescriptor(Schema.SYS_SCHEMA, OBJ_ID_CTR_TABLE);
				tableDesc.add(new DT_BigInt(OBJ_ID_CTR_TABLE__CTR));
				DBUtils.createTable(dConnection, tableDesc);
				DBUtils.executeCommand(dConnection, "insert into " + Schema.SYS_SCHEMA + "." + OBJ_ID_CTR_TABLE + "(" + OBJ_ID_CTR_TABLE__CTR + ") values(1)");
				DO_KeyStore_Type keystoreType = DO_KeyStore_Type.getInstance(); 
				keystoreType.initObjectDBStructure(dConnection);
			}
			
			// Create table NODE_ID only if it does not exist
			//
			
			if (!DBUtils.tableExists(dConnection, Schema.SYS_SCHEMA, NODE_ID_TABLE))
			{
				DBTableDescriptor tableDesc = new DBTableDescriptor(Schema.SYS_SCHEMA, NODE_ID_TABLE);
				tableDesc.add(new DT_BigInt(NODE_ID_TABLE__ID));
				DBUtils.createTable(dConnection, tableDesc);
				// The generated ID is also cached in node_id, so getLocalNodeID does not need to
				// read it back in this run.
				node_id = generateNodeID();
				DBUtils.executeCommand(dConnection, "insert into " + Schema.SYS_SCHEMA + "." + NODE_ID_TABLE + "(" + NODE_ID_TABLE__ID + ") values(" + node_id + ")");
				DO_KeyStore_Type keystoreType = DO_KeyStore_Type.getInstance(); 
				keystoreType.initObjectDBStructure(dConnection);
			}
			
			// Create table DB_VERSION only if it does not exist.
			// New databases or complete updates can take this as first "access" to the database. This table is read early in the startup of Daisho.
			// If the version is deprecated it is updated later on in function updateDatabaseVersion().
			//
			
			if (!DBUtils.tableExists(dConnection, Schema.SYS_SCHEMA, DB_VERSION_TABLE))
			{
				// Seeded with 0 so that needsDatabaseInitOrCheck sees a version below any positive
				// required version and forces a full structure build.
				DBTableDescriptor tableDesc = new DBTableDescriptor(Schema.SYS_SCHEMA, DB_VERSION_TABLE);
				tableDesc.add(new DT_BigInt(DB_VERSION_CTR));
				DBUtils.createTable(dConnection, tableDesc);
				DBUtils.executeCommand(dConnection, "insert into " + Schema.SYS_SCHEMA + "." + DB_VERSION_TABLE + "(" + DB_VERSION_CTR + ") values(0)");				
			}

			
			// Create table KEY_LOOKUP only if it does not exist
			//
			
			if (!DBUtils.tableExists(dConnection, Schema.SYS_SCHEMA, KEY_LOOKUP_TABLE))
			{
				DBTableDescriptor tableDesc = new DBTableDescriptor(Schema.SYS_SCHEMA, KEY_LOOKUP_TABLE);
				tableDesc.add(new DT_BigInt(KEY_TABLE__NODE_ID));
				tableDesc.add(new DT_BigInt(KEY_TABLE__OBJ_ID));
				tableDesc.add(new DT_Int(KEY_TABLE__SECTION));
				// Section comes first in the key, so lookups that filter by section can use the
				// key order.
				tableDesc.setPrimaryKeyFields(KEY_TABLE__SECTION + "," + KEY_TABLE__OBJ_ID + "," + KEY_TABLE__NODE_ID);
				DBUtils.createTable(dConnection, tableDesc);
			} else
				DBUtils.executeCommand(dConnection, "delete from " + getFullKeyLookupTableName());
			
			if (!DBUtils.tableExists(dConnection, Schema.SYS_SCHEMA, UPDATE_VER_CTR)) {
				DBTableDescriptor tableDesc = new DBTableDescriptor(Schema.SYS_SCHEMA, UPDATE_VER_CTR);
				tableDesc.add(new DT_BigInt(UPDATE_VER_CTR_COUNTER_COL, ""));
				DBUtils.createTable(dConnection, tableDesc);
				String insert = "insert into " + Schema.SYS_SCHEMA + "." + UPDATE_VER_CTR + "(" + UPDATE_VER_CTR_COUNTER_COL + ") values(1)";
				DBUtils.executeCommand(dConnection, insert);
			}
			
			
			if (!DBUtils.tableExists(dConnection, Schema.SYS_SCHEMA, ALARMS_GENERATED)) {
				DBTableDescriptor tableDesc = new DBTableDescriptor(Schema.SYS_SCHEMA, ALARMS_GENERATED);
				tableDesc.add(new DT_TimeStamp(ALARMS_GENERATED_TO_COL, ""));
				DBUtils.createTable(dConnection, tableDesc);

				// An explicit null row is inserted so that the later update statements always have
				// exactly one row to change.
				String insert = "insert into " + Schema.SYS_SCHEMA + "." + ALARMS_GENERATED + "(" + ALARMS_GENERATED_TO_COL + ") values(null)";
				DBUtils.executeCommand(dConnection, insert);
			}
			
			// The database-information type builds its own tables here, on every first call,
			// unlike the tables above, which are checked one by one.
			DO_DatabaseInformation_Type dbInfoType = DO_DatabaseInformation_Type.getInstance();
			dbInfoType.initObjectDBStructure(dConnection);
		
			sysInitialized = true;
		}
		return;
	}
		
	
	
	/**
	 * Schema-qualified name, for example SYS_SCHEMA plus ".KEY_LOOKUP", used in statements that do
	 * not set a default schema.
	 */
	public static String getFullKeyLookupTableName() {
		return Schema.SYS_SCHEMA + "." + KEY_LOOKUP_TABLE;
	}


	/**
	 * Uses the shared connection of DaishoDB; the private variant takes the connection so the
	 * caller can choose which one is used.
	 */
	public static void setAlarmsGeneratedTo(GregorianCalendar dt) {
		Connection connection = DaishoDB.getInstance().getConnection();
		updateAlarmsGeneratedTo(connection, dt);
	}
	
	private static void updateAlarmsGeneratedTo(Connection connection, GregorianCalendar dt) {
		// The cache is set before the write, so a failed update still leaves the new value visible
		// to getAlarmsGeneratedTo.
		lastAlarmDT = dt;
		if (dt != null) {
			// The time is stored as a GMT0 timestamp literal in quotes; getAlarmsGeneratedTo
			// converts it back with DT_Utils.convertFromGMT0.
			Timestamp gmt0 = DT_Utils.convertToGMT0_Timestamp(dt);
			String command = "update " + Schema.SYS_SCHEMA + "." + ALARMS_GENERATED + " set " + ALARMS_GENERATED_TO_COL + "= " + "'" + gmt0.toString() + "'";
			DBUtils.executeCommand(connection, command);
		} else {
			String command = "update " + Schema.SYS_SCHEMA + "." + ALARMS_GENERATED + " set " + ALARMS_GENERATED_TO_COL + "= " + "null";
			DBUtils.executeCommand(connection, command);
		}
	}

	/**
	 * Returns the cached value when present; otherwise it reads the single row and returns null
	 * when the stored value is null. The result of the read is not cached, so a null horizon is
	 * read again on every call.
	 */
	public static GregorianCalendar getAlarmsGeneratedTo() {
		if (lastAlarmDT != null)
			return lastAlarmDT;
			
		Connection connection = null;
		connection = DaishoDB.getInstance().getConnection();
		GregorianCalendar ret = null;
		try{
			java.sql.Statement stmt  = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			String table= Schema.SYS_SCHEMA + "." + ALARMS_GENERATED;
			String SQL1 = "Select " + ALARMS_GENERATED_TO_COL + " FROM " + table;
			ResultSet rs = stmt.executeQuery(SQL1);
						
			// If several rows exist, the last non-null timestamp wins; if there are no rows, null
			// is returned.
			while(rs.next()){
				
				Timestamp timestamp = rs.getTimestamp(1);
				if (timestamp != null)
					ret = DT_Utils.convertFromGMT0(timestamp);
			}
	
			// The read is committed, which ends any open transaction on the shared connection.
			connection.commit();
			return ret;
		
		}catch (SQLException s)
		{
			log.error(s.getMessage(), s);
			throw new DBRuntimeException(s);
		}


	}

	/**
	 * Note that this function can only be called after the complete database structure
	 * has been initialized.
	 */
	public static long getLocalNodeID() {
		// A cached value of 0 triggers a read, so a table that really stores 0 would be read on
		// every call.
		if (node_id == 0) {
			node_id = readNodeID(); 
		}
		return node_id;
	}
			
	/**
	 * Returns -1 when the NODE_ID table has no row; an SQL failure is logged and rethrown as
	 * DBRuntimeException.
	 */
	private static long readNodeID()
	{
		Connection connection = null;
		connection = DaishoDB.getInstance().getConnection();
		Long ret = (long) -1;
		try{
			java.sql.Statement stmt  = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			String table= Schema.SYS_SCHEMA + "." + NODE_ID_TABLE;
			String SQL1 = "Select " + NODE_ID_TABLE__ID + " FROM " + table;
			ResultSet rs = stmt.executeQuery(SQL1);
						
			while(rs.next()){
				
				ret = rs.getLong(1);
			}
	
			connection.commit();
		
		}catch (SQLException s)
		{
			log.error(s.getMessage(), s);
			throw new DBRuntimeException(s);
		}

		return ret;
	}
	
	
	/**
	 * Number of IDs reserved in the counter table per write: each write stores the local ID plus
	 * 5.
	 */
	static Long OBJ_ID_STEPS = (long) 5;
	
	/**
	 * This variable holds the last object ID handed out locally (-1 if not yet read from the DB).
	 * The DB counter is always kept {@link #OBJ_ID_STEPS} values ahead of it.
	 */
	static Long localObjID = -1L;
	
	/**
	 * Variable used to cache the next object ID to store back into the database
	 */
	static Long nextStoredObjID = -1L;  
	/**
	 * Cached DB_VERSION value; 0 means not yet read, so a stored version of 0 is read again on
	 * each access.
	 */
	private static Long databaseVersion = (long) 0;
	


	/**
	 * Hands out object IDs while holding sema. On first use it loads the stored counter C and
	 * reserves up to C+5, so the IDs C+1 to C+5 are handed out with no further write. Example with
	 * C=1: IDs 2, 3, 4, 5 and 6 are returned, and the call that would return 7 first writes 11.
	 * Because the stored value is always at least the last ID handed out, a restart begins above
	 * every ID issued before.
	 */
	public static Long getnewObjID() {
		
		
		
		
		try {
			sema.acquire();
			
			Connection connection = DaishoDB.getInstance().getConnection();
		
			Long ret = localObjID;
			// -1 marks that no counter has been loaded in this run; updateMaxObjectID can also
			// load it.
			if (localObjID == -1L){
				try{
					java.sql.Statement stmt  = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					
					String table= Schema.SYS_SCHEMA + "." + OBJ_ID_CTR_TABLE;
					String SQL1 = "Select " + OBJ_ID_CTR_TABLE__CTR + " FROM " + table;
					ResultSet rs = stmt.executeQuery(SQL1);
								
					while(rs.next()){
						
						localObjID = rs.getLong(1);
					}
					// Setting the limit equal to the loaded value makes the check below reserve a
					// block at once, before any ID from the loaded range is used.
					nextStoredObjID = localObjID;
			
					connection.commit();
				
				}catch (SQLException s)
				{
					log.error(s.getMessage(), s);
					// The permit is released on this error path because the exception leaves the
					// method before the release further down.
					sema.release();
					throw new DBRuntimeException(s);
				}
				
			} 
			
			// When the last ID reaches the reserved limit, setObjID writes a new limit five higher
			// before the next ID is taken.
			if (localObjID >= nextStoredObjID)
				setObjID(localObjID);
			
			localObjID = localObjID + 1;
			ret = localObjID;
			
			sema.release();
			
			return ret;
			
		} catch (InterruptedException e) {
			e.printStackTrace();
			
		}
		
		return -1L;
	}

	/**
	 * One fair permit shared by getnewObjID, updateMaxObjectID and getNextUpdateVersionNumber, so
	 * object-ID and update-number allocation never run at the same time.
	 */
	private static final Semaphore sema = new Semaphore(1, true);

	/**
	 * Prepared on first use against the connection DaishoDB returns at that moment, then reused
	 * for every later counter write.
	 */
	private static PreparedStatement psSetObjID = null;

	private static final long UPDATE_DIFFERENCE_THRESHOLD = 100;
	
	/**
	 * Must be called while sema is held: it moves localObjID to objID, stores objID+5 as the new
	 * limit, and on SQL failure releases sema itself before throwing, so callers must not release
	 * it again in that case.
	 */
	private static void setObjID(Long objID) {
		
		// Callers pass either the current local ID or a larger value, so IDs never move backwards;
		// this is checked only when assertions are enabled.
		assert objID >= localObjID; 
						
		try {
						
			if (psSetObjID == null) {
				Connection connection = DaishoDB.getInstance().getConnection();
				
				String updateString = "Update " + Schema.SYS_SCHEMA + "." + OBJ_ID_CTR_TABLE + " set " + OBJ_ID_CTR_TABLE__CTR + "= ?";
				psSetObjID = connection.prepareStatement(updateString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			}	
			
		
			// The local ID is set to the passed value and the stored limit starts from there.
			localObjID  = objID;
			nextStoredObjID = localObjID;
			
			// the stored limit is raised by OBJ_ID_STEPS
			nextStoredObjID = nextStoredObjID + OBJ_ID_STEPS;
			psSetObjID.setLong(1,  nextStoredObjID);
			psSetObjID.executeUpdate();			
				
		}catch (SQLException s)
		{
			log.error(s.getMessage(), s);
			sema.release();
			throw new DBRuntimeException(s);
		}
	}





	/**
	 * Joins the non-empty strings with ", ", for example ["a", "", "b"] gives "a, b"; an empty
	 * list or only empty strings gives ""; a null element throws NullPointerException at the
	 * equals call.
	 */
	public static String concatenateWithCommas(List<String> list) {
		
		String ret = "";
		for (String str : list) { 
			if (str.equals(""))
				continue;
			if (ret.equals(""))
				ret += str;
			else
				ret += ", " + str;
		}
		return ret;
	}

	/**
	 * This initiates the database and allows to show up a progress dialog
	 * @param monitor (if null, then a NullProgressMonitor is used) 
	 * @throws DaishoDB_Exception 
	 */
	public static void initDB(Connection connection, IProgressMonitor monitor) throws DaishoDB_Exception {
		
		if (monitor == null)
			 monitor = new NullProgressMonitor();
		
		// needsDatabaseInitOrCheck reads DB_VERSION, so initSysDBStructure must already have
		// created that table on this database.
		initCompleteDBStructure(connection, needsDatabaseInitOrCheck(), monitor);
		
		// Preliminary solution to ensure that the context for today
		// and default cache are ready.
		loadContextCache();
		
		// Runs after the structure build because it reads and may store a work environment in the
		// tables created above.
		getCurrentWorkEnvironment();
	}

	/**
	 * Collects every object type into allDO_ObjectTypes; when doInit is false only the lists are
	 * gathered, so no table or index statements run, but the email structure check and the version
	 * write still take place.
	 */
	private static void initCompleteDBStructure(Connection connection, boolean doInit, IProgressMonitor monitor) {
		
		int totalWork = 9;
		monitor.beginTask(Messages.getString("DB_Utils.7"), totalWork); //$NON-NLS-1$
		if (!privInitialized)
		{
			
			allDO_ObjectTypes= new ArrayList<DO_DaishoObjectType>(40); //estimation!
			
			monitor.worked(1);
			monitor.setTaskName(Messages.getString("DB_Utils.8")); //$NON-NLS-1$
			allDO_ObjectTypes.addAll(initCalendarDBStructure(connection, doInit));
			monitor.worked(1);
			
			monitor.setTaskName(Messages.getString("DB_Utils.9")); //$NON-NLS-1$
			allDO_ObjectTypes.addAll(initContactDBStructure(connection, doInit));
			monitor.worked(1);
			monitor.setTaskName(Messages.getString("DB_Utils.10")); //$NON-NLS-1$
			allDO_ObjectTypes.addAll(initMailDBStructure(connection,doInit));
			allDO_ObjectTypes.addAll(initEmailDBStructure(connection,doInit));
			
			monitor.worked(1);
			monitor.setTaskName(Messages.getString("DB_Utils.11")); //$NON-NLS-1$
			allDO_ObjectTypes.addAll(initMiscDBStructure(connection, doInit));
			monitor.worked(1);
			
			// Create the foreign key and user indices after building the structures
			if (doInit)
			{
				monitor.setTaskName(Messages.getString("DB_Utils.12"));				 //$NON-NLS-1$
				createForeignKeyIndices(allDO_ObjectTypes, connection);
				monitor.worked(1);
				createOtherIndices(allDO_ObjectTypes, connection);
				monitor.worked(1);
				
			}
			// This write comes last so that initEmailDBStructure still sees the old version and
			// runs its attachment-size step first.
			updateDatabaseVersion(connection);
			
			privInitialized = true;
		}
		monitor.done();
		monitor=null;
	}


	/**
	 * Writes the version required by DatabaseVersion; the cached databaseVersion is left as it is,
	 * so a nonzero cached value stays in effect for the rest of the run.
	 */
	private static void updateDatabaseVersion(Connection connection) {
		
		Long reqDB_Version = DatabaseVersion.getRequiredDBVersion();
		String command = "update " + Schema.SYS_SCHEMA + "." + DB_VERSION_TABLE + " set " + DB_VERSION_CTR + "= " + reqDB_Version.toString();
		DBUtils.executeCommand(connection, command);
	}

	/**
	 * Returns at once when the list is null, which is the case when initCompleteDBStructure has
	 * not filled it.
	 */
	private static void createOtherIndices(List<DO_DaishoObjectType> allDO_Types,	Connection connection) {
		if (allDO_Types == null) 
			return;
		for (DO_DaishoObjectType objType : allDO_Types)
		{
			log.debug("Initializing Indicies: " + objType.getSQLFullTablename());
			objType.initObjUserIndices(connection);
		}
	}

	private static void createForeignKeyIndices(List<DO_DaishoObjectType> allDO_Types, Connection connection) {
		
		if (allDO_Types == null) 
			return;
		for (DO_DaishoObjectType objType : allDO_Types)
		{
			log.debug("Initializing Foreign Key Indicies: " + objType.getSQLFullTablename());
			objType.initObjForeignKeyIndices(connection);
		}		
	}

	/**
	 * Gathers the external-mapping types; with doInit set, each one builds its tables in list
	 * order.
	 */
	private static List<DO_DaishoObjectType> initMailDBStructure(Connection connection, boolean doInit) {
		List<DO_DaishoObjectType> ret = new ArrayList<DO_DaishoObjectType>(10);

		
	    DO_AttrMapping_Type  attr_mapping = DO_AttrMapping_Type.getInstance();
	    DO_ObjMappingExternal_Type           obj_mapping_type  = DO_ObjMappingExternal_Type.getInstance();
	    DO_ExternalSystem_Type				 external_system  = DO_ExternalSystem_Type.getInstance();

    
	    ret.add(obj_mapping_type);
	    ret.add(attr_mapping);
	    ret.add(external_system);
	    
	    if (doInit)
	    {
	 	    for (DO_DaishoObjectType type : ret)
	 	    	type.initObjectDBStructure(connection);
	 	    
			return ret;
	    } else 
	    	return ret;
	}





/**
	 * Initialize all DB structures for the Calendar (actions, timeslots, status, budget etc.)
	 * 
	 */

	private static List<DO_DaishoObjectType> initCalendarDBStructure(Connection dConnection, boolean doInit) {
	    
		// Gathers the calendar-related object types in a fixed order, which also sets the order in
		// which their tables and later their indices are built.
		List<DO_DaishoObjectType> ret = new ArrayList<DO_DaishoObjectType>(15);
		
		// build all objects
		DO_Action_Type               action_type = DO_Action_Type.getInstance();
		DO_TimeslotType      timeslotType = DO_TimeslotType.getInstance();
		DO_ContextType       contextType = DO_ContextType.getInstance();
		DO_DayPresence_Type   dayPresenceType = DO_DayPresence_Type.getInstance();
		DO_Presence_Type     presenceType = DO_Presence_Type.getInstance();
		DO_Budget_Type       budgetType   = DO_Budget_Type.getInstance();
		DO_Goal_Type         goalType     = DO_Goal_Type.getInstance();
		DO_ActionContacts_RelationshipType  actionContactType= DO_ActionContacts_RelationshipType.getInstance();
		DO_Alarm_Type 		 alarmType = DO_Alarm_Type.getInstance();
		DO_ContactsHistory_Type contactsHistoryType = DO_ContactsHistory_Type.getInstance();
		DO_AccessControlType accessControlType = DO_AccessControlType.getInstance();
		DO_CalAccess_Type    calAccessType = DO_CalAccess_Type.getInstance();
		DO_EmailAccount_Type emailAccountType = DO_EmailAccount_Type.getInstance();
		DO_QuickNote_Type quickNoteType = DO_QuickNote_Type.getInstance();
		
		// Add structures for all available data
		ret.add(action_type);
		ret.add(timeslotType);
		ret.add(contextType);
		ret.add(dayPresenceType);
		ret.add(presenceType);
		ret.add(budgetType);
		ret.add(goalType);
		ret.add(actionContactType);
		ret.add(alarmType);
		ret.add(contactsHistoryType);
		ret.add(accessControlType);
		ret.add(calAccessType);
		ret.add(emailAccountType);
		ret.add(quickNoteType);
		
	    
		 if (doInit)
		    {
		 	    for (DO_DaishoObjectType type : ret)
		 	    	type.initObjectDBStructure(dConnection);
		 	    
				return ret;
		    } else 
		    	return ret;
	}



	/**
	 * Loads the contexts in a window from one year before to one year after today's midnight, then
	 * checks that a default context exists. If none exists, it stores a new active, dark red
	 * context spanning that same window and makes it the default.
	 */
	private static void loadContextCache() throws DaishoDB_Exception {
	// Load all contexts enabled around today
    	
	    	DH_ContextHandler cHandler = DH_ContextHandler.getInstance();
	    	GregorianCalendar rounded = DT_Utils.floorToWholeDay(new GregorianCalendar());
			Timespan tmpSpan = new Timespan(DT_Utils.addToNew(rounded, Calendar.YEAR, -1), 
											DT_Utils.addToNew(rounded, Calendar.YEAR, 1));
			try {
				cHandler.getAllIntoCache(tmpSpan);
				cHandler.getDefault();
				
			} catch (ArrayIndexOutOfBoundsException e) {
				// Happend when the default context is not yet maintained (or deleted from database)
				
				DO_Context context = (DO_Context) DO_ContextType.getInstance().createNewObj();
				context.setName(Messages.getString("DB_Utils.30")); //$NON-NLS-1$
				context.setColor(E_Daisho_Color.DARK_RED.getColor());
				context.setActive(true);
				context.setSpan(tmpSpan);
				
				cHandler.store(context, null);
				cHandler.setDefault(context);
			}
	    	
	}


	/**
	 * Gathers the contact-related object types; with doInit set, each builds its tables in list
	 * order.
	 */
	private static List<DO_DaishoObjectType> initContactDBStructure(Connection dConnection, boolean doInit) {
	    
		List<DO_DaishoObjectType> ret = new ArrayList<DO_DaishoObjectType>(20);
		
		
		
		DO_Contact_Type    contact_type = DO_Contact_Type.getInstance();
		DO_Dataset_Type    contact_dataset_type = DO_Dataset_Type.getInstance();
		DO_Telephone_Type  telephone_type = DO_Telephone_Type.getInstance();
		DO_Email_Type      email_type = DO_Email_Type.getInstance();
		DO_Website_Type    website_type = DO_Website_Type.getInstance();
		DO_Database_Owner_Type database_owner_type = DO_Database_Owner_Type.getInstance();
		DO_CodeTableVar_Type ct_var_type = DO_CodeTableVar_Type.getInstance();
	    DO_SkypeId_Type  skypeId_type = DO_SkypeId_Type.getInstance();
	    DO_ContactGroup_Type contactGroupType = DO_ContactGroup_Type.getInstance();
	    DO_ContactGroup_Contact_RelationshipType contactGroupContactRelationshipType = DO_ContactGroup_Contact_RelationshipType.getInstance();
	    DO_ContactGroupNode_Type contactGroupNodeType = DO_ContactGroupNode_Type.getInstance();
	    DO_FilterDef_Type filterDefType = DO_FilterDef_Type.getInstance(); 
		
	    ret.add(contact_type);
	    ret.add(contact_dataset_type);
	    ret.add(telephone_type);
	    ret.add(email_type);
	    ret.add(website_type);
	    ret.add(database_owner_type);
	    ret.add(ct_var_type);
	    ret.add(skypeId_type);
	    ret.add(contactGroupType);
	    ret.add(contactGroupContactRelationshipType);
	    ret.add(contactGroupNodeType);
	    ret.add(filterDefType);
	    
	    if (doInit)
	    {
	 	    for (DO_DaishoObjectType type : ret)
	 	    	type.initObjectDBStructure(dConnection);
	 	    
			return ret;
	    } else 
	    	return ret;
	}


	/**
	 * Gathers the property and sync-map types; with doInit set, each builds its tables in list
	 * order.
	 */
	private static Collection<? extends DO_DaishoObjectType> initMiscDBStructure(Connection dConnection, boolean doInit) {
		List<DO_DaishoObjectType> ret = new ArrayList<DO_DaishoObjectType>();
		ret.add(DO_PropertyType.getInstance());
		ret.add(DO_ActionSyncMap_Type.getInstance());
		ret.add(DO_ContactSyncMap_Type.getInstance());
		ret.add(DO_NoteSyncMap_Type.getInstance());
		
		
		if (doInit)
	    {
	 	    for (DO_DaishoObjectType type : ret)
	 	    	type.initObjectDBStructure(dConnection);
	 	    
			return ret;
	    } else 
	    	return ret;	}





	/**
	 * Creates a new Node ID for the local machine.
	 * The algo considers of the Hashes the ipaddress and the current time 
	 */
	private static long generateNodeID() {

		try {
			// The host address and the current time text are hashed together; if the address
			// cannot be read, only the time is used.
			ArrayList<byte[]> list = new ArrayList<byte[]>();
			Date date = new Date();
			String address = getCurrentMacAddress();
			if (address != null)
				list.add(address.getBytes());
			list.add(date.toString().getBytes());
			
			byte[] result = SecurityUtils.hash(1, list);
			BigInteger bi = new BigInteger(result);
			// The hash bytes are read as a signed big integer and reduced to their low 64 bits,
			// and the sign is dropped so the ID is normally positive. On a hashing failure 0 is
			// returned, which getLocalNodeID treats as not yet known.
			return Math.abs(bi.longValue());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			log.debug("Unable to generate node id", e);
			return 0;
		}

			
		
	}

	/**
	 * Returns the local host's IP address as text, or null when the host name cannot be resolved.
	 */
	private static String getCurrentMacAddress(){
		
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.debug("Can not determine the local ip address: ", e);
			return null;
		}
		
	

	}

	




	/**
	 * Converts the password to a char array and hands it to CertificationImpl to set up its
	 * instance.
	 */
	public static void initKeystore(String password) {
		char[] charArray = password.toCharArray();
		CertificationImpl.initInstance(charArray);
	
	}

	/**
	 * Clears the cached node ID so that the next getLocalNodeID call reads it again from the
	 * NODE_ID table.
	 */
	public static void resetNodeID() {
		node_id = 0;
	}





	/**
	 * Gathers the mail, tag and work-environment types. If the mail table structure check fails,
	 * their tables are dropped first so that initObjectDBStructure can rebuild them when doInit is
	 * set.
	 */
	private static List<DO_DaishoObjectType> initEmailDBStructure(Connection connection, boolean doInit) {
		
		List<DO_DaishoObjectType> ret = new ArrayList<DO_DaishoObjectType>(10);
		
		DO_Mail_Type         email_type = DO_Mail_Type.getInstance();
		DO_EmailAccount_Type emailAccount_type = DO_EmailAccount_Type.getInstance();		
		DO_WorkEnvironment_Type environmentType = DO_WorkEnvironment_Type.getInstance();
		DO_WorkEnvContext_RelationshipType workEnvContextType = DO_WorkEnvContext_RelationshipType.getInstance();
		DO_WorkEnvMail_RelationshipType workEnvMailType = DO_WorkEnvMail_RelationshipType.getInstance();
		DO_Attach_Type       attach_type = DO_Attach_Type.getInstance();
		DO_Tag_Type 		tagType = DO_Tag_Type.getInstance();	
		DO_TagNode_Type 	tagNodeType = DO_TagNode_Type.getInstance();
		DO_TagMail_RelationshipType tagMailRelationshipType = DO_TagMail_RelationshipType.getInstance();
		DO_TagNode_Mail_Relationship_Type tagNodeMailRelasionshipType = DO_TagNode_Mail_Relationship_Type.getInstance();
		DO_TagNode_FolderAttr_RelationShip_Type node_folderAttr_RelationshipType = DO_TagNode_FolderAttr_RelationShip_Type.getInstance();
		DO_FolderAttribute_Type folderAttrType = DO_FolderAttribute_Type.getInstance();
		
		boolean emailTableStructureOK = email_type.isEmailTablesStructureOK(connection);
		
		// Drop old structures if email structure is not ok
		if (!emailTableStructureOK) {
			DBUtils.dropTable(connection, attach_type.getSQLSchema(), attach_type.getSQLTableName());
			DBUtils.dropTable(connection, email_type.getSQLSchema(), email_type.getSQLTableName());
			DBUtils.dropTable(connection, emailAccount_type.getSQLSchema(), emailAccount_type.getSQLTableName());
			DBUtils.dropTable(connection, environmentType.getSQLSchema(), environmentType.getSQLTableName());
			DBUtils.dropTable(connection, workEnvContextType.getSQLSchema(), workEnvContextType.getSQLTableName());
			DBUtils.dropTable(connection, workEnvMailType.getSQLSchema(), workEnvMailType.getSQLTableName());
			DBUtils.dropTable(connection, tagNodeType.getSQLSchema(), tagNodeType.getSQLTableName());
			DBUtils.dropTable(connection, tagType.getSQLSchema(), tagType.getSQLTableName());
			DBUtils.dropTable(connection, tagMailRelationshipType.getSQLSchema(), tagMailRelationshipType.getSQLTableName());
			DBUtils.dropTable(connection, tagNodeMailRelasionshipType.getSQLSchema(), tagNodeMailRelasionshipType.getSQLTableName());
			DBUtils.dropTable(connection, node_folderAttr_RelationshipType.getSQLSchema(), node_folderAttr_RelationshipType.getSQLTableName());
			DBUtils.dropTable(connection, folderAttrType.getSQLSchema(), folderAttrType.getSQLTableName());
			
		
		}

		ret.add(email_type);
		ret.add(emailAccount_type);
		ret.add(environmentType);
		ret.add(workEnvContextType);
		ret.add(workEnvMailType);
		ret.add(attach_type);
		ret.add(tagType);
		ret.add(tagNodeType);
		ret.add(tagMailRelationshipType);
		ret.add(tagNodeMailRelasionshipType);
		ret.add(node_folderAttr_RelationshipType);
		ret.add(folderAttrType);
		
	    if (doInit)
	    {
	 	    for (DO_DaishoObjectType type : ret) {
	 	    	type.initObjectDBStructure(connection);

	 	    }
				    }
	    
	    // For databases below version 1, the stored attachment sizes are summed into each mail;
	    // this relies on the attachment table already existing.
	    if (getDatabaseVersion() < 1) {
	    	updateAttachmentSizeForEmails(connection);
	    }
		
		return ret;
		
	}


	/**
	 * Sums attachment sizes per owning mail with one GROUP BY query and writes each total through
	 * DH_Mail_Handler. Example: attachments of 100 and 250 bytes on the same mail give that mail a
	 * size of 350.
	 */
	private static void updateAttachmentSizeForEmails(Connection connection) {
		DO_Attach_Type attachType = DO_Attach_Type.getInstance();
		
	    // Sum up the attachment sizes per mail
		DA_ForeignKeyType mailFK = (DA_ForeignKeyType) attachType.getAttrType(DO_Attach_Type.E_DaishoAttachAttr.MAIL.def.getAttrID());
		DA_DaishoAttrType attachSize = attachType.getAttrType(DO_Attach_Type.E_DaishoAttachAttr.SIZE.def.getAttrID());
		String SQL1 = "Select " + mailFK.getSQL_ColumnString() + ", SUM(" + attachSize.getSQL_ColumnString() + ") as size FROM " + attachType.getSQLFullTablename() +
						" GROUP BY " + mailFK.getSQL_ColumnString() ;
		try
		{
			ResultSet rs = DBUtils.executeQuery(connection, SQL1);
			if (rs == null) 
				return;
					
			DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
			while (rs.next())
			{
				Long nodeID = rs.getLong(mailFK.getSQL_ColumNames().get(0));
				// wasNull must be checked right after reading the node column, because the next
				// getLong resets it; rows whose mail reference is null are skipped.
				boolean wasNull = rs.wasNull();
				Long objID = rs.getLong(mailFK.getSQL_ColumNames().get(1));
				Long size = rs.getLong("size"); //$NON-NLS-1$
				if (! wasNull)
					mailHandler.updateAttachmentSize(new PrimaryKey(nodeID, objID), size);

			}
			rs.close();
			
		}catch (SQLException s)
		{
			log.error(s.getMessage(), s); //$NON-NLS-1$
			throw new DBRuntimeException(s);
		}
		
	}



	/**
	 * Makes sure a current work environment exists; when there is none, a new default one is
	 * created with a localized name and stored.
	 */
	private static void getCurrentWorkEnvironment() throws DaishoDB_Exception {
		
		DH_WorkEnvironment_Handler workEnvHandler = DH_WorkEnvironment_Handler.getInstance();
		DO_WorkEnvironment currentWorkEnv = workEnvHandler.getCurrentWorkEnvironment();
		if (currentWorkEnv == null) {
			
			// case when no current work env available => create a new
			currentWorkEnv = DO_WorkEnvironment_Type.getInstance().createNewObj();
			currentWorkEnv.setName(Messages.getString("DB_Utils.6")); //$NON-NLS-1$
			currentWorkEnv.setDefault(true);
			workEnvHandler.store(currentWorkEnv, null);
		}
		
	}

	/**
	 * Raises the object ID counter above the highest ID in the given type's table. The new value
	 * is the larger of table maximum + 1 and local ID + 10; for example, a maximum of 50 and a
	 * local ID of 7 give 51, the counter is stored as 56, and the next new ID is 52.
	 */
	public static void updateMaxObjectID(DO_DaishoObjectType objectType) {
		
		try {
			sema.acquire();
			
			Connection connection = DaishoDB.getInstance().getConnection();
			
			
			try {
				java.sql.Statement stmt  = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				
				// The stored counter is read first when no ID has been handed out in this run yet.
				if (localObjID == -1L) {
					// The stored counter is loaded here so that the +10 lower bound below is
					// measured from a real value instead of -1.
					ResultSet rsCtr = stmt.executeQuery("Select " + OBJ_ID_CTR_TABLE__CTR + " FROM " + Schema.SYS_SCHEMA + "." + OBJ_ID_CTR_TABLE);
					while (rsCtr.next())
						localObjID = rsCtr.getLong(1);
				}
				
				// Select max(OBJ_ID) from schema.tablename
				DA_KeyType key = objectType.getPrimaryKeyType();
				ResultSet rs = stmt.executeQuery("Select max(" + key.getObjID_Name() + ") FROM " + objectType.getSQLFullTablename());
				// An empty table yields a null MAX, which getLong reads as 0, so the candidate
				// becomes 1.
				Long maxObjIDInTable = (long) 0;
							
				while(rs.next())
					maxObjIDInTable = rs.getLong(1);
			
				Long newMaxObjID = Math.max(maxObjIDInTable + 1, localObjID + 10);
				
				// setObjID releases sema itself if its update fails, and its DBRuntimeException is
				// not caught by the SQLException handler below, so the permit is released only
				// once.
				setObjID(newMaxObjID);

				sema.release();
			
			}catch (SQLException s)
			{
				sema.release();
				log.error(s.getMessage(), s);
				throw new DBRuntimeException(s);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}





	
	/*
	 * Method checks if the database structure require to be validated and checked for updates. It should be executed before any call to always create "missing" db objects!
	 */
	public static boolean needsDatabaseInitOrCheck() {
		// Returns true when the preferences force a check or when the stored version is below the
		// required one; on a fresh database the stored 0 always triggers it.
		Long reqDB_Version = DatabaseVersion.getRequiredDBVersion();
		
		// The need is given if someone likes to per force a rebuild of the DB or if the current check-needed-version is not reached
		if (Core_Preferences.getInstance().forcedDatabaseCheckRequired() || getDatabaseVersion() < reqDB_Version)
			return true;
		else
		    return false;

	}

	
	/**
	 * Returns the database version, read from the DB on first access.
	 */
	static public long getDatabaseVersion() {
		if (databaseVersion == 0)
			databaseVersion = readDatabaseVersion();
		return databaseVersion;
	}








	/**
	 * Returns -1 if DB_VERSION has no row; the read is committed on the shared connection.
	 */
	private static long readDatabaseVersion() {
		Connection connection = null;
		connection = DaishoDB.getInstance().getConnection();
		Long ret = (long) -1;
		try{
			java.sql.Statement stmt  = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			String table= Schema.SYS_SCHEMA + "." + DB_VERSION_TABLE;
			String SQL1 = "Select " + DB_VERSION_CTR + " FROM " + table;
			ResultSet rs = stmt.executeQuery(SQL1);
						
			while(rs.next()){
				
				ret = rs.getLong(1);
			}
	
			connection.commit();
		
		}catch (SQLException s)
		{
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DBRuntimeException(s);
		}

		return ret;
	}


	/**
	 * Last update number handed out; -1 until the first call loads the stored value.
	 */
	private static long updateVersionNumber = -1;
	/**
	 * Block limit last written to UPDATE_VER_CTR; -1 until it is loaded.
	 */
	private static long dbUpdateVersionNumber = -1; 
	
	/**
	 * Retrieves the next number to use as update number.
	 * Numbers are reserved in blocks of 100; the DB is only updated when a block is used up.
	 */
	public static long getNextUpdateVersionNumber() {
		// Numbers are handed out in blocks of 100 above the stored limit S. On first use the count
		// starts at S+100, so with the seed 1 the first call returns 102 and stores 102. Calls
		// then return 103 to 201 without writing, and 202 stores again. After a restart with 202
		// stored, counting resumes at 303, above every number handed out before.
		try {
			
			sema.acquire();

			if (updateVersionNumber == -1) {
				dbUpdateVersionNumber = getUpdateVersionNumberFromDB();
				updateVersionNumber = dbUpdateVersionNumber;
				updateVersionNumber += 100;
			}
			updateVersionNumber += 1;
			if (updateVersionNumber >= (dbUpdateVersionNumber + 100)) {
				storeUpdateVersionNumberInDB(updateVersionNumber);
				dbUpdateVersionNumber = updateVersionNumber;
			}
			return updateVersionNumber;

		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			// The permit is released on every exit, including the normal return, because the
			// release sits in the finally block.
			sema.release();
		}
	
	}

	
	/** read stored version number from db.
	 */
	private static long getUpdateVersionNumberFromDB() {
		long version = -1;
		
		Connection connection = DaishoDB.getInstance().getConnection();
			
		
		try {
			java.sql.Statement stmt  = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	
			String table = Schema.SYS_SCHEMA + "." + UPDATE_VER_CTR;
			String SQL1 = "SELECT " + UPDATE_VER_CTR_COUNTER_COL + " FROM " + table;
			ResultSet rs = stmt.executeQuery(SQL1);

			while (rs.next()) {
				version = rs.getLong(1);
			}
			// Only the statement is closed here; the connection stays open for the other users of
			// the shared DaishoDB connection.
			stmt.close();

			return version;

		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBRuntimeException(e);
		}
	}
	
	private static PreparedStatement psStoreVersionNrInDB = null;
	
	/**
	 *  writes updateVersionNumber into table UPDATE_VER_CTR
	 * @param updateVersionNumber
	 */
	private static void storeUpdateVersionNumberInDB(long updateVersionNumber) {
		try {
					
			// Prepared once against the connection current at first use and reused for every later
			// block write.
			if (psStoreVersionNrInDB == null) {
				Connection connection = DaishoDB.getInstance().getConnection();
				
				String updateString = "UPDATE " + Schema.SYS_SCHEMA + "." + UPDATE_VER_CTR + " SET " + UPDATE_VER_CTR_COUNTER_COL + "= ?";
				psStoreVersionNrInDB = connection.prepareStatement(updateString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			}
			
			psStoreVersionNrInDB.setLong(1, updateVersionNumber);
			psStoreVersionNrInDB.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBRuntimeException(e);
		}
		
	}

}
