package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Every child element is optional. propOrder fixes their output sequence, and only non-null fields
 * are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectRequest", propOrder = {
    "objectType",
    "attributeList",
    "filter",
    "concreteOrder",
    "objectInfo",
    "pagingInfo"
})
public class ObjectRequest {

    protected ObjectType objectType;
    protected AttributeList attributeList;
    // filter and concreteOrder are passed through as opaque strings; no syntax is checked here.
    protected String filter;
    protected String concreteOrder;
    protected ObjectInfo objectInfo;
    protected PagingInfo pagingInfo;
    // This attribute is a wrapper type, so null omits it from the output.
    @XmlAttribute
    protected Integer pageSizeHint;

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
     * Gets the value of the attributeList property.
     * 
     * @return
     *     possible object is {@link AttributeList }
     *     
     */
    public AttributeList getAttributeList() {
        return attributeList;
    }

    /**
     * Sets the value of the attributeList property.
     * 
     * @param value
     *     allowed object is {@link AttributeList }
     *     
     */
    public void setAttributeList(AttributeList value) {
        this.attributeList = value;
    }

    /**
     * Gets the value of the filter property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Sets the value of the filter property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setFilter(String value) {
        this.filter = value;
    }

    /**
     * Gets the value of the concreteOrder property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getConcreteOrder() {
        return concreteOrder;
    }

    /**
     * Sets the value of the concreteOrder property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setConcreteOrder(String value) {
        this.concreteOrder = value;
    }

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
     * Gets the value of the pagingInfo property.
     * 
     * @return
     *     possible object is {@link PagingInfo }
     *     
     */
    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    /**
     * Sets the value of the pagingInfo property.
     * 
     * @param value
     *     allowed object is {@link PagingInfo }
     *     
     */
    public void setPagingInfo(PagingInfo value) {
        this.pagingInfo = value;
    }

    /**
     * Gets the value of the pageSizeHint property.
     * 
     * @return
     *     possible object is {@link Integer }
     *     
     */
    public Integer getPageSizeHint() {
        return pageSizeHint;
    }

    /**
     * Sets the value of the pageSizeHint property.
     * 
     * @param value
     *     allowed object is {@link Integer }
     *     
     */
    public void setPageSizeHint(Integer value) {
        this.pageSizeHint = value;
    }
}
