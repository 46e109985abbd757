package com.miberex.daisho.email.attach.widgets;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.email.ical.CalendarComposite;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DW_AttachmentList extends AttachmentList implements IDaishoWidget, MouseListener {

    DA_RelatedList attachmentListAttr = null;

    DA_Boolean hasAttachmentsAttr = null;
	
	CalendarComposite comp;

    public DW_AttachmentList(Composite parent, int style) {
        this(parent, style, false);
    }
	
    public DW_AttachmentList(Composite parent, int style, boolean readOnly) {
    	super(parent, style, readOnly);
	}

    /**
     * Attach the attachment list or has-attachments attribute to this widget.
     */
    @Override
    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {

        // A related list supplies the attachments; a boolean receives the has-attachments flag.
        // Any other type is rejected.
        if (attr instanceof DA_RelatedList) {
            attachmentListAttr = (DA_RelatedList) attr;
        } else if (attr instanceof DA_Boolean)
            hasAttachmentsAttr = (DA_Boolean) attr;
        else
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
    }

    @Override
    public void loadFromAttr() {
        // Items are replaced, not merged, and each new item gets this widget as mouse listener so
        // double clicks reach mouseDoubleClick.
        this.clear();

        // Get the list of DO_Attach objects in the attribute
        final List<DO_DaishoObject> objects = attachmentListAttr.getObjects();

        // Create the array of attachments that will be loaded
        final DO_Attach[] attachments = objects.toArray(new DO_Attach[0]);

        this.addAttachments(attachments, false);
		
		for (AttachmentListItem item : getAttachments()) {
			item.addMouseListener(this);
		}
    }
    
    /**
     * This method is called when you want to add attachments which are not 
     * part of an e-mail
     * @param attachList
     */
    public void loadFromAttr(List<DO_DaishoObject> attachList) {
        this.clear();
        
        DO_Attach[] attachments = attachList.toArray(new DO_Attach[0]);
        addAttachments(attachments, false);
        
		for (AttachmentListItem item : getAttachments()) {
			item.addMouseListener(this);
		}
    }
    
    public void setAttachments(List<DO_Attach> attachmentList) {
    	this.clear();

    	// Create the array of attachments that will be loaded
    	final DO_Attach[] attachments = attachmentList.toArray(new DO_Attach[0]);

    	this.addAttachments(attachments, false);
    	
		for (AttachmentListItem item : getAttachments()) {
			item.addMouseListener(this);
		}
    }

    @Override
    public void storeInAttr() {

    	// Only a mail owner gets the attachments written back; for any other owner nothing is
    	// stored.
    	DO_DaishoObject object = attachmentListAttr.getDO_DaishoObject();
    	// Get the mail object for this composite
    	if ((object != null) &&
    			(object instanceof DO_Mail)) {
    		
    		final DO_Mail email = (DO_Mail) object;
    		boolean hasAttachments = false;
    		// Get all the attachment list item in this widget
    		final List<AttachmentListItem> attachments = getAttachments();

    		// Set the has attachments flag on the mail
    		hasAttachments = !attachments.isEmpty();
    		// For each of the attachments in the item list
    		for (final AttachmentListItem attachmentListItem : attachments) {
    			// Add the attachment to the mail for storage
    			email.addForStoring(attachmentListItem.getAttachment(), null);
    		}
    		// The flag is only ever set to true here, never reset when the list is empty.
    		if (hasAttachments && hasAttachmentsAttr != null)
    			hasAttachmentsAttr.set(true);
    	}
    }
    
    /**
     * True as soon as one selected attachment has a non-empty content id; false for an empty
     * selection.
     */
    public boolean hasEmbeddedAttachments() {
    	
    	boolean embeddedAttach = false;
    	// Ask each selected attachment whether it has a content id attached
    	for (AttachmentListItem item : getSelection()) {
    		String contentId = item.getAttachment().getContentId();
    		if ((contentId != null) && (!contentId.isEmpty())) {
    			embeddedAttach = true;
    			break;
    		}
    	}
    	return embeddedAttach;
    }
    
    /**
     * Set the calendar composite which will show the contents of the
     * ical attachments of the mail
     * @param comp
     */
    public void setCalendarComposite(CalendarComposite comp) {
    	this.comp = comp;
    }
    

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
		// Only double clicks on a label count, and only the first selected item is used.
		if ((e.getSource() instanceof Label) &&
				(!getSelection().isEmpty())) {
			
			AttachmentListItem item = getSelection().get(0);
			DO_Attach attachment = item.getAttachment();
			if (attachment != null) {
				try {
					String name = attachment.getName();
					// Only ics attachments are shown, and only once a calendar composite is set. A
					// null name throws and is caught below.
					if (name.endsWith(".ics")) {
						if (comp != null) {
							comp.loadFromAttr(attachment.getAttachment());
						}
					}
				}
				catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Do nothing
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Do nothing
	}
	
}
