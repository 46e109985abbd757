/*
 * Builds an action's VAlarm; ActionConverter adds no alarm when this returns null.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.business.obj.DO_Action;

import net.fortuna.ical4j.model.component.VAlarm;

public interface IAlarmBuilder {

    VAlarm getVAlarm(DO_Action action);
}
