/*
 * Drop target for the mail folder tree, handling three kinds of drag: one mail, a list of mails,
 * or a folder. dragEnter reads the LocalSelectionTransfer selection, stores it in source_object
 * and classifies it into drag_type. dragOver resolves the element under the cursor into
 * determined_target and chooses the allowed operation. performDrop then moves the mails or
 * reparents the folder according to drag_type. The tree's expanded state saved on enter is put
 * back on leave.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

public class FolderDropAdapter extends ViewerDropAdapter {
	
	/**
	 * A null drag_type means the drag was refused or not recognised, and dragOver and performDrop
	 * then do nothing for it.
	 */
	private enum DRAG_TYPE { MAIL, FOLDER, MAIL_LIST }

	private static final Logger log = Logger.getLogger(FolderDropAdapter.class);

	private static final DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler.getInstance();
	private static final DH_TagNode_Handler node_handler = DH_TagNode_Handler.getInstance();
	
	private final TreeViewer viewer;
	
	/**
	 * Either the single dragged element or the whole list of dragged elements, set in dragEnter.
	 */
	private Object source_object;
	/**
	 * The last target found in dragOver; performDrop acts on it.
	 */
	private Object determined_target;
	
	/**
	 * Expanded nodes saved in dragEnter and restored in dragLeave, so folders opened while
	 * hovering close again.
	 */
	private Object[] expandedElements = null;
	
	/**
	 * Static, so every instance shares the kind of the current drag.
	 */
	private static DRAG_TYPE drag_type = null;

	public FolderDropAdapter(TreeViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	public boolean performDrop(Object data) {
		if(data instanceof StructuredSelection) {
			
			setScrollExpandEnabled(true);
			setFeedbackEnabled(true);
			setSelectionFeedbackEnabled(true);
			
			// Dispatches on the kind set in dragEnter; a null kind falls through and returns
			// false.
			if(drag_type == DRAG_TYPE.MAIL || drag_type == DRAG_TYPE.MAIL_LIST) {
				return performEmailDrop();
			} else if(drag_type == DRAG_TYPE.FOLDER) {
				return performFolderDrop();
			}
		}
		
		return false;
	}
	
	private boolean performEmailDrop() {
		
		// With no target, nothing is moved but the method still returns true.
		if(determined_target != null) {
			DO_TagNode folder = (DO_TagNode) determined_target;
			
			
			// single mail drop
			
			if(source_object instanceof DO_Mail) {
				_performEmailDrop((DO_Mail)source_object, folder);
			} else if (source_object instanceof List<?>){
				List<?> source_list = (List<?>)source_object;
				
				for(Object obj : source_list) {
					// Every element can be cast, because dragEnter accepts a list only when all
					// its elements are mails.
					_performEmailDrop((DO_Mail)obj, folder);
				}
			} else {
				
				return false;
			}
			
			
		}
		
		return true;
	
	}
	
	private boolean _performEmailDrop(DO_Mail mail, DO_TagNode folder) {
		
		// Makes the drop a move rather than a copy: the mail is first marked removed from its
		// folders, then added to the target.
		node_mail_handler.markRemovedFromAllFolders(mail, true);
		mail.addToFolder(folder);
		
		return true;
	}
	
	private boolean performFolderDrop() {
		DO_TagNode source_folder = (DO_TagNode) source_object;
		
	
		if(determined_target != null) {
			DO_TagNode target_folder = (DO_TagNode) determined_target;
			
			// Reparents the folder, then rebuilds its full name from the target's full name and
			// its own short name. For example, target "INBOX" and folder "Work" give "INBOX/Work".
			target_folder.addSubTagNode(source_folder);
			
			String oldName = source_folder.getName();
			
			String fullName = target_folder.getFullName();
			fullName = fullName + "/"+oldName;
			
			source_folder.setFullName(fullName);
			
			// Flags the folder as changed locally before storing it; a database error is logged
			// and the drop reports failure.
			source_folder.setModifiedLocally(true);
			
			
			try {
				node_handler.store(source_folder, null);
				return true;
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage(), e);
				return false;
			}
		}
		
		return false;
	}
	
	@Override
	public void drop(DropTargetEvent event) {
		// Skips super.drop when no operation is allowed, so performDrop is never reached.
		if (event.detail == DND.DROP_NONE) {
			/*
			 * if detail field of event is DND.DROP_NONE, it means no operation
			 * will be performed in receiver
			 */
		} else {
			super.drop(event);
		}

	}

	@Override
	public boolean validateDrop(Object target, int operation,
			TransferData transferType) {
		
		
		// Checks only the transfer type; the target rules are applied through event.detail in
		// dragOver.
		return LocalSelectionTransfer.getTransfer().isSupportedType(
				transferType);
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		
		expandedElements = viewer.getExpandedElements();
		
		// This thing is in charge of the dragging of items
		LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();

		// This holds items we are currently dragging
		StructuredSelection transfer_selection = (StructuredSelection) transfer.getSelection();
		

		
		// Any selection not of exactly one element is treated as a mail list. The account check
		// stops on the first non-mail or once more than one account is seen, and the drag is
		// then refused.
		if(transfer_selection.size() != 1) {
			
			List<?> list = transfer_selection.toList();
			
			Set<DO_EmailAccount> accounts = new HashSet<DO_EmailAccount>();
			boolean refused = false;
			
			for(Object obj : list) {
				if(!(obj instanceof DO_Mail)) {
					refused = true;
					break;
				} else {
					DO_Mail mail = (DO_Mail)obj;
					accounts.add(mail.getEmailAccount());
				}
				if(accounts.size() > 1) {
					refused = true;
					break;
				}
			}
			
			// source_object is set even when the list is refused; the null drag_type makes later
			// handlers ignore it.
			this.source_object = list;
			if(refused) {
				event.detail = DND.DROP_NONE;
				drag_type = null;
				return;
			}
			event.detail = DND.DROP_MOVE;
			drag_type = DRAG_TYPE.MAIL_LIST;
			return;
		}
		
		
		
		// For a single element that is neither a mail nor a folder, drag_type and event.detail are
		// not changed here.
		this.source_object = transfer_selection.getFirstElement();
		
		if(source_object instanceof DO_Mail) {
			/* if the drag source is a mail */
			event.detail = DND.DROP_MOVE;
			drag_type = DRAG_TYPE.MAIL;
		} else if (source_object instanceof DO_TagNode) {
			/* if the drag source is a folder */
			event.detail = DND.DROP_MOVE;
			drag_type = DRAG_TYPE.FOLDER;
		}
		

		
	}
	
	@Override
	public void dragOver(DropTargetEvent event) {
		
		
		// Each branch stores its target in determined_target so that performDrop uses the folder
		// last hovered.
		if(drag_type == DRAG_TYPE.MAIL) {
			DO_Mail mail = (DO_Mail)source_object;
			
			/* mail drop target drag_over check */
			Object target = determineTarget(event);
			
			if(target == null) {
				event.detail = DND.DROP_NONE;
			}
			
			if(target instanceof DO_TagNode ) {
				DO_TagNode folder = (DO_TagNode) target;
				// A mail may go to a folder of its own account or to any local folder. A mail from
				// account A hovering over a non-local folder of account B gets DROP_NONE.
				if(!mail.getEmailAccountKey().equals(folder.getEmailAccountKey()) && !folder.isLocalFolder()) {
					event.detail = DND.DROP_NONE;
				} else {
					event.detail = DND.DROP_MOVE;
				}
			} else {
				event.detail = DND.DROP_NONE;
			}
			
			this.determined_target = target;
			
			
		} else if (drag_type == DRAG_TYPE.FOLDER) {

			/* folder drop target drag_over check */
			
			DO_TagNode source_folder = (DO_TagNode) source_object;
			
			
			Object target = determineTarget(event);
			
			
			// A folder cannot be dropped on itself or one of its subfolders, on a folder of another
			// non-local account, on a no-select folder, or on anything that is not a folder.
			if(!(target instanceof DO_TagNode)) {
				event.detail = DND.DROP_NONE;
			}
			if(target instanceof DO_TagNode) {
				
				DO_TagNode target_folder = (DO_TagNode) target;
				// Walks from the target up through its parent nodes. If the source is met, the
				// target is the source itself or one of its subfolders. Dropping A onto A/B finds
				// A one step up.
				boolean inSource = false;
				for(DO_TagNode node = target_folder; node != null; node = node.getSuperTagNode())
					inSource |= node.equals(source_folder);
				
				if(inSource) {
					event.detail = DND.DROP_NONE;
				} else if (!target_folder.getEmailAccountKey().equals(source_folder.getEmailAccountKey()) && !target_folder.isLocalFolder()) {
					event.detail = DND.DROP_NONE;
				} else if (target_folder.isNoSelect()) {
					event.detail = DND.DROP_NONE;
				} else if (event.detail == DND.DROP_NONE) {
					event.detail = DND.DROP_MOVE;
				}
				
				
				
			}
			
			this.determined_target = target;
			
		} else if (drag_type == DRAG_TYPE.MAIL_LIST) {
			List<?> mail_list = (List<?>)source_object;
			// Only the first mail's account is checked; dragEnter has already refused lists whose
			// mails belong to more than one account.
			DO_Mail mail = (DO_Mail) mail_list.get(0);
			
			
			Object target = determineTarget(event);
			
			
			if(target instanceof DO_TagNode) {
				DO_TagNode folder = (DO_TagNode) target;
				if(!mail.getEmailAccountKey().equals(folder.getEmailAccountKey()) && !folder.isLocalFolder()) {
					event.detail = DND.DROP_NONE;
				} else if (event.detail == DND.DROP_NONE) {
					event.detail = DND.DROP_MOVE;
				}
			} else {
				event.detail = DND.DROP_NONE;
			}
			
			this.determined_target = target;
		}
		
		// Called last, so ViewerDropAdapter sees the detail chosen above.
		super.dragOver(event);
	}
	
	@Override
	public void dragLeave(DropTargetEvent event) {
		// Puts back the expansion saved in dragEnter.
		viewer.setExpandedElements(expandedElements);
	}
}
