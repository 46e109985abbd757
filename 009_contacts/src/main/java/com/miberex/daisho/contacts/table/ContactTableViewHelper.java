package com.miberex.daisho.contacts.table;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * This class is a helper to the ContactTableView
 * 
 * It is responsible of recording the selection in order to restore it if that selection is removed.
 * This situation appears when we arrive at the end of the list (typically when deleting)
 */
public class ContactTableViewHelper extends DO_ObjectTypeListener_Adapter implements ISelectionChangedListener, DisposeListener {

  /**
   * Holds the last selected row index; it starts at 0.
   */
  private class PositionRecorder {
    int position;

    public void record(int position) {
      this.position = position;
    }

    public int fetch() {
      return position;
    }
    
  }
  private final DH_Contact_Handler handler;
  
  private ContactTableView tableView;
  
  private PositionRecorder recorder;

  /**
   * Registers for selection, disposal and store events; widgetDisposed undoes all three.
   */
  public ContactTableViewHelper(ContactTableView tableView) {
    handler = DH_Contact_Handler.getInstance();
    this.tableView = tableView;
    
    this.tableView.addDisposeListener(this);
    this.tableView.addSelectionChangedListener(this);
    handler.addObjectTypeListener(this);
    
    recorder = new PositionRecorder();
    // Selects the first row at startup, which also seeds the recorder through the selection
    // listener.
    tableView.setSelection(0);
  }

  public void widgetDisposed(DisposeEvent e) {
    handler.removeObjectTypeListener(this);
    tableView.removeSelectionChangedListener(this);
    tableView.removeDisposeListener(this);
  }
  
  public void selectionChanged(SelectionChangedEvent event) {
    if (recorder != null && tableView != null) {
      recorder.record(tableView.getSelectionIndex());
    }
  }

  /**
   * After a delete the selection would be lost, so the last recorded index is reselected. If that
   * row was the last one, the index may now be past the end, and handling that is left to
   * setSelection.
   */
  @Override
  public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
    if (recorder != null && tableView != null) {
      tableView.setSelection(recorder.fetch());
    }
  }

}
