/*
 * Borderless shell that closes itself when it loses activation or when Escape is released on it or
 * on a control reached by setKeyListeners. One ShellCloseDelegate serves as both the shell
 * listener and the key listener. The constructor registers it, runs the createContents hook, then
 * attaches key listeners down the widget tree, so controls made in createContents get Escape
 * handling. Every close path goes through close(), which honours the lock and calls shellWillClose
 * first.
 */
package com.miberex.daisho.gui_core.widgets.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NoTrimAutoCloseShell extends Shell {

	private class ShellCloseDelegate extends ShellAdapter implements KeyListener {
		public void shellDeactivated(ShellEvent e) {
			close();
		}
	
		public void keyPressed(KeyEvent e) {
			// unused - We have to implement this to satisfy the interface
		}
	
		public void keyReleased(KeyEvent e) {
			if (e.character == SWT.ESC) {
				close();
			}
		}
	}

	private final ShellCloseDelegate delegate  = new ShellCloseDelegate();
	private boolean locked = false;
	private boolean blockOnOpen = false;
	
	public NoTrimAutoCloseShell(Shell parent, int style) {
		super(parent, style | SWT.NO_TRIM);
		addShellListener(delegate);
		createContents();
		
		setKeyListeners();
	}
	
	/**
	 * With blockOnOpen set, this runs its own event loop until the shell is disposed. It sleeps 10
	 * ms whenever no event is pending, ignores interrupts and keeps looping.
	 */
	public void open() {
		super.open();
		
		if (blockOnOpen) {
			Display display = getDisplay();
			while (!isDisposed ()) {
				if (!display.readAndDispatch ()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// Do Nothing
					}
				}
			}
		}
	}
	
	public void setBlockOnOpen(boolean blockOnOpen) {
		this.blockOnOpen = blockOnOpen;
	}
	
	protected void createContents() {
		// Hook for subclasses, called from the constructor
	}
	
	protected void shellWillClose() {
		// Default is to do nothing
	}
	
	/**
	 * While locked, deactivation, Escape and explicit calls all leave the shell open.
	 * shellWillClose runs before the shell actually closes.
	 */
	public void close() {
		if (!locked) {
			shellWillClose();
			super.close();
		}
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Reaches only the controls that exist now, so controls added later need another call. Each
	 * call adds the delegate again to every control it reaches.
	 */
	public void setKeyListeners() {
		addKeyListeners(this,delegate);
	}
	
	/**
	 * Composites get the listener themselves and are then descended into, and other controls get
	 * it directly.
	 */
	private void addKeyListeners(Composite composite, ShellCloseDelegate delegate) {
		composite.addKeyListener(delegate);
		for (Control control : composite.getChildren()) {
			if (control instanceof Composite) {
				addKeyListeners((Composite) control, delegate);
			} else {
				control.addKeyListener(delegate);
			}
		}
	}
	
}
