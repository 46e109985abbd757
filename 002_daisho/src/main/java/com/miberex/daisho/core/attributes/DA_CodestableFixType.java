package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_FixedChar;

import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Type of a codestable attribute that holds key and value for the current entry of the codestable.
 * The mapping from key to value is done as part of the type.
 */
public class DA_CodestableFixType extends DA_DaishoAttrType          implements
Orderable, Indexable {
	/**
	 * Sentinel returned for unknown or null keys; callers compare against it with equals.
	 */
	public static final String NO_SUCH_VALUE="no such value";
	private Logger log=Logger.getLogger(DA_CodestableFixType.class);
	/**
	 * Hashtable rejects null keys and values, so codestable entries with null code or decode throw
	 * on load.
	 */
	private Hashtable<String, String> table=new Hashtable<String, String>();
	private List<CT_Entry> ctList;
	
	private DA_CodestableFixType(DO_DaishoObjectType objType) {
		super(objType);

	}

	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_CodestableFix(object, this);
	}
	
	public String lookup(String key) {
		String ret=null;
		if (key!=null) ret=this.table.get(key);
		if(ret==null) ret=NO_SUCH_VALUE;
		
		return ret;
	}
	
	/**
	 * 
	 * @param objType domain object type this attr is part of
	 * @param attrID
	 * @param name
	 * @param desc
	 * @param table_name name of the codestable in the codestable handler
	 * @param options
	 * @param ct_handler
	 */
	public DA_CodestableFixType(DO_DaishoObjectType objType, int attrID,
			String name, String desc, String table_name, String options, CT_Handler ct_handler) {
		
		this(objType);
		
		// Codes and decodes are copied once at construction; later codestable changes are not seen
		// by lookup.
		this.ctList=ct_handler.getCodestable(table_name);

		for (CT_Entry entry:ctList) {
			this.table.put(entry.getCode(),entry.getDecode());
		}
		
		this.attrTypeID = E_DA_AttrType.CODESTABLEFIX;
		this.attrID=attrID;
		this.internalName=name;
		this.semanticDesc=desc;
		this.visibility=E_DataVisibility.INHERITED;
		initSQLMapping();			
	}
	
	/**
	 * The complete internal codestable
	 * @return
	 */
	public List<CT_Entry> getCodestable() {
		return this.ctList;
	}

	@Override
	protected void initSQLMapping() {
		this.partTableDesc.add(new DT_FixedChar(
				objType.getDBPrefix()+this.internalName,
				CT_Entry.MAX_CODELENGTH, null));		
	}

	@Override
	public boolean canBeComparedTo(Object obj) {
		// Integers are accepted because the value is quoted as text in the filter.
		if (obj.getClass()!=String.class && obj.getClass()!=Integer.class) return false;
		else return true;
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		if (canBeComparedTo(value)) {
			StringBuilder filterstr=new StringBuilder();
			filterstr.append("(");
			filterstr.append(getSQL_ColumNames().get(0));
			filterstr.append(opr.getValue());
			filterstr.append("'");
			//single quotes are escaped for the SQL literal
			filterstr.append(value.toString().replace("'", "''"));
			filterstr.append("'");
			filterstr.append(")");
			return filterstr.toString();			
		}
		else log.error(String.format("Invalid compare parameter %s for DA_StringType", value.getClass()));
		return "";
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		// Unlike the other filters, any operator is accepted here.
		StringBuilder filterstr=new StringBuilder();
		filterstr.append("(");
		filterstr.append(getSQL_ColumNames().get(0));
		filterstr.append(opr.getValue());
		filterstr.append("?");
		filterstr.append(")");
		return filterstr.toString();
	}

}
