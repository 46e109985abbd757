/*
 * Lets SWT drag-and-drop and clipboard code carry DO_Mail arrays between widgets by sending only
 * each mail's primary key. On the source side the platform calls javaToNative, which turns the
 * array into bytes through toByteArray and writeMail. On the target side nativeToJava reads the
 * bytes back through fromByteArray and readMail, which reloads each mail from DH_Mail_Handler by
 * its key. The bytes hold a big-endian int count, then one modified-UTF string per mail with the
 * node id and the local object id separated by a space.
 */
package com.miberex.daisho.gui_core.dnd;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class MailTransfer extends ByteArrayTransfer {
    /**
     * Single shared instance handed out by getInstance; the private constructor leaves no other
     * way to get one.
     */
    private static MailTransfer        instance  = new MailTransfer();

    private static final String        TYPE_NAME = "mail-transfer-format";

    /**
     * Id the platform assigns to TYPE_NAME; getTypeIds and getTypeNames list ids and names in the
     * same order so they pair up by index.
     */
    private static final int           TYPEID    = registerType( TYPE_NAME );

    public static MailTransfer getInstance() {
        return instance;
    }

    private MailTransfer() {}

    /**
     * Gives null for the whole drop if the stream is short or any mail cannot be reloaded, so the
     * target gets either every mail or nothing.
     */
    protected DO_Mail[] fromByteArray( byte[] bytes ) {
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( bytes ) );
        try {
            // The count written by toByteArray sizes the array, so an empty drag yields a
            // zero-length array rather than null.
            int n = in.readInt();
            DO_Mail[] mails = new DO_Mail[n];
            for ( int i = 0; i < n; i++ ) {
                DO_Mail mail = readMail( in );
                if ( mail == null ) {
                    return null;
                }
                mails[i] = mail;
            }
            return mails;
        } catch ( IOException e ) {
            return null;
        }
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] {
            TYPEID
        };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] {
            TYPE_NAME
        };
    }

    @Override
    protected void javaToNative( Object object, TransferData transferData ) {
        // When serialization fails, toByteArray returns null and nothing is written to
        // transferData.
        byte[] bytes = toByteArray( (Object[]) object );
        if ( bytes != null ) {
            super.javaToNative( bytes, transferData );
        }
    }

    @Override
    protected Object nativeToJava( TransferData transferData ) {
        byte[] bytes = (byte[]) super.nativeToJava( transferData );
        return fromByteArray( bytes );
    }

    /**
     * Reverses writeMail: the string "3 42" splits into node id 3 and local object id 42, which
     * form the PrimaryKey passed to getOne. A database error is printed and becomes null, which
     * makes fromByteArray abandon the whole drop.
     */
    private DO_Mail readMail( DataInputStream dataIn ) throws IOException {
        String in = dataIn.readUTF();
        String[] inArray = in.split( " " );
        Long nodeId = Long.parseLong( inArray[0].trim() );
        Long localObjectID = Long.parseLong( inArray[1].trim() );
        DO_Mail mail = null;
        try {
            mail = (DO_Mail) DH_Mail_Handler.getInstance().getOne( new PrimaryKey( nodeId, localObjectID ) );
        } catch ( DaishoDB_Exception e ) {
            e.printStackTrace();
        }
        return mail;
    }

    public byte[] toByteArray( Object[] mails ) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( byteOut );
        byte[] bytes = null;
        try {
            out.writeInt( mails.length );
            for ( int i = 0; i < mails.length; i++ ) {
                writeMail( (DO_Mail) mails[i], out );
            }
            // Closing flushes the DataOutputStream, so byteOut holds every written byte before it
            // is copied.
            out.close();
            bytes = byteOut.toByteArray();
        } catch ( IOException e ) {}
        // Stays null when an IOException was caught.
        return bytes;
    }

    private void writeMail( DO_Mail mail, DataOutputStream dataOut ) throws IOException {
        // Only the key travels, not the mail's content; readMail relies on the single space
        // between the two ids.
        dataOut.writeUTF( mail.getPrimaryKey().getNodeId() + " " + mail.getPrimaryKey().getLocalObjId() );
    }
}
