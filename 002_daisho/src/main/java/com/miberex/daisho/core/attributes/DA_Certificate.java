/*
 * Holds an X.509 certificate attribute stored as Base64 text of its DER encoding in one column.
 * retrieveValue decodes the text and parses it with a CertificateFactory. storeValue encodes the
 * certificate back and binds it as a string parameter. Both clear the modified flag. get renders
 * the certificate's toString, and backup and restore do nothing.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bouncycastle.util.encoders.Base64;

public class DA_Certificate extends DA_DaishoAttr {

	private X509Certificate certificate;

    public DA_Certificate(DO_DaishoObject object, DA_DaishoAttrType type) {
        super(object);
        this.attrType = type;
    }

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#get()
	 */
	@Override
	public String get() {
		if (this.certificate==null)
			return "";
		else
			return this.certificate.toString();
	}
	
	public X509Certificate getCertificate() {
		return this.certificate;
	}

	public void set(X509Certificate certificate) {
		// While none is held, any call sets the modified flag, even a call with null. A
		// certificate equal to the held one leaves the flag unchanged.
		if(this.certificate==null) {
			this.certificate=certificate;
			this.modified=true;
		} else if(this.certificate!=null && !this.certificate.equals(certificate)){
			this.certificate=certificate;
			this.modified=true;
		}
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return this.get();
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		try {
			String certString=rs.getString(attrType.getSQL_ColumNames().get(0));
			// A null or empty column leaves the certificate held before untouched rather than
			// clearing it.
			if(certString!=null && !certString.equals("")) {

				byte[] cert_der=Base64.decode(certString);
				CertificateFactory cf= CertificateFactory.getInstance("X509");
				certificate=(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_der));
			}


		} catch (CertificateException e) {
			e.printStackTrace();
		}
		this.modified=false;

	}

	@Override
	public void retrieveValueDeep() throws SQLException {
		//no dereference
	}

	@Override
	public int storeValue(PreparedStatement ps, int colNo) throws SQLException {
		String cert=null;
		try {
			if(certificate!=null) {
				// DER bytes are Base64-encoded to match the format retrieveValue decodes.
				byte[] bytes=Base64.encode(certificate.getEncoded());
				cert=new String(bytes);


			}
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}

		// A missing certificate binds a null string; the returned index is one past the slot used.
		ps.setString(colNo++, cert);
		this.modified=false;
		return colNo;
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		DA_Certificate ret = (DA_Certificate) this.attrType.createInstance(object);
		ret.set(this.certificate);
		// The flag is copied after set, so the clone reports exactly the source's state.
		ret.setModified(this.isModified());
		return ret;
	}

	@Override
	public void backupCurrentValues() {
		//no backup used
	}

	@Override
	public void restoreValuesFromBackup() {
		//no backup used
	}

}
