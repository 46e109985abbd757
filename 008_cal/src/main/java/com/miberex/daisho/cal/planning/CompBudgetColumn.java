package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.business.obj.DO_Budget;
import com.miberex.daisho.core.business.obj.DO_Budget_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.business.obj.DO_TimeslotType;
import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A column containing a dynamic coloured label, depending on the weights
 * of the different contexts applying to the objects.
 * 
 */
public class CompBudgetColumn extends Composite {

	/**
	 * A constant used to label the hours data
	 */
	public static final String HOURS_DATA = "hours";
	/**
	 * A constant used to label the contexts data
	 */
	public static final String CONTEXT_NAME = "context";

	private ArrayList<Composite> composites = new ArrayList<Composite>();
	private DO_Context[] contexts;
	private DO_DaishoObject[] objects;

	private ArrayList<Color> colors = new ArrayList<Color>();
	private ArrayList<Float> weights = new ArrayList<Float>();
	private GregorianCalendar startDate;
	private GregorianCalendar endDate;
	private int hours;
	private boolean isBudget;

	private DO_DaishoObjectType objType = null;

	private CalendarPreferenceStore pref = CalendarPreferenceStore.getInstance();
	private Composite composite;
	private Label label;

	MouseTrackAdapter trackAdapter = new MouseTrackAdapter() {
		/**
		 * A shell implementation used to display the hovering shell
		 */
		private HooverShell_BudgetTs hooverShell;

		@Override
		protected void finalize() throws Throwable {
			if (hooverShell != null && !hooverShell.isDisposed()) {
				hooverShell.dispose();
			}
			super.finalize();
		}

		public void mouseHover(MouseEvent e) {
			// A hover shell is only created when none is stored; mouseExit clears the field, which
			// re-enables creation.
			if (hooverShell == null) {
				// Show the hoover content only if it is not already displayed
				if (hooverShell != null && !hooverShell.isDisposed()) {
					hooverShell.dispose();
				}
				hooverShell = new HooverShell_BudgetTs(SWT.ON_TOP | SWT.BORDER,
						e.widget);
				Point position = calcHoverPos(e, hooverShell);
				hooverShell.setLocation(position);
				hooverShell.open();
				hooverShell.setVisible(true);
			}
		}

		/**
		 * Calculates the result of the area in the widget hit by the mouse
		 * event
		 * 
		 * @param e
		 *            The mouse event
		 * @param par_hoover
		 *            The shell to locate
		 * @return The absolute position in the widget
		 */
		private Point calcHoverPos(MouseEvent e, Shell par_hoover) {
			int retX = 0;
			int retY = 0;
			Point hooverSize = par_hoover.getSize();
			Point compLocation = ((Composite) e.widget).getLocation();
			Point mouseLocation = toDisplay(compLocation.x + e.x, compLocation.y
					+ e.y);
			Rectangle dispSize = getShell().getClientArea();
			Point clientOrigin = getShell().toDisplay(dispSize.x, dispSize.y);
			// Keeps the shell from overflowing the right edge of the shell client area, placing it
			// 5 pixels right of the mouse.
			retX = Math.min(clientOrigin.x + dispSize.width - hooverSize.x, mouseLocation.x + 5);

			// Near the top edge, where the shell would not fit above, this uses y-2; otherwise it
			// uses y+2. Both branches place the shell below the pointer.
			if (mouseLocation.y - 2 - hooverSize.y < 0) {
				retY = mouseLocation.y - 2;
			} else {
				retY = mouseLocation.y + 2;
			}

			return new Point(retX, retY);
		}

		public void mouseExit(MouseEvent e) {
			if (hooverShell != null) {
				if (!hooverShell.isDisposed()) {
					hooverShell.dispose();
					hooverShell = null;
				}
			}
		}
	};

	/**
	 * Default constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public CompBudgetColumn(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 3;
		setLayout(gridLayout);
		createComponents();
	}

	/**
	 * This method initializes the different elements for calculation
	 * 
	 * @param contexts
	 *            The context array
	 * @param objects
	 *            The objects array
	 * @param startDate
	 *            The starting date
	 * @param endDate
	 *            The ending date
	 * @param hours
	 *            The number of hours max for the table
	 */
	public void initializeValues(DO_Context[] contexts,
			DO_DaishoObject[] objects, GregorianCalendar startDate,
			GregorianCalendar endDate, int hours, boolean isBudget) {
		this.isBudget = isBudget;
		this.contexts = contexts;
		this.objects = objects;
		this.startDate = startDate;
		this.endDate = endDate;
		this.hours = hours;

		// The object type is taken from the first element only; every object is later cast to that
		// type. With an empty array objType stays null and computeValues takes the timeslot
		// branch, where the loop body never runs.
		if (objects.length != 0) {
			if (objects[0] instanceof DO_Budget) {
				objType = DO_Budget_Type.getInstance();
			} else {
				objType = DO_TimeslotType.getInstance();
			}
		}

		if (hours == -1) {
			// hours == -1 means "derive from preferences": the average daily hours over all 7 days
			// times the number of days in the range. Example: 40 workweek + 8 weekend hours over
			// days 1 to 14 gives 48/7*14 = 96. The day count may span month boundaries.
			this.hours = (int) ((pref.getHoursPerWeekend() + pref
					.getHoursPerWorweek())
					/ 7f * (DT_Utils.date_diff(Calendar.DAY_OF_YEAR, endDate,
							startDate) + 1));
		} else if (hours == -2) {
			// hours == -2 counts only workdays: days minus 2 per full 7 days, times the workweek
			// hours over 5. Example: 40 hours over days 1 to 14 gives 8*(14-4) = 80.
			int days = DT_Utils.date_diff(Calendar.DAY_OF_YEAR, endDate,
					startDate) + 1;
			this.hours = (int) ((pref.getHoursPerWorweek())
					/ 5f
					* (days - days / 7 * 2));
		}
	}

