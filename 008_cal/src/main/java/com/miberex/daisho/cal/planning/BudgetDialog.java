/*
 * Modal dialog that edits one budget period (start date, end date, an amount and a unit) and saves
 * it through the budget handler. createDialogArea builds the form and fills it from the given
 * budget or from defaults. On OK, buttonPressed copies the widget values back into the budget,
 * fetches the context's budgets in the new date range and stores only when each of them pairs with
 * the new unit in one of the permitted ways. The dialog closes only when that check and the store
 * both succeed; otherwise it shows an error box or stays open.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Budget_Handler;
import com.miberex.daisho.core.business.obj.DO_Budget;
import com.miberex.daisho.core.business.obj.DO_Budget_Type;
import com.miberex.daisho.core.business.obj.DO_Budget_Type.E_DaishoBudgetAttr;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.codestable.Budget_Codestables;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate.E_DW_EntryDate_Role;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

public class BudgetDialog extends Dialog {

	/**
	 * Null means a new budget object is created on OK; otherwise this object is overwritten in
	 * place.
	 */
	private DO_Budget budget=null;
	/**
	 * Context the budget is attached to; when null on OK for an existing budget, the budget's own
	 * context is used.
	 */
	private DO_Context context=null;
	private String title="";
	private DW_Combo_CT_Fix combo;
	private DW_EntryDate entryDate;
	private DW_EntryDate entryDate_1;
	private Spinner spinner;
	/**
	 * Parent shell used for the error box; only the four-argument constructor sets it.
	 */
	private Shell shell;
	
	/**
	 * @wbp.parser.constructor
	 */
	
	
	public BudgetDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks input to the parent shell while open, and CLOSE gives the title bar
		// a close button.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);;
	}

	public BudgetDialog(Shell parentShell,String par_title,DO_Budget par_budget,DO_Context par_context){
		// Fields must be set before open(), since configureShell reads the title and
		// createDialogArea reads the budget.
		this(parentShell);
		title=par_title;
		budget=par_budget;
		context=par_context;
		shell=parentShell;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FormLayout());
		
		Label fromLabel = new Label(container, SWT.NONE);
		FormData fd_fromLabel = new FormData();
		fd_fromLabel.top = new FormAttachment(0, 5);
		fromLabel.setLayoutData(fd_fromLabel);
		fromLabel.setText(Messages.getString("BudgetDialog.1")); //$NON-NLS-1$

		try {
			// Start-date widget, initialised to now in the user's preferred date format.
			entryDate = new DW_EntryDate(container, SWT.NONE,new GregorianCalendar(),Core_Preferences.getInstance().getDateFormat(),E_DW_EntryDate_Role.ACT_AS_START);
			fd_fromLabel.right=new FormAttachment(entryDate,37,SWT.LEFT);
			fd_fromLabel.left = new FormAttachment(entryDate, 0, SWT.LEFT);
			FormData fd_entryDate = new FormData();
			fd_entryDate.top = new FormAttachment(fromLabel, 7, SWT.DEFAULT);
			fd_entryDate.left=new FormAttachment(0,21);
			fd_entryDate.right=new FormAttachment(0,115);
			entryDate.setLayoutData(fd_entryDate);
		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}
		Label toLabel = new Label(container, SWT.NONE);
		FormData fd_toLabel = new FormData();
		fd_toLabel.top = new FormAttachment(0, 5);
		fd_toLabel.right = new FormAttachment(0, 157);
		fd_toLabel.left = new FormAttachment(0, 140);
		toLabel.setLayoutData(fd_toLabel);
		toLabel.setText(Messages.getString("BudgetDialog.2")); //$NON-NLS-1$
		try {
			// End-date widget; it and the start widget are linked both ways, end to start here and
			// start to end after layout.
			entryDate_1 = new DW_EntryDate(container, SWT.NONE,new GregorianCalendar(),Core_Preferences.getInstance().getDateFormat(),E_DW_EntryDate_Role.ACT_AS_END);
			entryDate_1.setCorresp_StartWiget(entryDate);
			FormData fd_entryDate_1 = new FormData();
			fd_entryDate_1.right = new FormAttachment(0, 255);
			fd_entryDate_1.bottom = new FormAttachment(entryDate, 33, SWT.TOP);
			fd_entryDate_1.top = new FormAttachment(entryDate, 0, SWT.TOP);
			fd_entryDate_1.left = new FormAttachment(toLabel, 0, SWT.LEFT);
			entryDate_1.setLayoutData(fd_entryDate_1);
			entryDate.setCorresp_EndWiget(entryDate_1);
		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}
		
		Label budgetLabel = new Label(container, SWT.NONE);
		FormData fd_budgetLabel = new FormData();
		fd_budgetLabel.top = new FormAttachment(entryDate, 10, SWT.BOTTOM);
		fd_budgetLabel.right = new FormAttachment(entryDate, 97, SWT.LEFT);
		fd_budgetLabel.left = new FormAttachment(entryDate, 0, SWT.LEFT);
		budgetLabel.setLayoutData(fd_budgetLabel);
		budgetLabel.setText(Messages.getString("BudgetDialog.3")); //$NON-NLS-1$

		spinner = new Spinner(container, SWT.BORDER);
		// Default amount of 10 with a lower bound of 1; SWT clamps any selection to the spinner's
		// range, including values loaded from an existing budget.
		spinner.setSelection(10);
		spinner.setMinimum(1);
		FormData fd_spinner = new FormData();
		fd_spinner.top = new FormAttachment(budgetLabel, 5, SWT.BOTTOM);
		fd_spinner.right = new FormAttachment(budgetLabel, 47, SWT.LEFT);
		fd_spinner.left = new FormAttachment(budgetLabel, 0, SWT.LEFT);
		spinner.setLayoutData(fd_spinner);
		
		Label budgetLabel_1 = new Label(container,SWT.NONE);
		FormData fd_budgetLabel_1 = new FormData();
		fd_budgetLabel_1.top = new FormAttachment(entryDate, 10, SWT.BOTTOM);
		fd_budgetLabel_1.right = new FormAttachment(entryDate_1, 29, SWT.LEFT);
		fd_budgetLabel_1.left = new FormAttachment(entryDate_1, 0, SWT.LEFT);
		budgetLabel_1.setLayoutData(fd_budgetLabel_1);
		budgetLabel_1.setText(Messages.getString("BudgetDialog.4")); //$NON-NLS-1$
		
		combo = new DW_Combo_CT_Fix(container, SWT.BORDER);
		combo.setCodestable(Budget_Codestables.getInstance().getCodestable(Budget_Codestables.UNIT));
		FormData fd_combo = new FormData();
		fd_combo.top = new FormAttachment(budgetLabel_1, 5, SWT.DEFAULT);
		fd_combo.right = new FormAttachment(0, 260);
		fd_combo.left = new FormAttachment(budgetLabel_1, 0, SWT.LEFT);
		
		combo.setLayoutData(fd_combo);
		// Edit mode: show the stored start, end, amount and unit.
		if(budget!=null){
			entryDate.setSelectedDay(budget.getStart());
			entryDate_1.setSelectedDay(budget.getEnd());
			spinner.setSelection(budget.getValue());
			combo.selectByCode(budget.getUnitKey().code().toString()); //$NON-NLS-1$
		}
		else{
			// New budget defaults to today through one month later; Calendar clamps the day, so
			// January 31 gives the last day of February.
			GregorianCalendar today=new GregorianCalendar();
			entryDate.setSelectedDay(today);
			GregorianCalendar end=(GregorianCalendar) today.clone();
			end.add(Calendar.MONTH, 1);
			entryDate_1.setSelectedDay(end);
			combo.selectByCode(E_Budget_Entry_Type.WORK_WEEK.code().toString()); //$NON-NLS-1$
			
		}
		// Binds the F1 help context id to the dialog shell.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.miberex.daisho.cal.BudgetDialogID"); //$NON-NLS-1$
		
		return container;
	}
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("BudgetDialog.11"), //$NON-NLS-1$
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.getString("BudgetDialog.0"), false); //$NON-NLS-1$
	}
	/**
	 * Return the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		// Fixed pixel size that fits the two date fields side by side.
		return new Point(283, 202);
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Title is empty when the one-argument constructor was used.
		newShell.setText(title);
	}
	@Override
	protected void buttonPressed(int buttonId) {
		/**
		 * This code calculates if we are inserting another budget-phase with the same unit in the active project.
		 */
		int res=0;
		// Only OK runs the check and store; for any other button res stays 0 and the default
		// handling closes the dialog.
		if(buttonId == IDialogConstants.OK_ID){
			if(budget==null){
				budget=(DO_Budget) DO_Budget_Type.getInstance().createNewObj();				
			}else{
				// when we are updating the budget-element, we update the time.
				
				if(context==null){
					
					// Existing budget opened without a context keeps the context it already has.
					context=budget.getContext();
				}
				
			}
			budget.setContext(context.getPrimaryKey());
			budget.setStart(entryDate.getStart_date());
			// Start is read with getStart_date and end with getSelectedDay of the respective
			// widgets.
			budget.setEnd(entryDate_1.getSelectedDay());
			
			budget.setValue(spinner.getSelection());
			
			budget.setUnit(combo.getSelectedObj().getIntCode());
			
			DO_Budget_Type objType=DO_Budget_Type.getInstance();
			// Date filter over the budget's START and END attributes for the new range, used to
			// fetch the context's budgets in that range.
			FilterExpr f1=DT_Utils.generateDateFilter(budget.getStart(), budget.getEnd(),E_DaishoBudgetAttr.START.def.createAttrType(objType),E_DaishoBudgetAttr.END.def.createAttrType(objType));
			List<DO_Budget> budgets=context.getBudgets(f1);
			// Here res=1 means "run the unit check"; both branches set it.
			if(budgets.size()==0){
				res=1;
			}
		else{
			res=1;
			for(DO_Budget temp:budgets){
				// If the budget being edited is itself among the overlapping ones, it is left out
				// of the unit check against the other budgets.
				if(temp.getPrimaryKey().equals(budget.getPrimaryKey())){
					// Removal goes to a copy, so the list returned by getBudgets is left
					// unchanged; only the first match is removed.
					budgets=new ArrayList<DO_Budget>(budgets);
					budgets.remove(temp);
					break;
				}
			}
		}
		
		// From here res flips meaning: 0 means allowed, 1 means conflict. An empty list skips the
		// loop and leaves 0, so a budget with no neighbours is stored.
		if(res!=0){
			res=0;
			for(DO_Budget bud:budgets)
			{
				// An overlapping budget is tolerated only when its unit and the new unit form one
				// of the two permitted pairs; the first other pairing sets res=1 and stops.
				// Example: neighbours [A, self] become [A], and if A passes the pair test res
				// stays 0.
				if( (bud.getUnit().equals(Messages.getString("BudgetDialog.12")) && budget.getUnit().equals(Messages.getString("BudgetDialog.13"))) || //$NON-NLS-1$ //$NON-NLS-2$
						(bud.getUnit().equals(Messages.getString("BudgetDialog.14")) && budget.getUnit().equals(Messages.getString("BudgetDialog.15"))) //$NON-NLS-1$ //$NON-NLS-2$
									)
					{
						continue;}
				else{
					res=1;
					break;
				}						
						
			}
		}
				DH_Budget_Handler handler=DH_Budget_Handler.getInstance();
				// The budget is stored with a null second argument. On a store error the dialog
				// stays open.
				if(res==0)
				{
					try {
						// A store failure sets res=1 so the dialog stays open with the entered
						// values.
						handler.store(budget, null);
						
					} catch (DaishoDB_Exception e) {
						e.printStackTrace();
						res=1;
					} catch (Exception e) {
						// Any other exception likewise keeps the dialog open.
						res=1;
					}
				}
				else
				{
					// Conflict: report it and keep the dialog open so the user can change dates or
					// unit.
					MessageBox mb=new MessageBox(shell,SWT.ICON_ERROR|SWT.OK|SWT.PRIMARY_MODAL|SWT.ON_TOP);
					mb.setMessage(Messages.getString("BudgetDialog.17")); //$NON-NLS-1$
					mb.open();
				}
			}
		// Reached for every button; only res 0 lets the dialog close.
		if(res==0){
			super.buttonPressed(buttonId);
		}
		
	
	}

}
