/*
 * Shows goals as a tree with four columns and turns the goals selected in it into a filter
 * expression handed to setFilter. Text typed in the search box narrows the tree to goals whose
 * description contains it, while the tree selection builds an OR of primary-key equality tests.
 * The panel listens to the goal handler from construction until dispose, and after goals are
 * created, deleted or updated it reloads the main goals and reapplies the text filter. Column
 * widths are kept in a memento child, so restoreState has to run before saveState, because
 * saveState writes into the memento field that only restoreState sets.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.navigator.IMementoAware;

public class DF_SingleGoalFilter extends DaishoGuiFilter implements
		ISelectionChangedListener, IObjectTypeListener, IMementoAware{
	
	/**
	 * Search box whose text refreshTable reads each time it runs.
	 */
	private Text filterText;

	private static final DH_Goal_Handler GOAL_HANDLER = DH_Goal_Handler.getInstance();
	private static final DO_Goal_Type GOAL_TYPE = DO_Goal_Type.getInstance();

	private static final DA_DaishoAttrType PRIMARY_KEY_TYPE = GOAL_TYPE.getPrimaryKeyType();
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;

	/**
	 * Held in a one-element array because setFilters takes an array; the same GoalFilter is reused
	 * and only its search string changes on each refresh.
	 */
	private final GoalFilter[] contactFilter = { new GoalFilter() };
	
	/**
	 * The first four keys store the column widths, and GOAL_REPORT names the memento child that
	 * holds them.
	 */
	public static final String DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String CONTEXT = "context"; //$NON-NLS-1$
	public static final String DUE = "due"; //$NON-NLS-1$
	public static final String PRIORITY = "priority"; //$NON-NLS-1$
	public static final String GOAL_REPORT = "goal.report"; //$NON-NLS-1$
	
	/**
	 * The columns are created in this order, so their positions 0 to 3 match the column indices
	 * handled in getColumnText.
	 */
	private final TreeColumn newColumnTreeColumn;
	private final TreeColumn newColumnTreeColumn_1;
	private final TreeColumn newColumnTreeColumn_2;
	private final TreeColumn newColumnTreeColumn_3;
	/**
	 * Stays null until restoreState runs; it then holds the four column widths between saves.
	 */
	private IMemento memento;
	private final Group group;
	private final TreeViewer treeViewer;
	/**
	 * Set by the content provider's constructor and used as the String.format pattern for due
	 * dates.
	 */
	private String strDatePrintFormat;


	/**
	 * @wbp.parser.constructor
	 */
	public DF_SingleGoalFilter(Composite parent, int style) {
		super(parent, style);
		// Registration here is paired with removal in the dispose listener, so the handler stops
		// calling into this panel once its widgets are gone.
		GOAL_HANDLER.addObjectTypeListener(this);
		this.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				GOAL_HANDLER.removeObjectTypeListener(DF_SingleGoalFilter.this);
			}
		});
		setLayout(new FormLayout());
		
		group = new Group(this, SWT.NONE);
		FormData fd_group = new FormData();
		fd_group.bottom = new FormAttachment(100, 0);
		fd_group.right = new FormAttachment(100, 0);
		fd_group.top = new FormAttachment(0, 0);
		fd_group.left = new FormAttachment(0, 0);
		group.setLayoutData(fd_group);
		group.setLayout(new FormLayout());
		
		final Label contactListSearchLabel = new Label(group, SWT.NONE);
		final FormData fd_contactListSearchLabel = new FormData();
		fd_contactListSearchLabel.top = new FormAttachment(0, 8);
		fd_contactListSearchLabel.left = new FormAttachment(0, 7);
		contactListSearchLabel.setLayoutData(fd_contactListSearchLabel);
		contactListSearchLabel.setText(Messages.getString("DF_SingleGoalFilter.0"));
		
		// Placed to the right of the label and stretched to the group's right edge, 7 pixels in.
		filterText = new Text(group, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.left = new FormAttachment(contactListSearchLabel, 6, SWT.DEFAULT);
		fd_text.right = new FormAttachment(100, -7);
		fd_text.top = new FormAttachment(0, 5);
		filterText.setLayoutData(fd_text);
		// Each text change reapplies the filter through refreshTable, by way of the lagging
		// adapter rather than directly on the modify event.
		filterText.addModifyListener(new LaggingModifyAdapter() {

			@Override
			public void laggingModifyText(ModifyEvent e) {
				refreshTable();
			}
		});
		
		// MULTI lets several goals be selected at once; each selected goal becomes one OR term in
		// buildFilter.
		treeViewer = new TreeViewer(group, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		Tree table = treeViewer.getTree();
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(filterText, 7, SWT.DEFAULT);
		fd_table.right = new FormAttachment(100, -7);
		fd_table.bottom = new FormAttachment(100, -7);
		fd_table.left = new FormAttachment(0, 7);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		
		// One object serves as both content and label provider, so the date format and weight
		// table it loads feed both tree structure and cell text.
		final ContactContentProvider provider = new ContactContentProvider();
		treeViewer.setContentProvider(provider);
		treeViewer.setLabelProvider(provider);
		
		treeViewer.addSelectionChangedListener(this);
		
		newColumnTreeColumn = new TreeColumn(table, SWT.NONE);
		newColumnTreeColumn.setWidth(200);
		newColumnTreeColumn.setText(Messages.getString("DF_SingleGoalFilter.1"));
		
		newColumnTreeColumn_1 = new TreeColumn(table, SWT.NONE);
		newColumnTreeColumn_1.setWidth(100);
		newColumnTreeColumn_1.setText(Messages.getString("DF_SingleGoalFilter.2"));
		
		newColumnTreeColumn_2 = new TreeColumn(table, SWT.NONE);
		newColumnTreeColumn_2.setWidth(100);
		newColumnTreeColumn_2.setText(Messages.getString("DF_SingleGoalFilter.3"));
		
		newColumnTreeColumn_3 = new TreeColumn(table, SWT.NONE);
		newColumnTreeColumn_3.setWidth(100);
		newColumnTreeColumn_3.setText(Messages.getString("DF_SingleGoalFilter.4"));
		
		// Roots are the main goals; their subgoals are reached through the provider. A
		// NullPointerException while loading is printed and leaves the tree without input.
		try {
			treeViewer.setInput(GOAL_HANDLER.getAllMainGoals());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Passing the filter array again makes the viewer refilter with the updated string.
	 */
	private void refreshTable() {
		final String text = filterText.getText();
		contactFilter[0].setString(text);
		treeViewer.setFilters(contactFilter);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Acts only when the first selected element is a goal or the selection is empty; an empty
	 * selection makes buildFilter pass null to setFilter.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		final ISelection iSelection = treeViewer.getSelection();
		if( iSelection instanceof StructuredSelection) {
			final StructuredSelection selection = (StructuredSelection) iSelection;
			final Object object = selection.getFirstElement();
			
			if( object instanceof DO_Goal || selection.isEmpty() ) {
				buildFilter( selection.toList() );
			}
		}
	}

	/**
	 * Non-goal elements are skipped. Terms nest to the left: keys A, B, C give ((key = A OR key =
	 * B) OR key = C), and no goals gives a null filter.
	 */
	private void buildFilter(final List<?> objects) {
		FilterExpr filter = null;
		for( final Object object : objects ) {
			if( object instanceof DO_Goal ) {
				final DO_Goal goal = (DO_Goal) object;
				PrimaryKey key = goal.getPrimaryKey();
				final FilterExpr newFilter = new BLeafFilter(PRIMARY_KEY_TYPE, EQUALS, key);
				if( filter == null ) {
					filter = newFilter;
				} else {
					filter = new FilterComposition(filter, E_LogOp.OR, newFilter);
				}
			}
		}
		this.setFilter(filter);
		
	}

	/**
	 * Sets the title of the group frame that surrounds the search box and tree.
	 */
	public void setText(final String string) {
		group.setText(string);;
		
	}

	/**
	 * With a null or empty string every element passes. Otherwise only goals whose description
	 * contains the string, with case counting, pass. A parent goal that fails is hidden along with
	 * its subgoals.
	 */
	private class GoalFilter extends ViewerFilter {

		private String string = null;
		
		public void setString( final String string) {
			this.string = string;
		}
		
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if( string == null || string.equals("")) return true; // nothing to search for
			if( element instanceof DO_Goal ) {
				final DO_Goal goal = (DO_Goal)element;
				return goal.getDesc().contains(string);
			} 
			return false;
		}
		
	}
	
	/**
	 * Roots come from the input list and children from getSubgoals. getParent returns
	 * getSuperGoal, so the tree can walk upward as well as down.
	 */
	private class ContactContentProvider extends LabelProvider implements IStructuredContentProvider, ITableLabelProvider, ITreeContentProvider {

		private final List<CT_Entry> weightCodeTable;
		
		public ContactContentProvider() {
			// The weight code table is loaded once per provider, and the date format is stored in
			// the outer field for column 2.
			weightCodeTable = Cal_Codestables.getInstance().getCodestable("goal_weight"); //$NON-NLS-1$
			strDatePrintFormat = Core_Preferences.getInstance().getDatePrintFormatShort();
		}
		
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
		}

		@Override
		public Object[] getElements(Object inputElement) {
			assert inputElement instanceof List<?>;
			final List<?> list = (List<?>) inputElement; 
			DO_Goal[] goals = list.toArray(new DO_Goal[0]);

			return goals;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			assert parentElement instanceof DO_Goal;
			final DO_Goal goal = (DO_Goal) parentElement;
			return goal.getSubgoals().toArray(new DO_Goal[0]);
		}

		@Override
		public Object getParent(Object element) {
			assert element instanceof DO_Goal;
			final DO_Goal goal = (DO_Goal) element;
			return goal.getSuperGoal();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Builds the full child array just to test whether it has any entries.
			if( getChildren(element).length > 0 ) return true;
			return false;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if( element instanceof DO_Goal ) {
				final DO_Goal goal = (DO_Goal) element;
				// Column 0 holds the description, 1 the context name, 2 the formatted due date and
				// 3 the weight's decoded text.
				switch( columnIndex ) {
				case 0:
					return goal.getDesc();
				case 1:
					// A goal without a context shows an empty cell.
					if( goal.getContext() == null ) return ""; //$NON-NLS-1$
					return goal.getContext().getName();
				case 2:
					GregorianCalendar due = goal.getDue();
					if( due == null ) return ""; //$NON-NLS-1$
					return String.format(strDatePrintFormat, due);
				case 3:
					// Weights are 1-based against a 0-based list, so weight 1 reads entry 0 and
					// weight 3 reads entry 2. A weight outside 1 to table size throws.
					return weightCodeTable.get(goal.getWeight()-1).getDecode();
				}
			}
			// Returned for a non-goal element or a column index outside 0 to 3.
			return null;
		}
	}

	/**
	 * Pre-store and bulk-modify events are ignored; only the post-store created, deleted and
	 * updated events reload the tree.
	 */
	@Override
	public void postStore_bulkModified(Long msgContext) {
	}

	@Override
	public void preStore_created(Long msgContext,
			List<? extends DO_DaishoObject> list) {
	}

	@Override
	public void preStore_deleted(Long msgContext,
			List<? extends DO_DaishoObject> list) {
	}

	@Override
	public void preStore_updated(Long msgContext,
			List<? extends DO_DaishoObject> list) {
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.SINGLE_GOAL;
	}

	/**
	 * Copies the current column widths into this.memento, then attaches a copy of it under
	 * GOAL_REPORT in the memento passed in.
	 */
	@Override
	public void saveState(final IMemento memento) {
		super.saveState(memento);
		setNewSizes();
		final IMemento newMemento = memento.createChild(GOAL_REPORT);
		newMemento.putMemento(this.memento);
	}

	private void setNewSizes() {
		memento.putInteger(DESCRIPTION, newColumnTreeColumn.getWidth());
		memento.putInteger(CONTEXT, newColumnTreeColumn_1.getWidth());
		memento.putInteger(DUE, newColumnTreeColumn_2.getWidth());
		memento.putInteger(PRIORITY, newColumnTreeColumn_3.getWidth());
		
	}

	/**
	 * Reuses the saved GOAL_REPORT child when present; otherwise it starts a fresh root, so later
	 * saves always have a memento to write into.
	 */
	@Override
	public void restoreState(final IMemento memento) {
		super.restoreState(memento);
		if( memento != null ) {
			this.memento = memento.getChild(GOAL_REPORT);
		}
		if(this.memento == null) {
			this.memento = XMLMemento.createWriteRoot(GOAL_REPORT);
		}
		initMementoValues();
	}

	/**
	 * For each key, a stored width is applied to its column. A missing width is filled from the
	 * column's current width, so on first run the 200/100/100/100 defaults are written back.
	 */
	private void initMementoValues() {
		Integer descriptionWidth = memento.getInteger(DESCRIPTION);
		if( descriptionWidth == null ) {
			memento.putInteger(DESCRIPTION, this.newColumnTreeColumn.getWidth());
		} else {
 			this.newColumnTreeColumn.setWidth(memento.getInteger(DESCRIPTION));
		}
		Integer contextWidth = memento.getInteger(CONTEXT);
		if( contextWidth == null ) {
			memento.putInteger(CONTEXT, this.newColumnTreeColumn_1.getWidth());
		} else {
 			this.newColumnTreeColumn_1.setWidth(memento.getInteger(CONTEXT));
		}
		Integer dueWidth = memento.getInteger(DUE);
		if( dueWidth == null ) {
			memento.putInteger(DUE, this.newColumnTreeColumn_2.getWidth());
		} else {
 			this.newColumnTreeColumn_2.setWidth(memento.getInteger(DUE));
		}
		Integer priorityWidth = memento.getInteger(PRIORITY);
		if( priorityWidth == null ) {
			memento.putInteger(PRIORITY, this.newColumnTreeColumn_3.getWidth());
		} else {
 			this.newColumnTreeColumn_3.setWidth(memento.getInteger(PRIORITY));
		}
	}

	/**
	 * Reloads the main goals and reapplies the text filter; the selection-based filter is not
	 * rebuilt here.
	 */
	@Override
	public void postStore_created(Long msgContext,
			List<? extends DO_DaishoObject> list) {
		try {
			treeViewer.setInput(GOAL_HANDLER.getAllMainGoals());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		refreshTable();
	}

	@Override
	public void postStore_deleted(Long msgContext,
			List<? extends DO_DaishoObject> list) {
		try {
			treeViewer.setInput(GOAL_HANDLER.getAllMainGoals());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		refreshTable();		
	}

	@Override
	public void postStore_updated(Long msgContext,
			List<? extends DO_DaishoObject> list) {
		try {
			treeViewer.setInput(GOAL_HANDLER.getAllMainGoals());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		refreshTable();		
	}
}
