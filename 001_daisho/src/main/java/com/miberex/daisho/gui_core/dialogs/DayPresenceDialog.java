/*
 * Lets the user choose which presence applies to one calendar day, and manage the list of
 * candidate presences. createDialogArea fills a table through DTH_DaishoTableHandler, limited by a
 * composed filter to presences whose validity dates mark them as default or open-ended. A context
 * menu on that table creates, edits or soft-deletes presences, then refreshes the table. Pressing
 * OK takes the selected row, deletes any day presence already stored for the dialog's date and
 * stores a new one linking that date to the selection. createDialogArea must run before any menu
 * action or OK press, because it assigns tableHandler.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_DayPresence_Handler;
import com.miberex.daisho.core.business.obj.DO_DayPresence;
import com.miberex.daisho.core.business.obj.DO_DayPresence_Type;
import com.miberex.daisho.core.business.obj.DO_DayPresence_Type.E_DaishoDayPresenceAttr;
import com.miberex.daisho.core.business.obj.DO_Presence;
import com.miberex.daisho.core.business.obj.DO_Presence_Type;
import com.miberex.daisho.core.business.obj.DO_Presence_Type.E_DaishoPresenceAttr;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.tables.DTH_DaishoTableHandler;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog pro setup pritomnosti v zavodu pro jeden den.
 */
public class DayPresenceDialog extends Dialog {

	private static final Logger log = Logger.getLogger(DayPresenceDialog.class);

	/**
	 * Marker validity date at 0 ms. A presence whose weekday and weekend end dates both equal it
	 * passes the first branch of filter, which is how newly created presences appear in the list.
	 */
	public static final Date PRESENCE_DEFAULT_DATE = new Date(0);
	/**
	 * Second marker, 86,400,000 ms after the first. deletePresence moves a non-default side's
	 * validity here; because this differs from PRESENCE_DEFAULT_DATE, the presence no longer
	 * matches the default-dates branch.
	 */
	public static final Date PRESENCE_HIDDEN_DATE = new Date(24 * 60 * 60 * 1000); // +1 den

	private final DH_DayPresence_Handler handler = DH_DayPresence_Handler.getInstance();

	private final DO_Presence_Type presenceType = DO_Presence_Type.getInstance();

	private final DA_DaishoAttrType validTo = presenceType
			.getAttrType(E_DaishoPresenceAttr.VALID_TO.def.getAttrID());
	private final DA_DaishoAttrType validToWeekend = presenceType
			.getAttrType(E_DaishoPresenceAttr.VALID_TO_WEEKEND.def.getAttrID());

	private final DA_DaishoAttrType defaultWeekDay = presenceType
			.getAttrType(E_DaishoPresenceAttr.DEF_WORKDAY.def.getAttrID());
	private final DA_DaishoAttrType defaultWeekEnd = presenceType
			.getAttrType(E_DaishoPresenceAttr.DEF_WEEKENDS.def.getAttrID());

	private final BLeafFilter validToDefault = new BLeafFilter(validTo, E_FilterOp.EQ,
			PRESENCE_DEFAULT_DATE);
	private final BLeafFilter validToWeekendDefault = new BLeafFilter(validToWeekend, E_FilterOp.EQ,
			PRESENCE_DEFAULT_DATE);

	// Filtrovani default podle dat
	private final FilterComposition defaultDates = new FilterComposition(validToDefault, E_LogOp.AND,
			validToWeekendDefault);

	// Filtrovani pro dni, ktere mohou byt defaultni
	private final BLeafFilter defaultWeekDayFilter = new BLeafFilter(defaultWeekDay, E_FilterOp.EQ, true);
	/**
	 * An open-ended weekday validity is expressed as validTo equal to DT_Utils.MAX_DATE.
	 */
	private final BLeafFilter validToFilter = new BLeafFilter(validTo, E_FilterOp.EQ, DT_Utils.MAX_DATE);
	private final FilterComposition weekDefaultFilter = new FilterComposition(defaultWeekDayFilter,
			E_LogOp.AND, validToFilter);

	// Filtrovani pro weekendy, ktere mohou byt defaultni
	private final BLeafFilter defaultWeekEndFilter = new BLeafFilter(defaultWeekEnd, E_FilterOp.EQ, true);
	private final BLeafFilter validToWeekendFilter = new BLeafFilter(validToWeekend, E_FilterOp.EQ,
			DT_Utils.MAX_DATE);
	private final FilterComposition weekEndDefaultFilter = new FilterComposition(defaultWeekEndFilter,
			E_LogOp.AND, validToWeekendFilter);

	// Filtruju vsechny vhodne Prezence
	// * jsou default kdy kde
	// * jsou default, pro tento den a zaroven maji otevrenou platnost
	// * jsou vhodne pro pro weekend a otevrena platnost
	private final FilterExpr filter = new FilterComposition(defaultDates, E_LogOp.OR,
			new FilterComposition(weekDefaultFilter, E_LogOp.OR, weekEndDefaultFilter));

