/*
 * Converts three kinds of sync XML message (object requests, object lists and finish queries) to
 * and from strings with JAXB. Every public method is synchronized on the class and first calls
 * getMarshallers, which builds one shared JAXBContext, Marshaller and Unmarshaller on first use
 * and reuses them afterwards. Marshalling wraps each message in a JAXBElement whose qualified name
 * comes from the namespace, prefix and per-type tag constants. Unmarshalling reads through a StAX
 * reader with DTD support and external entities switched off, binds the root to the requested
 * class and returns the element's value.
 */
package com.miberex.daisho.sync.util;

import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.AttributeList;
import com.miberex.daisho.sync.xml.FinishQuery;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.ObjectInfo;
import com.miberex.daisho.sync.xml.ObjectList;
import com.miberex.daisho.sync.xml.ObjectRequest;
import com.miberex.daisho.sync.xml.ObjectType;
import com.miberex.daisho.sync.xml.PagingInfo;
import com.miberex.daisho.sync.xml.Value;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Helper class that marshalls and unmarshalls the sync XML messages.
 */
public class JAXBHelper {
    public static final String XML_PACKAGE_NAME = "com.miberex.daisho.sync.xml";
    public static final String XML_NAMESPACE = "http://www.sync-vendor.example";
    public static final String XML_NAMESPACE_PREFIX = "daisho";
    public static final String OBJECT_REQUEST_TAG = "objectRequest";
    public static final String OBJECT_LIST_TAG = "objectList";
    public static final String FINISH_QUERY_TAG = "finishQuery";
    /**
     * JAXB marshallers and unmarshallers are not thread-safe, so these shared instances are only
     * touched inside methods holding the class lock.
     */
    private static JAXBContext context = null;
    private static Marshaller marshaller = null;
    private static Unmarshaller unmarshaller = null;

    /**
     * The context is built once from this array, so the set of bindable types is fixed at the
     * first call to any public method.
     */
    private static final Class<?>[] XML_CLASSES = {
            // now list out all of the classes that could potentially be initialized.
            ObjectFactory.class,
            Attribute.class,
            AttributeList.class,
            FinishQuery.class,
            com.miberex.daisho.sync.xml.Object.class,
            ObjectFactory.class,
            ObjectInfo.class,
            ObjectList.class,
            ObjectRequest.class,
            ObjectType.class,
            PagingInfo.class,
            Value.class
    };

    /**
     * Each field is checked on its own, so if creating one object throws, the ones already set are
     * kept and a later call builds only the missing ones.
     */
    private static synchronized void getMarshallers() throws JAXBException {
        if (context == null)
            context = JAXBContext.newInstance(XML_CLASSES);
        if (marshaller == null)
            marshaller = context.createMarshaller();
        if (unmarshaller == null)
            unmarshaller = context.createUnmarshaller();
    }

    // reader with DTDs and external entities turned off
    private static XMLStreamReader createSafeReader(StringReader input) throws JAXBException {
        // A new factory is created per call, and both properties are set before the reader is made
        // so they take effect for that reader.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            return factory.createXMLStreamReader(input);
        } catch (XMLStreamException e) {
            // The stream error is wrapped so callers of the unmarshall methods only have to handle
            // JAXBException.
            throw new JAXBException(e);
        }
    }

    public static synchronized void marshall(ObjectRequest requestObject, StringWriter output) throws JAXBException {
        try {
            // initiate some new objects
            getMarshallers();
            JAXBElement requestElement = null;
            // With this name the root is written as daisho:objectRequest in the XML_NAMESPACE
            // namespace.
            QName qName = new QName(XML_NAMESPACE, OBJECT_REQUEST_TAG, XML_NAMESPACE_PREFIX);
            // The declared type tells the marshaller which class's mapping to use for the element
            // content.
            requestElement = new JAXBElement(qName, ObjectRequest.class, requestObject);
            marshaller.marshal(requestElement, output);

        } catch (Exception e) {
            // Failures in this overload are passed on to the caller as JAXBException, so empty or
            // partial output is never mistaken for success.
            if (e instanceof JAXBException)
                throw (JAXBException) e;
            throw new JAXBException(e);
        }
        catch (Throwable t) {
            // Errors are rethrown unchanged. Any Throwable that is neither an Error nor an
            // Exception is wrapped in a JAXBException.
            if (t instanceof Error)
                throw (Error) t;
            throw new JAXBException(t);
        }
    }

    /**
     * Unlike the ObjectRequest overload, this overload does not catch exceptions, so runtime
     * exceptions from marshalling reach the caller unwrapped.
     */
    public static synchronized void marshall(ObjectList listObject, StringWriter output) throws JAXBException {
        // initiate some new objects
        getMarshallers();
        JAXBElement listElement = null;
        // Written as daisho:objectList. The rest matches the request overload.
        QName qName = new QName(XML_NAMESPACE, OBJECT_LIST_TAG, XML_NAMESPACE_PREFIX);
        listElement = new JAXBElement(qName, ObjectList.class, listObject);
        marshaller.marshal(listElement, output);
    }

    public static synchronized void marshall(FinishQuery finishObject, StringWriter output) throws JAXBException {
        // initiate some new objects
        getMarshallers();
        JAXBElement finishElement = null;
        QName qName = new QName(XML_NAMESPACE, FINISH_QUERY_TAG, XML_NAMESPACE_PREFIX);
        // Written as daisho:finishQuery, using the same shared marshaller.
        finishElement = new JAXBElement(qName, FinishQuery.class, finishObject);
        marshaller.marshal(finishElement, output);
    }

    public static synchronized ObjectRequest unmarshallObjectRequest(StringReader input) throws JAXBException {
        getMarshallers();
        // Unmarshalling with a declared type binds the root element to ObjectRequest whatever the
        // element's name is, so input with a different root tag is still read as a request.
        JAXBElement requestElement = unmarshaller.unmarshal(createSafeReader(input), ObjectRequest.class);
        return (ObjectRequest) requestElement.getValue();
    }

    public static synchronized ObjectList unmarshallObjectList(StringReader input) throws JAXBException {
        getMarshallers();
        JAXBElement requestElement = unmarshaller.unmarshal(createSafeReader(input), ObjectList.class);
        // As with requests, the root name is not checked, and the returned value is the element's
        // bound ObjectList.
        return (ObjectList) requestElement.getValue();
    }

    public static synchronized FinishQuery unmarshallFinishQuery(StringReader input) throws JAXBException {
        getMarshallers();
        JAXBElement requestElement = unmarshaller.unmarshal(createSafeReader(input), FinishQuery.class);
        // A failure from the reader, the binding or getMarshallers surfaces as a JAXBException to
        // the caller.
        return (FinishQuery) requestElement.getValue();
    }
}
