/*
 * Lets the user pick a tag for a foreign-key attribute from a read-only combo, with a small colour
 * swatch beside it. The combo lists an empty entry at index 0 followed by the tags from the tag
 * handler, so combo index i shows element i-1 of tags. refresh rebuilds this list at construction
 * and whenever the handler reports a tag created, updated or deleted. selectedTag holds the
 * current choice: loadFromAttr sets it from the attribute's key, and the combo listener sets it
 * from the user's pick. storeInAttr writes its key back, or the placeholder key when no tag is
 * chosen.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DW_TagSelection extends Composite implements IDaishoWidget,
        IObjectTypeListener {
    /**
     * Background the swatch gets when the widget is disabled.
     */
    private final Color GREY;
    private DA_ForeignKey daishoAttr;
    private ConcreteOrder order;
    private BLeafFilter filter;
    /**
     * Tags in combo order, offset by one for the empty entry; stays null if the first fetch fails.
     */
    private ArrayList<DO_DaishoObject> tags = null;
    private static final DH_Tag_Handler tagHandler = DH_Tag_Handler
            .getInstance();
    private final DO_Tag_Type tagType = DO_Tag_Type.getInstance();
    private CLabel lblColor;
    private Combo ccomboTag;
    /**
     * Null means the empty entry; getKey and storeInAttr map it to the placeholder key.
     */
    private DO_Tag selectedTag = null;
    private Color labelColor;

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public DW_TagSelection(Composite parent, int style) {
        super(parent, style);

        // Registers this widget for tag changes so the combo is rebuilt on created, updated and
        // deleted events; the dispose listener below undoes the registration.
        DH_Tag_Handler.getInstance().addObjectTypeListener(this);
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                DH_Tag_Handler.getInstance().removeObjectTypeListener(
                        DW_TagSelection.this);
            }
        });

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 2;
        setLayout(gridLayout);

        lblColor = new CLabel(this, SWT.RIGHT | SWT.BORDER | SWT.SHADOW_NONE);
        GridData gd_lblColor = new GridData(SWT.CENTER, SWT.CENTER, false,
                false);
        gd_lblColor.heightHint = 12;
        gd_lblColor.widthHint = 12;
        lblColor.setLayoutData(gd_lblColor);

        ccomboTag = new Combo(this, SWT.FLAT | SWT.READ_ONLY | SWT.BORDER);
        ccomboTag.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int index = ccomboTag.getSelectionIndex();
                // Index 0 or a null tag list leaves no tag chosen; for example, index 3 picks
                // tags.get(2), the third tag.
                selectedTag = (index > 0 && tags != null) ? (DO_Tag) tags.get(index - 1) : null;
            }
        });
        GridData gd_lblContext = new GridData(SWT.FILL, SWT.CENTER, true, true);
        ccomboTag.setLayoutData(gd_lblContext);

        GREY = new Color(parent.getDisplay(), 192, 192, 192);

        refresh();
    }

    private void refresh() {
        try {
            order = new ConcreteOrder();
            order.add(DO_Tag_Type.getInstance().getOrderable(
                    DO_Tag_Type.E_TagOrderables.DESC.def), E_OrderModifier.ASC);
            // On a database error the exception is printed and tags keeps its previous value, so
            // the combo is rebuilt from the old list.
            tags = (ArrayList<DO_DaishoObject>) tagHandler.getAll(tagType);
        } catch (DaishoDB_Exception e) {
            e.printStackTrace();
        }

        ccomboTag.removeAll();
        // Added first so that index 0 means no tag.
        ccomboTag.add(""); //$NON-NLS-1$
        if (tags != null) {
            for (DO_DaishoObject object : tags) {
                DO_Tag tag = (DO_Tag) object;
                ccomboTag.add(tag.getName());
            }
        }
    }

    @Override
    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
        if (attr.getE_Type() == E_DA_AttrType.FOREIGN_KEY) {
            this.daishoAttr = (DA_ForeignKey) attr;
        } else {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }
    }

    @Override
    public void loadFromAttr() {
        PrimaryKey contextKey = daishoAttr.getKey();
        selectedTag = null;
        // The placeholder key means no tag, so the empty entry is selected without a search.
        if (!contextKey.equals(DO_DaishoObject.getPlaceholderKey())) {
            // index 0 is the empty entry, tags start at 1
            int i = 1;
            boolean found = false;
            for (DO_DaishoObject obj : tags) {
                DO_Tag tag = (DO_Tag) obj;
                if (tag.getPrimaryKey().equals(contextKey)) {
                    selectedTag = tag;
                    found = true;
                    break;
                }
                ++i;
            }
            // A key that matches no listed tag is cleared by setting the attribute to null, and
            // the empty entry is shown.
            if (!found) {
                ccomboTag.select(0);
                daishoAttr.set(null);
            } else {
                // i now equals the tag's list position plus one; a match on the first tag gives i
                // = 1.
                ccomboTag.select(i);
            }
        } else {
            ccomboTag.select(0);
        }
    }

    @Override
    public void storeInAttr() {
        // selectedTag is set by loadFromAttr and by a choice the user makes in the combo.
        if (selectedTag != null) {
            daishoAttr.set(selectedTag.getPrimaryKey());
        } else {
            daishoAttr.set(DO_DaishoObject.getPlaceholderKey());
        }
    }

    /**
     * Reads the attribute, not the combo, so it reflects the last storeInAttr, setTag or
     * loadFromAttr rather than an unsaved pick.
     */
    public PrimaryKey getTagKey() {
        return daishoAttr.getKey();
    }

    /**
     * Writes only the attribute; the combo and selectedTag follow at the next loadFromAttr.
     */
    public void setTag(DO_Tag tag) {
        this.daishoAttr.set(tag.getPrimaryKey());
    }

    public PrimaryKey getKey() {
        if (selectedTag != null) {
            return selectedTag.getPrimaryKey();
        }
        return DO_DaishoObject.getPlaceholderKey();
    }

    /**
     * Adds a further listener on the combo, alongside the internal one that updates selectedTag.
     */
    public void addSelectionListener(SelectionAdapter selectionAdapter) {
        this.ccomboTag.addSelectionListener(selectionAdapter);
    }

    public DO_Tag getTag() {
        return selectedTag;
    }

    /**
     * Bulk changes do not trigger a refresh, unlike single created, updated and deleted events.
     */
    @Override
    public void bulkModified() {
    }

    @Override
    public void created(DO_DaishoObject object) {
        refresh();
    }

    @Override
    public void deleted(DO_DaishoObject object) {
        refresh();
    }

    @Override
    public void updated(DO_DaishoObject object) {
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling the widget again does not restore the swatch's earlier background.
        if (!enabled) {
            lblColor.setBackground(GREY);
        }
        this.lblColor.setEnabled(enabled);
        this.ccomboTag.setEnabled(enabled);
    }

}
