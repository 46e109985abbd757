package com.miberex.daisho.email.views.emailDetailView.helpers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;
import com.miberex.daisho.email.views.emailDetailView.DetailHeaderComposite;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Dark strip of notice labels above the email header, filled by the registered handlers.
 */
public class InfoLabel extends Composite implements IEmptinessProvider, DisposeListener {
    private static final Color BG = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
    private static final Color FG = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

    private final ArrayList<EmailActionHandler> handlers = new ArrayList<EmailActionHandler>();
    private final DetailHeaderComposite parent;

    public InfoLabel(final DetailHeaderComposite parent, final int style) {
        super(parent, style);

        final GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 3;
        gridLayout.marginWidth = 3;
        gridLayout.marginHeight = 3;
        setLayout(gridLayout);

        this.setBackground(BG);
        this.parent = parent;
    }

    public void setEmail(final DO_Mail email) {
        // Earlier notices are always removed, so a null email leaves the strip empty.
        clear();
        if (email == null) {
            return;
        }

        for (final EmailActionHandler handler : this.handlers) {
            handler.setEmail(email);
        }
        // The parent is laid out too, since the strip can grow or shrink.
        layout();
        getParent().layout();
    }

    public void addEmailActionHandler(final EmailActionHandler handler) {
        this.handlers.add(handler);
    }

    public Label addMessage(final String message) {
        final Label label = new Label(this, SWT.WRAP);
        final GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        label.setLayoutData(gd);

        label.setText(message);
        label.setForeground(FG);
        label.setBackground(BG);

        label.addDisposeListener(this);
        // The parent is also told, so it can react when this notice goes away.
        label.addDisposeListener(this.parent);
        return label;
    }

    private void clear() {
        for (final Control control : getChildren()) {
            // This listener is removed first so clearing does not relayout the parent once per
            // label.
            control.removeDisposeListener(this);
            control.dispose();
        }
    }

    @Override
    public boolean isEmpty() {
        final Control[] children = getChildren();
        return children == null || children.length == 0;
    }

    @Override
    protected void checkSubclass() {
    }

    /**
     * Relayouts the parent so the space a disposed notice took is given back.
     */
    public void widgetDisposed(final DisposeEvent e) {
        getParent().layout();
    }
}
