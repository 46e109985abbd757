package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.filter.FilterExpr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Filter containing one checkbox
 */
public class DF_CheckboxFilter extends DaishoGuiFilter {

  private final Button checkBox;
  private FilterExpr filter;
  private final FilterExpr checkFilter;
  private final boolean activateOn;

  /**
   * Filter with one checkbox
   * 
   * @param parent
   *          parent composite
   * @param style
   *          SWT style
   * @param labelText
   *          text of the checkbox
   * @param checkFilter
   *          filter expression if the checkbox is selected
   * @param activateOn
   *          activate filter on true or false
   */
  public DF_CheckboxFilter( Composite parent, int style, String labelText, FilterExpr checkFilter, boolean activateOn ) {
    super(parent, style, null);

    FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
    this.setLayout(fillLayout);
    this.checkFilter = checkFilter;
    this.activateOn = activateOn;

    checkBox = new Button(this, SWT.CHECK);
    checkBox.setText(labelText);

    checkBox.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        buildFilter();
      }
    });

    buildFilter();
  }

  /**
   * The filter is active when the checkbox state equals activateOn, so activateOn false applies
   * checkFilter while the box is unchecked.
   */
  private void buildFilter() {
    // Runs at construction and on user selection, so the initial unchecked state applies the
    // filter when activateOn is false.
    if( checkBox.getSelection() == activateOn ) {
      filter = checkFilter;
    }
    else {
      filter = null;
    }
    setFilter(filter);
  }

  /**
   * @return <code>CHECKBOX</code> type
   */
  @Override
  public E_FilterType getType() {
    return E_FilterType.CHECKBOX;
  }

}
