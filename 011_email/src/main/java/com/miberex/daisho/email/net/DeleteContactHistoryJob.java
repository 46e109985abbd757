/*
 * Background job that deletes the automatically generated contact histories and then tells the
 * history handler about the bulk change. run does the deletion under a SubMonitor and returns
 * either OK or an ErrorStatus that wraps the exception. notifyHandlers posts the handler call to
 * the SWT display thread with asyncExec, so the job thread does not wait for the UI.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.jobs.ErrorStatus;
import com.miberex.daisho.jobs.Job;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public class DeleteContactHistoryJob extends Job
{
	private static final Logger log = Logger.getLogger(DeleteContactHistoryJob.class);
	private static final DH_ContactsHistory_Handler historyHandler = DH_ContactsHistory_Handler.getInstance();
	
	public DeleteContactHistoryJob( String id, String name )
	{
		super( id, name );	
	}
	
	@Override
	public IStatus run(IProgressMonitor progressMonitor)
	{
		try 
		{
			SubMonitor monitor = SubMonitor.convert(progressMonitor, 105);
			
			historyHandler.deleteAutomaticallyGeneratedHistories();
			monitor.setTaskName( Messages.getString("DeleteContactHistoryJob.0") ) ;
			
			return Status.OK_STATUS;
		}
		catch (Exception e)
		{
			log.error( e.getMessage(), e );
			notifyHandlers();
			return new ErrorStatus( e );
		}
		finally
		{
			// Runs on success and on failure, so the handler is notified even when the deletion
			// throws.
			notifyHandlers();
		}
	}
	
	private void notifyHandlers()
	{
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				DH_ContactsHistory_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
			}			
		});
	}
}
