package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Filters based on the reaction to an email.
 */
public class DF_MailReactionFilter extends DaishoGuiFilter implements ISelectionChangedListener {
    /**
     * Reactions are matched exactly by their code.
     */
    private static final E_FilterOp EQUALS = E_FilterOp.EQ;

    // Workaround since the default face of the ComboViewer has to be an object having a sensible toString
    // method.
    private class PlaceHolderObject {

        @Override
        public String toString() {
            return Messages.getString("DF_MailReactionFilter.1"); //$NON-NLS-1$
        }
    };

    /**
     * The placeholder is the first combo entry and stands for "any reaction"; selecting it clears
     * the filter.
     */
    private final PlaceHolderObject placeHolder = new PlaceHolderObject();
    private final Object[] reactions = new Object[] { placeHolder, E_Mail_Reaction.UNREAD,
            E_Mail_Reaction.READ, E_Mail_Reaction.READ_ANSWERED, E_Mail_Reaction.READ_FORWARDED };

    private ComboViewer combo;

    /**
     * Constructor for UI editor.
     * 
     * @param parent
     * @param style
     */
    public DF_MailReactionFilter(Composite parent, int style) {
        this(parent, style, null);
    }

    /**
     * Creates mail reaction attribute filter.
     */
    public DF_MailReactionFilter(Composite parent, int style, DA_DaishoAttrType attributeType) {
        super(parent, style, attributeType);

        // Gui setup of the component
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        setLayout(layout);

        Label mailReactionLabel = new Label(this, SWT.NONE);
        mailReactionLabel.setText(Messages.getString("DF_MailReactionFilter.0")); //$NON-NLS-1$
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        mailReactionLabel.setLayoutData(gd);

        // Set up the combo with listener
        combo = new ComboViewer(this, SWT.READ_ONLY);
        combo.setContentProvider(new ArrayContentProvider());
        combo.setLabelProvider(new LabelProvider());
        combo.setInput(reactions);
        combo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        combo.addSelectionChangedListener(this);

        // Selecting the placeholder fires selectionChanged, so the filter starts out cleared.
        reset();

        // Does actions only when there is the DaishoContext is not set.
        // NOTE: NEEDS to be here in the end of the constructor
        checkAttribute();
    }

    private void buildFilter(E_Mail_Reaction reaction) {
        if (reaction == null) {
            setFilter(null);
            return;
        }

        DA_DaishoAttrType attributeType = getAttributeType();
        // The filter compares the reaction's code, not the enum itself.
        FilterExpr filter = new BLeafFilter(attributeType, EQUALS, reaction.code);

        setFilter(filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        combo.setSelection(new StructuredSelection(placeHolder));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E_FilterType getType() {
        return E_FilterType.MAIL_RECEPIENT;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        if (selection.isEmpty()) {
            buildFilter(null);
        } else {
            // Only E_Mail_Reaction entries produce a filter; anything else, including the
            // placeholder, clears it.
            Object object = selection.getFirstElement();
            if (object instanceof E_Mail_Reaction) {
                buildFilter((E_Mail_Reaction) object);
            } else {
                // This happens if the selected item in the combo is not meaningful (like placeholder).
                buildFilter(null);
            }
        }

    }

}
