/*
 * Binds a rich-text composer, which can switch between HTML and plain-text editing, to two
 * attributes: a String or Clob holding the message and an optional Boolean holding the mode.
 * loadFromAttr copies both into the editor and keeps a snapshot in the message and isHtml fields.
 * storeInAttr writes the editor's current text and mode back. isModified compares the editor
 * against that snapshot, so loadFromAttr must run before isModified.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import de.spiritlink.richhtml4eclipse.tools.composer.HtmlPlainTextComposer;

import org.eclipse.swt.widgets.Composite;

public class DW_HtmlPlainTextComposer extends HtmlPlainTextComposer implements
        IDaishoWidget {
    /**
     * Either a DA_Clob or a DA_String; storeInAttr checks which one it is to call the matching
     * set.
     */
    private DA_DaishoAttr messageAttr = null;
    private DA_Boolean isHtmlAttr = null;
    /**
     * Snapshot from the last loadFromAttr, which is never null once that method has run;
     * isModified compares the editor against it.
     */
    private String message = null;
    private boolean isHtml = false;

    public DW_HtmlPlainTextComposer(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
        // Call once for each attribute kind to attach both the message and the mode; a second call
        // of the same kind replaces the first.
        if ((attr instanceof DA_Clob) || (attr instanceof DA_String)) {
            messageAttr = attr;
        } else if (attr instanceof DA_Boolean) {
            isHtmlAttr = (DA_Boolean) attr;
        }
        else {
            throw new Err_InvalidAttrType(attr.getClass().getCanonicalName());            
        }
    }

    @Override
    public void loadFromAttr() {
        message = "";
        if (messageAttr != null) {
            message = messageAttr.get();
            if (message == null) {
                message = "";
            }
        }
        if (isHtmlAttr != null) {
            isHtml = isHtmlAttr.getBoolean();
        }
        else {
            // Without a mode attribute the content is treated as HTML.
            isHtml = true;
        }
        if (isHtml) {
            setHtml(message);
        }
        else {
            setText(message);
        }
        selectHtml(isHtml);
    }

    @Override
    public void storeInAttr() {
        String text = null;
        // The inherited isHtml() gives the editor's current mode, which the user may have switched
        // since loading, unlike the isHtml field.
        final boolean b_isHtml = isHtml();
        if (b_isHtml) {
            text = getHtml();
        }
        else {
            text = getText();
        }

        // With no message attribute attached, neither branch runs and nothing is written.
        if (messageAttr instanceof DA_String) {
            final DA_String attr = (DA_String) messageAttr;
            attr.set(text);
        } else if (messageAttr instanceof DA_Clob) {
            final DA_Clob attr = (DA_Clob) messageAttr;
            attr.set(text);
        }

        if (isHtmlAttr != null) {
            isHtmlAttr.set(b_isHtml);
        }
    }

    public boolean isModified() {
        final boolean currentIsHtml = isHtml();
        // Switching the mode alone counts as a change.
        if (isHtml != currentIsHtml) {
            return true;
        }

        String currentMessage;
        if (currentIsHtml) {
            currentMessage = getHtml();
        }
        else {
            currentMessage = getText();
        }

        // An empty editor matches an empty snapshot even if getHtml returns some markup, so
        // opening and closing a blank message is not a change.
        if (message.isEmpty() && (isEmpty())) {
            return false;
        }

        return !message.equals(currentMessage);
    }
}
