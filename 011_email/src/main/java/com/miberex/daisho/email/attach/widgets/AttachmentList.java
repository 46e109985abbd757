/*
 * Scrollable, wrapping row of AttachmentListItem widgets that owns the items, their selection and
 * one shared context menu. Items come in through addAttachments, either directly or through
 * addFile and addFiles, which turn regular files into new DO_Attach objects; removeAttachments and
 * clear dispose them. The selection lives in each item's selected flag, and getSelection collects
 * it in list order. After each change, updateSize recomputes the content's minimum size for the
 * current width. addFiles, removeAttachments and addAttachments with notify set report the change
 * to the registered ModifyListeners through fireModified.
 */
package com.miberex.daisho.email.attach.widgets;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

/**
 * Wrapping row of attachment items with click selection (Ctrl toggles) and the attachment context
 * menu; a read-only list offers no add, paste or remove.
 */
public class AttachmentList extends ScrolledComposite implements IEmptinessProvider {

	private final Composite container;
	/**
	 * Items in display order, each also a child of container; adding and removing always touch
	 * both.
	 */
	private final List<AttachmentListItem> items = new ArrayList<AttachmentListItem>();
	private final List<ModifyListener> modifyListeners = new ArrayList<ModifyListener>();
	private final boolean readOnly;
	private final AttachmentListMenuManager menuManager;
	private final Menu menu;

	/**
	 * One listener shared by all items, attached to each of them in addAttachments.
	 */
	private final MouseAdapter itemMouseListener = new MouseAdapter() {
		@Override
		public void mouseDown(final MouseEvent e) {
			final AttachmentListItem item = getItem(e);
			if (item == null) {
				return;
			}
			// A right click keeps a selection the item already belongs to, so the menu acts on it
			if (e.button == 3 && item.getSelected()) {
				return;
			}
			// SWT.MOD1 (Ctrl, or Command on macOS) toggles only this item; a plain click makes it
			// the only selected one.
			if ((e.stateMask & SWT.MOD1) != 0) {
				item.setSelected(!item.getSelected());
			} else {
				select(item);
			}
		}

		@Override
		public void mouseDoubleClick(final MouseEvent e) {
			final AttachmentListItem item = getItem(e);
			if (item == null || item.getAttachment() == null) {
				return;
			}
			select(item);
			final String name = item.getAttachment().getName();
			// A double click on a .vcf attachment runs the import action, on a .ics attachment it
			// does nothing, and on any other name it runs the open action.
			if (name.endsWith(".vcf")) { //$NON-NLS-1$
				menuManager.getImportAction().run();
			} else if (!name.endsWith(".ics")) { //$NON-NLS-1$
				menuManager.getOpenAction().run();
			}
		}
	};

	public AttachmentList(final Composite parent, final int style, final boolean readOnly) {
		super(parent, style);
		this.readOnly = readOnly;

		// The items live in container, which is the scrolled content; RowLayout wraps them onto a
		// new row when the width runs out.
		container = new Composite(this, SWT.NONE);
		final RowLayout layout = new RowLayout();
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.spacing = 0;
		container.setLayout(layout);
		setContent(container);
		setExpandHorizontal(true);
		setExpandVertical(true);

		// The same menu is set on the list, the container and every item, so a right click
		// anywhere shows it.
		menuManager = new AttachmentListMenuManager(this, readOnly);
		menu = menuManager.createContextMenu(container);
		container.setMenu(menu);
		setMenu(menu);

		// A click on the free space clears the selection
		container.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				if (e.button == 1) {
					select(null);
				}
			}
		});

		// A resize recomputes the minimum size so the items rewrap for the new width.
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				updateSize();
			}
		});
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Adds the attachments as items; modify listeners are told only when notify is true.
	 */
	public void addAttachments(final DO_Attach[] attachments, final boolean notify) {
		for (final DO_Attach attachment : attachments) {
			// Each item gets the read-only flag of the list.
			final AttachmentListItem item = new AttachmentListItem(container, SWT.NONE, attachment, readOnly);
			item.setMenu(menu);
			item.addMouseListener(itemMouseListener);
			items.add(item);
		}
		updateSize();
		if (notify) {
			fireModified();
		}
	}

	public void addFile(final File file) {
		final List<File> files = new ArrayList<File>();
		files.add(file);
		addFiles(files);
	}

	public void addFiles(final List<File> files) {
		final List<DO_Attach> attachments = new ArrayList<DO_Attach>();
		for (final File file : files) {
			// Only existing regular files become attachments; directories and missing paths are
			// skipped, and if none remain no listener is notified.
			if (file.isFile()) {
				final DO_Attach attachment = DO_Attach_Type.getInstance().createNewObj();
				attachment.setAttachment(file);
				attachments.add(attachment);
			}
		}
		if (!attachments.isEmpty()) {
			addAttachments(attachments.toArray(new DO_Attach[0]), true);
		}
	}

	public void removeAttachments(final List<AttachmentListItem> removed) {
		for (final AttachmentListItem item : removed) {
			// An item is disposed even if it was not in this list.
			items.remove(item);
			item.dispose();
		}
		updateSize();
		fireModified();
	}

	/**
	 * Removes all items without telling the modify listeners.
	 */
	public void clear() {
		for (final AttachmentListItem item : items) {
			item.dispose();
		}
		items.clear();
		updateSize();
	}

	public List<AttachmentListItem> getAttachments() {
		// Returns a copy, so callers can iterate over it while the list changes.
		return new ArrayList<AttachmentListItem>(items);
	}

	public List<AttachmentListItem> getSelection() {
		final List<AttachmentListItem> selection = new ArrayList<AttachmentListItem>();
		for (final AttachmentListItem item : items) {
			if (item.getSelected()) {
				selection.add(item);
			}
		}
		return selection;
	}

	public void addModifyListener(final ModifyListener listener) {
		modifyListeners.add(listener);
	}

	public void removeModifyListener(final ModifyListener listener) {
		modifyListeners.remove(listener);
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public void dispose() {
		menuManager.dispose();
		super.dispose();
	}

	private void select(final AttachmentListItem selected) {
		for (final AttachmentListItem item : items) {
			// Passing null deselects every item.
			item.setSelected(item == selected);
		}
	}

	/**
	 * The item under the mouse, whether the event came from the item or one of its labels.
	 */
	private AttachmentListItem getItem(final MouseEvent e) {
		// Labels inside an item send their own mouse events, so the parent chain is walked up to
		// the enclosing item; the result is null when no ancestor is an item.
		Control control = (Control) e.widget;
		while (control != null && !(control instanceof AttachmentListItem)) {
			control = control.getParent();
		}
		return (AttachmentListItem) control;
	}

	private void fireModified() {
		final Event event = new Event();
		event.widget = this;
		final ModifyEvent modifyEvent = new ModifyEvent(event);
		// Listeners are called from a copy, so one of them may add or remove listeners while it is
		// being notified.
		for (final ModifyListener listener : new ArrayList<ModifyListener>(modifyListeners)) {
			listener.modifyText(modifyEvent);
		}
	}

	private void updateSize() {
		// SWT throws on a disposed widget, so the size is not touched after disposal.
		if (isDisposed()) {
			return;
		}
		// The width is at least 1, so computeSize always gets a positive wrap width; a client
		// width of 0 before the first layout becomes 1.
		final int width = Math.max(getClientArea().width, 1);
		setMinSize(container.computeSize(width, SWT.DEFAULT));
		container.layout();
	}
}
