package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;

import org.junit.Test;

/** Job 3, e-mail folders: the removed mails of a folder, as the IMAP sync asks for them. */
public class FolderMailRelationsTest {

	@Test
	public void removedMailsOfAnEmptyFolderAreAnEmptyList() throws Exception {
		TestDB.open();
		DH_TagNode_Handler nodes = DH_TagNode_Handler.getInstance();
		DO_TagNode folder = DO_TagNode_Type.getInstance().createNewObj();
		folder.setFullName("Archive 2030");
		nodes.store(folder, null);
		try {
			DH_TagNode_Mail_Relationship_Handler relations = DH_TagNode_Mail_Relationship_Handler.getInstance();
			// An empty folder yields an empty list and zero-length UID arrays, not null.
			assertTrue(relations.getMailsMarkedRemoved(folder).isEmpty());
			assertEquals(0, relations.getUIDsMarkedRemoved(folder).length);
			// The same holds with an upper UID bound of 100.
			assertEquals(0, relations.getUIDsMarkedRemovedToUID(folder, 100).length);
		} finally {
			nodes.delete(folder, null);
		}
	}
}
