/*
 * Shows a label and a read-only combo that filter action or history entries by goal, driven by two
 * event sources. The combo choice is kept in comboIndex, and the goal last picked in a linked tree
 * is kept in selectedGoal. Combo selections (widgetSelected) and tree selections
 * (selectionChanged) both end in refreshFilter. refreshFilter turns the current mode into a leaf
 * or OR-composed filter on the goal attribute and passes it to setFilter. The widget starts
 * disabled and only becomes enabled once the linked tree delivers a goal, so this object must be
 * registered as that tree's selection listener.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * Filter action and tickler entities by goal - needs to be linked to the tree
 * with the filtered goals
 */
public class DF_ActionWithGoalFilter extends DaishoGuiFilter implements SelectionListener, ISelectionChangedListener {

  /**
   * Determines what to build text for
   *
   */
  public enum Type {
    /**
     * Only decides which label text the constructor shows; filtering behaves the same for both
     * values.
     */
    ACTION, HISTORY
  }

  private static final E_FilterOp NOT_EQUALS = E_FilterOp.NE;
  private static final E_FilterOp EQUALS = E_FilterOp.EQ;

  private static final String HISTORY_LABEL = Messages.getString("DF_ActionWithGoalFilter.5"); //$NON-NLS-1$
  private static final String ACTION_LABEL = Messages.getString("DF_ActionWithGoalFilter.0"); //$NON-NLS-1$

  /**
   * The four entries map by position to the cases in refreshFilter: 0 no filter, 1 any goal, 2 the
   * selected goal, 3 the selected goal and its subgoals.
   */
  private static final String[] COMBO_ITEMS = { Messages.getString("DF_ActionWithGoalFilter.1"), //$NON-NLS-1$
      Messages.getString("DF_ActionWithGoalFilter.2"), Messages.getString("DF_ActionWithGoalFilter.3"), Messages.getString("DF_ActionWithGoalFilter.4") }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
  private static final int START_ITEM = 2;

  /**
   * Starts equal to START_ITEM because the combo is preselected at that index, so re-picking the
   * initial entry is ignored by widgetSelected.
   */
  private int comboIndex = START_ITEM;
  /**
   * Set only by selectionChanged; while null, modes 2 and 3 fall back to no filter.
   */
  private DO_Goal selectedGoal = null;

  /**
   * Create a combo for action filtering based on goals and subgoals
   *
   * @param parent
   *          container
   * @param style
   *          SWT style
   * @param attributeType
   *          attribute type on which to filter
   */
  public DF_ActionWithGoalFilter( Composite parent, int style, DA_DaishoAttrType attributeType ) {
    // Delegates with Type.ACTION, so the action label is shown.
    this(parent, style, attributeType, Type.ACTION );

  }

  /**
   * Create the composite.
   * 
   * @param parent
   * @param style
   * @wbp.parser.constructor
   */
  public DF_ActionWithGoalFilter( Composite parent, int style, DA_DaishoAttrType attributeType, Type type ) {
    super(parent, style, attributeType);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    setLayout(gridLayout);

    String text = ACTION_LABEL;
    if( type == Type.HISTORY ) {
      text = HISTORY_LABEL;
    }

    Label label = new Label(this, SWT.CENTER);
    label.setText(text);

    Combo combo = new Combo(this, SWT.READ_ONLY);
    combo.setLayoutData(new GridData());
    combo.setItems(COMBO_ITEMS);
    combo.select(START_ITEM);

    combo.addSelectionListener(this);

    // disable goal filtering until one is selected from the other tab's goal
    // tree
    setEnabled(false);
  }

  /**
   * Create the composite.
   * 
   * @param parent
   * @param style
   */
  public DF_ActionWithGoalFilter( Composite parent, int style ) {
    // With a null attribute type buildFilter returns null, so every mode ends up setting no
    // filter.
    this(parent, style, null);
  }

  @Override
  protected void checkSubclass() {
  }

  @Override
  public void widgetDefaultSelected( SelectionEvent e ) {
    widgetSelected(e);
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    Widget widg = e.widget;
    if( widg instanceof Combo) {
      Combo combo = (Combo) widg;
      // Returns -1 when nothing is selected, which refreshFilter treats through its default branch
      // as no filter.
      int newIndex = combo.getSelectionIndex();

      if( newIndex == comboIndex ) {
        return;
      }

      comboIndex = newIndex;
      refreshFilter();
    }
  }

  @Override
  public void selectionChanged( SelectionChangedEvent event ) {
    ISelection selection = event.getSelection();
    if( selection instanceof TreeSelection) {
      // Only the first element counts; a non-goal node keeps the previous goal and does not change
      // the enabled state.
      Object first = ((TreeSelection) selection).getFirstElement();
      if( first instanceof DO_Goal) {
        this.selectedGoal = (DO_Goal) first;

        // Enables the widget on the first goal, then rebuilds the filter for the current mode with
        // the new goal.
        setEnabled(true);
        refreshFilter();
      }
    }
  }

  private void refreshFilter() {
    switch( comboIndex ) {
    case 0:
      getAll();
      break;
    case 1:
      getAllWithGoals();
      break;
    case 2:
      getAllWithSelectedGoal();
      break;
    case 3:
      getAllWithSelectedGoalAndSubgoals();
      break;
    default:
      getAll();
      break;
    }

  }

  private void getAll() {
    setFilter(null);
  }

  /**
   * Get all entities that have a goal (so all entries whose goal is not the
   * placeholder key)
   */
  private void getAllWithGoals() {
    // Entries without a real goal hold the placeholder key, so a not-equals leaf on it keeps every
    // entry that has some goal.
    PrimaryKey goalPkey = DO_DaishoObject.getPlaceholderKey();
    FilterExpr filter = buildFilter(goalPkey, NOT_EQUALS);
    setFilter(filter);
  }

  private void getAllWithSelectedGoal() {
    if( selectedGoal == null ) {
      getAll();
    }
    else {
      FilterExpr filter = buildFilter(selectedGoal.getPrimaryKey(), EQUALS);
      setFilter(filter);
    }
  }

  private void getAllWithSelectedGoalAndSubgoals() {
    if( selectedGoal != null ) {
      FilterExpr filter = buildFilter(selectedGoal.getPrimaryKey(), EQUALS);

      // Each subgoal is OR-ed onto the growing expression, so goal G with subgoals S1 and S2
      // yields ((G OR S1) OR S2).
      List<DO_Goal> subgoals = selectedGoal.getAllSubgoals();
      for( DO_Goal doGoal : subgoals ) {
        FilterExpr subgoalFilter = buildFilter(doGoal.getPrimaryKey(), EQUALS);
        filter = new FilterComposition(filter, E_LogOp.OR, subgoalFilter);
      }
      setFilter(filter);
    }
    else {
      getAll();
    }
  }

  /**
   * Returns null when no attribute type was given, which the callers pass straight to setFilter.
   */
  private FilterExpr buildFilter( PrimaryKey goalPkey, E_FilterOp operator ) {
    DA_DaishoAttrType attributeType = getAttributeType();
    if( attributeType == null ) {
      return null;
    }

    return new BLeafFilter(attributeType, operator, goalPkey);
  }

  @Override
  public E_FilterType getType() {
    return E_FilterType.ACTION_GOAL;
  }

}
