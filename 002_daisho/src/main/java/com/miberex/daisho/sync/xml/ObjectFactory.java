/*
 * Creates empty instances of the bound classes. JAXBHelper lists this class among its context
 * classes, and the XmlRegistry marker lets JAXB find the factory methods for each type.
 */
package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB needs this public no-argument constructor to create the registry.
     */
    public ObjectFactory() {
    }
    
    public FinishQuery createFinishQuery() {
        return new FinishQuery();
    }

    public PagingInfo createPagingInfo() {
        return new PagingInfo();
    }

    public ObjectInfo createObjectInfo() {
        return new ObjectInfo();
    }

    public ObjectType createObjectType() {
        return new ObjectType();
    }

    public Object createObject() {
        return new Object();
    }

    public ObjectRequest createObjectRequest() {
        return new ObjectRequest();
    }

    public Value createValue() {
        return new Value();
    }

    public AttributeList createAttributeList() {
        return new AttributeList();
    }

    public ObjectList createObjectList() {
        return new ObjectList();
    }
    
    public Attribute createAttribute() {
        return new Attribute();
    }
}
