/*
 * Builds the contact table's context menu from the actions for the contact viewer; only the remove
 * action also gets the group viewer. The Skype submenu and the remove-from-group action are also
 * registered as menu listeners, so they are told each time the menu is about to show.
 */
package com.miberex.daisho.contacts.table;

import com.miberex.daisho.contacts.actions.groups.RemoveFromGroupAction;
import com.miberex.daisho.contacts.table.actions.DeleteFromTableAction;
import com.miberex.daisho.contacts.table.actions.ExportToVCards;
import com.miberex.daisho.contacts.table.actions.ModifyContactGroupAction;
import com.miberex.daisho.skype.actions.SkypeMenuManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TableViewer;

public class ContactTableMenuManager extends MenuManager {

  private final Action delete;
  private final ModifyContactGroupAction modifyContactGroupAction;
  private final RemoveFromGroupAction removeFromGroup;
  private final SkypeMenuManager skypeMenu;
  private final ExportToVCards export;

  public ContactTableMenuManager(TableViewer contactViewer, TableViewer groupViewer) {
    skypeMenu = new SkypeMenuManager(contactViewer);
    modifyContactGroupAction = new ModifyContactGroupAction(contactViewer);
    removeFromGroup = new RemoveFromGroupAction(contactViewer, groupViewer);
    delete = new DeleteFromTableAction(contactViewer);
    export = new ExportToVCards(contactViewer);

    // Only these two get the about-to-show callbacks; the other actions are not notified when the
    // menu opens.
    addMenuListener(skypeMenu);
    addMenuListener(removeFromGroup);

    initializeMenu();
  }

  /**
   * The order of the add calls is the order in the menu, with a separator between the group
   * actions and the delete and export entries.
   */
  private void initializeMenu() {
    add(skypeMenu);
    add(modifyContactGroupAction);
    add(removeFromGroup);
    add(new Separator());
    add(delete);
    add(export);
  }
}
