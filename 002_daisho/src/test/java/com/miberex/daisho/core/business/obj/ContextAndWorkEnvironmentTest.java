/*
 * Stores a context with a time span and an action in it, then checks the span query, the active
 * list, deactivation and a delete that empties the action's context reference. It also stores a
 * work environment with proxy settings and one e-mail account, makes it current, and checks the
 * default flags, the account relation and the system properties its proxy settings set. A last
 * test checks listener delivery: a listener added twice hears each change once, the listener
 * passed as source hears nothing, and a removed one nothing. Events are read only after
 * TestDB.pump.
 */
package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;
import com.miberex.daisho.core.utils.Timespan;

import java.net.Authenticator;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.Test;

/** Job 3: contexts and work environments, as the calendar and the preference pages keep them. */
public class ContextAndWorkEnvironmentTest {

	/**
	 * Midnight of the given March 2031 day in the default zone.
	 */
	private static GregorianCalendar march(int day) {
		return new GregorianCalendar(2031, Calendar.MARCH, day);
	}

	@Test
	public void contextIsStoredFoundChangedAndDeletedLeavingItsActions() throws Exception {
		TestDB.open();
		DH_ContextHandler contexts = DH_ContextHandler.getInstance();
		TestDB.Events events = new TestDB.Events();
		contexts.addObjectTypeListener(events);
		DO_Context context = (DO_Context) DO_ContextType.getInstance().createNewObj();
		context.setName("Abroad");
		context.setSpan(new Timespan(march(1), march(31)));
		context.setColor(context.getColor()); // as the context dialog does
		contexts.store(context, null);
		DO_Action action = new DO_Action();
		action.setStart(march(10));
		action.setEnd(march(11));
		action.setContext(context);
		DH_Action_Handler.getInstance().store(action, null);

		// The action's 10 to 11 March span lies inside the context's 1 to 31 March span, so the
		// context is returned for it.
		assertTrue(contexts.getDuring(new Timespan(march(10), march(11))).contains(context));
		// Abroad is expected as the first active context; once it is stored inactive, the first
		// active context must be a different one.
		assertEquals("Abroad", ((DO_Context) contexts.getAllActive().get(0)).getName());
		DO_Context loaded = (DO_Context) contexts.getOne_forced(context.getPrimaryKey());
		assertEquals(new Timespan(march(1), march(31)), loaded.getSpan());
		loaded.setActive(false);
		contexts.store(loaded, null);
		assertNotEquals("Abroad", ((DO_Context) contexts.getAllActive().get(0)).getName());

		contexts.delete(loaded, null);
		assertNull(contexts.getOne_forced(context.getPrimaryKey()));
		// the action stays, its context reference is emptied (ON DELETE SET NULL)
		assertTrue(((DO_Action) DH_Action_Handler.getInstance().getOne_forced(action.getPrimaryKey())).getContextKey().isPlaceHolder());
		TestDB.pump();
		assertEquals(Arrays.asList("created1", "updated1", "deleted1"), events.seen);
	}

	@Test
	public void workEnvironmentKeepsProxySettingsAndMailAccounts() throws Exception {
		TestDB.open();
		DH_WorkEnvironment_Handler envs = DH_WorkEnvironment_Handler.getInstance();
		// The seeded current environment is made current again before the delete, so a current
		// environment remains.
		DO_WorkEnvironment seeded = envs.getCurrentWorkEnvironment();
		TestDB.Events events = new TestDB.Events();
		envs.addObjectTypeListener(events);
		DO_EmailAccount account = DO_EmailAccount_Type.getInstance().createNewObj();
		account.setAccountName("Office mail");
		DH_EmailAccount_Handler.getInstance().store(account, null);

		DO_WorkEnvironment env = DO_WorkEnvironment_Type.getInstance().createNewObj();
		env.setName("Office");
		env.setUseProxy(true);
		env.setProxyAddress("proxy.office.example");
		env.setProxyPort(3128);
		env.setExceptionList("localhost|*.office.example");
		envs.store(env, null);
		env.addEmailAccount(account, true, true, false);
		try {
			// Adding the same account a second time, with other flags, must throw
			// RelationshipException, leaving only the first relation.
			env.addEmailAccount(account, false, true, true);
			fail("account added twice");
		} catch (RelationshipException expected) {
		}
		envs.setAsCurrentWorkEnvironment(env);

		DO_WorkEnvironment loaded = (DO_WorkEnvironment) envs.getOne_forced(env.getPrimaryKey());
		assertTrue(loaded.isDefault());
		// Making the new environment current clears the default flag of the seeded one.
		assertFalse(((DO_WorkEnvironment) envs.getOne_forced(seeded.getPrimaryKey())).isDefault());
		assertEquals(account.getPrimaryKey(), loaded.getDefaultEmailAccount().getPrimaryKey());
		// The single relation has the flags of the first add, and isReceive reads false for it.
		assertFalse(((DO_WorkEnvMail_Relationship) loaded.getEmailAccountRelations().get(0).getE1()).isReceive());
		// The relation is visible from the account side too, listing this environment.
		assertEquals(env.getPrimaryKey(), account.getWorkEnvironments().get(0).getPrimaryKey());
		// System properties are cloned first and restored in finally because applyProxySettings
		// changes JVM-wide state; the default Authenticator is reset as well.
		Properties saved = (Properties) System.getProperties().clone();
		try {
			loaded.applyProxySettings();
			assertEquals("proxy.office.example", System.getProperty("http.proxyHost"));
			// The port set as the int 3128 reads back as the string "3128".
			assertEquals("3128", System.getProperty("http.proxyPort"));
			assertEquals("localhost|*.office.example", System.getProperty("http.nonProxyHosts"));
		} finally {
			System.setProperties(saved);
			Authenticator.setDefault(null);
		}

		envs.setAsCurrentWorkEnvironment(seeded);
		envs.delete(loaded, null);
		// Deleting the environment drops its account relation, so the account lists no
		// environments.
		assertTrue(account.getWorkEnvironments().isEmpty());
		assertEquals(seeded.getPrimaryKey(), envs.getCurrentWorkEnvironment().getPrimaryKey());
		TestDB.pump();
		// containsAll rather than equals, since the switches of the current environment may add
		// events and the exact sequence is not asserted.
		assertTrue(events.seen.containsAll(Arrays.asList("created1", "updated1", "deleted1")));
	}

	@Test
	public void listenersHearEachChangeOnceButNotTheirOwn() throws Exception {
		TestDB.open();
		DH_ContextHandler contexts = DH_ContextHandler.getInstance();
		TestDB.Events twice = new TestDB.Events(), source = new TestDB.Events(), removed = new TestDB.Events();
		contexts.addObjectTypeListener(twice);
		// The same listener added twice still hears each change a single time.
		contexts.addObjectTypeListener(twice);
		contexts.addObjectTypeListener(source);
		contexts.addObjectTypeListener(removed);
		contexts.removeObjectTypeListener(removed);
		DO_Context context = (DO_Context) DO_ContextType.getInstance().createNewObj();
		context.setColor(context.getColor());
		// source is passed as the origin of the change, so it is left out of the notification.
		contexts.store(context, source);
		contexts.delete(context, source);
		TestDB.pump();
		assertEquals(Arrays.asList("created1", "deleted1"), twice.seen);
		assertEquals(Arrays.asList(), source.seen);
		assertEquals(Arrays.asList(), removed.seen);
	}
}
