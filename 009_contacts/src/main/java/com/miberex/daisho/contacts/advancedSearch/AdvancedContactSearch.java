/*
 * Turns a list of search criteria into one combined contact filter plus the SQL joins it needs,
 * and hands both to the contact list view. Criteria arrive either as saved filter definitions,
 * which the first constructor converts into FourWayMap entries by their stored position, or as
 * ready maps. init walks the maps in order, asks one search method per field for a leaf or
 * composed filter, chains each filter onto the aggregate with the previous map's logical operator,
 * and records which join each field needs. Union, intersect and without entries produce no filter
 * and are passed on as group lists instead. showContacts sends the filter, joins, groups and any
 * given contact group in one filter-changed event, and resetSearch sends a search with no
 * expression.
 */
package com.miberex.daisho.contacts.advancedSearch;

import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.attributes.DA_CodestableFixType;
import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DateTimeType;
import com.miberex.daisho.core.attributes.DA_DateType;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_FilterDef;
import com.miberex.daisho.core.business.obj.DO_SkypeId_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.interfaces.I_ContactGroup;
import com.miberex.daisho.core.utils.E_ContactSearchFields;
import com.miberex.daisho.core.utils.FourWayMap;
import com.miberex.daisho.gui.tables.impl.contact.ContactVirtualTableViewer;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.widgets.DW_CodestableVar;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;

/**
 * Create advanced and saved searches on contacts
 *
 */
public class AdvancedContactSearch {

	/**
	 * The criteria in evaluation order; init stores them here and walks them once.
	 */
	private List<FourWayMap> fwms;
	
	/**
	 * Running aggregate built by addToAggregate. It stays null when there are no criteria, and
	 * showContacts sends it as it stands.
	 */
	FilterComposition bigFilter = null;
	
	boolean firstTime = true;
	
	/**
	 * Join text with one padded entry per join, in eJoins order. It is filled at the end of init
	 * and sent to the view under the contact search joins key.
	 */
	List<String> joinStatements;
	
	/**
	 * Joins the criteria need, each at most once. init puts the dataset join first, so the
	 * child-table joins placed after it can refer to the dataset key columns.
	 */
	List<E_JoinStatements> eJoins;
	
	/**
	 * Optional contact group. When it is set, showContacts passes it as a positive group. Only the
	 * filter-definition constructor sets it.
	 */
	private DO_ContactGroup sObj = null;
	
	/**
	 * Union, intersect and without criteria, which add no filter of their own; showContacts splits
	 * them by field into three lists.
	 */
	private ArrayList<FourWayMap> otherGroups;

	/**
	 * The SQL pieces carry their own spaces, so the join constants can be concatenated without
	 * extra separators.
	 */
	public static final String INNER_JOIN = " INNER JOIN ";
	
	public static final String ON = " ON ";
	
	public static final String EQUAL = " = ";
	
	public static final String AND = " AND ";
	
	/**
	 * Full table names are read once from the type singletons when the class initializes; the join
	 * constants in E_JoinStatements are built from them.
	 */
	public static final String SKYPE_TABLE = DO_SkypeId_Type.getInstance().getSQLFullTablename();
	
	public static final String WEBSITE_TABLE	= DO_Website_Type.getInstance().getSQLFullTablename();
	
	public static final String PHONE_TABLE		= DO_Telephone_Type.getInstance().getSQLFullTablename();
	
	public static final String EMAIL_TABLE		= DO_Email_Type.getInstance().getSQLFullTablename();
	
	public static final String DATASET_TABLE	= DO_Dataset_Type.getInstance().getSQLFullTablename();
		
	public static final String lAST_CONTACT_TABLE = DO_ContactsHistory_Type.getInstance().getSQLFullTablename();
	
	/**
	 * Code table type, reused by three joins under separate aliases; RADAR_LOID holds its key
	 * columns.
	 */
	public static final String RADAR_TABLE		= DO_CodeTableVar_Type.getInstance().getSQLFullTablename();
	
	/**
	 * Level, industry and area each join the code table under their own name, so that a search on
	 * more than one of them reads each from its own row.
	 */
	public static final String LEVEL_VARS		= "LEVEL_VARS";
	
	public static final String INDUSTRY_VARS	= "INDUSTRY_VARS";
	
	public static final String AREA_VARS		= "AREA_VARS";
	
	/**
	 * Key column lists are split on commas. Every join uses entries 0 and 1, so each of these keys
	 * must have at least two columns or E_JoinStatements fails to initialize with an index error.
	 */
	public static final String[] DATASET_LOID	= DO_Dataset_Type.getInstance().getPrimaryKeyType().getSQL_ColumnString().split(",");
	
	/**
	 * Columns in each child table that refer back to a dataset, matched pairwise against
	 * DATASET_LOID in that table's join.
	 */
	public static final String[] SKYPE_DATASET_LOID	= DO_SkypeId_Type.getInstance().getAttrType(DO_SkypeId_Type.E_DaishoSkypeIdAttr.DATASET.def.getAttrID()).getSQL_ColumnString().split(",");
	
	public static final String[] WEBSITE_DATASET_LOID	= DO_Website_Type.getInstance().getAttrType(DO_Website_Type.E_DaishoWebsiteAttr.DATASET.def.getAttrID()).getSQL_ColumnString().split(",");
	
