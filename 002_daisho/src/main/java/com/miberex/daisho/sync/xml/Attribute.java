/*
 * Binds a sync attribute to XML through its fields: value and object are written as child elements
 * in that order, and id and name as XML attributes.
 */
package com.miberex.daisho.sync.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One attribute of an object: a single value, or the related objects of a list attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attribute", propOrder = {
    "value",
    "object"
})
public class Attribute {

    protected Value value;
    // Created on first call to getObject; callers add entries to the list it returns.
    protected List<Object> object;
    // An int cannot be absent, so an id that was never set is written as 0.
    @XmlAttribute(required = true)
    protected int id;
    @XmlAttribute
    protected String name;

    public void setValue(Value value) {
        this.value = value;
    }

    public List<Object> getObject() {
        if (object == null) {
            object = new ArrayList<Object>();
        }
        return this.object;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }
}
