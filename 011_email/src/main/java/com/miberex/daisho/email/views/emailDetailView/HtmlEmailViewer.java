/*
 * Shows a mail's HTML body in an SWT browser after rewriting it. When attachments are to be shown,
 * or the preference to show images is on, each inline attachment's content-id reference in the
 * body is replaced by a file URL to the attachment. Otherwise the body is parsed into a DOM; empty
 * non-element nodes are removed, image sources are blanked and meta content is overwritten, and
 * the tree is serialized back. In both cases links are then rewritten to open a new window, which
 * the containing HtmlPlainTextViewer intercepts.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.html2plain.HtmlUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.transform.dom.DOMResult;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlEmailViewer extends Browser {

	/**
	 * Show mail body as HTML
	 * 
	 * @param parent
	 * @param style
	 */
	public HtmlEmailViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * showAttachments is true when the header asks for attachments; the show-images preference
	 * alone has the same effect.
	 */
	public void setEmail(final DO_Mail email, boolean showAttachments) {
		String message = email.getMessage();

		DOMResult dom = null;
		Node rootNode = null;
		if (showAttachments
				|| EmailPreferenceStore.getInstance().getShowImages()) {

			if (email.hasAttachments()) {
				List<DO_Attach> attachments = email.getAttachments();
				if (!attachments.isEmpty()) {
					for (DO_Attach attachment : attachments) {

						String cid = attachment.getContentId();
						if (cid == null || cid.trim().isEmpty()) {
							continue;
						}

						// A content id such as "<part1@x>" becomes "cid:part1@x", the form the
						// body uses to refer to inline parts.
						cid = cid.trim();
						cid = cid.replaceAll("<|>", "");
						cid = "cid:" + cid;

						try {
							File file = attachment.getAttachment();
							String url = file.toURI().toURL().toString();
							message = message.replaceAll(cid, url);

						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}

			}
		} else {
			// If parsing or serialization throws, the exception is swallowed and the body is shown
			// unchanged, because message is reassigned only after serialization succeeds.
			try {
				dom = HtmlUtils.parseHtml(message);
				if (dom != null) {
					rootNode = dom.getNode();

					Node newRoot = parseAllNodes(rootNode);
					message = HtmlUtils.nodeToString(newRoot);
				}
			} catch (Exception e) {
			}
		}

		message = message
				.replaceAll(
						"target=\"[^_blank]\"|target = \"[^_blank]\"|target= \"[^_blank]\"|target =\"[^_blank]\"",
						"target=\"_blank\"");
		// Every anchor is given a _blank target, so a click raises an open-window request and does
		// not navigate this browser.
		message = message.replaceAll("<a ", "<a target = \"_blank\" ");
		setText(message);
	}

	/**
	 * Walks the tree depth first, removing empty children in place and recursing into the others.
	 * The index steps back after each removal because the live NodeList shifts down. On the way
	 * back it blanks each img src and sets each meta content to a fixed charset value.
	 */
	private Node parseAllNodes(Node rootNode) {
		Node result = rootNode;
		if (rootNode.getChildNodes() != null
				|| rootNode.getChildNodes().getLength() > 0) {
			NodeList list = rootNode.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node currentNode = list.item(i);

				if (isEmpty(currentNode)) {
					rootNode.removeChild(currentNode);
					i--;
				} else {
					Node resultingFromCurrent = parseAllNodes(currentNode);
					result.replaceChild(resultingFromCurrent, currentNode);

				}

			}
		}

		if (result.getNodeName().equalsIgnoreCase("img")) {
			Node src = result.getAttributes().getNamedItem("src");
			if (src != null) {
				src.setNodeValue("");
			}
		}

		if (result.getNodeName().equalsIgnoreCase("meta")) {
			Node src = result.getAttributes().getNamedItem("content");
			if (src != null) {
				src.setNodeValue("text/html; charset=UTF-16");
			}
		}

		return result;
	}

	/**
	 * True only for a childless non-element node with no attributes and empty text, such as an
	 * empty text node; elements are kept even when empty.
	 */
	private boolean isEmpty(Node node) {

		NodeList list = node.getChildNodes();
		if (list.getLength() == 0) {
			NamedNodeMap map = node.getAttributes();

			String content = node.getTextContent();

			if (node.getNodeType() != Node.ELEMENT_NODE
					&& (map == null || map.getLength() == 0) && content.isEmpty()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * SWT throws when Browser is subclassed unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// allow subclassing
	}
}
