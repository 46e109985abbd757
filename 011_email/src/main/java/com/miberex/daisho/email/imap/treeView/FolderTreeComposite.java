/*
 * Shows a filter combo, a separator and a folder tree in one column, and acts as the selection
 * provider for that tree. The tree's input is a list that starts with a localized string, which
 * the content provider expands into the local folders, followed by the IMAP accounts of the
 * current work environment. Listeners on the shared data handlers redraw the tree after stores.
 * Account changes and work environment switches rebuild the input, while other changes only
 * refresh it. Dragging a folder onto another folder moves it there and stores it.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.imap.IMAPFolderHandler;
import com.miberex.daisho.email.imap.actions.DeleteFolderAction;
import com.miberex.daisho.email.views.PreDefinedTagSelectionCombo;
import com.miberex.daisho.email.views.emailListView.MarkAsReadListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FolderTreeComposite extends Composite implements ISelectionProvider{
	private static final Logger log = Logger.getLogger(FolderTreeComposite.class);

	/**
	 * The handlers are static, so every instance of this composite shares them; they are fetched
	 * once when the class loads.
	 */
	private static final IMAPFolderHandler proc = IMAPFolderHandler.getInstance();
	private static final DH_Tag_Handler tagHandler = proc.getTagHandler();
	private static final DH_TagNode_Handler tagNodeHandler = proc.getNodeHandler();
	private static final DH_TagNode_Mail_Relationship_Handler nodeMailRelHandler = DH_TagNode_Mail_Relationship_Handler.getInstance();
	private static final DH_EmailAccount_Handler accHandler = DH_EmailAccount_Handler.getInstance();
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	private static final DH_WorkEnvironment_Handler envhandler = DH_WorkEnvironment_Handler.getInstance();

	/**
	 * The listener instances are kept in fields so the dispose listener can unregister the same
	 * objects that were registered.
	 */
	private final FolderObjectTypeListener folderObjectTypeListener = new FolderObjectTypeListener();
	private final TagObjectTypeListener tagObjectTypeListener = new TagObjectTypeListener();
	private final MyTagNodeMailRelationshipListener myTagNodeMailRelationshipListener = new MyTagNodeMailRelationshipListener();
	private final EmailAccountObjectTypeHandler accListener = new EmailAccountObjectTypeHandler();
	private final MailObjectTypeHandler mailListener = new MailObjectTypeHandler();
	private final WorkEnvObjectTypeListener envListener = new WorkEnvObjectTypeListener();

	/**
	 * Both flags are false, so unsubscribed folders and folders marked as deleted are left out of
	 * the tree.
	 */
	private final FolderTreeContentProvider contentProvider = new FolderTreeContentProvider(false, false);
	private final FolderTreeLabelProvider labelProvider = new FolderTreeLabelProvider();
	private final DeleteListener deleteListener = new DeleteListener();
    private final PreDefinedTagSelectionCombo emailTypeFilter;


	private final TreeViewer treeViewer;
	private final Tree tree;
	private final MailMarkedAsReadListener readListener;

	/**
	 * Written only by getSelection. It holds the first selected element when that element is a
	 * folder, and null otherwise.
	 */
	private DO_TagNode currentActiveFolder = null;

	/**
	 * Compared in WorkEnvObjectTypeListener to tell a real environment switch from other updates
	 * to the environment.
	 */
	private DO_WorkEnvironment currentWorkingEnvironment;

	/**
	 * Reacts to mails marked as read by refreshing the whole tree.
	 */
	private class MailMarkedAsReadListener extends MarkAsReadListener{
		@Override
		public void marked() {
			FolderTreeComposite.this.partRefresh();
		}
	}

	public FolderTreeComposite(Composite parent, int style) {
		super(parent, style);

		// A default GridLayout has one column, so the combo, the separator and the tree stack
		// vertically with no margins or gaps.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;

		setLayout(gridLayout);
        this.emailTypeFilter = new PreDefinedTagSelectionCombo(this, SWT.NONE);
		this.emailTypeFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Only the tree grabs extra space in both directions, so it takes all the height left
		// after the combo and the separator.
		tree = new Tree(this, SWT.FULL_SELECTION);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tree.addKeyListener(deleteListener);

        treeViewer = new TreeViewer(tree);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);

		readListener = new MailMarkedAsReadListener();
		// Registered for email message selections. It is removed again when the tree is disposed,
		// so the service drops its reference.
		SelectionService.getInstance().addSelectionChangedListener(
				Id.EMAIL_MESSAGE,
				readListener);

		// All four steps need treeViewer, so they must run after it is created. The listeners are
		// in place before the first setInput.
		addMenuManager();
		addDragAndDropSupport();
		addObjectTypeListeners();
		addDisposeListener();

		// Stored so that later work environment updates can be compared against it.
		currentWorkingEnvironment = envhandler.getCurrentWorkEnvironment();
		List<DO_EmailAccount> accs = currentWorkingEnvironment.getAllIMAPAccounts();

		List<Object> inputs = new LinkedList<Object>();
		inputs.add(Messages.getString("FolderTreeComposite.0")); //$NON-NLS-1$
		inputs.addAll(accs);

		treeViewer.setInput(inputs);
		// addDragAndDropSupport set the auto-expand level to all levels, so setInput has just
		// expanded everything; this call makes the tree start collapsed.
		treeViewer.collapseAll();
	}

	private void addObjectTypeListeners() {
		tagNodeHandler.addObjectTypeListener(folderObjectTypeListener);
		// The folder handler is also given the viewer itself, not just a listener.
		tagNodeHandler.setTreeViewer(treeViewer);

		tagHandler.addObjectTypeListener(tagObjectTypeListener);

		nodeMailRelHandler.addObjectTypeListener(myTagNodeMailRelationshipListener);
		accHandler.addObjectTypeListener(accListener);
		mailHandler.addObjectTypeListener(mailListener);
		envhandler.addObjectTypeListener(envListener);
	}

	private void addDisposeListener() {
		// Hooked on the tree, which is disposed together with this composite. It undoes every
		// registration made in the constructor and in addObjectTypeListeners.
		tree.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				SelectionService.getInstance().removeSelectionChangedListener(Id.EMAIL_MESSAGE, readListener);
				tagNodeHandler.removeObjectTypeListener(folderObjectTypeListener);
				tagHandler.removeObjectTypeListener(tagObjectTypeListener);
				nodeMailRelHandler.removeObjectTypeListener(myTagNodeMailRelationshipListener);
				accHandler.removeObjectTypeListener(accListener);
				mailHandler.removeObjectTypeListener(mailListener);
				envhandler.removeObjectTypeListener(envListener);
			}
		});
	}

	private void addDragAndDropSupport() {
		int operations = DND.DROP_MOVE | DND.DROP_COPY;
		// Only LocalSelectionTransfer is offered, so drags carry an in-process selection rather
		// than serialized data.
		Transfer[] transfers = new Transfer[] {LocalSelectionTransfer.getTransfer()};

		treeViewer.addDragSupport(operations, transfers, new FolderDragListener(treeViewer));
		FolderDropAdapter  dropAdapter = new FolderDropAdapter(treeViewer);
		treeViewer.addDropSupport(operations, transfers, dropAdapter);

		// This level applies on every setInput, so fullRefresh leaves the tree fully expanded,
		// because it does not collapse it afterwards.
		treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
	}

	private void addMenuManager() {
		MenuManager manager = new FolderMenuManager(treeViewer, getShell());
		Menu menu = manager.createContextMenu(tree);
		tree.setMenu(menu);
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

    public ISelectionProvider getEmailTypeSelectionProvider() {
        return this.emailTypeFilter.getSelectionProvider();
    }

	/**
	 * syncExec runs the refresh on the UI thread and blocks the caller until it is done, so store
	 * callbacks from other threads can call this. Called on the UI thread, it runs at once.
	 */
	public void partRefresh() {
		Display.getDefault().syncExec(
				new Runnable() {
					@Override
					public void run() {
						treeViewer.refresh();
					}
				});
	}

	/**
	 * Rebuilds the input from the handler's current work environment, in the same shape the
	 * constructor uses: one string, then the IMAP accounts. The arguments are not read. The
	 * refresh after setInput runs as a second syncExec.
	 */
	public void fullRefresh(boolean creation, final List<DO_EmailAccount> createdObjectList) {
		final List<Object> inputs = new LinkedList<Object>();
		inputs.add(Messages.getString("FolderTreeComposite.1"));    //$NON-NLS-1$
		DH_WorkEnvironment_Handler handler = DH_WorkEnvironment_Handler.getInstance();
		List<DO_EmailAccount> accs = handler.getCurrentWorkEnvironment().getAllIMAPAccounts();
		inputs.addAll(accs);
		Display.getDefault().syncExec(
				new Runnable() {
					@Override
					public void run() {
						treeViewer.setInput(inputs);
					}
				});

		partRefresh();
	}


	/**
	 * Inherits every callback from the adapter unchanged.
	 */
	protected class MyTagNodeMailRelationshipListener extends DO_ObjectTypeListener_Adapter {
		//nothing to do
	}

	/**
	 * Any create, update, delete or bulk change to tags redraws the existing tree without
	 * replacing its input.
	 */
	protected class TagObjectTypeListener extends DO_ObjectTypeListener_Adapter {
		@Override
		public void postStore_deleted(
				Long id,
				List<? extends DO_DaishoObject> deletedObjectsList) {
			partRefresh();
		}

		@Override
		public void postStore_updated(
				Long id,
				List<? extends DO_DaishoObject> updatedObjectsList) {
			partRefresh();
		}

		@Override
		public void postStore_bulkModified(Long id) {
			partRefresh();
		}

		@Override
		public void postStore_created(
				Long id,
				List<? extends DO_DaishoObject> createdObjectslist) {
			partRefresh();
		}
	}

	/**
	 * Folder stores get the same treatment as tags, a plain refresh of the current input.
	 */
	protected class FolderObjectTypeListener extends DO_ObjectTypeListener_Adapter {
		@Override
		public void postStore_deleted(
				Long id,
				List<? extends DO_DaishoObject> deletedObjectsList) {
			partRefresh();
		}

		@Override
		public void postStore_updated(Long id,
				List<? extends DO_DaishoObject> updatedObjectsList) {
			partRefresh();
		}

		@Override
		public void postStore_bulkModified(Long id) {
			partRefresh();
		}

		@Override
		public void postStore_created(
				Long id,
				List<? extends DO_DaishoObject> createdObjectslist) {
			partRefresh();
		}
	}

	/**
	 * Accounts form the top level of the input list, so each account event rebuilds the input
	 * through fullRefresh instead of refreshing it.
	 */
	protected class EmailAccountObjectTypeHandler extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_deleted(
				Long id,
				List<? extends DO_DaishoObject> deletedObjectsList) {
			fullRefresh(false, null);
		}

		@Override
		public void postStore_updated(Long id,
				List<? extends DO_DaishoObject> updatedObjectsList) {
			fullRefresh(false, null);
		}

		@Override
		public void postStore_bulkModified(Long id) {
			fullRefresh(false, null);
		}

		@Override
		public void postStore_created(
				Long id,
				List<? extends DO_DaishoObject> createdObjectslist) {
			// Collects only the created IMAP accounts. The list stays null when none were created.
			// For example, one POP and one IMAP account give a list holding just the IMAP one.
			List<DO_EmailAccount> imap_accs = null;
			for(DO_DaishoObject obj : createdObjectslist) {
				if(obj instanceof DO_EmailAccount) {
					DO_EmailAccount acc = (DO_EmailAccount) obj;
					if(acc.isIMAP()) {
						if(imap_accs == null) {
							imap_accs = new ArrayList<DO_EmailAccount>();
						}
						imap_accs.add(acc);
					}
				}
			}

			fullRefresh(true, imap_accs);
		}
	}

	/**
	 * Only deleting and updating mails redraw the tree; the other callbacks stay as the adapter's.
	 */
	protected class MailObjectTypeHandler extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_deleted(
				Long id,
				List<? extends DO_DaishoObject> deletedObjectsList) {
			partRefresh();
		}

		@Override
		public void postStore_updated(Long id,
				List<? extends DO_DaishoObject> updatedObjectsList) {
			partRefresh();
		}
	}

	protected class WorkEnvObjectTypeListener extends DO_ObjectTypeListener_Adapter {
		@Override
		public void postStore_updated(Long id,
				List<? extends DO_DaishoObject> updatedObjectsList) {
			// The tree is rebuilt only when the current environment differs from the stored one.
			// The field is updated afterwards, so later updates to the same environment do
			// nothing.
			DO_WorkEnvironment env = envhandler.getCurrentWorkEnvironment();
			if(!env.equals(currentWorkingEnvironment)) {
				fullRefresh(false, null);
				currentWorkingEnvironment = env;
			}
		}
	}

	/**
	 * Accepts only a folder target and a StructuredSelection whose first element is a folder. Any
	 * further selected elements are ignored.
	 */
	public boolean performDrag(int location, Object targetObject, Object data) {
		if (!(targetObject instanceof DO_TagNode))
			return false;

		DO_TagNode target = (DO_TagNode)targetObject;
		if (! (data instanceof StructuredSelection))
			return false;

		StructuredSelection selection = (StructuredSelection)data;
		Object object = selection.getFirstElement();

		if (object instanceof DO_TagNode)
			return performTagNodeDrag(location, target, selection);

		return false;
	}

	private boolean performTagNodeDrag(int location, DO_TagNode targetTagNode, StructuredSelection data) {

		try {
			// The casts and the store below sit inside the try, so any exception logs and rejects
			// the drop instead of reaching the drop adapter.
			DO_TagNode sourceTagNode = (DO_TagNode) data.getFirstElement();

			if(targetTagNode == null) {
				return false;
			}

			if(sourceTagNode == null) {
				return false;
			}

			if(targetTagNode.equals(sourceTagNode)) {
				return false;
			}

			// A folder cannot be moved into one of its own subfolders.
			for(DO_TagNode node = targetTagNode.getSuperTagNode(); node != null; node = node.getSuperTagNode()) {
				if(node.equals(sourceTagNode)) {
					return false;
				}
			}

			// A folder may move to another account only when the target is a local folder;
			// otherwise both must belong to the same account.
			if(!targetTagNode.getEmailAccount().equals(sourceTagNode.getEmailAccount())) {
				if(!targetTagNode.isLocalFolder()) {
					return false;
				}
			}

			// Targets flagged as no-select cannot take the moved folder.
			if(targetTagNode.isNoSelect()) {
				return false;
			}

			// Only a drop onto an item counts as a move. Drops between items or on empty space are
			// rejected.
			switch (location) {
			case ViewerDropAdapter.LOCATION_ON:
				//Valid DROP
				break;
			case ViewerDropAdapter.LOCATION_AFTER:
			case ViewerDropAdapter.LOCATION_BEFORE:
			case ViewerDropAdapter.LOCATION_NONE:
			default:
				//invalid DROP
				return false;
			}

			// The new full name is the target's full name, a slash, then the source's short name.
			// For example, dropping "Work" on "INBOX/Projects" gives "INBOX/Projects/Work".
			targetTagNode.addSubTagNode(sourceTagNode);
			String oldName = sourceTagNode.getName();
			String fullName = targetTagNode.getFullName();
			fullName += "/"; //$NON-NLS-1$
			fullName += oldName;
			sourceTagNode.setFullName(fullName);
			// The node is flagged as modified locally before it is stored.
			sourceTagNode.setModifiedLocally(true);
			tagNodeHandler.store(sourceTagNode, null);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}

		return true;
	}


	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	/**
	 * Has a side effect: each call updates currentActiveFolder from the first selected element and
	 * logs its full name, or "null".
	 */
	public ISelection getSelection() {
		StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
		Object obj = selection.getFirstElement();
		if(obj instanceof DO_TagNode) {
			currentActiveFolder = (DO_TagNode) obj;
		}
		else {
			currentActiveFolder = null;
		}
		log.debug((currentActiveFolder == null)? "null" : currentActiveFolder.getFullName()); //$NON-NLS-1$
		return treeViewer.getSelection();
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		treeViewer.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		treeViewer.setSelection(selection);

	}

	/**
	 * Checks only top-level items, which are the local folders label and the accounts, by exact
	 * text match against the INBOX tag's name.
	 */
	public boolean hasInbox() {
		Tree tree = treeViewer.getTree();
		for(TreeItem treeItem : tree.getItems()) {
			if(treeItem.getText().equals(E_PredefinedTag.INBOX.getName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Deletes the selected folder through DeleteFolderAction when the Delete key is released.
	 * Pressing the key does nothing.
	 */
	private class DeleteListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
			//do nothing
		}

		public void keyReleased(KeyEvent event) {
			if(event.character == SWT.DEL) {
				DeleteFolderAction action = new DeleteFolderAction(treeViewer, getShell());
				action.run();
			}
		}
	}
}
