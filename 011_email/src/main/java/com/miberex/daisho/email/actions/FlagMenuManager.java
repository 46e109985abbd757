/*
 * Builds a sub menu of radio actions, one for each mail flag except ALL_OPEN, and rebuilds it each
 * time it opens so the check matches the current selection. Choosing an entry sets that flag on
 * every selected mail whose flag differs. Those mails are stored while the mail handler's
 * listeners are paused, followed by one bulk notification.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Flag;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;

/**
 * Sub menu with one radio entry per flag; the flag of a single selected mail is checked.
 */
public class FlagMenuManager extends MenuManager implements IMenuListener {

	private static final Logger log = Logger.getLogger(FlagMenuManager.class);
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	private final ISelectionProvider provider;

	public FlagMenuManager(ISelectionProvider provider) {
		super(Messages.getString("FlagMenuManager.0")); //$NON-NLS-1$
		this.provider = provider;
		addMenuListener(this);
		createActions();
	}

	/**
	 * The selection may have changed since the last build, so the entries are recreated on every
	 * opening.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		removeAll();
		createActions();
	}

	private void createActions() {
		E_Mail_Flag current = null;
		ISelection selection = provider.getSelection();
		// The check only shows with exactly one selected mail; with several selected, no entry is
		// checked.
		if (!selection.isEmpty() && ((StructuredSelection) selection).size() == 1) {
			current = ((DO_Mail) ((StructuredSelection) selection).getFirstElement()).getFlag();
		}
		// ALL_OPEN is a filter choice only, not a flag a mail can carry
		for (E_Mail_Flag flag : E_Mail_Flag.values()) {
			if (flag != E_Mail_Flag.ALL_OPEN) {
				add(new SetFlagAction(flag, flag == current));
			}
		}
	}

	private class SetFlagAction extends Action {

		private final E_Mail_Flag flag;

		public SetFlagAction(E_Mail_Flag flag, boolean checked) {
			// The flag's decode field is the entry's label.
			super(flag.decode, AS_RADIO_BUTTON);
			this.flag = flag;
			Image image = flag.getImage();
			if (image != null) {
				setImageDescriptor(ImageDescriptor.createFromImage(image));
			}
			setChecked(checked);
		}

		@Override
		public void run() {
			ISelection selection = provider.getSelection();
			// the radio entry being unchecked runs too
			if (!isChecked() || selection.isEmpty())
				return;
			// Pausing here and restarting after the loop gives one bulk notification instead of
			// one per stored mail.
			mailHandler.stopTypeListenerNotifications();
			for (Object object : ((StructuredSelection) selection).toArray()) {
				if (object instanceof DO_Mail) {
					DO_Mail email = (DO_Mail) object;
					// Mails that already carry the flag are neither changed nor stored.
					if (email.getFlag() != flag) {
						email.setFlag(flag);
						try {
							// A failed store is logged and the remaining mails are still
							// processed.
							mailHandler.store(email, null);
						} catch (DaishoDB_Exception e) {
							log.error(e.getMessage(), e);
						}
					}
				}
			}
			mailHandler.startTypeListener_andNotifyForBulkUpdate(null);
		}
	}
}
