/*
 * Supplies a JFace tree viewer of goals with its content, column texts, icons, fonts and colours,
 * and reacts to check-box toggles and double-clicks. The input is a List of top goals; children
 * come from getSubgoals and parents from getSuperGoal, so the tree mirrors the goal hierarchy.
 * Labels cover five columns: description, context name, due date, weighted completion percentage
 * and weight name. Toggling a check box sets or clears the goal's finished time and stores it
 * through the goal handler on a new thread. A double-click hands over to the owning tree's
 * editGoal.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Helper for the goalTree-Component
 * 
 *
 */
public class CompGoalsTreeHelper extends LabelProvider implements ITableLabelProvider, ITreeContentProvider, ICheckStateListener, MouseListener, IFontProvider, IColorProvider {
	
	/**
	 * System colours belong to the display and are shared by every instance of this class.
	 */
	private static final Color GRAY = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
	private static final Color RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	private static final Font BOLD;
	static {
		// The bold font takes the height of the first FontData of the system font, so bold rows
		// keep the normal size; it is created once when the class loads.
		int height = Display.getDefault().getSystemFont().getFontData()[0].getHeight();
		FontData FD = new FontData();
		FD.setStyle(SWT.BOLD);
		FD.setHeight(height);
		BOLD = new Font(Display.getDefault(), FD);
	}
	 
	private final DH_Goal_Handler goalHandler = DH_Goal_Handler.getInstance();
	private final Logger log = Logger.getLogger(CompGoalsTreeHelper.class);
	/**
	 * Entries are looked up by weight minus one in column 4, so weight 1 reads entry 0.
	 */
	private final List<CT_Entry> weightCodeTable = Cal_Codestables.getInstance().getCodestable("goal_weight");
	private final Core_Preferences pref = Core_Preferences.getInstance();
	/**
	 * Taken at construction, so an active workbench window must exist when the helper is created.
	 */
	private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	private final CompGoalsTree compGoalsTree;
	
	public CompGoalsTreeHelper(CompGoalsTree compGoalsTree) {
		this.compGoalsTree = compGoalsTree;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		assert (inputElement instanceof List);
		List<?> list = (List<?>) inputElement;
		return list.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		assert(parentElement instanceof DO_Goal);
		DO_Goal goal = (DO_Goal) parentElement;
		return goal.getSubgoals().toArray();
	}

	@Override
	public Object getParent(Object element) {
		assert(element instanceof DO_Goal);
		DO_Goal goal = (DO_Goal) element;
		return goal.getSuperGoal();
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the subgoal array through getChildren and reports true when it has at least one
		// entry.
		if(getChildren(element).length>0) {
			return true;
		}	
		return false;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		assert(element instanceof DO_Goal);
		DO_Goal goal = (DO_Goal) element;	
		String ret = "";
		switch(columnIndex) {
			case 0: //Goal description
				ret = goal.getDesc();
				break;
			case 1: //Context
				if(goal.getContext()!=null) ret = goal.getContext().getName();
				break;
			case 2: //Due Date
				// The preference pattern is applied to the Date taken from the due calendar.
				if(goal.getDue()!=null) ret = String.format(pref.getDatePrintFormatShort(), goal.getDue().getTime());			
				break;
			case 3: //Completed in %
				// Completion is weighted by subgoal weight: subgoals of weight 2 and 3 with only
				// the weight-3 one finished give 300/5 = 60, shown as "60 %"; integer division
				// truncates, so one of three equal weights gives 33 %.
				Collection<DO_Goal> subgoals = goal.getSubgoals();
				if(!subgoals.isEmpty()) {
					int finishedWeights = 0;
					int totalWeights = 0;
					for(DO_Goal sub : subgoals) {
						totalWeights += sub.getWeight();
						if(sub.getFinished()!=null) {
							finishedWeights += sub.getWeight();
						}
					}
					ret = ((finishedWeights*100)/(totalWeights))+" %";
				}
				break;
			case 4: //Weight
				ret = weightCodeTable.get(goal.getWeight()-1).getDecode();
				break;
		}
		return ret;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only the context column carries an icon, coloured after the goal's context.
		if(columnIndex==1 && element instanceof DO_Goal) { //the Context icon
			DO_Goal goal = (DO_Goal) element;
			DO_Context context = goal.getContext();
			if(context!=null) {
				return ImageUtils.getContextColorIcon(context.getColor());
			}
		}
		return null;
	}

	@Override
	public Font getFont(Object element) {
		if(element instanceof DO_Goal) {
			DO_Goal goal = (DO_Goal) element;
			// Weight 3 gives bold; any other weight returns null, leaving the viewer's default
			// font.
			switch(goal.getWeight()) {
			case 3:
				return BOLD; //big goals are written in bold
			}
		}
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		if(element instanceof DO_Goal) {
			DO_Goal goal = (DO_Goal) element;
			
			// An unfinished goal whose due time is before now is drawn red, which takes precedence
			// over the grey of weight 1; finished goals skip the overdue test.
			if(!goal.isFinished()) { //check if goal overdue
				GregorianCalendar due = goal.getDue();
				GregorianCalendar now = new GregorianCalendar();
				if(now.after(due)) {
					return RED;
				}
			} 
			switch(goal.getWeight()) {
			case 1:
				return GRAY; //Little goals are gray
			}
		}
		return null;
	}

	/**
	 * When checked as finished!
	 */
	@Override
	public void checkStateChanged(final CheckStateChangedEvent event) {								
		// The store runs on a new thread, off the SWT event thread; failures are only logged, and
		// the check mark stays as the user set it.
		new Thread(new Runnable() {
			public void run() {
				try {
					Object object = event.getElement();
					if(object instanceof DO_Goal) {
						DO_Goal goal = (DO_Goal) object;
						if(event.getChecked()) { //check if finished
							// Checking stamps the current time as finished and unchecking clears
							// it; both paths persist the goal with a null second argument.
							goal.setFinished(new GregorianCalendar());
							goalHandler.store(goal, null);
						} else { //uncheck
							goal.setFinished(null);
							goalHandler.store(goal, null);
						}
					}
				} catch (DaishoDB_Exception e) {
					log.error(e.getMessage());
					e.printStackTrace();
				} catch (RuntimeException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}				
			}			
		}).start();			
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Every double-click on the control opens the editor for the tree's current goal, whatever
		// was clicked.
		compGoalsTree.editGoal();
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

}
