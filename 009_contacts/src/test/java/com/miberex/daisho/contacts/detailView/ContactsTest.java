package com.miberex.daisho.contacts.detailView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.miberex.daisho.contacts.actions.groups.NewGroupDialog;
import com.miberex.daisho.contacts.functions.DeleteContactFunction;
import com.miberex.daisho.contacts.functions.NewContactFunction;
import com.miberex.daisho.contacts.functions.ToAdvancedSearchViewFunction;
import com.miberex.daisho.contacts.gui.ModifyContactGroupsDialog;
import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The contacts perspective: a contact entered in the detail view is stored with its dataset, put
 * into a new group, and deleted again; the advanced search view opens.
 */
public class ContactsTest {

	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	private static final List<DO_Contact> NONE = Collections.emptyList();

	private static DO_Contact find(String lastName) throws Exception {
		for (DO_DaishoObject obj : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance()))
			if (lastName.equals(((DO_Contact) obj).getLastName()))
				return (DO_Contact) obj;
		return null;
	}

	@Test
	public void newContactIsEditedSavedGroupedAndDeleted() throws Exception {
		Shell shell = UiTestUtil.windowShell();
		assertTrue(WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST) instanceof ContactTableView);
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);

		// new contact: the detail view shows it, the company is typed into its field, Save stores it
		new NewContactFunction().execute(NONE, shell);
		DO_Contact contact = (DO_Contact) ((IStructuredSelection) view.getSelectionProvider().getSelection()).getFirstElement();
		contact.setFirstName("Bruno");
		contact.setLastName("Testmann");
		view.nameGroup.attachAttributes(contact);
		view.nameGroup.contactCompany.setText("Acme Ltd");
		view.saveCurrentContact();
		UiTestUtil.flush();
		DO_Contact stored = find("Testmann");
		assertNotNull(stored);
		assertEquals("Acme Ltd", stored.getDefaultBusinessDataset().getCompany());

		// a new group from the group menu's dialog, then the contact is put into it
		UiTestUtil.onNextDialog(NewGroupDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				UiTestUtil.find(dialog, Text.class).get(0).setText("Customers");
				UiTestUtil.press(dialog, "OK");
			}
		});
		new NewGroupDialog(shell, DO_ContactGroup_Type.getInstance()).open();
		DO_ContactGroup group = null;
		for (DO_DaishoObject obj : DH_ContactGroup_Handler.getInstance().getAll(DO_ContactGroup_Type.getInstance()))
			if ("Customers".equals(((DO_ContactGroup) obj).getGroupName()))
				group = (DO_ContactGroup) obj;
		assertNotNull(group);
		final String groupName = group.getGroupName();
		UiTestUtil.onNextDialog(ModifyContactGroupsDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				for (TableItem item : UiTestUtil.find(dialog, Table.class).get(0).getItems())
					if (groupName.equals(item.getText()))
						item.setChecked(true);
				UiTestUtil.press(dialog, "OK");
			}
		});
		new ModifyContactGroupsDialog(shell, stored).open();
		assertTrue(DH_ContactGroup_Handler.getInstance().getContacts(group).contains(stored));

		// delete after confirming
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				UiTestUtil.press(dialog, "&Yes");
			}
		});
		new DeleteContactFunction().execute(Collections.singletonList(stored), shell);
		UiTestUtil.flush();
		assertEquals(null, find("Testmann"));
	}

	@Test
	public void advancedSearchViewOpens() throws Exception {
		new ToAdvancedSearchViewFunction().execute(NONE, UiTestUtil.windowShell());
		UiTestUtil.flush();
		assertNotNull(WorkbenchUtils.findView(E_View.CONTACT_SEARCH));
		assertFalse(WorkbenchUtils.findView(E_View.CONTACT_DETAILS) == null);
	}
}
