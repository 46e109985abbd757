/*
 * Integration tests that drive the note, contact and calendar/task wizards and background sync
 * jobs through their page delegates against a store in a temporary directory, whose URI setUp puts
 * in as the SyncML URL and tearDown replaces with the old one. putRemote and deleteRemote play the
 * other database by writing item files and index.properties lines, and item and index read them
 * back. fetch and apply run the wizard's steps through run, off the UI thread while the display
 * keeps pumping. Each test then checks the page the wizard moves to, what the page tables list,
 * and what ends up locally or in the store.
 */
package com.miberex.daisho.sync.funambol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DH_QuickNote_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.business.obj.DO_QuickNote_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.delegate.ContactSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.contact.ContactFieldMergeData;
import com.miberex.daisho.sync.funambol.contact.delegate.MappingTableConfig;
import com.miberex.daisho.sync.funambol.contact.delegate.MergeDelegate;
import com.miberex.daisho.sync.funambol.note.delegate.NoteSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.calendar.delegate.CalendarSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.background.BackgroundSyncJob;
import com.miberex.daisho.sync.funambol.prefs.SyncMode;
import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.sync.model.Mapping;
import com.miberex.daisho.sync.model.SynchronizeException;
import com.miberex.daisho.sync.view.SyncWizard;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;
import com.miberex.daisho.sync.view.SyncWizardDialog;
import com.miberex.daisho.sync.view.MergeChangesPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sync wizards' jobs as the wizard pages run them (fetch, choices, apply), right after the
 * licence check, against a file: store that another database shares.
 */
public class SyncWizardTest {

	private File store;
	private String oldUrl;

	@Before
	public void setUp() throws Exception {
		store = Files.createTempDirectory("sync-store").toFile();
		// The preferences are a singleton shared by every test, so the old URL is kept for
		// tearDown to put back.
		oldUrl = SyncPreferences.getInstance().getSyncmlUrl();
		SyncPreferences.getInstance().setSyncmlUrl(store.toURI().toString());
	}

	@After
	public void tearDown() {
		SyncPreferences.getInstance().setSyncmlUrl(oldUrl);
		// Persists the restored URL so the next run does not start against a deleted temp
		// directory.
		SyncPreferences.getInstance().save();
		// the selections the synced objects changed are kept while this run's connection is open
		SelectionService.getInstance().shutDown();
	}

