package com.miberex.daisho.email.views.emailDetailView.helpers;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.attach.widgets.ShowAttachmentListener;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.html2plain.HtmlUtils;

import java.util.List;

import javax.xml.transform.dom.DOMResult;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Node;

/**
 * Adds a clickable notice when images are being hidden; clicking it reveals them and removes the
 * notice.
 */
public class AttachmentHandler extends EmailActionHandler implements MouseListener {

    private ShowAttachmentListener showAttachmentListener = null;

    public AttachmentHandler(final InfoLabel info) {
	super(info);
    }

    @Override
    public void setEmail(final DO_Mail email) {
	// Emails with content-id attachments get a notice only while showing images is turned off in
	// the preferences.
	if (hasEmbeddedAttachments(email) && !EmailPreferenceStore.getInstance().getShowImages()) {
	    String message;
	    message = Messages.getString("AttachmentHandler.0"); //$NON-NLS-1$

	    // If the HTML also has img tags, this message replaces the plain embedded-attachment
	    // message.
	    if (hasHtmlImages(email)) {
		message = Messages.getString("AttachmentHandler.1"); //$NON-NLS-1$
	    }
	    final Label label = info.addMessage(message);
	    label.addMouseListener(this);
	} else {
	    // HTML images with no embedded attachments get a separate message.
	    if (hasHtmlImages(email) && !EmailPreferenceStore.getInstance().getShowImages()) {
		final String message = Messages.getString("AttachmentHandler.2"); //$NON-NLS-1$
		final Label label = info.addMessage(message);
		label.addMouseListener(this);
	    }
	}

    }

    /**
     * An attachment counts as embedded only when its content id is non-null and non-empty.
     */
    private boolean hasEmbeddedAttachments(final DO_Mail email) {
	if (email.hasAttachments()) {
	    final List<DO_Attach> attachments = email.getAttachments();
	    for (final DO_Attach attach : attachments) {
		final String cid = attach.getContentId();
		if (cid != null && !cid.isEmpty()) {
		    return true;
		}
	    }
	}
	return false;
    }

    private boolean hasHtmlImages(final DO_Mail email) {
	if (email.isHtml()) {
	    try {
		final String message = email.getMessage();
		final DOMResult res = HtmlUtils.parseHtml(message);
		final Node rootNode = res.getNode();
		if (rootNode == null) {
		    return false;
		}
		return locateImages(rootNode);
	    } catch (final Exception e) {
		e.printStackTrace();
	    }

	}
	return false;
    }

    /**
     * Depth-first search that stops at the first element named img; the match is case-sensitive.
     */
    private boolean locateImages(final Node node) {
	if (node.getChildNodes() != null || node.getChildNodes().getLength() > 0) {
	    for (int i = 0; i < node.getChildNodes().getLength(); i++) {
		if (locateImages(node.getChildNodes().item(i))) {
		    return true;
		}
	    }
	}
	if (node.getNodeName().equals("img")) { //$NON-NLS-1$
	    return true;
	}

	return false;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
	showAttachments(e);
    }

    @Override
    public void mouseDown(final MouseEvent e) {
	showAttachments(e);
    }

    @Override
    public void mouseUp(final MouseEvent e) {
    }

    /**
     * Does nothing until a listener is set; otherwise it reveals the attachments and then disposes
     * of the clicked label.
     */
    private void showAttachments(final MouseEvent e) {
	if (this.showAttachmentListener != null) {
	    this.showAttachmentListener.showAttachments();
	    final Control control = (Control) e.widget;
	    control.dispose();
	}
    }

    public void setShowAttachmentListener(final ShowAttachmentListener listener) {
	this.showAttachmentListener = listener;
    }
}
