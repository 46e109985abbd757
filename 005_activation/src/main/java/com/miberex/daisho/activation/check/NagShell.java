/*
 * Modal window shown once the trial has ended, with a read-only countdown field, a fixed
 * explanatory text and a button that opens the purchase page. Opening it starts a background
 * thread that posts a remaining-seconds update to the UI thread once per second. After SEC_TO_WAIT
 * seconds, the thread closes the window through the UI thread. The font created in createContents
 * belongs to the shell and is released in dispose.
 */
package com.miberex.daisho.activation.check;

import com.miberex.daisho.gui_core.trial.PurchaseUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NagShell extends Shell {
	private Button button;
	/**
	 * Length of the countdown; the window closes itself after this many one-second sleeps.
	 */
	private static final int SEC_TO_WAIT = 15;
	private Text toGetTheText;
	private Text timeRemaining5Text;
	private Font font;

	/**
	 * Create the shell.
	 * 
	 * @param display
	 * @param style
	 */
	public NagShell(Display display, int style) {
		// The caller's style is combined with modality, title and centering flags, so the shell is
		// application-modal and titled whatever style is passed.
		super(display, style | SWT.APPLICATION_MODAL | SWT.TITLE | 1 | SWT.CENTER);
		setSize(500, 300);
		setLayout(new FormLayout());
		createContents();
		setText(Messages.getString("NagShell.0")); //$NON-NLS-1$
		String PLUGIN_ID = "com.miberex.daisho.activation"; //$NON-NLS-1$
	    ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, "icons/samurai_16x16.gif"); //$NON-NLS-1$
	       
	    setImage(id.createImage());
	    Monitor prim = display.getPrimaryMonitor();
	    Rectangle bounds = prim.getBounds();
	    Rectangle rect = getBounds();
	    // Centers on the primary monitor. For a 1920x1080 monitor at the origin with the 500x300
	    // size set above, x = (1920 - 500) / 2 = 710 and y = (1080 - 300) / 2 = 390.
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    setLocation(x, y);
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		
		Composite composite = new Composite(this, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, 0);
		fd_composite.bottom = new FormAttachment(0, 304);
		fd_composite.top = new FormAttachment(0, 0);
		fd_composite.left = new FormAttachment(0, 0);
		composite.setLayoutData(fd_composite);
		GridLayout gl_composite = new GridLayout();
		gl_composite.marginBottom = 10;
		gl_composite.verticalSpacing = 15;
		gl_composite.makeColumnsEqualWidth = true;
		gl_composite.marginRight = 10;
		gl_composite.marginLeft = 10;
		composite.setLayout(gl_composite);
		
		timeRemaining5Text = new Text(composite, SWT.CENTER | SWT.BORDER);
		GridData gd_timeRemaining5Text = new GridData(SWT.FILL, SWT.CENTER, false, false);
		timeRemaining5Text.setLayoutData(gd_timeRemaining5Text);
		
		timeRemaining5Text.setEditable(false);
		
		// Shared by the explanatory text and the button. It is created here with new, so dispose
		// must release it.
		font = new Font(Display.getDefault(), "", 11, SWT.NORMAL);//$NON-NLS-1$
		
		
		toGetTheText = new Text(composite, SWT.WRAP | SWT.CENTER | SWT.BORDER);
		toGetTheText.setFont(font);
		GridData gd_toGetTheText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_toGetTheText.widthHint = 403;
		toGetTheText.setLayoutData(gd_toGetTheText);
		toGetTheText.setText(Messages.getString("NagShell.3")); //$NON-NLS-1$
		toGetTheText.setEditable(false);
		
		
		button = new Button(composite, SWT.NONE);
		button.setFont(font);
		GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_button.heightHint = 33;
		button.setLayoutData(gd_button);
		button.setText(Messages.getString("NagShell.5")); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PurchaseUtil.openPurchasePage();
			}
		});
		// Only the purchase button is in the tab order, so keyboard focus skips both read-only
		// text fields.
		composite.setTabList(new Control[]{button});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void open(){
		// The countdown starts after the shell is open, so its first update goes to widgets that
		// are already shown.
		super.open();
		LongRunningOperation countdown = new LongRunningOperation(getDisplay(), SEC_TO_WAIT, timeRemaining5Text);
		countdown.start();
	}
	public void dispose(){
		// Released before the widgets, since the shell owns this font rather than the display.
		font.dispose();
		super.dispose();
	}
	/**
	 * Countdown thread. It never touches widgets directly; every change is queued with asyncExec
	 * so it runs on the display's UI thread.
	 */
	class LongRunningOperation extends Thread{
		private Display display;
		private int seconds, i;
		private Text text;
		private String strRemainining;
		public LongRunningOperation(Display display, int seconds, Text text){
			this.display = display;
			this.seconds = seconds;
			this.text = text;
			strRemainining = Messages.getString("NagShell.6"); //$NON-NLS-1$
		}
		public void run(){
			// Each pass queues one update and then sleeps a second. The runnable computes seconds
			// - i when it executes, so with 15 seconds the values run from 15 at i = 0 down to 1
			// at i = 14.
			for(i=0; i < seconds; i++){
				display.asyncExec(new Runnable(){
					public void run(){
						// The shell may already be disposed when the queued update runs, so the
						// field is checked first.
						if(!text.isDisposed()){
							text.setText(strRemainining + String.valueOf(seconds-i));
						}
					}
				});
				
				try{
					// An interrupt is swallowed and the loop simply moves on to the next second.
					Thread.sleep(1000);
				}catch(InterruptedException ex){
					
				}
			}
			display.asyncExec(new Runnable(){
				public void run(){
					// isDisposed and close refer to the enclosing NagShell, which may already be
					// gone if the user closed it.
					if(!isDisposed()){
						close();
					}
				}
			});
			
		}
	}
}
