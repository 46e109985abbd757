/*
 * Eclipse view that hosts the monthly planning widget and supplies the actions that drive it.
 * init, which Eclipse runs before building the controls, restores the sash proportions from the
 * memento. createLockablePartControl then builds CompPlanningMonth, applies those proportions to
 * its CompBudget and creates the actions, and saveState writes the current proportions back. The
 * navigation actions shift the budget widget's start date, the row actions switch its layout, and
 * a part listener forwards this view's activation and deactivation to the planning widget.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.actions.NewBudgetAction;
import com.miberex.daisho.cal.actions.NewContextAction;
import com.miberex.daisho.gui_core.help.CalendarPlanningHelpAction;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.listeners.PartAdapter;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.swtdesigner.ResourceManager;

import java.util.GregorianCalendar;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * View core class, allowing user to define the planning view.
 * 
 */
public class Plan_View extends AbstractLockableViewPart {

	/**
	 * Memento keys. One child node holds the two sash weights under NUMERATOR and DENOMINATOR,
	 * which are just the first and second weight, not a fraction.
	 */
	private static final String SASH_WEIGHTS = "sash.weights";
	
	private static final String NUMERATOR = "numerator";
	
	private static final String DENOMINATOR = "denominator";
	
	/**
	 * SashForm proportions 
	 */
	private int[] sashWeights = { 1, 1 };

	private NewContextAction newContextAction;

	private NewBudgetAction newBudgetAction;

	/**
	 * Action to switch the budget display to single row view.
	 */
	private Action singleRowAction;

	/**
	 * Action to switch the budget display to double row view.
	 */
	private Action doubleRowAction;

	/**
	 * Action to scan forward space.
	 */
	private Action nextAction;

	/**
	 * Action to scan back in space.
	 */
	private Action previousAction;

	/**
	 * Widget used to display budget plans.
	 */
	private CompBudget compPlan;

	/**
	 * Action for context specific help...
	 */
	private Action helpAction;

	/**
	 * Monthly planning widget holding the budget composite.
	 */
	private CompPlanningMonth compPlanningMonth;

	/**
	 * Setup the composite
	 * 
	 * @param parent
	 */
	public void createLockablePartControl(Composite parent) {

		parent.setLayout(new FillLayout());

		compPlanningMonth = new CompPlanningMonth(parent, SWT.NONE);

		// The budget widget is owned by the month widget and compPlan only refers to it. The
		// weights restored in init, or the default 1:1, are applied here.
		compPlan = compPlanningMonth.getCompBudget();
		compPlan.setSashWeights(sashWeights);
		
		// Create Actions
		createActions();

		// The page reports activation for every part, so PartListener compares the part against
		// this view before acting.
		getSite().getPage().addPartListener(new PartListener());
	}

	/**
	 * Create the navigation, view, help and creation actions.
	 */
	private void createActions() {

		previousAction = new Action(Messages.getString("Plan_View.0")) {
			@Override
			public void run() {
				// Move back one month for time units 1 and 3, else one week
				GregorianCalendar nextDate = compPlan.getStart_date();
				// Time units 1 and 3 step by a calendar month and all others by seven days. A
				// month step clamps the day, so a start of 31 March moves back to 28 February in a
				// non-leap year, while a week step moves 10 March to 3 March.
				switch (compPlan.getTimeUnit()) {
				case 1:
				case 3:
					nextDate.add(GregorianCalendar.MONTH, -1);
					break;
				default:
					nextDate.add(GregorianCalendar.DAY_OF_YEAR, -7);
					break;
				}
				compPlan.setSelectedDay(nextDate);
			}
		};

		previousAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(Daisho_Calendar.getDefault(),
						"images/previous.png"));

		nextAction = new Action(Messages.getString("Plan_View.2")) {
			@Override
			public void run() {
				// Move forward one month for time units 1 and 3, else one week
				GregorianCalendar nextDate = compPlan.getStart_date();
				// Same unit rule as previousAction with the sign reversed; for example, 31 January
				// plus one month gives 28 or 29 February.
				switch (compPlan.getTimeUnit()) {
				case 1:
				case 3:
					nextDate.add(GregorianCalendar.MONTH, 1);
					break;
				default:
					nextDate.add(GregorianCalendar.DAY_OF_YEAR, 7);
					break;
				}
				compPlan.setSelectedDay(nextDate);
			}
		};

		nextAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(Daisho_Calendar.getDefault(),
						"images/next.png"));

		singleRowAction = new Action(
				"4") { //$NON-NLS-1$
			@Override
			public void run() {
				// true selects the single-row layout; doubleRowAction below passes false for the
				// double-row one.
				compPlan.changeView(true);
			}
		};

		singleRowAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(Daisho_Calendar.getDefault(),
						"images/budget-single-row.png"));

		singleRowAction.setToolTipText(Messages.getString("Plan_View.1")); //$NON-NLS-1$

		doubleRowAction = new Action(
				"8") { //$NON-NLS-1$
			@Override
			public void run() {
				compPlan.changeView(false);
			}
		};

		doubleRowAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(Daisho_Calendar.getDefault(),
						"images/budget-double-row.png"));

		doubleRowAction.setToolTipText(Messages.getString("Plan_View.3")); //$NON-NLS-1$

		helpAction = new CalendarPlanningHelpAction();

		newBudgetAction = new NewBudgetAction();
		newBudgetAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(Daisho_Calendar.getDefault(),
						"images/new.png"));

		newContextAction = new NewContextAction();
		newContextAction.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(Daisho_Calendar.getDefault(),
						"images/context.png"));

	}

	public Action getNewBudget() {
		return newBudgetAction;
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// A null memento means no saved state, and a missing child keeps the default weights, so
		// the first opening shows an even 1:1 split.
		if (memento != null) {
			IMemento m = memento.getChild(SASH_WEIGHTS);
			if (m != null) {
				int numerator = m.getInteger(NUMERATOR).intValue();
				int denominator = m.getInteger(DENOMINATOR).intValue();
				sashWeights = new int[] {numerator, denominator};
			}
		}
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Reads the live weights from the budget widget so a sash the user dragged survives a
		// restart. Only the first two entries are stored, matching the two-element array that init
		// rebuilds.
		int[] weights = compPlan.getSashWeights();
		IMemento m = memento.createChild(SASH_WEIGHTS);
		if (m != null) {
			m.putInteger(NUMERATOR, weights[0]);
			m.putInteger(DENOMINATOR, weights[1]);
		}
	}
	
	private class PartListener extends PartAdapter {
		public void partActivated(IWorkbenchPart part) {
			if (part == Plan_View.this) {
				// Activation maps to focusGained and deactivation to focusLost on the month
				// widget, not on compPlan.
				compPlanningMonth.focusGained();
			}
		}
		
		public void partDeactivated(IWorkbenchPart part) {
			if(part == Plan_View.this) {
				compPlanningMonth.focusLost();
			}
		}
	}

	public Action getPreviousAction() {
		return previousAction;
	}

	public Action getNextAction() {
		return nextAction;
	}

	public Action getSingleRowAction() {
		return singleRowAction;
	}

	public Action getDoubleRowAction() {
		return doubleRowAction;
	}

	/**
	 * Action for context specific help...
	 * 
	 * @return {@link Action}
	 */
	public Action getHelp() {
		return helpAction;
	}

	/**
	 * @see com.miberex.daisho.gui_core.trial.AbstractLockableViewPart:getHelpContext()
	 */
	protected HelpContext getHelpContext() {
		// Constant help context returned for this planning view.
		return HelpContext.CALENDAR_PLANNING;
	}
}
