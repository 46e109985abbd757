package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The value has one optional element per primitive kind. Nothing here stops several being set at
 * once, and every non-null field is written in propOrder sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "value", propOrder = {
    "_boolean",
    "date",
    "dateTime",
    "_double",
    "_float",
    "_int",
    "string",
    "time",
    "_long"
})
public class Value {

    // Fields whose names are Java keywords get a leading underscore, and XmlElement maps them back
    // to the plain tag names boolean, double, float, int and long. Removing the name attribute
    // would rename the XML elements.
    @XmlElement(name = "boolean")
    protected Boolean _boolean;
    // date, dateTime and time share one Java type. Only the element name tells them apart, so a
    // value set on the wrong field is written under that field's tag.
    protected XMLGregorianCalendar date;
    protected XMLGregorianCalendar dateTime;
    @XmlElement(name = "double")
    protected Double _double;
    @XmlElement(name = "float")
    protected Float _float;
    @XmlElement(name = "int")
    protected Integer _int;
    protected String string;
    protected XMLGregorianCalendar time;
    @XmlElement(name = "long")
    protected Long _long;

    /**
     * Gets the value of the boolean property.
     * 
     * @return
     *     possible object is {@link Boolean }
     *     
     */
    public Boolean isBoolean() {
        return _boolean;
    }

    /**
     * Sets the value of the boolean property.
     * 
     * @param value
     *     allowed object is {@link Boolean }
     *     
     */
    public void setBoolean(Boolean value) {
        this._boolean = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is {@link XMLGregorianCalendar }
     *     
     */
    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * Gets the value of the dateTime property.
     * 
     * @return
     *     possible object is {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateTime() {
        return dateTime;
    }

    /**
     * Sets the value of the dateTime property.
     * 
     * @param value
     *     allowed object is {@link XMLGregorianCalendar }
     *     
     */
    public void setDateTime(XMLGregorianCalendar value) {
        this.dateTime = value;
    }

    /**
     * Gets the value of the double property.
     * 
     * @return
     *     possible object is {@link Double }
     *     
     */
    public Double getDouble() {
        return _double;
    }

    /**
     * Sets the value of the double property.
     * 
     * @param value
     *     allowed object is {@link Double }
     *     
     */
    public void setDouble(Double value) {
        this._double = value;
    }

    /**
     * Gets the value of the float property.
     * 
     * @return
     *     possible object is {@link Float }
     *     
     */
    public Float getFloat() {
        return _float;
    }

    /**
     * Sets the value of the float property.
     * 
     * @param value
     *     allowed object is {@link Float }
     *     
     */
    public void setFloat(Float value) {
        this._float = value;
    }

    /**
     * Gets the value of the int property.
     * 
     * @return
     *     possible object is {@link Integer }
     *     
     */
    public Integer getInt() {
        return _int;
    }

    /**
     * Sets the value of the int property.
     * 
     * @param value
     *     allowed object is {@link Integer }
     *     
     */
    public void setInt(Integer value) {
        this._int = value;
    }

    /**
     * Gets the value of the string property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getString() {
        return string;
    }

    /**
     * Sets the value of the string property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setString(String value) {
        this.string = value;
    }

    /**
     * Gets the value of the time property.
     * 
     * @return
     *     possible object is {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTime() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * @param value
     *     allowed object is {@link XMLGregorianCalendar }
     *     
     */
    public void setTime(XMLGregorianCalendar value) {
        this.time = value;
    }

    /**
     * Gets the value of the long property.
     * 
     * @return
     *     possible object is {@link Long }
     *     
     */
    public Long getLong() {
        return _long;
    }

    /**
     * Sets the value of the long property.
     * 
     * @param value
     *     allowed object is {@link Long }
     *     
     */
    public void setLong(Long value) {
        this._long = value;
    }
}
