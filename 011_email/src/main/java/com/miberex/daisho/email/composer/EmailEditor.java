/*
 * Opens a JFace application window for composing one mail object. The constructors pick or create
 * the mail, build the editor's actions and request a cool bar and menu bar. createContents then
 * builds the settings ribbon, the header and the body composer, adds the account signature and
 * optional greeting to the body, and binds the widgets to the mail's attributes. Edits reach the
 * mail only through storeInAttributes, which saveEmail, sendEmail and getEmail call before using
 * it. The shared modified and saved flags decide whether close asks about unsaved changes and
 * whether the window returns OK.
 */
package com.miberex.daisho.email.composer;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.composer.actions.AddReadReceiptAction;
import com.miberex.daisho.email.composer.actions.AddSignatureAction;
import com.miberex.daisho.email.composer.actions.AttachAction;
import com.miberex.daisho.email.composer.widgets.EmailSettingsRibbon;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.vcard.AttachVCardAction;
import com.miberex.daisho.email.views.actions.ComposeEmailAction;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import com.miberex.daisho.gui_core.widgets.DW_HtmlPlainTextComposer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class EmailEditor extends ApplicationWindow implements ISelectionChangedListener, ModifyListener {
	/**
	 * Shared by all editors; supplies the default HTML or plain mode and whether a signature is
	 * added to reactions.
	 */
	private static final EmailPreferenceStore prefs = EmailPreferenceStore.getInstance();
	
	/**
	 * These must be assigned before addCoolBar and addMenuBar run, because those calls build the
	 * managers at once and add these same instances; sendEmailAction and attachAction appear in
	 * both the menu and the toolbar.
	 */
	private final Action newEmailAction;
	private final Action saveEmailAction;
	private final Action sendEmailAction;
	private final Action attachAction;
	private final Action addReadReceiptAction;
	private final Action vCardAction;
	private final Action addSignatureAction;
	
	
	/**
	 * Null until createContents runs, so storeInAttributes, getEmail and getAttachmentList need
	 * the window contents built first.
	 */
	private DW_HtmlPlainTextComposer composer;
	private EditorHeaderComposite headerComposite;
	private EmailSettingsRibbon ribbon;
	
	/**
	 * Set by header edits and cleared after loading or a successful save; close also consults the
	 * composer's own modified state.
	 */
	private boolean modified = false;
	/**
	 * Becomes true after any successful store in this session and makes close return OK even if
	 * later edits are discarded.
	 */
	private boolean saved = false;
	
	
	private final DO_Mail email;
	/**
	 * May be null, in which case createContents inserts no signature; selectionChanged can replace
	 * it.
	 */
	private DO_EmailAccount account = null;
	private String customTitle;

	/**
	 * Holds files added before the header exists; createContents hands them to the attachment
	 * list.
	 */
	private final ArrayList<File> attachments = new ArrayList<File>();

	/**
	 * True only for the constructor that creates a fresh mail, and forces signature insertion.
	 */
	private final boolean isNew;

	/**
	 * Empty unless set by the greeting constructor; it is assigned after delegation but is only
	 * read in createContents, so it still takes effect.
	 */
	private String greetingText = "";

	private boolean isReply;
	
	
	/**
	 * Creates a fresh mail object and marks the editor as new.
	 */
	public EmailEditor(final DO_WorkEnvironment env, final DO_EmailAccount account, final boolean isReply) {
		this(DO_Mail_Type.getInstance().createNewObj(), env, account, true, isReply);
	}
	
	
	/**
	 * Edits an existing mail with the account stored on it; it is not treated as new.
	 */
	public EmailEditor(final DO_Mail email, final boolean isReply) {
		this(email, null, email.getEmailAccount(), false, isReply);
	}
	
	
	public EmailEditor(final org.eclipse.swt.widgets.Shell parentShell, final DO_Mail email, final boolean isReply) {
		this(parentShell, email, null, email.getEmailAccount(), false, isReply);
	}
	
	
	public EmailEditor(DO_Mail email, boolean isReply, String greetingText) {
		this(email, null, email.getEmailAccount(), false, isReply);
		
		this.greetingText = greetingText;
	}


	/**
	 * The title also becomes the mail's subject; configureShell reads customTitle later, when the
	 * shell is created.
	 */
	public EmailEditor(final DO_Mail email, final String customTitle, final boolean isReply) {
		this(email, null, email.getEmailAccount(), false, isReply);
		
		this.customTitle = customTitle;
		email.setSubject(customTitle);
	}
	
	
	private EmailEditor(final DO_Mail email, final DO_WorkEnvironment env, final DO_EmailAccount account, final boolean isNew, final boolean isReply) {
		this(null, email, env, account, isNew, isReply);
		
	}
	
	
	
	/**
	 * Every public constructor ends here.
	 */
	private EmailEditor(final org.eclipse.swt.widgets.Shell parentShell, final DO_Mail email, final DO_WorkEnvironment env, final DO_EmailAccount account, final boolean isNew, final boolean isReply) {
		super(parentShell);
		
		this.isReply = isReply;
		
		this.isNew = isNew;
		this.email = email;
		// A placeholder key marks a mail that has never been stored; if its body is also empty,
		// the HTML or plain mode comes from the preferences.
		if (email.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())) {
			final String text = email.getMessage();
			if (text == null || text.isEmpty()) {
				email.setHtml(prefs.getHtmlOrPlain());
			}
		}
		this.account = account;
		
		
		newEmailAction = new ComposeEmailAction(parentShell);
		
		saveEmailAction = new SaveEmailAction(this);
		sendEmailAction = new SendEmailAction(this);
		attachAction = new AttachAction(this);
		vCardAction = new AttachVCardAction(this);
		addReadReceiptAction = new AddReadReceiptAction(this, IAction.AS_CHECK_BOX);
		addSignatureAction = new AddSignatureAction(this, IAction.AS_UNSPECIFIED);
		
		
		addCoolBar(SWT.NONE);
		addMenuBar();
		
		// Stays CANCEL unless sendEmail succeeds or close finds that a save happened.
		setReturnCode(IDialogConstants.CANCEL_ID);
	}
	
	
	
	/**
	 * Any exception while building is printed and the container is still returned, possibly partly
	 * filled.
	 */
	@Override
	protected Control createContents(final Composite parent) {
		final Composite container = new Composite(parent, 64);
		container.setLayout(new GridLayout());

		try {
			// The ribbon gets its own cool item next to the toolbar, sized from its natural size.
			CoolBar coolBar = getCoolBarManager().getControl();
			
			CoolItem coolItem = new CoolItem(coolBar, SWT.NONE);
			ribbon = new EmailSettingsRibbon(coolBar, SWT.NONE);
			Point size = ribbon.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Point coolSize = coolItem.computeSize(size.x, size.y);
			coolItem.setPreferredSize(coolSize);
			coolItem.setControl(ribbon);
			coolBar.pack();
			
			headerComposite = new EditorHeaderComposite(container, SWT.NONE, email);
			headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			headerComposite.addModifyListener(this);

			composer = new DW_HtmlPlainTextComposer(container, SWT.BORDER);
			composer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			if (account != null) {
				// Signatures go into new mails, or into non-draft mails when the preference asks
				// for them in reactions; a reopened draft keeps its text.
				if (isNew || (!E_Mail_Status_Type.DRAFT.equals(email.getStatus()) && prefs.getIncludeReactionSignature())) {
					// Replies put the signature above the quoted text, other mails below it
					final boolean isHtml = email.isHtml();
					String text = email.getMessage();
					final String signature = account.getSignature(isHtml);
					// Plain example with greeting "Hi", body "Q" and signature "S": a reply
					// becomes "Hi\n\n\nS\n\nQ", another mail "Hi\n\n\nQ\n\nS"; HTML uses the same
					// layout with <br/> instead of newlines.
					if (text != null && !text.isEmpty()) {
						if (isReply) {
							if (!isHtml) {
								if (greetingText.equals("")) {
									text = new StringBuilder("\n\n").append(signature).append("\n\n").append(text).toString();
								} else {
									text = new StringBuilder(greetingText).append("\n\n\n").append(signature).append("\n\n").append(text).toString();
								}
							} else {
								if (greetingText.equals("")) {
									text = new StringBuilder("<br/><br/>").append(signature).append("<br/><br/>").append(text).toString();
								} else {
									text = new StringBuilder(greetingText).append("<br/><br/><br/>").append(signature).append("<br/><br/>").append(text).toString();
								}
							}
						} else {
							if (!isHtml) {
								if (greetingText.equals("")) {
									text = new StringBuilder("\n\n").append(text).append("\n\n").append(signature).toString();
								} else {
									text = new StringBuilder(greetingText).append("\n\n\n").append(text).append("\n\n").append(signature).toString();
								}
							} else {
								if (greetingText.equals("")) {
									text = new StringBuilder("<br/><br/>").append(text).append("<br/><br/>").append(signature).toString();
								} else {
									text = new StringBuilder(greetingText).append("<br/><br/><br/>").append(text).append("<br/><br/>").append(signature).toString();
								}
							}
						} 
					} else {
						// With an empty body the text is the signature alone, or the greeting,
						// three breaks and the signature.
						if (!isHtml) {
							if (greetingText.equals("")) {
								text = signature;
							} else {
								text = new StringBuilder(greetingText).append("\n\n\n").append(signature).toString();
							}
						} else {
							if (greetingText.equals("")) {
								text = signature;
							} else {
								text = new StringBuilder(greetingText).append("<br/><br/><br/>").append(signature).toString();
							}
						}
					}
					// Written into the mail before attachAttributes, so the composer loads the
					// combined text.
					email.setMessage(text);
				}
			}
			
			attachAttributes();
			
			if (!attachments.isEmpty()) {
				headerComposite.getAttachmentList().addFiles(attachments);
			}
			
			// Every editor session marks its mail as a read, undeleted draft, whatever status it
			// had before.
			email.setStatus(E_Mail_Status_Type.DRAFT);
			email.setRead(true);
			email.setDeleted(false);
			
			// Repeats the constructor's check; it matters only if the body is still empty, for
			// example when no account supplied a signature.
			if (email.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())) {
				final String text = email.getMessage();
				if (text == null || text.isEmpty()) {
					email.setHtml(prefs.getHtmlOrPlain());
				}
			}
			
			// Clears any modification flagged while the widgets were filled, so close only prompts
			// for later changes.
			modified = false;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		return container;
	}
	
	
	@Override
	protected MenuManager createMenuManager() {
		final MenuManager manager = new MenuManager();

		final MenuManager fileMenuManager = new MenuManager(Messages.getString("EmailEditor.16"));
		fileMenuManager.add(newEmailAction);
		fileMenuManager.add(saveEmailAction);
		fileMenuManager.add(new Separator());
		fileMenuManager.add(attachAction);
		fileMenuManager.add(vCardAction);
		fileMenuManager.add(new Separator());
		fileMenuManager.add(sendEmailAction);

		final MenuManager sensitivityMenuManager = new SensitivityMenuManager(this);
		
		final MenuManager optionsMenuManager = new MenuManager(Messages.getString("EmailEditor.17"));
		optionsMenuManager.add(sensitivityMenuManager);
		optionsMenuManager.add(addReadReceiptAction);
		optionsMenuManager.add(addSignatureAction);


		manager.add(fileMenuManager);
		manager.add(optionsMenuManager);

		return manager;
	}



	@Override
	protected CoolBarManager createCoolBarManager(final int style) {
		final CoolBarManager coolBar = new CoolBarManager(style);
		
		final ToolBarManager toolBarManager = new ToolBarManager(style);
		
		toolBarManager.add(sendEmailAction);
		toolBarManager.add(attachAction);
		
		for (final IContributionItem item : toolBarManager.getItems()) {
			if (item instanceof ActionContributionItem) {
				ActionContributionItem actionItem = (ActionContributionItem) item;
				actionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			}
		}
		
		
		
		coolBar.add(toolBarManager);
		
		
		return coolBar;
	}


	/**
	 * Stores the mail with status WAITING; on validation failure it returns false and the window
	 * stays open. super.close skips this class's unsaved-changes prompt.
	 */
	public boolean sendEmail() throws DaishoDB_Exception {
		final boolean check = saveEmail(E_Mail_Status_Type.WAITING);
		if (!check) {
			return false;
		}
		setReturnCode(Window.OK);
		super.close();
		return true;
	}


	protected boolean saveEmail() throws DaishoDB_Exception {
		return saveEmail(E_Mail_Status_Type.DRAFT);
	}

	
	/**
	 * The header decides whether the mail is valid for the given status; only then are widget
	 * values copied, the status set and the mail stored. A store exception propagates with the
	 * flags unchanged.
	 */
	protected boolean saveEmail(final E_Mail_Status_Type type) throws DaishoDB_Exception {
		if (headerComposite.validate(type)) {
			storeInAttributes();
			
			email.setStatus(type);
			
			DH_Mail_Handler.getInstance().store(email, null);
			modified = false;
			saved = true;
			return true;
		}
		return false;	
	}
	
	
	@Override
	public boolean close() {
		try {
			if (!modified) {
				// Picks up body edits, which do not go through modifyText.
				modified = composer.isModified();
			}
			if (modified) {
				boolean leave = false;
				final MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				mb.setText(Messages.getString("EmailEditor.6"));
				mb.setMessage(Messages.getString("EmailEditor.7"));
				final int val = mb.open();
				// NO closes without saving, CANCEL keeps the window, YES saves as a draft and
				// keeps the window open if validation fails or the store throws.
				switch (val) {
					case SWT.NO	:
						break;
					case SWT.CANCEL	:
						leave = true;
						break;
					case SWT.YES	:
						try {
							if (!saveEmail()) {
								leave = true;
							}
						} catch (final DaishoDB_Exception e) {
							e.printStackTrace();
							final MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							err.setText(Messages.getString("EmailEditor.6"));
							err.setMessage(e.toString());
							err.open();
							leave = true;
						}
						break;
				}
				if (leave) {
					return false;
				}
			}
			if (saved) {
				setReturnCode(Window.OK);
			}
			return super.close();
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		return super.close();
	}


	
	
	
	/**
	 * Called for header edits registered in createContents.
	 */
	public void modifyText(final ModifyEvent e) {
		modified = true;
	}
	
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		if (customTitle == null) {
			newShell.setText(Messages.getString("EmailEditor.8")); //$NON-NLS-1$
		} else {
			newShell.setText(customTitle); //$NON-NLS-1$
		}
	}
	
	
	@Override
	protected Point getInitialSize() {
		return new Point(887, 719);
	}
	
	
	
	/**
	 * Copies the widget state into the mail first, so callers such as the sensitivity actions see
	 * the current edits.
	 */
	public DO_Mail getEmail() {
		storeInAttributes();
		return email;
	}
	
	
	/**
	 * Binds the ribbon and composer to the mail's attributes, then fills all three widgets; an
	 * attribute lookup error is printed and loading still runs.
	 */
	private void attachAttributes() {
		if (email != null) {
			try {
				ribbon.setEmail(email);
				composer.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.IS_HTML.def.getAttrID()));
				composer.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.MESSAGE.def.getAttrID()));
			} catch (final Err_InvalidAttrType e) {
				e.printStackTrace();
			}
			loadFromAttributes();
		}
	}
	
	/**
	 * Copies ribbon, header and composer values back into the mail.
	 */
	private void storeInAttributes() {
		ribbon.storeInAttributes();
		headerComposite.storeInAttributes();
		composer.storeInAttr();
	}
	
	
	private void loadFromAttributes() {
		ribbon.loadFromAttributes();
		headerComposite.loadFromAttributes();
		composer.loadFromAttr();
	}
	

	/**
	 * Selecting an email account switches the mail's account; other selections are ignored, and no
	 * signature is re-inserted.
	 */
	public void selectionChanged(final SelectionChangedEvent event) {
		final DO_DaishoObject object = ViewerUtils.getObject(event.getSelection());
		if (object instanceof DO_EmailAccount) {
			account = (DO_EmailAccount) object;
			email.setEmailAccount(account);
		}
	}

	public AttachmentList getAttachmentList() {
		return headerComposite.getAttachmentList();
	}

	
	/**
	 * Before createContents the files are buffered; afterwards they go straight to the attachment
	 * list.
	 */
	public void addAttachments(final List<File> newAttachments) {
		if (headerComposite == null) {
			attachments.addAll(newAttachments);
		} else {
			headerComposite.getAttachmentList().addFiles(newAttachments);
		}
	}
	


	public void addAttachment(final File file) {
		if (headerComposite == null) {
			attachments.add(file);
		} else {
			headerComposite.getAttachmentList().addFile(file);
		}
	}

	
	/**
	 * Null before createContents runs.
	 */
	public DW_HtmlPlainTextComposer getComposer() {
		return composer;
	}
}