	/** Runs a step off the UI thread, as the wizard's pages do, while the UI thread keeps dispatching. */
	static <T> T run(final Callable<T> step) throws Exception {
		// Slot 0 holds the step's result and slot 1 anything it threw; an array lets the anonymous
		// thread hand both back.
		final Object[] result = new Object[2];
		Thread thread = new Thread() {
			public void run() {
				try {
					// Catches Throwable so that errors in the step also reach the test thread
					// instead of dying with the worker.
					result[0] = step.call();
				} catch (Throwable e) {
					result[1] = e;
				}
			}
		};
		thread.start();
		// Display.getCurrent is null unless the calling thread is an SWT UI thread, so run must be
		// called from the thread that owns the display.
		Display display = Display.getCurrent();
		while (thread.isAlive()) {
			// Keeps dispatching while the step runs, because a step that hands work to the UI
			// thread would otherwise wait forever; when no event is pending it sleeps 10 ms
			// instead of spinning.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// Checked exceptions are rethrown unchanged so a test can catch SynchronizeException;
		// anything else, such as an Error, is wrapped.
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		if (result[1] != null) {
			throw new RuntimeException((Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static SyncWizardPage fetch(final ISyncWizardDelegate wizard) throws Exception {
		// The next page is read from a second fetch delegate, so it depends on state the fetch
		// left in the wizard's shared objects.
		run(() -> wizard.getFetchDelegate().fetchModifications(new NullProgressMonitor()));
		return wizard.getFetchDelegate().getNextPage();
	}

	static void apply(final ISyncWizardDelegate wizard) throws Exception {
		run(() -> wizard.getApplyChangesDelegate().applyChanges(new NullProgressMonitor()));
	}

	/** Another database's change in the shared store: one item file and its line in the source's index. */
	static void putRemote(File source, String key, String data, String type) throws Exception {
		source.mkdirs();
		File indexFile = new File(source, "index.properties");
		Properties index = new Properties();
		if (indexFile.exists()) {
			try (FileInputStream in = new FileInputStream(indexFile)) {
				index.load(in);
			}
		}
		// Index line format: first timestamp, last timestamp, "other-database", a 0/1 flag that
		// deleteRemote sets to 1, the MIME type. A new key gets both timestamps equal; an update
		// keeps the first and replaces the second.
		long now = System.currentTimeMillis() + 5;
		String old = index.getProperty(key);
		index.setProperty(key, (old == null ? now : old.split(";")[0]) + ";" + now + ";other-database;0;" + type + ";");
		// Each item lives in a file named after its URL-encoded key plus ".item".
		Files.write(new File(source, URLEncoder.encode(key, "UTF-8") + ".item").toPath(), data.getBytes(StandardCharsets.UTF_8));
		try (FileOutputStream out = new FileOutputStream(indexFile)) {
			index.store(out, null);
		}
		// Keeps successive calls from writing the same millisecond.
		Thread.sleep(10);
	}

	/** Another database's deletion in the shared store. */
	static void deleteRemote(File source, String key, String type) throws Exception {
		// Writes an empty item first so the line exists, then flips its flag field from 0 to 1.
		putRemote(source, key, "", type);
		Properties index = new Properties();
		try (FileInputStream in = new FileInputStream(new File(source, "index.properties"))) {
			index.load(in);
		}
		// Relies on putRemote having just written ";other-database;0;" into this line.
		index.setProperty(key, index.getProperty(key).replace(";other-database;0;", ";other-database;1;"));
		try (FileOutputStream out = new FileOutputStream(new File(source, "index.properties"))) {
			index.store(out, null);
		}
	}

	/** An item's text in the shared store. */
	static String item(File source, String key) throws Exception {
		return new String(Files.readAllBytes(new File(source, URLEncoder.encode(key, "UTF-8") + ".item").toPath()), StandardCharsets.UTF_8);
	}

	static String index(File source, String key) throws Exception {
		Properties index = new Properties();
		try (FileInputStream in = new FileInputStream(new File(source, "index.properties"))) {
			index.load(in);
		}
		// Null when the source has no line for the key, which the calendar test uses to prove an
		// item went to one source only.
		return index.getProperty(key);
	}

	static List<String> noteTexts() throws Exception {
		List<String> texts = new ArrayList<String>();
		for (DO_DaishoObject o : DH_QuickNote_Handler.getInstance().getAll()) {
			texts.add(((DO_QuickNote) o).getText());
		}
		return texts;
	}

	@Test
	public void notesGoOutAndComeInAndAreNotSentBack() throws Exception {
		// the wizard with all its pages, the updated and review pages too
		SyncWizardDialog dialog = new SyncWizardDialog(new SyncWizard(new NoteSyncWizardDelegate()));
		// Opened without blocking and closed at once, so that every page, the updated and review
		// pages too, is created without user input.
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.close();

		DO_QuickNote mine = DO_QuickNote_Type.getInstance().createNewObj();
		mine.setText("Made here");
		DH_QuickNote_Handler.getInstance().store(mine, null);
		File notes = new File(store, SyncSourcePreferences.getInstance().getNoteConfig().getRemoteName());
		// The remote note is stored as plain text, while a note sent from here is stored
		// Base64-encoded, as the check below shows.
		putRemote(notes, "remote-note", "Made there", "text/plain");
		// Kept to prove later that the note received from the store is never written back to it.
		String remote = index(notes, "remote-note");

		// the first sync is a slow one: it sends what this database has and takes what the store has
		ISyncWizardDelegate wizard = new NoteSyncWizardDelegate();
		// The store holds an item unknown here, so the fetch ends on the NEW page.
		assertEquals(SyncWizardPage.NEW, fetch(wizard));
		TableConfig newPage = wizard.getNewObjectDelegate().getTableConfig();
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> received = (List<ISyncItemMapping>) newPage.getInput(SubMonitor.convert(null));
		assertEquals("Made there", ((ITableLabelProvider) newPage.getLabelProvider()).getColumnText(received.get(0), 0));
		// Every received item selected, none left unselected.
		wizard.getNewObjectDelegate().saveSelection(received, new ArrayList<ISyncItemMapping>());
		apply(wizard);
		assertTrue(noteTexts().contains("Made there"));
		// The index line of the sent note, compared after the next sync to show it was not sent
		// again.
		String sent = index(notes, mine.getPrimaryKey().toString());
		assertEquals("Made here", new String(Base64.getDecoder().decode(Files.readAllBytes(new File(notes,
				URLEncoder.encode(mine.getPrimaryKey().toString(), "UTF-8") + ".item").toPath())), StandardCharsets.UTF_8));
		assertEquals(remote, index(notes, "remote-note"));

		// the next sync sends neither the note it received nor the one it sent
		wizard = new NoteSyncWizardDelegate();
		// A sync with no changes on either side; afterwards both index lines must be unchanged.
		fetch(wizard);
		apply(wizard);
		assertEquals(remote, index(notes, "remote-note"));
		assertEquals(sent, index(notes, mine.getPrimaryKey().toString()));

		// the other database deletes the note; unchecked on the deleted page, it stays here
		deleteRemote(notes, "remote-note", "text/plain");
		wizard = new NoteSyncWizardDelegate();
		// A deletion flagged in the index leads the fetch to the DELETED page.
		assertEquals(SyncWizardPage.DELETED, fetch(wizard));
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> deleted = (List<ISyncItemMapping>) wizard.getDeletedObjectDelegate().getTableConfig()
				.getInput(SubMonitor.convert(null));
		// Every deleted item is passed as unselected, so the local note must survive the apply.
		wizard.getDeletedObjectDelegate().saveSelection(new ArrayList<ISyncItemMapping>(), deleted);
		apply(wizard);
		assertTrue(noteTexts().contains("Made there"));
	}

	private static List<ISyncItemMapping> newItems(ISyncWizardDelegate wizard) {
		// Builds a new table config on every call, so each call converts the items again.
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> items = (List<ISyncItemMapping>) wizard.getNewObjectDelegate().getTableConfig()
				.getInput(SubMonitor.convert(null));
		return items;
	}

	@Test
	public void unreadableCardsShowTheErrorPage() throws Exception {
		File cards = new File(store, SyncSourcePreferences.getInstance().getContactConfig().getRemoteName());
		// Two items that cannot be read as vCards and one valid card, all in the same source.
		putRemote(cards, "bad-1", "no card at all", "text/x-vcard");
		putRemote(cards, "bad-2", "BEGIN:VCARD\r\nbroken", "text/x-vcard");
		putRemote(cards, "good", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Good;Gil\r\nEND:VCARD\r\n", "text/x-vcard");
		ContactSyncWizardDelegate wizard = new ContactSyncWizardDelegate();
		// Unreadable items send the fetch to the ERROR page, ahead of NEW.
		assertEquals(SyncWizardPage.ERROR, fetch(wizard));
		TableConfig errorPage = wizard.getErrorDelegate().getTableConfig();
		ITableLabelProvider labels = (ITableLabelProvider) errorPage.getLabelProvider();
		List<?> rows = (List<?>) errorPage.getInput(SubMonitor.convert(null));
		// One row per unreadable card; the valid one is not listed.
		assertEquals(2, rows.size());
		List<String> texts = new ArrayList<String>();
		for (Object row : rows) {
			// Column 1 is empty for these rows; column 0 holds the error text.
			assertEquals(null, labels.getColumnText(row, 1));
			texts.add(labels.getColumnText(row, 0));
		}
		// every row tells its error; one without a message reads as Show error gives it
		assertTrue(texts.contains("Unknown") && !texts.contains(null));
		// the New page lists the readable card alone: the ones on the Errors page are left out of the sync
		assertEquals(1, newItems(wizard).size());
	}

	@Test
	public void anUnreachableServerIsReportedSo() throws Exception {
		// A host under .invalid can never resolve, so the fetch must fail with an IO error.
		SyncPreferences.getInstance().setSyncmlUrl("http://sync.invalid/funambol/ds");
		try {
			fetch(new NoteSyncWizardDelegate());
			fail("the fetch went through");
		} catch (SynchronizeException e) {
			// The error is compared by message, namely the one the IO type carries.
			assertEquals(SynchronizeException.Type.IO.message, e.getMessage());
		}
	}

	private static String city(String lastName) throws Exception {
		// Returns the cities of the first contact with that last name, or null if there is none.
		for (DO_DaishoObject o : DH_Contact_Handler.getInstance().getAll(com.miberex.daisho.core.business.obj.DO_Contact_Type.getInstance())) {
			DO_Contact contact = (DO_Contact) o;
			if (lastName.equals(contact.getLastName())) {
				String cities = "";
				// Joins postal and residential city of every dataset, with missing values as "":
				// one dataset with postal city Potsdam and nothing else yields "Potsdam".
				for (DO_Dataset set : contact.getAllDatasets()) {
					cities += (set.getPostalCity() == null ? "" : set.getPostalCity())
							+ (set.getResidentialCity() == null ? "" : set.getResidentialCity());
				}
				return cities;
			}
		}
		return null;
	}

	@Test
	public void aMergedUpdateReachesTheContact() throws Exception {
		File cards = new File(store, SyncSourcePreferences.getInstance().getContactConfig().getRemoteName());
		// The card's locality is the %s slot, so each sync can change only the city.
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Merger;Mia\r\nADR;TYPE=WORK:;;Hauptstr. 1;%s;;14467;Germany\r\nEND:VCARD\r\n";
		putRemote(cards, "card-1", String.format(card, "Potsdam"), "text/x-vcard");
		ContactSyncWizardDelegate wizard = new ContactSyncWizardDelegate();
		assertEquals(SyncWizardPage.NEW, fetch(wizard));

		// the map page: the local contact under the local headers, the remote card under the remote ones
		DO_Contact local = new DO_Contact();
		local.setLastName("Localperson");
		// Maps the first new item, with the first Mapping type constant, to a contact that is
		// never stored.
		Mapping mapping = new Mapping(newItems(wizard).get(0), Mapping.Type.values()[0], local);
		// Only columns and labels are tested, so getInput is not needed.
		MappingTableConfig mapPage = new MappingTableConfig() {
			public Object getInput(SubMonitor sub) {
				return null;
			}
		};
		// The table needs a parent widget; the shell is disposed right after the check.
		Shell shell = new Shell(Display.getCurrent());
		Table table = new Table(shell, SWT.NONE);
		mapPage.createColumns(table);
		ITableLabelProvider labels = mapPage.getLabelProvider();
		// Column 0 shows the local contact's full name under its header, column 3 the card's given
		// and family name under its header.
		assertEquals("Local name=" + local.getFullName() + " Remote name=Mia Merger",
				table.getColumn(0).getText() + "=" + labels.getColumnText(mapping, 0) + " "
						+ table.getColumn(3).getText() + "=" + labels.getColumnText(mapping, 3));
		shell.dispose();

		// Takes the new card without mapping it, so a contact named Merger is created.
		wizard.getNewObjectDelegate().saveSelection(newItems(wizard), new ArrayList<ISyncItemMapping>());
		apply(wizard);
		assertEquals("Potsdam", city("Merger"));

		// Accepting every field of the update moves the city from Potsdam to Cottbus.
		mergeUpdate(cards, String.format(card, "Cottbus"), true);
		assertEquals("Cottbus", city("Merger"));

		// the applied update is not sent back
		String received = index(cards, "card-1");
		// The index line must be the same after the next sync, so the accepted update is not sent
		// back.
		wizard = new ContactSyncWizardDelegate();
		fetch(wizard);
		apply(wizard);
		assertEquals(received, index(cards, "card-1"));

		// a merge that keeps the local values sends the merged contact at the next sync
		mergeUpdate(cards, String.format(card, "Frankfurt"), false);
		assertEquals("Cottbus", city("Merger"));
		wizard = new ContactSyncWizardDelegate();
		fetch(wizard);
		apply(wizard);
		// The following sync sends the merged contact, so the store's item again names Cottbus.
		assertTrue(new String(Files.readAllBytes(new File(cards, "card-1.item").toPath()), StandardCharsets.UTF_8).contains("Cottbus"));
	}

	private static DO_Contact contact(String lastName) throws Exception {
		// First contact with that last name, or null.
		for (DO_DaishoObject o : DH_Contact_Handler.getInstance().getAll(com.miberex.daisho.core.business.obj.DO_Contact_Type.getInstance())) {
			if (lastName.equals(((DO_Contact) o).getLastName())) {
				return (DO_Contact) o;
			}
		}
		return null;
	}

	@Test
	public void valuesChangedBackOnTheOtherSideAreApplied() throws Exception {
		File cards = new File(store, SyncSourcePreferences.getInstance().getContactConfig().getRemoteName());
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Backer;Clara\r\nROLE:Buyer\r\nTITLE:Buyer\r\nADR;TYPE=HOME:;;Markt 1;Leipzig;;04109;Germany\r\nEND:VCARD\r\n";
		putRemote(cards, "card-1", card, "text/x-vcard");
		ContactSyncWizardDelegate wizard = new ContactSyncWizardDelegate();
		fetch(wizard);
		wizard.getNewObjectDelegate().saveSelection(newItems(wizard), new ArrayList<ISyncItemMapping>());
		apply(wizard);
		// here the city and the position change, each in its own dataset, and the next sync sends them
		DO_Contact clara = contact("Backer");
		// The city goes into the private dataset and the position into the business one, so both
		// datasets change.
		clara.getDefaultPrivateDataset().setResidentialCity("Dresden");
		clara.getDefaultBusinessDataset().setPosition("Head of Purchasing");
		for (DO_Dataset set : clara.getAllDatasets()) {
			// Each dataset is queued with addForStoring before the contact is stored.
			clara.addForStoring(set, null);
		}
		DH_Contact_Handler.getInstance().store(clara, null);
		wizard = new ContactSyncWizardDelegate();
		fetch(wizard);
		apply(wizard);
		// The next sync sends the local changes, so the store's card now names Dresden.
		assertTrue(new String(Files.readAllBytes(new File(cards, "card-1.item").toPath()), StandardCharsets.UTF_8).contains("Dresden"));
		// the other database sets both back; the merge offers them and applies them
		mergeUpdate(cards, card, true);
		// Merging the original card back with every field accepted restores both the city and the
		// position.
		assertEquals("Leipzig Buyer", city("Backer") + " " + contact("Backer").getDefaultBusinessDataset().getPosition());
	}

	/** The other database updates card-1; the merge page takes its changes or keeps the local values. */
	private static void mergeUpdate(File cards, String data, boolean accept) throws Exception {
		// The other database updates card-1, after which the fetch must stop on the UPDATED page.
		putRemote(cards, "card-1", data, "text/x-vcard");
		ContactSyncWizardDelegate wizard = new ContactSyncWizardDelegate();
		assertEquals(SyncWizardPage.UPDATED, fetch(wizard));
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> updated = (List<ISyncItemMapping>) wizard.getUpdatedObjectDelegate().getTableConfig()
				.getInput(SubMonitor.convert(null));
		wizard.getUpdatedObjectDelegate().saveSelection(updated, new ArrayList<ISyncItemMapping>());
		// The contact wizard has a merge delegate, unlike the note wizard.
		MergeDelegate merge = (MergeDelegate) wizard.getMergeDelegate();
		// Every field of every updated item is set to accept or keep the update, then handed back
		// before the apply.
		for (ISyncItemMapping item : updated) {
			List<FieldMergeData> fields = merge.getFieldMergeData(item);
			for (FieldMergeData field : fields) {
				((ContactFieldMergeData) field).setAcceptUpdate(accept);
			}
			merge.applyFieldMergeData(item, fields);
		}
		apply(wizard);
	}

	private static DO_Action action(String desc, E_Action_Entry_Type type) throws Exception {
		// Stores an action in the default context with a fixed one-hour slot; GregorianCalendar
		// counts months from 0.
		DO_Action action = new DO_Action();
		action.setDesc(desc);
		action.setEntryType(type, true);
		action.setContext(DH_ContextHandler.getInstance().getDefault());
		action.setStart(new GregorianCalendar(2031, 1, 3, 9, 0));
		action.setEnd(new GregorianCalendar(2031, 1, 3, 10, 0));
		DH_Action_Handler.getInstance().store(action, null);
		return action;
	}

	@Test
	public void theCalendarSendsEventsAndTheTaskSourceToDos() throws Exception {
		DO_Action event = action("Sync event", E_Action_Entry_Type.MEETING);
		DO_Action todo = action("Sync to-do", E_Action_Entry_Type.TODO);
		SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
		for (SyncSourceConfig config : new SyncSourceConfig[] { prefs.getCalendarConfig(), prefs.getTaskConfig() }) {
			// Sends local changes through each source in turn, without the wizard pages.
			run(() -> new SyncRunner(config).applyLocalModifications(new NullProgressMonitor()));
		}
		// changed later, each goes out again through its own source only
		DH_Action_Handler.getInstance().store(event, null);
		DH_Action_Handler.getInstance().store(todo, null);
		for (SyncSourceConfig config : new SyncSourceConfig[] { prefs.getCalendarConfig(), prefs.getTaskConfig() }) {
			run(() -> new SyncRunner(config).applyLocalModifications(new NullProgressMonitor()));
		}
		File events = new File(store, prefs.getCalendarConfig().getRemoteName());
		File todos = new File(store, prefs.getTaskConfig().getRemoteName());
		// The event reaches the calendar source only, the to-do the task source only.
		assertTrue(index(events, event.getPrimaryKey().toString()) != null);
		assertEquals(null, index(events, todo.getPrimaryKey().toString()));
		assertTrue(index(todos, todo.getPrimaryKey().toString()) != null);
		assertEquals(null, index(todos, event.getPrimaryKey().toString()));

		// a slow sync of the calendar keeps the task source's history: the to-do is not sent again
		String sent = index(todos, todo.getPrimaryKey().toString());
		// A slow sync of the calendar alone, to show that the task source's history stays as it
		// was.
		prefs.getCalendarConfig().setSyncMode(SyncMode.SLOW);
		for (SyncSourceConfig config : new SyncSourceConfig[] { prefs.getCalendarConfig(), prefs.getTaskConfig() }) {
			run(() -> new SyncRunner(config).applyLocalModifications(new NullProgressMonitor()));
		}
		assertEquals(sent, index(todos, todo.getPrimaryKey().toString()));

		// a deleted to-do goes out through the task source only
		DH_Action_Handler.getInstance().delete(todo, null);
		for (SyncSourceConfig config : new SyncSourceConfig[] { prefs.getCalendarConfig(), prefs.getTaskConfig() }) {
			run(() -> new SyncRunner(config).applyLocalModifications(new NullProgressMonitor()));
		}
		assertEquals(null, index(events, todo.getPrimaryKey().toString()));
		// Field 3 of the index line is the deletion flag, "1" once the to-do's deletion has gone
		// out.
		assertEquals("1", index(todos, todo.getPrimaryKey().toString()).split(";")[3]);
	}

	@Test
	public void theCalendarWizardListsEventsAndTheTaskWizardToDos() throws Exception {
		SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
		SyncSourceConfig[] configs = { prefs.getCalendarConfig(), prefs.getTaskConfig() };
		// One remote VEVENT for the calendar source and one VTODO for the task source.
		String[] kinds = { "VEVENT", "VTODO" };
		for (int i = 0; i < 2; i++) {
			putRemote(new File(store, configs[i].getRemoteName()), "remote-" + kinds[i], "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:"
					+ kinds[i] + "\r\nSUMMARY:Remote " + kinds[i] + "\r\nDTSTART:20310203T090000Z\r\nDTEND:20310203T100000Z\r\nDUE:20310203T100000Z\r\nEND:"
					+ kinds[i] + "\r\nEND:VCALENDAR\r\n", "text/x-vcalendar");
		}
		for (int i = 0; i < 2; i++) {
			ISyncWizardDelegate wizard = new CalendarSyncWizardDelegate(configs[i]);
			// Each wizard finds exactly one new item, the one of its own kind.
			assertEquals(SyncWizardPage.NEW, fetch(wizard));
			assertEquals(1, newItems(wizard).size());
			wizard.getNewObjectDelegate().saveSelection(newItems(wizard), new ArrayList<ISyncItemMapping>());
			apply(wizard);
		}
		// the other database deletes both; each wizard's deleted page lists its own kind only, and
		// a deletion left unchecked on the calendar's page stays off the task wizard's
		for (int i = 0; i < 2; i++) {
			deleteRemote(new File(store, configs[i].getRemoteName()), "remote-" + kinds[i], "text/x-vcalendar");
		}
		for (int i = 0; i < 2; i++) {
			ISyncWizardDelegate wizard = new CalendarSyncWizardDelegate(configs[i]);
			assertEquals(SyncWizardPage.DELETED, fetch(wizard));
			TableConfig page = wizard.getDeletedObjectDelegate().getTableConfig();
			List<?> deleted = (List<?>) page.getInput(SubMonitor.convert(null));
			assertEquals(1, deleted.size());
			// Column 1 of the deleted page shows the entry's summary.
			assertEquals("Remote " + kinds[i], ((ITableLabelProvider) page.getLabelProvider()).getColumnText(deleted.get(0), 1));
			@SuppressWarnings("unchecked")
			List<ISyncItemMapping> unchecked = (List<ISyncItemMapping>) deleted;
			// The deletion is left unchecked, so the entry stays here.
			wizard.getDeletedObjectDelegate().saveSelection(new ArrayList<ISyncItemMapping>(), unchecked);
			apply(wizard);
		}
	}

	@Test
	public void theTaskWizardSendsAndTakesALoneToDoChange() throws Exception {
		DO_Action todo = action("Lone to-do", E_Action_Entry_Type.TODO);
		SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
		for (SyncSourceConfig config : new SyncSourceConfig[] { prefs.getTaskConfig(), prefs.getCalendarConfig() }) {
			ISyncWizardDelegate wizard = new CalendarSyncWizardDelegate(config);
			fetch(wizard);
			apply(wizard);
		}
		// a calendar wizard run that finds nothing to do leaves the task wizard's versions alone
		fetch(new CalendarSyncWizardDelegate(prefs.getCalendarConfig()));
		// renamed as the program holds it now (with the calendar UID the sync gave it)
		todo = (DO_Action) DH_Action_Handler.getInstance().getOne(todo.getPrimaryKey());
		// Renamed on the reloaded object, so the change is made to the stored version.
		todo.setDesc("Renamed to-do");
		DH_Action_Handler.getInstance().store(todo, null);
		ISyncWizardDelegate wizard = new CalendarSyncWizardDelegate(prefs.getTaskConfig());
		// Only a local change is pending, so the fetch skips the selection pages and goes straight
		// to APPLY.
		assertEquals(SyncWizardPage.APPLY, fetch(wizard));
		apply(wizard);
		File todos = new File(store, prefs.getTaskConfig().getRemoteName());
		String key = todo.getPrimaryKey().toString();
		// The item as sent, reused below as the base of the remote rename.
		String sent = item(todos, key);
		assertTrue(sent.contains("Renamed to-do"));

		// the other database renames it again: the task wizard applies it, as nothing changed here since
		putRemote(todos, key, sent.replace("Renamed to-do", "Renamed there"), "text/calendar");
		// Nothing changed here since the last send, so the remote rename must show up as an
		// update.
		wizard = new CalendarSyncWizardDelegate(prefs.getTaskConfig());
		assertEquals(SyncWizardPage.UPDATED, fetch(wizard));
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> updated = (List<ISyncItemMapping>) wizard.getUpdatedObjectDelegate().getTableConfig()
				.getInput(SubMonitor.convert(null));
		wizard.getUpdatedObjectDelegate().saveSelection(updated, new ArrayList<ISyncItemMapping>());
		apply(wizard);
		assertEquals("Renamed there", ((DO_Action) DH_Action_Handler.getInstance().getOne(todo.getPrimaryKey())).getDesc());
	}

	@Test
	public void theBackgroundTaskSyncTakesAToDoRenamedElsewhere() throws Exception {
		SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
		// A background sync of the calendar source alone; the to-do created next is stored after
		// it.
		run(() -> new BackgroundSyncJob(null, prefs.getCalendarConfig()).run(new NullProgressMonitor()));
		// stored here after the last calendar sync, then sent by the task sync
		DO_Action todo = action("Background to-do", E_Action_Entry_Type.TODO);
		// The returned status must be OK, which shows the task sync itself did not fail.
		assertTrue(run(() -> new BackgroundSyncJob(null, prefs.getTaskConfig()).run(new NullProgressMonitor())).isOK());
		File todos = new File(store, prefs.getTaskConfig().getRemoteName());
		String key = todo.getPrimaryKey().toString();
		String sent = item(todos, key);
		// The other database renames the item it received, and the next background task sync must
		// take the rename.
		putRemote(todos, key, sent.replace("Background to-do", "Renamed there"), "text/calendar");
		assertTrue(run(() -> new BackgroundSyncJob(null, prefs.getTaskConfig()).run(new NullProgressMonitor())).isOK());
		assertEquals("Renamed there", ((DO_Action) DH_Action_Handler.getInstance().getOne(todo.getPrimaryKey())).getDesc());
	}

	@Test
	public void aBackgroundSyncAfterAWizardThatFinishedSendsALocalEdit() throws Exception {
		SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
		DO_Action todo = action("Call Clara back Tuesday", E_Action_Entry_Type.TODO);
		// the sync-all sends it (and maps the events, which the task wizard would offer otherwise)
		assertTrue(run(() -> new BackgroundSyncJob(null, prefs.getCalendarConfig(), prefs.getTaskConfig()).run(new NullProgressMonitor())).isOK());
		// the wizard fetches nothing and ends at "Sync finished", without its Apply page
		assertEquals(SyncWizardPage.FINISH, fetch(new CalendarSyncWizardDelegate(prefs.getTaskConfig())));
		// Reloaded so the edit is made to the version the background sync left.
		todo = (DO_Action) DH_Action_Handler.getInstance().getOne(todo.getPrimaryKey());
		todo.setDesc("Call Clara back Wednesday");
		DH_Action_Handler.getInstance().store(todo, null);
		// The edit made after the wizard finished must go out with the next background sync.
		assertTrue(run(() -> new BackgroundSyncJob(null, prefs.getTaskConfig()).run(new NullProgressMonitor())).isOK());
		File todos = new File(store, prefs.getTaskConfig().getRemoteName());
		String key = todo.getPrimaryKey().toString();
		assertTrue(item(todos, key).contains("Call Clara back Wednesday"));
	}

	@Test
	public void aWizardAfterABackgroundSyncSendsAnEntryRenamedInBetween() throws Exception {
		SyncSourcePreferences prefs = SyncSourcePreferences.getInstance();
		DO_Action todo = action("Scratch bg todo", E_Action_Entry_Type.TODO);
		assertTrue(run(() -> new BackgroundSyncJob(null, prefs.getCalendarConfig(), prefs.getTaskConfig()).run(new NullProgressMonitor())).isOK());
		// renamed as the Actions list holds it, loaded before the sync
		todo.setDesc("Scratch bg renamed");
		// The stale in-memory object is stored, yet the wizard must still find the change.
		DH_Action_Handler.getInstance().store(todo, null);
		ISyncWizardDelegate wizard = new CalendarSyncWizardDelegate(prefs.getTaskConfig());
		// Only a local change is pending, so the fetch goes straight to APPLY.
		assertEquals(SyncWizardPage.APPLY, fetch(wizard));
		apply(wizard);
		File todos = new File(store, prefs.getTaskConfig().getRemoteName());
		String key = todo.getPrimaryKey().toString();
		assertTrue(item(todos, key).contains("Scratch bg renamed"));
	}

	@Test
	public void aReceivedToDoIsNotSentBackOverTheOtherDatabasesNextEdit() throws Exception {
		SyncSourceConfig tasks = SyncSourcePreferences.getInstance().getTaskConfig();
		File todos = new File(store, tasks.getRemoteName());
		String data = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nSUMMARY:Received to-do\r\nDUE:20310203T100000Z\r\nEND:VTODO\r\nEND:VCALENDAR\r\n";
		// An entry that comes from the store, never created here.
		putRemote(todos, "received-todo", data, "text/x-vcalendar");
		ISyncWizardDelegate wizard = new CalendarSyncWizardDelegate(tasks);
		assertEquals(SyncWizardPage.NEW, fetch(wizard));
		wizard.getNewObjectDelegate().saveSelection(newItems(wizard), new ArrayList<ISyncItemMapping>());
		apply(wizard);
		// the other database renames it before this one syncs again: the next wizard takes the rename
		putRemote(todos, "received-todo", data.replace("Received to-do", "Renamed there"), "text/x-vcalendar");
		wizard = new CalendarSyncWizardDelegate(tasks);
		// The remote rename comes in as an update and must not be overwritten by this side's copy.
		assertEquals(SyncWizardPage.UPDATED, fetch(wizard));
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> updated = (List<ISyncItemMapping>) wizard.getUpdatedObjectDelegate().getTableConfig()
				.getInput(SubMonitor.convert(null));
		wizard.getUpdatedObjectDelegate().saveSelection(updated, new ArrayList<ISyncItemMapping>());
		apply(wizard);
		assertTrue(item(todos, "received-todo").contains("Renamed there"));
	}

	/** The widgets of a kind under a composite, in the order they were made. */
	private static <T> List<T> widgets(Composite parent, Class<T> kind, List<T> found) {
		// Visits children depth-first in creation order, adding a match before searching inside
		// it, so list positions follow the layout.
		for (Control child : parent.getChildren()) {
			if (kind.isInstance(child)) {
				found.add(kind.cast(child));
			}
			if (child instanceof Composite) {
				widgets((Composite) child, kind, found);
			}
		}
		return found;
	}

	@Test
	public void resetOnTheMergePageTakesBackTheChoices() throws Exception {
		File cards = new File(store, SyncSourcePreferences.getInstance().getContactConfig().getRemoteName());
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Resetter;Rita\r\nADR;TYPE=WORK:;;Ring 2;%s;;10115;Germany\r\nEND:VCARD\r\n";
		putRemote(cards, "card-1", String.format(card, "Berlin"), "text/x-vcard");
		ContactSyncWizardDelegate wizard = new ContactSyncWizardDelegate();
		fetch(wizard);
		wizard.getNewObjectDelegate().saveSelection(newItems(wizard), new ArrayList<ISyncItemMapping>());
		apply(wizard);
		putRemote(cards, "card-1", String.format(card, "Bonn"), "text/x-vcard");
		wizard = new ContactSyncWizardDelegate();
		assertEquals(SyncWizardPage.UPDATED, fetch(wizard));
		@SuppressWarnings("unchecked")
		List<ISyncItemMapping> updated = (List<ISyncItemMapping>) wizard.getUpdatedObjectDelegate().getTableConfig()
				.getInput(SubMonitor.convert(null));
		wizard.getUpdatedObjectDelegate().saveSelection(updated, new ArrayList<ISyncItemMapping>());
		SyncWizard syncWizard = new SyncWizard(wizard);
		SyncWizardDialog dialog = new SyncWizardDialog(syncWizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The merge page is looked up by the page constant's toString.
			MergeChangesPage page = (MergeChangesPage) syncWizard.getPage(SyncWizardPage.MERGE.toString());
			dialog.showPage(page);
			Composite content = (Composite) page.getControl();
			// the object, field, original, updated and suggested tables
			List<Table> tables = widgets(content, Table.class, new ArrayList<Table>());
			// Waits up to 20 seconds for the suggested table, the fifth one found, to be filled
			// while dispatching UI events.
			long end = System.currentTimeMillis() + 20000;
			while (tables.get(4).getItemCount() == 0 && System.currentTimeMillis() < end) {
				if (!Display.getCurrent().readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			int row = 0;
			// Finds the row whose original value is Berlin.
			while (!"Berlin".equals(tables.get(2).getItem(row).getText())) {
				row++;
			}
			assertEquals("Bonn", tables.get(4).getItem(row).getText());
			// the user keeps the original city, then presses Reset
			tables.get(2).setSelection(row);
			// A programmatic setSelection sends no selection event, so the click is simulated with
			// the row as its item.
			Event click = new Event();
			click.item = tables.get(2).getItem(row);
			tables.get(2).notifyListeners(SWT.Selection, click);
			assertEquals("Berlin", tables.get(4).getItem(row).getText());
			// The first button found on the page is pressed as Reset, which must bring back the
			// suggested Bonn.
			widgets(content, Button.class, new ArrayList<Button>()).get(0).notifyListeners(SWT.Selection, new Event());
			assertEquals("Bonn", tables.get(4).getItem(row).getText());
		} finally {
			// Closed even when an assertion fails, so no dialog stays open for later tests.
			dialog.close();
		}
	}
}
