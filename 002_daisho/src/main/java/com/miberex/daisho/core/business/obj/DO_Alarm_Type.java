/*
 * Describes the alarm object type through three enums: attribute definitions, ordering definitions
 * and alarm kind codes, along with the hooks a DO_DaishoObjectType supplies. The private
 * constructor passes the ALARM type id to the base class and registers every E_DaishoAlarmAttr
 * definition and the TIME ordering through initializeAttributes. getInstance builds this type
 * lazily, and createNewObj hands it to each new DO_Alarm, which then reads its attributes by the
 * ids declared here.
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

public class DO_Alarm_Type extends DO_DaishoObjectType
{
    // /////////////////////////////////////////////////////////////////////////
    // object related constants
    public static enum E_AlarmOrderables
    {
        /**
         * The only ordering, and it sorts on the TIME attribute definition.
         */
        TIME(new AttributeOrderableDef(new DA_AttrDef[] { E_DaishoAlarmAttr.TIME.def }));

        public final IOrderableDef def;

        E_AlarmOrderables(IOrderableDef def)
        {
            this.def = def;
        }

        public static IOrderableDef[] getOrderableDefs()
        {
            // Copies each constant's def into an array in declaration order.
            E_AlarmOrderables[] values = values();
            IOrderableDef[] ret = new IOrderableDef[values.length];
            for (int i = 0; i < values.length; i++)
            {
                ret[i] = values[i].def;
            }
            return ret;
        }
    }

    public static enum E_DaishoAlarmAttr
    {
        /**
         * Each definition carries the attribute type, a numeric attribute id (100 to 105 here), a
         * column name, a description and SQL clause text such as ON DELETE CASCADE or DEFAULT 0;
         * DO_Alarm looks its attributes up by these ids.
         */
        TIME(new DA_AttrDef(E_DA_AttrType.DATETIME, 100, "time", "start time of the alarm", "")),
        OBJECT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "object",
                "the foreign key of the associated daisho object", "ON DELETE CASCADE",
                E_DaishoRelationship.ALARM_OBJECT.def)),
        SILENT(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 102, "silent", "true if the alarm is silent", "")),
        MINUTES_BEFORE(new DA_AttrDef(E_DA_AttrType.INT, 103, "min_before", "number of minutes before due date", "")),
        NUMBER(new DA_AttrDef(E_DA_AttrType.INT, 104, "number", "number of the alarm belonging to an object",
                "DEFAULT 0")),
        IGNORE_ON_REGNERATE(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 105, "ignoreOnRegenerate", "internaly used",
                "DEFAULT '0'"));

        public DA_AttrDef def = null;

        E_DaishoAlarmAttr(DA_AttrDef def)
        {
            this.def = def;
        }

        public static List<DA_AttrDef> getDefs()
        {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoAlarmAttr attr : values())
            {
                ret.add(attr.def);
            }
            return ret;
        }
    }

    public static enum E_ALARM_TYPE
    {
        NORMAL_ALARM(0),
        SETUP_ALARM(1);

        private int id;

        E_ALARM_TYPE(int id)
        {
            this.id = id;
        }

        public int id()
        {
            return this.id;
        }

        /**
         * Reverse of id(): 0 and 1 map to their constants and any other id returns null, while a
         * null argument throws NullPointerException when the switch unboxes it.
         */
        public static E_ALARM_TYPE getType(Integer id)
        {
            switch (id)
            {
                case 0:
                    return E_ALARM_TYPE.NORMAL_ALARM;
                case 1:
                    return E_ALARM_TYPE.SETUP_ALARM;
                default:
                    return null;
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // methods
    private DO_Alarm_Type()
    {
        super(E_DaishoObjType.ALARM.id);
        initializeAttributes(E_DaishoAlarmAttr.getDefs(), E_AlarmOrderables.getOrderableDefs());
    }

    @Override
    public DH_DaishoObjectHandler getHandler()
    {
        return DH_Alarm_Handler.getInstance();
    }

    private static DO_Alarm_Type instance = null;

    public static DO_Alarm_Type getInstance()
    {
        // Built on the first call and reused afterwards; the private constructor makes this the
        // only way to get the type.
        if (instance == null)
        {
            instance = new DO_Alarm_Type();
        }
        return instance;
    }

    @Override
    public DO_DaishoObject createNewObj()
    {
        return new DO_Alarm(this);
    }

    @Override
    public Schema getSQLSchema()
    {
        return Schema.PERS_SCHEMA;
    }

    @Override
    public String getSQLTableName()
    {
        // Locale.ENGLISH makes the result CAL_ALARMS whatever the default locale is, whereas a
        // plain toUpperCase under a Turkish locale would turn the i into a dotted capital I.
        return "cal_alarms".toUpperCase(Locale.ENGLISH);
    }

    @Override
    public IOrderableDef getOrderableDef(String id)
    {
        // Returns the TIME ordering for every id, including null.
        return E_AlarmOrderables.TIME.def;
    }

}
