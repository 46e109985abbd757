/*
 * Describes a repeating-entry attribute as a bundle of eleven sub-attribute types, which the
 * constructor builds through initSQLMapping: a repeat flag, a main repeat kind, from and to
 * date-times, a count, a repeat type, an interval, a pattern, an exception date, a main-series
 * foreign key and a related list of exceptions. Each sub-type gets an ID derived from this
 * attribute's ID and an SQL name derived from its internal name. All their columns are gathered
 * into this type's own table description. createInstance gives each object a DA_RepeatEntry that
 * shares this type and the relationship definition, and getCompoundAttrTypes exposes the sub-types
 * to callers that treat the attribute as compound.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound data type for repeating entries
 */
public class DA_RepeatEntryType extends DA_DaishoAttrType {
	/**
	 * Cap on the number of repeat exceptions; it is protected, so subclasses and same-package code
	 * can read it.
	 */
	protected final static int MAX_REPEAT_EXCEPTIONS = 100;
		
	private DA_Boolean_Type isRepeat;
	private DA_IntType rptMainType;
	private DA_DateTimeType rptFrom;
	private DA_DateTimeType rptTo;
	private DA_IntType rptTimes;
	private DA_IntType rptType;
	private DA_IntType rptIntervalType;
	private DA_StringType rptPattern;
	private DA_ForeignKeyType rptMainSeries;
	private DA_DateType rptDateOfException;
	
	/**
	 * List of exception entries, bound to the REPEAT_SERIES_TO_EXCEPTION relationship, the same
	 * definition rptMainSeries uses to point back to its series.
	 */
	private DA_RelatedListType rptExceptions;
	/**
	 * Relationship definition that createInstance passes on to every DA_RepeatEntry it creates.
	 */
	private RelationshipDef relationship;
	
	/**
	 * Fields are set before initSQLMapping because the sub-types read objType, attrID,
	 * internalName and dbOptions; dbOptions is stored as given, even when null, whereas the string
	 * and time types skip the assignment for null.
	 */
	public DA_RepeatEntryType(DO_DaishoObjectType objType, int attrID, String name, String desc, String dbOptions, RelationshipDef relationship ) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.REPEAT_ENTRY;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		this.dbOptions = dbOptions;
		this.visibility = E_DataVisibility.INHERITED;
		this.relationship = relationship;
		
