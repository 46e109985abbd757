/*
 * Edits a dataset's list of detail objects through an editable combo and an edit icon that opens a
 * popup list of the same items. attachAttribute must accept a related-list attribute before
 * loadFromAttr fills the combo, selects the default detail and re-attaches the listeners. Typed
 * text is held by ComboListener, which tracks the current detail and a modified flag: on focus
 * loss, or when the selection is emptied, the text creates, updates or deletes a detail. Picking
 * an entry makes it the only default, through SelectionListener. Changes reach the owning dataset
 * through addForStoring and deleteFromDependentObj as they happen, not through storeInAttr.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.core.validation.IValidationDelegate;
import com.miberex.daisho.core.validation.ValidatorFactory;
import com.miberex.daisho.gui_core.actions.PasteListAction;
import com.miberex.daisho.gui_core.widgets.composite.DatasetDetailComposite;
import com.miberex.daisho.gui_core.widgets.shell.BasicValidationDialog;
import com.miberex.daisho.gui_core.widgets.shell.NoTrimAutoCloseShell;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DW_Detail extends Composite implements IDaishoWidget,
		ISelectionProvider {

	private static final ImageDescriptor DESC = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", "images/edit.png");
	/**
	 * Created once when the class loads and shared by every instance's edit button.
	 */
	public static final Image EDIT_ICON = DESC.createImage();

	/**
	 * One object serves as key, focus, modify and selection listener, so all of them share its
	 * current detail and modified flag.
	 */
	private final ComboListener textListener = new ComboListener();
	private final SelectionListener defaultListener = new SelectionListener();

	private final ComboViewer viewer;
	/**
	 * Stays null until attachAttribute accepts a related list owned by a dataset; methods that
	 * check it do nothing while it is null.
	 */
	protected DA_RelatedList attr = null;
	/**
	 * Chooses which of the dataset's dependent objects getObjects merges into the combo.
	 */
	protected final DO_Dataset.DatasetDetailType type;

	private IValidationDelegate validator = null;

	public DW_Detail(Composite parent, int style, final DO_Dataset.DatasetDetailType type) {
		super(parent, style);
		this.type = type;

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		this.setLayout(gridLayout);

		Combo combo = new Combo(this, SWT.NONE);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.addKeyListener(textListener);
		combo.addFocusListener(textListener);

		viewer = new ComboViewer(combo);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new IDatasetDetail.DatasetDetailLabelProvider());

		final ClickableIcon editButton = new ClickableIcon(this, SWT.NONE);
		editButton.setImage(DW_Detail.EDIT_ICON);
		editButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false));

		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DW_Detail.this.openDetailInformation();
			}
		});

		setPasteList();
	}

	/**
	 * Adds a paste context menu to the combo.
	 */
	private void setPasteList() {
		Combo cmb = viewer.getCombo();
		PasteListAction paste = new PasteListAction(cmb);
		Menu menu = paste.createContextMenu(cmb);
		cmb.setMenu(menu);
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only a related list owned by a DO_Dataset is accepted; anything else clears the
		// attribute and throws with the attribute's type.
		if (attr instanceof DA_RelatedList
				&& attr.getDO_DaishoObject() instanceof DO_Dataset) {
			this.attr = (DA_RelatedList) attr;
		} else {
			this.attr = null;
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
	}

	@Override
	public void loadFromAttr() {
		if (this.attr != null) {
			// Listeners are detached while the input and default selection are rebuilt, so these
			// programmatic changes neither reassign or store defaults nor mark the text as
			// modified.
			this.viewer.removeSelectionChangedListener(defaultListener);
			this.viewer.removeSelectionChangedListener(textListener);
			this.viewer.getCombo().removeModifyListener(textListener);
			this.textListener.reset(null);

			List<DO_DaishoObject> objects = getObjects(this.attr);
			viewer.setInput(objects.toArray());

			if (objects.isEmpty())
				this.viewer.setSelection(null);

			// If several objects are flagged default, each one is selected in turn and the last
			// one wins, both in the combo and as the listener's current detail.
			for (DO_DaishoObject object : objects) {
				if (object instanceof IDatasetDetail) {
					IDatasetDetail detail = (IDatasetDetail) object;
					if (detail.isDefault()) {
						this.viewer.setSelection(new StructuredSelection(detail));
						this.textListener.reset(detail);
					}
				}
			}

			// The listeners come back only after the rebuild, and validate then colours the combo
			// for whatever text is shown.
			this.viewer.addSelectionChangedListener(this.defaultListener);
			this.viewer.addSelectionChangedListener(this.textListener);
			this.viewer.getCombo().addModifyListener(this.textListener);
			validate();
		}
	}

	@Override
	public void storeInAttr() {
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Returns the related list's objects plus every dependent object of this widget's type not
	 * already in it. The additions go into the list returned by attr.getObjects(), so related
	 * objects come first.
	 */
	protected List<DO_DaishoObject> getObjects(DA_RelatedList attr) {
		List<DO_DaishoObject> objects = attr.getObjects();
		DO_Dataset dataset = (DO_Dataset) attr.getDO_DaishoObject();
		List<DO_DaishoObject> depObjects = dataset
				.getDependentObjects(this.type);
		for (DO_DaishoObject object : depObjects) {
			if (!objects.contains(object))
				objects.add(object);
		}
		return objects;
	}

	/**
	 * The new detail is linked to the dataset that owns the attribute; it is only queued for
	 * storing later.
	 */
	protected IDatasetDetail getNewDatasetDetail() {
		IDatasetDetail detail = (IDatasetDetail) this.attr
				.createRelatedObject();
		DO_Dataset dataset = (DO_Dataset) this.attr.getDO_DaishoObject();
		detail.setDaishoDataset(dataset);
		return detail;
	}

	protected void addForStoring(IDatasetDetail detail) {
		if (this.attr != null) {
			DO_Dataset dataset = (DO_Dataset) this.attr.getDO_DaishoObject();
			dataset.addForStoring((DO_DaishoObject) detail, null);
		}
	}

	protected void deleteDependentObject(IDatasetDetail detail) {
		if (this.attr != null) {
			DO_Dataset dataset = (DO_Dataset) this.attr.getDO_DaishoObject();
			dataset.deleteFromDependentObj((DO_DaishoObject) detail, null);
		}
	}

	/**
	 * Opens a validation dialog on the detail and writes the value and default flag back only on
	 * OK, returning true; the caller must still store or display it. Example: with 0 combo items
	 * the default box is forced on and locked; with 1 item that is already default it cannot be
	 * unset; otherwise it mirrors the detail.
	 */
	protected boolean editDatasetDetail(IDatasetDetail detail, int comboItemCount, Composite parent) {
		final boolean isComboEmpty = (comboItemCount == 0);

		BasicValidationDialog dialog = new BasicValidationDialog(parent.getShell());
		dialog.setMessage(Messages.getString("DW_Detail.1")); //$NON-NLS-1$
		dialog.setTitle(Messages.getString("DW_Detail.2")); //$NON-NLS-1$
		dialog.setValidator(this.validator);
		dialog.setUserInput(detail.getValue());

		// The default flag cannot be unset in the following cases:
		// 1. when the combo list is empty
		// 2. when the combo list contains exactly one item AND that item is the
		// default one

		if (isComboEmpty) {
			dialog.setDefault(true);
			dialog.canSetAsUndefault(false);
		} else {
			dialog.setDefault(detail.isDefault());
			if (comboItemCount == 1 && detail.isDefault())
				dialog.canSetAsUndefault(false);
		}

		int result = dialog.open();
		if (result == Window.OK) {
			detail.setValue(dialog.getUserInput());
			detail.setDefault(dialog.getDefault());
			return true;
		}
		return false;

	}

	/**
	 * With no delegate set, every input counts as valid.
	 */
	protected boolean validate(String input) {
		if (this.validator != null) {
			return validator.validate(input);
		}
		return true;
	}

	public void setValdiationDelegate(IValidationDelegate val) {
		this.validator = val;
	}

	/**
	 * Clears the flag on every combo item marked default and queues each changed item for storing,
	 * so one default remains after the caller sets the new one.
	 */
	private void clearDefaults() {
		for (Object obj : getItems()) {
			final IDatasetDetail detail = (IDatasetDetail) obj;
			if (detail.isDefault()) {
				detail.setDefault(false);
				this.addForStoring(detail);
			}
		}
	}

	/**
	 * Checks the trimmed combo text and paints the list background if it is valid or
	 * ValidatorFactory.INVALID_COLOR if not.
	 */
	private void validate() {
		Combo combo = this.viewer.getCombo();
		String text = combo.getText();
		text = text.trim();
		if (this.validate(text)) {
			setComboColor(combo, Display.getDefault().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND));
		} else
			setComboColor(combo, ValidatorFactory.INVALID_COLOR);
	}

	/**
	 * Collects the viewer's elements in combo order, one per combo item.
	 */
	private Object[] getItems() {
		int itemCount = this.viewer.getCombo().getItemCount();
		Object[] objects = new Object[itemCount];
		for (int i = 0; i < itemCount; i++) {
			objects[i] = this.viewer.getElementAt(i);
		}
		return objects;
	}

	private void setComboColor(Combo combo, Color color) {
		final Color bg = combo.getBackground();
		// Skips a null colour and leaves the background alone when it already matches.
		if (color != null && !color.equals(bg))
			combo.setBackground(color);
	}

	private class ComboListener implements KeyListener, FocusListener,
			ISelectionChangedListener, ModifyListener {

		private IDatasetDetail currentDetail = null;
		private boolean modified = false;

		@Override
		public void keyPressed(KeyEvent e) {

		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Escape puts back the current detail's value, or empties the combo when there is no
			// current detail.
			if (e.keyCode == SWT.ESC) {
				if (this.currentDetail != null) {
					final String value = this.currentDetail.getValue();
					DW_Detail.this.viewer.getCombo().setText(value);
				} else
					DW_Detail.this.viewer.getCombo().setText(""); //$NON-NLS-1$
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
			setNewValue();
		}

		@Override
		public void focusGained(FocusEvent e) {

		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Any edit marks the text as pending so setNewValue later applies it; the colour is
			// refreshed on every keystroke.
			this.modified = true;
			DW_Detail.this.validate();
		}

		@Override
		public void selectionChanged(SelectionChangedEvent e) {
			// Reads the viewer's selection rather than the event's. A non-empty selection becomes
			// the current detail and drops pending edits; an emptied selection commits the typed
			// text first.
			StructuredSelection selection = (StructuredSelection) DW_Detail.this.viewer
					.getSelection();
			if (!selection.isEmpty()) {
				this.currentDetail = (IDatasetDetail) selection
						.getFirstElement();
				this.modified = false;
			} else {
				setNewValue();
			}
		}

		private void setNewValue() {
			// Example: no current detail and text "abc" creates a detail, adds it to the combo,
			// sets and stores "abc" and selects it, which also makes it default. Empty text with a
			// current detail removes and deletes it, then selects the first remaining item or
			// clears the current detail when none remain.
			if (this.modified) {
				String text = DW_Detail.this.viewer.getCombo().getText();
				text = text.trim();

				if (this.currentDetail == null && !text.isEmpty()) {
					// user typed a new value
					this.currentDetail = getNewDatasetDetail();
					DW_Detail.this.viewer.add(this.currentDetail);
				}

				if (this.currentDetail != null) {
					if (!text.isEmpty()) {
						// modify existing
						this.currentDetail.setValue(text);
						DW_Detail.this.viewer.update(this.currentDetail, null);
						DW_Detail.this.addForStoring(this.currentDetail);
						DW_Detail.this.viewer
								.setSelection(new StructuredSelection(
										this.currentDetail));
					} else {
						// delete selected
						DW_Detail.this.viewer.remove(this.currentDetail);
						DW_Detail.this
								.deleteDependentObject(this.currentDetail);
						Object last = DW_Detail.this.viewer.getElementAt(0);
						if (last != null) {
							DW_Detail.this.viewer
									.setSelection(new StructuredSelection(last));
						} else {
							this.currentDetail = null;
						}
					}
				}
			}
			// The flag is cleared in every case, so the same text is applied only once.
			this.modified = false;
		}

		public void reset(IDatasetDetail detail) {
			this.currentDetail = detail;
			this.modified = false;
		}

	}

	private void openDetailInformation() {

		// The popup appears at the combo's location in display coordinates, as wide as this widget
		// and as tall as its packed content.
		NoTrimAutoCloseShell shell = new NoTrimAutoCloseShell(this.getShell(), 0);
		shell.setLayout(new FillLayout());
		new DetailComp(shell, SWT.BORDER);
		shell.setLocation(toDisplay(viewer.getCombo().getLocation()));
		shell.pack();
		shell.setSize(this.getSize().x, shell.getSize().y);
		shell.open();
	}

	private class DetailComp extends DatasetDetailComposite {

		private final NoTrimAutoCloseShell shell;

		public DetailComp(NoTrimAutoCloseShell parent, int style) {
			super(parent, style);
			this.shell = parent;
			try {
				// The popup starts with the combo's current items; any failure is only printed.
				this.setInput(DW_Detail.this.getItems());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void newDetail() {
			// The shell stays locked while the modal dialog runs; exceptions are caught, so the
			// unlock below still happens after an Exception.
			this.shell.setLocked(true);
			try {
				IDatasetDetail detail = DW_Detail.this.getNewDatasetDetail();
				detail.setDaishoDataset((DO_Dataset) DW_Detail.this.attr
						.getDO_DaishoObject());
				if (editDatasetDetail(detail, DW_Detail.this.viewer
						.getCombo().getItemCount(), this)) {
					this.addDetail(detail);
					// Only a confirmed dialog adds the detail to the popup list and rebuilds the
					// combo.
					this.storeToCombo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.shell.setLocked(false);

		}

		@Override
		protected void editDetail() {
			this.shell.setLocked(true);
			try {
				IDatasetDetail detail = this.getSelection();
				if (editDatasetDetail(detail, DW_Detail.this.viewer
						.getCombo().getItemCount(), this)) {
					this.updateDetail(detail);
					this.storeToCombo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.shell.setLocked(false);

		}

		@Override
		protected void deleteDetail() {
			this.shell.setLocked(true);
			try {
				// Asks for confirmation first; only a yes removes the selected entry and rebuilds
				// the combo.
				boolean delete = MessageDialog.openQuestion(this.getShell(),
						Messages.getString("DW_Detail.4"), //$NON-NLS-1$
						Messages.getString("DW_Detail.5")); //$NON-NLS-1$
				if (delete) {
					this.removeSelection();
					this.storeToCombo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.shell.setLocked(false);
		}

		@Override
		protected void detailClose() {
			this.getShell().close();
		}

		/**
		 * Refills the combo from getItems() and selects the first item flagged default, or the
		 * first item when none is. Example: [A, B default] selects B; [A, B] selects A, and the
		 * selection listener then makes A the only default and stores it. An empty list gets no
		 * selection.
		 */
		private void storeToCombo() {
			Object[] objects = getItems();
			DW_Detail.this.viewer.setInput(objects);
			if (objects.length > 0) {
				IDatasetDetail defaultDetail = null;
				for (Object obj : objects) {
					IDatasetDetail detail = (IDatasetDetail) obj;
					if (detail.isDefault()) {
						defaultDetail = detail;
						break;
					}
				}
				if (defaultDetail == null)
					defaultDetail = (IDatasetDetail) objects[0];
				DW_Detail.this.viewer.setSelection(new StructuredSelection(
						defaultDetail));
			}

		}

		@Override
		protected void addForStoring(IDatasetDetail detail) {
			// Item changes inside the popup are queued on the same dataset the widget uses.
			DW_Detail.this.addForStoring(detail);
		}

		@Override
		protected void deleteDependentObject(IDatasetDetail detail) {
			DW_Detail.this.deleteDependentObject(detail);
		}

	}

	private class SelectionListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			StructuredSelection selection = (StructuredSelection) event
					.getSelection();
			// An empty selection changes nothing; otherwise the chosen detail becomes the only
			// default and is queued for storing.
			if (!selection.isEmpty()) {
				DW_Detail.this.clearDefaults();
				final IDatasetDetail detail = (IDatasetDetail) selection
						.getFirstElement();
				detail.setDefault(true);
				DW_Detail.this.addForStoring(detail);
			}
		}

	}	/* end inner class */

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Selection calls are forwarded to the combo viewer, so outside listeners see the same
		// selections as the widget's own listeners.
		this.viewer.addSelectionChangedListener(listener);
	}
	
	@Override
	public ISelection getSelection() {
		return this.viewer.getSelection();
	}
	
	@Override
	public void removeSelectionChangedListener(	ISelectionChangedListener listener) {
		this.viewer.removeSelectionChangedListener(listener);
	}
	
	@Override
	public void setSelection(ISelection selection) {
		this.viewer.setSelection(selection);
	}

	public void setAutoStore() {
	}

}
