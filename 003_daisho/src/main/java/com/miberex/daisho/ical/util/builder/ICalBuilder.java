/*
 * Supplies calendar-level values: VERSION, PRODID, and a VTIMEZONE, either the default one or one
 * for a given zone id. PRODID_OWNER is a fixed prefix string.
 */
package com.miberex.daisho.ical.util.builder;

import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;

public interface ICalBuilder {

    public static final String PRODID_OWNER = "-//ACME FORGE//ANVIL v";

    public abstract Version getVersion();

    public abstract VTimeZone getTimeZone();

    public abstract VTimeZone getTimeZone(String tzId);

    public abstract ProdId getProductId();

}
