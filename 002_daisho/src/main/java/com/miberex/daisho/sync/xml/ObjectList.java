package com.miberex.daisho.sync.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder places pagingInfo before the object entries in the output. Changing this order
 * changes the XML sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectList", propOrder = {
    "pagingInfo",
    "object"
})
public class ObjectList {

    // There is no XmlElement here, so this child is optional and stays null when absent.
    protected PagingInfo pagingInfo;
    @XmlElement(required = true)
    protected List<Object> object;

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
     * Gets the value of the object property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the object property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObject().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getObject() {
        // Created lazily, so the getter never returns null. Items are added through the returned
        // live list.
        if (object == null) {
            object = new ArrayList<Object>();
        }
        return this.object;
    }
}
