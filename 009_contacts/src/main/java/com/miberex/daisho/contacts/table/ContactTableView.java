/*
 * A workbench view that hosts a GroupContactComposite of groups and contacts. The workbench calls
 * init before createPartControl, so init saves the memento and the stored sash weights, which
 * createPartControl then applies to the new composite. createPartControl also starts a
 * ContactTableViewHelper and publishes the contact viewer as the selection source to
 * SelectionService and the site. It also registers the context menu and a part listener for focus.
 * saveState writes the composite's state and current sash weights back. Most public methods
 * delegate to the composite, so they work only after createPartControl has succeeded.
 */
package com.miberex.daisho.contacts.table;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.impl.contact.ContactVirtualTableViewer;
import com.miberex.daisho.gui.tables.impl.group.GroupVirtualTableViewer;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.listeners.PartAdapter;
import com.miberex.daisho.gui_core.trial.UIContext;
import com.miberex.daisho.gui_core.views.HelpfulViewPart;
import com.miberex.daisho.gui_core.views.UIContextPartListener;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * This class is the top-level part of the contact management views.
 * 
 * It contains a GroupContactComposite which shows the groups and contacts.
 */
public class ContactTableView extends HelpfulViewPart {
  /**
   * These are the memento keys for the two sash weights, stored as two integers named numerator
   * and denominator.
   */
  private static final String SASH_WEIGHTS = "sash.weights";
  private static final String NUMERATOR = "numerator";
  private static final String DENOMINATOR = "denominator";

  private final Logger log = Logger.getLogger(ContactTableView.class);

  /**
   * Default 1:4 split, used when no saved state exists.
   */
  private int[] sashWeights = { 1, 4 };
  private IMemento contactsListMemento;
  private GroupContactComposite groupContactComp;

  @Override
  public void createPartControl(Composite parent) {
    // FillLayout makes the composite fill the whole view.
    parent.setLayout(new FillLayout());

    try {
      // The composite must exist before the helper and the viewer getters run, since all of them
      // go through groupContactComp.
      groupContactComp = new GroupContactComposite(parent, SWT.NONE);
      groupContactComp.setSashWeights(sashWeights);
      groupContactComp.setMemento(memento);

      // The helper registers itself on this view and selects the first row.
      startContactViewHelper();

      // The same contact viewer is published both to SelectionService under Id.CONTACT and as the
      // site's provider.
      SelectionService.getInstance().addSelectionProvider(Id.CONTACT, getContactVirtualTableViewer());
      getSite().setSelectionProvider(getContactVirtualTableViewer());
      // lets other parts contribute to the contact table's context menu (e.g. new call, meeting, task)
      getSite().registerContextMenu(groupContactComp.getContactMenuManager(), getContactVirtualTableViewer());

      getSite().getPage().addPartListener(new PartListener());

      UIContext uiContext = UIContext.CONTACT_LIST;

      // The listener is built for its own registration and the view keeps no reference to it.
      new UIContextPartListener(uiContext, getSite());
    } catch (Exception e) {
      // Failures are logged and not rethrown, so the view opens even if setup stops partway.
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Set in init and read in createPartControl; it is null when there is no saved state.
   */
  private IMemento memento;

  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException {
    super.init(site, memento);

    this.memento = memento;

    if (memento != null) {
      IMemento mainWeights = memento.getChild(SASH_WEIGHTS);

      if (mainWeights != null) {
        int numerator = mainWeights.getInteger(NUMERATOR);
        int denominator = mainWeights.getInteger(DENOMINATOR);

        // Replaces the default split with the saved one.
        sashWeights = new int[] { numerator, denominator };
      }

      contactsListMemento = memento.getChild("contact.list");

      if (contactsListMemento == null) {
        contactsListMemento = memento.createChild("contact.list"); 
      }
    }
  }

  @Override
  public void saveState(IMemento memento) {
    super.saveState(memento);

    // The composite writes its own state into the memento before the sash weights are added.
    groupContactComp.getMemento(memento);

    IMemento mainWeights = memento.createChild(SASH_WEIGHTS);

    if (mainWeights != null) {
      // Reads the live weights from the composite, so a sash the user has moved is saved.
      int[] weights = groupContactComp.getSashWeights();

      mainWeights.putInteger(NUMERATOR, weights[0]);
      mainWeights.putInteger(DENOMINATOR, weights[1]);
    }
  }

  @Override
  protected HelpContext getHelpContext() {
    return HelpContext.CONTACT_LIST;
  }

  /**
   * Valid only after createPartControl has created the composite.
   */
  public ContactVirtualTableViewer getContactVirtualTableViewer() {
    return groupContactComp.getContactViewer();
  }

  public GroupVirtualTableViewer getGroupVirtualTableViewer() {
    return groupContactComp.getGroupViewer();
  }

  public void addDisposeListener(DisposeListener closeListener) {
    groupContactComp.addDisposeListener(closeListener);
  }

  public void removeDisposeListener(DisposeListener closeListener) {
    groupContactComp.removeDisposeListener(closeListener);
  }

  /**
   * Listeners are attached to the composite's contact selection, not to the site's provider.
   */
  public void addSelectionChangedListener(ISelectionChangedListener tableListener) {
    groupContactComp.addContactSelectionChangedListener(tableListener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener tableListener) {
    groupContactComp.removeContactSelectionChangedListener(tableListener);
  }

  private void startContactViewHelper() {
    new ContactTableViewHelper(this);
  }

  /**
   * Selects exactly the one given contact.
   */
  public void setSelection(DO_Contact contact) {
    groupContactComp.getSelectionProvider().setSelection(new StructuredSelection(contact));
  }

  public void newSearch() {
    groupContactComp.newSearch();
  }

  public void clearSearch() {
    groupContactComp.clearSearch();
  }

  public void next() {
    groupContactComp.nextContact();
  }

  public void previous() {
    groupContactComp.previousContact();
  }

  public boolean isLastSelected() {
    return groupContactComp.isLastSelected();
  }

  public boolean isFirstSelected() {
    return groupContactComp.isFirstSelected();
  }

  public int getSelectionIndex() {
    return groupContactComp.getSelectionIndex();
  }

  /**
   * The helper uses this index form, together with getSelectionIndex, to restore a position after
   * a delete.
   */
  public void setSelection(int selectionIndex) {
    groupContactComp.setSelection(selectionIndex);
  }

  public void refresh() {
    groupContactComp.refresh();
  }

  public ISelectionProvider getSelectionProvider() {
    // This is the contact viewer that createPartControl set on the site.
    return getSite().getSelectionProvider();
  }

  private class PartListener extends PartAdapter {

    @Override
    public void partActivated(IWorkbenchPart part) {
      // Events for other parts are ignored; only this view's activation changes the composite's
      // focus state.
      if (part == ContactTableView.this) {
        groupContactComp.focusGained();
      }
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
      if (part == ContactTableView.this) {
        groupContactComp.focusLost();
      }
    }
  }
}
