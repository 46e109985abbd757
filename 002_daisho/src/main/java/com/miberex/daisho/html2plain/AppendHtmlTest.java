/*
 * Runs the HTML insertion helpers by hand: it reads test.html, inserts a fixed fragment into that
 * page's body once at the end and once at the start, and prints each resulting document, with a
 * rule line between the two outputs.
 */
package com.miberex.daisho.html2plain;

import java.io.File;

import org.w3c.dom.Document;

public class AppendHtmlTest {

   /**
    * The fragment mixes a heading, a paragraph, a table and a list holding loose text plus a
    * nested ordered list, so the parser has to rebuild it into elements.
    */
   static String fragment = "<h1>This is the new Fragment</h1>" +
            "<p>This fragment tests a few different html element types</p>" +
            "<table><tr><td>This is a table with two rows</td></tr>" +
            "<tr><td>Here's the second row</td></td></table>" +
            "<ul>Here's<li>an</li><li>unordered</li><li>list</li>" +
            "<ol><li>with an</li><li>ordered list inside</li></ol>" +
            "</ul>";

    public static void main(String[] args) {
        try {
            String html;
            html = Html2PlainTextTest.getContents(new  File("test.html"));
            Document result = HtmlUtils.appendHtml(fragment, html);
            System.out.println(HtmlUtils.nodeToString(result));
            result = HtmlUtils.prependHtml(fragment, html);
            System.out.println("===============================================================");
            System.out.println(HtmlUtils.nodeToString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
