package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The objectType child is written as an element, and the remaining fields as attributes on the
 * same tag.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectInfo", propOrder = {
    "objectType"
})
public class ObjectInfo {

    @XmlElement(required = true)
    protected ObjectType objectType;
    // Optional attributes use wrapper types and stay null when absent. Required ones use
    // primitives, so a missing localObjectId or nodeID reads back as 0 and cannot be told apart
    // from an explicit 0.
    @XmlAttribute
    protected XMLGregorianCalendar lastModified;
    // Required in the schema only; unmarshalling leaves 0 when the attribute is missing.
    @XmlAttribute(required = true)
    protected long localObjectId;
    @XmlAttribute(required = true)
    protected long nodeID;
    // A null objectVersion or ownerID means the attribute was absent, and it is omitted again on
    // marshalling.
    @XmlAttribute
    protected Long objectVersion;
    @XmlAttribute
    protected Integer ownerID;

    /**
     * Gets the value of the objectType property.
     * 
     * @return
     *     possible object is {@link ObjectType }
     *     
     */
    public ObjectType getObjectType() {
        return objectType;
    }

    /**
     * Sets the value of the objectType property.
     * 
     * @param value
     *     allowed object is {@link ObjectType }
     *     
     */
    public void setObjectType(ObjectType value) {
        this.objectType = value;
    }

    /**
     * Gets the value of the lastModified property.
     * 
     * @return
     *     possible object is {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLastModified() {
        return lastModified;
    }

    /**
     * Sets the value of the lastModified property.
     * 
     * @param value
     *     allowed object is {@link XMLGregorianCalendar }
     *     
     */
    public void setLastModified(XMLGregorianCalendar value) {
        this.lastModified = value;
    }

    /**
     * Gets the value of the localObjectId property.
     * 
     */
    public long getLocalObjectId() {
        return localObjectId;
    }

    /**
     * Sets the value of the localObjectId property.
     * 
     */
    public void setLocalObjectId(long value) {
        this.localObjectId = value;
    }

    /**
     * Gets the value of the nodeID property.
     * 
     */
    public long getNodeID() {
        return nodeID;
    }

    /**
     * Sets the value of the nodeID property.
     * 
     */
    public void setNodeID(long value) {
        this.nodeID = value;
    }

    /**
     * Gets the value of the objectVersion property.
     * 
     * @return
     *     possible object is {@link Long }
     *     
     */
    public Long getObjectVersion() {
        return objectVersion;
    }

    /**
     * Sets the value of the objectVersion property.
     * 
     * @param value
     *     allowed object is {@link Long }
     *     
     */
    public void setObjectVersion(Long value) {
        this.objectVersion = value;
    }

    /**
     * Gets the value of the ownerID property.
     * 
     * @return
     *     possible object is {@link Integer }
     *     
     */
    public Integer getOwnerID() {
        return ownerID;
    }

    /**
     * Sets the value of the ownerID property.
     * 
     * @param value
     *     allowed object is {@link Integer }
     *     
     */
    public void setOwnerID(Integer value) {
        this.ownerID = value;
    }
}
