/*
 * Shows a mail body in either an HTML browser or a read-only fixed-width text widget, stacked so
 * only one is visible at a time. setEmail chooses the widget from the mail's HTML flag, clears the
 * other widget, and remembers the mail so a later attachment request or the end of a print job can
 * show it again. New-window requests from the browser, which the rewritten links raise, are
 * caught, and only web and mail links are sent to the system handler. Each widget has its own
 * context menu, and the text widget handles Ctrl+A itself.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.attach.widgets.ShowAttachmentListener;
import com.miberex.daisho.email.util.EmailPrinter;
import com.miberex.daisho.gui_core.utils.FontUtil;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import java.util.Locale;

public class HtmlPlainTextViewer extends Composite implements ShowAttachmentListener {

	/**
	 * Created once per class on the default display and shared by every instance.
	 */
	private static final Font FIXED_WIDTH_FONT = FontUtil.getFixedWidthFont(Display.getDefault());
	private static final Logger log = Logger.getLogger(HtmlPlainTextViewer.class);
	private final static String EMPTY = "";

	private final LinkListener linkListener;
	private final KeyListener keyListener;

	private final StackLayout layout;

	private final StyledText text;

	private final HtmlEmailViewer htmlViewer;

	/**
	 * The mail last shown, null until one is set; showAttachments and the print callback read it
	 * again.
	 */
	private DO_Mail email = null;

	/**
	 * Create HTML/plain text composite
	 * 
	 * @param parent
	 * @param style
	 */
	HtmlPlainTextViewer(Composite parent, int style) {

		super(parent, style);

		linkListener = new LinkListener();
		keyListener = new KeyListener();

		layout = new StackLayout();
		setLayout(layout);

		htmlViewer = new HtmlEmailViewer(this, SWT.NONE);
		htmlViewer.setText(EMPTY);
		text = new StyledText(this, SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);

		text.setFont(FIXED_WIDTH_FONT);
		text.setText(EMPTY);

		addMenus();
		addListeners();
	}

	private void addListeners() {
		htmlViewer.addOpenWindowListener(linkListener);
		text.addKeyListener(keyListener);
	}

	private void addMenus() {

		setBrowserMenu();
		setTextMenu();

	}

	private void setBrowserMenu() {
		BrowserMenuManager browserMenu = new BrowserMenuManager(htmlViewer);
		Menu menu = browserMenu.createContextMenu(htmlViewer);
		htmlViewer.setMenu(menu);
	}

	private void setTextMenu() {

		TextMenuManager textMenu = new TextMenuManager(text);
		Menu menu = textMenu.createContextMenu(text);
		text.setMenu(menu);
	}

	public void setEmail(DO_Mail email) {
		setEmail(email, false);
	}

	/**
	 * The mail is stored even when null, so showAttachments does nothing after a clear. Laying out
	 * the parent again makes the StackLayout show the new topControl.
	 */
	private void setEmail(DO_Mail email, boolean showAttachments) {
		if (email == null) {
			clearAll();
		} else if (email.isHtml()) {
			showHtmlEmail(email, showAttachments);
		} else {
			showPlainTextEmail(email);
		}

		this.email = email;
		getParent().layout(true, true);
	}

	private void clearAll() {
		htmlViewer.setText(EMPTY);
		text.setText(EMPTY);
		layout.topControl = text;
	}

	private void showHtmlEmail(final DO_Mail email, boolean showAttachments) {
		// Clears the hidden text widget so plain text from an earlier mail does not stay behind
		// it.
		if (!text.isDisposed()) {
			text.setText(EMPTY);
		}

		layout.topControl = htmlViewer;

		htmlViewer.setEmail(email, showAttachments);
	}

	private void showPlainTextEmail(DO_Mail email) {
		htmlViewer.setText(EMPTY);
		layout.topControl = text;

		String message = email.getMessage();

		text.setText(message);
	}

	private class LinkListener implements OpenWindowListener {
		/**
		 * Gives SWT a new Browser child to act as the requested window. That browser never loads
		 * anything, because every navigation is cancelled and only http, https and mailto
		 * addresses are passed to the system launcher; other schemes, such as file, are dropped.
		 */
		public void open(WindowEvent event) {
			log.debug("window open request: ");
			Browser br = new Browser(HtmlPlainTextViewer.this, SWT.NONE);
			event.browser = br;
			br.addLocationListener(new LocationListener() {

				public void changing(LocationEvent event) {
					String url = event.location;
					event.doit = false;
					String lower = url == null ? EMPTY : url.toLowerCase(Locale.ROOT);
					if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("mailto:")) {
						Program.launch(url);
					}
				}

				@Override
				public void changed(LocationEvent event) {

				}
			});
		}
	}

	@Override
	protected void checkSubclass() {
		// Allow subclassing
	}

	@Override
	public void showAttachments() {
		if (email != null) {
			setEmail(email, true);
		}

	}

	/**
	 * HTML printing goes through the embedded browser, and when it finishes the callback shows the
	 * stored mail again without attachment images. Plain text is printed without using the
	 * widgets.
	 */
	public void print(DO_Mail emailToPrint) {
		if (emailToPrint.isHtml()) {
			EmailPrinter.printHtmlEmail(emailToPrint, htmlViewer,
					new EmailPrinter.PrintCompleteCallback() {

						@Override
						public void printComplete() {
							setEmail(HtmlPlainTextViewer.this.email);

						}
					});
		} else {
			EmailPrinter.printPlainTextEmail(emailToPrint);
		}

	}

	private class KeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent event) {
			// stateMask must equal Ctrl exactly, so Ctrl+Shift+A does not select. The check runs
			// on key release.
			if (event.stateMask == SWT.CONTROL && event.keyCode == 'a') {
				selectAll();
			}
		}

		public void selectAll() {
			// Selects from offset 0 to the end, for example 0 to 120 for a 120-character body.
			text.setSelection(0, text.getText().length());
		}
	}
}
