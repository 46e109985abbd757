/*
 * Prints one selected mail by handing it to a print provider fixed at construction, so callers can
 * pass in another implementation. The default provider opens the email detail view in the email
 * perspective and lets that view print the mail. isValidSelection limits the function to exactly
 * one mail.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class PrintEmail implements IEmailFunction
{
    
    public static interface EmailPrintProvider
    {
        public void print(DO_Mail p_mail);
    }
    
    public static class DefaultEmailPrintProvider implements EmailPrintProvider
    {
        /**
         * Looked up on every print, since an earlier view may have been closed.
         */
        EmailDetailView m_detailView = null;
        
        @Override
        public void print(DO_Mail p_mail)
        {
            m_detailView = null;
            if (m_detailView == null)
            {
                try
                {
                    // The returned view part is cast to EmailDetailView, so E_View.EMAIL_DETAIL
                    // must resolve to that class.
                    m_detailView = (EmailDetailView) WorkbenchUtils.showView(E_Perspective.EMAIL, 
                        E_View.EMAIL_DETAIL);
                }
                catch (WorkbenchException e)
                {
                }
            }
            
            m_detailView.print(p_mail);     
        }
    }

    
    final EmailPrintProvider printProvider;
    
    public PrintEmail()
    {
        this(new DefaultEmailPrintProvider());
    }
    
    public PrintEmail(EmailPrintProvider p_printProvider)
    {
        this.printProvider = p_printProvider;
    }

    
    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        // Only the first mail is printed; callers are expected to check isValidSelection, which
        // accepts exactly one mail.
        DO_Mail mail = p_mailList.get(0);
        printProvider.print(mail);
    }

    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        if (p_mailList.size()==1)
        {
            return true;
        }
        return false;
    }
}
