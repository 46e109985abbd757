/*
 * Saves one selected mail to a file chosen in a save dialog. The file holds the mail's reaction
 * header followed by its body, the dialog filter is .html or .txt depending on the mail's HTML
 * flag, and the suggested name is derived from the subject. An existing file is overwritten only
 * after the user confirms, write errors are shown in an error dialog, and the last successfully
 * saved path is offered as the dialog's filter path next time.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.utils.SystemUtils;
import com.miberex.daisho.email.util.EmailReactionUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SaveEmailAs implements IEmailFunction
{
    private final static String DIALOG_TITLE = Messages.getString("SaveEmailAs.0");
    /**
     * \W matches any character that is not a letter, digit or underscore.
     */
    private static final String FILENAME_REGEX = "\\W";
    private static final String OVERWRITE_TITLE = Messages.getString("SaveEmailAs.2");
    private static final String OVERWRITE_MESSAGE = Messages.getString("SaveEmailAs.3");
    private static final String[] HTML_NAME = { "Html (*.html)" };
    private static final String[] TEXT_NAME = { Messages.getString("SaveEmailAs.5") };
    private static final String[] HTML_FILTER = { "*.html" };
    private static final String[] TEXT_FILTER = { "*.txt" };
    
    /**
     * Static, so the remembered path is shared by all instances while the program runs; it starts
     * at the user's home directory.
     */
    private static String lastPath = SystemUtils.getHomeDirectory();
    
    /**
     * Error text of the last write, or null if it succeeded.
     */
    private String saveError;
    
    
    
    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        DO_Mail mail = p_mailList.get(0);
        saveEmail(mail, p_shell);       
    }

    private void saveEmail(DO_Mail p_mail, Shell p_shell)
    {
        FileDialog dialog = setupFileDialog(p_mail, p_shell);
        
        // Path asked for in dialog, overwriting confirmed separately
        String path = dialog.open();
        
        if (canSaveToPath(path, p_shell))
        {
            // This overload resets and then sets saveError, so the field must be read right after
            // this call.
            saveEmail(p_mail, path);
            // Remembered only after a confirmed save succeeds; cancelling or a failed write keeps
            // the previous path.
            if (saveError != null)
            {
                MessageDialog.openError(p_shell, DIALOG_TITLE, saveError);
            }
            else
            {
                lastPath = path;
            }
        }
    }

    private String getSuggestedFileName(DO_Mail p_mail)
    {
        // Spaces and punctuation are stripped, e.g. subject " Re: Q3 plan " becomes "ReQ3plan"; a
        // subject made only of punctuation yields an empty suggested name.
        String name = p_mail.getSubject().trim();
        return name.replaceAll(FILENAME_REGEX, "");
    }

    private FileDialog setupFileDialog(DO_Mail p_mail, Shell p_shell)
    {
        FileDialog dialog = new FileDialog(p_shell, SWT.SAVE);
        
        // Title of dialog
        dialog.setText(DIALOG_TITLE);
        
        // File type extensions according to email type
        String fileName = getSuggestedFileName(p_mail);
        String[] extensions = getFilterExtensions(p_mail);
        String[] names = getFilterNames(p_mail);

        dialog.setFileName(fileName);
        dialog.setFilterExtensions(extensions);
        dialog.setFilterNames(names);
        dialog.setFilterPath(lastPath);
               
        return dialog;
    }

    private String[] getFilterNames(DO_Mail p_mail)
    {
        if (p_mail.isHtml())
        {
            return HTML_NAME;
        }
        return TEXT_NAME;
    }

    private String[] getFilterExtensions(DO_Mail p_mail)
    {
        if (p_mail.isHtml())
        {
            return HTML_FILTER;
        }
        
        return TEXT_FILTER;
    }

    
    private boolean canSaveToPath(String p_path, Shell p_shell)
    {
        // A null path means the dialog was cancelled, and nothing is written.
        if (p_path != null)
        {
            File file = new File(p_path);
            
            if (file.exists())
            {
                return canOverwriteFile(p_path, p_shell);
            }
            
            return true;
        }
        
        return false;
    }
    
    private boolean canOverwriteFile(String p_path, Shell p_shell)
    {
        // The chosen path is substituted into OVERWRITE_MESSAGE with String.format; answering no
        // cancels the save.
        String message = String.format(OVERWRITE_MESSAGE, p_path);
        return MessageDialog.openQuestion(p_shell, OVERWRITE_TITLE, message);
    }    
    
    private void saveEmail(DO_Mail p_mail, String p_path)
    {
        String message = getMessageText(p_mail);
        writeToFile(message, p_path);
    }

    private String getMessageText(DO_Mail p_mail)
    {
        // The saved text starts with the same reaction header used when quoting in replies,
        // directly followed by the raw body, HTML markup included.
        String mailContent = EmailReactionUtil.getReactionHeader(p_mail);
        mailContent = mailContent + p_mail.getMessage();
        
        return mailContent;   
    }

    private void writeToFile(String p_message, String p_path)
    {
        FileWriter writer = null;
        // Cleared before each write so an earlier failure does not carry over into this result.
        saveError = null;
        try
        {
            // Uses the platform default encoding; on an IOException the error is logged and kept
            // for the caller, and the writer is not closed.
            writer = new FileWriter(p_path);
            writer.write(p_message);
            writer.close();
        }
        catch (IOException e)
        {
            Logger.getLogger(SaveEmailAs.class).error(e.getMessage(), e);
            saveError = e.toString();
        }
    }


    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        // Saving works on one mail at a time; any other count is rejected.
        if (p_mailList.size() == 1)
        {
            return true;
        }
        return false;
    }
}
