package com.miberex.daisho.html2plain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Converts HTML into plain text.
 */
public class Html2PlainText {

    /**
     * Replacement strings that stand in for block-level tags when their position in the tree is
     * reached.
     */
    private static final String NEWLINE      = "\n";
    private static final String TAB          = "\t";
    private static final String SPACE        = " ";
    private static final String NOTHING      = "";
    private static final String ASTERISK     = "\n*";
    private static final String DASHES       =
            "--------------------------------------------\n";

    private static final String TABLE_COL   =  "td";
    private static final String TABLE_ROW   = "tr";
    private static final String BREAK       = "br";
    private static final String LIST_ITEM   = "li";
    private static final String PARAGRAPH   = "p";
    private static final String DIV         = "div";
    private static final String SCRIPT      = "script";
    private static final String HORIZ_RULE  = "hr";
    /** TagSoup decodes &nbsp; into U+00A0, so the character is what reaches cleanup. */
    private static final String NBSP        = "\u00A0";

    /**
     * Regex keys for cleanup; every entry is applied with replaceAll, so all are patterns, not
     * literals.
     */
    private static final String EMPTY_LINE          = "[ \t]+\n{1}";
    private static final String START_LINE_BREAKS   = "^\n+";
    private static final String END_LINE_BREAKS     = "\n*$";
    /**
     * Possessive quantifier: any run of two or more CR/LF characters is collapsed to one blank
     * line.
     */
    private static final String LINE_BREAKS         = "[\r\n]{2,}+";

    private static final List<String> ignoredTagList
            = new ArrayList<String>();
    private static final HashMap<String, String> tagReplaceTable
            = new HashMap<String, String>();
    private static final HashMap<String, String> stringReplaceTable
            = new HashMap<String, String>();

    static {
        ignoredTagList.add(SCRIPT);

        tagReplaceTable.put(TABLE_COL,  TAB);
        tagReplaceTable.put(TABLE_ROW,  NEWLINE);
        tagReplaceTable.put(BREAK,      NEWLINE);
        tagReplaceTable.put(LIST_ITEM,  ASTERISK);
        tagReplaceTable.put(PARAGRAPH,  NEWLINE);
        tagReplaceTable.put(DIV,        NEWLINE);
        tagReplaceTable.put(HORIZ_RULE, DASHES);

        // HashMap iteration order is unspecified, so these replacements run in no fixed order; the
        // result must not depend on which runs first.
        stringReplaceTable.put(START_LINE_BREAKS,   NOTHING);
        stringReplaceTable.put(END_LINE_BREAKS,     NOTHING);
        stringReplaceTable.put(EMPTY_LINE,          NEWLINE);
        stringReplaceTable.put(LINE_BREAKS,         "\n\n");
        stringReplaceTable.put(NBSP,                SPACE);
    }

    /**
     * Analyze the element and figure out if it's replaced with a white space.
     *
     * @param buf - the buffer that holds the text output (note: pass by ref)
     * @param n - the firstChild node we need to run on
     */
    private static void appendData(StringBuffer buf, Node n) {

        // Text nodes contribute their content; elements contribute only their mapped separator,
        // emitted before their children are walked.
        if (n instanceof Text) {
            buf.append(n.getNodeValue());
        } else if (n instanceof Element) {
            String tag = n.getNodeName();
            String str = tagReplaceTable.get(tag);

            if (str != null) buf.append(str);
        }
    }

    /**
     * Cleanup some cruftiness - collapse multiple whitespace & reorder newlines
     *
     * @param string - the text that we'll replace whitespace from using a regex
     * @return String - the cleaned text
     */
    private static String cleanup(String string) {

        // Applies each regex in turn to the accumulated string, replacing the string on every
        // pass.
        for (String key : stringReplaceTable.keySet()) {
            string = string.replaceAll(key, stringReplaceTable.get(key));
        }

        return string;
    }

    /**
     * Depth-first walk appending text and tag separators in document order; script elements and
     * everything under them are skipped.
     */
    private static void getValues(StringBuffer buf, Node n) {
        // Scan each child node, scooping up the NodeValue and or replacing
        // matching HTML entity w/ whitespace
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);
            // Tag names are compared case-sensitively against lowercase entries.
            if (ignoredTagList.contains(n2.getNodeName()))
                continue;

            appendData(buf, n2);
            // if n2 has any children, we'll want to call this routine on it
            getValues(buf, n2);
        }
    }

    /**
     * Scans each child node for white spaced separated elements.
     * If those elements match the pre-defined HTML tag list
     * (<tt>tagReplaceTable</tt>), then append the
     * NewLine/Tab/Whatever char to the output StringBuffer.
     *
     * @param text - representation of ASCII html
     * @return String - containing a proper plain text format
     */
    public static String convert(String text) {

        try {
            DOMResult head = HtmlUtils.parseHtml(text);
            Node body = HtmlUtils.findNode(HtmlUtils.BODY, head.getNode());
            if (body == null)
                return null;
            StringBuffer buf = new StringBuffer();
            getValues(buf, body);
            text = cleanup(buf.toString());
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
