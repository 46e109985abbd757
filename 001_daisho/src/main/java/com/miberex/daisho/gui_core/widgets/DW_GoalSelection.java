/*
 * A read-only combo that lists goals as an indented tree and binds to a FOREIGN_KEY attribute.
 * GoalContentProvider rebuilds a map from goal to depth each time getElements runs, and
 * GoalLabelProvider reads the same map to indent each label. loadFromAttr selects the goal of the
 * action or contact-history object the key points to. storeInAttr writes the selected goal's key,
 * or the placeholder key when nothing is selected.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DW_GoalSelection extends Composite implements IDaishoWidget {

	private DA_ForeignKey daishoAttr;

	final ComboViewer comboViewer;

	/**
	 * Create the composite.
	 */
	public DW_GoalSelection(final Composite parent, final int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 2;
		setLayout(gridLayout);

		comboViewer = new ComboViewer(this, SWT.READ_ONLY);
		final Combo combo = comboViewer.getCombo();
		combo.setVisibleItemCount(10);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		final GoalContentProvider contentProvider = new GoalContentProvider();

		comboViewer.setContentProvider(contentProvider);
		comboViewer.setLabelProvider(new GoalLabelProvider(contentProvider));

		// The content provider ignores its input, so this value only serves to trigger
		// getElements.
		comboViewer.setInput("test");
	}

	@Override
	public void attachAttribute(final DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.FOREIGN_KEY) {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}

		daishoAttr = (DA_ForeignKey) attr;

	}

	@Override
	public void loadFromAttr() {
		final PrimaryKey goalKey = daishoAttr.getKey();

		// The placeholder key means no goal, and the selection is left as it is. Only DO_Action
		// and DO_ContactsHistory objects lead to a selection.
		if (!goalKey.equals(DO_DaishoObject.getPlaceholderKey())) {
			final DO_DaishoObject object = daishoAttr.getDO_DaishoObject();

			if (object instanceof DO_Action) {
				final DO_Action action = (DO_Action) object;
				final DO_Goal goal = action.getGoal();

				if (goal != null) {
					final ISelection selection = new StructuredSelection(goal);
					comboViewer.setSelection(selection);
				}
			}

			if (object instanceof DO_ContactsHistory) {
				final DO_ContactsHistory history = (DO_ContactsHistory) object;
				final DO_Goal goal = history.getGoal();

				if (goal != null) {
					final ISelection selection = new StructuredSelection(goal);
					comboViewer.setSelection(selection);
				}
			}
		}
	}

	@Override
	public void storeInAttr() {
		final ISelection sel = comboViewer.getSelection();

		if (sel instanceof StructuredSelection) {
			final StructuredSelection selection = (StructuredSelection) sel;

			// An empty selection stores the placeholder key; a selected element that is not a
			// DO_Goal leaves the attribute unchanged.
			if (selection.isEmpty()) {
				daishoAttr.set(DO_DaishoObject.getPlaceholderKey());
			} else {
				final Object object = selection.getFirstElement();

				if (object instanceof DO_Goal) {
					final DO_Goal goal = (DO_Goal) object;
					daishoAttr.set(goal.getPrimaryKey());
				}
			}
		}
	}

	public void selectGoal(final DO_Goal goal) {
		comboViewer.setSelection(new StructuredSelection(goal));
	}

	public ISelection getSelection() {
		return comboViewer.getSelection();
	}

	class GoalContentProvider implements IStructuredContentProvider {
		/**
		 * A LinkedHashMap keeps insertion order, so the combo shows the goals in the depth-first
		 * order in which buildGoalList visits them.
		 */
		private HashMap<DO_Goal, Integer> goalMap;

		@Override
		public Object[] getElements(final Object inputElement) {
			goalMap = new LinkedHashMap<DO_Goal, Integer>();

			List<DO_DaishoObject> objects = DH_Goal_Handler.getInstance().getAllMainGoals();
			// A new object from the goal type is put first, at depth 0, ahead of the main goals.
			objects.add(0, DO_Goal_Type.getInstance().createNewObj());

			buildGoalList(objects, goalMap, 0);

			return goalMap.keySet().toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

		/**
		 * Casts every element to DO_Goal and visits subgoals one level deeper. Example: main goal
		 * A with subgoal B, which has subgoal C, gives A=0, B=1, C=2.
		 */
		private void buildGoalList(final List<? extends DO_DaishoObject> source, final HashMap<DO_Goal, Integer> target, final int depth) {

			for (final DO_DaishoObject object : source) {
				final DO_Goal goal = (DO_Goal) object;
				target.put(goal, depth);

				final List<DO_Goal> subGoals = goal.getSubgoals();

				if (subGoals != null && !subGoals.isEmpty()) {
					buildGoalList(subGoals, target, depth + 1);
				}
			}
		}

		public HashMap<DO_Goal, Integer> getGoalMap() {
			return goalMap;
		}
	}

	class GoalLabelProvider extends LabelProvider {
		final GoalContentProvider contentProvider;

		public GoalLabelProvider(final GoalContentProvider contentProvider) {
			this.contentProvider = contentProvider;
		}

		@Override
		public String getText(final Object element) {
			if (element instanceof DO_Goal) {
				final DO_Goal goal = (DO_Goal) element;
				// Reads the depth from the map filled by the last getElements call. Example: depth
				// 2 gives the prefix "---->", and depth 0 gives no prefix.
				final int depth = contentProvider.getGoalMap().get(goal);

				String indent = "";

				for (int i = 0; i < depth; i += 1) {
					indent = indent + "--";
				}

				if (!indent.equals("")) {
					indent = indent + ">";
				}

				return indent + goal.getDesc();

			}

			return null;
		}

	}
}
