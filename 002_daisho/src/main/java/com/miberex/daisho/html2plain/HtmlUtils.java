/*
 * Parses HTML strings into DOM trees by feeding TagSoup's SAX events through a stylesheet-less
 * transform, finds elements by name with a depth-first search, and splices a parsed fragment into
 * another document's body at the start or the end. parseHtml also prunes empty children under head
 * before it returns. The insert path parses the chunk wrapped in a div, locates both body elements
 * with findNode, imports the fragment into the target document, moves its children across and
 * returns the target's owner document. nodeToString serializes any node through DOM Load and Save,
 * and openLinksInNewWindow walks a tree setting target attributes.
 */
package com.miberex.daisho.html2plain;

import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import org.ccil.cowan.tagsoup.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class HtmlUtils {

    public static final String HEAD = "head";
    public static final String BODY = "body";
    public static final String TARGET = "target";
    public static final String BLANK = "_blank";
    public static final String LS = "LS";
    public static final String DIV_OPEN = "<div>";
    public static final String DIV_CLOSE = "</div>";

    //    <!-- Input:  String -->
    //    <!-- Output: Node   -->
    public static DOMResult parseHtml(String html)
        throws SAXNotRecognizedException,
            SAXNotSupportedException,
            TransformerFactoryConfigurationError,
            TransformerException {
        //A Reader object is passed to the InputSource(..) constructor
        StringReader htmlReader = new StringReader(html);
        //this is a org.ccil.cowan.tagsoup.Parser
        XMLReader reader = new Parser();
        // Sets the standard SAX namespace features on the TagSoup reader before it becomes the
        // source of the transform.
        reader.setFeature("http://xml.org/sax/features/namespaces", true);
        reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
                          false);
        // A Transformer built without a stylesheet copies its input unchanged, so transforming the
        // SAX source into a DOMResult simply builds a DOM tree from TagSoup's events.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        InputSource is = new InputSource(htmlReader);
        SAXSource s = new SAXSource(reader, is);
        DOMResult head = new DOMResult();
        t.transform(s, head);
        // Only the head subtree is pruned, and body content stays as parsed; if no head element is
        // found, findNode returns null and cleanNode returns at once.
        Node n = HtmlUtils.findNode(HtmlUtils.HEAD, head.getNode());
        HtmlUtils.cleanNode(n);
        return head;
    }

    // Removes empty children (no attributes, no children) below the node; style elements are kept
    private static void cleanNode(Node n) {
        if (n == null)
            return;
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);
            if(n2.getNodeName().equals("style"))
                continue;

            NamedNodeMap nnm = n2.getAttributes();
            NodeList nl2 = n2.getChildNodes();
            // A child is removed when it has no attributes, no children, and is either not a text
            // node or holds only whitespace. So an attribute-less childless element, a comment or
            // a "  " text node goes, while text "x" or a link carrying an href stays.
            if ( (nnm == null || nnm.getLength() == 0)
                 && (nl2 == null || nl2.getLength() == 0)
                 && (n2.getNodeType() != Node.TEXT_NODE || n2.getNodeValue().trim().length() == 0)
                ) {
                n.removeChild(n2);
                // the child list is live, so the next child now sits at index i
                i--;
            } else {
                // Only kept nodes are descended into, and style elements are skipped whole,
                // children included.
                cleanNode(n2);
            }
        }
    }

    //<!-- Use: String containing a DOMResult, to return the requested Node  -->
    public static Node findNode(String sNode, Node n) {
        // Pre-order depth-first search that returns the first node in document order whose name
        // equals sNode exactly (case-sensitive), or null when none matches. For "body" it descends
        // html, searches all of head, then reaches body.
        Node returnNode = null;
        NodeList nl = n.getChildNodes();
        // Traverse the nodes until we find the one we're looking for.
        // In the case of HTML, this is the node containing "body"
        nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);
            if (n2.getNodeName().equals(sNode)) {
                returnNode = n2;
                break;
            } else {
                returnNode = findNode(sNode, n2);
                if (returnNode != null)
                    break;
            }
        }
        return returnNode;
    }

    public static Document appendHtml(String chunk, String html) throws SAXNotRecognizedException, SAXNotSupportedException,
                                                            TransformerFactoryConfigurationError, TransformerException {
        return insertHtml(chunk, html, false);
    }

    public static Document prependHtml(String chunk, String html) throws SAXNotRecognizedException, SAXNotSupportedException,
                                                            TransformerFactoryConfigurationError, TransformerException {
        return insertHtml(chunk, html, true);
    }

    public static Document insertHtml(String chunk, String html, boolean start) throws SAXNotRecognizedException, SAXNotSupportedException,
                                                            TransformerFactoryConfigurationError, TransformerException {
        // Wrapping the chunk in a div makes it a single element under the parsed body, so it is
        // inserted as one div; for example "<h1>x</h1>" becomes "<div><h1>x</h1></div>".
        chunk = new StringBuilder(DIV_OPEN).append(chunk).append(DIV_CLOSE).toString();
        DOMResult fragmentDOM = parseHtml(chunk);
        Node fragment = fragmentDOM.getNode();
        fragment = findNode(BODY, fragment);
        DOMResult dom = parseHtml(html);
        Node body = findNode(BODY, dom.getNode());
        if (start) {
            body = prependNode(body, fragment);
        } else {
            body = appendNode(body, fragment);
        }
        // The caller gets the whole target document, not just the modified body.
        return body.getOwnerDocument();
    }

    public static Node appendNode(Node target, Node fragment) {
        // A node from another document cannot be inserted directly, so a deep copy owned by the
        // target's document is made first; the original fragment tree is left untouched.
        fragment = target.getOwnerDocument().importNode(fragment,true);
        NodeList nl = fragment.getChildNodes();
        // Each insertion moves a child out of the imported node, shrinking the live list, so the
        // first child is taken until the list is empty.
        while (nl.getLength() > 0) {
            Node n = nl.item(0);
            target.appendChild(n);
        }
        return target;
    }

    public static Node prependNode(Node target, Node fragment) {
        fragment = target.getOwnerDocument().importNode(fragment,true);
        NodeList nl = fragment.getChildNodes();
        // beforeNode is captured once, so every moved child lands before the original first child
        // and the fragment keeps its order: fragment A,B into target X gives A,B,X. For an empty
        // target, beforeNode is null and insertBefore appends.
        Node beforeNode = target.getFirstChild();
        while (nl.getLength() > 0) {
            Node n = nl.item(0);
            target.insertBefore(n, beforeNode);
        }
        return target;
    }

    //<!-- Input:  Java DOM Node -->
    //<!-- Output: String        -->
    public static String nodeToString(Node n)
        throws ClassCastException,
            ClassNotFoundException,
            InstantiationException,
            IllegalAccessException {
        DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
        // The registry is asked for an implementation supporting the "LS" feature, which is cast
        // to reach the Load and Save serializer.
        DOMImplementationLS impl = (DOMImplementationLS)registry.getDOMImplementation(LS);
        LSSerializer writer = impl.createLSSerializer();
        return writer.writeToString(n);
    }

    /**
     * Visits every node below n recursively. Each element whose name equals tag and that has at
     * least one child ends up with target="_blank": <a href="x">link</a> gains the attribute,
     * while a childless <a href="x"/> is left unchanged.
     */
    public static void openLinksInNewWindow(String tag, Node n) {
        // Find elements with the given tag name and check for the existence of the "target" attribute
        // If it doesn't exist, add it. Set to "_blank"
        NodeList nl = n.getChildNodes();
        if(nl != null)
        for(int i = 0; i < nl.getLength(); i++){
            if(nl.item(i) instanceof Element){
                Element e = (Element)nl.item(i);
                // Skips this element when it has no children.
                if(e.getChildNodes().getLength()==0) continue;
                if(e.getNodeName().equals(tag)){
                    boolean hasTarget = false;
                    // An existing target attribute is overwritten, so target="_self" becomes
                    // "_blank".
                    for(int j=0;j<e.getAttributes().getLength();j++){
                        if(e.getAttributes().item(j).getNodeName().equals(TARGET)) {
                            e.getAttributes().item(j).setNodeValue(BLANK);
                            hasTarget = true;
                        }
                    }
                    if(!hasTarget){
                        e.setAttribute(TARGET, BLANK);
                    }
                }
                // Recursion continues into matched elements as well, so nested matches are updated
                // too.
                openLinksInNewWindow(tag, e);
            } else {
                // Non-element children are also descended into; text nodes have no children, so
                // those calls end immediately.
                openLinksInNewWindow(tag, nl.item(i));
            }
        }
    }

}
