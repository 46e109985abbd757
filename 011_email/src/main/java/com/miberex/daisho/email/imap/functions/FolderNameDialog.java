/*
 * Modal JFace dialog that asks for a folder name, either for a new folder (no tag node given) or
 * to rename an existing one. When OK is pressed, the full name the folder would get is checked
 * against the existing tag nodes. A valid name is kept in newName and, for an existing node, saved
 * at once before the dialog closes; an invalid name shows an error and keeps the dialog open.
 * Callers read the result through getName, isValid and getTagNode after the dialog closes.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.email.imap.IMAPFolderHandler;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FolderNameDialog extends Dialog {
	private DW_Text name;
	private List<IDaishoWidget> widgetlist;
	/**
	 * Null when the dialog creates a new folder instead of renaming one.
	 */
	private DO_TagNode node = null;
	/**
	 * Null for a top-level folder; otherwise used to build the full name for the uniqueness check.
	 */
	private DO_TagNode parentNode = null;
	private boolean isValid;
	private String newName;
	private static final IMAPFolderHandler proc = IMAPFolderHandler
			.getInstance();

	public FolderNameDialog(Shell parentShell, DO_TagNode tagNode,
			DO_TagNode parentNode) {
		super(parentShell);
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open.
		setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		if (tagNode != null) {
			this.node = tagNode;
		}
		if (parentNode != null) {
			this.parentNode = parentNode;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FormLayout());

		Label nameLabel = new Label(container, SWT.NONE);
		FormData fd_mainTagNodeLabel_1 = new FormData();
		fd_mainTagNodeLabel_1.top = new FormAttachment(0, 27);
		fd_mainTagNodeLabel_1.right = new FormAttachment(0, 67);
		nameLabel.setLayoutData(fd_mainTagNodeLabel_1);
		nameLabel.setAlignment(SWT.RIGHT);
		nameLabel.setText("Name: ");

		name = new DW_Text(container, SWT.BORDER);
		FormData fd_name = new FormData();
		fd_name.right = new FormAttachment(0, 280);
		fd_name.left = new FormAttachment(nameLabel, 5, SWT.DEFAULT);
		fd_name.top = new FormAttachment(0, 25);
		name.setLayoutData(fd_name);

		// Only on rename is the text field bound to the tag's NAME attribute and pre-filled with
		// the current name.
		if (this.node != null) {
			this.attachAttributes();
			this.loadFromAttr();
		}

		container.setTabList(new Control[] { name });
		return container;
	}

	/**
	 * Valid only when no tag node already has the resulting full name; a top-level name is used as
	 * typed, a child name gets the parent's full name and the account separator ("/" below a local
	 * folder) in front, e.g. "INBOX" + "." + "Work".
	 */
	private boolean nameValidity(String name2) {

		String fullName = null;
		if (this.parentNode == null) {

			fullName = this.name.getText();
		} else {

			fullName = this.parentNode.getFullName();
			final String separator = this.parentNode.isLocalFolder() ? "/"
					: this.parentNode.getEmailAccount().getSeparator();
			fullName = fullName + separator + name2;
		}

		DO_TagNode checkNode = proc.getNodeHandler().getTagNodeByFullName(
				fullName);
		if (checkNode == null) {
			return true;
		}
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

	}

	/**
	 * Binds the text field to the tag's NAME attribute. If the attribute type is invalid the error
	 * is only printed and the field is still added to the list.
	 */
	private void attachAttributes() {
		this.widgetlist = new ArrayList<IDaishoWidget>(1);
		DO_Tag tag;
		try {
			tag = (DO_Tag) this.node.getTag();
			name.attachAttribute(tag
					.getAttr(DO_Tag_Type.E_DaishoTagAttr.NAME.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}

		this.widgetlist.add(name);
	}

	private void loadFromAttr() {
		Iterator<IDaishoWidget> it = widgetlist.iterator();
		while (it.hasNext()) {
			IDaishoWidget widget = it.next();
			widget.loadFromAttr();
		}
	}

	/**
	 * Requires a non-null node; if the tag has no tag nodes, nothing is stored.
	 */
	protected void store() {
		DO_Tag tag = (DO_Tag) this.node.getTag();
		List<DO_DaishoObject> objList = tag.getTagNodes();
		// With one tag node the tag is renamed in place through its attributes and stored; with
		// several, the node is moved to a new relation under newName so the other nodes keep the old name.
		if (objList.size() == 1) {

			Iterator<IDaishoWidget> it = widgetlist.iterator();
			while (it.hasNext()) {
				IDaishoWidget widget = it.next();
				widget.storeInAttr();
			}
			try {
				// A database error is only printed, and the IMAP tag node is stored regardless.
				proc.getTagHandler().store(tag, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
			proc.storeIMAPTagNode(this.node);

		} else if (objList.size() > 1) {

			proc.changeToNewRelation(this.node, newName);
		}

	}

	public DO_TagNode getTagNode() {

		return this.node;
	}

	/**
	 * Null until OK has been pressed with a valid name.
	 */
	public String getName() {
		return newName;
	}

	public boolean isValid() {
		return isValid;
	}

	@Override
	protected Point getInitialSize() {

		// Fixed start size in pixels, wide enough for the text field placed at 280.
		return new Point(300, 150);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {

			// The name is checked only on OK, not while typing.
			isValid = nameValidity(name.getText());
			if (isValid) {
				newName = name.getText();
				if (this.node != null) {
					store();
				}
				// Passing OK_ID on to the superclass runs okPressed, which closes the dialog with
				// the OK return code.
				super.buttonPressed(buttonId);
			} else {
				String msg = Messages.getString("FolderNameDialog.1")
						+ "\"" + name.getText() + "\""
						+ Messages.getString("FolderNameDialog.4");
				MessageDialog.openError(super.getShell(),
						Messages.getString("FolderNameDialog.5"), msg);
				// Selecting the rejected text lets the user type a replacement over it straight
				// away.
				name.selectAll();
				name.setFocus();
			}

		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title tells creating (no node) apart from renaming.
		if (node == null) {
			newShell.setText(Messages.getString("FolderNameDialog.6"));
		} else {
			newShell.setText(Messages.getString("FolderNameDialog.0"));
		}
	}
}
