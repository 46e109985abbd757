/*
 * A read-only combo that lists every work environment and keeps the handler's current work
 * environment in step with the user's choice. The constructor loads all environments, preselects
 * the current one, and only then registers itself as a selection listener. Because of that order,
 * the initial preselection does not call setAsCurrentWorkEnvironment. The ISelectionProvider
 * methods delegate to the wrapped ComboViewer, so outside listeners observe the same selection
 * events that drive the handler update.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class WorkEnvSelectionCombo implements ISelectionProvider,
    ISelectionChangedListener {
    private final DO_WorkEnvironment_Type type = DO_WorkEnvironment_Type.getInstance();
    private final DH_WorkEnvironment_Handler handler = DH_WorkEnvironment_Handler.getInstance();
    private final ComboViewer viewer;
    
    public WorkEnvSelectionCombo(Composite composite) {
        viewer = new ComboViewer(composite, SWT.READ_ONLY);
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(new WorkEnvLabelProvider());
        try {
            // If loading fails, the error is printed and the combo is left without input.
            List<DO_DaishoObject> objects = handler.getAll(type);
            viewer.setInput(objects);
        } catch (DaishoDB_Exception e) {
            e.printStackTrace();
        }
        DO_WorkEnvironment current = handler.getCurrentWorkEnvironment();
        // The viewer selects the handler's object only if it equals an element of the loaded
        // input.
        if(current != null) {
            viewer.setSelection(new StructuredSelection(current));
        }
        viewer.addSelectionChangedListener(this);
    }
    
    public Combo getCombo() {
        return viewer.getCombo();
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        return viewer.getSelection();
    }

    @Override
    public void removeSelectionChangedListener(
            ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    @Override
    public void setSelection(ISelection selection) {
        viewer.setSelection(selection);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Any selection change makes the chosen environment current, including one made through
        // setSelection. A result that is not a work environment, such as null, is ignored.
        DO_DaishoObject object = ViewerUtils.getObject(event.getSelection());
        if(object instanceof DO_WorkEnvironment) {
            DO_WorkEnvironment env = (DO_WorkEnvironment)object;
            handler.setAsCurrentWorkEnvironment(env);
        }
    }

    /**
     * Only enables or disables the combo widget; the selection and listeners are unchanged.
     */
    public void setEnabled(boolean enabled) {
        viewer.getCombo().setEnabled(enabled);
    }
}
