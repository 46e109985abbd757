package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field, not by getters, so every non-static, non-transient field is mapped. The single
 * pagingInfo child is the whole payload of a finishQuery element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "finishQuery", propOrder = {
    "pagingInfo"
})
public class FinishQuery {

    // Required in the schema sense only; the setter and unmarshalling still accept a missing or
    // null value.
    @XmlElement(required = true)
    protected PagingInfo pagingInfo;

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
}
