/*
 * Resizable dialog that searches mail text in memory. search() loads every mail that matches the
 * filter of the tag chosen in the combo, keeps those whose subject, sender, To, Cc or body
 * contains the term without regard to case, and records their primary keys in a TempSearchTable.
 * That table's filter is then given to the result viewer, which shows the hits, and a double click
 * opens them through OpenEmail. The search table is created at the end of createDialogArea,
 * cleared before each search and cleared again in close.
 */
package com.miberex.daisho.email.emailsearch;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.email.views.functions.OpenEmail;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumn;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumnList;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Searches subject, sender, recipients and body of the mails under one predefined label for a
 * text. The keys of the hits go into the KEY_LOOKUP section of a TempSearchTable, and the result
 * table shows them through its EMAIL_BODY_SEARCH filter. A double click opens a hit.
 */
public class EmailSearchDialog extends Dialog {

	/** KEY_LOOKUP section that holds the hits of the e-mail search */
	private static final int SEARCH_SECTION = 1;

	/**
	 * Predefined tags in combo order, so a combo index maps straight into this list.
	 */
	private final List<E_PredefinedTag> tags = E_PredefinedTag.getPredefinedFilterTags();
	/**
	 * Tag preselected in the combo; a tag that is not in the list selects the first entry.
	 */
	private final E_PredefinedTag tag;
	private TempSearchTable searchTable;

	private Text searchText;
	private Combo tagCombo;
	private DaishoVirtualTableViewer<E_EmailColumn, E_EmailColumnList> resultViewer;

	public EmailSearchDialog(final E_PredefinedTag tag) {
		// Parented to the shell of the active workbench window, so the dialog must be created
		// while a window is open.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.tag = tag;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(3, false));

		final Label searchLabel = new Label(container, SWT.NONE);
		searchLabel.setText(Messages.getString("EmailSearchDialog.0")); //$NON-NLS-1$

		searchText = new Text(container, SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Button searchButton = new Button(container, SWT.PUSH);
		searchButton.setText(Messages.getString("EmailSearchDialog.1")); //$NON-NLS-1$
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				search();
			}
		});
		// As the default button, the search button starts a search when Enter is pressed in the
		// text field.
		getShell().setDefaultButton(searchButton);

		final Label tagLabel = new Label(container, SWT.NONE);
		tagLabel.setText(Messages.getString("EmailSearchDialog.2")); //$NON-NLS-1$

		tagCombo = new Combo(container, SWT.READ_ONLY);
		tagCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		for (final E_PredefinedTag predefinedTag : tags) {
			tagCombo.add(predefinedTag.getName());
		}
		// indexOf returns -1 for an unknown tag, and Math.max turns that into 0.
		tagCombo.select(Math.max(tags.indexOf(tag), 0));

		// If building the viewer fails, the error is printed and resultViewer stays null; search
		// checks for that and then does nothing.
		try {
			final List<E_EmailColumnList> columns = new ArrayList<E_EmailColumnList>();
			columns.add(E_EmailColumnList.FROM);
			columns.add(E_EmailColumnList.TO);
			columns.add(E_EmailColumnList.SUBJECT);
			columns.add(E_EmailColumnList.RECEIVED);
			resultViewer = new DaishoVirtualTableViewer<E_EmailColumn, E_EmailColumnList>(container,
					SWT.BORDER | SWT.FULL_SELECTION, DO_Mail_Type.getInstance(), E_EmailColumnList.FROM,
					new ColumnProvider<E_EmailColumn, E_EmailColumnList>(columns), false,
					DO_Mail_Type.getInstance().getPagingConnectionType());
			resultViewer.setHeaderVisible(true);
			resultViewer.setLinesVisible(true);
			resultViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			resultViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(final DoubleClickEvent event) {
					openEmail((IStructuredSelection) event.getSelection());
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// close checks this field for null, since it is set only once the dialog area has been
		// built.
		searchTable = new TempSearchTable(SEARCH_SECTION);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// Close is the only button, and it goes through close so that the search table is cleared.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public boolean close() {
		if (searchTable != null) {
			searchTable.clear();
		}
		return super.close();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("EmailSearchDialog.3")); //$NON-NLS-1$
	}

	@Override
	protected Point getInitialSize() {
		return new Point(750, 500);
	}

	private void search() {
		// The term is lowercased once here and each field is lowercased in contains, which makes
		// the match case-insensitive; a term that is empty after trimming starts no search.
		final String term = searchText.getText().trim().toLowerCase();
		if (term.isEmpty() || resultViewer == null) {
			return;
		}
		// With no combo selection (-1), the first tag is used.
		final E_PredefinedTag searchTag = tags.get(Math.max(tagCombo.getSelectionIndex(), 0));
		// BusyIndicator runs the search synchronously on the UI thread and shows a busy cursor
		// meanwhile.
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				try {
					// Hits of the previous search are removed first, so results do not pile up
					// across searches.
					searchTable.clear();
					final List<DO_DaishoObject> mails = DH_Mail_Handler.getInstance().getAll(DO_Mail_Type.getInstance(),
							searchTag.getFilterExprForFilter());
					for (final DO_DaishoObject object : mails) {
						final DO_Mail mail = (DO_Mail) object;
						if (contains(mail.getSubject(), term) || contains(mail.getFrom(), term)
								|| contains(mail.getTo(), term) || contains(mail.getCc(), term)
								|| contains(mail.getMessage(), term)) {
							// Only the primary key is stored; the viewer reaches the mails through
							// the table's filter.
							searchTable.insert(mail.getPrimaryKey());
						}
					}
					// The viewer gets the new filter even when no mail matched.
					resultViewer.filterChanged(new FilterChangedEvent(EmailSearchDialog.this, searchTable.getFilter()));
				} catch (final DaishoDB_Exception e) {
					MessageDialog.openError(getShell(), Messages.getString("EmailSearchDialog.4"), e.getMessage()); //$NON-NLS-1$
				}
			}
		});
	}

	private static boolean contains(final String text, final String term) {
		// Null fields never match; a subject of "Invoice March" matches the term "march".
		return text != null && text.toLowerCase().contains(term);
	}

	private void openEmail(final IStructuredSelection selection) {
		final List<DO_Mail> mails = new ArrayList<DO_Mail>();
		// Entries that are not mails are ignored, and OpenEmail decides whether the remaining list
		// can be opened.
		for (final Object object : selection.toList()) {
			if (object instanceof DO_Mail) {
				mails.add((DO_Mail) object);
			}
		}
		final OpenEmail openEmail = new OpenEmail();
		if (openEmail.isValidSelection(mails)) {
			openEmail.execute(mails, getShell());
		}
	}
}
