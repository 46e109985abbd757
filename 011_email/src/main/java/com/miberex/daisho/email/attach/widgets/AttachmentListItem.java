/*
 * Shows one attachment as a row of three labels (a file-type icon, the file name and the size in
 * parentheses) and draws itself highlighted or plain depending on its selection flag. Menus and
 * mouse listeners set on the item are passed on to every label, so clicking or right-clicking
 * anywhere on the row acts on the item. The icon image is created from the workbench editor
 * registry and freed when the icon label or the item is disposed, whichever comes first.
 */
package com.miberex.daisho.email.attach.widgets;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.utils.AttachmentSizeUtilities;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;

public class AttachmentListItem extends Composite {
	static Logger log = Logger.getLogger(AttachmentListItem.class);

	/**
	 * System colors are read from the default display when the class loads and are shared by all
	 * items; SWT forbids disposing system colors, so they are never freed here.
	 */
	private static final Color highlightedForegroundColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	private static final Color highlightedBackgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	private final Color defaultBackgroundColor;
	private final Color defaultForegroundColor;
	/**
	 * The workbench must already be running when this class is first loaded, because the registry
	 * is fetched in a static initializer.
	 */
	private static final IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();

	private final Label fileIcon;
	private final Label fileNameText;
	private final Label fileSize;

	private final DO_Attach attachment;

	private boolean isSelected = false;
	
	/**
	 * With a null attachment the labels are created but left empty, since loading is skipped.
	 */
	protected AttachmentListItem(Composite parent, int style) {
		this(parent, style, null, true);
	}
	

	public AttachmentListItem(Composite parent, int style, DO_Attach attachment, boolean readOnly) {
		super(parent, style);
		RowLayout layout = new RowLayout();
		layout.marginBottom = 2;
		layout.marginTop = 2;
		layout.marginLeft = 2;
		layout.marginRight = 2;
		this.setLayout(layout);

		// Create icon for document type
		fileIcon = new Label(this, SWT.NONE);

		// add text of the file name
		fileNameText = new Label(this, SWT.READ_ONLY);

		// Add the file size of the attachment
		fileSize = new Label(this, SWT.READ_ONLY);

		// Keep the background and colors that the default control was created
		// with
		defaultForegroundColor = fileNameText.getForeground();
		// These colors are captured before any highlighting, so setSelection can restore them
		// later on the composite and on each label.
		defaultBackgroundColor = fileNameText.getBackground();

		this.attachment = attachment;

		if (attachment != null) {
			loadAttachment();
		}
	}

	@Override
	public void setMenu(Menu menu) {
		// Add the menu reference to the label elements of the attachment control
		fileIcon.setMenu(menu);
		// Each label gets the same menu, so it appears no matter which part of the row is
		// right-clicked.
		fileNameText.setMenu(menu);
		fileSize.setMenu(menu);
		super.setMenu(menu);
	}

	private void loadAttachment() {
		final String attachName = attachment.getName();
		// add the icon
		final ImageDescriptor imageDesc = registry.getImageDescriptor(attachName);
		// If the registry returns no descriptor for the name, the icon label stays empty.
		if (imageDesc != null) {
			// createImage allocates an operating-system resource that this item owns. It is freed
			// either by the listener below or by dispose(), and the isDisposed check stops it from
			// being freed twice.
			final Image image = imageDesc.createImage();
			fileIcon.setImage(image);
			fileIcon.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (!image.isDisposed()) {
						image.dispose();
					}
				}
			});
		}

		// attachment name
		this.fileNameText.setText(attachName);

		// attachment file size
		final String attachmentSize = AttachmentSizeUtilities.getSize(attachment.getSize());
		// The size text is wrapped in parentheses: if getSize returns s, the label shows "(s)".
		this.fileSize.setText("(".concat(attachmentSize).concat(")"));
	}

	@Override
	public void dispose() {
		// SWT disposes a control's menu along with the control. Clearing the menu first keeps the
		// externally supplied menu alive for any other controls that use it.
		setMenu(null);
		// Freeing the image here means the label's dispose listener later finds it already
		// disposed and skips it.
		Image image = this.fileIcon.getImage();
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		super.dispose();
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		// Clicks on a label are reported with that label as the event source, not the composite.
		// Listeners that need to tell them apart must check the source.
		super.addMouseListener(listener);
		this.fileIcon.addMouseListener(listener);
		this.fileNameText.addMouseListener(listener);
		this.fileSize.addMouseListener(listener);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	
	public DO_Attach getAttachment() {
		return attachment;
	}

	/**
	 * Reads isSelected and recolors the composite and each direct child, so setSelected must store
	 * the flag before calling this.
	 */
	public void setSelection() {

		if (isSelected) {
			setBackground(highlightedBackgroundColor);
			setForeground(highlightedForegroundColor);

			// Highlight all the control elements
			for (final Control childControl : this.getChildren()) {
				childControl.setBackground(highlightedBackgroundColor);
				childControl.setForeground(highlightedForegroundColor);
			}
		} else {
			setBackground(defaultBackgroundColor);
			setForeground(defaultForegroundColor);

			// De-highlight all the control elements
			for (final Control childControl : this.getChildren()) {
				childControl.setBackground(defaultBackgroundColor);
				childControl.setForeground(defaultForegroundColor);
			}
		}
	}

	/**
	 * @return <b>true</b> if the AttachmentListItem is selected, otherwise
	 *         <b>false</b>
	 */
	public boolean getSelected() {
		return isSelected;
	}

	/**
	 * Sets whether the AttachmentListItem is selected and updates its colors
	 * 
	 * @param isSelected
	 */
	public void setSelected(final boolean isSelected) {
		this.isSelected = isSelected;
		setSelection();
	}

}
