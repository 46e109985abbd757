/*
 * Maps the attributes of an action to individual iCalendar properties, one getter per property.
 * Each getter returns null when the property does not apply, and several getters always return
 * null, so callers must skip null results. Recurrence is split three ways: getRRule delegates the
 * rule itself to the injected recurrence builder, while getExDate and getRDate both walk the
 * repeat's exception list. Date-times from start, modification and stamp are marked UTC. The
 * organizer comes from the action or, failing that, from the database owner's contact.
 */
package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.core.utils.StringFunctions;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.adapter.OrganizerAdapter;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter;
import com.miberex.daisho.ical.util.builder.ICalComponentBuilder;
import com.miberex.daisho.ical.util.builder.IRRuleBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.GregorianCalendar;
import java.util.List;

import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;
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

import org.apache.log4j.Logger;

/**
 * Builder class for calendar component properties.
 * <p>
 * Converts the attributes of a <code>DO_Action</code> to iCalendar properties.
 */
public class CalComponentBuilder implements ICalComponentBuilder {

    /**
     * Used only to log URI errors when building the organizer.
     */
    private final Logger log;
    /**
     * Supplies the frequency, the main repeat type and the per-frequency Recur objects used in
     * getRRule.
     */
    private final IRRuleBuilder rRuleBuilder;

    /**
     * Public default Constructor
     */
    public CalComponentBuilder() {
        // The default wiring uses the exporting RRuleBuilder, whose rules end at an UNTIL date
        // (N-times repeats are converted to a date bound) or run forever.
        this(new RRuleBuilder());
    }
    
