/*
 * Eclipse view that fills its area with a contact virtual table viewer inside a fill-layout
 * container. Construction errors are printed and leave the container empty. The action, tool bar,
 * menu and focus hooks have no body.
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ContactTableTestView extends ViewPart
{
    public static final String ID = "com.miberex.daisho.gui.tables.TableTestView"; //$NON-NLS-1$

    public ContactTableTestView()
    {
    }

    @Override
    public void createPartControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        try {
            // The viewer is not kept in a field; it lives as a child of the container and is
            // disposed with it.
            new ContactVirtualTableViewer(container, SWT.FULL_SELECTION);
        } catch (DaishoDB_Exception e) {
            e.printStackTrace();
        } catch (InconsistentTypeException e) {
            e.printStackTrace();
        } catch (UnsupportedTypeException e) {
            e.printStackTrace();
        }

        // These calls run even when viewer creation failed, since all three exceptions are caught
        // above.
        createActions();
        initializeToolBar();
        initializeMenu();
    }

    private void createActions()
    {
    }

    private void initializeToolBar()
    {
    }

    private void initializeMenu()
    {
    }

    @Override
    public void setFocus()
    {
    }
}
