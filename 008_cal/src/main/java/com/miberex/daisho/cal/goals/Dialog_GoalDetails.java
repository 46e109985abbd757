package com.miberex.daisho.cal.goals;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;
import com.miberex.daisho.core.business.obj.DO_Goal_Type.E_DaishoGoalAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.widgets.DW_ContextSelection;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.DW_Weight;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog is used to show details of a goal when editing. Also it can be
 * used to create goals.
 *
 */
public class Dialog_GoalDetails extends Dialog {

	public static final String PROJECT = Messages.getString("Dialog_GoalDetails.1");
	public static final String MILESTONE = Messages.getString("Dialog_GoalDetails.17");

	/**
	 * The list of attribute widgets to process (load and save).
	 */
	private ArrayList<IDaishoWidget> widgetlist;
	private final DO_Goal goal;
	private final DO_Goal superGoal;

	private Label mainGoalText;
	private DW_Text descriptionText;
	private DW_Text measureText;
	private DW_EntryDate dueText;
	private DW_ContextSelection contextText;
	private DW_Weight weightCombo;
	private Button goalAchievedCheckBox;
	private DW_EntryDate goalAchievedDate;
	private DW_Text noteText;
	private DO_Context predefinedContext;

	/**
	 * Position where the goal will appear. It is set even if this dialog is
	 * used for editing an existing goal.
	 */
	private final int position;
	private String dateFormat;
	private boolean stored;

	private static final SelectionService selectionService = SelectionService.getInstance();

	/**
	 * Create a dialog to create a new sub goal with a given position and empty
	 * description. The context is taken from the current selection.
	 *
	 * @param parentShell
	 *            the shell to parent the dialog
	 * @param superGoal
	 *            the super goal to which the new goal will belong.
	 * @param position
	 *            the position where the new Goal will appear.
	 */
	public Dialog_GoalDetails(Shell parentShell, DO_Goal superGoal, int position) {
		super(parentShell);
		// The shell style is a raw SWT bit mask; every constructor passes the same value so all
		// dialogs of this class look alike.
		setShellStyle(32832);
		this.superGoal = superGoal;
		// A fresh goal is created here, so OK always stores a new object rather than editing one;
		// the super goal is linked before the dialog area is built because the labels and date
		// limits read it.
		goal = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();
		goal.setSuperGoal(superGoal);
		goal.setContext(selectionService.getSelectedContext());
		this.position = position;
	}

	/**
	 * Create a dialog to create a new Goal with a given position, and empty
	 * description. The super goal will not be set and also the context not
	 * predefined.
	 *
	 * @param parentShell
	 *            the shell to parent the dialog
	 * @param position
	 *            the position where the new Goal will appear.
	 */
	public Dialog_GoalDetails(Shell parentShell, int position) {
		this(parentShell, position, null);
	}

	/**
	 * Create a dialog to create a new main goal with a given position and
	 * description. The context is taken from the current selection.
	 *
	 * @param parentShell
	 *            the shell to parent the dialog
	 * @param position
	 *            the position where the new Goal will appear.
	 * @param description
	 *            the goal description (can be NULL)
	 */
	public Dialog_GoalDetails(Shell parentShell, int position, String description) {
		// Unlike the sub goal constructor, no super goal is set, so the header row is disabled and
		// the shell shows the project title and image.
		super(parentShell);
		setShellStyle(32832);
		superGoal = null;
		goal = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();
		goal.setContext(selectionService.getSelectedContext());
		if (description != null) {
			goal.setDesc(description);
		}
		this.position = position;
	}

	/**
	 * Create a dialog to create a new main goal with a given position and
	 * description. The context is taken from the current selection.
	 *
	 * If there is a predefined Context, then it will be set in the context
	 * widget.
	 *
	 * @param parentShell
	 *            the shell to parent the dialog
	 * @param position
	 *            the position where the new Goal will appear.
	 * @param description
	 *            the goal description (can be NULL)
	 * @param predefinedContext
	 *            the context where the new goal will appear.
	 */
	public Dialog_GoalDetails(Shell parentShell, int position, String description, DO_Context predefinedContext) {
		super(parentShell);
		setShellStyle(32832);
		superGoal = null;
		goal = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();
		// The context still comes from the selection; predefinedContext only overrides it later,
		// in attachAttributes, once the context widget exists.
		goal.setContext(selectionService.getSelectedContext());
		if (description != null) {
			goal.setDesc(description);
		}
		this.position = position;
		this.predefinedContext = predefinedContext;
	}

