package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Blob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

import org.apache.log4j.Logger;

/**
 * Daisho object and Type to save the keystore.
 * <p>
 *          KEYSTORE = Blob of the keystore<br>
 */
public class DO_KeyStore extends DO_DaishoObject {

    Logger log = Logger.getLogger(DO_KeyStore.class);
	
	public DO_KeyStore(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}
	
	@Override
	protected void setDefaultValues() {
	}
	

	/**
	 * Method to get the keyStore from the KEYSTORE attribute.<br>
	 * The password is necessary because the keystore is protected with it.<br>
	 * 
	 * @param password Password of the keystore.
	 * @return the JCEKS keystore, or null if it could not be loaded.
	 */
	public KeyStore getKeyStore(char[] password){
	    DA_Blob attr = (DA_Blob) attrList.get(DO_KeyStore_Type.E_DaishoKeyStoreAttr.KEYSTORE.def.getAttrID());
		KeyStore result = null;
		try {
			// The keystore type has to match whatever produced the stored blob; a wrong type or
			// password ends up in the catch and gives null.
			result = KeyStore.getInstance("JCEKS");
			result.load(attr.getStream() , password);
			// The stream is only closed when loading succeeds.
			attr.getStream().close();
		} catch (Exception e) {
			log.error("Unable to load keystore", e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Method to store the keyStore into the KEYSTORE attribute.<br>
	 * The password is necessary because the keystore is protected with it.<br>
	 * 
	 * @param keyStore The keystore.
	 * @param password Password of the keystore.
	 */
	public void setKeyStore(KeyStore keyStore, char[] password){
		try {
			DA_Blob attr = (DA_Blob) attrList.get(DO_KeyStore_Type.E_DaishoKeyStoreAttr.KEYSTORE.def.getAttrID());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The store is serialized with the same password, so the same password has to be given
			// to getKeyStore later.
			keyStore.store(out, password);
			byte[] temp = out.toByteArray();
			attr.set(new ByteArrayInputStream(temp));
			out.close();
		} catch (Exception e) {
			// A failure is only logged, and the attribute keeps its previous value.
			log.error("Unable to store keystore", e);
		}
	}
}
