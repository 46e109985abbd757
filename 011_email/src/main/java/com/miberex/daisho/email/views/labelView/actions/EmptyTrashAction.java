/*
 * Permanently deletes mails that match the predefined trash filter: either all of them or, when
 * days is zero or more, only those older than that many days. run asks for confirmation, builds
 * the filter, stores it in a field and suspends the mail handler's type listener notifications. It
 * then runs itself in a forked, cancelable progress dialog; afterwards listeners are restarted
 * with a single bulk-update notification. delete does the per-object work and reports progress.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.lang.reflect.InvocationTargetException;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EmptyTrashAction extends Action implements IRunnableWithProgress {

	
	private DH_Mail_Handler handler = DH_Mail_Handler.getInstance();
	private DO_Mail_Type type = DO_Mail_Type.getInstance();
	private FilterExpr filter;
	/**
	 * A negative value means the whole trash; zero or more limits deletion to mails older than
	 * that many days.
	 */
	int days;
	
	public EmptyTrashAction() {
		setText(Messages.getString("EmptyTrashAction.0")); //$NON-NLS-1$
		days = -1;
	}
	
	public EmptyTrashAction(int days) {
		setText(String.format(Messages.getString("EmptyTrashAction.5"), days)); //$NON-NLS-1$
		this.days = days;
	}
	
	@Override
	public void run() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
		boolean delete = false;
		
		// The two prompts differ only in that the age-limited case names the day count.
		if(days < 0)
			delete = MessageDialog.openQuestion(shell, Messages.getString("EmptyTrashAction.1"),  //$NON-NLS-1$
				Messages.getString("EmptyTrashAction.2") + //$NON-NLS-1$
				Messages.getString("EmptyTrashAction.3") + Messages.getString("EmptyTrashAction.4") );  //$NON-NLS-1$ //$NON-NLS-2$
		else
			delete = MessageDialog.openQuestion(shell, Messages.getString("EmptyTrashAction.1"),  //$NON-NLS-1$
					String.format(Messages.getString("EmptyTrashAction.6") + Messages.getString("EmptyTrashAction.7"), days) + Messages.getString("EmptyTrashAction.8") + Messages.getString("EmptyTrashAction.3") + Messages.getString("EmptyTrashAction.9") );  //$NON-NLS-1$ //$NON-NLS-2$
		
		if (delete){
			
			FilterExpr filter = E_PredefinedTag.TRASH.getFilterExprForFilter();
			FilterExpr dateFilter = null;
			if(days >= 0){
				GregorianCalendar cutOffDate = new GregorianCalendar();
				// Adding a negative day count moves the cutoff back across month and year
				// boundaries as needed; with days at 30, the cutoff is this moment minus 30 days.
				cutOffDate.add( GregorianCalendar.DAY_OF_MONTH, -days);
				
				FilterExpr dateFilterRec  = new BLeafFilter( DO_Mail_Type.getInstance().getAttrType( DO_Mail_Type.E_DaishoMailAttr.RECEIVED.def.getAttrID()), E_FilterOp.LT, cutOffDate);
				FilterExpr dateFilterSent = new BLeafFilter( DO_Mail_Type.getInstance().getAttrType( DO_Mail_Type.E_DaishoMailAttr.SENT.def.getAttrID()), E_FilterOp.LT,cutOffDate);
				// A mail qualifies if either its received date or its sent date lies before the
				// cutoff; this is then combined with the trash filter by AND.
				dateFilter = new FilterComposition(dateFilterRec, E_LogOp.OR, dateFilterSent);
			}
			
			if(dateFilter != null)
				filter = new FilterComposition(filter, E_LogOp.AND, dateFilter);
			
			try {
				// Notifications stay off while deleting, so listeners are not called once per
				// mail; the single bulk notification afterwards lets them reload once.
				handler.stopTypeListenerNotifications();
				// The progress dialog calls run(IProgressMonitor) with no further arguments, so
				// the filter has to be passed through this field.
				this.filter = filter;
				// Forked, so the deletion runs outside the UI thread while the dialog stays
				// responsive; also cancelable.
				pmd.run(true, true, this);
				handler.startTypeListener_andNotifyForBulkUpdate(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setDays(int numOfDaysForDeleteFromTrash) {
		this.days = numOfDaysForDeleteFromTrash;
		this.setText(String.format(Messages.getString("EmptyTrashAction.5"), days)); //$NON-NLS-1$
	}
	
	public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {
		try {
			this.delete(type, filter, null, pMonitor);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}

	}

	public int delete(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source, IProgressMonitor pMonitor) throws DaishoDB_Exception {

		
		List<DO_DaishoObject> toBeDeleted = handler.getAll(objType, appliedFilter);
		
		// One unit of work is allotted per matching object, so 40 trash mails give 40 units.
		SubMonitor monitor = SubMonitor.convert(pMonitor, toBeDeleted.size());
		
		//Starting deletion
		
		int ret = 0;
		for (DO_DaishoObject obj : toBeDeleted) {

			monitor.setTaskName(Messages.getString("EmptyTrashAction.10") + (ret + 1) + Messages.getString("EmptyTrashAction.11") + toBeDeleted.size()); //$NON-NLS-1$ //$NON-NLS-2$

			handler.delete(obj, source);
			monitor.worked(1);

			ret++;

			// Cancellation is checked only after each deletion, so the current object is always
			// finished and is included in the returned count.
			if (monitor.isCanceled()) {
				break;
			}
		}
		return ret;
	}
}
