package com.miberex.daisho.core;

import static org.junit.Assert.*;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * A sync reads its rows on its own thread while the window's thread goes on using the database: a
 * statement on the other thread must not end the text values (Clobs) the sync is reading.
 */
public class ConnectionPerThreadTest {

	@Test
	public void aClobStaysReadableWhileAnotherThreadRunsAStatement() throws Exception {
		ExecutorService other = Executors.newSingleThreadExecutor();
		try (Statement st = TestDB.open().createStatement();
				ResultSet rs = st.executeQuery("SELECT CAST('sync text' AS CLOB) FROM SYSIBM.SYSDUMMY1")) {
			assertTrue(rs.next());
			Clob clob = rs.getClob(1);
			// The query runs on another thread, so it uses that thread's own auto-commit
			// connection, not the one holding the Clob.
			assertEquals("1", other.submit(() -> TestDB.query("VALUES 1")).get());
			// The Clob is read only after the other thread's statement, which shows it stayed
			// readable.
			assertEquals("sync text", clob.getSubString(1, (int) clob.length()));
		} finally {
			other.shutdown();
		}
	}
}
