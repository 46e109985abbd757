/*
 * Alarm business object whose fields live in the inherited attrList, each fetched by the attribute
 * id from the matching DO_Alarm_Type.E_DaishoAlarmAttr constant and cast to its attribute class.
 * Getters read the attribute value, and every setter writes the value and then calls
 * setDefault(false) on that attribute. Construction applies no defaults, so setTime must run
 * before getTime or getTime throws.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DO_Alarm extends DO_DaishoObject
{
    /**
     * create a new Alarm
     */
    public DO_Alarm()
    {
        // The no-argument form binds the alarm to the shared DO_Alarm_Type instance.
        this(DO_Alarm_Type.getInstance());
    }

    /**
     * create a new Alarm
     */
    public DO_Alarm(DO_DaishoObjectType objectType)
    {
        super(objectType);
        setDefaultValues();
    }

    /* foreign key */
    public DO_Action getAction()
    {
        // Resolves the OBJECT foreign key to the object it references and casts it to DO_Action,
        // so a key pointing at another object class fails here with ClassCastException.
        return (DO_Action) ((DA_ForeignKey) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.OBJECT.def.getAttrID()))
                .getObj();
    }

    public void setAction(PrimaryKey key)
    {
        DA_ForeignKey attr = ((DA_ForeignKey) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.OBJECT.def.getAttrID()));
        attr.set(key);
        attr.setDefault(false);
    }

    /* time */
    public GregorianCalendar getTime() throws IllegalStateException
    {
        DA_DateTime attr = ((DA_DateTime) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.TIME.def.getAttrID()));
        // A freshly built alarm lands here until setTime is called, because setDefaultValues
        // supplies no time.
        if (attr.getObj() == null)
        {
            throw new IllegalStateException("the time of an alarm was null!");
        }
        // Alarm times are kept at whole minutes; these checks run only when Java assertions are
        // enabled with -ea.
        assert attr.getObj().get(Calendar.SECOND) == 0;
        assert attr.getObj().get(Calendar.MILLISECOND) == 0;

        // Returns a clone, so a caller that calls add or set on the result leaves the stored
        // calendar unchanged.
        return (GregorianCalendar) attr.getObj().clone();
    }

    public void setTime(GregorianCalendar time)
    {
        assert time != null;
        // Precondition: seconds and milliseconds are zero, so 09:30:00.000 passes and 09:30:15.000
        // trips the assertion under -ea; without -ea the value is stored as given.
        assert time.get(Calendar.SECOND) == 0 && time.get(Calendar.MILLISECOND) == 0;

        DA_DateTime attr = ((DA_DateTime) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.TIME.def.getAttrID()));
        attr.set(time);
        attr.setDefault(false);
    }

    public boolean isSilent()
    {
        return ((DA_Boolean) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.SILENT.def.getAttrID())).getBoolean();
    }

    public void setSilent(boolean silent)
    {
        DA_Boolean attr = ((DA_Boolean) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.SILENT.def.getAttrID()));
        attr.set(silent);
        attr.setDefault(false);
    }

    @Override
    protected void setDefaultValues()
    {
        // the alarm time has to be set by the caller, no default is applied
    }

    public int getMinutesBefore()
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.MINUTES_BEFORE.def.getAttrID()));
        return attr.getInt();
    }

    public void setMinutesBefore(Integer minutes)
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.MINUTES_BEFORE.def.getAttrID()));
        attr.set(minutes);
        attr.setDefault(false);
    }

    public DO_Alarm_Type.E_ALARM_TYPE getAlarmType()
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.NUMBER.def.getAttrID()));
        // Maps the stored int back to the enum: 0 gives NORMAL_ALARM, 1 gives SETUP_ALARM, and any
        // other value gives null.
        return DO_Alarm_Type.E_ALARM_TYPE.getType(attr.getInt());
    }

    public void setAlarmType(DO_Alarm_Type.E_ALARM_TYPE alarmType)
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.NUMBER.def.getAttrID()));
        // Stores the enum's declared id rather than its ordinal, so the attribute holds 0 or 1 as
        // defined in E_ALARM_TYPE.
        attr.set(Integer.valueOf(alarmType.id()));
        attr.setDefault(false);
    }

    public void ignoreOnRegenerate(boolean ignore)
    {
        // Writes the same flag that isIgnoreOnRegenerate reads, and marks the attribute the same
        // way the other setters do.
        DA_Boolean attr = ((DA_Boolean) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.IGNORE_ON_REGNERATE.def
                .getAttrID()));
        attr.set(ignore);
        attr.setDefault(false);
    }

    public boolean isIgnoreOnRegenerate()
    {
        DA_Boolean attr = ((DA_Boolean) attrList.get(DO_Alarm_Type.E_DaishoAlarmAttr.IGNORE_ON_REGNERATE.def
                .getAttrID()));
        return attr.getBoolean();
    }

}
