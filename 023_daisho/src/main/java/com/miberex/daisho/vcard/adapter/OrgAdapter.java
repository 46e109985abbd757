/*
 * Splits an ORG into company and department and builds one again. Unlike the other adapters, both
 * fields can be changed after construction.
 */
package com.miberex.daisho.vcard.adapter;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.property.Org;

/**
 * Company (first ORG part) and department (second part) in decoded form; an absent part is "".
 */
public class OrgAdapter extends PropertyAdapter {
	String company;
	String department;

	public OrgAdapter(final Org org) {
		super(org);
		final String[] values = org.getValues();
		// An ORG with one value has an empty department.
		this.company = values.length > 0 ? decode(values[0]) : "";
		this.department = values.length > 1 ? decode(values[1]) : "";
	}

	/**
	 * Values are stored as given, null included; getOrg treats null as "".
	 */
	public OrgAdapter(final String company, final String department) {
		this.company = company;
		this.department = department;
	}

	public String getCompany() {
		return company;
	}

	public String getDepartment() {
		return department;
	}

	public void setCompany(final String company) {
		this.company = company;
	}

	public void setDepartment(final String department) {
		this.department = department;
	}

	public Org getOrg(final Group group) {
		final String c = company == null ? "" : company;
		final String d = department == null ? "" : department;
		// One codec is chosen for both parts from their combined text.
		setCodec(c + d);
		final Org org = new Org(group, encode(c), encode(d));
		setCodecParameters(org);
		return org;
	}
}