	public static final String[] PHONE_DATASET_LOID	= DO_Telephone_Type.getInstance().getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()).getSQL_ColumnString().split(",");
	
	public static final String[] EMAIL_DATASET_LOID	= DO_Email_Type.getInstance().getAttrType(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID()).getSQL_ColumnString().split(",");
	
	/**
	 * Dataset columns referring to a contact, matched pairwise against CONTACT_LOID in the dataset
	 * join.
	 */
	public static final String[] DATASET_CONTACT_LOID	= DO_Dataset_Type.getInstance().getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def.getAttrID()).getSQL_ColumnString().split(",");

	public static final String[] CONTACT_LOID			= DO_Contact_Type.getInstance().getPrimaryKeyType().getSQL_ColumnString().split(",");
	
	/**
	 * Contact columns holding the industry, level and area references, matched against the code
	 * table key under each alias.
	 */
	public static final String[] CONTACT_INDUSTRY_LOID	= DO_Contact_Type.getInstance().getAttrType(DO_Contact_Type.E_DaishoContactAttr.INDUSTRY.def.getAttrID()).getSQL_ColumnString().split(",");
	
	public static final String[] CONTACT_LEVEL_LOID	= DO_Contact_Type.getInstance().getAttrType(DO_Contact_Type.E_DaishoContactAttr.LEVEL.def.getAttrID()).getSQL_ColumnString().split(",");

	public static final String[] CONTACT_AREA_LOID		= DO_Contact_Type.getInstance().getAttrType(DO_Contact_Type.E_DaishoContactAttr.AREA_OF_WORK.def.getAttrID()).getSQL_ColumnString().split(",");

	public static final String[] RADAR_LOID			= DO_CodeTableVar_Type.getInstance().getPrimaryKeyType().getSQL_ColumnString().split(",");
	
	/**
	 * History columns referring to a contact, matched pairwise against CONTACT_LOID in the last
	 * contact join.
	 */
	public static final String[] LAST_CONTACT_LOID			= DO_ContactsHistory_Type.getInstance().getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID()).getSQL_ColumnString().split(",");


	/**
	 * Converts the stored filter definitions into maps and runs the whole search, so constructing
	 * the object already updates the contact list.
	 */
	public AdvancedContactSearch(List<DO_DaishoObject> filters, DO_ContactGroup sObj) {
		List<FourWayMap> fwms = assmebleFourWayMaps(filters);
		// This must be set before init, because init ends in showContacts, which reads sObj.
		this.sObj = sObj;
		init(fwms);
	}
	
	/**
	 * Builds one map per DO_FilterDef and ignores any other object in the list. The initial
	 * capacity of 10 is not a limit.
	 */
	private List<FourWayMap> assmebleFourWayMaps(List<DO_DaishoObject> filters) {
		List<FourWayMap> fwms = new ArrayList<FourWayMap>(10);
		
		for (DO_DaishoObject fil : filters) {
			if (fil instanceof DO_FilterDef) {
				DO_FilterDef filterDef = (DO_FilterDef) fil;
				Integer pos = filterDef.getPosition();
				String field = filterDef.getField();

				// The field code is matched against each enum constant's code. If nothing matches,
				// csf stays null.
				E_ContactSearchFields csf = null;
				for (E_ContactSearchFields thisField : E_ContactSearchFields.values() ) {
					if (thisField.getCode().equals(field)) {
						csf = thisField;
						break;
					}
				}
				
				// If the operator is null or matches no constant, op stays null and is passed on
				// unchanged.
				String operator = filterDef.getOperator();
				E_FilterOp op = null;
				if (operator != null) {
					for (E_FilterOp thisField : E_FilterOp.values() ) {
						if (thisField.getValue().equals(operator)) {
							op = thisField;
							break;
						}
					}
				}

				String value = filterDef.getValue();

				// The logical operator stored here joins this criterion to the next one in init,
				// not to the previous one.
				String bigOp = filterDef.getBigOp();
				E_LogOp bigOperator = null;
				if (bigOp != null) {
					for (E_LogOp thisField : E_LogOp.values() ) {
						if (thisField.getValue().equals(bigOp)) {
							bigOperator = thisField;
							break;
						}
					}
				}
				
				// Each map is inserted at its stored position with List.add(index, element), so
				// every position must lie between 0 and the current size, or
				// IndexOutOfBoundsException is thrown. Example: definitions A at 0, B at 0 and C
				// at 1, arriving in that order, give [A], then [B, A], then [B, C, A].
				fwms.add(pos, new FourWayMap(csf, op, value, bigOperator));
			}
		}

		return fwms;
	}
	
	/**
	 * Runs the search directly from ready maps, with no contact group.
	 */
	public AdvancedContactSearch(List<FourWayMap> fwms) {
		init(fwms);
	}

	/**
	 * Builds the combined filter and the join list from the maps in order, then pushes them to the
	 * contact list view. Each join is added only once.
	 */
	private void init(List<FourWayMap> fwms) {
		this.fwms = fwms;
		
		// Operator of the previous map. It is null on the first pass, so the first filter starts
		// the aggregate.
		E_LogOp appliedBigOp = null;
		joinStatements = new ArrayList<String>();
		eJoins = new ArrayList<E_JoinStatements>();
		otherGroups = new ArrayList<FourWayMap>();
		
		// The dataset join is always present, even for a search on contact fields only.
		eJoins.add(E_JoinStatements.DATASET);

		for (FourWayMap fwm : this.fwms) {
			FilterExpr currentFilter = null;
			
			// Each field yields its filter and registers the join for the table it reads. The
			// contains checks keep each join single, so repeated criteria on one table all read
			// the same joined row.
			switch (fwm.getField()) {
			case FNAME:
			case MNAME:
			case LNAME:
			case BDAY:
				currentFilter = searchContacts(fwm);
				break;
			case COMPANY:
			case DS_POSITION:
			case DS_DEPARTMENT:
			case DS_RES_ADDRESS:
			case DS_RES_CITY:
			case DS_RES_ZIP:
			case DS_RES_STATE:
			case DS_RES_COUNTRY:
			case DS_POS_ADDRESS:
			case DS_POS_CITY:
			case DS_POS_ZIP:
			case DS_POS_STATE:
			case DS_POS_COUNTRY:
				currentFilter = searchDatasets(fwm);
				
				if (!eJoins.contains(E_JoinStatements.DATASET)) {
					eJoins.add(0, E_JoinStatements.DATASET);
				}
				break;
			case SKYPE:
				currentFilter = searchSkype(fwm);
				
				if (!eJoins.contains(E_JoinStatements.SKYPE)) {
					if (!eJoins.contains(E_JoinStatements.DATASET)) {
						eJoins.add(0, E_JoinStatements.DATASET);
					}
					eJoins.add(E_JoinStatements.SKYPE);
				}
				break;
			// Telephone, fax and mobile all read the single telephone join; the type code passed
			// to searchPhone tells them apart.
			case TELEPHONE:
				currentFilter = searchPhone(fwm, DO_Dataset.DatasetDetailType.PHONE);
				
				if (!eJoins.contains(E_JoinStatements.PHONE)) {
					if (!eJoins.contains(E_JoinStatements.DATASET)) {
						eJoins.add(0, E_JoinStatements.DATASET);
					}
					eJoins.add(E_JoinStatements.PHONE);
				}
				break;
			case FAX:
				currentFilter = searchPhone(fwm, DO_Dataset.DatasetDetailType.FAX);
				
				if (!eJoins.contains(E_JoinStatements.PHONE)) {
					if (!eJoins.contains(E_JoinStatements.DATASET)) {
						eJoins.add(0, E_JoinStatements.DATASET);
					}
					eJoins.add(E_JoinStatements.PHONE);
				}
				break;
			case MOBILE:
				currentFilter = searchPhone(fwm, DO_Dataset.DatasetDetailType.MOBILE);
				
				if (!eJoins.contains(E_JoinStatements.PHONE)) {
					if (!eJoins.contains(E_JoinStatements.DATASET)) {
						eJoins.add(0, E_JoinStatements.DATASET);
					}
					eJoins.add(E_JoinStatements.PHONE);
				}
				break;
			case EMAIL:
				currentFilter = searchEmail(fwm);
				if (!eJoins.contains(E_JoinStatements.EMAIL)) {
					if (!eJoins.contains(E_JoinStatements.DATASET)) {
						eJoins.add(0, E_JoinStatements.DATASET);
					}
					eJoins.add(E_JoinStatements.EMAIL);
				}
				break;
			case WEBSITE:
				currentFilter = searchWebsite(fwm);
				if (!eJoins.contains(E_JoinStatements.WEBSITE)) {
					if (!eJoins.contains(E_JoinStatements.DATASET)) {
						eJoins.add(0, E_JoinStatements.DATASET);
					}
					eJoins.add(E_JoinStatements.WEBSITE);
				}
				break;
			// Level, industry and area each add their own aliased code table join, linked through
			// the contact's reference columns rather than through the dataset.
			case LEVEL:
				currentFilter = searchLevel(fwm);
				
				if (!eJoins.contains(E_JoinStatements.LEVEL)) {
					eJoins.add(E_JoinStatements.LEVEL);
				}
				
				break;
			case INDUSTRY:
				currentFilter = searchIndustry(fwm);
				
				if (!eJoins.contains(E_JoinStatements.INDUSTRY)) {
					eJoins.add(E_JoinStatements.INDUSTRY);
				}
				
				break;
			case AREA:
				currentFilter = searchArea(fwm);
				
				if (!eJoins.contains(E_JoinStatements.AREA)) {
					eJoins.add(E_JoinStatements.AREA);
				}
				
				break;
				
			// Group operations leave currentFilter null, so when an operator is pending,
			// addToAggregate leaves the aggregate unchanged.
			case UNION:
			case INTERSECT:
			case WITHOUT:
				otherGroups.add(fwm);
				break;
				
			// When and where first met are contact columns, so they register no join.
			case WHEN_FIRST_MET:
				currentFilter = searchWhenFirstMet(fwm);
				
				break;
			case WHERE_FIRST_MET:
				currentFilter = searchWhereFirstMet(fwm);
				
				break;
			// Last contact reads the contacts history table, joined on the contact key.
			case LAST_CONTACT:
				currentFilter = searchLastContact(fwm);
				
				if (!eJoins.contains(E_JoinStatements.LAST_CONTACT)) {
					eJoins.add(E_JoinStatements.LAST_CONTACT);
				}
				break;
			default:
				break;
			}
			// The previous map's operator links this filter to the aggregate. Example: maps A
			// (AND), B (OR) and C give A alone, then (A AND B), then ((A AND B) OR C).
			addToAggregate(currentFilter, appliedBigOp);
			
			appliedBigOp = fwm.getBigOp();
		
			bigFilter.getExpression();
			
			firstTime = false;
		}
		
		// Each join is padded with spaces so the entries can be appended back to back.
		for (E_JoinStatements statement : eJoins) {
			joinStatements.add(" "+statement.getValue()+" ");
		}
		
		// The search takes effect at once; there is no separate apply step.
		showContacts();
	}
	
	/**
	 * Filters the contact's first-meeting date on a window of days from a start date; a day count
	 * of zero matches the start date exactly.
	 */
	private FilterExpr searchWhenFirstMet(FourWayMap fwm) {
		DO_Contact_Type conType = DO_Contact_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		// LIKE and NOT LIKE wrap the text in %, so the pattern matches anywhere in the value.
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		// The data holds four comma-separated parts: a fixed-or-variable code, a date, a range
		// code and a day count. Fewer parts throw an index error, and a non-integer count throws
		// NumberFormatException.
		String[] datas = data.split(",");
		
		String fixed	= datas[0];
		String date		= datas[1];
		String range	= datas[2];
		int days		= Integer.parseInt(datas[3]);

		Date startDate	= null;
		Date endDate	= null;
		
		GregorianCalendar sCal = new GregorianCalendar();
		GregorianCalendar eCal = null;
		
		// A variable start uses the current time of the new calendar and ignores the date part.
		// Otherwise Date.valueOf needs yyyy-[m]m-[d]d and throws IllegalArgumentException on
		// anything else.
		if (fixed.equals(E_Date.VARIABLE.getCode())) {
			startDate	= new Date(sCal.getTimeInMillis());
		}else {
			// in this case the date field is used
			//	as the parm to the task
			startDate = new Date(Date.valueOf(date).getTime());
			sCal.setTime(startDate);
		}
		
		// The end starts as a copy of the start plus the day count. Example: a start of 10 Mar and
		// 3 days give an end of 13 Mar, and with neither named range code the filter keeps 10 to
		// 13 Mar.
		eCal = (GregorianCalendar) sCal.clone();
		eCal.add(Calendar.DATE, days);
		endDate	= new Date(eCal.getTimeInMillis());
		
		DA_DateType when = (DA_DateType) conType.getAttrType(DO_Contact_Type.E_DaishoContactAttr.WHEN_FIRST_MET.def.getAttrID());
		
		if (days == 0) {
			BLeafFilter f = new BLeafFilter(when, E_FilterOp.EQ, startDate);

			return f;
		} else {

			// The surrounding code moves both bounds back by the day count; the before code moves
			// only the start back.
			if (range.equals(E_Date.RANGE_SURROUNDING.getCode())) {
				sCal.add(Calendar.DATE, days*-1);
				startDate	= new Date(sCal.getTimeInMillis());
				eCal.add(Calendar.DATE, days*-1);
				endDate	= new Date(eCal.getTimeInMillis());
			} else if (range.equals(E_Date.RANGE_BEFORE.getCode())) {
				sCal.add(Calendar.DATE, days*-1);	
				startDate	= new Date(sCal.getTimeInMillis());
			}
			
			// Both bounds are inclusive.
			BLeafFilter f1 = new BLeafFilter(when, E_FilterOp.GE, startDate);
			BLeafFilter f2 = new BLeafFilter(when, E_FilterOp.LE, endDate);
			return new FilterComposition(f1, E_LogOp.AND, f2);
		}
	}

	/**
	 * Where first met is a single comparison on the contact column. Example: "ber" with LIKE
	 * becomes "%ber%".
	 */
	private FilterExpr searchWhereFirstMet(FourWayMap fwm) {
		DO_Contact_Type conType = DO_Contact_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		return new BLeafFilter(conType.getAttrType(DO_Contact_Type.E_DaishoContactAttr.WHERE_FIRST_MET.def.getAttrID()), op, data);
	}

	/**
	 * Applies the same date window as searchWhenFirstMet to the start date of history entries
	 * reached through the last contact join.
	 */
	private FilterExpr searchLastContact(FourWayMap fwm) {
		DO_ContactsHistory_Type conHType = DO_ContactsHistory_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		String[] datas = data.split(",");
		
		String fixed	= datas[0];
		String date		= datas[1];
		String range	= datas[2];
		int days		= Integer.parseInt(datas[3]);

		Date startDate	= null;
		Date endDate	= null;
		
		GregorianCalendar sCal = new GregorianCalendar();
		GregorianCalendar eCal = null;
		
		if (fixed.equals(E_Date.VARIABLE.getCode())) {
			startDate	= new Date(sCal.getTimeInMillis());
		}else {
			// in this case the date field is used
			//	as the parm to the task
			startDate = new Date(Date.valueOf(date).getTime());
			sCal.setTime(startDate);
		}
		
		eCal = (GregorianCalendar) sCal.clone();
		eCal.add(Calendar.DATE, days);
		endDate	= new Date(eCal.getTimeInMillis());
		
		// The attribute is the history start date, even though the variable is named bDay.
		DA_DateTimeType bDay = (DA_DateTimeType) conHType.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID());
		
		if (days == 0) {
			BLeafFilter f = new BLeafFilter(bDay, E_FilterOp.EQ, startDate);

			return f;
		} else {

			if (range.equals(E_Date.RANGE_SURROUNDING.getCode())) {
				sCal.add(Calendar.DATE, days*-1);
				startDate	= new Date(sCal.getTimeInMillis());
				eCal.add(Calendar.DATE, days*-1);
				endDate	= new Date(eCal.getTimeInMillis());
			} else if (range.equals(E_Date.RANGE_BEFORE.getCode())) {
				sCal.add(Calendar.DATE, days*-1);	
				startDate	= new Date(sCal.getTimeInMillis());
			}
			
			BLeafFilter f1 = new BLeafFilter(bDay, E_FilterOp.GE, startDate);
			BLeafFilter f2 = new BLeafFilter(bDay, E_FilterOp.LE, endDate);
			FilterComposition c1 = new FilterComposition(f1, E_LogOp.AND, f2);
			
			// The subquery lists the latest start date per group of the history's second
			// contact-reference column. Only the ranged branch adds it, keeping entries whose
			// start date equals one of those maxima.
			String notInQuery = " SELECT MAX("+ conHType.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID()).getSQL_ColumNames().get(0)
				+ ") FROM " + conHType.getSQLFullTablename() 
				+ " GROUP BY " + conHType.getSQLFullTablename() + "." + conHType.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID()).getSQL_ColumNames().get(1)
				;
			BasicFilter bFilter = new BasicFilter(conHType.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID()).getSQL_ColumNames().get(0) + 
				" IN ("+ notInQuery +") "
			);
			
			return new FilterComposition(c1, E_LogOp.AND, bFilter);
		}
	}

	/**
	 * Restricts code table rows to the area-of-work type, compares their description, then moves
	 * both columns onto the area alias.
	 */
	private FilterExpr searchArea(FourWayMap fwm) {
		DO_CodeTableVar_Type objType = DO_CodeTableVar_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		BLeafFilter typeFilter	= new BLeafFilter(objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def.getAttrID()), E_FilterOp.EQ, DW_CodestableVar.E_CodestableVarType.AREA_OF_WORK.getCode()); 
		BLeafFilter valueFilter	= new BLeafFilter(objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def.getAttrID()), op, data);
		
		return onJoin(new FilterComposition(typeFilter, E_LogOp.AND, valueFilter), AREA_VARS);
	}
	
	/**
	 * Same steps as searchArea, with the industry type code and alias.
	 */
	private FilterExpr searchIndustry(FourWayMap fwm) {
		DO_CodeTableVar_Type objType = DO_CodeTableVar_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		BLeafFilter typeFilter	= new BLeafFilter(objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def.getAttrID()), E_FilterOp.EQ, DW_CodestableVar.E_CodestableVarType.INDUSTRY.getCode()); 
		BLeafFilter valueFilter	= new BLeafFilter(objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def.getAttrID()), op, data);
		
		return onJoin(new FilterComposition(typeFilter, E_LogOp.AND, valueFilter), INDUSTRY_VARS);
	}

	/**
	 * Same steps as searchArea, with the level type code and alias.
	 */
	private FilterExpr searchLevel(FourWayMap fwm) {
		DO_CodeTableVar_Type objType = DO_CodeTableVar_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		BLeafFilter typeFilter	= new BLeafFilter(objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def.getAttrID()), E_FilterOp.EQ, DW_CodestableVar.E_CodestableVarType.LEVEL.getCode()); 
		BLeafFilter valueFilter	= new BLeafFilter(objType.getAttrType(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def.getAttrID()), op, data);
		
		return onJoin(new FilterComposition(typeFilter, E_LogOp.AND, valueFilter), LEVEL_VARS);
	}

	/**
	 * A code table column read from the join of that name. The schema goes in front, because Derby
	 * looks for a join's name without one in the user's own schema, which the program never
	 * creates.
	 */
	private static String onJoin(String join, String column) {
		// Trimming strips any spaces around a piece split from a column list, so none ends up
		// inside the qualified name. Example: join LEVEL_VARS and column " ID" give the schema,
		// then ".LEVEL_VARS.ID".
		return DO_CodeTableVar_Type.getInstance().getSQLSchema() + "." + join + "." + column.trim();
	}

	/**
	 * The filter with the code table columns read from the join of that name. Values are compared
	 * in upper case or as numbers, so only the lower-case column names match.
	 */
	private static FilterExpr onJoin(FilterExpr filter, String join) {
		DO_CodeTableVar_Type objType = DO_CodeTableVar_Type.getInstance();
		// The rewrite works on the rendered SQL text, so the result is a BasicFilter with fixed
		// text rather than the original composition.
		String expression = filter.getExpression();
		for (DO_CodeTableVar_Type.E_CodeTableVarAttr attr : new DO_CodeTableVar_Type.E_CodeTableVarAttr[] {
				DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID, DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION }) {
			String column = objType.getAttrType(attr.def.getAttrID()).getSQL_ColumNames().get(0);
			// String.replace changes every occurrence of the column name; TYPE_ID is rewritten
			// before DESCRIPTION.
			expression = expression.replace(column, onJoin(join, column));
		}
		return new BasicFilter(expression);
	}

	/**
	 * Does nothing unless the contact list view is already open and is a ContactTableView, because
	 * findView does not open it, unlike the showView call in resetSearch.
	 */
	public void showContacts() {
		IViewPart contactList = WorkbenchUtils.findView(E_View.CONTACT_LIST);
		if (contactList != null && contactList instanceof ContactTableView) {
			ContactTableView view = (ContactTableView)contactList;
			ContactVirtualTableViewer cvtv = view.getContactVirtualTableViewer();
			// The main expression goes under the contact search key, and every other part is added
			// as a supporting object.
			MultiPartFilterExpression mpfe = new MultiPartFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH);
			mpfe.putFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH, bigFilter);
			
			// A given contact group is passed as a one-element positive group list, together with
			// an entry under the search union key.
			if (sObj!=null) {
				List<I_ContactGroup> list = new ArrayList<I_ContactGroup>();
				list.add(sObj);
				mpfe.putSupportingObject(FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE, list);
				mpfe.putSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_UNION, new Object());
			}
			
			// now check for more groups
			List<FourWayMap> unionGroups	= new ArrayList<FourWayMap>();
			List<FourWayMap> intersectGroups= new ArrayList<FourWayMap>();
			List<FourWayMap> withoutGroups	= new ArrayList<FourWayMap>();
			
			// Re-splits the group entries by field. All three lists are sent, even when empty.
			for (FourWayMap map : otherGroups) {
				E_ContactSearchFields field = map.getField();
				
				switch (field) {
				case UNION:
					unionGroups.add(map);
					break;
				case INTERSECT:
					intersectGroups.add(map);
					break;
				case WITHOUT:
					withoutGroups.add(map);
					break;
				default:
					break;
				}
			}
				
			mpfe.putSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_GROUP_UNION, unionGroups);
			mpfe.putSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_GROUP_INTERSECT, intersectGroups);
			mpfe.putSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_GROUP_WITHOUT, withoutGroups);
			
			mpfe.putSupportingObject(FilterExpr.E_Filter_Key.CONTACT_SEARCH_JOINS, joinStatements);
			
			// Any exception from creating or handling the event is printed and not rethrown.
			try {
				FilterChangedEvent event = new FilterChangedEvent(AdvancedContactSearch.class, mpfe);
				cvtv.filterChanged(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no pending operator, the aggregate is replaced by a one-part AND composition of this
	 * filter. With an operator, a null filter is skipped and any other filter is added on the
	 * right.
	 */
	private void addToAggregate(FilterExpr currentFilter, E_LogOp bigOp) {
		if (bigOp == null) {
			bigFilter = new FilterComposition(E_LogOp.AND, currentFilter);
		} else if(currentFilter!=null) {
			bigFilter = new FilterComposition(bigFilter, bigOp, currentFilter);
		}
	}

	/**
	 * Compares the website address read through the website join; LIKE wraps the text in %.
	 */
	private FilterExpr searchWebsite(FourWayMap fwm) {
		DO_Website_Type objType = DO_Website_Type.getInstance();

		String site = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			site = "%" +site+ "%";
		}
		
		return new BLeafFilter(objType.getAttrType(DO_Website_Type.E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID()), op,site);
	}



	/**
	 * Compares the email address read through the email join; LIKE wraps the text in %.
	 */
	private FilterExpr searchEmail(FourWayMap fwm) {
		DO_Email_Type emailType = DO_Email_Type.getInstance();

		String email = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			email = "%" +email+ "%";
		}
		
		return new BLeafFilter(emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()), op,email);
	}
	
	/**
	 * The three number columns are joined with SQL || and compared as one string, so a search can
	 * span how the number was split. Example: city code 301 and number 2345 join to text ending
	 * 3012345, which '%3012%' matches.
	 */
	private FilterExpr searchPhone(FourWayMap fwm, DO_Dataset.DatasetDetailType type) {
		DO_Telephone_Type objType = DO_Telephone_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}

		// If an attribute is not of the expected type, the cast fails, the trace is printed and
		// null is returned.
		try {
			DA_CodestableFixType coCode = (DA_CodestableFixType)objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.COUNTRY_CODE.def.getAttrID());
			DA_StringType ciCode = (DA_StringType)objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.CITY_CODE.def.getAttrID());
			DA_StringType teCode = (DA_StringType)objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID());
			// the value is written into the SQL literal, so quotes are doubled
			BasicFilter valueFilter = new BasicFilter(coCode.getSQL_ColumnString() + " || " +ciCode.getSQL_ColumnString() + " || " +teCode.getSQL_ColumnString() + " "+ op.getValue() +" '"+ String.valueOf(data).replace("'", "''") +"'");
			// Telephone, mobile and fax numbers share one table, so the type restricts the match.
			BLeafFilter typeFilter = new BLeafFilter(objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID()), E_FilterOp.EQ, type.typeCode);
			return new FilterComposition(typeFilter, E_LogOp.AND, valueFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Compares the Skype id read through the Skype join; LIKE wraps the text in %.
	 */
	private FilterExpr searchSkype(FourWayMap fwm) {
		DO_SkypeId_Type objType = DO_SkypeId_Type.getInstance();

		String skypeID = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			skypeID = "%" +skypeID + "%";
		}
		
		return new BLeafFilter(objType.getAttrType(DO_SkypeId_Type.E_DaishoSkypeIdAttr.SKYPE_ID.def.getAttrID()), op, skypeID);
	}
	
	/**
	 * Builds one BLeafFilter on the dataset column for the field. It returns null for any field it
	 * does not list, and init sends only listed fields here.
	 */
	private FilterExpr searchDatasets(FourWayMap fwm) {
		DO_Dataset_Type dsType = DO_Dataset_Type.getInstance();
	
		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}
		
		switch (fwm.getField()) {
		case COMPANY:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def.getAttrID()), op, data);
		case DS_POSITION:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.POSITION.def.getAttrID()), op, data);
		case DS_DEPARTMENT:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.DEPARTMENT.def.getAttrID()), op, data);
		case DS_RES_ADDRESS:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ADDRESS.def.getAttrID()), op, data);
		case DS_RES_CITY:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.RES_CITY.def.getAttrID()), op, data);
		case DS_RES_ZIP:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ZIP_CODE.def.getAttrID()), op, data);
		case DS_RES_STATE:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.RES_STATE.def.getAttrID()), op, data);
		case DS_RES_COUNTRY:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY.def.getAttrID()), op, data);
		case DS_POS_ADDRESS:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ADDRESS.def.getAttrID()), op, data);
		case DS_POS_CITY:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.POS_CITY.def.getAttrID()), op, data);
		case DS_POS_ZIP:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ZIP_CODE.def.getAttrID()), op, data);
		case DS_POS_STATE:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.POS_STATE.def.getAttrID()), op, data);
		case DS_POS_COUNTRY:
			return new BLeafFilter(dsType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.POS_COUNTRY.def.getAttrID()), op, data);
		default:
			return null;
		}
	}

	/**
	 * First, middle and last names use the parts of the composite name attribute; the birthday
	 * matches on month and day only, ignoring the year.
	 */
	private FilterExpr searchContacts(FourWayMap fwm) {
		DO_Contact_Type conType = DO_Contact_Type.getInstance();

		String data = fwm.getData();
		E_FilterOp op = fwm.getOp();
		if (op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE) {
			data = "%" +data+ "%";
		}

		switch (fwm.getField()) {
		case FNAME:
			DA_ContactNameType conNameType = (DA_ContactNameType)conType.getAttrType(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.getAttrID());
			return new BLeafFilter(conNameType.getFirstNameType(), op, data);	
		case MNAME:
			conNameType = (DA_ContactNameType)conType.getAttrType(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.getAttrID());
			return new BLeafFilter(conNameType.getMiddleNameType(), op, data);	
		case LNAME:
			conNameType = (DA_ContactNameType)conType.getAttrType(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.getAttrID());
			return new BLeafFilter(conNameType.getLastNameType(), op, data);	
		// Uses the same four-part data and start date rules as searchWhenFirstMet.
		case BDAY:
			String[] datas = data.split(",");
			
			String fixed	= datas[0];
			String date		= datas[1];
			String range	= datas[2];
			int days		= Integer.parseInt(datas[3]);
			
			Date startDate	= null;
			
			GregorianCalendar sCal = new GregorianCalendar();
			GregorianCalendar eCal = null;
			
			if (fixed.equals(E_Date.VARIABLE.getCode())) {
				startDate	= new Date(sCal.getTimeInMillis());
			}else {
				// in this case the date field is used
				//	as the parm to the task
				startDate = Date.valueOf(date);
				sCal.setTime(startDate);
			}
			
			eCal = (GregorianCalendar) sCal.clone();
			eCal.add(Calendar.DATE, days);
			
			DA_DateType bDay = (DA_DateType) conType.getAttrType(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE.def.getAttrID());
			
			// Example: a start date of 1997-03-09 gives DAY(column) = 9 and MONTH(column) = 3,
			// which matches 9 Mar of any year.
			if (days == 0) {
				
				// basic filter to handle further down because of the mm/dd query
				final String day = " DAY( "+ bDay.getSQL_ColumNames().get(0)+") = " + sCal.get(Calendar.DATE); 
				final String month = " MONTH( "+ bDay.getSQL_ColumNames().get(0)+") = " + (sCal.get(Calendar.MONTH)+1); // Java dates => jan is 0, days start at 1 though
				
				BasicFilter f1 = new BasicFilter(day);
				BasicFilter f2 = new BasicFilter(month);
				return new FilterComposition(f1, E_LogOp.AND, f2);
			} else {
				
				// Moves the bounds as searchWhenFirstMet does; only the month and day of each
				// calendar are used afterwards.
				if (range.equals(E_Date.RANGE_SURROUNDING.getCode())) {
					sCal.add(Calendar.DATE, days*-1);
					startDate	= new Date(sCal.getTimeInMillis());
					eCal.add(Calendar.DATE, days*-1);
				} else if (range.equals(E_Date.RANGE_BEFORE.getCode())) {
					sCal.add(Calendar.DATE, days*-1);	
					startDate	= new Date(sCal.getTimeInMillis());
				}
				
				
				// Day and month are compared together as one month*100+day value. For example,
				// 28 Feb to 3 Mar gives a value between 228 and 303. A range passing the end of
				// the year matches either side.
				final String monthDay = " (MONTH( "+ bDay.getSQL_ColumNames().get(0)+") * 100 + DAY( "+ bDay.getSQL_ColumNames().get(0)+")) ";
				final int begin = (sCal.get(Calendar.MONTH)+1)*100 + sCal.get(Calendar.DATE);
				final int end = (eCal.get(Calendar.MONTH)+1)*100 + eCal.get(Calendar.DATE);
				final String dayBegin = monthDay + ">= " + begin;
				final String dayEnd = monthDay + "<= " + end;

				// Example: 28 Dec with 6 days gives begin 1228 and end 103. Since begin is greater
				// than end, the test becomes >= 1228 OR <= 103.
				return new BasicFilter(" (" + dayBegin + (begin <= end ? " AND " : " OR ") + dayEnd + ") ");
			}

		default:
			return null;
		}
	}

	/**
	 * Opens or activates the contact list in the contacts perspective and sends an event whose
	 * contact search expression is null, with no joins or groups. It is static and needs no
	 * instance. Workbench failures are printed.
	 */
	public static void resetSearch() {
		
		try {
			IViewPart contactList = WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST);
			if (contactList!=null && contactList instanceof ContactTableView) {
				ContactTableView view = (ContactTableView)contactList;

				ContactVirtualTableViewer cvtv = view.getContactVirtualTableViewer();
	
				MultiPartFilterExpression mpfe = new MultiPartFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH);
				mpfe.putFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH, null);
				
				try {
					FilterChangedEvent event = new FilterChangedEvent(AdvancedContactSearch.class, mpfe);
					cvtv.filterChanged(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (PartInitException e1) {
			e1.printStackTrace();
		} catch (WorkbenchException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each constant is a fixed INNER JOIN text that matches the first two key columns pairwise.
	 * The texts are built when the enum initializes on first use in init, after the outer class's
	 * constants are set.
	 */
	private enum E_JoinStatements {
		SKYPE(INNER_JOIN + SKYPE_TABLE + ON
			 +DATASET_LOID[0]+EQUAL+SKYPE_DATASET_LOID[0]+AND
			 +DATASET_LOID[1]+EQUAL+SKYPE_DATASET_LOID[1]),
			 
		WEBSITE(INNER_JOIN + WEBSITE_TABLE + ON
			 +DATASET_LOID[0]+EQUAL+WEBSITE_DATASET_LOID[0]+AND
			 +DATASET_LOID[1]+EQUAL+WEBSITE_DATASET_LOID[1]),
			 
		PHONE(INNER_JOIN + PHONE_TABLE + ON
				 +DATASET_LOID[0]+EQUAL+PHONE_DATASET_LOID[0]+AND
				 +DATASET_LOID[1]+EQUAL+PHONE_DATASET_LOID[1]),
				 
		EMAIL(INNER_JOIN + EMAIL_TABLE + ON
				 +DATASET_LOID[0]+EQUAL+EMAIL_DATASET_LOID[0]+AND
				 +DATASET_LOID[1]+EQUAL+EMAIL_DATASET_LOID[1]),

		/**
		 * Links contacts to their datasets; the Skype, website, phone and email joins then match
		 * against its key.
		 */
		DATASET(INNER_JOIN + DATASET_TABLE + ON
				 +CONTACT_LOID[0]+EQUAL+DATASET_CONTACT_LOID[0]+AND
				 +CONTACT_LOID[1]+EQUAL+DATASET_CONTACT_LOID[1]),
				 
		/**
		 * The code table side is qualified with the schema and alias by onJoin, while the contact
		 * side stays as listed.
		 */
		LEVEL(INNER_JOIN + RADAR_TABLE + " AS " + LEVEL_VARS + ON
				 +onJoin(LEVEL_VARS, RADAR_LOID[0])+EQUAL+CONTACT_LEVEL_LOID[0]+AND
				 +onJoin(LEVEL_VARS, RADAR_LOID[1])+EQUAL+CONTACT_LEVEL_LOID[1]),
				 
		INDUSTRY(INNER_JOIN + RADAR_TABLE + " AS " + INDUSTRY_VARS + ON
				 +onJoin(INDUSTRY_VARS, RADAR_LOID[0])+EQUAL+CONTACT_INDUSTRY_LOID[0]+AND
				 +onJoin(INDUSTRY_VARS, RADAR_LOID[1])+EQUAL+CONTACT_INDUSTRY_LOID[1]),
				 
		AREA(INNER_JOIN + RADAR_TABLE + " AS " + AREA_VARS + ON
				 +onJoin(AREA_VARS, RADAR_LOID[0])+EQUAL+CONTACT_AREA_LOID[0]+AND
				 +onJoin(AREA_VARS, RADAR_LOID[1])+EQUAL+CONTACT_AREA_LOID[1]),
				 
		/**
		 * Inner join on the contact key, so a contact is joined once per matching history row.
		 */
		LAST_CONTACT(INNER_JOIN+lAST_CONTACT_TABLE+ON
						+CONTACT_LOID[0]+EQUAL+LAST_CONTACT_LOID[0]
						+AND+
						CONTACT_LOID[1]+EQUAL+LAST_CONTACT_LOID[1]
				)
				 ;
		
		/**
		 * Join text built at enum initialization; init pads it with spaces before storing it.
		 */
		private String value;
		
		E_JoinStatements(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
}