	/**
	 * Creates a dialog to edit an existing goal.
	 *
	 * @param parentShell
	 *            the shell to parent the dialog
	 * @param goal
	 *            the goal to edit.
	 */
	public Dialog_GoalDetails(Shell parentShell, DO_Goal goal) {
		super(parentShell);
		setShellStyle(32832);
		// In edit mode the goal's own position is kept, so OK writes the same position back.
		this.goal = goal;
		superGoal = goal.getSuperGoal();
		position = goal.getPosition();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Label descriptionLabel;
		Label measureLabel;
		Label dueLabel;
		Label contextLabel;
		Label weightLabel;
		Label noteLabel;
		final Font mainGoalFont;
		Label mainGoalLabel;
		Label horizontalRule;
		// The date format is read each time the area is built, so a preference change applies to
		// the next dialog opened.
		dateFormat = Core_Preferences.getInstance().getDateFormat(); 
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		container.setLayout(gridLayout);

		mainGoalLabel = new Label(container, SWT.NONE);
		mainGoalLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// The header reads PROJECT when the goal has no super goal or its super goal is a main
		// goal, and MILESTONE when it sits deeper.
		if (goal.getSuperGoal() == null || goal.getSuperGoal().isMainGoal()) {
			mainGoalLabel.setText(PROJECT);
		} else {
			mainGoalLabel.setText(MILESTONE);
		}

		mainGoalText = new Label(container, SWT.NONE);
		mainGoalText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

		FontData fontData = mainGoalText.getFont().getFontData()[0];
		// The derived font is owned by this dialog and has to be disposed; it is released when the
		// header label is disposed.
		mainGoalFont = new Font(mainGoalText.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.ITALIC | SWT.BOLD));
		mainGoalText.setFont(mainGoalFont);
		mainGoalLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				mainGoalFont.dispose();
			}
		});

		if (superGoal == null) {
			// Disable so the user sees it is not editable
			mainGoalLabel.setEnabled(false);
			mainGoalText.setEnabled(false);
		}

		horizontalRule = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_horizontalRule = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		horizontalRule.setLayoutData(gd_horizontalRule);

		descriptionLabel = new Label(container, SWT.NONE);
		GridData gd_descriptionLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		descriptionLabel.setLayoutData(gd_descriptionLabel);
		descriptionLabel.setAlignment(SWT.RIGHT);
		descriptionLabel.setText(Messages.getString("Dialog_GoalDetails.2")); //$NON-NLS-1$

		descriptionText = new DW_Text(container, SWT.BORDER);
		GridData gd_descriptionText = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		descriptionText.setLayoutData(gd_descriptionText);

		measureLabel = new Label(container, SWT.NONE);
		GridData gd_measureLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		measureLabel.setLayoutData(gd_measureLabel);
		measureLabel.setAlignment(SWT.CENTER);
		measureLabel.setText(Messages.getString("Dialog_GoalDetails.3")); //$NON-NLS-1$

		measureText = new DW_Text(container, SWT.BORDER);
		GridData gd_measureText = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		measureText.setLayoutData(gd_measureText);

		dueLabel = new Label(container, SWT.NONE);
		GridData gd_dueLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		dueLabel.setLayoutData(gd_dueLabel);
		dueLabel.setAlignment(SWT.CENTER);
		dueLabel.setText(Messages.getString("Dialog_GoalDetails.5")); //$NON-NLS-1$

		// An InvalidDateFormat here leaves dueText null or without limits, and attachAttributes
		// would then fail on it.
		try {
			if (!goal.isMainGoal()) {
				// A goal that is not a main goal is assumed to have a super goal; its due date is
				// handed to the widget.
				dueText = new DW_EntryDate(container, SWT.NONE, null, dateFormat, goal.getSuperGoal().getDue());
				dueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			} else {
				dueText = new DW_EntryDate(container, SWT.NONE, null, dateFormat);
			}
			dueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			// The lower bound is the latest due date among the nearest dated sub goals, so the
			// goal cannot fall due before them; with none, it is today.
			GregorianCalendar afterDT = getLatestDue(goal);
			if (afterDT == null) {
				dueText.setOnlyShowDaysAfterDT(new GregorianCalendar());
			} else {
				dueText.setOnlyShowDaysAfterDT(afterDT);
			}
			if (!goal.isMainGoal()) {
				// getFirstSuperGoalWithDueDate returns null when no ancestor has a due date, and
				// calling getDue on that null lands in the catch, which clears the upper bound.
				try {
					// No super goal with a due date: no upper limit
					GregorianCalendar due = getFirstSuperGoalWithDueDate(goal).getDue();
					dueText.setOnlyShowDaysBeforeDT(due);
				} catch (NullPointerException e) {
					dueText.setOnlyShowDaysBeforeDT(null);
				}
			}

		} 
		catch (InvalidDateFormat e) {
			e.printStackTrace();
		}

		// Empty labels pad the four-column grid so the next widgets start in the correct column.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		contextLabel = new Label(container, SWT.NONE);
		GridData gd_contextLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		contextLabel.setLayoutData(gd_contextLabel);
		contextLabel.setAlignment(SWT.RIGHT);
		contextLabel.setText(Messages.getString("Dialog_GoalDetails.14"));

		contextText = new DW_ContextSelection(container, SWT.NONE);
		GridData gd_contextText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		contextText.setLayoutData(gd_contextText);

		weightLabel = new Label(container, SWT.RIGHT);
		GridData gd_weightLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		weightLabel.setLayoutData(gd_weightLabel);
		weightLabel.setText(Messages.getString("Dialog_GoalDetails.9"));

		weightCombo = new DW_Weight(container, SWT.NONE);
		GridData gd_weightCombo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		weightCombo.setLayoutData(gd_weightCombo);

		new Label(container, SWT.NONE);

		goalAchievedCheckBox = new Button(container, SWT.CHECK);
		goalAchievedCheckBox.setText(Messages.getString("Dialog_GoalDetails.7"));
		GridData gd_goalAchievedCheckBox = new GridData();
		goalAchievedCheckBox.setLayoutData(gd_goalAchievedCheckBox);

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		try {
			goalAchievedDate = new DW_EntryDate(container, SWT.NONE, null, dateFormat);
			GridData gd_goalAchievedDate = new GridData(SWT.FILL, SWT.CENTER, false, false);
			goalAchievedDate.setLayoutData(gd_goalAchievedDate);
		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}

		new Label(container, SWT.NONE);

		new Label(container, SWT.NONE);
		noteLabel = new Label(container, SWT.NONE);
		GridData gd_noteLabel = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		noteLabel.setLayoutData(gd_noteLabel);
		noteLabel.setAlignment(SWT.RIGHT);
		noteLabel.setText(Messages.getString("Dialog_GoalDetails.10"));

		noteText = new DW_Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_noteText = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		noteText.setLayoutData(gd_noteText);
		noteText.setTextLimit(2000);

		// Widgets must be attached before they are loaded, and the context widget is disabled only
		// after loading, so it still shows the inherited context.
		attachAttributes();
		loadFromAttr();
		if (goal.getSuperGoal() != null) {
			contextText.setEnabled(false);
		}
		if (goal != null) {
			// The checkbox state comes from whether a finished date is stored, not from a widget.
			goalAchievedCheckBox.setSelection(goal.getFinished() != null);
		}
		if (goalAchievedCheckBox.getSelection()) {
			goalAchievedDate.setEnabled(true);
		} else {
			goalAchievedDate.setEnabled(false);
		}

		goalAchievedCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (goalAchievedCheckBox.getSelection()) {
					goalAchievedDate.setEnabled(true);
					// Ticking the box fills in today as the achieved date; unticking clears it, so
					// storing writes a null finished date.
					goalAchievedDate.setDate(new Date(new GregorianCalendar().getTimeInMillis()));
				} else {
					goalAchievedDate.setEnabled(false);
					goalAchievedDate.setDate((GregorianCalendar) null);
				}
			}
		});
		PlatformUI
		.getWorkbench()
		.getHelpSystem()
		.setHelp(getShell(), "com.miberex.daisho.cal.DW_GoalDetailsID");
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("Dialog_GoalDetails.0"), false); //$NON-NLS-1$
	}

	/**
	 * Creates the necessary links between widgets and the attributes of the
	 * daisho object.
	 */
	private void attachAttributes() {
		// The list is rebuilt on each call; its order is the order used to load and store
		// attributes.
		widgetlist = new ArrayList<IDaishoWidget>();
		try {
			descriptionText.attachAttribute(goal.getAttr(E_DaishoGoalAttr.DESC.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(descriptionText);
		try {
			measureText.attachAttribute(goal.getAttr(E_DaishoGoalAttr.MEASURE.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(measureText);
		try {
			noteText.attachAttribute(goal.getAttr(E_DaishoGoalAttr.DETAILS.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(noteText);
		try {
			contextText.attachAttribute(goal.getAttr(E_DaishoGoalAttr.CONTEXT.def.getAttrID()));
			// A predefined context replaces the selection-based context set in the constructor.
			if(predefinedContext!=null) {
				contextText.setContext(predefinedContext);
			}
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(contextText);
		try {
			weightCombo.attachAttribute(goal.getAttr(E_DaishoGoalAttr.WEIGHT.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(weightCombo);
		try {
			dueText.attachAttribute(goal.getAttr(E_DaishoGoalAttr.DUE.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(dueText);
		try {
			goalAchievedDate.attachAttribute(goal.getAttr(E_DaishoGoalAttr.FINISHED.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		widgetlist.add(goalAchievedDate);
	}

	/**
	 * Initializes the widgets with information from the daisho object.
	 */
	private void loadFromAttr() {
		if (superGoal != null) {
			mainGoalText.setText(superGoal.getDesc());
		}
		for (IDaishoWidget w : widgetlist) {
			w.loadFromAttr();
		}
	}
	/**
	 * Stores the widget content to the daisho object.
	 */
	protected void store(DO_Goal newobj) {
		// Widget values are written into the goal's attributes before the handler stores it; a
		// database failure is reported to the user, and the dialog stays open.
		for (IDaishoWidget w : widgetlist) {
			w.storeInAttr();
		}

		DH_Goal_Handler business_logic = DH_Goal_Handler.getInstance();
		stored = false;
		try {
			business_logic.store(newobj, null);
			stored = true;
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), getShell().getText(), e.getLocalizedMessage());
		}

	}

	@Override
	protected Point getInitialSize() {
		return new Point(520, 428);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			boolean isValid = false;
			try {
				// If validation throws, isValid stays false and the user sees the warning.
				isValid = nameValidity(descriptionText.getText());
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}

			if (isValid) {
				// The position is set only on a valid OK, just before storing.
				goal.setPosition(position);
				store(goal);
				if (stored) {
					super.buttonPressed(buttonId);
				}
			} else {
				MessageDialog.openWarning(super.getShell(), Messages.getString("Dialog_GoalDetails.16"),Messages.getString("Dialog_GoalDetails.15")); //$NON-NLS-1$ //$NON-NLS-2$
				// On rejection the description is cleared and refocused; Cancel closes without
				// storing anything.
				descriptionText.setText("");
				descriptionText.setFocus();
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (superGoal == null) {
			newShell.setText(Messages.getString("Dialog_GoalDetails.11")); //$NON-NLS-1$
			newShell.setImage(ResourceManager.getPluginImage(Daisho_Calendar.getDefault(), "images/project.png"));
		} else {
			newShell.setText(Messages.getString("Dialog_GoalDetails.13")); //$NON-NLS-1$
			newShell.setImage(ResourceManager.getPluginImage(Daisho_Calendar.getDefault(), "images/milestone.png"));
		}
	}



	/**
	 * Checks whether the object name is valid.
	 *
	 * @param name
	 *            the name to check
	 * @return true if the name is valid, else false
	 * @throws DaishoDB_Exception
	 */
	private boolean nameValidity(String name) throws DaishoDB_Exception {
		boolean valid = true;

		// Only an empty string is rejected; a name of spaces only passes.
		if (name.equalsIgnoreCase("")) //$NON-NLS-1$
		{
			valid = false;
		}

		return valid;
	}

	private GregorianCalendar getLatestDue(DO_Goal goal) {
		List<DO_Goal> msList = new ArrayList<DO_Goal>();
		getAllFirstMilestonesWithDueDate(goal, msList);
		if (msList.isEmpty()) {
			return null;
		} 

		// The comparator sorts in descending order of due date, so the first element is the latest
		// date. For example, due dates on days 3, 9 and 5 sort as 9, 5, 3, and day 9 is returned.
		Collections.sort(msList, new Comparator<DO_Goal>() {
			public int compare(DO_Goal o1, DO_Goal o2) {
				if (o1.getDue().getTimeInMillis() > o2.getDue().getTimeInMillis()) {
					return -1;
				} else if (o1.getDue().getTimeInMillis() == o2.getDue().getTimeInMillis()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		return msList.get(0).getDue();

	}

	/**
	 * Collects, below the given goal, the first sub goals on each branch that
	 * have a due date.
	 *
	 * @param root
	 *            the goal to search from
	 * @param msList
	 *            the list the found goals are added to
	 */
	private void getAllFirstMilestonesWithDueDate(DO_Goal root, List<DO_Goal> msList) {
		// The search stops at the first dated goal on each branch; deeper goals below a dated one
		// are not collected.
		if (root.getSubgoals() != null) {
			for (DO_Goal subGoal : root.getSubgoals()) {
				if (subGoal.getDue() != null) {
					msList.add(subGoal);
				} else {
					getAllFirstMilestonesWithDueDate(subGoal, msList);
				}
			}
		}
	}

	/**
	 * The walk goes up the chain of super goals and returns the nearest one with a due date, or
	 * null if none has one.
	 */
	private DO_Goal getFirstSuperGoalWithDueDate(DO_Goal ms) {
		if (ms.getSuperGoal() == null) {
			return null;
		} else {
			if (ms.getSuperGoal().getDue() != null) {
				return ms.getSuperGoal();
			} else {
				return getFirstSuperGoalWithDueDate(ms.getSuperGoal());
			}
		}
	}
}
