/*
 * Attachment business object that keeps a file, its name, size, content id and content type, plus
 * a mail foreign key, in the inherited attrList. Besides the attributes it holds two fields: path,
 * set only when the attachment comes from a File, and modified, set by setMail and by every
 * setAttachment variant. store writes only when modified is true, so a change made only through
 * setSize, setContentId or setContentType is not stored on its own. After storing, the input
 * stream held by the attachment attribute is released.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_File;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Long;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public class DO_Attach extends DO_DaishoObject
{
    /**
     * Absolute path of the source file; it stays null when the content arrives as a stream or a
     * reader.
     */
    private String path    = null;
    /**
     * isModified returns this flag in place of the base class logic, and store checks it.
     */
    private boolean modified = false;

    public DO_Attach(DO_DaishoObjectType objectType)
    {
        super(objectType);
        setDefaultValues();
    }
    public DO_Attach()
    {
       this(DO_Attach_Type.getInstance());        
    }

    @Override
    protected void setDefaultValues()
    {        
    }
    @Override
    public boolean isModified()
    {
        return this.modified;
    }
    public boolean exists()
    {
        // A new attachment counts as existing only when it was built from a File that is still on
        // disk; once persisted it always counts as existing.
        if (isNew())
        {
            if (path != null)
            {
                File file = new File(path);
                if (file.exists())
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // ///////////////////////////////////////////////////////////
    // mail key
    // ///////////////////////////////////////////////////////////
    public DO_Mail getMail()
    {
        return (DO_Mail)((DA_ForeignKey)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.MAIL.def.getAttrID())).getObj();
    }
    public DA_ForeignKey getMailKey()
    {
        return (DA_ForeignKey)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.MAIL.def.getAttrID());
    }
    
    public void setMail(DO_Mail mail)
    {
        DA_ForeignKey attr = (DA_ForeignKey)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.MAIL.def.getAttrID());
        // mail must not be null, because its primary key is read here.
        attr.set(mail.getPrimaryKey());
        this.modified = true;
    }
    // ///////////////////////////////////////////////////////////
    // size
    // ///////////////////////////////////////////////////////////
    public void setSize(long size)
    {
        DA_Long attr = (DA_Long)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.SIZE.def.getAttrID());
        attr.set(size);
    }
    
    // ///////////////////////////////////////////////////////////
    // name
    // ///////////////////////////////////////////////////////////
    private void setName(String name)
    {
        DA_String attr = (DA_String)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.NAME.def.getAttrID());
        attr.set(name);
    }
    public long getSize()
    {
        return ((DA_Long)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.SIZE.def.getAttrID())).getLong();
    }
    public String getName()
    {
        DA_String attr = (DA_String)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.NAME.def.getAttrID());
        if (attr.get() != null)
        {
            return attr.get();
        }
        // Never returns null: a name that was never set reads as unknown.
        return "unknown";
    }
    // ///////////////////////////////////////////////////////////
    // attachment
    // ///////////////////////////////////////////////////////////
    public void setAttachment(File file)
    {
        DA_File attr = (DA_File)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.ATTACHMENT.def.getAttrID());
        attr.setFile(file);
        // Size and name come from the file itself: File.length() gives 0 for a missing file, and
        // getName() keeps only the last path component, so /tmp/a/report.pdf is stored as
        // report.pdf.
        this.setSize(file.length());
        this.setName(file.getName());
        this.path = file.getAbsolutePath();
        this.modified = true;
    }
    public void setAttachment(String fileName, InputStream in)
    {
        DA_File attr = (DA_File)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.ATTACHMENT.def.getAttrID());
        // The stream and reader variants set no size and no path, so getSize keeps its previous
        // value and exists() stays false for a new object.
        attr.setFile(fileName, in);
        this.modified = true;
        this.setName(fileName);
    }
    public void setAttachment(String fileName, Reader reader)
    {
        DA_File attr = (DA_File)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.ATTACHMENT.def.getAttrID());
        attr.setFile(fileName, reader);
        this.modified = true;
        this.setName(fileName);
    }
    
    public File getAttachment()
    {
        try
        {
            DA_File attr = (DA_File)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.ATTACHMENT.def.getAttrID());
            return attr.getFile();
        } catch (SQLException e)
        {
            // Read errors are printed and the method falls through to return null, so callers must
            // check for null.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    public File getAttachment(String absolutePath)
    {
        try
        {
            DA_File attr = (DA_File)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.ATTACHMENT.def.getAttrID());
            // Same as getAttachment() but passes absolutePath to the file attribute, and it also
            // returns null on SQL or I/O errors.
            return attr.getFile(absolutePath);
        } catch (SQLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    
    @Override
    protected void store() throws  DaishoDB_Exception
    {
        // Skips the base store entirely when nothing has marked the object modified.
        if (modified)
        {
            super.store();
            DA_File attr = (DA_File)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.ATTACHMENT.def.getAttrID());
            // The stream held by the file attribute is released only after super.store has run.
            attr.releaseInputStream();
        }
    }
    public String getFilePath()
    {
        return path;
    }
    public String getContentId()
    {
        DA_String attr = (DA_String)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.CONTENT_ID.def.getAttrID());
        return attr.get();
    }
    public void setContentId(String contentId)
    {
        DA_String attr = (DA_String)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.CONTENT_ID.def.getAttrID());
        attr.set(contentId);        
    }

    public String getContentType()
    {
        DA_String attr = (DA_String)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.CONTENT_TYPE.def.getAttrID());
        return attr.get();
    }
    public void setContentType(String contentType)
    {
        DA_String attr = (DA_String)attrList.get(DO_Attach_Type.E_DaishoAttachAttr.CONTENT_TYPE.def.getAttrID());
        attr.set(contentType);
    }
}
