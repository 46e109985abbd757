/*
 * Opens a blank composer for the current work environment's default account, or shows an error
 * dialog when no configuration can be found.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.net.config.ConfigurationException;
import com.miberex.daisho.email.net.config.EmailConfigurator;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens an empty email editor with the current work environment and its default account.
 */
public class ComposeEmailFunction implements IEmailFunction
{
    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        try
        {
            EmailConfigurator config = new EmailConfigurator();
            DO_WorkEnvironment env = config.getCurrentWorkEnvironment();
            // The environment found once is reused for the account lookup, so both belong to the
            // same environment; without a default account the call throws and no editor opens.
            DO_EmailAccount account = config.getDefaultEmailAccount(env);
            new EmailEditor(env, account, false).open();
        }
        catch (ConfigurationException e)
        {
            // The dialog shows the exception's own message, e.g. the no-default-account text.
            MessageDialog.openError(p_shell, Messages.getString("ComposeEmailFunction.0"), e.getMessage()); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        // Composing needs no selection.
        return true;
    }
}