	/**
	 * This method will compute the different values according to the parameters
	 * It will uses date_diff to take in care possible month differences in the
	 * budgets and thus take into account only the dates relevant to the period
	 * for the budgets.
	 * 
	 * @param selectedTimeUnit
	 *            The unit of measure for the calculation (if it is a budget, in
	 *            order to do a comparison)
	 */
	public void computeValues(E_Budget_Entry_Type selectedTimeUnit) {
		int index = 0;
		weights.clear();
		// First fill the weights with zero
		for (int i = 0; i < contexts.length; i++) {
			weights.add(new Float(0));
		}

		if (objType instanceof DO_Budget_Type) {
			for (DO_Context context : contexts) {
				for (DO_DaishoObject obj : objects) {
					DO_Budget budget = (DO_Budget) obj;
					if (context.getPrimaryKey().equals(budget.getKey())) {
						GregorianCalendar date1 = null, date2 = null;
						int numOfDays=0;
						GregorianCalendar sd = budget.getStart();
						GregorianCalendar ed = budget.getEnd();
						// These cases clip the budget's period to [startDate, endDate] into
						// date1/date2, so only the overlapping days count toward the weight.
						if (sd.compareTo(startDate) >= 0
								&& ed.compareTo(endDate) <= 0) {
							// budget is totally within the range
							date1 = sd;
							date2 = ed;
						} else if (sd.compareTo(startDate) < 0) {
							// case beginning outside of the range
							if (ed.compareTo(endDate) <= 0) {
								date1 = startDate;
								date2 = ed;
							} else {
								date1 = startDate;
								date2 = endDate;
							}
						} else if (ed.compareTo(endDate) > 0) {
							// case end outside of the range
							if (sd.compareTo(startDate) >= 0) {
								date1 = sd;
								date2 = endDate;
							} else {
								date1 = startDate;
								date2 = endDate;
							}
						}

						E_Budget_Entry_Type budgetTimeUnit = budget.getUnitKey();
						int dayCount = DT_Utils.date_diff(Calendar.DAY_OF_YEAR,
								ed, sd) + 1;
						int value = budget.getValue();
						float totalUnit = 0;

						if (isRelevant(budgetTimeUnit, selectedTimeUnit)) {
							switch (budgetTimeUnit) {
							case WEEK:
								numOfDays = DT_Utils.date_diff(Calendar.DAY_OF_YEAR, date2, date1) + 1;
								if (numOfDays >= 7) {
									totalUnit = value;
								} else {
									// Integer arithmetic: value*numOfDays is divided by 7 before
									// assignment, so 10 per week over 3 days gives 4, not 4.29.
									totalUnit = value * numOfDays / 7;
								}
								break;
							case MONTH:
								numOfDays = DT_Utils.date_diff(Calendar.DAY_OF_YEAR, date2, date1) + 1;
								if (numOfDays >= 30) {
									totalUnit = value;
								} else {
									totalUnit = value * numOfDays / 30;
								}
								break;
							case WORK_WEEK:
								numOfDays = DT_Utils.numOfWorkdays(date1,date2);
								if (numOfDays >= 5) {
									totalUnit = value;
								} else {
									totalUnit = value * numOfDays / 5;
								}
								break;
							case WORK_MONTH:
								numOfDays = DT_Utils.numOfWorkdays(date1,date2);
								// A work month is taken as 24 workdays; a budget covering 24 or
								// more workdays in the range counts at its full value.
								if (numOfDays >= 24) {
									totalUnit = value;
								} else {
									totalUnit = value * numOfDays / 24;
								}
								break;
							case WEEKEND:
								// Weekend budgets always count their full value, whatever the
								// overlap.
								numOfDays = 2;
								totalUnit = value;
								break;
							default:
								break;
							}
						}

						// Weights are summed per context, so several budgets for the same context
						// add up.
						weights.set(index, weights.get(index) + totalUnit);
					}
				}
				// index advances once per context, keeping weights aligned with the contexts
				// array.
				index++;
			}
		} else {
			for (DO_Context context : contexts) {
				for (DO_DaishoObject obj : objects) {
					DO_Timeslot tslot = (DO_Timeslot) obj;
					if (tslot.getKey().equals(context.getPrimaryKey())) {
						weights.set(
								index,
								weights.get(index)
										+ ((float) tslot.getSpan()
												.getDurationInMillis() / (float) 3600000));
					}
				}
				index++;
			}
		}

	}

