/*
 * Shows goals as a checkbox tree with description, context, due, finished and priority columns,
 * and lets the user add, edit, delete, reorder and drag goals. The root rows are goals with no
 * super goal, ordered by position and narrowed by the AND of every filter received through
 * filterChanged. The constructor registers the component with the goal handler, the context
 * handler and the calendar preference store, and the dispose listener removes those registrations.
 * Store notifications either update single rows later on the display thread or rebuild the whole
 * tree through refresh. Bulk changes call stopTypeListenerNotifications before their stores and
 * startTypeListener_andNotifyForBulkUpdate after them, and postStore_bulkModified answers with a
 * refresh.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FunctionalFilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.dialogs.CheckboxMessageDialog;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.navigator.IMementoAware;

public class CompGoalsTree extends Composite implements IObjectTypeListener, IFilterChangedListener,
    IPropertyChangeListener, IMementoAware {
  private static final Logger log = Logger.getLogger( CompGoalsTree.class );

  /**
   * The widths of these five columns are written to and read from the memento by setNewSizes and
   * initMementoValues.
   */
  final TreeColumn colDesc;
  final TreeColumn colContext;
  final TreeColumn colDue;
  final TreeColumn colFinished;
  final TreeColumn colPriority;

  /**
   * Keys under which each column's width is kept in the memento.
   */
  public static final String DESCRIPTION = "description";
  public static final String CONTEXT = "context";
  public static final String FINISHED = "finished";
  public static final String DUE = "due";
  public static final String PRIORITY = "priority";
  public static final String GOAL_TREE = "goal.tree";

  /**
   * Child memento named "action.list" that holds the column widths. Only restoreState assigns it,
   * so saveState, setNewSizes and initMementoValues need restoreState to have run first.
   */
  private IMemento memento;

  private final Tree tree;
  private final CheckboxTreeViewer treeViewer;
  /**
   * One helper serves as content provider, label provider, check-state listener and mouse
   * listener, so tree contents, labels, check clicks and mouse handling all go through it.
   */
  private final CompGoalsTreeHelper eventHelper;

  private final DH_Goal_Handler goalHandler = DH_Goal_Handler.getInstance();

  private final DH_Action_Handler actionHandler = DH_Action_Handler.getInstance();

  private final CalendarPreferenceStore cal_store = CalendarPreferenceStore.getInstance();

  /**
   * AND of the filters from all sources seen by filterChanged. It is null until the first event
   * and is passed as the right operand after the super-goal filter in refresh.
   */
  private FilterExpr filter = null;

  private boolean useActiveContext;

  /**
   * Last object reported by a store notification. The asyncExec runnables read this field when
   * they run, not a captured copy.
   */
  DO_DaishoObject object;

  /**
   * Id of the last update handled by preStore_updated. postStore_updated checks it with != before
   * handling the same update again.
   */
  private Long prevId;

  /**
   * Holds one latest event per event source, so a source that sends a new filter replaces its
   * earlier one instead of adding another term.
   */
  private final HashMap<Object, FilterChangedEvent> filterMap = new HashMap<Object, FilterChangedEvent>( 2 );

  public CompGoalsTree( final Composite parent, final int style ) {
    super( parent, style );
    // The helper must exist before the viewer is configured, because the viewer uses it as both
    // providers.
    this.eventHelper = new CompGoalsTreeHelper( this );

    this.goalHandler.addObjectTypeListener( this );
    DH_ContextHandler.getInstance().addObjectTypeListener( this );
    setLayout( new FillLayout() );

    this.treeViewer = new NavigatingTreeViewer( this, SWT.FULL_SELECTION );
    this.treeViewer.setContentProvider( this.eventHelper );
    this.treeViewer.setLabelProvider( this.eventHelper );
    this.treeViewer.addCheckStateListener( this.eventHelper );
    this.cal_store.addPropertyChangeListener( this );

    this.tree = this.treeViewer.getTree();
    this.tree.addMouseListener( this.eventHelper );
    this.tree.setHeaderVisible( true );

    // Drag and drop support only move operations and carry only the local selection transfer. Both
    // the drag listener and the drop adapter receive this component.
    int ops = DND.DROP_MOVE;
    Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer() };
    this.treeViewer.addDragSupport( ops, transfers, new GoalDragListener( this.treeViewer, this ) );
    transfers = new Transfer[] { LocalSelectionTransfer.getTransfer() };
    GoalTreeDropAdapter dropAdapter = new GoalTreeDropAdapter( this.treeViewer, this );
    this.treeViewer.addDropSupport( ops, transfers, dropAdapter );

    // Columns are created in the order description, context, due, finished, priority. These widths
    // are defaults that initMementoValues replaces with any stored widths.
    this.colDesc = new TreeColumn( this.tree, SWT.NONE );
    this.colDesc.setWidth( 250 );
    this.colDesc.setText( Messages.getString( "CompGoalsTree.7" ) );

    this.colContext = new TreeColumn( this.tree, SWT.NONE );
    this.colContext.setWidth( 150 );
    this.colContext.setText( Messages.getString( "CompGoalsTree.8" ) );

    this.colDue = new TreeColumn( this.tree, SWT.CENTER );
    this.colDue.setWidth( 65 );
    this.colDue.setText( Messages.getString( "CompGoalsTree.9" ) );

    this.colFinished = new TreeColumn( this.tree, SWT.CENTER );
    this.colFinished.setWidth( 70 );
    this.colFinished.setText( Messages.getString( "CompGoalsTree.10" ) );

    this.colPriority = new TreeColumn( this.tree, SWT.CENTER );
    this.colPriority.setWidth( 80 );
    this.colPriority.setText( Messages.getString( "CompGoalsTree.12" ) );

    // The editing support is constructed only for its effect on the viewer, and no reference to it
    // is kept.
    new GoalEditingSupport( this.treeViewer );

    this.tree.addKeyListener( new GoalInsertionSupport( this.treeViewer ) );
    // Pressing DEL runs the same confirmed delete as deleteGoal, subgoals included.
    this.tree.addKeyListener( new KeyAdapter() {

      @Override
      public void keyReleased( final KeyEvent e ) {
        // 127 = DEL key
        if( e.keyCode == SWT.DEL ) {
          CompGoalsTree.this.deleteGoal();
        }
      }
    } );

    // Removes the three listener registrations made above, so the singletons stop calling into the
    // disposed component.
    addDisposeListener( new DisposeListener() {

      @Override
      public void widgetDisposed( final DisposeEvent e ) {
        CompGoalsTree.this.cal_store.removePropertyChangeListener( CompGoalsTree.this );
        CompGoalsTree.this.goalHandler.removeObjectTypeListener( CompGoalsTree.this );
        DH_ContextHandler.getInstance().removeObjectTypeListener( CompGoalsTree.this );

      }
    } );

    // Initial load of the main goals, before any filter has arrived.
    refresh();

  }

  /**
   * Opens the details dialog for a new main goal one past the last main goal's position. For
   * example, if the last main goal is at 7, the dialog gets 8; with no main goals,
   * findMaximumPositionInList gives 1, so the dialog gets 2.
   */
  public void addGoal() {
    try {
      int newPosition = findMaximumPositionInList( this.goalHandler.getAllMainGoals() ) + 1;
      new Dialog_GoalDetails( this.tree.getShell(), newPosition ).open();
    } catch( RuntimeException e ) {
      log.error( e.getMessage() );
      e.printStackTrace();
    }
  }

  /**
   * Works only when the viewer's selection resolves to a DO_Goal. The new subgoal gets the
   * position of the goal's last subgoal plus one.
   */
  public void addSubgoal() {
    try {
      ISelection selection = this.treeViewer.getSelection();
      DO_DaishoObject object = ViewerUtils.getObject( selection );
      if( object instanceof DO_Goal ) {
        DO_Goal superGoal = (DO_Goal) object;
        int newPosition = findMaximumPositionInList( superGoal.getSubgoals() ) + 1;
        new Dialog_GoalDetails( this.tree.getShell(), superGoal, newPosition ).open();
      }
    } catch( RuntimeException e ) {
      log.error( e.getMessage() );
      e.printStackTrace();
    }
  }

  /**
   * Reads the selection from SelectionService under Id.PROJECT instead of from the viewer. The
   * tree is refreshed only when the dialog returns 0, and that refresh also resets the PROJECT
   * selection to empty.
   */
  public void editGoal() {
    try {
      StructuredSelection selection = (StructuredSelection) SelectionService.getInstance()
          .getSelection( Id.PROJECT );
      Object object = selection.getFirstElement();
      if( object instanceof DO_Goal ) {
        DO_Goal goal = (DO_Goal) object;
        int result = new Dialog_GoalDetails( this.tree.getShell(), goal ).open();
        if( result == 0 ) {
          refresh();
        }
      }
    } catch( RuntimeException e ) {
      log.error( e.getMessage() );
      e.printStackTrace();
    }
  }

  /**
   * Asks for confirmation in a dialog whose checkbox starts selected and decides whether the
   * goals' actions are deleted as well. Deletion happens only when the dialog returns 2.
   */
  public void deleteGoal() {
    DO_Goal goal = getSelectedGoal();
    if( goal != null ) {
      String title = Messages.getString( "CompGoalsTree.3" );
      String message = Messages.getString( "CompGoalsTree.4" );
      String checkbox = Messages.getString( "CompGoalsTree.5" );
      CheckboxMessageDialog dialog = new CheckboxMessageDialog( getShell(), title, message );
      CheckboxMessageDialog.CheckButton checkButton = dialog.getCheckButton( checkbox, true );
      dialog.addCheckBoxes( new CheckboxMessageDialog.CheckButton[] { checkButton } );
      dialog.addButton( CheckboxMessageDialog.YES );
      dialog.addButton( CheckboxMessageDialog.NO );
      int delete = dialog.open();
      boolean deleteActions = checkButton.getSelection();

      if( delete == 2 ) {
        // Notifications stay off while each goal and action is deleted, and are resumed once at
        // the end with a single bulk notification.
        this.goalHandler.stopTypeListenerNotifications();
        // Reversing the subgoal list and then appending the goal itself puts the selected goal
        // last, after every one of its subgoals.
        List<DO_Goal> goalAndAllSubGoals = goal.getAllSubgoals();
        Collections.reverse( goalAndAllSubGoals );
        goalAndAllSubGoals.add( goal );
        deleteGoalsAndActions( goalAndAllSubGoals, deleteActions );
        this.goalHandler.startTypeListener_andNotifyForBulkUpdate( null );
      }

    }
  }

  /**
   * Deletes each goal in list order, deleting its actions first when deleteActions is set. A
   * database failure on one action or goal is printed or logged, and the loop goes on with the
   * rest.
   */
  private void deleteGoalsAndActions( List<DO_Goal> goals, boolean deleteActions ) {
    for( DO_Goal goal : goals ) {
      if( deleteActions ) {
        List<DO_Action> actions = goal.getActions();
        for( DO_Action action : actions ) {
          try {
            this.actionHandler.delete( action, null );
          } catch( DaishoDB_Exception e ) {
            e.printStackTrace();
          }
        }
      }
      try {
        this.goalHandler.delete( goal, this );
      } catch( DaishoDB_Exception e1 ) {
        log.error( e1.getMessage() );
        e1.printStackTrace();
      }

    }
  }

  /**
   * Deletes only the selected goal, after a yes/no question. Its subgoals and actions are left
   * alone, and notifications are suspended and resumed around the single delete.
   */
  public void deleteAfterConverting() {
    DO_Goal goal = getSelectedGoal();
    if( goal != null ) {
      boolean delete = false;
      delete = MessageDialog.openQuestion( this.tree.getShell(), Messages.getString( "CompGoalsTree.1" ),
          Messages.getString( "CompGoalsTree.2" ) );
      if( delete ) {
        this.goalHandler.stopTypeListenerNotifications();
        try {
          this.goalHandler.delete( goal, null );
        } catch( DaishoDB_Exception e1 ) {
          log.error( e1.getMessage() );
          e1.printStackTrace();
        }
        this.goalHandler.startTypeListener_andNotifyForBulkUpdate( null );
      }
    }
  }

  /**
   * Each time the menu opens, every item is enabled only when the tree has a selection, except the
   * first item, which is always enabled.
   */
  public void setContextMenu( final MenuManager contextMenu ) {
    Menu menu = contextMenu.createContextMenu( this.tree );
    menu.addMenuListener( new MenuAdapter() {

      @Override
      public void menuShown( final MenuEvent e ) {
        boolean isGoalSelected = false;
        if( CompGoalsTree.this.tree.getSelection().length > 0 ) {
          isGoalSelected = true;
        }

        Menu menu = (Menu) e.widget;
        for( MenuItem item : menu.getItems() ) {
          item.setEnabled( isGoalSelected );
        }
        menu.getItem( 0 ).setEnabled( true );
      }

    } );
    this.tree.setMenu( menu );
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  /**
   * SWT's checkSubclass throws for subclasses outside SWT, and this empty override lifts that
   * check.
   */
  @Override
  protected void checkSubclass() {

  }

  /**
   * Creation and deletion are handled only in the postStore methods, so this and preStore_deleted
   * do nothing.
   */
  @Override
  public void preStore_created( final Long id, final List<? extends DO_DaishoObject> createdObjectslist ) {
  }

  @Override
  public void preStore_deleted( final Long id, final List<? extends DO_DaishoObject> obj ) {
  }

  /**
   * Only the last object of the list is kept in the field. An empty list leaves the previous
   * object in place. A goal gets its row, its check state and its super goal's row updated. A
   * context with at least one goal triggers a full refresh.
   */
  @Override
  public void preStore_updated( final Long id, final List<? extends DO_DaishoObject> updatedObjectList ) {
    for( DO_DaishoObject obj : updatedObjectList ) {
      this.object = obj;
    }
    if( this.object instanceof DO_Goal ) {
      // The row updates run later on the display thread through asyncExec.
      Display.getDefault().asyncExec( new Runnable() {

        @Override
        public void run() {
          try {
            DO_Goal goal = (DO_Goal) CompGoalsTree.this.object;
            CompGoalsTree.this.treeViewer.update( goal, null );
            CompGoalsTree.this.treeViewer.setChecked( goal, goal.isFinished() );
            // The super goal's row is updated as well, since it is a separate row from the changed
            // goal.
            final DO_Goal superGoal = goal.getSuperGoal_refresh();
            if( superGoal != null ) {
              CompGoalsTree.this.treeViewer.update( superGoal, null );
            }
          } catch( RuntimeException e ) {
            log.error( e.getMessage() );
            e.printStackTrace();
          }
        }

      } );
    }
    else if( this.object instanceof DO_Context ) {
      DO_Context context = (DO_Context) this.object;
      List<DO_Goal> goals = context.getGoals();
      if( !goals.isEmpty() ) {
        refresh();
      }
    }
    this.prevId = id;
  }

  /**
   * Any bulk change reloads the whole tree, and this is what the suspended deletes, moves and
   * drags rely on.
   */
  @Override
  public void postStore_bulkModified( final Long id ) {
    refresh();
  }

  /**
   * Takes the position of the last element rather than scanning the list, so the result is the
   * maximum only when the list is in ascending position order. An empty list, or a last element
   * that is not a DO_Goal, gives 1.
   */
  private int findMaximumPositionInList( final List<? extends DO_DaishoObject> goalList ) {
    if( !goalList.isEmpty() ) {
      int size = goalList.size();
      DO_DaishoObject object = goalList.get( size - 1 );
      if( object instanceof DO_Goal ) {
        DO_Goal g = (DO_Goal) object;
        return g.getPosition();
      }
    }
    return 1;
  }

  /**
   * Loads the main goals and rebuilds the tree. The filter is built as "<first column> is null and
   * <second column> is null" from the super-goal attribute's two SQL columns. That filter is ANDed
   * with the current filter, and the results are sorted by position ascending. The attribute must
   * have at least two column names.
   */
  private void refresh() {
    try {
      // Expanded elements are captured before the reload, so the same goals can be expanded again
      // after setInput rebuilds the items.
      Object[] expandedElements = this.treeViewer.getExpandedElements();
      this.treeViewer.refresh();
      DA_DaishoAttrType superGoalAttr = DO_Goal_Type.getInstance()
          .getAttrType( DO_Goal_Type.E_DaishoGoalAttr.SUPERGOAL.def.getAttrID() );
      List<String> columns = superGoalAttr.getSQL_ColumNames();
      String filterString = columns.get( 0 ) + " is null and " + columns.get( 1 ) + " is null";
      FunctionalFilterExpr superGoalFilter = new FunctionalFilterExpr( filterString );
      FilterExpr filterComp = new FilterComposition( superGoalFilter, E_LogOp.AND, this.filter );
      ConcreteOrder concrete = new ConcreteOrder();
      concrete.add( DO_Goal_Type.getInstance().getOrderable( DO_Goal_Type.E_GoalOrderables.POSITION.def ),
          E_OrderModifier.ASC );

      List<DO_DaishoObject> objects = this.goalHandler.getAll( DO_Goal_Type.getInstance(), filterComp, concrete );
      this.treeViewer.setInput( objects );
      // Check states are set after setInput, because the items they apply to exist only once the
      // input is set.
      checkGoalComplete( objects );
      this.treeViewer.setExpandedElements( expandedElements );

      // The PROJECT selection is cleared because the rows it referred to have been replaced.
      SelectionService.getInstance().setSelection( Id.PROJECT, StructuredSelection.EMPTY );
    } catch( DaishoDB_Exception e ) {
      log.error( e.getMessage() );
      e.printStackTrace();
    }
  }

  /**
   * Walks the tree depth-first, setting each goal's checkbox from isFinished. It casts every
   * element to DO_Goal.
   */
  private void checkGoalComplete( final Collection<? extends DO_DaishoObject> objects ) {
    for( DO_DaishoObject object : objects ) {
      DO_Goal goal = (DO_Goal) object;
      this.treeViewer.setChecked( goal, goal.isFinished() );
      checkGoalComplete( goal.getSubgoals() );
    }
  }

  /**
   * Swaps the selected goal with its neighbour among its siblings: its super goal's subgoals, or
   * all main goals for a main goal. Moving UP at index 0, or DOWN at the last index, does nothing.
   * For example, a goal at position 4 moved UP past a goal at position 3 ends at 3, and the other
   * goal at 4. Both goals are stored with notifications suspended, so one bulk notification
   * refreshes the tree.
   */
  public void moveGoal( final Direction dir ) {
    try {
      DO_Goal goal = getSelectedGoal();
      boolean isGoalMain = goal.isMainGoal();
      List<? extends DO_DaishoObject> goalList;
      if( !isGoalMain ) {
        DO_Goal parent = goal.getSuperGoal();
        goalList = parent.getSubgoals();
      } else {
        goalList = this.goalHandler.getAllMainGoals();
      }
      int index = goalList.indexOf( goal );
      if( index <= 0 && dir == Direction.UP ) {
        return;
      }
      if( index >= goalList.size() - 1 && dir == Direction.DOWN ) {
        return;
      }
      DO_Goal target = null;
      switch( dir ) {
        case UP:
          target = (DO_Goal) goalList.get( index - 1 );
          switchPositions( goal, target );
          break;
        case DOWN:
          target = (DO_Goal) goalList.get( index + 1 );
          switchPositions( goal, target );
          break;
        default:
          break;
      }
      try {
        this.goalHandler.stopTypeListenerNotifications();
        this.goalHandler.store( goal, null );
        this.goalHandler.store( target, null );
        this.goalHandler.startTypeListener_andNotifyForBulkUpdate( null );
      } catch( DaishoDB_Exception e ) {
        e.printStackTrace();
      }
    } catch( RuntimeException e ) {
      e.printStackTrace();
    }
  }

  /**
   * Only the two position values are exchanged. Storing the goals is left to the caller.
   */
  private void switchPositions( final DO_Goal source, final DO_Goal target ) {
    int sourcePos = source.getPosition();
    int targetPos = target.getPosition();
    source.setPosition( targetPos );
    target.setPosition( sourcePos );
  }

  /**
   * Returns null for an empty selection. Otherwise it casts whatever ViewerUtils.getObject returns
   * to DO_Goal.
   */
  public DO_Goal getSelectedGoal() {
    ISelection selection = this.treeViewer.getSelection();
    if( !selection.isEmpty() ) {
      return (DO_Goal) ViewerUtils.getObject( selection );
    }
    return null;
  }

  /**
   * Returns the whole selection list when its first element is a goal, and null for an empty
   * selection or a first element of another type.
   */
  protected List<Object> getSelectedObjectList() {
    ISelection iSelection = this.treeViewer.getSelection();
    if( iSelection instanceof StructuredSelection ) {
      StructuredSelection selection = (StructuredSelection) iSelection;
      if( !selection.isEmpty() ) {
        Object object = selection.getFirstElement();
        if( object instanceof DO_Goal ) {
          return selection.toList();
        }
      }
    }
    return null;

  }

  public TreeViewer getViewer() {
    return this.treeViewer;
  }

  /**
   * Stores the event under its source, then rebuilds the filter from scratch by ANDing every
   * stored filter onto a null start. For sources A and B this gives ((null AND A) AND B), in
   * HashMap iteration order. The tree is then reloaded.
   */
  @Override
  public void filterChanged( final FilterChangedEvent event ) {
    this.filterMap.put( event.getSource(), event );
    this.filter = null;

    for( FilterChangedEvent e : this.filterMap.values() ) {
      FilterExpr newFilter = e.getFilter();
      this.filter = new FilterComposition( this.filter, E_LogOp.AND, newFilter );
    }

    refresh();
  }

  public List<DO_Goal> getGoalsInList() {

    // The viewer input is the list that refresh passes to setInput, and it is returned uncast
    // beyond the generic cast.
    return (List<DO_Goal>) this.treeViewer.getInput();
  }

  /**
   * Drop handling rejects a missing source or target, a non-positive position, a drop onto itself,
   * and a drop onto a child or deeper descendant of the source. A move between different contexts
   * needs confirmation, except when dropping before or after a main goal.
   */
  public boolean performDrag( final int location, final Object targetObject ) {
    try {
      DO_Goal targetGoal = (DO_Goal) targetObject;
      DO_Goal sourceGoal = getSelectedGoal();
      if( targetGoal == null || sourceGoal == null ) {
        return false;
      }
      boolean isGoalMain = sourceGoal.isMainGoal();
      boolean isTargetMain = targetGoal.isMainGoal();
      boolean doit = true;
      // Goals with a position of zero or less are never moved.
      if( sourceGoal.getPosition() <= 0 || targetGoal.getPosition() <= 0 ) {
        return false;
      }
      if( !isTargetMain ) {
        // For a subgoal target, the check also covers dropping onto the source's direct child and
        // onto any deeper descendant.
        if( sourceGoal.equals( targetGoal ) || targetGoal.getSuperGoal().equals( sourceGoal )
            || sourceGoal.getAllSubgoals().contains( targetGoal ) ) {
          return false;
        }
      } else {
        if( sourceGoal.equals( targetGoal ) ) {
          return false;
        }
      }
      // Dropping ON a goal in another context always asks for confirmation. BEFORE or AFTER asks
      // only when the target is not a main goal.
      if( location == ViewerDropAdapter.LOCATION_ON && !targetGoal.getContext().equals( sourceGoal.getContext() ) ) {
        doit = MessageDialog.openConfirm( getShell(), Messages.getString( "CompGoalsTree.29" ),
            Messages.getString( "CompGoalsTree.30" ) );
      } else if( ( location == ViewerDropAdapter.LOCATION_AFTER || location == ViewerDropAdapter.LOCATION_BEFORE ) && !isTargetMain &&
          !targetGoal.getContext().equals( sourceGoal.getContext() ) ) {
        doit = MessageDialog.openConfirm( getShell(), Messages.getString( "CompGoalsTree.29" ),
            Messages.getString( "CompGoalsTree.30" ) );
      }
      if( !doit ) {
        return false;
      }
      // ON makes the source a subgoal of the target. BEFORE and AFTER place it next to the target.
      // Other locations change no structure but still go through the due check and the refresh.
      if( location == ViewerDropAdapter.LOCATION_ON ) {
        targetGoal.addSubGoal( sourceGoal );
      } else if( location == ViewerDropAdapter.LOCATION_BEFORE ) {
        moveGoal( targetGoal, sourceGoal, true );
      } else if( location == ViewerDropAdapter.LOCATION_AFTER ) {
        moveGoal( targetGoal, sourceGoal, false );
      }
      // When the new place breaks the due-date order, super goals with an earlier due date are
      // moved to the source's due date.
      if( !isValidAfterMoving( sourceGoal ) ) {
        propagateDue( sourceGoal );
      }
      // A main goal changes the root list, which comes from the database query, so only a full
      // refresh shows it. The viewer refresh that follows redraws the existing items.
      if( isTargetMain || isGoalMain ) {
        refresh();
      }
      this.treeViewer.refresh();
      Logger.getLogger( GoalTreeDropAdapter.class ).debug( "Goal Dragged" );
      return true;
    } catch( RuntimeException e ) {
      log.error( e.getMessage() );
      e.printStackTrace();
      return false;
    }
  }

  /**
   * BEFORE takes the target's position and AFTER takes one more. For example, a target at 5 gives
   * 5 or 6. With a main-goal target, the source is detached from any super goal and gets that
   * position. Otherwise it is added to the target's parent at that position.
   */
  private void moveGoal( final DO_Goal targetGoal, final DO_Goal sourceGoal, final boolean before ) {
    int targetPosition = targetGoal.getPosition();
    if( !before ) {
      targetPosition++;
    }
    if( targetGoal.isMainGoal() ) {
      sourceGoal.setSuperGoal( null );
      sourceGoal.setPosition( targetPosition );
    } else {
      DO_Goal parentGoal = targetGoal.getSuperGoal();
      parentGoal.addSubGoal( sourceGoal, targetPosition );
    }
  }

  /**
   * Copies the current width of each column into the memento. It fails if restoreState has not set
   * the memento.
   */
  private void setNewSizes() {
    this.memento.putInteger( DESCRIPTION, this.colDesc.getWidth() );
    this.memento.putInteger( CONTEXT, this.colContext.getWidth() );
    this.memento.putInteger( FINISHED, this.colFinished.getWidth() );
    this.memento.putInteger( DUE, this.colDue.getWidth() );
    this.memento.putInteger( PRIORITY, this.colPriority.getWidth() );
  }

  /**
   * For each column, a missing key is filled with the current width, and a stored width is applied
   * to the column. The first restore therefore saves the defaults set in the constructor.
   */
  private void initMementoValues() {

    Integer descriptionWidth = this.memento.getInteger( DESCRIPTION );
    if( descriptionWidth == null ) {
      this.memento.putInteger( DESCRIPTION, this.colDesc.getWidth() );
    } else {
      this.colDesc.setWidth( this.memento.getInteger( DESCRIPTION ) );
    }

    Integer contextWidth = this.memento.getInteger( CONTEXT );
    if( contextWidth == null ) {
      this.memento.putInteger( CONTEXT, this.colContext.getWidth() );
    } else {
      this.colContext.setWidth( this.memento.getInteger( CONTEXT ) );
    }

    Integer finishedWidth = this.memento.getInteger( FINISHED );
    if( finishedWidth == null ) {
      this.memento.putInteger( FINISHED, this.colFinished.getWidth() );
    } else {
      this.colFinished.setWidth( this.memento.getInteger( FINISHED ) );
    }

    Integer dueWidth = this.memento.getInteger( DUE );
    if( dueWidth == null ) {
      this.memento.putInteger( DUE, this.colDue.getWidth() );
    } else {
      this.colDue.setWidth( this.memento.getInteger( DUE ) );
    }

    Integer priorityWidth = this.memento.getInteger( PRIORITY );
    if( priorityWidth == null ) {
      this.memento.putInteger( PRIORITY, this.colPriority.getWidth() );
    } else {
      this.colPriority.setWidth( this.memento.getInteger( PRIORITY ) );
    }

  }

  /**
   * Uses the "action.list" child of the given memento, or a new write root when there is no
   * memento or no such child, so this.memento is never null afterwards.
   */
  @Override
  public void restoreState( final IMemento memento ) {
    if( memento != null ) {
      this.memento = memento.getChild( "action.list" );
    }
    if( this.memento == null ) {
      this.memento = XMLMemento.createWriteRoot( "action.list" );
    }
    initMementoValues();
  }

  /**
   * Writes the current widths into this.memento, then copies it under a new "action.list" child of
   * the given memento.
   */
  @Override
  public void saveState( final IMemento memento ) {
    setNewSizes();
    IMemento newMemento = memento.createChild( "action.list" );
    newMemento.putMemento( this.memento );
  }

  /**
   * Only the first created object is handled, so an empty list fails at get(0). A main goal is
   * appended under the viewer input. A subgoal is added under its freshly read parent, expanded,
   * and the parent's row updated.
   */
  @Override
  public void postStore_created( final Long id, final List<? extends DO_DaishoObject> createdObjectslist ) {
    this.object = createdObjectslist.get( 0 );
    Display.getDefault().asyncExec( new Runnable() {

      @Override
      public void run() {
        if( CompGoalsTree.this.object instanceof DO_Goal ) {
          DO_Goal goal = (DO_Goal) CompGoalsTree.this.object;
          if( goal.isMainGoal() ) {
            CompGoalsTree.this.treeViewer.add( CompGoalsTree.this.treeViewer.getInput(), goal );
            CompGoalsTree.this.treeViewer.setChecked( goal, goal.isFinished() );
            final DO_Goal superGoal = goal.getSuperGoal_refresh();
            if( superGoal != null ) {
              CompGoalsTree.this.treeViewer.update( superGoal, null );
            }
          } else {
            DO_Goal parent = goal.getSuperGoal_refresh();
            CompGoalsTree.this.treeViewer.add( parent, goal );
            CompGoalsTree.this.treeViewer.setChecked( goal, goal.isFinished() );
            CompGoalsTree.this.treeViewer.expandToLevel( goal, 0 );
            CompGoalsTree.this.treeViewer.update( parent, null );
          }
        }
      }
    } );
  }

  /**
   * Removes the first deleted object's row, then reloads the whole tree and updates the super
   * goal's row if it still exists.
   */
  @Override
  public void postStore_deleted( final Long id, final List<? extends DO_DaishoObject> deletedObjectsList ) {
    this.object = deletedObjectsList.get( 0 );
    Display.getDefault().asyncExec( new Runnable() {

      @Override
      public void run() {
        if( CompGoalsTree.this.object instanceof DO_Goal ) {
          DO_Goal goal = (DO_Goal) CompGoalsTree.this.object;
          CompGoalsTree.this.treeViewer.remove( goal );
          refresh();
          DO_Goal superGoal = goal.getSuperGoal_refresh();
          if( superGoal != null ) {
            CompGoalsTree.this.treeViewer.update( superGoal, null );
          }
        }
      }
    } );

  }

  /**
   * Handles an update here only when preStore_updated has not already handled the same id, so the
   * row update runs once per notification id.
   */
  @Override
  public void postStore_updated( final Long id, final List<? extends DO_DaishoObject> updatedObjectsList ) {
    if( this.prevId != id ) {
      preStore_updated( id, updatedObjectsList );
      this.prevId = id;
    }
  }

  /**
   * Direction used by moveGoal to pick the neighbour at index minus one or plus one.
   */
  public enum Direction {
    UP, DOWN
  }

  /**
   * A goal without a due date is always valid. Otherwise it is invalid if its due date is after
   * that of any super goal, or before that of any direct subgoal. Goals without a due date are
   * ignored. For example, a goal due on day 10 under a super goal due on day 8 is invalid.
   */
  private boolean isValidAfterMoving( final DO_Goal goal ) {
    if( goal.getDue() == null ) {
      return true;
    }

    List<DO_Goal> superGoals = goal.getAllSuperGoals( goal );
    List<DO_Goal> subGoals = goal.getSubgoals();
    boolean isDueBeforeSuperGoals = true;
    boolean isDueAftersubGoals = true;
    if( !superGoals.isEmpty() ) {
      for( DO_Goal tmp : superGoals ) {
        if( tmp.getDue() != null ) {
          if( goal.getDue().after( tmp.getDue() ) ) {
            isDueBeforeSuperGoals = false;
          }
        }
      }
    }
    if( !subGoals.isEmpty() ) {
      for( DO_Goal tmp : subGoals ) {
        if( tmp.getDue() != null ) {
          if( goal.getDue().before( tmp.getDue() ) ) {
            isDueAftersubGoals = false;
            break;
          }
        }
      }
    }



    if( isDueAftersubGoals && isDueBeforeSuperGoals ) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * Every super goal whose due date is earlier than the goal's gets the goal's due date and is
   * stored one by one. Super goals without a due date, and the goal's subgoals, are not changed.
   */
  private void propagateDue( final DO_Goal goal ) {
    List<DO_Goal> superGoals = goal.getAllSuperGoals( goal );
    for( DO_Goal tmp : superGoals ) {
      if( tmp.getDue() != null ) {
        if( tmp.getDue().before( goal.getDue() ) ) {
          tmp.setDue( goal.getDue() );
          try {
            this.goalHandler.store( tmp, null );
          } catch( DaishoDB_Exception e ) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Public entry point with the same effect as filterChanged.
   */
  public void doFilterChangeEvent( final FilterChangedEvent event ) {
    this.filterChanged( event );

  }

  /**
   * Any property change in the calendar preference store reloads the tree. The branches for the
   * work-time and time-format properties add nothing to that.
   */
  @Override
  public void propertyChange( final PropertyChangeEvent event ) {
    refresh();
    if( ( event.getProperty().equals( "WORK_START_TIME" ) )
        || ( event.getProperty().equals( "WORK_END_TIME" ) ) ) {
    } else if( event.getProperty().equals( "time.format" ) ) {
    }
  }

}
