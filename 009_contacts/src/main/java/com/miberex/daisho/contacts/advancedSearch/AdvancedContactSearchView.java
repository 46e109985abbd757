/*
 * Eclipse view that lets the user build a contact search from condition rows laid out in a
 * five-column grid. Each row holds a field, an operator, a value control and a logical operator
 * that joins it to the next row. Choosing a field swaps the row's value control and operator list,
 * choosing a logical operator on the last row appends another row, and the cross label removes a
 * row. Search and Save both first turn every row into a FourWayMap through fillFWMs, which rejects
 * the whole set if any row is incomplete. Search hands the list to AdvancedContactSearch, while
 * Save stores it as DO_FilterDef records on the group held in newGroup, creating that group
 * through a dialog when none is held. setGroup runs the reverse path and rebuilds the rows from a
 * group's stored filters.
 */
package com.miberex.daisho.contacts.advancedSearch;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_CodeTableVar_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_FilterDef_Handler;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_FilterDef;
import com.miberex.daisho.core.business.obj.DO_FilterDef_Type;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.E_ContactSearchFields;
import com.miberex.daisho.core.utils.FourWayMap;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui_core.widgets.DW_CodestableVar;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * After each resetComposite, rows, associatedGroup, parent and the button fields refer to newly
 * built widgets, and the previous ones are disposed along with container and buttons.
 */
public class AdvancedContactSearchView extends ViewPart {

	
	/**
	 * The close icon is loaded from this plugin's images folder, and CLOSE_IMAGE is created once
	 * per view instance and shared by the close label of every row.
	 */
	private final ImageDescriptor	desc		= AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.contacts", "images/cross.png");
	private final Image			CLOSE_IMAGE	= desc.createImage();
	/**
	 * Supplies the date format that is handed to each row's date entry widget.
	 */
	private Core_Preferences	prefs		= Core_Preferences.getInstance();

	/**
	 * One Row per condition line, in display order; fillFWMs and setRowsSelections walk it by
	 * index, so a row's place here becomes its filter's stored position.
	 */
	private List<Row>			rows		= null;
	/**
	 * Result of the last fillFWMs call: one FourWayMap per row, or null when validation failed,
	 * which is how savePressed and searchPressed know to stop.
	 */
	private List<FourWayMap>	fwms;
	/**
	 * Country entries keyed by code, rebuilt from the country code table on every addRow;
	 * setRowsSelections uses it to turn a stored country code back into the entry to select.
	 */
	private HashMap<String, CT_Entry>	codeMap;
	/**
	 * Header label naming the group whose filters are being edited, or showing a neutral message
	 * when none is bound.
	 */
	private Label				associatedGroup;
	/**
	 * The five-column grid holding the headers and all rows; this is not the composite passed to
	 * createPartControl, which is kept as viewParent.
	 */
	private Composite			parent;
	private Button				searchButton;
	private Button				resetButton;
	private Button				saveButton;
	private Composite			container;
	private Composite			buttons;
	private Composite			viewParent;
	/**
	 * Group the current rows are bound to; while it is null, savePressed asks for a new group
	 * through a dialog, and resetPressed sets it back to null.
	 */
	private DO_ContactGroup		newGroup=null;

	/**
	 * Keeps the workbench-supplied composite as viewParent because resetComposite rebuilds its
	 * children on every reset and on every setGroup.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		this.viewParent = parent;

		resetComposite();
	}

	/**
	 * Throws away the current row grid and button bar and builds them again with the headers and a
	 * single empty row. rows is replaced first so that addRow, which appends to it, starts from an
	 * empty list. container and buttons are disposed before being recreated, otherwise a second
	 * grid and bar would pile up under viewParent, and the bar is created after the grid so it
	 * stays below it.
	 */
	private void resetComposite() {
		rows = new ArrayList<>();

		if (container != null) {
			container.dispose();
		}

		container = new Composite(viewParent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite subContainer = new Composite(container, SWT.NONE);
		subContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		subContainer.setLayout(new GridLayout(5, false));

		// Stored in the field so that addHeaders and every later addRow place their cells in this
		// grid.
		parent = subContainer;

		addHeaders();
		try {
			// A failure here is only printed, which would leave the grid with headers and no
			// condition row.
			addRow();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (buttons != null) {
			buttons.dispose();
		}
		// RIGHT_TO_LEFT orientation lays the buttons out from the right edge, so the first one
		// created, the search button, sits rightmost.
		buttons = new Composite(viewParent, SWT.RIGHT_TO_LEFT);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.DOWN, true, true));
		GridLayout gLayout = new GridLayout(3, false);
		buttons.setLayout(gLayout);

		searchButton = new Button(buttons, SWT.PUSH);
		searchButton.setText(Messages.getString("AdvancedContactSearchView.10")); //$NON-NLS-1$
		searchButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				searchPressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		resetButton = new Button(buttons, SWT.PUSH);
		resetButton.setText(Messages.getString("AdvancedContactSearchView.11")); //$NON-NLS-1$
		resetButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				resetPressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		saveButton = new Button(buttons, SWT.PUSH);
		saveButton.setText(Messages.getString("AdvancedContactSearchView.12")); //$NON-NLS-1$
		saveButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				savePressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Re-lays out viewParent so the newly created composites are sized and placed.
		viewParent.layout();
	}