	/**
	 * Returns true if the selectedTimeUnit is greater than budgetTimeUnit
	 * 
	 * @param budgetTimeUnit
	 * @param selectedTimeUnit
	 * @return Whether the budget unit is relevant for the selected unit
	 */
	private boolean isRelevant(E_Budget_Entry_Type budgetTimeUnit,
			E_Budget_Entry_Type selectedTimeUnit) {
		// Decides which budget units may contribute to the selected unit. WEEK and MONTH accept
		// every unit. Work units reject WEEKEND. WEEKEND accepts only WEEK and MONTH.
		if (budgetTimeUnit == selectedTimeUnit) {
			return true;
		} else {
			switch (selectedTimeUnit) {
			case WEEK:
				return true;
			case MONTH:
				return true;
			case WORK_WEEK:
				if (budgetTimeUnit != E_Budget_Entry_Type.WEEKEND) {
					return true;
				} else {
					return false;
				}
			case WORK_MONTH:
				if (budgetTimeUnit != E_Budget_Entry_Type.WEEKEND) {
					return true;
				} else {
					return false;
				}
			case WEEKEND:
				if (budgetTimeUnit != E_Budget_Entry_Type.WEEK
						&& budgetTimeUnit != E_Budget_Entry_Type.MONTH) {
					return false;
				} else {
					return true;
				}
			default:
				return false;
			}
		}
	}

	/**
	 * Returns the total of the displayed weights (in float, hours measure)
	 * 
	 * @return The total
	 */
	public float getTotalWeights() {
		float ret = 0;
		for (int index = 0; index < weights.size(); index++) {
			ret += weights.get(index);
		}
		return ret;
	}


	/**
	 * This method initializes this
	 * 
	 */
	public void createComponents() {
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		label.setAlignment(SWT.CENTER);

		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new FormLayout());
	}

	/**
	 * Draws the column bars
	 */
	public void drawElements() {
		int position = 0;
		if (isBudget) {
			label.setText(Messages.getString("CompBudgetDisplay.0"));
		} else {
			label.setText(Messages.getString("CompBudgetDisplay.1"));
		}

		for (Composite comp : composites) {
			if (comp != null) {
				comp.dispose();
			}
		}
		composites.clear();
		colors.clear();

		// Creates the array of color
		for (DO_Context context : contexts) {
			colors.add(context.getColor());
		}

		int oldBottom = 100;

		// Draw the elements in the composite.
		for (int index = 0; index < weights.size(); index++) {
			// Weights under one hour truncate to 0 and get no bar; a null placeholder is still
			// added so composites stays index-aligned with contexts and weights.
			if ((int) (weights.get(index) / 1.0f) != 0) {

				Composite c = new Composite(composite, SWT.NONE);
				FormData fd_composite = new FormData();
				// Each bar's bottom sits where the previous bar's top was, so bars stack upward
				// from 100 (the bottom edge), as a percentage of the column height.
				fd_composite.bottom = new FormAttachment(oldBottom, 100, 0);
				fd_composite.right = new FormAttachment(100, 0);

				// Position is a percentage of the column height. Example: hours 40, weight 10 →
				// the bar takes 10*100/40 = 25, so a first bar goes from 100 to 75. The weight is
				// truncated to whole hours before scaling, and hours must not be zero or this
				// divides by zero.
				position = oldBottom - ((int) (weights.get(index) / 1.0f)) * 100
						/ hours;

				c.setData(HOURS_DATA, weights.get(index));
				c.setData(CONTEXT_NAME, contexts[index].getName());
				c.addMouseTrackListener(trackAdapter);

				// FormAttachment(position, 100, 0) means position/100 of the height, so a negative
				// position (weights over hours) pushes the bar past the top edge.
				fd_composite.top = new FormAttachment(position, 100, 0);
				fd_composite.left = new FormAttachment(0, 0);
				c.setLayoutData(fd_composite);
				c.setLayout(new FormLayout());
				c.setBackground(colors.get(index));
				composites.add(c);
				oldBottom = position;
			} else {

				// updateColors relies on this null to know the context has no bar while keeping
				// later indices aligned.
				composites.add(null);
			}

		}
		composite.layout();
	}

	
	/**
	 * This methods updates the display colors of one bar only. It doesn't
	 * recreate it completely.
	 * 
	 * @param context
	 *            The context to look for.
	 */
	public void updateColors(DO_Context context) {
		for (int index = 0; index < contexts.length; index++) {
			if (contexts[index].getPrimaryKey()
					.equals(context.getPrimaryKey())) {
				if (composites.get(index) != null) {
					composites.get(index).setBackground(context.getColor());
				}
				// Disposes the previous color before the context's new color replaces it at this
				// index; colors must stay aligned with contexts.
				colors.get(index).dispose();
				colors.set(index, context.getColor());
				contexts[index] = context;
				break;
			}
		}
		composite.layout();
	}

	public void setHours(int nbHours) {
		hours = nbHours;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
