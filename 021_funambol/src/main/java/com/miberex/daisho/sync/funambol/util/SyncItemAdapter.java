package com.miberex.daisho.sync.funambol.util;

import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.funambol.syncclient.spds.engine.SyncItem;
import com.funambol.syncclient.spds.engine.SyncItemKey;
import com.funambol.syncclient.spds.engine.SyncItemProperty;

import org.bouncycastle.util.encoders.Base64;

/**
 * Adapts a sync item to a simple format
 * 
 * 
 */
public class SyncItemAdapter {
	final String data;
	final String key;
	final Encoding encoding;
	final MimeType type;

	/**
	 * Encoding must be set before data, since getDataString switches on that field; a null field
	 * there would throw.
	 */
	public SyncItemAdapter(SyncItem item) {
		key = getKey(item);
		encoding = getEncoding(item);
		type = getType(item);
		data = getDataString(item);
	}

	public String getKey() {
		return key;
	}

	public String getData() {
		return data;
	}

	public Encoding getEncoding() {
		return encoding;
	}

	public MimeType getType() {
		return type;
	}

	/**
	 * Get a unique id that we can use as the sync key, taken from the item's
	 * SyncItemKey value.
	 * 
	 * @return SyncItemKey value as a string, or null if there is none
	 */
	private String getKey(SyncItem item) {
		if (item != null) {
			SyncItemKey key = item.getKey();
			if (key != null) {
				Object value = key.getKeyValue();
				if (value != null) {
					return value.toString();
				}
			}
		}
		return null;
	}

	/**
	 * Reads the raw binary content of the item.
	 * 
	 * @return content bytes, or an empty array if there is no content
	 */
	private byte[] getData(SyncItem item) {
		// The property value is cast to byte[], so it must hold raw bytes.
		SyncItemProperty content = item.getProperty("BINARY_CONTENT");
		if (content != null) {
			return (byte[]) content.getValue();
		}
		return new byte[0];
	}

	private String getDataString(SyncItem item) {
		byte[] bytes = getData(item);

		// Only BASE64 is decoded; NONE and UNKNOWN keep the raw bytes, and the fall-through into
		// default just breaks.
		switch (encoding) {
		case BASE64:
			bytes = decodeBase64(bytes);
		default:
			break;
		}
		// Decodes with the platform default charset.
		return new String(bytes);
	}

	private Encoding getEncoding(SyncItem item) {
		SyncItemProperty format = item.getProperty("FORMAT");
		if (format != null) {
			String value = (String) format.getValue();
			// Exact, case-sensitive match; any other FORMAT value is UNKNOWN, and no FORMAT
			// property at all is NONE.
			if (value != null && value.equals(Encoding.BASE64.encoding)) {
				return Encoding.BASE64;
			}
			return Encoding.UNKNOWN;
		}
		return Encoding.NONE;
	}

	private MimeType getType(SyncItem item) {
		String typeString = getTypeString(item);
		if (typeString != null) {
			return MimeType.fromMimeType(typeString);
		}
		return null;
	}

	private String getTypeString(SyncItem item) {
		SyncItemProperty type = item.getProperty("TYPE");
		if (type != null) {
			String value = (String) type.getValue();
			if (value != null && !value.trim().isEmpty()) {
				return value;
			}
		}
		// Used when TYPE is missing or blank; may itself be null, which getType turns into a null
		// MimeType.
		return item.getSyncSource().getType();
	}

	/**
	 * Use BouncyCastle to decode BASE64
	 */
	private byte[] decodeBase64(byte[] bytes) {
		// Null or empty input returns an empty array without calling the decoder.
		if (bytes != null && bytes.length > 0) {
			return Base64.decode(bytes);
		}
		return new byte[0];
	}

}
