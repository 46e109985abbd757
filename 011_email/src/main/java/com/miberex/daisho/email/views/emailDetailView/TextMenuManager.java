package com.miberex.daisho.email.views.emailDetailView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Context menu for a StyledText that offers a single copy-to-clipboard action.
 */
public class TextMenuManager extends MenuManager implements IMenuListener {

	private final StyledText text;

	private Action copyAction;
	/**
	 * Built from the display current at construction, so the instance must be created on the UI
	 * thread.
	 */
	final Clipboard cb = new Clipboard(Display.getCurrent());

	public TextMenuManager(final StyledText text) {
		super();
		this.text = text;

		this.addMenuListener(this);
		this.createAction();
		// The action must be created before the menu is filled, or a null action would be added.
		this.initializeMenu();
	}

	/**
	 * Creates the contributed action.
	 */
	public void createAction() {
		final String copyText = Messages.getString("TextMenuManager.0"); //$NON-NLS-1$
		copyAction = new Action(copyText) {
			@Override
            public void run() {
				final String textData = text.getSelectionText();
				// An empty selection leaves the clipboard untouched.
				if (textData.length() > 0) {
					final TextTransfer textTransfer = TextTransfer.getInstance();
					// Only plain text is put on the clipboard.
					cb.setContents(new Object[] { textData }, new Transfer[] { textTransfer });
				}
			}
		};
	}

	private void initializeMenu() {
		add(copyAction);
	}

	@Override
	public void menuAboutToShow(final IMenuManager manager) {
	}
}