	/**
	 * The day being configured, read only when OK is pressed.
	 */
	private GregorianCalendar date;
	/**
	 * Midnight at the start of the previous day, fixed when the dialog is constructed. It becomes
	 * the new end date when a default presence is deleted.
	 */
	private Date yesterday;

	/**
	 * Assigned in createDialogArea. The menu actions and buttonPressed read it, so they depend on
	 * the dialog area having been built.
	 */
	private DTH_DaishoTableHandler tableHandler;

	/**
	 * @param parentShell
	 * @param date
	 *            - den, ke kteremu se bude vybirat pritomnost
	 */
	public DayPresenceDialog(Shell parentShell, GregorianCalendar date) {
		super(parentShell);
		this.date = date;

		// Rebuilding the calendar from year, month and day drops the time of day. Subtracting one
		// from the day of month relies on GregorianCalendar being lenient, so on 1 March it rolls
		// back to the last day of February.
		GregorianCalendar now = new GregorianCalendar();
		now = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH) - 1);

		yesterday = new Date(now.getTimeInMillis());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		Table table = new Table(container, SWT.FULL_SELECTION | SWT.BORDER);
		final TableViewer viewer = new TableViewer(table);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tableHandler = new DTH_DaishoTableHandler(viewer, presenceType,
				DTH_DaishoTableHandler.E_HANDLER_TYPE.GET_ALL);

		Integer[] fields = new Integer[] {
				E_DaishoPresenceAttr.PUBLIC_DESC.def.getAttrID(),
				E_DaishoPresenceAttr.PRIV_DESC.def.getAttrID(),
				E_DaishoPresenceAttr.DEF_WORKDAY.def.getAttrID(),
				E_DaishoPresenceAttr.DEF_WEEKENDS.def.getAttrID() };

		// Field order and filter are set before populate so the first fill already uses them. The
		// column indices below assume this same order: 0 public description, 1 private
		// description, 2 default workday, 3 default weekends.
		tableHandler.setFieldOrder(fields);
		tableHandler.setFilter(filter);
		tableHandler.populate();

		TableColumn publicDescriptionColumn = viewer.getTable().getColumn(0);
		publicDescriptionColumn.setWidth(115);
		publicDescriptionColumn.setText(Messages.getString("DayPresenceDialog.4"));

		TableColumn privateDescriptionColumn = viewer.getTable().getColumn(1);
		privateDescriptionColumn.setWidth(115);
		privateDescriptionColumn.setText(Messages.getString("DayPresenceDialog.5"));

		TableColumn defaultWorkdayColumn = viewer.getTable().getColumn(2);
		defaultWorkdayColumn.setWidth(120);
		defaultWorkdayColumn.setText(Messages.getString("DayPresenceDialog.6"));

		TableColumn defaultWeekendsColumn = viewer.getTable().getColumn(3);
		defaultWeekendsColumn.setWidth(120);
		defaultWeekendsColumn.setText(Messages.getString("DayPresenceDialog.7"));

		createMenu(table);

		return container;
	}

	private void createMenu(Table table) {
		PresenceMenuManager menuManager = new PresenceMenuManager();
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);
	}

	/**
	 * All four validity dates are set to PRESENCE_DEFAULT_DATE, which makes the object match the
	 * default-dates branch of filter and so show in the table after the refresh.
	 */
	private void createNewPresence() {
		DO_Presence presence = presenceType.createNewObj();

		presence.setValidFrom(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
		presence.setValidTo(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
		presence.setValidFromWeekend(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
		presence.setValidToWeekend(DayPresenceDialog.PRESENCE_DEFAULT_DATE);

		EditDayPresenceDialog dialog = new EditDayPresenceDialog(getShell(), presence);
		dialog.open();
		tableHandler.refresh();
	}

	/**
	 * Opens the edit dialog on the selected row and refreshes the table once open returns.
	 */
	private void editPresence() {
		DO_Presence presence = (DO_Presence) tableHandler.getSelection();
		EditDayPresenceDialog dialog = new EditDayPresenceDialog(getShell(), presence);
		dialog.open();
		tableHandler.refresh();
	}

	/**
	 * Soft delete: the row is kept and its validity dates are changed so it no longer passes
	 * filter. A default side gets its end date set to yesterday, ending the open-ended validity; a
	 * non-default side has both dates moved to PRESENCE_HIDDEN_DATE. Example: a presence that is
	 * default on workdays only ends yesterday for workdays and is hidden for weekends, so none of
	 * the three filter branches match.
	 */
	private void deletePresence() {
		try {
			DO_Presence presence = (DO_Presence) tableHandler.getSelection();
			// Nothing is selected, so leave without storing or refreshing.
			if (presence == null) {
				return;
			}

			if (presence.isDefaultWorkday()) {
				presence.setValidTo(yesterday);
			} else {
				presence.setValidFrom(PRESENCE_HIDDEN_DATE);
				presence.setValidTo(PRESENCE_HIDDEN_DATE);
			}

			if (presence.isDefaultWeekend()) {
				presence.setValidToWeekend(yesterday);
			} else {
				presence.setValidFromWeekend(PRESENCE_HIDDEN_DATE);
				presence.setValidToWeekend(PRESENCE_HIDDEN_DATE);
			}

			handler.store(presence, null);
		} catch (DaishoDB_Exception e) {
			// A storage failure is reported, but the table is still refreshed below.
			MessageDialog.openError(getShell(), Messages.getString("DayPresenceDialog.9"), e.getMessage());
			e.printStackTrace();
		}
		tableHandler.refresh();
	}

	/**
	 * Called from buttonPressed for the OK button. The delete runs before the weekend check, so
	 * choosing a weekend-default presence for a Saturday or Sunday leaves that date with no stored
	 * day presence at all.
	 */
	private void saveSelectedItem(DO_Presence presence) throws DaishoDB_Exception {
		Date sqlDate = new Date(date.getTimeInMillis());

		// vymazu stavajici presence
		clearDayPresence(sqlDate);

		if (presence.isDefaultWorkday()) {
			duringTheWeek(date);
		}

		// jestlize je presence defaultni ve vikendu a zaroven nejsme o vikendu
		// presence se do tabulky nevpise
		if (presence.isDefaultWeekend()) {
			// duringTheWeek is false on Saturday and Sunday. For example, a Sunday date with a
			// weekend-default presence returns here, after the clear.
			boolean duringWeek = duringTheWeek(date);
			if (!duringWeek) {
				return;
			}
		}

		// zapisu zvolenou presence pro tento den
		createDayPresence(sqlDate, presence);
	}

	/**
	 * Builds a new day presence for the given date and selection and stores it through the shared
	 * handler. saveSelectedItem does not use the returned object.
	 */
	private DO_DayPresence createDayPresence(Date date, DO_Presence presence) throws DaishoDB_Exception {
		DO_DayPresence dayPresence = DO_DayPresence_Type.getInstance().createNewObj();
		dayPresence.setDate(date);
		dayPresence.setPresence(presence);

		handler.store(dayPresence, null);

		return dayPresence;
	}

	/**
	 * Deletes every stored day presence whose date attribute equals the given date. This makes the
	 * record written afterwards replace any earlier choice for that day instead of adding to it.
	 */
	private void clearDayPresence(Date date) throws DaishoDB_Exception {
		DA_DaishoAttrType dayPresenceDate = DO_DayPresence_Type.getInstance().getAttrType(
				E_DaishoDayPresenceAttr.DATE.def.getAttrID());
		BLeafFilter dateFilter = new BLeafFilter(dayPresenceDate, E_FilterOp.EQ, date);

		handler.delete(DO_DayPresence_Type.getInstance(), dateFilter, null);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		try {
			if (buttonId == Dialog.OK) {
				if (tableHandler.getSelectionIndex() == -1) {
					MessageDialog.openError(getShell(), Messages.getString("DayPresenceDialog.8"),
							Messages.getString("DayPresenceDialog.13"));
					return;
				}

				DO_Presence presence = (DO_Presence) tableHandler.getSelection();
				saveSelectedItem(presence);
			}
			close();
		} catch (DaishoDB_Exception e) {
			MessageDialog.openError(getShell(), Messages.getString("DayPresenceDialog.10"), e.getMessage());
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true for Monday to Friday and false for Saturday and Sunday, judged in the
	 * calendar's own time zone.
	 */
	private boolean duringTheWeek(GregorianCalendar date) {
		int day = date.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The OK button is created as the default button, so Enter triggers the save path in
	 * buttonPressed.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				Messages.getString("DayPresenceDialog.12"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("DayPresenceDialog.11"),
				false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DayPresenceDialog.0"));
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 340);
	}

	/**
	 * Context menu for the table, with three entries in the order create, edit, delete. Each
	 * action just calls the matching method of the enclosing dialog.
	 */
	private class PresenceMenuManager extends MenuManager {
		private CreateNewPresenceAction createNewPresenceAction;
		private EditPresenceAction editPresenceAction;
		private DeletePresenceAction deletePresenceAction;

		private PresenceMenuManager() {
			createNewPresenceAction = new CreateNewPresenceAction();
			editPresenceAction = new EditPresenceAction();
			deletePresenceAction = new DeletePresenceAction();

			add(createNewPresenceAction);
			add(editPresenceAction);
			add(deletePresenceAction);
		}
	}

	private class CreateNewPresenceAction extends Action {
		private CreateNewPresenceAction() {
			setText(Messages.getString("DayPresenceDialog.1")); //$NON-NLS-1$
		}

		public void run() {
			createNewPresence();
		}
	}

	private class EditPresenceAction extends Action {
		private EditPresenceAction() {
			setText(Messages.getString("DayPresenceDialog.2")); //$NON-NLS-1$
		}

		public void run() {
			editPresence();
		}
	}

	private class DeletePresenceAction extends Action {
		private DeletePresenceAction() {
			setText(Messages.getString("DayPresenceDialog.3")); //$NON-NLS-1$
		}

		public void run() {
			deletePresence();
		}
	}
}
