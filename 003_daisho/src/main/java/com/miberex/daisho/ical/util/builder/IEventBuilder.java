/*
 * Supplies the properties ActionConverter adds only to a VEVENT: an extension XProperty and DTEND.
 * ALLDAY holds a name in X- property form.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.business.obj.DO_Action;

import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.XProperty;

public interface IEventBuilder {

    public static final String ALLDAY = "X-FUNAMBOL-ALLDAY";

    XProperty getFunambolAllDay(DO_Action action);

    DtEnd getDtEnd(DO_Action action);

}
