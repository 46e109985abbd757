/*
 * Shows a list of tag nodes as a checkbox table with name, full name and URL columns, starting
 * with the subscribed nodes checked. Checking a node also checks all its ancestors, and unchecking
 * one unchecks all its descendants. Clicking the name column header toggles every row, and the
 * header image shows whether all rows are checked. setInput must be called before open, because
 * createDialogArea reads the input list. On OK, buttonPressed records one (node, checked) pair for
 * every input element, and getSelection returns those pairs. The Cancel button appears only for
 * the editor source.
 */
package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.Activator;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FolderSelectionDialog extends Dialog {

	/**
	 * The type of editing being made from where
	 *
	 */
	public enum EditSource {
		/**
		 * Editing is done from the configuration wizard
		 */
		WIZARD,
		/**
		 * Editing is done from the configurator editor
		 */
		EDITOR
	};

	/**
	 * Created in createDialogArea, so it is null until the dialog is opened.
	 */
	private CheckboxTableViewer tableViewer;
	private List<DO_DaishoObject> input;
	/**
	 * Filled only when OK is pressed; it stays null after Cancel.
	 */
	private List<Pair<DO_TagNode, Boolean>> selectionStatus;
	/**
	 * Set from the initial check state and flipped on each header click; individual row changes
	 * update only the header image, not this flag.
	 */
	private boolean allSelected;
	private boolean showCancelButton;
	private TableColumn nameColumn;

	/**
	 * Checkbox listener
	 *
	 */
	private class CheckStateListener implements ICheckStateListener
	{

		public void checkStateChanged(CheckStateChangedEvent event)
		{
			// Checked/unchecked tags
			DO_TagNode node = (DO_TagNode) event.getElement();
			boolean checked = event.getChecked();

			// check parents, when appropriate
			if (!node.isMainTagNode() && checked) {
				checkParent(node);
			}
			// uncheck children, when appropriate
			if (!checked) {
				checkChildren(node);
			}
			// Compares the number of checked rows with the input size; for example, 5 rows with 5
			// checked shows the yes image.
			if (tableViewer.getCheckedElements().length == input.size()) {
				nameColumn.setImage(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
						"images/checkbox_yes.png").createImage());
			} else {
				nameColumn.setImage(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
						"images/checkbox_no.png").createImage());
			}

		}

		/**
		 * Walks up through getSuperTagNode, checking each parent. For C under B under main node A,
		 * it checks B, recurses, checks A, and stops because A is a main node.
		 */
		private void checkParent(DO_TagNode node)
		{
			if (!node.isMainTagNode())
			{
				DO_TagNode _pNode = node.getSuperTagNode();
				tableViewer.setChecked(_pNode, true);
				if (!_pNode.isMainTagNode())
					checkParent(_pNode);
			}
		}

		/**
		 * Goes depth first through every descendant; a node with an empty sub-node list changes
		 * nothing.
		 */
		private void checkChildren(DO_TagNode node)
		{
			List<DO_TagNode> subNodes = node.getSubTagNodes();
			for (DO_TagNode subNode : subNodes)
			{
				tableViewer.setChecked(subNode, false);
				checkChildren(subNode);
			}

		}

	}

	/**
	 * Constructor
	 * 
	 * @param shell
	 * @param source
	 */
	public FolderSelectionDialog(Shell shell, EditSource source)
	{
		super(shell);
		// Any other source, including null, leaves showCancelButton false.
		if (source == EditSource.EDITOR)
			this.showCancelButton = true;
		else if (source == EditSource.WIZARD)
			this.showCancelButton = false;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);

		// SWT.CHECK gives each row the checkbox that CheckboxTableViewer works with.
		Table table = new Table(container, SWT.FULL_SELECTION | SWT.CHECK);
		TableLayout tLayout = new TableLayout();
		table.setLayout(tLayout);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 500;
		gd.heightHint = 400;
		table.setLayoutData(gd);

		table.setHeaderVisible(true);

		// create name column
		nameColumn = new TableColumn(table, SWT.CHECK);
		nameColumn.setText(Messages
				.getString("FolderSelectionDialog.0"));
		nameColumn.setResizable(true);
		nameColumn.setWidth(80);

		// Checks set in code do not notify the check-state listener, so a header click changes all
		// rows without any parent or child propagation.
		nameColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				allSelected = !allSelected;
				if (allSelected) {
					nameColumn.setImage(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
							"images/checkbox_yes.png").createImage());
				} else {
					nameColumn.setImage(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
							"images/checkbox_no.png").createImage());
				}
				tableViewer.setAllChecked(allSelected);
			}

		});

		// create full name column
		TableColumn fullNameColumn = new TableColumn(table, SWT.NONE);
		fullNameColumn.setText(Messages
				.getString("FolderSelectionDialog.1"));
		fullNameColumn.setResizable(true);
		fullNameColumn.setWidth(100);

		// create URL column
		TableColumn urlNameColumn = new TableColumn(table, SWT.NONE);
		urlNameColumn.setText(Messages
				.getString("FolderSelectionDialog.2"));
		urlNameColumn.setResizable(true);
		urlNameColumn.setWidth(300);

		tableViewer = new CheckboxTableViewer(table);
		// ArrayContentProvider accepts the List input and turns each element into a row.
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new FolderSelectionTableLabelProvider());
		tableViewer.setInput(input);
		// The initial checks come from each node's subscribed flag.
		Object[] checkElement = getCheckedElements();
		tableViewer.setCheckedElements(checkElement);
		tableViewer.addCheckStateListener(new FolderSelectionDialog.CheckStateListener());

		// Seeds allSelected so that, when every row starts checked, the first header click
		// unchecks them all.
		if (checkElement.length == input.size()) {
			allSelected = true;
			nameColumn.setImage(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
					"images/checkbox_yes.png").createImage());
		} else {
			nameColumn.setImage(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
					"images/checkbox_no.png").createImage());
			allSelected = false;
		}

		return container;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.getString("FolderSelectionDialog.9"));
	}

	/**
	 * Sets the items in the table
	 * 
	 * @param tagNodes
	 */
	public void setInput(List<DO_DaishoObject> tagNodes)
	{
		this.input = tagNodes;
	}

	/**
	 * Returns the tag nodes of the input that are subscribed
	 * 
	 * @return an Object array of the subscribed tag nodes
	 */
	public Object[] getCheckedElements()
	{
		// Input elements that are not tag nodes are skipped.
		List<DO_DaishoObject> checkedElemets = new ArrayList<DO_DaishoObject>();
		for (DO_DaishoObject obj : input)
		{
			if (obj instanceof DO_TagNode)
			{
				DO_TagNode node = (DO_TagNode) obj;
				if (node.isSubscribed())
					checkedElemets.add(node);
			}
		}
		return checkedElemets.toArray();
	}

	/**
	 * Returns the user selection. Must be called after user presses OK,
	 * otherwise the result is null.
	 * 
	 * @return list of tuples (tagNode, boolean).
	 * 
	 *         <pre>
	 * boolean field indicated if the TagNode is checked.
	 * </pre>
	 */
	public List<Pair<DO_TagNode, Boolean>> getSelection()
	{
		return selectionStatus;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		// In wizard mode only OK is shown.
		if (showCancelButton) {
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
		}
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID)
		{
			if (selectionStatus == null)
				selectionStatus = new ArrayList<Pair<DO_TagNode, Boolean>>();
			for (DO_DaishoObject obj : input)
			{
				// Unlike getCheckedElements, this cast does no type check.
				DO_TagNode node = (DO_TagNode) obj;
				Pair<DO_TagNode, Boolean> pair = new Pair<DO_TagNode, Boolean>(
						node,
						tableViewer.getChecked(node));
				selectionStatus.add(pair);
			}
			// okPressed sets the OK return code and closes the dialog, which is what edit() tests
			// before reading the selection.
			super.okPressed();
		}
		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			// Reached only when the Cancel button exists, that is for the editor source.
			super.cancelPressed();
		}

	}
}
