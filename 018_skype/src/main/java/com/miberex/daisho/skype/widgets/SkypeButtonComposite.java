package com.miberex.daisho.skype.widgets;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.gui_core.widgets.ClickableIcon;
import com.miberex.daisho.skype.CallType;
import com.miberex.daisho.skype.CommunicationType;
import com.miberex.daisho.skype.actions.StartInstantMessagingAction;
import com.miberex.daisho.skype.actions.StartPhoneCallAction;
import com.miberex.daisho.skype.actions.StartSMSAction;
import com.miberex.daisho.skype.actions.StartSkypeCallAction;
import com.miberex.daisho.skype.utils.SkypeConnectionManager;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Manages the three buttons that provide quick access to Skype to a field with
 * a Skype-able value.
 * 
 * Start a Skype call, Instant Message and SMS to the Skype ID or Skypephone
 * number value that is set as selection.
 **/
public class SkypeButtonComposite extends Composite implements
		ISelectionChangedListener {
	SkypeConnectionManager connectionManager = SkypeConnectionManager
			.getInstance();

	private final ClickableIcon callButton;
	private final ClickableIcon smsButton;
	private final ClickableIcon chatButton;

	private final GridData callButtonData;
	private final GridData smsButtonData;
	private final GridData chatButtonData;

	private DO_Telephone phone = null;
	private DO_SkypeId skype = null;


	/**
	 * Create the three buttons in a horizontal structure.
	 * 
	 * @param parent
	 * @param style
	 */
	public SkypeButtonComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		// Two columns for three buttons; at most two are ever visible together (call with SMS, or
		// call with chat), and hidden ones are excluded from the grid.
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		callButton = new ClickableIcon(this, 0);
		callButton.setImage(CommunicationType.CALL.getIcon());
		callButtonData = new GridData(GridData.CENTER, GridData.CENTER, false, true);
		callButton.setLayoutData(callButtonData);
		callButton.setToolTipText(Messages
				.getString("SkypeButtonComposite.0")); //$NON-NLS-1$
		callButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				callButtonPressed();
			}
		});

		smsButton = new ClickableIcon(this, 0);
		smsButton.setImage(CommunicationType.SMS.getIcon());
		smsButtonData = new GridData(GridData.CENTER, GridData.CENTER, false, true);
		// The SMS and chat buttons share callButtonData at first; each enable method then swaps in
		// its own GridData so exclude is set per button.
		smsButton.setLayoutData(callButtonData);
		smsButton.setToolTipText(Messages
				.getString("SkypeButtonComposite.1")); //$NON-NLS-1$
		smsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				smsButtonPressed();
			}
		});
		
		chatButton = new ClickableIcon(this, 0);
		chatButton.setImage(CommunicationType.IM.getIcon());
		chatButtonData = new GridData(GridData.CENTER, GridData.CENTER, false, true);
		chatButton.setLayoutData(callButtonData);
		chatButton.setToolTipText(Messages
				.getString("SkypeButtonComposite.2")); //$NON-NLS-1$
		chatButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chatButtonPressed();
			}
		});
		
		// set the composite as such
		GridData data = new GridData(GridData.FILL, GridData.CENTER, false, false);
		// A fixed size keeps the row height steady whether zero, one or two icons show.
		data.heightHint = 20;
		data.widthHint = 42;
		this.setLayoutData(data);

		// Through the enable methods this also gives each button its own layout data.
		disableAllButtons();
	}

	/**
	 * Make all buttons invisible by default.
	 */
	private void disableAllButtons() {
		enableCallButton(false);
		enableChatButton(false);
		enableSmsButton(false);
	}

	/**
	 * Make the start a Skype call-button visible.
	 * 
	 * Take the button out of the grid when making it invisible.
	 * 
	 * @param enabled
	 */
	public void enableCallButton(boolean enabled) {
		callButton.setVisible(enabled);
		// exclude removes the hidden button from the layout so the visible ones close up; a later
		// layout() is needed for this to show.
		callButtonData.exclude = !enabled;
		callButton.setLayoutData(callButtonData);
	}

	/**
	 * Make the send SMS button visible.
	 * 
	 * Take the button out of the grid when making it invisible.
	 * 
	 * @param enabled
	 */
	public void enableSmsButton(boolean enabled) {
		smsButton.setVisible(enabled);
		smsButtonData.exclude = !enabled;
		smsButton.setLayoutData(smsButtonData);
	}
	
	/**
	 * Make the Instant Message button visible.
	 * 
	 * Take the button out of the grid when making it invisible.
	 * 
	 * @param enabled
	 */
	public void enableChatButton(boolean enabled) {
		chatButton.setVisible(enabled);
		chatButtonData.exclude = !enabled;
		chatButton.setLayoutData(chatButtonData);
	}

	/**
	 * Start a Skype conversation with the selected content.
	 */
	protected void callButtonPressed() {
		// A phone takes precedence, but setDetail only ever sets one of phone or skype for a given
		// detail.
		if (phone != null) {
			// The system format of the number is dialled, not the value as shown.
			String number = phone.getSystemFormat();
			StartPhoneCallAction startPhoneCallAction = new StartPhoneCallAction(
					number, CallType.HOME);
			startPhoneCallAction.run();
		} else if (skype != null) {
			String skypeId = skype.getSkypeId();
			StartSkypeCallAction startSkypeCallAction = new StartSkypeCallAction(skypeId);
			startSkypeCallAction.run();
		}
	}

	/**
	 * Start a conversation to send an SMS to the selected phone number.
	 */
	protected void smsButtonPressed() {
		if(phone != null) {
			String number = phone.getSystemFormat();
			// Dataset and contact must be reachable from the phone for the SMS dialog to get the
			// contact name.
			DO_Dataset dataset = phone.getDaishoDataset();
			DO_Contact contact = dataset.getDaishoContact();
			String name = contact.getFullName();
			StartSMSAction startSMSAction = new StartSMSAction(number, name);
			startSMSAction.run();
		}
	}
	
	/** 
	 * Start an Instant Message conversation.
	 */
	protected void chatButtonPressed() {
		if(skype != null) {
			String skypeId = skype.getSkypeId();
			StartInstantMessagingAction startInstantMessagingAction = new StartInstantMessagingAction(skypeId);
			startInstantMessagingAction.run();
		}
	}
		

	@Override
	protected void checkSubclass() {
		// allow subclass things
	}

	/**
	 * Check whether the selection provided contains a Skype-able detail (phone
	 * or skype ID).
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Everything is reset first so a selection that fails the checks leaves no button or stale
		// target.
		disableAllButtons();
		phone = null;
		skype = null;
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		if (!selection.isEmpty()) {
			Object object = selection.getFirstElement();
			if (object instanceof IDatasetDetail) {
				setDetail((IDatasetDetail) object);
			}
		}
	}

	/**
	 * Manage the three buttons.
	 * 
	 * @param detail
	 */
	public void setDetail(IDatasetDetail detail) {
		if (detail instanceof DO_Telephone) {
			DO_Telephone tel = (DO_Telephone) detail;
			String telString = tel.getValue();
			// Blank or whitespace-only numbers enable nothing.
			if (telString != null && !telString.trim().isEmpty()) {
				phone = tel;
				enableCallButton(true);
				// Only mobile numbers can receive SMS.
				if (tel.getTelephoneType() == DO_Dataset.DatasetDetailType.MOBILE) {
					enableSmsButton(true);
				}
			}
		}
		if (detail instanceof DO_SkypeId) {
			DO_SkypeId id = (DO_SkypeId) detail;
			String idString = id.getSkypeId();
			if (idString != null && !idString.trim().isEmpty()) {
				skype = id;
				enableCallButton(true);
				enableChatButton(true);
			}
		}
		// Needed so the changed exclude flags take effect.
		layout();
	}
}