	/**
	 * Saves the rows as the filter definitions of a contact group, and touches nothing when
	 * fillFWMs leaves fwms null because a row is invalid. With a bound group, the old DO_FilterDef
	 * records are deleted before the new ones are stored, so the group's filters are replaced by
	 * the current rows. Without one, CreateNewGroupDialog supplies the group, and cancelling it
	 * stores nothing. Records get positions 0, 1, 2 in row order, which setRowsSelections later
	 * sorts on.
	 */
	protected void savePressed() {
		fillFWMs();
		if (fwms == null) {
			return;
		}
		if (newGroup != null) {
			int i = 0;
			// replace the group's stored filters with the current rows
			List<DO_DaishoObject> oldFilters = DH_ContactGroup_Handler.getInstance().getFilters(
					newGroup);
			for (DO_DaishoObject obj : oldFilters) {
				try {
					// A failed delete is only printed and the loop carries on, so the store step
					// below still runs.
					DH_FilterDef_Handler.getInstance().delete(obj, null);
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			}

			for (FourWayMap map : fwms) {
				DO_FilterDef filter = DO_FilterDef_Type.getInstance().createNewObj();
				// Only the field code is stored; setRowsSelections matches it back against the
				// E_ContactSearchFields codes.
				filter.setField(map.getField().getCode());

				E_FilterOp filterOp = map.getOp();
				// The operator may be unset, since group conditions hide the operator combo, so
				// the setter is skipped when null.
				if (filterOp != null) {
					String value = filterOp.getValue();
					filter.setOperator(value);
				}

				// The value string is specific to the field kind, as built by fillFWMs, for
				// example nodeId,localObjId for group conditions.
				filter.setValue(map.getData());

				E_LogOp bigOp = map.getBigOp();
				// fillFWMs nulls the logical operator of the last row, so the last stored filter
				// gets no bigOp set here.
				if (bigOp != null) {
					String value = bigOp.getValue();
					filter.setBigOp(value);
				}

				// Position follows the order of rows: three rows are stored at positions 0, 1 and
				// 2.
				filter.setPosition(i++);
				filter.setDaishoContactGroup(newGroup);
				try {
					DH_FilterDef_Handler.getInstance().store(filter, null);
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			CreateNewGroupDialog cngd = new CreateNewGroupDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell());
			int status = cngd.open();
			// Only OK binds the group; on cancel newGroup stays null and the label below falls
			// back to the neutral message.
			if (status == InputDialog.OK) {
				newGroup = cngd.getGroup();
				int i = 0;
				for (FourWayMap map : fwms) {
					DO_FilterDef filter = DO_FilterDef_Type.getInstance().createNewObj();
					filter.setField(map.getField().getCode());

					E_FilterOp filterOp = map.getOp();
					if (filterOp != null) {
						String value = filterOp.getValue();
						filter.setOperator(value);
					}

					filter.setValue(map.getData());

					E_LogOp bigOp = map.getBigOp();
					if (bigOp != null) {
						String value = bigOp.getValue();
						filter.setBigOp(value);
					}

					filter.setPosition(i++);
					filter.setDaishoContactGroup(newGroup);
					try {
						DH_FilterDef_Handler.getInstance().store(filter, null);
					} catch (DaishoDB_Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The neutral text is set first and then replaced when a group is bound, so the label is
		// right for both outcomes.
		associatedGroup.setText(Messages.getString("AdvancedContactSearchView.15")); //$NON-NLS-1$
		if (newGroup != null) {
			associatedGroup.setText(Messages.getString("AdvancedContactSearchView.16") + newGroup.getGroupName()); //$NON-NLS-1$
			viewParent.layout();
		}

	}

	/**
	 * Fills the first two grid lines: the group label spanning all five columns, then four titles
	 * and an empty label for the close-icon column, so that the first addRow starts in column one.
	 */
	private void addHeaders() {
		associatedGroup = new Label(parent, SWT.NONE);
		associatedGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		associatedGroup.setText(Messages.getString("AdvancedContactSearchView.17")); //$NON-NLS-1$
		Label field = new Label(parent, SWT.NONE);
		field.setText(Messages.getString("AdvancedContactSearchView.18")); //$NON-NLS-1$
		Label op = new Label(parent, SWT.NONE);
		op.setText(Messages.getString("AdvancedContactSearchView.19")); //$NON-NLS-1$
		Label value = new Label(parent, SWT.NONE);
		value.setText(Messages.getString("AdvancedContactSearchView.20")); //$NON-NLS-1$
		Label addCondition = new Label(parent, SWT.NONE);
		addCondition.setText(Messages.getString("AdvancedContactSearchView.21")); //$NON-NLS-1$
		new Label(parent, SWT.NONE);
	}

	/**
	 * Appends one condition line whose five cells are the field combo, the operator combo, the
	 * stacked value cell, the logical-operator combo and the close label, in the order the grid
	 * columns need. The value cell holds every value editor at once, and a StackLayout shows only
	 * the one matching the chosen field. The listeners wired here switch that editor, append
	 * further rows and remove this row. The Row is added to rows last.
	 */
	private void addRow() throws Exception {
		ComboViewer field = new ComboViewer(new Combo(parent, SWT.READ_ONLY));
		field.setContentProvider(new ArrayContentProvider());
		field.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof E_ContactSearchFields) {
					E_ContactSearchFields csf = (E_ContactSearchFields) element;
					return csf.getName();
				}
				return ""; //$NON-NLS-1$
			}
		});
		// Every searchable field is offered; the field listener below adjusts the rest of the row
		// once a field is chosen.
		field.setInput(E_ContactSearchFields.getAll().toArray());

		Combo operator = new Combo(parent, SWT.READ_ONLY);
		final ComboViewer op = new ComboViewer(operator);
		op.setContentProvider(new ArrayContentProvider());
		op.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof E_FilterOp) {
					E_FilterOp efo = (E_FilterOp) element;
					return efo.getDecode();
				}
				return ""; //$NON-NLS-1$
			}
		});
		// Starts with the limited operator list used for free-text fields; the field listener
		// replaces this input for each field kind.
		op.setInput(E_FilterOp.limitedList().toArray());

		// the value cell stacks a text field, date controls and the selection lists
		final Composite val = new Composite(parent, SWT.NONE);
		val.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		StackLayout slo = new StackLayout();
		val.setLayout(slo);

		final Text value = new Text(val, SWT.BORDER);
		value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Date editor made of a fixed/variable choice, the date itself, a range kind and a day
		// count, read back together by Row.getBDay.
		final Composite datesComposite = new Composite(val, SWT.NONE);
		datesComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gLayout = new GridLayout(4, false);
		gLayout.marginHeight=0;
		gLayout.marginWidth=0;
		datesComposite.setLayout(gLayout);
		final ComboViewer fixed = new ComboViewer(datesComposite, SWT.READ_ONLY);
		fixed.setContentProvider(new ArrayContentProvider());
		fixed.setLabelProvider(new LabelProvider() {
			@Override
			public String getText (Object element){
				E_Date bday = (E_Date)element;
				return bday.getDecode();
			}
		});
		fixed.setInput(new E_Date[]{E_Date.FIXED,E_Date.VARIABLE});
		// The date entry uses the user's preferred date format, and Row.getBDate parses the date
		// back from this widget.
		final DW_EntryDate birthDate = new DW_EntryDate(datesComposite, SWT.NONE, null, prefs.getDateFormat(), 81928);
		birthDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final ComboViewer range = new ComboViewer(datesComposite, SWT.READ_ONLY);
		range.setContentProvider(new ArrayContentProvider());
		range.setLabelProvider(new LabelProvider() {
			@Override
			public String getText (Object element){
				E_Date bday = (E_Date)element;
				return bday.getDecode();
			}
		});
		range.setInput(new E_Date[]{E_Date.RANGE_AHEAD,E_Date.RANGE_BEFORE,E_Date.RANGE_SURROUNDING});
		final Spinner spinner = new Spinner(datesComposite, SWT.BORDER);
		// The day count is a whole number and never below zero, the bound that isValid checks for.
		spinner.setDigits(0);
		spinner.setMinimum(0);
		
		// VARIABLE disables the date and fills it with the current date, so the widget still holds
		// a date to read; FIXED lets the user enter one.
		fixed.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection)event.getSelection();
				E_Date bdayVar = (E_Date) sel.getFirstElement();
				if(bdayVar==E_Date.VARIABLE){
					birthDate.setEnabled(false);
					birthDate.setDate(new GregorianCalendar());
				}else{
					birthDate.setEnabled(true);
				}
			}
		});
		// setSelection fires the listener above at once, so every new row starts as VARIABLE with
		// the date disabled and set to today.
		fixed.setSelection(new StructuredSelection(E_Date.VARIABLE));
		
		// Group list for UNION, INTERSECT and WITHOUT; its input is reloaded from the database
		// each time one of those fields is picked.
		ComboViewer groupList = new ComboViewer(val, SWT.READ_ONLY);
		groupList.setContentProvider(new ArrayContentProvider());
		groupList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DO_ContactGroup) {
					DO_ContactGroup entry = (DO_ContactGroup) element;
					return entry.getGroupName();
				}
				return ""; //$NON-NLS-1$
			}
		});
		// The raw Combo is kept because the stack and the visibility switching work on controls,
		// not on viewers.
		final Combo gList = groupList.getCombo();
		
		// Code-table list for LEVEL, INDUSTRY and AREA, filled for each field kind by the field
		// listener.
		ComboViewer radarList = new ComboViewer(val, SWT.READ_ONLY);
		radarList.setContentProvider(new ArrayContentProvider());
		radarList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DO_CodeTableVar) {
					DO_CodeTableVar entry = (DO_CodeTableVar) element;
					return entry.getDescription();
				}
				return ""; //$NON-NLS-1$
			}
		});
		final Combo rList = radarList.getCombo();
		
		ComboViewer countryList = new ComboViewer(val, SWT.READ_ONLY);
		countryList.setContentProvider(new ArrayContentProvider());
		countryList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof CT_Entry) {
					CT_Entry entry = (CT_Entry) element;
					return entry.getDecode();
				}
				return ""; //$NON-NLS-1$
			}
		});
		final Combo cList = countryList.getCombo();
		// The country list is filled once per row from the country code table; entries are shown
		// by decode and saved by code through getCValue.
		List<CT_Entry> table = CT_Handler.getInstance(Contact_Codestables.CT_AREA)
				.getCodestable("country_intl_code"); //$NON-NLS-1$
		countryList.setInput(table.toArray());
		// codeMap is replaced on every addRow, so it always reflects the table read by the most
		// recently added row.
		codeMap = new HashMap<>();
		for (CT_Entry entry : table) {
			codeMap.put(entry.getCode(), entry);
		}
		// Free text is the initial editor, matching the limited operator list set above.
		slo.topControl = value;

		// switch the value control to match the selected field
		field.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each branch sets topControl and also hides the other editors explicitly, then
				// viewParent is laid out again so the stack shows the new editor.
				StructuredSelection sel = (StructuredSelection) field.getSelection();
				if (sel != null) {
					E_ContactSearchFields selField = (E_ContactSearchFields) sel
							.getFirstElement();
					// For group set operations the operator is hidden and isValid does not require
					// it. The list is loaded with groups whose IS_DYNAMIC flag is false or NULL,
					// built as an equality leaf OR'ed with a raw SQL IS NULL clause on the same
					// column.
					if (selField == E_ContactSearchFields.WITHOUT
							|| selField == E_ContactSearchFields.UNION
							|| selField == E_ContactSearchFields.INTERSECT) {
						operator.setVisible(false);
						slo.topControl = gList;
						gList.setVisible(true);
						cList.setVisible(false);
						rList.setVisible(false);
						value.setVisible(false);
						datesComposite.setVisible(false);
						DO_ContactGroup_Type type = DO_ContactGroup_Type.getInstance();
						DA_DaishoAttrType attr = type
								.getAttrType(DO_ContactGroup_Type.E_DaishoContactGroupAttr.IS_DYNAMIC.def
										.getAttrID());
						BLeafFilter filter1 = new BLeafFilter(attr, E_FilterOp.EQ, new Boolean(
								false));
						BasicFilter filter2 = new BasicFilter(attr.getSQL_ColumnString()
								+ " IS NULL"); //$NON-NLS-1$
						FilterComposition filter = new FilterComposition(filter1, E_LogOp.OR,
								filter2);
						try {
							List<DO_DaishoObject> objs = DH_ContactGroup_Handler
									.getInstance().getAll(DO_ContactGroup_Type.getInstance(),
											filter);
							groupList.setInput(objs.toArray());
						} catch (DaishoDB_Exception e) {
							e.printStackTrace();
						}
					} else if (selField == E_ContactSearchFields.DS_POS_COUNTRY
							|| selField == E_ContactSearchFields.DS_RES_COUNTRY) {
						// Country fields offer only the operators from equalList.
						operator.setVisible(true);
						slo.topControl = cList;
						gList.setVisible(false);
						cList.setVisible(true);
						rList.setVisible(false);
						value.setVisible(false);
						datesComposite.setVisible(false);
						op.setInput(E_FilterOp.equalList().toArray());
					} else if (selField == E_ContactSearchFields.BDAY
							|| selField == E_ContactSearchFields.LAST_CONTACT
							|| selField == E_ContactSearchFields.WHEN_FIRST_MET){
						// Date fields hide the operator, and isValid does not require one for
						// them, so the hidden combo may stay without a selection.
						operator.setVisible(false);
						slo.topControl = datesComposite;
						gList.setVisible(false);
						cList.setVisible(false);
						rList.setVisible(false);
						value.setVisible(false);
						datesComposite.setVisible(true);
						op.setInput(E_FilterOp.values());
					} else if (selField == E_ContactSearchFields.LEVEL
							|| selField == E_ContactSearchFields.INDUSTRY
							|| selField == E_ContactSearchFields.AREA) {
						operator.setVisible(true);
						List<DO_DaishoObject> list = null;
						// The inner branch picks the code-table type, LEVEL, INDUSTRY or
						// AREA_OF_WORK, and loads the DO_CodeTableVar entries whose TYPE_ID equals
						// it; a load failure is only printed.
						DO_CodeTableVar_Type codeType = DO_CodeTableVar_Type
								.getInstance();
						if (selField == E_ContactSearchFields.LEVEL) {
							operator.setVisible(true);
							FilterExpr codeFilter = new BLeafFilter(
									codeType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def
											.getAttrID()),
									E_FilterOp.EQ,
									DW_CodestableVar.E_CodestableVarType.LEVEL.getCode());
							try {
								list = DH_CodeTableVar_Handler.getInstance().getAll(
										codeType, codeFilter);
							} catch (DaishoDB_Exception e) {
								e.printStackTrace();
							}
						} else if (selField == E_ContactSearchFields.INDUSTRY) {
							operator.setVisible(true);
							FilterExpr codeFilter = new BLeafFilter(
									codeType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def
											.getAttrID()),
									E_FilterOp.EQ,
									DW_CodestableVar.E_CodestableVarType.INDUSTRY.getCode());
							try {
								list = DH_CodeTableVar_Handler.getInstance().getAll(
										codeType, codeFilter);
							} catch (DaishoDB_Exception e) {
								e.printStackTrace();
							}
						} else if (selField == E_ContactSearchFields.AREA) {
							operator.setVisible(true);
							FilterExpr codeFilter = new BLeafFilter(
									codeType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def
											.getAttrID()),
									E_FilterOp.EQ,
									DW_CodestableVar.E_CodestableVarType.AREA_OF_WORK
											.getCode());
							try {
								list = DH_CodeTableVar_Handler.getInstance().getAll(
										codeType, codeFilter);
							} catch (DaishoDB_Exception e) {
								e.printStackTrace();
							}
						}

						// The stack then shows the code list, and operators are limited to
						// equalList, as for countries.
						operator.setVisible(true);
						radarList.setInput(list.toArray());
						slo.topControl = rList;
						gList.setVisible(false);
						cList.setVisible(false);
						rList.setVisible(true);
						value.setVisible(false);
						datesComposite.setVisible(false);
						op.setInput(E_FilterOp.equalList().toArray());
					} else {
						// Any other field is free text with the limited operator list, the same
						// state a new row starts in.
						operator.setVisible(true);
						slo.topControl = value;
						gList.setVisible(false);
						cList.setVisible(false);
						rList.setVisible(false);
						value.setVisible(true);
						datesComposite.setVisible(false);
						op.setInput(E_FilterOp.limitedList().toArray());
					}

					viewParent.layout();
				}
			}
		});

		// Logical operator joining this row to the next; fillFWMs ignores it on the last row.
		final ComboViewer bigOp = new ComboViewer(new Combo(parent, SWT.READ_ONLY));
		bigOp.setContentProvider(new ArrayContentProvider());
		bigOp.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof E_LogOp) {
					E_LogOp efo = (E_LogOp) element;
					return efo.getDecode();
				}
				return ""; //$NON-NLS-1$
			}
		});
		bigOp.setInput(E_LogOp.limitedList().toArray());

		// choosing a logical operator on the last row appends a new row
		bigOp.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The chosen operator is compared with the last row's current choice. From the
				// last row's own combo they are always the same, so a row is appended; from an
				// earlier row a row is added only if the last row already holds that same
				// operator.
				int size = rows.size();
				StructuredSelection sel = (StructuredSelection) bigOp.getSelection();
				E_LogOp bOp = (E_LogOp) sel.getFirstElement();
				if (bOp.equals(rows.get(size - 1).getBigOp())) {
					try {
						addRow();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// parent is the row grid, laid out again so the new row's cells get space.
					parent.layout();
				}
			}
		});

		// Fifth grid cell; a mouse press on it removes this row through removeRow.
		final Label close = new Label(parent, SWT.NONE);
		close.setImage(CLOSE_IMAGE);
		
		// Row keeps a reference to every widget of the line so they can be read, set and disposed
		// together.
		final Row row = new Row(field, op, value, bigOp, close, countryList, radarList,birthDate,fixed,range,spinner, groupList, val,datesComposite);

		close.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (event.type == SWT.MouseDown) {
					removeRow(row);
				}
			}
		});
		rows.add(row);
	}

	/**
	 * Disposes and drops the given row, matched by identity because Row does not override equals.
	 * The only remaining row is never removed, so the grid always keeps one condition line.
	 */
	protected void removeRow(Row row) {
		if (rows.size() == 1) {
			return;
		}

		for (int i = 0; i < rows.size(); i++) {
			Row currentRow = rows.get(i);
			if (currentRow.equals(row)) {
				currentRow.Dispose();
				rows.remove(currentRow);
				viewParent.layout();
			}
		}
	}

	/**
	 * Starts over: rebuilds the grid with one empty row, unbinds the group so the next save asks
	 * for a new one, and resets the search through AdvancedContactSearch.
	 */
	protected void resetPressed() {
		resetComposite();
		newGroup = null;
		AdvancedContactSearch.resetSearch();
	}

	/**
	 * Runs a search only when every row is valid, by passing the FourWayMap list to a new
	 * AdvancedContactSearch.
	 */
	protected void searchPressed() {
		fillFWMs();
		if (fwms == null) {
			return;
		}

		new AdvancedContactSearch(fwms);

	}

	/**
	 * Turns rows into fwms in row order in two passes: every row is validated first, then each
	 * becomes a FourWayMap of field, operator, value string and logical operator. The value string
	 * depends on the field kind: a country code, a code-table description, the group key
	 * nodeId,localObjId, the four-part date string from getBDay, or the raw text.
	 */
	private void fillFWMs() {
		for (Row row : rows) {
			// The error is shown at the first invalid row, and fwms is cleared on that call.
			if (!row.isValid()) {
				MessageDialog.openError(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.getString("AdvancedContactSearchView.29"), Messages.getString("AdvancedContactSearchView.30")); //$NON-NLS-1$ //$NON-NLS-2$
				fwms = null;
				return;
			}
		}

		// A fresh list on each call, so results from an earlier call never mix into this one.
		fwms = new ArrayList<>();

		for (int i = 0; i < rows.size(); i++) {
			Row currentRow = rows.get(i);
			StructuredSelection sel = (StructuredSelection) currentRow.field.getSelection();
			E_LogOp bOp = currentRow.getBigOp();
			// the last row has no following condition
			if (i == rows.size() - 1) {
				bOp = null;
			}

			E_ContactSearchFields selField = (E_ContactSearchFields) sel.getFirstElement();
			// selField is non-null here, because isValid rejects a row with no field chosen before
			// this loop runs.
			switch (selField) {
			case DS_POS_COUNTRY:
			case DS_RES_COUNTRY:
				fwms.add(new FourWayMap(currentRow.getField(), currentRow.getOp(), currentRow
						.getCValue(), bOp));
				break;
			case AREA:
			case INDUSTRY:
			case LEVEL:
				fwms.add(new FourWayMap(currentRow.getField(), currentRow.getOp(), currentRow
						.getRValue(), bOp));
				break;
			case UNION:
			case INTERSECT:
			case WITHOUT:
				fwms.add(new FourWayMap(currentRow.getField(), currentRow.getOp(), currentRow
						.getGValue(), bOp));
				break;
			case BDAY:
			case LAST_CONTACT:
			case WHEN_FIRST_MET:
				fwms.add(new FourWayMap(currentRow.getField(), currentRow.getOp(), currentRow
						.getBDay(), bOp));
				break;
			default:
				// All remaining fields take their value from the free-text box.
				fwms.add(new FourWayMap(currentRow.getField(), currentRow.getOp(), currentRow
						.getValue(), bOp));
			}
		}

	}

	@Override
	public void setFocus() {

	}

	/**
	 * Binds the view to an existing group and shows its stored filters. resetComposite leaves one
	 * row, so objs.size() - 1 more rows are added to give one row per filter; for three filters,
	 * two rows are added.
	 */
	public void setGroup(DO_ContactGroup group) {
		newGroup = group;
		resetComposite();

		List<DO_DaishoObject> objs = DH_ContactGroup_Handler.getInstance()
				.getFilters(newGroup);
		for (int i = 0; i < objs.size() - 1; i++) {
			try {
				addRow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Must run after the rows exist, since it fills the rows by index from the sorted filters.
		setRowsSelections(objs);
		associatedGroup.setText(Messages.getString("AdvancedContactSearchView.31") + newGroup.getGroupName()); //$NON-NLS-1$
		viewParent.layout();
	}

	/**
	 * Fills each row from the stored filter at the same index after sorting the filters by
	 * position. The sort is a selection sort that removes each pick from objs, so the caller's
	 * list ends up empty. For example, positions 2, 0, 1 give the rows the filters stored at 0, 1
	 * and 2. Stored codes are mapped back to enum constants by scanning values() for a matching
	 * code or value.
	 */
	private void setRowsSelections(List<DO_DaishoObject> objs) {
		// order the stored filters by their position
		List<DO_FilterDef> sortedFilters = new ArrayList<>();
		while (!objs.isEmpty()) {
			// Because min starts at 100, a filter is picked only when its position is below 100;
			// the strict comparison keeps the earliest in list order among equal positions.
			int min = 100;
			DO_FilterDef first = null;
			for (DO_DaishoObject obj : objs) {
				DO_FilterDef fil = (DO_FilterDef) obj;
				int posi = fil.getPosition();
				if (posi < min) {
					min = posi;
					first = fil;
				}
			}
			sortedFilters.add(first);
			// Removing the picked filter is what lets the while loop finish after objs.size()
			// rounds.
			objs.remove(first);
		}

		// Iterates over rows, not filters; setGroup has made the two counts equal.
		for (int i = 0; i < rows.size(); i++) {
			DO_FilterDef def = sortedFilters.get(i);
			String field = def.getField();
			E_ContactSearchFields csf = null;
			for (E_ContactSearchFields ccsf : E_ContactSearchFields.values()) {
				if (ccsf.getCode().equals(field)) {
					csf = ccsf;
					break;
				}
			}

			String bigOp = def.getBigOp();
			E_LogOp bOp = null;
			// A missing or empty code leaves bOp null, and the row's logical-operator combo keeps
			// no selection.
			if (bigOp != null && !bigOp.isEmpty()) {
				for (E_LogOp ccsf : E_LogOp.values()) {
					if (ccsf.getValue().equals(bigOp)) {
						bOp = ccsf;
						break;
					}
				}
			}

			String operator = def.getOperator();
			E_FilterOp filOp = null;
			if (operator != null && !operator.isEmpty()) {
				for (E_FilterOp ccsf : E_FilterOp.values()) {
					if (ccsf.getValue().equals(operator)) {
						filOp = ccsf;
						break;
					}
				}
			}
			String value = def.getValue();

			Row row = rows.get(i);
			if (bOp != null) {
				row.setBigOp(bOp);
			}
			// The field is set before the operator and value because setSelection fires the field
			// listener. That listener resets op's input and loads the group or code list, so
			// choices made earlier would be lost or would find nothing to match.
			row.setField(csf);
			if (filOp != null) {
				row.setOp(filOp);
			}

			if (csf == E_ContactSearchFields.DS_POS_COUNTRY
					|| csf == E_ContactSearchFields.DS_RES_COUNTRY) {
				// The stored value is a country code, which codeMap turns back into the entry
				// shown in the list.
				row.setCList(codeMap.get(def.getValue()));
			} else if (csf == E_ContactSearchFields.AREA
					|| csf == E_ContactSearchFields.INDUSTRY
					|| csf == E_ContactSearchFields.LEVEL) {
				// AREA maps to AREA_OF_WORK by default, and LEVEL and INDUSTRY replace it below.
				DW_CodestableVar.E_CodestableVarType varType = DW_CodestableVar.E_CodestableVarType.AREA_OF_WORK;
				if (csf == E_ContactSearchFields.LEVEL) {
					varType = DW_CodestableVar.E_CodestableVarType.LEVEL;
				} else if (csf == E_ContactSearchFields.INDUSTRY) {
					varType = DW_CodestableVar.E_CodestableVarType.INDUSTRY;
				}
				DO_CodeTableVar_Type objType = DO_CodeTableVar_Type.getInstance();
				BLeafFilter typeFilter = new BLeafFilter(
						objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def
								.getAttrID()), E_FilterOp.EQ,
						varType.getCode());
				// Code-table values are stored by description, so the entry is found by type plus
				// description and the first match is selected; with no match the list stays
				// unselected.
				BLeafFilter valueFilter = new BLeafFilter(
						objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def
								.getAttrID()), E_FilterOp.EQ, value);
				List<DO_DaishoObject> objects = null;
				try {
					objects = DH_CodeTableVar_Handler.getInstance().getAll(objType,
							new FilterComposition(typeFilter, E_LogOp.AND, valueFilter));
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
				if (objects != null && !objects.isEmpty()) {
					row.setRList(objects.get(0));
				}
			} else if (csf == E_ContactSearchFields.WITHOUT
					|| csf == E_ContactSearchFields.INTERSECT
					|| csf == E_ContactSearchFields.UNION) {
				DO_ContactGroup object = null;
				// The group value is nodeId,localObjId as written by getGValue, and its two parts
				// are passed to getGroup as the key.
				String[] pk = value.split(","); //$NON-NLS-1$
				object = DH_ContactGroup_Handler.getInstance().getGroup(pk[0], pk[1]);
				row.setGList(object);
			} else if (csf == E_ContactSearchFields.BDAY
					|| csf == E_ContactSearchFields.LAST_CONTACT
					|| csf == E_ContactSearchFields.WHEN_FIRST_MET){
				// Four parts in getBDay order: fixed code, date, range code and day count.
				String[] data = value.split(","); //$NON-NLS-1$
				row.setFixed(E_Date.getGivenCode(data[0]));
				// The date part has the java.sql.Date form yyyy-mm-dd, which setBDate parses with
				// Date.valueOf.
				row.setBDate(data[1]);
				row.setRange(E_Date.getGivenCode(data[2]));
				row.setDays(Integer.parseInt(data[3]));
			} else {
				row.setValue(value);
			}

		}
	}

	/**
	 * Widgets of one condition line, with getters that read the current choice as an enum or as
	 * the string to store, and setters that make a choice in code. The combo setters go through
	 * ComboViewer.setSelection and so fire the same listeners as a choice made by the user.
	 */
	private class Row {

		private ComboViewer	field;
		private ComboViewer	op;
		private Text text;
		private ComboViewer	bigOp;
		private ComboViewer	cList;
		private ComboViewer	rList;
		private ComboViewer	gList;
		private Label		close;
		/**
		 * The stacked value cell; disposing it also disposes the editors inside it.
		 */
		private Composite	comp;
		private DW_EntryDate bDate;
		private ComboViewer fixed;
		private ComboViewer range;
		private Spinner days;
		private Composite datesComposite;

		public Row(ComboViewer field, ComboViewer op, Text text, ComboViewer bigOp,
				Label close, ComboViewer cList, ComboViewer rList,
				DW_EntryDate bDate, ComboViewer fixed, ComboViewer range,
				Spinner days, ComboViewer gList, Composite comp, Composite datesComposite) {
			super();
			this.bigOp = bigOp;
			this.field = field;
			this.text = text;
			this.op = op;
			this.close = close;
			this.cList = cList;
			this.gList = gList;
			this.rList = rList;
			this.comp = comp;
			this.bDate = bDate;
			this.datesComposite = datesComposite;
			this.range = range;
			this.days = days;
			this.fixed = fixed;
		}

		// date condition stored as "fixed,date,range,days"
		public String getBDay(){
			return getFixed() + "," + getBDate() + "," + getRange() + "," + getDays(); //$NON-NLS-1$
		}
		
		public int getDays() {
			return days.getSelection();
		}
		
		public void setDays(int value){
			days.setSelection(value);
		}

		/**
		 * Returns the code of the chosen range; the empty-string fallback applies only when the
		 * viewer hands back no selection object.
		 */
		public String getRange(){
			StructuredSelection sel = (StructuredSelection)range.getSelection();
			if(sel!=null){
				E_Date entry = (E_Date)sel.getFirstElement();
				return entry.getCode();
			}
			return "";
		}
		
		public void setRange(Object range){
			this.range.setSelection(new StructuredSelection(range));
		}
		
		/**
		 * Returns the code of the fixed/variable choice, which is VARIABLE unless changed, since
		 * addRow selects it.
		 */
		public String getFixed() {
			StructuredSelection sel = (StructuredSelection)fixed.getSelection();
			if(sel!=null){
				E_Date entry = (E_Date)sel.getFirstElement();
				return entry.getCode();
			}
			return "";
		}

		public void setFixed(Object fixed) {
			this.fixed.setSelection(new StructuredSelection(fixed));
		}

		public E_ContactSearchFields getField() {
			StructuredSelection sel = (StructuredSelection) field.getSelection();

			return (E_ContactSearchFields) sel.getFirstElement();
		}

		public E_FilterOp getOp() {
			StructuredSelection sel = (StructuredSelection) op.getSelection();
			return (E_FilterOp) sel.getFirstElement();
		}

		/**
		 * The country is stored by code, which codeMap maps back when the group is loaded.
		 */
		public String getCValue() {
			StructuredSelection sel = (StructuredSelection) cList.getSelection();
			CT_Entry entry = (CT_Entry) sel.getFirstElement();
			return entry.getCode();
		}

		/**
		 * The code-table entry is stored by description, not by id, and setRowsSelections looks it
		 * up the same way.
		 */
		public String getRValue() {
			StructuredSelection sel = (StructuredSelection) rList.getSelection();
			DO_CodeTableVar entry = (DO_CodeTableVar) sel.getFirstElement();
			return entry.getDescription();
		}

		/**
		 * Group key as node id and local object id joined by a comma, split apart again in
		 * setRowsSelections.
		 */
		public String getGValue() {
			StructuredSelection sel = (StructuredSelection) gList.getSelection();
			DO_ContactGroup entry = (DO_ContactGroup) sel.getFirstElement();
			PrimaryKey key = entry.getPrimaryKey();
			return key.getNodeId() + "," + key.getLocalObjId(); //$NON-NLS-1$
		}

		public String getValue() {
			return text.getText();
		}

		/**
		 * A NullPointerException while reading the selection is turned into null, the same result
		 * as having no logical operator.
		 */
		public E_LogOp getBigOp() {
			try {
				StructuredSelection sel = (StructuredSelection) bigOp.getSelection();
				return (E_LogOp) sel.getFirstElement();
			} catch (NullPointerException e) {
				return null;
			}
		}

		/**
		 * Converts the widget's date to java.sql.Date, whose toString gives yyyy-mm-dd, the form
		 * setBDate accepts.
		 */
		public String getBDate() {
			GregorianCalendar cal = bDate.parseDate();
			java.sql.Date dte = new java.sql.Date(cal.getTimeInMillis());
			return dte.toString();
		}

		public void setField(Object value) {
			field.setSelection(new StructuredSelection(value));
		}

		public void setOp(Object value) {
			op.setSelection(new StructuredSelection(value));
		}

		public void setBigOp(Object value) {
			bigOp.setSelection(new StructuredSelection(value));
		}

		public void setCList(Object value) {
			cList.setSelection(new StructuredSelection(value));
		}

		public void setRList(Object value) {
			rList.setSelection(new StructuredSelection(value));
		}

		public void setGList(Object value) {
			gList.setSelection(new StructuredSelection(value));
		}

		/**
		 * Expects yyyy-mm-dd; Date.valueOf throws IllegalArgumentException on any other form.
		 */
		public void setBDate(String value) {
			Date date = java.sql.Date.valueOf(value);
			bDate.setDate(date);
		}

		public void setValue(String value) {
			text.setText(value);
		}

		/**
		 * Checks only the controls the chosen field uses. With no field chosen, selField is null,
		 * the final branch runs with conditions false, and the row is invalid. Group operations
		 * need only the group, country and code-table fields need an operator plus a list choice,
		 * date fields need the fixed and range choices, and all other fields need an operator and
		 * non-empty text.
		 */
		public boolean isValid() {
			StructuredSelection sel = (StructuredSelection) field.getSelection();
			E_ContactSearchFields selField = (E_ContactSearchFields) sel.getFirstElement();
			boolean conditions = !field.getSelection().isEmpty()
					&& !op.getSelection().isEmpty();
			if (selField == E_ContactSearchFields.WITHOUT
					|| selField == E_ContactSearchFields.INTERSECT
					|| selField == E_ContactSearchFields.UNION) {
				if (!field.getSelection().isEmpty() && !gList.getSelection().isEmpty()) {
					return true;
				}
				return false;
			} else if (selField == E_ContactSearchFields.DS_POS_COUNTRY
					|| selField == E_ContactSearchFields.DS_RES_COUNTRY) {
				if (conditions && !cList.getSelection().isEmpty()) {
					return true;
				}
				return false;
			} else if (selField == E_ContactSearchFields.AREA
					|| selField == E_ContactSearchFields.INDUSTRY
					|| selField == E_ContactSearchFields.LEVEL) {
				if (conditions && !rList.getSelection().isEmpty()) {
					return true;
				}
				return false;
			} else if (selField == E_ContactSearchFields.BDAY
					|| selField == E_ContactSearchFields.LAST_CONTACT
					|| selField == E_ContactSearchFields.WHEN_FIRST_MET) {
				if (!field.getSelection().isEmpty() && getBDate() != null
						&& !fixed.getSelection().isEmpty() 
						&& days.getSelection()>=0 && !range.getSelection().isEmpty() ) {
					return true;
				} else {
					return false;
				}
			} else {
				if (conditions && !text.getText().isEmpty()) {
					return true;
				}
				return false;
			}
		}

		/**
		 * Disposes the five grid cells of the line and the editors inside the value cell, so
		 * removeRow's layout call can close the gap.
		 */
		public void Dispose() {
			text.dispose();
			field.getCombo().dispose();
			bigOp.getCombo().dispose();
			op.getCombo().dispose();
			close.dispose();
			cList.getCombo().dispose();
			rList.getCombo().dispose();
			gList.getCombo().dispose();
			bDate.dispose();
			comp.dispose();
			datesComposite.dispose();
			range.getCombo().dispose();
			days.dispose();
			fixed.getCombo().dispose();
		}
	}

}
