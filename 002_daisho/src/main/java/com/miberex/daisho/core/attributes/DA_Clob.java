/*
 * Holds a large text attribute backed by a CLOB column. The text is kept in value, and a caller
 * may supply a Reader instead. retrieveValue streams the CLOB into value. storeValue turns value,
 * or a supplied reader, into a rewindable StringReader and binds it as a character stream.
 * backupCurrentValues and restoreValuesFromBackup save and restore the text only.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DA_Clob extends DA_DaishoAttr {
	private String value = "";
	/**
	 * Either null or the stream bound on the last store; set(String) drops it so the new text is
	 * rebound.
	 */
	private Reader reader=null;
	private String backUpValue;
	

	public DA_Clob(DO_DaishoObject object, DA_DaishoAttrType type) {
		super(object);
		this.attrType=type;
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		DA_Clob clone=(DA_Clob) this.attrType.createInstance(object);
		clone.set(this.value);
		clone.setModified(isModified());
		return clone;
	}
	
	@Override
	public String get(){
		return this.value;
		
	}
	
	public void set(String value){
		if(value==null) value="";
		// Null becomes "", so set(null) on an empty attribute is no change and keeps the flag
		// unchanged.
		if(this.value==null || this.value!=null && !this.value.equals(value)){
			this.value=value;
			this.reader=null;
			this.modified=true;
		}
		
	}
	
	public void set(Reader reader){
		// value is not updated here; get returns the old text until storeValue has drained this
		// reader.
		this.reader=reader;
		this.modified=true;
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return get();
	}

	@Override
	public synchronized void retrieveValue(ResultSet rs) throws SQLException {
        this.reader=null;
        String colName=attrType.getSQL_ColumNames().get(0);
		// An SQL NULL column gives a null Clob, whose use below throws NullPointerException; that
		// is caught and leaves value null.
		Clob clob = rs.getClob(colName);
		
			try {
				Reader reader = clob.getCharacterStream();
			    // The CLOB's length only pre-sizes the buffer; the loop reads until the stream is
			    // exhausted.
			    CharArrayWriter writer = new CharArrayWriter((int) clob.length());

			    char[] buf = new char[1024];
			    int len;
			    while ((len = reader.read(buf)) > 0) {
			        writer.write(buf, 0, len);
			    }

			    value = writer.toString();
			    reader.close();
			    this.modified=false;
			    // Returning here skips the fallback below, which only runs after an exception.
			    return;
			} catch (IOException e) {
				e.printStackTrace();
				value=null;
			} catch (NullPointerException e) {			
			} finally {
				// Runs on every path, including the early return, so the Clob's resources are
				// released.
				if (clob != null) clob.free();
			}
			value=null;
			this.modified=false;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
		//no dereferencing
		
	}

	@Override
	public int storeValue(PreparedStatement ps, int colNo) throws SQLException {
		try {
			if (this.value == null) this.value="";
			// A foreign reader can be read only once, so it is drained into value and replaced by
			// a StringReader.
			if (this.reader!=null && !(this.reader instanceof StringReader)) {
				// A caller-supplied reader is read once into value so later stores can rewind.
				CharArrayWriter writer = new CharArrayWriter();
				char[] buf = new char[1024];
				int len;
				while ((len = this.reader.read(buf)) != -1) {
					writer.write(buf, 0, len);
				}
				this.value = writer.toString();
				this.reader = null;
			}
			if (this.reader==null)
					this.reader = new StringReader(value);
			// Without a mark a StringReader resets to position 0, so repeated stores resend the
			// whole text.
			this.reader.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ps.setCharacterStream(colNo++,reader);
		this.modified=false;
		return colNo;
	}

	@Override
	public void backupCurrentValues() {
		if (this.value!= null) {
			this.backUpValue=new String(this.value);
		}
		
	}

	@Override
	public void restoreValuesFromBackup() {
		if (this.backUpValue !=null) {
			// Only the text is restored; the reader and the modified flag stay as they are.
			this.value=this.backUpValue;
		}
		
	}
	


}
