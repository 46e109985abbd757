/*
 * Lets the user tick tags for one mail and set its archived flag, then writes only the differences
 * when OK is pressed. The tag rows come from the tag handler's full list, with hidden tags left
 * out unless their checkbox is ticked; when shown, hidden tags are drawn in gray. The initial
 * checks come from the mail's current tags. On OK, each row's checked state is compared with the
 * tags the mail had when OK was pressed: new checks create tag-mail relationships, and removed
 * checks delete them. This happens while relationship notifications are paused, and the archived
 * flag is applied afterwards.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_TagMail_RelationshipType;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class SelectLabelsDialog extends Dialog {

	/**
	 * The mail being edited; it is read when the dialog is built and written only from
	 * buttonPressed on OK.
	 */
	private final DO_Mail email;
	/**
	 * The viewer and the two checkboxes stay null until createDialogArea runs, so refresh and the
	 * apply methods must not be called before that.
	 */
	private CheckboxTableViewer viewer;
	private Button archived;
	private Button showHiddenTags;

	public SelectLabelsDialog(Shell shell, DO_Mail email) {
		super(shell);
		this.email = email;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);

		Label label = new Label(container, SWT.WRAP);
		label.setText(Messages.getString("SelectLabelsDialog.1"));

		// SWT.CHECK gives each row a checkbox, which CheckboxTableViewer reads and writes through
		// getChecked and setChecked.
		Table table = new Table(container, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		viewer = new CheckboxTableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		// This is the inner LabelProvider class below, which shadows the JFace class of the same
		// name in this file.
		viewer.setLabelProvider(new LabelProvider());

		Composite checkboxcmp = new Composite(container, SWT.NONE);
		checkboxcmp.setLayout(new GridLayout(2, true));

		showHiddenTags = new Button(checkboxcmp, SWT.CHECK);
		showHiddenTags.setText(Messages.getString("SelectLabelsDialog.2"));
		showHiddenTags.setSelection(false);
		// Toggling the checkbox rebuilds the rows and recomputes their checks from the mail's
		// stored tags.
		showHiddenTags.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		archived = new Button(checkboxcmp, SWT.CHECK);
		archived.setText(Messages.getString("SelectLabelsDialog.0"));
		setArchiveInitialChecking();

		// showHiddenTags has to exist before this call, because setContent reads its state.
		refresh();

		return container;
	}


	/**
	 * setInput must come before setInitialChecking, because setChecked only affects elements that
	 * are already rows of the viewer.
	 */
	private void refresh() {
		List<DO_Tag> input = setContent();
		viewer.setInput(input);
		setInitialChecking(input);
	}

	private void setArchiveInitialChecking() {
		archived.setSelection(this.email.isArchived());
	}

	private void setInitialChecking(final List<DO_Tag> input) {
		// contains relies on equals between the mail's I_Tag entries and the DO_Tag rows.
		List<I_Tag> emailTags = email.getAllTags();

		for (DO_Tag tag : input) {
			if(emailTags.contains(tag))
				viewer.setChecked(tag, true);
		}
	}


	/**
	 * Elements that are not DO_Tag are skipped. For example, 5 DO_Tags with 2 hidden give 3 rows
	 * while the box is unticked, and 5 rows once it is ticked.
	 */
	private List<DO_Tag> setContent() {
		final List<I_Tag> tags = DH_Tag_Handler.getInstance().getAll();
		final List<DO_Tag> result = new ArrayList<DO_Tag>(tags.size());
		final boolean showHidden = showHiddenTags.getSelection();
		for (I_Tag itag : tags) {
			if(itag instanceof DO_Tag){
				final DO_Tag tag = (DO_Tag) itag;
				if(showHidden || !tag.isHidden())
					result.add(tag);
			}
		}
		
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// The width is the shell's preferred width; the height is fixed at 600 pixels whatever the
		// number of rows.
		final Point point = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return new Point(point.x, 600);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SelectLabelsDialog.3"));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK writes changes; tags are applied before the archived flag, and
		// super.buttonPressed then closes the dialog for both OK and Cancel.
		if (buttonId == IDialogConstants.OK_ID) {
			applyLabels();
			applyArchives();
		}
		super.buttonPressed(buttonId);
	}

	private void applyArchives() {
		final boolean emailWasArchived = this.email.isArchived();
		final boolean emailIsArchived = this.archived.getSelection();
		// setArchived is only called when the flag actually changes, so an unchanged box causes no
		// write.
		if (emailWasArchived != emailIsArchived){
			this.email.setArchived(emailIsArchived);
		}
	}
	
	
	/**
	 * Optimize the application of the Tags:
	 * - stop all the DB listeners
	 * - apply each one of the changes to the DB (only the new one)
	 * - start again the DB listeners
	 */
	private void applyLabels() {
		// Comparisons use the tags the mail had before any writes in this loop, not the dialog's
		// initial checks.
		final DH_TagMail_RelationshipHandler relationHandler = DH_TagMail_RelationshipHandler.getInstance();
		
		final List<I_Tag> emailTags = email.getAllTags();
		
		// This is paired with startTypeListener_andNotifyForBulkUpdate at the end of the method,
		// so listeners get one bulk notification instead of one per stored or deleted relation.
		relationHandler.stopTypeListenerNotifications();
		
		// The cast holds because refresh always sets a List<DO_Tag> as the input.
		final List<DO_Tag> input = (List<DO_Tag>) viewer.getInput();
		for (final DO_Tag tag : input) {
			final boolean contained = emailTags.contains(tag);
			// Checked and not yet tagged creates a relation; unchecked and tagged deletes one; the
			// two unchanged cases do nothing.
			if( viewer.getChecked(tag) ){
				if(!contained){
					final DO_TagMail_Relationship relation = DO_TagMail_RelationshipType.getInstance().createNewObj();
					relation.setTag(tag);
					relation.setEmail(email);
					try {
						relationHandler.store(relation, null);
					} catch (DaishoDB_Exception e) {
						// A failed store is printed and the loop goes on with the next tag, so
						// other changes are still written.
						e.printStackTrace();
					}
				}
			} else {
				if(contained){
					// Every relation whose tag object equals this tag is deleted, so duplicate
					// relations for one tag are all removed.
					final List<Pair<DO_Relationship, DO_DaishoObject>> tagRelations = email.getAllTagRelations();
					if(!tagRelations.isEmpty()){
						for (Pair<DO_Relationship, DO_DaishoObject> pair : tagRelations) {
							final DO_DaishoObject tagObject = pair.getE2();
							final DO_Relationship relation = pair.getE1();
							if(tagObject.equals(tag)){
								try {
									DH_TagMail_RelationshipHandler.getInstance().delete(relation, null);
								} catch (DaishoDB_Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		relationHandler.startTypeListener_andNotifyForBulkUpdate(null);
		
	}

	private class LabelProvider implements ITableLabelProvider, IColorProvider {

		/**
		 * A system color is owned by the Display, so this provider's empty dispose is enough for
		 * it.
		 */
		private final Color GRAY = Display.getDefault().getSystemColor(
				SWT.COLOR_GRAY);

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Every element is a DO_Tag, because setContent builds the input only from DO_Tag
			// instances.
			DO_Tag tag = (DO_Tag) element;
			return tag.getName();
		}

		@Override
		public Color getForeground(Object element) {
			DO_Tag tag = (DO_Tag) element;
			// Returning null keeps the table's default foreground color for tags that are not
			// hidden.
			if (tag.isHidden()) {
				return GRAY;
			} else {
				return null;
			}
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {}

		@Override
		public Color getBackground(Object element) {
			return null;
		}

	}

}
