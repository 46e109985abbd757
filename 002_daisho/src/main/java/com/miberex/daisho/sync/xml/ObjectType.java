/*
 * Binds an object type to XML through its fields, with id and name as XML attributes; only setters
 * are offered.
 */
package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of an object: its type id and name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectType")
public class ObjectType {

    /**
     * An id that was never set is still written, as 0.
     */
    @XmlAttribute(required = true)
    protected int id;
    @XmlAttribute
    protected String name;

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }
}
