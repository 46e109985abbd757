package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * All four paging fields are string attributes, so numeric indexes are not parsed or range-checked
 * here. Callers must convert and validate them, and null omits the attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagingInfo")
public class PagingInfo {

    @XmlAttribute
    protected String endIndex;
    @XmlAttribute
    protected String itemCount;
    /**
     * queryId carries no format rule in this class.
     */
    @XmlAttribute
    protected String queryId;
    @XmlAttribute
    protected String startIndex;

    /**
     * Gets the value of the endIndex property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getEndIndex() {
        return endIndex;
    }

    /**
     * Sets the value of the endIndex property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setEndIndex(String value) {
        this.endIndex = value;
    }

    /**
     * Gets the value of the itemCount property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getItemCount() {
        return itemCount;
    }

    /**
     * Sets the value of the itemCount property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setItemCount(String value) {
        this.itemCount = value;
    }

    /**
     * Gets the value of the queryId property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getQueryId() {
        return queryId;
    }

    /**
     * Sets the value of the queryId property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setQueryId(String value) {
        this.queryId = value;
    }

    /**
     * Gets the value of the startIndex property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getStartIndex() {
        return startIndex;
    }

    /**
     * Sets the value of the startIndex property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setStartIndex(String value) {
        this.startIndex = value;
    }
}
