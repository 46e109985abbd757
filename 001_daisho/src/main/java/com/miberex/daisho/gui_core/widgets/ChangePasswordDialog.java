/*
 * A modal SWT dialog that asks for the current password and a new one twice, and returns the new
 * password or null. open() builds the widgets and runs its own event loop until the shell is
 * disposed by cancel(), an accepted ok() or the window's close button. Key releases in the new and
 * confirm fields recolor both black or red by comparing them, while the old field only resets to
 * black. ok() checks the old entry against the constructor's password and the two new entries
 * before accepting.
 */
package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangePasswordDialog extends Dialog {
    
    /**
     * Compared exactly with the old field's text when OK is pressed; set from the constructor
     * argument.
     */
    private String oldPassword = ""; //$NON-NLS-1$
    
	private Label confirmPasswordLabel;
	private Label newPasswordLabel;
	private Label youAreAboutLabel;
	private Button cancelButton;
	private Label oldPasswordLabel;
	private Button okButton;
	private Text oldPasswordText;
	private Text newPasswordText;
	private Text confirmPasswordText;

	/**
	 * Stays null unless ok() accepts, so closing the window from its title bar also returns null.
	 */
	protected String result;
	protected Shell shell;
    
    /**
     * Created in the constructor without a device and used as field text colors: red for a
     * mismatch, black otherwise.
     */
    private Color red;
    private Color black;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param oldPassword
	 * @wbp.parser.constructor
	 */
	public ChangePasswordDialog(Shell parent, String oldPassword) {
		super(parent, SWT.NULL);
		this.oldPassword  = oldPassword;
        red = new Color(null, 255, 0, 0);
        black = new Color(null, 0, 0, 0);
	}
    
    /**
     * Open the dialog.
     * @return the result
     */
    public String open() {
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller by pumping events until the shell is disposed, sleeping while no event
        // is pending.
        while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                        display.sleep();
                }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        // Application-modal, so other windows of the application get no input while this dialog is
        // open.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM
                | SWT.APPLICATION_MODAL);
        shell.setSize(262, 210);
        shell.setText(Messages.getString("ChangePasswordDialog.1")); //$NON-NLS-1$
        
        Group changeYourPasswordGroup = new Group(shell, SWT.NONE);
        changeYourPasswordGroup.setBounds(10, 10, 235, 155);
        changeYourPasswordGroup.setText(Messages.getString("ChangePasswordDialog.2")); //$NON-NLS-1$
        
        youAreAboutLabel = new Label(changeYourPasswordGroup, SWT.NONE);
        youAreAboutLabel.setBounds(10, 22, 212, 15);
        youAreAboutLabel.setText(Messages.getString("ChangePasswordDialog.3")); //$NON-NLS-1$
        
        oldPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
        oldPasswordLabel.setBounds(10, 47, 86, 13);
        oldPasswordLabel.setText(Messages.getString("ChangePasswordDialog.4")); //$NON-NLS-1$
        
        newPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
        newPasswordLabel.setBounds(10, 72, 86, 13);
        newPasswordLabel.setText(Messages.getString("ChangePasswordDialog.5")); //$NON-NLS-1$
        
        confirmPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
        confirmPasswordLabel.setBounds(3, 97, 97, 13);
        confirmPasswordLabel.setText(Messages.getString("ChangePasswordDialog.6")); //$NON-NLS-1$
        

        confirmPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER | SWT.PASSWORD);
        // Checking on every key release keeps both new fields in step: new "abc" with confirm "ab"
        // shows red, and typing "c" turns both black.
        confirmPasswordText.addKeyListener(new KeyAdapter() {
        	public void keyReleased(KeyEvent e) {
        	    compareNewPasswords();
        	}
        });
        confirmPasswordText.setText(""); //$NON-NLS-1$
        confirmPasswordText.setTextLimit(16);
        confirmPasswordText.setBounds(102, 94, 120, 20);
        
        newPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER | SWT.PASSWORD);
        newPasswordText.addKeyListener(new KeyAdapter() {
        	public void keyReleased(KeyEvent e) {
        	    compareNewPasswords();
        	}
        });
        newPasswordText.setText(""); //$NON-NLS-1$
        newPasswordText.setTextLimit(16);
        newPasswordText.setBounds(102, 69, 120, 20);

        oldPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER | SWT.PASSWORD);
        // Only clears the red mismatch color while typing; the old password is checked again only
        // on OK.
        oldPasswordText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                oldPasswordText.setForeground(black);
            }
        });
        oldPasswordText.setText(""); //$NON-NLS-1$
        // With this 16-character limit, an old password longer than 16 characters can never be
        // matched here.
        oldPasswordText.setTextLimit(16);
        oldPasswordText.setBounds(102, 44, 120, 20);
        
        cancelButton = new Button(changeYourPasswordGroup, SWT.NONE);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancel();
            }
        });
        cancelButton.setBounds(165, 120, 60, 23);
        cancelButton.setText(Messages.getString("ChangePasswordDialog.10")); //$NON-NLS-1$
        
        okButton = new Button(changeYourPasswordGroup, SWT.NONE);
        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ok();
            }
        });

        okButton.setBounds(102, 120, 60, 23);
        okButton.setText(Messages.getString("ChangePasswordDialog.11")); //$NON-NLS-1$
        // Tab order runs through the fields top to bottom, then OK and Cancel, whatever the
        // creation order.
        changeYourPasswordGroup.setTabList(new Control[]{oldPasswordText, newPasswordText, confirmPasswordText, okButton, cancelButton});
    }
    
    
    /**
     * Disposing the shell ends the loop in open(), which then returns the null result.
     */
    protected void cancel(){
    	result = null;
        shell.dispose();
    }
    
    protected void ok(){
        // With &&, a wrong old password stops before the new fields are compared; any failure only
        // recolors fields and keeps the dialog open.
        if(compareOldPassword() && compareNewPasswords()){
            result = newPasswordText.getText();
            shell.dispose();
        }
    }
    
    /**
     * Besides enabling or disabling OK, this recolors the fields just as the two checks do.
     */
    protected void checkPasswords(){
        if(compareOldPassword() && compareNewPasswords()){
            okButton.setEnabled(true);
        }else{
            okButton.setEnabled(false);
        }
    }
    
    protected boolean compareOldPassword(){
        if(oldPasswordText.getText() == null){
            return false;
        }
        // Exact, case-sensitive match: old password "Secret" with typed "secret" turns the field
        // red and returns false.
        if(oldPassword.equals(oldPasswordText.getText())){
            oldPasswordText.setForeground(black);
            return true;
        }else{
            oldPasswordText.setForeground(red);
        }
        
        return false;   
    }
    
    protected boolean compareNewPasswords(){
        String newPass = newPasswordText.getText();
        String confirmPass = confirmPasswordText.getText();
        
        // Two empty new fields count as equal, so an empty new password passes this check.
        if(newPass == null || confirmPass == null){
            return false;
        }
        if(newPass.equals(confirmPass)){
            newPasswordText.setForeground(black);
            confirmPasswordText.setForeground(black);
            return true;
        }else{
            newPasswordText.setForeground(red);
            confirmPasswordText.setForeground(red);
        }
        return false;
    }
}
