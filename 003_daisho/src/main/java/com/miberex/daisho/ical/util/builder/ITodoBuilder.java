/*
 * Supplies the VTODO-only properties. ActionConverter asks for DURATION only when getDue returns
 * null, and adds COMPLETED and the completion STATUS after the shared properties.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.business.obj.DO_Action;

import net.fortuna.ical4j.model.property.Completed;
import net.fortuna.ical4j.model.property.Due;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.Status;

public interface ITodoBuilder {

    Due getDue(DO_Action action);

    Duration getDuration(DO_Action action);

    Completed getCompleted(DO_Action action);

    Status getCompletedStatus(DO_Action action);

}