    /**
     * Constructor with RRuleBuilder
     * @param rRuleBuilder - the builder used for recurrence rules
     */
    public CalComponentBuilder(IRRuleBuilder rRuleBuilder) {
        log = Logger.getLogger(CalComponentBuilder.class);
        this.rRuleBuilder = rRuleBuilder;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getAttach(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getAttach(DO_Action action) {
        // This property is not produced; the null tells the caller to omit it, as in the other
        // getters that return null unconditionally.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getAttendees(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getAttendees(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getCategories(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getCategories(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getClassification(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Clazz getClassification(DO_Action action) {
        // PUBLIC is the default; only actions flagged private are exported as PRIVATE.
        Clazz clazz = Clazz.PUBLIC;
        if (action.isPrivate()) {
            clazz = Clazz.PRIVATE;
        }
        return clazz;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getComment(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getComment(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getContact(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getContact(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getDescription(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Description getDescription(DO_Action action) {
        // DESCRIPTION comes from the action's note, while SUMMARY uses the separate description
        // text; an empty note produces no property.
        String note = action.getNote();
        if (StringFunctions.notEmpty(note)) {
            return new Description(note);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getDtStart(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public DtStart getDtStart(DO_Action action) {
        // An action without a start yields no DTSTART.
        GregorianCalendar start = action.getStart();
        if (start != null) {
            DateTime date = new DateTime(start.getTime());
            DtStart dtStart = new DtStart(date);
            // Marking it UTC makes ical4j write the start with a trailing Z instead of as a local
            // time.
            dtStart.setUtc(true);
            return dtStart;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getDuration(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getDuration(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getExDate(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public ExDate getExDate(DO_Action action) {
        // getRepeat() is used without a null check, so this method is meant for repeating actions
        // only.
        DA_RepeatEntry entry = action.getRepeat();
        // note: get all repeat-exceptions
        List<DO_DaishoObject> objects = entry.getRptExceptions().getObjects();
        // Every exception is listed, whether deleted or not, so non-deleted exceptions are
        // excluded here and then re-added at their own start by getRDate.
        DateList dateList = new DateList(Value.DATE_TIME);
        for (DO_DaishoObject object : objects) {
            DO_Action exception = (DO_Action) object;
            // The date to exclude is derived from the exception together with its master action,
            // not from the exception's own start.
            DateTime dt = DateFunctions.getExceptionDateTime(exception, action);
            dateList.add(dt);
        }
        ExDate exdate = null;
        // With no exceptions the result is null rather than an empty EXDATE.
        if (!dateList.isEmpty()) {
            ParameterList parameters = new ParameterList();
            exdate = new ExDate(parameters, dateList);
        }
        return exdate;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getExRule(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getExRule(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getLastMod(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public LastModified getLastMod(DO_Action action) {
        // The modified timestamp is read without a null check, so it must be present.
        GregorianCalendar timestamp = action.getModifiedTimestamp();
        DateTime dt = new DateTime(timestamp.getTime());
        dt.setUtc(true);
        return new LastModified(dt);
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getLocation(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Location getLocation(DO_Action action) {
        String location = action.getLocation();
        if (StringFunctions.notEmpty(location)) {
            return new Location(location);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getOrganizer(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Organizer getOrganizer(DO_Action action) {
        try {
            // The owner of the local database supplies the fallback organizer name and the SENT-BY
            // address.
            DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
            DO_Contact contact = owner.getContact();
            // A missing contact leaves both the name and SENT-BY null, because
            // getDefaultBusinessEmail returns null for a null contact.
            String name = contact != null ? contact.getFullName() : null;
            // The owner's default business email becomes SENT-BY in both branches below.
            String sentBy = getDefaultBusinessEmail(contact);

            String organizer = action.getOrganizer();
            OrganizerAdapter adapter;
            // An organizer stored on the action takes precedence over the owner; in that case only
            // the stored value and SENT-BY are passed, with no display name.
            if (StringFunctions.notEmpty(organizer)) {
                // case1: import with another organizer - use that one
                adapter = new OrganizerAdapter(null, organizer, sentBy);
            } else {
                // case2: created in Daisho or import without organizer - default
                // to owner
                adapter = new OrganizerAdapter(name, sentBy);
            }
            // The adapter builds the ORGANIZER property itself, and its URI handling is what can
            // raise URISyntaxException.
            return adapter.getOrganizer();
        } catch (URISyntaxException err) {
            // A malformed address is logged, and the organizer is left out instead of failing the
            // whole export.
            log.error(err.getMessage(), err);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getPriority(com.miberex.daisho.core.business.obj.DO_Action, net.fortuna.ical4j.model.property.Version)
     */
    @Override
    public Priority getPriority(DO_Action action, Version version) {
        // Codes other than LOW and HIGH, including unknown ones, fall through to medium. Version
        // 2.0 uses ical4j's named constants, and any other version gets the compact scale of 1 for
        // high, 2 for medium and 3 for low.
        if (action.getPriority() == E_ActionPriority.LOW.code) {
            return version == Version.VERSION_2_0 ? Priority.LOW : new Priority(3);
        } else if (action.getPriority() == E_ActionPriority.HIGH.code) {
            return version == Version.VERSION_2_0 ? Priority.HIGH : new Priority(1);
        } else {
            return version == Version.VERSION_2_0 ? Priority.MEDIUM : new Priority(2);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getRDate(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public RDate getRDate(DO_Action action) {
        // Has the same precondition of a non-null repeat entry as getExDate; each exception that
        // survives the filter contributes its own start as an extra occurrence.
        DA_RepeatEntry entry = action.getRepeat();
        // note: get non-deleted repeat-exceptions
        List<DO_DaishoObject> objects = entry.getRptExceptions().getObjects();
        DateList dateList = new DateList(Value.DATE_TIME);
        for (DO_DaishoObject object : objects) {
            DO_Action exception = (DO_Action) object;
            // not applicable for deletion exceptions!!
            if (!exception.isMarkedDeleted()) {
                // Example: a series with one deleted and one kept exception yields a single RDATE
                // value, the kept exception's start, while EXDATE carries both.
                GregorianCalendar startGc = exception.getStart();
                DateTime dt = DateFunctions.toDateTime(startGc);
                dateList.add(dt);
            }
        }
        RDate rdate = null;
        if (!dateList.isEmpty()) {
            rdate = new RDate(dateList);
        }
        return rdate;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getRecurrenceId(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getRecurrenceId(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getRelated(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getRelated(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getRequestStatus(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getRequestStatus(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getResources(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getResources(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getRRule(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public RRule getRRule(DO_Action action) {
        // Non-repeating actions get no RRULE.
        if (action.isRepeat()) {
            DA_RepeatEntry entry = action.getRepeat();
            // The frequency selects which per-frequency builder method creates the Recur, and the
            // main type is passed along so that the rule receives its end condition.
            RRuleAdapter.Frequency frequency = rRuleBuilder.getFrequency(entry);
            DA_RepeatEntry.E_RepeatLimitType repeatType = rRuleBuilder.getMainType(entry);
            // switch 1) - creating the right recur depending on repeat type
            // (difference Day or Month!)
            Recur recur;
            switch (frequency) {
            case DAILY:
                recur = rRuleBuilder.getDailyRecur(entry, repeatType);
                break;
            case WEEKLY:
                recur = rRuleBuilder.getWeeklyRecur(entry, repeatType);
                break;
            case MONTHLY:
                recur = rRuleBuilder.getMonthlyRecur(entry, repeatType);
                break;
            case YEARLY:
                recur = rRuleBuilder.getYearlyRecur(entry, repeatType);
                break;
            default:
                recur = null; // unsupported frequency: no rule
                break;
            }
            RRule rrule = null;
            // Both a null Recur from the builder and an unsupported frequency yield null.
            if (recur != null) {
                rrule = new RRule(recur);
            }
            return rrule;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getDtStamp()
     */
    @Override
    public DtStamp getDtStamp() {
        // Uses the current time, so each call stamps the moment of export rather than anything
        // stored on the action.
        DateTime dt = new DateTime();
        dt.setUtc(true);
        return new DtStamp(dt);
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getStatus(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getStatus(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getSummary(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Summary getSummary(DO_Action action) {
        // SUMMARY comes from the action's description text; empty text gives no summary.
        String description = action.getDesc();
        if (StringFunctions.notEmpty(description)) {
            return new Summary(description);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getTimeTransparent(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getTimeTransparent(DO_Action action) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getUid(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Uid getUid(DO_Action action) {
        try {
            String uid = action.getUID();
            // A stored UID is reused so that the component keeps its identity; otherwise the
            // string form of the action's URI becomes the UID.
            if (!StringFunctions.notEmpty(uid)) {
                URI uri = action.toURI();
                uid = String.valueOf(uri);
            }
            return new Uid(uid);
        } catch (URISyntaxException err) {
            // If the URI cannot be built, the component gets no UID.
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getUrl(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Url getUrl(DO_Action action) {
        try {
            // The URL is always the action's own URI; a malformed URI yields no URL property.
            URI uri = action.toURI();
            return new Url(uri);
        } catch (URISyntaxException err) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalComponentBuilder#getSeqenceNo(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Property getSeqenceNo(DO_Action action) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Created getCreated(DO_Action action) {
        return null;
    }

    /**
     * Fetches the (default) email address for the passed contact.
     * <p>
     * The email address is derived from the default business address if
     * present. If not, then from the first business.
     * <p>
     * If no address could be found, <code>null</code> is the result.
     * 
     * @param contact - the contact to fetch the address for
     * @return the default business email
     */
    public String getDefaultBusinessEmail(DO_Contact contact) {
        // Example: a contact with no default business dataset but two business datasets uses the
        // first one; if that dataset has no default email but lists emails a and b, a is returned.
        if (contact != null) {
            List<DO_Dataset> datasets = contact.getBusinessDatasets();
            DO_Dataset dataset = contact.getDefaultBusinessDataset();
            if (dataset == null && !datasets.isEmpty()) {
                dataset = datasets.get(0);
            }
            if (dataset == null) {
                return null;
            }
            DO_Email email = dataset.getDefaultEmail();
            if (email == null) {
                List<DO_Email> emails = dataset.getEmails();
                if (!emails.isEmpty()) {
                    email = emails.get(0);
                }
            }
            if (email != null) {
                return email.getEmailAddress();
            }
        }
        // A null contact, a contact with no business dataset, or a chosen dataset without emails
        // all end in null.
        return null;
    }

}
