/*
 * Composite that shows and edits the access-control entries of a related-list attribute, always
 * using the context object type. The constructor fills the widget with a table built by the table
 * handler. Callers must call attachAttribute before loadFromAttr, because a null attribute makes
 * loading do nothing. loadFromAttr labels the stored entries and appends the join results that
 * have no stored match. storeInAttr writes back only the manually modified rows.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DH_AccessControl_Handler;
import com.miberex.daisho.core.business.obj.DO_AccessControl;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.IAccessControl;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui_core.tables.DTH_AccessControlTableHandler;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class DW_AccessControl extends Composite implements IDaishoWidget {

    private Logger log = Logger.getLogger(DW_AccessControl.class);

    private DA_RelatedList attr;

    private TableViewer viewer;
    private DTH_AccessControlTableHandler tableHandler;
    private DO_DaishoObjectType objType;

    /**
     * @param parent
     * @param style
     */
    public DW_AccessControl(Composite parent, int style) {
	super(parent, style);
	setLayout(new FormLayout());

	// objType is fixed to the context type
	objType = DO_ContextType.getInstance();

	viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
	// Hash lookup speeds element-to-item mapping, but it relies on the row objects' equals and
	// hashCode staying stable while they are shown.
	viewer.setUseHashlookup(true);
	tableHandler = new DTH_AccessControlTableHandler(viewer, objType);
    
	// Attaching every side at 0% or 100% with no offset makes the table fill the whole composite.
	FormData fd_table = new FormData();
	fd_table.top = new FormAttachment(0, 0);
	fd_table.bottom = new FormAttachment(100, 0);
	fd_table.right = new FormAttachment(100, 0);
	fd_table.left = new FormAttachment(0, 0);
	viewer.getTable().setLayoutData(fd_table);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {

	super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    @Override
    protected void checkSubclass() {

    }

    @Override
    public void attachAttribute(DA_DaishoAttr myAttr) throws Err_InvalidAttrType 
    {
		// Any type other than RELATED_LIST is rejected with the type's name, and the previously
		// attached attribute is kept.
		if (myAttr.getE_Type() != E_DA_AttrType.RELATED_LIST)
		    throw new Err_InvalidAttrType(myAttr.getE_Type().toString());
		this.attr = (DA_RelatedList) myAttr;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadFromAttr() {

		if(attr!=null){
		    
		    List<DO_DaishoObject> accessList = (List<DO_DaishoObject>) (Object)attr.getObjects();
		    for(DO_DaishoObject obj:(List<DO_DaishoObject>)(Object)accessList){
			DO_AccessControl accessObj = (DO_AccessControl)obj;
			// These codes match the table handler's header codes; an entry with any other code
			// keeps its existing row label.
			switch(accessObj.getEntryObjectType()){
			case 1: // action
			    accessObj.setRowLabel(accessObj.getActionObject().getDesc());
			    break;
			case 3: // contact
			    accessObj.setRowLabel(accessObj.getContactObject().getFullName());
			    break;
			case 6: // context
			    accessObj.setRowLabel(accessObj.getContextObject().getName());
			    break;
			}
		    }
		    log.info("db list size: " + accessList.size());
		    // Assumes the attribute's owner is a DO_Contact, or the cast throws; the join below
		    // makes the same cast.
		    log.info("current contact: " + ((DO_Contact) attr.getDO_DaishoObject()).getFullName());
		    
		    
		    List<IAccessControl> completeList=null;
		    try {
		     completeList = DH_AccessControl_Handler.getInstance()
				.getLeftOuterJoinWithAccessControl(objType, (DO_Contact)attr.getDO_DaishoObject(), 
					null);
		    	    
		    } catch (Exception e) {
			// On failure completeList stays null, so the merge is skipped and only the stored
			// entries are shown.
			e.printStackTrace();
		    }
		    
		    if(completeList!=null){
		    for(IAccessControl IObj:completeList){
			DO_AccessControl objCompleteCasted = (DO_AccessControl)IObj;
			boolean exists=false;
			// Linear scan that stops at the first match, so the merge costs stored size times join
			// size comparisons.
			for(int i=0;i<accessList.size() && !exists;i++){
			    DO_AccessControl objAccessCasted = (DO_AccessControl)accessList.get(i);
			    // Stored entries keyed (0,0) never count as a match. For example, with stored keys
			    // {(5,2)} and join keys (5,2) and (7,2), only (7,2) is appended.
			    if(!objAccessCasted.getPrimaryKey().equals(new PrimaryKey(0L,0L)))
				if(objAccessCasted.getPrimaryKey().equals(objCompleteCasted.getPrimaryKey()))
				    exists=true;
			}
			if(!exists){
			    // Appended rows are marked with key (-1,-1) and assigned to the current contact;
			    // rows appended earlier are also scanned when later join results are checked.
			    objCompleteCasted.setPrimaryKey(new PrimaryKey(-1L,-1L));
			    objCompleteCasted.setContact((DO_Contact)(attr.getDO_DaishoObject()));
			    accessList.add(objCompleteCasted);
			}
		    }
		    }
		    log.info("merged list size: " + accessList.size());
		    // The merged list, stored entries first, becomes the table input.
		    tableHandler.setDataList(accessList);
		}
		return;
    }

    @Override
    public void storeInAttr() {
    	RuntimeException failure = null;
    	try{
			// Each item's data is the row object that the content provider supplied.
			TableItem[] items = viewer.getTable().getItems();
			DH_AccessControl_Handler accessHandler = DH_AccessControl_Handler.getInstance();
			
			for(TableItem currentItem:items){
			    DO_AccessControl accessControl = (DO_AccessControl)currentItem.getData();
			    // Rows without the manual-modification flag are skipped entirely.
			    if(accessControl.getManuallyModified()){
				try{
				    accessHandler.store(accessControl,null);
				}catch(Exception e){
				    log.error("Error storing: " + e, e);
				    // Only the first failure is kept, with its cause, while later errors are only
				    // logged.
				    if(failure==null)
					failure = new RuntimeException("Error storing access control", e);
				}
			    }
			}
	    }catch(Exception e){
	    	// A failing row does not stop the loop; any failure is logged and reported to the
	    	// caller once all rows have been tried.
	    	log.error("Error storing: " + e);
	    	if(failure==null)
	    	    failure = new RuntimeException("Error storing access control", e);
	    }
	    // Thrown only after every row has been attempted.
	    if(failure!=null)
		throw failure;
    }

}
