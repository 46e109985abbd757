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
			assertTrue(relations.getMailsMarkedRemoved(folder).isEmpty());
			assertEquals(0, relations.getUIDsMarkedRemoved(folder).length);
			assertEquals(0, relations.getUIDsMarkedRemovedToUID(folder, 100).length);
		} finally {
			nodes.delete(folder, null);
		}
	}

	@Test
	public void mainFoldersAreReadAgainAfterAFailedRead() throws Exception {
		TestDB.open();
		DH_TagNode_Handler nodes = DH_TagNode_Handler.getInstance();
		DO_Tag tag = DO_Tag_Type.getInstance().createNewObj();
		tag.setName("Projects 2030");
		DH_Tag_Handler.getInstance().store(tag, null);
		DO_TagNode folder = DO_TagNode_Type.getInstance().createNewObj();
		folder.setTag(tag); // as a new folder of the folder tree is made
		folder.setSuperTagNode(null);
		nodes.store(folder, null);
		try {
			// another connection holds the folder table, so this read fails
			try (AutoCloseable lock = TestDB.lockTable(DO_TagNode_Type.getInstance().getSQLFullTablename(), "EXCLUSIVE")) {
				nodes.getAllMainTagNodesForced();
			}
			boolean found = false;
			for (DO_TagNode node : nodes.getAllMainTagNodes())
				found |= node.getPrimaryKey().equals(folder.getPrimaryKey());
			assertTrue(found);
		} finally {
			nodes.delete(folder, null);
			DH_Tag_Handler.getInstance().delete(tag, null);
		}
	}
}
