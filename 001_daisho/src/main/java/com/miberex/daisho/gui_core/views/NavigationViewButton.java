/*
 * Navigation button that switches the workbench to one perspective when clicked. If there is no
 * full license and the button has not been explicitly allowed, it instead asks whether to open the
 * purchase page. It follows the netbook-mode preference, hiding its text and centring its content
 * when that mode is on. A preference listener is registered in the constructor and removed again
 * on dispose. The button also registers as a licensing listener, so license changes re-evaluate
 * its grey-and-disabled or black-and-enabled look.
 */
package com.miberex.daisho.gui_core.views;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.activation.LicensingListener;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.NavigationButton;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.WorkbenchException;

public class NavigationViewButton extends NavigationButton
		implements LicensingListener {

	private static final String LICENSE_TITLE = Messages.getString("NavigationViewButton.0"); //$NON-NLS-1$
	private static final String LICENSE_MESSAGE = Messages.getString("NavigationViewButton.1"); //$NON-NLS-1$
	private static final String PURCHASE_URL = Messages.getString("NavigationViewButton.2"); //$NON-NLS-1$
	/**
	 * System colours come from the default display and are shared, so they are held here rather
	 * than created per button.
	 */
	private static final Color GREY = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
	private static final Color BLACK = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	private final E_Perspective perspective;
	/**
	 * When true, the button stays usable without a full license; the default false keeps the
	 * license gate on.
	 */
	private boolean allowWhenNotLicensed = false;
	
	public NavigationViewButton(Composite parent, int style, E_Perspective perspective) {
		super(parent, style);
		this.perspective = perspective;
		
		final Core_Preferences prefs = Core_Preferences.getInstance();
		final IPropertyChangeListener netbookModeListener = new NetbookModeListener();
		prefs.addPropertyChangeListener(netbookModeListener);
		// The preference store can outlive the button, so the listener is removed on dispose;
		// otherwise later netbook changes could reach a disposed widget.
		addListener(SWT.Dispose, event -> prefs.removePropertyChangeListener(netbookModeListener));
		
		// Apply the current preference once, because the listener only reacts to later changes.
		setNetbookMode(prefs.isNetbookMode());
		addSelectionListener(new NavigationButtonListener());
		LicenseUtil.addLicensingListener(this);
	}
	
	/**
	 * Netbook mode centres the content and hides the text, normal mode uses default style with
	 * text; redraw then repaints with the new settings.
	 */
	public void setNetbookMode(boolean active) {
		if (active) {
			setStyle(SWT.CENTER);
			setTextVisible(false);
		} else {
			setStyle(SWT.NONE);
			setTextVisible(true);
		}
		redraw();
	}
	
	private class NavigationButtonListener extends SelectionAdapter {
		
		public void widgetSelected(SelectionEvent e) {
			
			// A full license or the allow flag opens the perspective; otherwise the user gets the
			// purchase question.
			if (canSwitchToPerspective()) {
				switchToPerspective();
			} else {
				showLicensingMessage();
			}			
		}
	}

	private boolean canSwitchToPerspective() {
		return isLicensed() || allowWhenNotLicensed;
	}
	
	private void switchToPerspective() {
		try {
			// A failure to open the perspective is only printed; the user gets no feedback.
			WorkbenchUtils.showPerspective(perspective);
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}	
	}
	
	private void showLicensingMessage() {
		
		// openQuestion returns true for Yes, and only then is the purchase URL handed to the
		// system's default program.
		if (MessageDialog.openQuestion(getShell(), LICENSE_TITLE, LICENSE_MESSAGE)) {
			Program.launch(PURCHASE_URL);
		}
		
	}
	
	private class NetbookModeListener implements IPropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			
			// Only the netbook.mode property is handled, and its new value is cast to Boolean and
			// unboxed, so a non-Boolean or null value would throw.
			if (event.getProperty() == "netbook.mode") { //$NON-NLS-1$
				Boolean value = (Boolean) event.getNewValue();
				setNetbookMode(value);
			}
			
		}
		
	}

	/**
	 * Changing the flag immediately recolours and enables or disables the button through
	 * updateIcon.
	 */
	public void setAllowWhenNotLicensed(boolean allowWhenNotLicensed) {
		this.allowWhenNotLicensed = allowWhenNotLicensed;
		updateIcon();
	}

	/**
	 * Grey and disabled only when the flag is false and there is no full license; for example,
	 * flag false with a full license gives black and enabled.
	 */
	private void updateIcon() {
		if (!allowWhenNotLicensed && !isLicensed()) {
			setTextColor(GREY);
			setEnabled(false);
		} else {
			setTextColor(BLACK);
			setEnabled(true);
		}
	}
	
	private boolean isLicensed() {
		return LicenseUtil.isFullLicense();
	}
	
	/**
	 * Called through LicenseUtil's listener list when the license status changes; re-applies the
	 * enabled state and repaints.
	 */
	@Override
	public void licenseStatusUpdated() {
		updateIcon();
		redraw();
	}
}
