/*
 * Saves the selected mail to a file chosen in a save dialog, writing the reaction header followed
 * by the raw message body. The subject, stripped of path and wildcard characters, is offered as
 * the default name. The filter is *.html or *.txt, depending on whether the mail is HTML.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.Activator;
import com.swtdesigner.ResourceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SaveEmailAsAction extends AbstractEmailAction
{
	public SaveEmailAsAction(ISelectionProvider provider)
	{
		super(provider);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/save-as_16-px_K3.png"));
		setText(Messages.getString("SaveEmailAsAction.0"));
	}
	
	@Override
	public void run()
	{
		// Any exception from the dialog and save path is printed and swallowed here.
		try
		{
			openSaveEmailAsFileDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void openSaveEmailAsFileDialog()
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		DO_Mail email = getSelectedEmail();

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);

		dialog.setText("Save As...");

		String fileName = email.getSubject().trim();
		
		String body = EmailReactionUtil.getReactionHeader( email );
		// The body is written unchanged, so an HTML mail is saved as its markup with the header in
		// front.
		body += email.getMessage();

		String[] list = new String[1];
		if (email.isHtml())
		{
			list[0] = new String("*.html");
		}
		else
		{
			list[0] = new String("*.txt");
		}

		String result = ""; //$NON-NLS-1$
		
		// Drops each of \ / : ? * " < > |; for example, the subject 'Re: a/b?' becomes 'Re ab'.
		for ( int i = 0; i < fileName.length(); i++ )
		{
			if ( fileName.charAt(i) != '\\' && fileName.charAt(i) != '/' && fileName.charAt(i) != ':' &&
				 fileName.charAt(i) != '?' && fileName.charAt(i) != '*' && fileName.charAt(i) != '"' &&
				 fileName.charAt(i) != '<' && fileName.charAt(i) != '>' && fileName.charAt(i) != '|' )
			{
				result += fileName.charAt(i);
			}
		}
		
		fileName = result;
		
		dialog.setFilterExtensions(list);
		dialog.setFileName(fileName);

		fileName = dialog.getFileName();
		String path = dialog.open();

		// A cancelled dialog returns null, and nothing is written.
		if ((path != null) && (path.length() > 0))
		{
			File file = new File(path);

			boolean exist = file.exists();
			if (!exist)
			{
				try
				{
					// FileWriter encodes the body with the platform default charset.
					FileWriter fileWriter = new FileWriter(file);
					BufferedWriter out = new BufferedWriter(fileWriter);
					out.write(body);
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{

				// For an existing file the user must confirm overwriting; declining reopens the
				// dialog by calling this method again, which rebuilds the body and the suggested
				// name from the current selection.
				if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.getString("SaveEmailAsAction.1"), Messages
						.getString("SaveEmailAsAction.2")))
				{
					try
					{
						FileWriter fileWriter = new FileWriter(file);
						BufferedWriter out = new BufferedWriter(fileWriter);
						out.write(body);
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
					openSaveEmailAsFileDialog();
			}
		}
	}
}
