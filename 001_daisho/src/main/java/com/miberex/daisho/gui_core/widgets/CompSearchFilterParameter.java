package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.utils.Pair;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * One row of a search filter form: an attribute combo, a value text and, for every row but the
 * first, an operator combo and a remove button.
 */
public class CompSearchFilterParameter extends Composite {
	private Label fieldLabel;
	private Button removeButton;
	private Combo operatorOptions;
	private Text valueText;
	private Combo attributeCombo;
	private boolean showOperatorCombo;
	private int filterIndex;
	private Group filterparametersGroup;

	private List<Pair<String, DA_DaishoAttrType>> fieldsList;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param showOperatorCombo true if operator selection should be displayed, false otherwise
	 * @param filterIndex Index of the current filter parameter
	 */
	public CompSearchFilterParameter(Composite parent, int style, boolean showOperatorCombo, int filterIndex) {
		super(parent, style);

		setLayout(new FormLayout());

		this.showOperatorCombo = showOperatorCombo;
		this.filterIndex = filterIndex;

		// Only rows after the first get an operator; when it is absent operatorOptions and
		// removeButton stay null, so callers of the methods that use them must check
		// showOperatorCombo first.
		if (showOperatorCombo) {
			operatorOptions = new Combo(this, SWT.READ_ONLY);
			FormData fd_operatorOptions = new FormData();
			fd_operatorOptions.bottom = new FormAttachment(0, 24);
			fd_operatorOptions.top = new FormAttachment(0, 3);
			fd_operatorOptions.left = new FormAttachment(0, 3);
			operatorOptions.setLayoutData(fd_operatorOptions);

			operatorOptions.add(Messages.getString("CompSearchFilterParameter.0")); //$NON-NLS-1$
			operatorOptions.add(Messages.getString("CompSearchFilterParameter.1")); //$NON-NLS-1$
			operatorOptions.add(Messages.getString("CompSearchFilterParameter.2")); //$NON-NLS-1$

			// Index 0 is preselected, so getLogicalOperator yields AND for a new row until the
			// user changes it.
			operatorOptions.select(0);
		}

		filterparametersGroup = new Group(this, SWT.NONE);
		// The title shows a one-based number: filterIndex 0 is displayed as 1.
		filterparametersGroup.setText(Messages.getString("CompSearchFilterParameter.3") + (filterIndex + 1) + Messages.getString("CompSearchFilterParameter.4")); //$NON-NLS-1$ //$NON-NLS-2$
		FormData fd_filterparametersGroup = new FormData();

		// The group sits 3 pixels below the operator combo when there is one, otherwise 5 pixels
		// from the top.
		if (showOperatorCombo) {
			fd_filterparametersGroup.top = new FormAttachment(operatorOptions, 3, SWT.DEFAULT);
		} else {
			fd_filterparametersGroup.top = new FormAttachment(0, 5);
		}

		fd_filterparametersGroup.bottom = new FormAttachment(100, -10);
		fd_filterparametersGroup.right = new FormAttachment(100, -5);
		fd_filterparametersGroup.left = new FormAttachment(0, 3);
		filterparametersGroup.setLayoutData(fd_filterparametersGroup);
		filterparametersGroup.setLayout(new FormLayout());

		attributeCombo = new Combo(filterparametersGroup, SWT.READ_ONLY);
		FormData fd_combo = new FormData();
		fd_combo.left = new FormAttachment(0, 50);
		fd_combo.right = new FormAttachment(0, 200);
		fd_combo.top = new FormAttachment(0, 10);
		attributeCombo.setLayoutData(fd_combo);

		fieldLabel = new Label(filterparametersGroup, SWT.NONE);
		FormData fd_fieldLabel = new FormData();
		// The label's right edge is tied to the combo's left edge, so it fills the 50-pixel gap
		// left of the combo.
		fd_fieldLabel.right = new FormAttachment(attributeCombo, 0, SWT.LEFT);
		fd_fieldLabel.top = new FormAttachment(0, 12);
		fd_fieldLabel.left = new FormAttachment(0, 15);
		fieldLabel.setLayoutData(fd_fieldLabel);
		fieldLabel.setText(Messages.getString("CompSearchFilterParameter.5")); //$NON-NLS-1$

		Label valueLabel = new Label(filterparametersGroup, SWT.NONE);
		FormData fd_valueLabel = new FormData();
		fd_valueLabel.right = new FormAttachment(0, 265);
		fd_valueLabel.left = new FormAttachment(attributeCombo, 30, SWT.DEFAULT);
		fd_valueLabel.top = new FormAttachment(fieldLabel, 0, SWT.TOP);
		valueLabel.setLayoutData(fd_valueLabel);
		valueLabel.setText(Messages.getString("CompSearchFilterParameter.6")); //$NON-NLS-1$

		valueText = new Text(filterparametersGroup, SWT.BORDER);
		FormData fd_value = new FormData();
		fd_value.right = new FormAttachment(100, -5);
		// The value text starts 10 pixels right of the value label and stretches to 5 pixels from
		// the group's right edge.
		fd_value.left = new FormAttachment(valueLabel, 10, SWT.DEFAULT);
		fd_value.top = new FormAttachment(attributeCombo, 0, SWT.TOP);
		valueText.setLayoutData(fd_value);

		valueText.forceFocus();

		if (showOperatorCombo) {
			removeButton = new Button(this, SWT.ARROW);
			FormData fd_removeButton = new FormData();
			fd_removeButton.right = new FormAttachment(100, -5);
			fd_removeButton.top = new FormAttachment(operatorOptions, 0, SWT.TOP);
			removeButton.setLayoutData(fd_removeButton);
			removeButton.setText(Messages.getString("CompSearchFilterParameter.7")); //$NON-NLS-1$
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Set the list of fieldsList containing pairs of attribute types that must be searched for and the attribute names (displayed to the
	 * user)
	 * @param fieldsList
	 */
	public void setFieldsList(List<Pair<String, DA_DaishoAttrType>> fieldsList) {
		this.fieldsList = fieldsList;
		populateComboboxValues();
	}

	/**
	 * Fill the attribute combo with the attribute names of fieldsList
	 */
	private void populateComboboxValues() {

		// Clearing first keeps repeated calls from appending duplicate entries.
		attributeCombo.removeAll();

		if (fieldsList != null) {
			for (int i = 0; i < fieldsList.size(); i++) {
				Pair<String, DA_DaishoAttrType> currentPair = fieldsList.get(i);
				// Combo positions match fieldsList indexes, which getFilterExpr relies on to map
				// the selected row back to its attribute type.
				attributeCombo.add(currentPair.getE1(), i);
			}

			// With an empty fieldsList there is nothing to select; the exception is ignored and
			// the selection stays at -1.
			try {
				attributeCombo.select(0);
			} catch (Exception e) {
				// Don't do anything
			}

		}
	}

	/**
	 * Get the filter expression
	 * @return logical relation on BLeafFilter
	 */
	public BLeafFilter getFilterExpr() {

		BLeafFilter result;

		// Index 2 of the operator combo turns the match into NE; every other choice, and a row
		// without an operator, matches with LIKE.
		if (operatorOptions != null && operatorOptions.getSelectionIndex() == 2) {
			// Needs a selected attribute: an index of -1 makes fieldsList.get throw, so isComplete
			// should be checked first.
			result = new BLeafFilter(fieldsList.get(attributeCombo.getSelectionIndex()).getE2(), E_FilterOp.NE, new String(valueText.getText()));
		} else {
			result = new BLeafFilter(fieldsList.get(attributeCombo.getSelectionIndex()).getE2(), E_FilterOp.LIKE, new String(valueText.getText()));
		}

		return result;
	}

	/**
	 * Returns the logical operator that must be applied for filter
	 * @return
	 */
	public E_LogOp getLogicalOperator() {

		// Index 2 joins with AND, like index 0; only index 1 gives OR. Throws on a row without an
		// operator combo.
		if (operatorOptions.getSelectionIndex() == 0 || operatorOptions.getSelectionIndex() == 2) {
			return E_LogOp.AND;
		} else if (operatorOptions.getSelectionIndex() == 1) {
			return E_LogOp.OR;
		} else {
			// Invalid but can't do anything else
			return E_LogOp.OR;
		}
	}

	/**
	 * Checks if filter parameter is complete i.e. operator is selected and value text is filled in
	 * @return true if filter parameter configuration is complete, false otherwise
	 */
	public boolean isComplete() {
		if (showOperatorCombo) {
			// A row counts as complete only with a non-empty value and a selection in every combo
			// it shows.
			if (!valueText.getText().equals("") && operatorOptions.getSelectionIndex() != -1 && attributeCombo.getSelectionIndex() != -1) { //$NON-NLS-1$
				return true;
			} else {
				return false;
			}
		} else {
			if (!valueText.getText().equals("") && attributeCombo.getSelectionIndex() != -1) { //$NON-NLS-1$
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Add a listener to the remove button
	 * @param selectionAdaptor
	 */
	public void addButtonListener(SelectionAdapter selectionAdaptor) {
		// Rows without the operator combo have no remove button, so the listener is silently not
		// added.
		if (showOperatorCombo) {
			removeButton.addSelectionListener(selectionAdaptor);
		}
	}

	/**
	 * Sets the index of the current filter parameters
	 * @param index
	 */
	public void setIndex(int index) {
		filterIndex = index;
		// Renumbering uses the same one-based form as the constructor, e.g. index 2 is shown as 3.
		filterparametersGroup.setText(Messages.getString("CompSearchFilterParameter.10") + (filterIndex + 1) + Messages.getString("CompSearchFilterParameter.11")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the index of the current filter parameter
	 * @return
	 */
	public int getIndex() {
		return filterIndex;
	}

}
