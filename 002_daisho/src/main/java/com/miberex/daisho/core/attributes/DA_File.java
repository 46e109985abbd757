package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * File attribute: a name column (index 0) and a blob column (index 1); the content is fetched from
 * the database on demand.
 */
public class DA_File extends DA_DaishoAttr {

	private static final Logger log = Logger.getLogger(DA_File.class);
	private static final String TEMP_DIR = "attachments";
	private static final String UNKNOWN = "unknown";
	private final String nameColumn;
	private final String blobColumn;
	private final DO_DaishoObject object;
	private File file = null;
	private InputStream in = null;
	private String name = null;

	public DA_File(DO_DaishoObject object, DA_DaishoAttrType type) {
		super(object);
		
		this.object = object;
		this.attrType = type;
		this.nameColumn = attrType.getSQL_ColumNames().get(0);
		this.blobColumn = attrType.getSQL_ColumNames().get(1);
	}
	
	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		try {
			// Creates the copy for the object argument.
			DA_File file = (DA_File)attrType.createInstance(object);
			file.setName(this.getName());
			// Throws NullPointerException when this attribute has no local file, because setFile
			// reads the name from it.
			file.setFile(this.getFile());
			return file;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	public void setFile(File file) {
		this.file = file;
		setName(file.getName());
	}
	
	/**
	 * Reads the whole reader into memory and encodes the characters as UTF-8.
	 */
	public void setFile(String fileName, Reader reader){
		setName(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// On an IOException only the name changes and the previous stream stays in place.
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			int c;
			while( (c = reader.read()) != -1) {
			    writer.write(c);
			}
			writer.flush();
			in = new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}	
	}

	
	/**
	 * The given stream is read to the end but not closed; the caller still owns it.
	 */
	public void setFile(String fileName, InputStream in) {
		setName(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			int c;
			while( (c = in.read()) != -1) {
			    out.write( (byte) c );
			}
			this.in = new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	private void setName(String name) {
		this.name = name; 
	}

	@Override
	public String get() {
		return getName();
	}
 
	public String getName() {
		return name;
	}
	
	
	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return getName();
	}

	/**
	 * Retrieves the name of the file, but not the file itself.
	 */
	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		name = rs.getString(nameColumn);
		// Clears the local file so the next getFile loads the current blob from the database.
		file = null;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
		// the file content is fetched on demand by getFile
	}

	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException {
		try {
			ps.setString(index++, name);
			
			// if in was not set, get the file from disk, or else from the database
			if (in == null && file != null)
				in = new FileInputStream(file);
			else if (in == null)
				in = new FileInputStream(getFile());

			// available() is used as the length, which for a FileInputStream is the file's
			// remaining size.
			ps.setBinaryStream(index++, in, in.available());
		} catch (FileNotFoundException e) {
			log.error(e.getMessage(), e);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return index;
	}

	/**
	 * Call after storing so the stream, possibly a FileInputStream opened by storeValue, is
	 * closed; the next store reopens the file.
	 */
	public void releaseInputStream() {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} finally {
			in = null;
		}		
	}
	
	public File getFile() throws SQLException, IOException {
		// A local file that was deleted is fetched again into a new temp file.
		if (file == null || !file.exists()) {
			// TODO: add a prefix with date string or find a cleverer solution
			if (name == null || name.isEmpty())
				name = UNKNOWN;
			
			File temp = getTempFile(name);
			String query = buildFileQuery();		
			Connection connection = DaishoDB.getInstance().getConnection();
			ResultSet rs = DBUtils.executeQuery(connection, query);
			// Assumes the query returns one row and the result set can scroll; with no row,
			// getBlob fails.
			rs.first();
			
			Blob blob = rs.getBlob(blobColumn);
			// The blob is freed and the result set closed only if the write succeeds; an exception
			// leaves them open.
			writeBlobToFile(blob, temp);
			blob.free();
			rs.close();
			return temp;
			
		} else {
			return file;
		}
	}
	
	/**
	 * Always reads from the database and overwrites the file at absolutePath; the cached file is
	 * neither used nor updated.
	 */
	public File getFile(String absolutePath) throws SQLException, IOException {
		File file = new File(absolutePath);
		
		String query = buildFileQuery();
		Connection connection = DaishoDB.getInstance().getConnection();
		ResultSet rs = DBUtils.executeQuery(connection, query);
		rs.first();
		
		Blob blob = rs.getBlob(blobColumn);
		writeBlobToFile(blob, file);
		blob.free();
		rs.close();
		return file;
	}
	
	/**
	 * Creates a temporary file, so that it can be shared with external
	 * programs.
	 * The file is removed by the VM on exit.
	 * @param filename
	 * @return the temporary file
	 */
	private File getTempFile(String filename) {
		
		// Relative to the working directory of the process.
		File tmpDir = new File(TEMP_DIR);
		if (!tmpDir.exists())
			tmpDir.mkdir();
		
		// TODO: hidden files?
		filename = new File(filename).getName();
		if (filename.isEmpty() || filename.equals(".") || filename.equals(".."))
			filename = UNKNOWN;
		File newFile = new File(tmpDir, filename);		

		int counter = 0;
		// A name clash moves the file into temp_0, temp_1, and so on, so existing files are never
		// overwritten.
		while (newFile.exists()) {
			File newDir = new File(tmpDir, "temp_" + counter);
			// the VM should be shutdown for removing the temporary dirs
			// and the files
			newDir.deleteOnExit();
			newDir.mkdir();
			newFile = new File(newDir, filename);
			counter++;
		}
		newFile.deleteOnExit();
		return newFile;
	}

	/**
	 * Write a BLOB Object to the disk.
	 * @param blob
	 * @param file to write to
	 * @throws SQLException
	 * @throws IOException
	 */
	private void writeBlobToFile(Blob blob, File file) throws SQLException, IOException {
		InputStream in = blob.getBinaryStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		int len;
		// Stops on a read of 0 as well as -1.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Build the query for using with the DBUtils executeQuery method.
	 * @return the query selecting the blob of this object
	 */
	private String buildFileQuery() {
		// Selects only the blob, keyed by this object's primary key; the object must already be
		// stored.
		String table = object.getObjectType().getSQLFullTablename();
		DA_DaishoAttrType pkType = object.getObjectType().getPrimaryKeyType();
		PrimaryKey pk = object.getPrimaryKey();
		FilterExpr filter = new BLeafFilter(pkType, E_FilterOp.EQ, pk);
		return "SELECT " + blobColumn + " FROM " + table + " WHERE " +
				filter.getExpression();
	}
	
	@Override
	public void backupCurrentValues() {
		// dummy
	}

	@Override
	public void restoreValuesFromBackup() {
		// dummy
	}


}
