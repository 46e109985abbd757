/*
 * Shows a status-line strip with a vertical separator, a fixed caption and the name of the current
 * work environment. The name is read from the DH_WorkEnvironment_Handler singleton on construction
 * and again on every store event the handler reports to its object-type listener. The listener is
 * registered in the constructor and removed when the composite is disposed, so refreshes stop with
 * the widget.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusWorkEnvironment extends Composite {

    private final DH_WorkEnvironment_Handler handler;
    private final TypeListener typeListener = new TypeListener();

    private final Label nameLabel;

    public StatusWorkEnvironment(final Composite parent, int style) {
        super(parent, style);
        handler = DH_WorkEnvironment_Handler.getInstance();
        // Three columns hold the separator, the caption and the name label in a single row; zero
        // margins keep the strip tight.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        this.setLayout(gridLayout);

        Label separator = new Label(this, SWT.SEPARATOR | SWT.VERTICAL);
        separator.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

        Label envLabel = new Label(this, SWT.NONE);
        envLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        envLabel.setText(Messages.getString("StatusWorkEnvironment.0")); //$NON-NLS-1$

        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

         // Fills the name once up front; later changes arrive only through the listener added
         // next.
         refresh();

         handler.addObjectTypeListener(typeListener);

         addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Unregistering prevents the handler from calling refresh on labels that no longer
                // exist.
                handler.removeObjectTypeListener(typeListener);
            }
        });

    }

    public void refresh() {
        DO_WorkEnvironment env = handler.getCurrentWorkEnvironment();
        String name;

        if (env != null) {
            name = env.getName();
        } else {
            // With no current environment, the name label is shown empty.
            name = ""; //$NON-NLS-1$
        }

        // SWT labels treat '&' as a mnemonic marker, so each one is doubled to show it literally,
        // for example "R&D" becomes "R&&D".
        nameLabel.setText(name.replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$

        // The parent is laid out again because the label's width changes with the name.
        getParent().layout(true);
    }

    /**
     * Refreshes on every create, update, delete or bulk change, whatever the id or object list
     * holds.
     */
    private class TypeListener extends DO_ObjectTypeListener_Adapter {

        @Override
        public void postStore_bulkModified(Long id) {
            refresh();
        }

        @Override
        public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
            refresh();
        }

        @Override
        public void postStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
            refresh();
        }

        @Override
        public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
            refresh();
        }
    }

}
