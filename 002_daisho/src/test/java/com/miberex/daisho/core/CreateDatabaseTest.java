/*
 * Checks in one test what creating the database through TestDB leaves behind: the system tables, a
 * table for each listed object type, the seeded rows (database version, node ID, default context,
 * one work environment, the key store and its peer-group certificate), encryption as recorded by
 * Derby, and a DB_EXISTS answer to a second creation. TestDB.open creates the database at most
 * once per run and reuses it after that. This test may therefore run against a database that an
 * earlier test already created.
 */
package com.miberex.daisho.core;

import static org.junit.Assert.*;

import com.miberex.daisho.core.activation.internal.CertificationImpl;
import com.miberex.daisho.core.business.obj.*;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.core.utils.DatabaseVersion;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.SQLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.sql.Connection;

import org.junit.Test;

/** Job 1: the first-start wizard creates the database with DBStartup.create (TestDB). */
public class CreateDatabaseTest {

	@Test
	public void createBuildsTablesSeedsDefaultsAndKeystoreEncrypted() throws Exception {
		// Opening first is required, because it creates the database if none exists yet and sets
		// TestDB.started.
		Connection con = TestDB.open();
		assertTrue("startup listener", TestDB.started);
		// tableExists upper-cases the name and compares ignoring case, so these names match
		// however Derby stores them.
		for (String t : new String[] { "OBJ_ID_CTR", "NODE_ID", "DB_VERSION", "KEY_LOOKUP", "UPDATE_VER_CTR",
				"ALARMS_GENERATED" })
			assertTrue(t, DBUtils.tableExists(con, com.miberex.tools.DB.Schema.SYS_SCHEMA, t));
		DO_DaishoObjectType[] types = { DO_Action_Type.getInstance(), DO_TimeslotType.getInstance(),
				DO_ContextType.getInstance(), DO_DayPresence_Type.getInstance(), DO_Presence_Type.getInstance(),
				DO_Budget_Type.getInstance(), DO_Goal_Type.getInstance(), DO_ActionContacts_RelationshipType.getInstance(),
				DO_Alarm_Type.getInstance(), DO_ContactsHistory_Type.getInstance(), DO_AccessControlType.getInstance(),
				DO_CalAccess_Type.getInstance(), DO_EmailAccount_Type.getInstance(), DO_QuickNote_Type.getInstance(),
				DO_Contact_Type.getInstance(), DO_Dataset_Type.getInstance(), DO_Telephone_Type.getInstance(),
				DO_Email_Type.getInstance(), DO_Website_Type.getInstance(), DO_Database_Owner_Type.getInstance(),
				DO_CodeTableVar_Type.getInstance(), DO_SkypeId_Type.getInstance(), DO_ContactGroup_Type.getInstance(),
				DO_ContactGroup_Contact_RelationshipType.getInstance(), DO_ContactGroupNode_Type.getInstance(),
				DO_FilterDef_Type.getInstance(), DO_AttrMapping_Type.getInstance(), DO_ObjMappingExternal_Type.getInstance(),
				DO_ExternalSystem_Type.getInstance(), DO_Mail_Type.getInstance(), DO_WorkEnvironment_Type.getInstance(),
				DO_WorkEnvContext_RelationshipType.getInstance(), DO_WorkEnvMail_RelationshipType.getInstance(),
				DO_Attach_Type.getInstance(), DO_Tag_Type.getInstance(), DO_TagNode_Type.getInstance(),
				DO_TagMail_RelationshipType.getInstance(), DO_TagNode_Mail_Relationship_Type.getInstance(),
				DO_TagNode_FolderAttr_RelationShip_Type.getInstance(), DO_FolderAttribute_Type.getInstance(),
				DO_PropertyType.getInstance(), DO_ActionSyncMap_Type.getInstance(), DO_ContactSyncMap_Type.getInstance(),
				DO_NoteSyncMap_Type.getInstance(), DO_KeyStore_Type.getInstance(), DO_DatabaseInformation_Type.getInstance() };
		// Each type reports its own schema and table, so the check follows wherever that type
		// keeps its rows.
		for (DO_DaishoObjectType t : types)
			assertTrue(t.getSQLFullTablename(), DBUtils.tableExists(con, t.getSQLSchema(), t.getSQLTableName()));

		// seeded rows
		assertEquals(String.valueOf(DatabaseVersion.getRequiredDBVersion()), TestDB.query("SELECT VERSION FROM DAISHO.DB_VERSION"));
		assertNotEquals(0L, DB_Utils.getLocalNodeID());
		assertEquals("Default", DH_ContextHandler.getInstance().getDefault().getName());
		// Exactly one work environment is seeded, and it must also be the current one.
		assertEquals(1, DH_WorkEnvironment_Handler.getInstance().getAllOrdered().size());
		assertNotNull(DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment());
		assertTrue(DH_KeyStore_Handler.getInstance().exists());
		assertTrue(CertificationImpl.getInstance().getKeyStore().containsAlias(CertificationImpl.ALIAS_DAISHO_PEERGROUP));
		// encrypted as asked, and a second creation in the same place is refused as the wizard shows it
		Properties service = new Properties();
		// Derby keeps a database's settings in service.properties inside the folder path/name;
		// dataEncryption is written only when DBConfig asked for encryption at creation.
		try (FileInputStream in = new FileInputStream(new File(TestDB.data.getPath(), TestDB.data.getName() + "/service.properties"))) {
			service.load(in);
		}
		assertEquals("true", service.getProperty("dataEncryption"));
		// A creating connection to an existing database gets warning 01J01, which getSQLState maps
		// to DB_EXISTS, so the existing database is opened and kept.
		assertEquals(SQLUtil.SQLState.DB_EXISTS, DBUtils.createEmptyDB(TestDB.data.toDBConfig(true)));
	}
}
