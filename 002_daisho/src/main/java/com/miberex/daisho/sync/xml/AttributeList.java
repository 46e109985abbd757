package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The attributes asked for in an object request. No code reads or fills it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeList")
public class AttributeList {
}
