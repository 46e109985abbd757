/*
 * Modal dialog that creates a new tag or renames an existing one, depending on which constructor
 * builds it. The name text widget is bound to the tag's name attribute: createDialogArea attaches
 * it and loads the current name, and on OK the name is checked against all predefined and stored
 * tags before store writes the widget back into the attribute and saves the tag through
 * DH_Tag_Handler. The dialog closes only if both the check and the save succeed; callers read the
 * outcome through isValid and getTag.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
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

public class NewTagDialog extends Dialog {
	private DW_Text name;
	private ArrayList<IDaishoWidget> widgetlist;
	private DO_Tag tag = null;
	/**
	 * Set on each OK press: false after a name clash or a failed save, true only when both pass.
	 */
	private boolean isValid;
	private final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();

	/**
	 * Creates a dialog for a new tag.
	 * 
	 */
	public NewTagDialog(Shell shell) {
		super(shell);
		setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		// A fresh tag object is created up front so the name widget has an attribute to bind to.
		tag = DO_Tag_Type.getInstance().createNewObj();
	}

	/**
	 * This constructor displays a "rename" dialog.
	 */
	public NewTagDialog(Shell shell, DO_Tag tag) {
		super(shell);
		setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		this.tag = tag;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FormLayout());

		/* "Name" label */
		Label nameLabel = new Label(container, SWT.NONE);
		FormData fd_mainTagNodeLabel_1 = new FormData();
		// The label's right edge sits 67 pixels from the left and the text field starts 5 pixels
		// past it, so both share a row about 25 pixels from the top.
		fd_mainTagNodeLabel_1.top = new FormAttachment(0, 27);
		fd_mainTagNodeLabel_1.right = new FormAttachment(0, 67);
		nameLabel.setLayoutData(fd_mainTagNodeLabel_1);
		nameLabel.setAlignment(SWT.RIGHT);
		nameLabel.setText(Messages.getString("NewTagDialog.0"));//$NON-NLS-1$

		/* Name textbox */
		name = new DW_Text(container, SWT.BORDER);
		FormData fd_name = new FormData();
		fd_name.right = new FormAttachment(0, 280);
		fd_name.left = new FormAttachment(nameLabel, 5, SWT.DEFAULT);
		fd_name.top = new FormAttachment(0, 25);
		name.setLayoutData(fd_name);
		
		attachAttributes();
		// Must follow attachAttributes, which builds widgetlist and binds the name attribute; in
		// rename mode this fills the field with the current name.
		loadFromAttr();

		/* First stop for keyboard traversal is the name textbox. */
		container.setTabList(new Control[]{name});
		
		return container;
	}

	/**
	 * Checks that the name is not in conflict with existing tags and not blank
	 * @param name
	 * @return <code>true</code> if the name may be used
	 */
	private boolean nameValidity(String name) {
		// create a list of all tags.
		List<I_Tag> tagList = DH_Tag_Handler.getInstance().getAll();
		// add predefined tags
		List<I_Tag> predef = E_PredefinedTag.getPredefinedTags();
		// Predefined tags are added before stored ones, and both groups are searched for a clash.
		ArrayList<I_Tag> tags = new ArrayList<I_Tag>(tagList.size()+predef.size());
		for (I_Tag tag2: predef) {
			tags.add(tag2);
		}
		for (I_Tag tag2: tagList) {
			tags.add(tag2);
		}
		boolean valid = true;

		// An empty name is rejected before any comparison.
		if (name.equalsIgnoreCase("")) {
			return false;
		}

		for (I_Tag tag : tags) {
			// Tags whose name matches the edited tag's current name, ignoring case, are skipped,
			// so a rename may keep or recase its own name. Example: renaming "Work" to "work"
			// passes because the existing "Work" is skipped, while a name equal to any other tag's
			// name fails.
			if (!tag.getName().equalsIgnoreCase(this.tag.getName())) {
				if (name.equalsIgnoreCase(tag.getName())) {
					valid = false;
					break;
				}
			}
		}

		return valid;
	}

	/**
	 * Creates the buttons for this dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	private void attachAttributes() {
		widgetlist = new ArrayList<IDaishoWidget>(1);
		try {
			// Only the name attribute is bound; if its type does not match, the error is printed
			// and the widget is still added to the list.
			name.attachAttribute(tag.getAttr(DO_Tag_Type.E_DaishoTagAttr.NAME.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(name);
	}

	private void loadFromAttr() {
		Iterator<IDaishoWidget> it = widgetlist.iterator();
		IDaishoWidget widget;
		while (it.hasNext()) {
			widget = it.next();
			widget.loadFromAttr();
		}
	}

	/** The object is the tag to be inserted into the DB */
	protected void store(DO_Tag newobj)  {
		DO_Tag storeobj = newobj;

		Iterator<IDaishoWidget> it = widgetlist.iterator();
		IDaishoWidget widget;
		while (it.hasNext()) {
			widget = it.next();
			// Copies the text back into the tag's attribute before saving, so the stored tag
			// carries the edited name.
			widget.storeInAttr();
		}

		try {
			// On a store failure the tag is marked invalid and the dialog stays open.
			tagHandler.store(storeobj, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			isValid = false;
			// Uses the dialog's own title as the title of the error box.
			MessageDialog.openError(getShell(), getShell().getText(), e.getMessage());
		}
	}

	public DO_Tag getTag() {
		return tag;
	}

	public boolean isValid() {
		return isValid;
	}

	protected Point getInitialSize() {
		// Fixed size of 300 by 150 pixels.
		return new Point(300, 150);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			isValid = nameValidity(name.getText());
			if (isValid) {
				store(tag);
				// store may have set isValid to false on a database error, so the dialog closes
				// only after a successful save.
				if (isValid) {
					super.buttonPressed(buttonId);
				}
				
			} else {
				boolean ok = MessageDialog.openConfirm(super.getShell(),
						Messages.getString("NewTagDialog.4"), Messages.getString("NewTagDialog.3"));//$NON-NLS-1$ //$NON-NLS-2$
				
				// Confirming clears the name and focuses it for another try; either way the dialog
				// stays open.
				if (ok) {
					name.setText("");
					name.setFocus();
				}
			}
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			// Any other button id is ignored.
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// A tag still carrying the placeholder primary key is treated as new and gets one title;
		// any other tag gets the title used for renaming.
		if (tag.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())) {
			newShell.setText (Messages.getString("NewTagDialog.2"));//$NON-NLS-1$
		} else {
			newShell.setText (Messages.getString("NewTagDialog.7"));//$NON-NLS-1$
		}
	}
}
