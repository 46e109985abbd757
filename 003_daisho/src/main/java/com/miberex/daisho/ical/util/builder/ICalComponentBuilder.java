/*
 * Declares the producers of properties that VEVENT and VTODO share, each built from a DO_Action.
 * ActionConverter adds whatever these return through a null check, so returning null leaves the
 * property out. Some methods return a specific ical4j property type, others the general Property
 * type. Several, such as getCreated, getComment or getResources, have no caller in
 * ActionConverter.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.business.obj.DO_Action;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Priority;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Url;
import net.fortuna.ical4j.model.property.Version;

public interface ICalComponentBuilder {

    Clazz getClassification(DO_Action action);

    Description getDescription(DO_Action action);

    DtStart getDtStart(DO_Action action);

    public abstract LastModified getLastMod(DO_Action action);

    Location getLocation(DO_Action action);

    Organizer getOrganizer(DO_Action action);

    /**
     * Also receives a Version; ActionConverter passes the one its ICalBuilder returns, so the
     * priority can be produced for that calendar version.
     */
    Priority getPriority(DO_Action action, Version version);

    /**
     * Takes no action; ActionConverter calls it only when the component has no DTSTAMP yet.
     */
    DtStamp getDtStamp();

    Summary getSummary(DO_Action action);

    Uid getUid(DO_Action action);

    Url getUrl(DO_Action action);

    /**
     * ActionConverter does not ask for this when the action is a repeat exception.
     */
    RRule getRRule(DO_Action action);

    RDate getRDate(DO_Action action);

    ExDate getExDate(DO_Action action);

    Property getRequestStatus(DO_Action action);

    Property getStatus(DO_Action action);

    Property getAttendees(DO_Action action);

    Created getCreated(DO_Action action);

    Property getSeqenceNo(DO_Action action);

    Property getTimeTransparent(DO_Action action);

    Property getRecurrenceId(DO_Action action);

    Property getRelated(DO_Action action);

    Property getResources(DO_Action action);

    /**
     * To-dos get their duration from ITodoBuilder.getDuration instead; ActionConverter never calls
     * this one.
     */
    Property getDuration(DO_Action action);

    Property getAttach(DO_Action action);

    Property getCategories(DO_Action action);

    Property getComment(DO_Action action);

    Property getContact(DO_Action action);

    Property getExRule(DO_Action action);

}
