/*
 * Supplies the calendar-level parts of an export: the iCalendar 2.0 version marker, a VTIMEZONE
 * that carries only a TZID, and a PRODID built from the running software version and the default
 * locale's language.
 */
package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.ical.util.builder.ICalBuilder;
import com.miberex.daisho.update.util.UpdateUtils;

import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.TzId;
import net.fortuna.ical4j.model.property.Version;

/**
 * Builder for <code>VCalendar</code> objects
 */
public class CalBuilder implements ICalBuilder {

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalBuilder#getVersion()
     */
    @Override
    public Version getVersion() {
        return Version.VERSION_2_0;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalBuilder#getTimeZone()
     */
    @Override
    public VTimeZone getTimeZone() {
        // Delegates with the JVM default zone id, so the exported zone follows the machine's
        // settings, and no STANDARD or DAYLIGHT rules are attached.
        return getTimeZone(TimeZone.getDefault().getID());
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalBuilder#getTimeZone(java.lang.String)
     */
    @Override
    public VTimeZone getTimeZone(String id) {
        // only the TZID property is set
        VTimeZone tz = new VTimeZone();
        TzId tzId = new TzId(id);
        tz.getProperties().add(tzId);
        return tz;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ICalBuilder#getProductId()
     */
    @Override
    public ProdId getProductId() {
        String version = UpdateUtils.getSoftwareVersion();
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        // The value is the fixed prefix, then the version, then "//", then the upper-cased
        // language code; for example, version 1.2 in an English locale ends in "v1.2//EN".
        StringBuilder sb = new StringBuilder("-//DAISHO BLACKSMITH//DAISHO v");
        sb.append(version).append("//").append(lang);
        return new ProdId(sb.toString());
    }
}
