package com.miberex.daisho.sync.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Package type named Object; inside this package, unqualified Object means this class, not
 * java.lang.Object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "object", propOrder = {
    "objectInfo",
    "attribute"
})
public class Object {

    // Required in the schema only; nothing in this class enforces a non-null objectInfo.
    @XmlElement(required = true)
    protected ObjectInfo objectInfo;
    @XmlElement(required = true)
    protected List<Attribute> attribute;

    /**
     * Gets the value of the objectInfo property.
     * 
     * @return
     *     possible object is {@link ObjectInfo }
     *     
     */
    public ObjectInfo getObjectInfo() {
        return objectInfo;
    }

    /**
     * Sets the value of the objectInfo property.
     * 
     * @param value
     *     allowed object is {@link ObjectInfo }
     *     
     */
    public void setObjectInfo(ObjectInfo value) {
        this.objectInfo = value;
    }

    /**
     * Gets the value of the attribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Attribute }
     * 
     * 
     */
    public List<Attribute> getAttribute() {
        // The list is created on first access, so this getter never returns null. An empty list
        // and an absent list look the same to callers.
        if (attribute == null) {
            attribute = new ArrayList<Attribute>();
        }
        return this.attribute;
    }
}
