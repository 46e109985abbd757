/*
 * Shows the folder selection dialog for one email account and writes the user's choices back onto
 * the account's tag nodes. When server folders are given (the wizard path), the dialog input
 * merges the account's own tag nodes with a node for each server folder and for its named parent,
 * linking child to parent. Any folder whose URL has no node yet gets a new one, stored as hidden
 * and unsubscribed together with its IMAP attributes. The editor path shows only the local nodes.
 * edit() opens the dialog, and only after OK does it set the hidden and subscribed flags on every
 * listed node and store each one through the shared IMAPFolderHandler.
 */
package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_FolderAttribute_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_FolderAttribute;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.utils.Pair;
import com.sun.mail.imap.IMAPFolder;

import java.util.List;

import javax.mail.Folder;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditFolderSubscription
{

	private static final Logger log = Logger.getLogger(EditFolderSubscription.class);
	/**
	 * The node handler and the folder attribute handler below are taken from this same shared
	 * handler when the class is initialised.
	 */
	private static IMAPFolderHandler proc = IMAPFolderHandler.getInstance();

	private static final DH_TagNode_Handler nodeHandler = proc.getNodeHandler();

	private static final DH_FolderAttribute_Handler foldeAttrHandler = proc.getFolderAttrHandler();

	/**
	 * Null in editor mode, which makes buildInputElements use only the account's local tag nodes.
	 */
	private final List<Folder> server_Folders;

	private final DO_EmailAccount account;

	/**
	 * Passed to the dialog, where EDITOR adds a Cancel button and WIZARD shows only OK.
	 */
	private FolderSelectionDialog.EditSource source;

	/**
	 * Filled lazily by getShell and then reused.
	 */
	private Shell shell;

	/**
	 * Used when calling from configuration wizard
	 * @param account
	 * @param folders 
	 */
	public EditFolderSubscription(DO_EmailAccount account, List<Folder> folders) {
		this.account = account;
		this.server_Folders = folders;
		this.source = FolderSelectionDialog.EditSource.WIZARD;
	}

	/**
	 * Used when calling from editor
	 * @param account
	 */
	public EditFolderSubscription(DO_EmailAccount account) {
		this.account = account;
		this.server_Folders = null;
		this.source = FolderSelectionDialog.EditSource.EDITOR;
	}

	public void edit()
	{
		// The input is set before open because the dialog reads it while building its table.
		FolderSelectionDialog diag = new FolderSelectionDialog(getShell(), source);
		List<DO_DaishoObject> inputValues = buildInputElements();
		diag.setInput(inputValues);
		int ret = diag.open();
		// Cancelling or closing leaves every node untouched; the selection is only filled when OK
		// was pressed.
		if (ret == FolderSelectionDialog.OK)
		{
			List<Pair<DO_TagNode, Boolean>> retList = diag.getSelection();
			updateTagNodes(retList);
		}

	}

	/**
	 * Builds one list from both server and local entries
	 * 
	 * If no IMAP folders are returned, then create a list consisting of just the local entries.
	 * 
	 * 
	 * @return the combined list, or null if building it failed
	 */
	private List<DO_DaishoObject> buildInputElements() {
		if (server_Folders != null && !server_Folders.isEmpty()) {
			try {
				List<DO_DaishoObject> _nodes = getLocalTagNodes();
				for (Folder _folder : server_Folders) {
					// Nodes are looked up by the folder's URL string, the same value
					// createNewTagNode stores with setURLName, so a later run finds the nodes an
					// earlier run created.
					DO_TagNode _node = nodeHandler.getTagNode(_folder.getURLName().toString());
					if (_node == null || !(_node instanceof DO_TagNode)) {
						_node = createNewTagNode(_folder);
					}
					// Keeps each node in the list once, for example a local node that also comes
					// back from the server.
					if (!_nodes.contains(_node)) {
						_nodes.add(_node);
					}

					// also process parent
					Folder _pFolder = _folder.getParent();
					// Parents with an empty name are skipped, so only named parent folders get a
					// node.
					if (_pFolder != null && !_pFolder.getName().isEmpty()) {
						DO_TagNode _pNode = nodeHandler.getTagNode(_pFolder.getURLName().toString());
						if (_pNode == null || !(_pNode instanceof DO_TagNode)) {
							_pNode = createNewTagNode(_pFolder);
						}
						// This link is what lets the dialog check ancestors and uncheck
						// descendants.
						_pNode.addSubTagNode(_node);
						// Guards the parent as well, so a node already in the list is not
						// added a second time.
						if (!_nodes.contains(_pNode)) {
							_nodes.add(_pNode);

						}
					}
				}

				return _nodes;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		return getLocalTagNodes(); // fall back
	}

	private void updateTagNodes(List<Pair<DO_TagNode, Boolean>> retList)
	{
		for (Pair<DO_TagNode, Boolean> _pair : retList)
		{
			DO_TagNode _node = _pair.getE1();
			// Subscribed is always the inverse of hide, even for no-select folders; a checked
			// no-select folder ends up hidden but subscribed.
			boolean hide = !_pair.getE2();
			if (_node.isNoSelect()) {
				_node.setHidden(true); // always hidden for no-select folders
			} else {
				_node.setHidden(hide);
			}
			_node.setIsSubscribed(!hide);
			proc.storeIMAPTagNode(_node);
		}
	}

	private List<DO_DaishoObject> getLocalTagNodes() {
		return account.getTagNodes();
	}

	private DO_TagNode createNewTagNode(Folder folder) {
		try {
			// A folder that is not an IMAPFolder fails this cast; the exception is logged and null
			// is returned.
			IMAPFolder _folder = (IMAPFolder) folder;
			DO_TagNode _node = proc.createIMAPTagNode(_folder.getName(), false);
			_node.setFullName(_folder.getFullName());
			_node.setURLName(_folder.getURLName().toString());
			// New server nodes start hidden and unsubscribed, so they appear unchecked in the
			// dialog until the user checks them.
			_node.setHidden(true);
			_node.setIsImap(true);
			_node.setIsSubscribed(false);
			_node.setEmailAccount(account);
			// The node is stored first and its attributes are linked to it afterwards.
			proc.storeIMAPTagNode(_node);
			setAttributes(_folder, _node);
			return _node;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	private Shell getShell() {
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;

	}

	private void setAttributes(IMAPFolder folder, DO_TagNode node)
	{
		try {
			// Each attribute name reuses an existing attribute or creates one; any exception is
			// logged and stops the remaining attributes.
			for (String _folderAttr : folder.getAttributes()) {
				DO_FolderAttribute attr = foldeAttrHandler.getAttribute(_folderAttr);
				if (attr == null) {
					attr = proc.createNewFolderAttribute(_folderAttr);
				}
				proc.addNewTagNodeFolderRelationship(attr, node);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

}