		initSQLMapping();
	}
	
	@Override
	public DA_DaishoAttr createInstance( DO_DaishoObject object ) {
		//We need to pass in this object in order to make calls to load related lists etc.
		return new DA_RepeatEntry( object, this, relationship );
	}

	@Override
	protected void initSQLMapping() {
		// Sub-attribute IDs are this ID times 1000 plus 1 to 11 in creation order, e.g. attrID 7
		// gives isRepeat 7001 through rptExceptions 7011; reordering the lines below renumbers
		// them.
		int curAttrID = this.attrID * 1000;
		isRepeat = new DA_Boolean_Type( objType, ++curAttrID, this.getIsRepeatSQL_name(), "indicates whether the object is repeated", dbOptions);
		rptMainType = new DA_IntType( objType, ++curAttrID, this.getRepeatMainTypeSQL_name(), "indicates whether the repeat is repeated n times, forever or until a date", dbOptions);
		rptFrom = new DA_DateTimeType( objType, ++curAttrID, this.getRepeatFromSQL_name(), "start date for repeat", dbOptions);
		rptTo = new DA_DateTimeType( objType, ++curAttrID, this.getRepeatToSQL_name(), "start date for repeat", dbOptions);
		rptTimes = new DA_IntType( objType, ++curAttrID, this.getRepeatTimesSQL_name(), "how often to repeat", dbOptions);
		rptType = new DA_IntType( objType, ++curAttrID, this.getRepeatTypeSQL_name(), "type of the repeat", dbOptions);
		rptIntervalType = new DA_IntType( objType, ++curAttrID, this.getIntervalSQL_name(), "interval of the repeat", dbOptions);
		// The pattern is limited to 10 characters, so DA_String.set clips any longer pattern to
		// its first 10.
		rptPattern = new DA_StringType( objType, ++curAttrID, this.getPatternSQL_name(), "interval of the repeat", dbOptions, 10);	
		rptDateOfException = new DA_DateType( objType, ++curAttrID, this.getDateOfExceptionSQL_name(), "link to the main series if the entry is an exception", dbOptions );
		// Foreign key and related list share one relationship definition: the key on an exception
		// entry links to its main series, and the list collects the related exceptions.
		rptMainSeries = new DA_ForeignKeyType( objType, ++curAttrID, this.getMainSeriesSQL_name(), "link to the main series if the entry is an exception", dbOptions, E_DaishoRelationship.REPEAT_SERIES_TO_EXCEPTION.def );
		rptExceptions = new DA_RelatedListType( objType, ++curAttrID, this.getExceptionsSQL_name(), "list of related exceptions", dbOptions, E_DaishoRelationship.REPEAT_SERIES_TO_EXCEPTION.def );
		
		// The compound's columns are the sub-types' columns appended in this order, so the column
		// layout follows the order of these lines.
		this.partTableDesc.addAll( isRepeat.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptMainType.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptFrom.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptTo.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptTimes.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptType.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptIntervalType.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptPattern.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptDateOfException.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptMainSeries.partTableDesc.getColumns() );
		this.partTableDesc.addAll( rptExceptions.partTableDesc.getColumns() );
	}

	/**
	 * SQL names are internalName plus a suffix, e.g. internalName rpt gives rpt_dateofexception;
	 * the sub-type's own column mapping then puts objType's DB prefix in front, as DA_StringType
	 * does.
	 */
	private String getDateOfExceptionSQL_name() {
		return this.internalName + "_dateofexception" ;
	}

	private String getMainSeriesSQL_name() {
		return this.internalName + "_mainseries" ;
	}

	/**
	 * No underscore is used here, so internalName rpt yields rptmain.
	 */
	private String getRepeatMainTypeSQL_name() {
		return this.internalName + "main" ;
	}
	
	protected String getExceptionsSQL_name() {
		return this.internalName + "_except" ;
	}
	
	protected String getPatternSQL_name() {
		return this.internalName + "_pattern" ;
	}
	
	protected String getIntervalSQL_name() {
		return this.internalName + "_interval" ;
	}

	protected String getRepeatTypeSQL_name() {
		return this.internalName + "_Type";
	}

	protected String getRepeatTimesSQL_name() {
		return this.internalName + "_Times";
	}

	protected String getRepeatToSQL_name() {
		return this.internalName + "_To";
	}

	protected String getRepeatFromSQL_name() {
		return this.internalName + "_From";
	}

	protected String getIsRepeatSQL_name() {
		return this.internalName + "_isRepeat";
	}
			
	public DA_Boolean_Type getIsRepeatType() {
		return isRepeat;
	}

	public DA_RelatedListType getRptExceptions() {
		return rptExceptions;
	}

	public DA_DateTimeType getRptFromType() {
		return rptFrom;
	}

	public DA_IntType getRptIntervalType() {
		return rptIntervalType;
	}

	public DA_StringType getRptPattern() {
		return rptPattern;
	}

	public DA_IntType getRptTimesType() {
		return rptTimes;
	}

	public DA_DateTimeType getRptToType() {
		return rptTo;
	}

	public DA_IntType getRptType() {
		return rptType;
	}

	public DA_IntType getRptMainType() {
		return rptMainType;
	}

	public DA_DateType getRptDateOfException() {
		return rptDateOfException;
	}
	
	public DA_ForeignKeyType getRptMainSeries() {
		return rptMainSeries;
	}

	/**
	 * The compound as a whole takes no comparison and both filter methods return null; filtering
	 * works through the sub-types returned by the getters above.
	 */
	@Override
	public boolean canBeComparedTo(Object value) {
		return false;
	}

	@Override
	public boolean isCompoundAttr() {
		return true;
	}

	@Override
	public List<DA_DaishoAttrType> getCompoundAttrTypes() {
		// A new list on each call, so callers may change it without affecting this type; capacity
		// 12 covers the eleven sub-types, and here rptMainSeries precedes rptDateOfException, the
		// reverse of the column order in initSQLMapping.
		List<DA_DaishoAttrType> ret = new ArrayList<DA_DaishoAttrType>(12);
		
		ret.add( isRepeat );
		ret.add( rptMainType );
		ret.add( rptFrom );
		ret.add( rptTo );
		ret.add( rptTimes );
		ret.add( rptType );
		ret.add( rptIntervalType );
		ret.add( rptPattern );
		ret.add( rptMainSeries );
		ret.add( rptDateOfException );
		
		ret.add(rptExceptions);
		return ret;
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		return null;
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		return null;
	}

}
