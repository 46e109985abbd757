/*
 * Marks a mail as read after it has stayed selected longer than a configured time. On each
 * selection change it checks the time since the previous change. If that exceeds the timeout and
 * the previously selected mail was unread, it marks that mail read. It then restarts the timer and
 * remembers the new selection, which is only marked when the selection changes again.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.views.functions.MarkAsRead;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class MarkAsReadListener implements ISelectionChangedListener, IPropertyChangeListener {

	private static final Logger log = Logger.getLogger(MarkAsReadListener.class);

	private final EmailPreferenceStore store = EmailPreferenceStore.getInstance();
	private final MarkAsRead markAsReadCommand = new MarkAsRead();

	private DO_Mail previousEmail = null;
	private long lastSelectionTime = System.currentTimeMillis();
	/**
	 * Milliseconds; zero until the first selection change sets it.
	 */
	private long TIMEOUT;

	public void selectionChanged(SelectionChangedEvent event) {
		// The preference is in seconds, so 3 becomes 3000.
		TIMEOUT = store.getMarkAsReadTime() * 1000;
		store.addPropertyChangeListener(this);
		markAsRead();
		DO_Mail email = getEmail(event);
		setPreviousEmail(email);
	}

	private void markAsRead() {
		
		// With a timeout of 3000 and the previous change 4000 ms ago, an unread previous mail is
		// marked; exactly 3000 ms is not enough.
		if ( isMarkAsReadTimePeriodExceeded() && previousEmail != null){
			markAsReadCommand.markAsRead(previousEmail);
		}
		
		updateTimer();
		marked();

	}
	
	/**
	 * Called after every check; its body is empty.
	 */
	public void marked() {
		
	}

	private boolean isMarkAsReadTimePeriodExceeded() {
		long now = System.currentTimeMillis();
		long diff = now - lastSelectionTime;
		
		if ( diff > TIMEOUT){
			return true;
		}
		return false;
	}

	private void updateTimer() {
		lastSelectionTime = System.currentTimeMillis();
	}

	private DO_Mail getEmail(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();

		return (DO_Mail) selection.getFirstElement();
	}

	private void setPreviousEmail(DO_Mail email) {
		// A null selection leaves previousEmail unchanged, and a mail that is already read clears
		// it.
		if (email != null) {
			if (!email.isRead()) {
				previousEmail = email;
			} else {
				previousEmail = null;
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ( event.getProperty().equals("mark.as.unread.time")) {
			try {
				// An unparsable value is logged and TIMEOUT stays as it was; the next
				// selectionChanged reloads TIMEOUT from the store anyway.
				TIMEOUT = Long.parseLong(event.getNewValue().toString());
			} catch (NumberFormatException e) {
				log.debug(e.getMessage(), e);
			}
		}

	}


}
