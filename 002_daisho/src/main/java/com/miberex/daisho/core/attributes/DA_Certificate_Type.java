/*
 * Describes the certificate attribute type: one variable-length character column sized by
 * maxLength, string-literal filters, and an in-memory ordering of DA_Certificate values. The
 * constructor fills the inherited fields and then calls initSQLMapping, which registers the column
 * that the filter builder reads as column 0. compare uses certificate equality first and falls
 * back to a byte-wise comparison of the DER encodings.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_VariableVarChar;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

public class DA_Certificate_Type extends DA_DaishoAttrType       implements
Orderable, Indexable {
	private Logger log=Logger.getLogger(DA_Certificate_Type.class);
	private Integer maxLength;

	
	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_Certificate(object, this);
	}

	public DA_Certificate_Type(DO_DaishoObjectType objType, int attrID, String name,
			String desc, String dbOptions, Integer maxLength) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.CERTIFICATE;
		this.attrID=attrID;
		this.internalName=name;
		this.semanticDesc=desc;
		// Stored before initSQLMapping runs, because the column definition reads it.
		this.maxLength=maxLength;
		if (dbOptions!=null)
			this.dbOptions=dbOptions;
		this.visibility=E_DataVisibility.INHERITED;
		initSQLMapping();
	}
	

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#initSQLMapping()
	 */
	@Override
	protected void initSQLMapping() {
		this.partTableDesc.add(new DT_VariableVarChar(
				objType.getDBPrefix()+this.internalName, maxLength,
				this.dbOptions));
		
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#canBeComparedTo(java.lang.Object)
	 */
	@Override
	public boolean canBeComparedTo(Object o) {
		// Only an exact String qualifies; filtering works on the stored text, not on certificate
		// objects.
		if (o.getClass()==String.class) return true;
		else return false;		
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.interfaces.Filterable#getFilterExpr(com.miberex.daisho.core.attributes.filter.E_FilterOp, java.lang.Object)
	 */
	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Example: value a'b yields "(" + column + operator text + "'a''b')".
		if (canBeComparedTo(value)) {
			StringBuilder filterStb=new StringBuilder();
			filterStb.append("(");
			filterStb.append(getSQL_ColumNames().get(0));
			filterStb.append(opr.getValue());
			filterStb.append("'");
			//single quotes are escaped for the SQL literal
			filterStb.append(((String) value).replace("'", "''"));
			
			filterStb.append("'");
			filterStb.append(")");
			return filterStb.toString();
		} else log.error(String.format("Invalid compare parameter %s for DA_CertificateType", value.getClass()));
		return "";
	}


	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		X509Certificate cert1=((DA_Certificate) value1).getCertificate();
		X509Certificate cert2=((DA_Certificate) value2).getCertificate();
		// Orders by encoded form; an attribute without a certificate sorts first.
		if (cert1==null || cert2==null) {
			// Both missing gives 0; only the first missing gives -1; only the second missing gives
			// 1.
			return cert1==null ? (cert2==null ? 0 : -1) : 1;
		}
		if(cert1.equals(cert2)){
			return 0;
		} else {
			return compareEncoded(cert1, cert2);
		}
	}

	/**
	 * Compares DER encodings lexicographically as unsigned bytes, and a prefix sorts before the
	 * longer array.
	 */
	private static int compareEncoded(X509Certificate c1, X509Certificate c2) {
		try {
			byte[] b1=c1.getEncoded();
			byte[] b2=c2.getEncoded();
			int n=Math.min(b1.length, b2.length);
			for (int i=0;i<n;i++) {
				// Masking with 0xff makes 0xFF versus 0x01 give 254 instead of -2 from signed
				// bytes.
				int d=(b1[i]&0xff)-(b2[i]&0xff);
				if (d!=0) return d;
			}
			// All shared bytes equal: the shorter encoding is smaller, for example lengths 10 and
			// 12 give -2.
			return b1.length-b2.length;
		} catch (CertificateEncodingException e) {
			// Encoding failure is rethrown unchecked, because Comparator-style methods cannot
			// throw checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.interfaces.Filterable#getPrepStatementFilterExpr(com.miberex.daisho.core.attributes.filter.E_FilterOp)
	 */
	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		return null;
	}

}
