/*
 * A modal prompt dialog with a message label, a single-line text field and OK and Cancel buttons.
 * open builds a new shell and runs its own event loop until the shell is disposed, then returns
 * the text. OK or Enter returns the typed text, with empty text returned as null. Cancel or
 * closing the window returns null.
 */
package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Simple dialog to type in a message
 *
 */
public class Popup_TextBox extends Dialog
{
    private Text text;
    protected Shell shell;
    private String message = null;
    private String userText = null;
    /**
     * Screen position used when the two-argument constructor is called.
     */
    private int x = 200;
    private int y = 200;

    public Popup_TextBox(Shell parent, String message)
    {
        super(parent, 0);
        this.message = message;
    }
    
    public Popup_TextBox(Shell parent, String message, int x, int y)
    {
        super(parent, 0);
        this.message = message;
        this.x = x;
        this.y = y;
    }

    /**
     * 
     * @return The entered text, or null if empty or cancelled
     */
    public String open()
    {
        // Reset so a reopened dialog never returns the previous answer.
        userText = null;
        createContents();
        shell.setLocation(this.x, this.y);
        
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Nested event loop: open returns only after close() disposes the shell or the user closes
        // it from the title bar, in which case userText stays null.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        return userText;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents()
    {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        // Fixed size, and every child below uses absolute bounds with no layout manager.
        shell.setSize(331, 177);
        shell.setText("SWT Dialog");
        
        Label promptLabel = new Label(shell, SWT.NONE);
        promptLabel.setBounds(10, 25, 305, 43);
        promptLabel.setText(message);
        
        text = new Text(shell, SWT.BORDER);
        text.setBounds(10, 85, 305, 19);
        text.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e)
            {
                // Enter, checked on key release, commits just like OK. Both turn empty text into
                // null, so the caller cannot tell empty input from a cancel.
                if ( e.keyCode == SWT.CR )
                {
                    userText = text.getText();
                    if(userText.equals(""))
                        userText = null;
                    close();
                }
            }
        });
        
        Button btnOk = new Button(shell, SWT.NONE);
        btnOk.setBounds(192, 110, 60, 23);
        btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                userText = text.getText();
                if(userText.equals(""))
                    userText = null;
                close();
            }
        });
        btnOk.setText(Messages.getString("Popup_TextBox.4")); //$NON-NLS-1$
        
        Button btnCancel = new Button(shell, SWT.NONE);
        btnCancel.setBounds(258, 110, 60, 23);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Cancel always gives null, whatever was typed.
                userText = null;
                close();
            }
        });
        btnCancel.setText(Messages.getString("Popup_TextBox.3")); //$NON-NLS-1$
    }

    /**
     * Disposing the shell is what ends the loop in open.
     */
    private void close()
    {
        shell.dispose();
        
    }
}
