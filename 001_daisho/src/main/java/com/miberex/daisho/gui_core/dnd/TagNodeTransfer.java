/*
 * Lets SWT drag-and-drop and clipboard code carry arrays of DO_TagNode trees between widgets as
 * bytes. javaToNative calls toByteArray, which writes a top-level count and then each tree
 * depth-first through writeTagNode. nativeToJava hands the platform's bytes to fromByteArray,
 * which walks the same layout with readTagNode. Each node is stored as its tag's name in modified
 * UTF, then the number of its children, then the children themselves.
 */
package com.miberex.daisho.gui_core.dnd;

import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class TagNodeTransfer extends ByteArrayTransfer {
    /**
     * Single shared instance handed out by getInstance; the constructor is private.
     */
    private static TagNodeTransfer        instance  = new TagNodeTransfer();

    private static final String        TYPE_NAME = "tagnode-transfer-format";

    /**
     * Platform id for TYPE_NAME; getTypeIds and getTypeNames pair ids and names by index.
     */
    private static final int           TYPEID    = registerType( TYPE_NAME );

    public static TagNodeTransfer getInstance() {
        return instance;
    }

    private TagNodeTransfer() {}

    /**
     * Gives null for the whole drop on a short or unreadable stream; n is the top-level count, so
     * an empty drag yields a zero-length array.
     */
    protected DO_TagNode[] fromByteArray( byte[] bytes ) {
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( bytes ) );
        try {
            int n = in.readInt();
            DO_TagNode[] tagNodes = new DO_TagNode[n];
            for ( int i = 0; i < n; i++ ) {
                // Each call consumes one complete subtree, leaving the stream at the start of the
                // next top-level record.
                DO_TagNode tagNode = readTagNode( null, in );
                if ( tagNode == null ) {
                    return null;
                }
                tagNodes[i] = tagNode;
            }
            return tagNodes;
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
        // Expects a DO_TagNode array; if toByteArray fails and returns null, nothing is placed in
        // transferData.
        byte[] bytes = toByteArray( (DO_TagNode[]) object );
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
     * Reads one record as writeTagNode laid it out: it reads past the name string, reads the child
     * count, then recurses that many times. Each call therefore leaves the stream just past its
     * own subtree, and each record yields a new DO_TagNode built with the DO_TagNode_Type
     * instance.
     */
    private DO_TagNode readTagNode( DO_TagNode parent, DataInputStream dataIn ) throws IOException {
        dataIn.readUTF();
        int n = dataIn.readInt();
        DO_TagNode newParent = new DO_TagNode( DO_TagNode_Type.getInstance() );
        for ( int i = 0; i < n; i++ ) {
            readTagNode( newParent, dataIn );
        }
        return newParent;
    }

    public byte[] toByteArray( DO_TagNode[] tags ) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( byteOut );
        byte[] bytes = null;
        try {
            out.writeInt( tags.length );
            for ( int i = 0; i < tags.length; i++ ) {
                writeTagNode( tags[i], out );
            }
            // Closing flushes the data stream so byteOut is complete before it is copied.
            out.close();
            bytes = byteOut.toByteArray();
        } catch ( IOException e ) {}
        return bytes;
    }

    /**
     * Writes in pre-order: for node A with children B and C, where B has child D, the stream holds
     * A,2 then B,1 then D,0 then C,0. The count precedes the children so the reader knows how many
     * records belong to this node.
     */
    private void writeTagNode( DO_TagNode tagNode, DataOutputStream dataOut ) throws IOException {
        dataOut.writeUTF(tagNode.getTag().getName());
        // A single array snapshot supplies both the count that is written and the loop over the
        // children, so the two always agree.
        DO_TagNode[] children = tagNode.getSubTagNodes().toArray( new DO_TagNode[0]);
        dataOut.writeInt( children.length );
        for ( int i = 0; i < children.length; i++ ) {
            writeTagNode( children[i], dataOut );
        }
    }
}
