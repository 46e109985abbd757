/*
 * Builds the message-entry panel for a Skype invite: a two-column grid with an avatar beside an
 * editable text field that is preloaded with a default message, plus a prompt label above and a
 * small grey note below. The avatar image is loaded once into a static field and reused by every
 * later instance. It prefers the Skype profile picture when a connection exists and falls back to
 * a bundled icon. Callers read the text with getMessage, follow edits through the add and remove
 * listener methods, and treat the panel as complete once the text no longer equals the preloaded
 * message.
 */
package com.miberex.daisho.skype.widgets;

import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.miberex.daisho.skype.utils.SkypeUtils;
import com.skype.Skype;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SkypeInviteComposite extends Composite {

	private Text text;
	private Button shareYourContactButton;
	/**
	 * Default text shown in the field; isPageComplete compares the current text against this exact
	 * string.
	 */
	private static final String INITIAL_MESSAGE = Messages.getString("SkypeInviteComposite.1"); //$NON-NLS-1$
	private static final Display DISPLAY = Display.getDefault();
	/**
	 * These statics are evaluated once at class initialization and shared by all instances; the
	 * font is one point smaller than the system font, so a height of 9 gives 8.
	 */
	private static final FontData FD = DISPLAY.getSystemFont().getFontData()[0];
	private static final Font SMALL_FONT = new Font(DISPLAY, FD.getName(),
			FD.getHeight() - 1, FD.getStyle());
	/**
	 * Cached across all instances so the Skype request and the icon load happen at most until one
	 * of them succeeds.
	 */
	private static Image AVATAR = null;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public SkypeInviteComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		// Grid cells fill left to right in pairs: empty cell and prompt, then avatar and text,
		// then empty cell and note, so the text column lines up across all three rows.
		new Label(this, SWT.NONE);

		Label theFollowingMessageLabel = new Label(this, SWT.WRAP);
		GridData gd_theFollowingMessageLabel = new GridData(SWT.LEFT,
				SWT.CENTER, true, false);
		theFollowingMessageLabel.setLayoutData(gd_theFollowingMessageLabel);
		theFollowingMessageLabel.setText(Messages.getString("SkypeInviteComposite.0")); //$NON-NLS-1$

		Label pictureLabel = new Label(this, SWT.BORDER);
		setAvatar(pictureLabel);

		text = new Text(this, SWT.BORDER);
		text.setText(INITIAL_MESSAGE);
		GridData gd_text = new GridData(SWT.FILL, SWT.FILL, true, false);
		// A fixed height of 80 pixels keeps the field tall, while the grid data lets it stretch
		// horizontally.
		gd_text.heightHint = 80;
		text.setLayoutData(gd_text);

		new Label(this, SWT.NONE);

		Label yourContactDetailsLabel = new Label(this, SWT.WRAP);
		yourContactDetailsLabel
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		yourContactDetailsLabel.setText(Messages.getString("SkypeInviteComposite.2")); //$NON-NLS-1$
		yourContactDetailsLabel.setFont(SMALL_FONT);
		yourContactDetailsLabel.setForeground(DISPLAY.getSystemColor(SWT.COLOR_DARK_GRAY));

		text.setFocus();
		// Selecting the whole default text means the first keystroke replaces it, which is what
		// makes the panel complete.
		text.setSelection(0, text.getText().length());
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void setAvatar(Label pictureLabel) {
		if (AVATAR == null) {
			SkypeConnectionManager skypeCM = SkypeConnectionManager.getInstance();
			// Request the avatar from Skype if connected
			if (skypeCM.isConnected(true)) {
				try {
					BufferedImage bufferedImage = Skype.getProfile()
							.getAvatar();
					// Converts the AWT image from the Skype API into an SWT image that the label
					// can show.
					AVATAR = SkypeUtils.awtImageToSwt(bufferedImage);
				} catch (Exception e) {
					//TODO: error logging
					e.printStackTrace();
				}
			}
			// Reached when Skype was not connected, the request threw, or the conversion gave
			// null.
			if (AVATAR == null) {
				try {
					AVATAR = AbstractUIPlugin.imageDescriptorFromPlugin(
							"com.miberex.daisho.skype", "icons/Contact_128x128.png") //$NON-NLS-1$ //$NON-NLS-2$
							.createImage();
				} catch (Exception e) {
					//TODO: error logging
					e.printStackTrace();
				}
			}
		}
		// Both attempts can fail, in which case the label keeps no image and the layout still
		// works.
		if(AVATAR != null){
			pictureLabel.setImage(AVATAR);
		}
	}

	public String getMessage() {
		// Returns null once the text widget has been disposed, for example after the wizard
		// closes.
		return (text != null && !text.isDisposed()) ? text.getText() : null;
	}

	public boolean getShareContactDetails() {
		return shareYourContactButton != null && shareYourContactButton.getSelection();
	}

	public boolean isPageComplete() {
		// A null message is not equal to the default, so a disposed panel counts as complete.
		return !INITIAL_MESSAGE.equals(getMessage());
	}
	
	public void addModifyListener(ModifyListener listener) {
		// The text field is created in the constructor, so these delegates work on any constructed
		// instance.
		text.addModifyListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener) {
		text.removeModifyListener(listener);
	}
}
