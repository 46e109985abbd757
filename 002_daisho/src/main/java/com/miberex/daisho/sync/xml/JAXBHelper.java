/*
 * Converts the package's request, object-list and finish-query classes to and from XML strings
 * through JAXB. Marshalling wraps each value in a JAXBElement that names the root element with a
 * fixed namespace, prefix and tag. Unmarshalling reads through a StAX reader and binds the root to
 * the requested class. Every public method calls getMarshallers first, so the shared instances
 * exist before they are used.
 */
package com.miberex.daisho.sync.xml;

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
 * Builds one shared JAXB context, marshaller and unmarshaller lazily and reuses them across calls.
 * Access is synchronized on the class, so they are created once and the shared instances are used
 * by one thread at a time.
 */
public class JAXBHelper {
    
    public static final String XML_PACKAGE_NAME = "com.miberex.daisho.sync.xml";

    /**
     * Namespace URI and prefix given to the root element QName on each marshall call; the prefix
     * is only a hint for the output.
     */
    public static final String XML_NAMESPACE = "http://www.sync-vendor.example";
    
    public static final String XML_NAMESPACE_PREFIX = "daisho";
    
    /**
     * Local names of the root elements, one for each marshall overload.
     */
    public static final String OBJECT_REQUEST_TAG = "objectRequest";

    public static final String OBJECT_LIST_TAG = "objectList";

    public static final String FINISH_QUERY_TAG = "finishQuery";

    
    /**
     * Created once and then only read; the marshaller and unmarshaller are both built from it, so
     * it must exist before them.
     */
    private static JAXBContext context = null;
    
    private static Marshaller marshaller = null;
    
    private static Unmarshaller unmarshaller = null;
    
    /**
     * Object here is this package's own Object class, which shadows java.lang.Object for simple
     * names inside the package; JAXB needs every listed class to bind the nested types.
     */
    private static final Class<?>[] XML_CLASSES = { ObjectFactory.class,
            Attribute.class, AttributeList.class, FinishQuery.class,
            Object.class, ObjectFactory.class, ObjectInfo.class,
            ObjectList.class, ObjectRequest.class, ObjectType.class,
            PagingInfo.class, Value.class };
    
    /**
     * Each piece is checked on its own, so if one creation step throws, the pieces already built
     * are kept and only the missing ones are tried again on the next call.
     */
    private static synchronized void getMarshallers() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(XML_CLASSES);
        }
        
        if (marshaller == null) {
            marshaller = context.createMarshaller();
        }
        
        if (unmarshaller == null) {
            unmarshaller = context.createUnmarshaller();
        }
    }

    // DTDs and external entities are disabled so incoming XML cannot pull in outside content
    private static XMLStreamReader createStreamReader(StringReader inputString) throws JAXBException {
        // A new factory is made for each call, so these properties apply only to this reader.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            return factory.createXMLStreamReader(inputString);
        } catch (XMLStreamException e) {
            // Stream errors are wrapped so that callers only ever see JAXBException.
            throw new JAXBException(e);
        }
    }

    /**
     * Unlike the other overloads, this one prints every failure, including Errors, before passing
     * it on as a JAXBException; the writer may be left partly written.
     */
    public static synchronized void marshall(ObjectRequest objReq, StringWriter writer) throws JAXBException {
        try {
            getMarshallers();

            // The classes carry no root element annotation, so the JAXBElement wrapper with this
            // QName is what gives the marshaller a root element name.
            QName objectRequest = new QName(XML_NAMESPACE, OBJECT_REQUEST_TAG, XML_NAMESPACE_PREFIX);
            JAXBElement<ObjectRequest> jaxbObjectRequest = new JAXBElement<ObjectRequest>(objectRequest,
                    ObjectRequest.class, objReq);
            marshaller.marshal(jaxbObjectRequest, writer);
        } catch (java.lang.Exception e) {
          e.printStackTrace();
          // An existing JAXBException is rethrown as it is, so it is not wrapped twice.
          throw (e instanceof JAXBException) ? (JAXBException) e : new JAXBException(e);
        } catch (java.lang.Throwable e) {
            e.printStackTrace();
            throw new JAXBException(e);
        }
    }

    public static synchronized void marshall(ObjectList objList, StringWriter writer) throws JAXBException {
        getMarshallers();
        
        // Failures propagate here without being printed, unlike in the ObjectRequest overload.
        QName objectRequest = new QName(XML_NAMESPACE, OBJECT_LIST_TAG, XML_NAMESPACE_PREFIX);
        JAXBElement<ObjectList> jaxbObjectList = new JAXBElement<ObjectList>(objectRequest,
                ObjectList.class, objList);
        marshaller.marshal(jaxbObjectList, writer);
    }
    
    /**
     * Follows the same steps as the ObjectList overload, using the finishQuery tag, and passes
     * failures on without printing them.
     */
    public static synchronized void marshall(FinishQuery finishQuery, StringWriter writer) throws JAXBException {
        getMarshallers();
        
        QName objectRequest = new QName(XML_NAMESPACE, FINISH_QUERY_TAG, XML_NAMESPACE_PREFIX);
        JAXBElement<FinishQuery> jaxbFinishQuery = new JAXBElement<FinishQuery>(objectRequest,
                FinishQuery.class, finishQuery);
       marshaller.marshal(jaxbFinishQuery, writer);
    }
    
    public static synchronized ObjectRequest unmarshallObjectRequest(StringReader inputString) throws JAXBException {
        getMarshallers();
        // Binding by declared type maps the root element to ObjectRequest whatever its name, so a
        // document rooted at another tag is still read as a request.
        JAXBElement<ObjectRequest> finishQuery = unmarshaller.unmarshal(
                createStreamReader(inputString), ObjectRequest.class);
       
       // Only the bound value is returned; the root element's name is dropped.
       return finishQuery.getValue();
    }
    
    public static synchronized ObjectList unmarshallObjectList(StringReader inputString) throws JAXBException {
        getMarshallers();
        // Reads the root as an ObjectList in the same way, whatever tag it carries.
        JAXBElement<ObjectList> finishQuery = unmarshaller.unmarshal(
                createStreamReader(inputString), ObjectList.class);
       
       return finishQuery.getValue();
    }    

    public static synchronized FinishQuery unmarshallFinishQuery(StringReader inputString) throws JAXBException {
        getMarshallers();
        JAXBElement<FinishQuery> finishQuery = unmarshaller.unmarshal(
                createStreamReader(inputString), FinishQuery.class);
       
       return finishQuery.getValue();
    }
}
