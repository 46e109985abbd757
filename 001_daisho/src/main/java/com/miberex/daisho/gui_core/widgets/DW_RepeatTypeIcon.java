/*
 * Shows one of two repeat icons, plain repeat or repeat with exceptions, for a repeat-entry
 * attribute, or hides itself when the entry does not repeat. Four labels share one StackLayout: a
 * colour label and a black-and-white label for each icon. select puts the label matching the type
 * and the blackWhite flag on top. loadFromAttr reads the attribute, which attachAttribute must set
 * first, and turns it into a select call; storeInAttr writes nothing.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

public class DW_RepeatTypeIcon extends Composite {
    /**
     * Chooses which label pair select uses; the constructor starts it at false.
     */
    private boolean blackWhite;
    private CLabel repeatLabel;
    private CLabel repeatLabel_bw;
    private CLabel exceptionLabel;
    private CLabel exceptionLabel_bw;
    
    /**
     * Shows only its topControl; the other labels stay in the composite but are hidden.
     */
    private StackLayout stackLayout;
    private DA_RepeatEntry daishoAttr;



    public DW_RepeatTypeIcon(Composite parent, int style) {
        super(parent, style);
        this.setRedraw(true);
        blackWhite = false;
        
        this.setBackgroundMode(262144);
        stackLayout = new StackLayout();
        this.setLayout(stackLayout);
        

        // Each black-and-white label loads the same image file as its colour counterpart.
        repeatLabel_bw = new CLabel(this, SWT.NONE);
        repeatLabel_bw.setBackgroundMode(262144);
        repeatLabel_bw.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
                "icons/arrow_refresh.png")); //$NON-NLS-1$
                
        repeatLabel = new CLabel(this, SWT.NONE);
        repeatLabel.setBackgroundMode(262144);
        repeatLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
                "icons/arrow_refresh.png")); //$NON-NLS-1$

        exceptionLabel_bw = new CLabel(this, SWT.NONE);
        exceptionLabel_bw.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
                "icons/arrow_refresh_except.png")); //$NON-NLS-1$
        exceptionLabel_bw.setBackgroundMode(262144);
        
        exceptionLabel = new CLabel(this, SWT.NONE);
        exceptionLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
                "icons/arrow_refresh_except.png")); //$NON-NLS-1$

        // Until the first select call, the black-and-white repeat label is shown, even though
        // blackWhite starts false.
        stackLayout.topControl = repeatLabel_bw;

        exceptionLabel.setBackgroundMode(262144);

    }

    public void select(DA_RepeatEntry.E_Repeat_Type_GUI type) {
        // In black-and-white mode the black-and-white labels become topControl, which is what the
        // StackLayout shows.
        if (blackWhite) {
            switch (type) {
            case REPEAT:
                this.setVisible(true);
                stackLayout.topControl = repeatLabel_bw;
                // moveAbove(null) also raises the label to the top of the sibling order.
                repeatLabel_bw.moveAbove(null);
                break;
            case REPEAT_EXCEPTION:
                this.setVisible(true);
                stackLayout.topControl = exceptionLabel_bw;
                exceptionLabel_bw.moveAbove(null);
                break;
            case NO_REPEAT:
                // NO_REPEAT hides the whole widget; a later REPEAT or REPEAT_EXCEPTION shows it
                // again.
                this.setVisible(false);
                break;

            default:
                break;
            }

        } else {
            switch (type) {
            case REPEAT:
                this.setVisible(true);
                stackLayout.topControl = repeatLabel  ;
                repeatLabel.moveAbove(null);
                break;
            case REPEAT_EXCEPTION:
                this.setVisible(true);
                stackLayout.topControl = exceptionLabel  ;
                exceptionLabel.moveAbove(null);
                break;
            case NO_REPEAT:                
                this.setVisible(false);
                break;
            default:
                break;
            }
        }
        // The StackLayout applies the new topControl only when laid out again; without this call
        // the previous label keeps showing.
        this.layout(true);
    }

    /**
     * Registered only on the two colour labels, not on the black-and-white ones.
     */
    public void addMouseTrackListener(MouseTrackAdapter adapter){
        repeatLabel.addMouseTrackListener(adapter);
        exceptionLabel.addMouseTrackListener(adapter);
    }

    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
        if (attr.getE_Type() == E_DA_AttrType.REPEAT_ENTRY) {
            this.daishoAttr = (DA_RepeatEntry) attr;
        } else {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }
    }

    public void loadFromAttr() {
        // The non-repeating check comes first. A repeating entry with exceptions shows the
        // exception icon, and any other repeating entry shows the plain one.
        if (!daishoAttr.isRepeat()) {
            select(DA_RepeatEntry.E_Repeat_Type_GUI.NO_REPEAT);
        }

        else if (daishoAttr.isRepeatException()) {
            select(DA_RepeatEntry.E_Repeat_Type_GUI.REPEAT_EXCEPTION);
        }

        else {
            select(DA_RepeatEntry.E_Repeat_Type_GUI.REPEAT);
        }
    }

    public void storeInAttr() {
        // not used
    }

    public boolean isBlackWhite() {
        return blackWhite;
    }

    /**
     * Takes effect at the next select or loadFromAttr call; the label currently on top is not
     * swapped.
     */
    public void setBlackWhite(boolean blackWhite) {
        this.blackWhite = blackWhite;
    }
}
