/*
 * Shows calendar actions in a checkable, full-row-selection virtual table. It restores the table's
 * layout from the memento the workbench passes to init and writes it back in saveState. The table
 * is built when the part control is created. It then serves as the site's selection provider and
 * holds the context menu, and a double-click on it opens EditAction on the current selection.
 * Subclasses reach the table through the protected field and the protected menu and
 * selection-provider hooks.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui_core.help.CalendarActionsHelpAction;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CalendarListView 
    extends DaishoAbstractViewPart
    implements IDoubleClickListener {

    private static final Logger log = Logger.
    getLogger(CalendarListView.class);

    private Action helpAction;
    
    /**
     * Kept from init because the table is built later. The workbench calls init before creating
     * controls, so the memento is set by the time createLockablePartControl reads it. It is null
     * when no saved state exists.
     */
    private IMemento memento;
    protected ActionVirtualTableViewer tableViewer;

    public void createLockablePartControl(Composite parent) {

        parent.setLayout(new FillLayout());

        try {
            tableViewer = new ActionVirtualTableViewer(
                    parent, SWT.CHECK |
                        SWT.FULL_SELECTION);
            tableViewer.restoreState(memento);
        
            // Built with the false flag; ContactCalendarListView replaces this menu manager with
            // one built with true.
            setMenuManager(new ActionTableMenuManager(getSelectionProvider(), false));

            tableViewer.addDoubleClickListener(this);
        } catch (DaishoDB_Exception e) {
            log.error(e.getMessage(),e);
            e.printStackTrace();
            
        } catch (InconsistentTypeException e) {
            log.error(e.getMessage(),e);
            e.printStackTrace();
            
        } catch (UnsupportedTypeException e) {
            log.error(e.getMessage(),e);
            e.printStackTrace();
            
        }

        createActions();
        
        PlatformUI.getWorkbench().getHelpSystem().
            setHelp(parent.getShell(),
                    "com.miberex.daisho.cal.CalendarHelp");
        
        // Other workbench parts see the table's selection through the site; EditActionView reads
        // this provider to edit the selected row.
        getSite().setSelectionProvider(tableViewer);
        
    }

    private void createActions() {
        helpAction = new CalendarActionsHelpAction();
    }    

    @Override
    protected void handlePartOpened(IWorkbenchPartReference partRef) {
        // ContactCalendarListView overrides this with an empty body, so only this plain view
        // refreshes the table's filter listeners when the part opens.
        tableViewer.refreshFilterListeners();
    }

    public void doubleClick(DoubleClickEvent event) {

        // A fresh EditAction reads the table's selection at run time; the event's own selection is
        // not used.
        new EditAction(tableViewer.getSelectionProvider()).run();
        
    }
    
    @Override
    public void init(IViewSite site, IMemento initMemento) 
        throws PartInitException {
        super.init(site,initMemento);
        this.memento = initMemento;
    }

    public void saveState(IMemento memento) {
        // Writes the table's state into the workbench's memento; restoreState reads the same state
        // back the next time the table is created.
        tableViewer.saveState(memento);
    }
    
    public Action getHelpAction() {
        return helpAction;
    }

    protected HelpContext getHelpContext() {
        return HelpContext.CALENDAR_ACTIONS;
    }
    
    public ISelection getSelection() {
        return tableViewer.getSelection();
    }

    protected void setMenuManager(MenuManager manager) {
        tableViewer.setMenuManager(manager);
    }

    protected ISelectionProvider getSelectionProvider() {
        return tableViewer.getSelectionProvider();
    }



}
