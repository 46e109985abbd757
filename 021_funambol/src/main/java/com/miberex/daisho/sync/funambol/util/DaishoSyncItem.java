/*
 * Sync engine item that also carries the local object and its mapping, and stores text content as
 * a BINARY_CONTENT property, optionally Base64-encoded. The encoding field must be set before
 * setData, because encode reads it at that moment; setData with an encoding does the two steps in
 * that order. A BASE64 encoding also adds a FORMAT property, and a mime type adds a TYPE property.
 */
package com.miberex.daisho.sync.funambol.util;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.funambol.syncclient.spds.engine.SyncItemImpl;
import com.funambol.syncclient.spds.engine.SyncItemProperty;

import org.bouncycastle.util.encoders.Base64;

public class DaishoSyncItem extends SyncItemImpl
{
	private DO_DaishoObject object = null;
	private ISyncItemMapping mapping = null;
	private Encoding encoding = Encoding.NONE;

	public DaishoSyncItem( String key )
	{
		super( null, key );
	}

	public DO_DaishoObject getObject()
	{
		return object;
	}

	public ISyncItemMapping getMapping()
	{
		return mapping;
	}

	public void setObject( DO_DaishoObject object )
	{
		this.object = object;
	}

	public void setMapping( ISyncItemMapping mapping )
	{
		this.mapping = mapping;
	}

	/**
	 * A null mime type leaves any TYPE property unchanged.
	 */
	public void setMimeType( MimeType mimeType )
	{
		if( mimeType != null )
		{
			SyncItemProperty property = new SyncItemProperty( "TYPE", mimeType.mimeType );
			setProperty( property );
		}
	}

	public void setData( String str, Encoding encoding )
	{
		setEncoding( encoding );
		setData( str );
	}

	public void setEncoding( Encoding encoding )
	{
		// Only BASE64 writes a FORMAT property.
		if( encoding == Encoding.BASE64 )
		{
			SyncItemProperty property = new SyncItemProperty( "FORMAT", encoding.encoding );
			setProperty( property );
		}
		this.encoding = encoding;
	}

	public void setData( String str )
	{
		// Null, empty or whitespace-only strings are ignored, so earlier content stays in place.
		if( str != null && !str.trim().isEmpty() )
		{
			byte[] bytes = encode( str );
			setBinaryContent( bytes );
		}
	}

	private void setBinaryContent( byte[] bytes )
	{
		SyncItemProperty property = new SyncItemProperty( "BINARY_CONTENT", bytes );
		setProperty( property );
	}

	private byte[] encode( String str )
	{
		if( encoding == Encoding.BASE64 )
			return encodeBase64( str );
		// Uses the platform default charset, as does encodeBase64.
		return str.getBytes();
	}

	private byte[] encodeBase64( String str )
	{
		return Base64.encode( str.getBytes() );
	}
}
