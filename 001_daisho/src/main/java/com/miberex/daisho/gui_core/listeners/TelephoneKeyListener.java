/*
 * Filters key presses so only phone-number input gets through: digits, the symbols - ( ) + / and
 * space, editing and caret keys, and Ctrl or Command shortcuts.
 */
package com.miberex.daisho.gui_core.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public class TelephoneKeyListener implements KeyListener {
	@Override
	public void keyPressed(final KeyEvent e) {
		boolean doit = false;

		if (Character.isDigit(e.character)) {
			doit = true;
		} else {
			if (e.character == '-' || e.character == '(' || e.character == ')' || e.character == '+'
					|| e.character == '/' || e.character == ' ') {
				doit = true;
			}

			if (!doit) {

				switch (e.keyCode) {
				case SWT.DEL:
				case SWT.BS:
				case SWT.ARROW_LEFT:
				case SWT.ARROW_RIGHT:
				case SWT.HOME:
				case SWT.END:
					doit = true;
					break;
				}

				if (!doit) {
					// stateMask must equal CTRL or COMMAND exactly, so a combination such as
					// Ctrl+Shift falls through and the key is blocked.
					switch (e.stateMask) {
					case SWT.CTRL:
					case SWT.COMMAND:
						doit = true;

					}
				}

			}

		}

		e.doit = doit;

	}

	@Override
	public void keyReleased(final KeyEvent e) {
		// Do nothing.
	}
}
