/*
 * Describes the attachment object type: its six attribute definitions, its three orderings, and
 * the table and schema it maps to. The private constructor registers the ATTACH type id, every
 * E_DaishoAttachAttr definition and every ordering through initializeAttributes, and getInstance
 * returns a single lazily built instance. DO_Attach objects come from createNewObj and look their
 * attributes up by the ids declared here. getOrderableDef turns a sort name into one of the
 * orderings.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Attach_Type extends DO_DaishoObjectType
{
    /****************************************************************************
     * object related constants
     ****************************************************************************/
    public static enum  E_AttachOrderables
    {
        /**
         * Each ordering wraps exactly one attribute definition, so sorting is by mail key, name or
         * size.
         */
        MAIL(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoAttachAttr.MAIL.def})),
        NAME(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoAttachAttr.NAME.def})),
        SIZE(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoAttachAttr.SIZE.def}));
       
        public final IOrderableDef def;
        
        E_AttachOrderables(IOrderableDef def)
        {
            this.def = def;
        }
        
        public static IOrderableDef[] getOrderableDefs()
        {
            E_AttachOrderables[] values = values();
            IOrderableDef[] ret = new IOrderableDef[values.length];
            for(int i=0;i<values.length;i++)
            {
                ret[i] = values[i].def;
            }
            return ret;
        }
    }
    public static enum E_DaishoAttachAttr
    {
        
        /**
         * Attribute ids start at 102, and the mail key carries ON DELETE CASCADE; the STRING
         * attributes add a trailing Integer argument, 128 for name and content type and 256 for
         * content id.
         */
        MAIL(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 102,"mail",
                "the foreign key of the mail to which the attachment belongs"
                ,"ON DELETE CASCADE", E_DaishoRelationship.MAIL_ATTACHMENT.def)),
        NAME(new DA_AttrDef(E_DA_AttrType.STRING, 103,"name",
                "the name of the attachment"
                ,"",Integer.valueOf(128))),
        SIZE(new DA_AttrDef(E_DA_AttrType.LONG, 104,"size",
                "the attachment size"
                ,"")),                
        ATTACHMENT(new DA_AttrDef(E_DA_AttrType.FILE, 105,"attachment",
                "attachment file"
                ,"")),       
        CONTENT_ID(new DA_AttrDef(E_DA_AttrType.STRING, 106,"content_id",
                "the content id of the attachment (used for embedded attachments)"
                ,"",Integer.valueOf(256))),
       CONTENT_TYPE(new DA_AttrDef(E_DA_AttrType.STRING, 107,"content_type",
                "the content type of the attachment (to identify calendar emails)"
                ,"",Integer.valueOf(128))),
                ;
        public DA_AttrDef def = null;           
        E_DaishoAttachAttr(DA_AttrDef def)
        {
            this.def = def;
        }
        public static List<DA_AttrDef> getDefs()
        {
            // Collects every definition in declaration order for initializeAttributes.
            List<DA_AttrDef>ret = new LinkedList<DA_AttrDef>();
            for(E_DaishoAttachAttr attr:E_DaishoAttachAttr.values())
            {
                ret.add(attr.def);
            }
            return ret;
        }
    }
    /****************************************************************************
     * methods
     ****************************************************************************/
    private DO_Attach_Type()
    {
        super(E_DaishoObjType.ATTACH.id);
        this.initializeAttributes(E_DaishoAttachAttr.getDefs(),
                E_AttachOrderables.getOrderableDefs());

    }
    
    private static DO_Attach_Type instance = null;
    public static DO_Attach_Type getInstance()
    {
        // Built on first use; because the constructor is private, this is the only way to get the
        // type.
        if (instance == null)
        {
            instance = new DO_Attach_Type();
        }
        return instance;
    }

    @Override
    public DO_Attach createNewObj()
    {
        return new DO_Attach(this);
    }

    @Override
    public DH_DaishoObjectHandler getHandler()
    {
        return DH_Attach_Handler.getInstance();
    }
    @Override
    public Schema getSQLSchema()
    {
        return Schema.PERS_SCHEMA;
    }
    @Override
    public String getSQLTableName()
    {
        // Locale.ENGLISH keeps the name ATTACH the same under any default locale, whereas a
        // Turkish locale would map i to a dotted capital I.
        return "attach".toUpperCase(Locale.ENGLISH);
    }

    @Override
    public IOrderableDef getOrderableDef(String id)
    {
        // Matching ignores case, so size, Size and SIZE all give the SIZE ordering, and any other
        // name, such as date, goes to the base class. id must not be null, because
        // equalsIgnoreCase is called on it.
        if (id.equalsIgnoreCase("MAIL"))
        return E_AttachOrderables.MAIL.def;
        else if (id.equalsIgnoreCase("NAME"))
        return E_AttachOrderables.NAME.def;
        else if (id.equalsIgnoreCase("SIZE"))
        return E_AttachOrderables.SIZE.def;
        
        return super.getOrderableDef(id);
            
    }

}
