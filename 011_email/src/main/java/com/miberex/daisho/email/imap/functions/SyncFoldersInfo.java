/*
 * Reconciles an account's IMAP folder tree with its local tag nodes in two passes over one store.
 * The first pass walks the server's subscribed folders, adding unknown ones locally and carrying
 * local renames and deletions to the server. The second pass walks the account's subscribed tag
 * nodes, creating locally modified ones on the server and dropping local nodes whose folder no
 * longer exists there. The account and store are set by startSync before either pass runs, and
 * both passes persist nodes through the shared folder handler singleton.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_FolderAttribute_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_FolderAttribute;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.IMAPFolderHandler;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.URLName;

import org.apache.log4j.Logger;

public class SyncFoldersInfo {
    private static final Logger log = Logger.getLogger(SyncFoldersInfo.class);
    /**
     * Shared singleton; the node and folder-attribute handlers below are taken from it once, at
     * class initialization.
     */
    private final static IMAPFolderHandler proc = IMAPFolderHandler.getInstance();
    private final static DH_TagNode_Handler nodeHandler = proc.getNodeHandler();
    private final static DH_FolderAttribute_Handler foldeAttrHandler = proc.getFolderAttrHandler();
    
    /**
     * Set at the start of startSync and read by both passes and every helper below.
     */
    private DO_EmailAccount account;
    private IMAPStore iStore;
        
    //=======================================
    // Synchronize the folders between  Server and Client
    //=======================================
    public boolean startSync(Store store, DO_EmailAccount account){
        this.account = account;
        // Only IMAP stores are handled; any other store returns false before the store field is
        // set.
        if(!(store instanceof IMAPStore))
            return false;
        
        this.iStore = (IMAPStore)store;
        // The server pass runs first so that a locally renamed node is renamed on the server and
        // has its modified flag cleared before the client pass, which would otherwise create it as
        // a new server folder. A failed pass skips the rest and is only logged.
        try {
            if(!fromServerToClient())
                throw new Exception("Sync from DAISHO to Server is failed"); //$NON-NLS-1$
            
            if(!fromClientToServer())
                throw new Exception("Sync from Server to DAISHO is failed"); //$NON-NLS-1$
            
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return false;
    }
    
    
    
    //=======================================
    // Synchronize the folders from Server to Client
    //=======================================
    private boolean fromServerToClient() throws MessagingException {
        // Only subscribed folders are listed, with "*" matching every level of the hierarchy, so
        // unsubscribed server folders are never imported here.
        Folder[] folders = iStore.getDefaultFolder().listSubscribed("*"); //$NON-NLS-1$
        
        for(Folder folder: folders){
            // Matching is by full name; a folder renamed only locally is found again through its
            // URL, which keeps the old server name until the rename reaches the server.
            DO_TagNode localTagNode = account.getFolderWithFullName(folder.getFullName());
            if(localTagNode == null)
                localTagNode = nodeHandler.getTagNode(folder.getURLName().toString());
           
            //=======================================
            // Add the folder to local if it doesn't existed
            //=======================================
            if(localTagNode == null){
                if(!folder.exists())
                    continue; // a subfolder listed before its folder's rename above moved with it
                // A failure to add ends the whole pass with false, leaving the remaining folders
                // unvisited.
                if(!addNewFolder(folder))
                    return false;
                continue;
            }
                
            //=======================================
            // Update folders on server only if modified locally
            //=======================================
            if(localTagNode.isModifiedLocally())
                if(!updateFolderOnServer(localTagNode, folder))
                    return false;
        }
        return true;
    }
    
  //=======================================
    // Synchronize the folders from Client to Server
    //=======================================
    private boolean fromClientToServer() throws MessagingException {
         // Runs after the server pass, so nodes renamed there already carry their new URL and a
         // cleared modified flag.
         List<DO_DaishoObject> objList = account.getAllSubscribedTagNodes();
            
        for(DO_DaishoObject obj: objList){
            if(!(obj instanceof DO_TagNode))
                continue;
        
            DO_TagNode node = (DO_TagNode)obj;
            //=======================================
            // If the node is modified locally, create the node on the server
            //=======================================
            if (node.isModifiedLocally()){
                String fullName = node.getFullName();
                Folder folder = iStore.getFolder(fullName);
                // Any creation failure ends the pass with false.
                if(!createNewFolderOnServer(node, folder))
                    return false;
            }else{
                //Find out if the folder node is in the server
                
                String urlNameString = node.getURLName();
                // Unmodified nodes are looked up by their stored URL, not their full name. A
                // folder missing on the server means it was removed there, so the local node and
                // its mail links are dropped.
                URLName urlName = new URLName(urlNameString);
                Folder folder = iStore.getFolder(urlName);
                if(!folder.exists())
                {
                    //Delete the tagNode and its relationship from all the relevant Mails
                    updateMailsAndRemoveFolder(node);
                }
            }  
         }
        return true;
    }
 
    //=======================================
    // Create New Folder On Server and update the local folder
    //=======================================
    private boolean createNewFolderOnServer(DO_TagNode local_folder, Folder folder){
        // Creates a folder that can hold both messages and subfolders and copies the local
        // subscription state. It then records the server URL and clears the modified flag before
        // persisting. Any exception is logged and reported as false.
        try {
            String newFullName = local_folder.getFullName();
            Folder newServerFolder = iStore.getFolder(newFullName);
            newServerFolder.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
            newServerFolder.setSubscribed(local_folder.isSubscribed());
            local_folder.setURLName(newServerFolder.getURLName().toString());
            local_folder.setModifiedLocally(false);
            proc.storeIMAPTagNode(local_folder);
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return false;
    }
    
    //======================================
    // Rename or delete folder on server and apply the same changes on the local side
    //======================================
    private boolean updateFolderOnServer(DO_TagNode localTagNode,
            Folder folder) {
        try {
            // A full name that differs from the server's is treated as a local rename. Example: a
            // node renamed to "Work/B" while the server still lists "Work/A" leads to renameTo
            // from "Work/A" to "Work/B".
            if(!localTagNode.getFullName().equals(folder.getFullName())){    
                String newFullName = localTagNode.getFullName();
                Folder newServerFolder = iStore.getFolder(newFullName);
                // A refused rename returns false, which aborts the server pass.
                if(!folder.renameTo(newServerFolder))
                    return false;
                newServerFolder.setSubscribed(localTagNode.isSubscribed()); // a rename drops the server's subscription
                
                // renameTo leaves the old folder object on the old name, so the URL comes from
                // newServerFolder.
                localTagNode.setURLName(newServerFolder.getURLName().toString());
                localTagNode.setModifiedLocally(false);
                proc.storeIMAPTagNode(localTagNode);
                // Subfolders move with the renamed folder on the server, so their stored URLs and
                // subscriptions are refreshed recursively here.
                moveSubFolders(localTagNode);
                // A deletion below must act on the folder under its new name.
                folder = newServerFolder;
            }
            
            // Deletion runs after any rename. delete(true) removes the folder together with its
            // subfolders, and the local node is removed only when the server delete succeeds.
            if(localTagNode.isMarkedAsIMAPDeleted()){
                if(folder.delete(true)){
                    proc.deleteIMAPTagNode(localTagNode);
                    return true;
                }
                return false;
            }
            return true;
        } catch (Exception e) {
           log.error(e.getMessage(),e);
        }
        return false;
    }
    
    /** The subfolders moved with a renamed folder: each gets its new URL and keeps its subscription. */
    private void moveSubFolders(DO_TagNode node) throws MessagingException {
        // Recursion is depth first, so every descendant, not only direct children, gets its URL
        // rebuilt from its local full name.
        for (DO_TagNode sub : node.getSubTagNodes()) {
            Folder subFolder = iStore.getFolder(sub.getFullName());
            subFolder.setSubscribed(sub.isSubscribed());
            sub.setURLName(subFolder.getURLName().toString());
            proc.storeIMAPTagNode(sub);
            moveSubFolders(sub);
        }
    }

    //=====================================
    // Add a new local folder
    //=====================================
    
    private DO_TagNode createNewFolderForSync(Folder folder) {
        try{
            // startSync only proceeds with an IMAPStore, whose folders this cast expects; a failed
            // cast is logged and yields null.
            IMAPFolder imapFolder = (IMAPFolder) folder; 
            DO_TagNode node =proc.createIMAPTagNode(imapFolder.getName(), false);
            node.setFullName(imapFolder.getFullName());
            node.setURLName(imapFolder.getURLName().toString());
            // Attributes are linked before the noselect check below decides whether the node is
            // hidden.
            setAttributes((IMAPFolder)folder, node);
            node.setIsImap(true);
            node.setEmailAccount(account);
            // Every node built here is marked subscribed, including parents created on demand by
            // addNewFolder.
            node.setIsSubscribed(true);
            if(node.isNoSelect())
                node.setHidden(true);
            else
                node.setHidden(false);
            proc.storeIMAPTagNode(node);
            return node;
        }catch(Exception e){
            log.error(e.getMessage(),e);
        }
        // Null on any failure; addNewFolder turns that into false.
        return null;
    }
    
   
    private boolean addNewFolder(Folder folder) {
      try{
          DO_TagNode node = createNewFolderForSync(folder);
          if(node == null)
              return false;
          
          //Get its parent and store it in local storage
          Folder parentFolder = folder.getParent();
          // The root folder has an empty name, so top-level folders get no parent link.
          if(parentFolder != null && !parentFolder.getName().isEmpty()){
              DO_TagNode parentNode = nodeHandler.getTagNode(parentFolder.getURLName().toString());
            
              // A parent not yet stored locally, for example an unsubscribed "Archive" above a
              // subscribed "Archive/Old", is created here so the child can hang under it. If that
              // creation returns null, the next line throws and the catch turns the failure into
              // false.
              if(parentNode == null || !(parentNode instanceof DO_TagNode)){
                  parentNode = createNewFolderForSync(parentFolder);              
              }
              
              parentNode.addSubTagNode(node);
          }
          
          return true;
      }catch(Exception e){
          log.error(e.getMessage(),e);
      }
      return false;
    }
    
    /**
     * Detaches the node and its tag from each linked mail before the node itself is deleted; the
     * result is always true.
     */
    private boolean updateMailsAndRemoveFolder(DO_TagNode node){
        DO_Tag tag = (DO_Tag)node.getTag();
        List<DO_DaishoObject> objList = node.getMails();
        
        for(DO_DaishoObject obj: objList){
            if(!(obj instanceof DO_Mail))
                continue;
            DO_Mail mail = (DO_Mail)obj;
            mail.removeTagNode(node);
            mail.removeTag(tag);
        }
        
        proc.deleteIMAPTagNode(node);
        return true;
    }
      
    private void setAttributes(IMAPFolder folder, DO_TagNode node) {
        try {
            // Each IMAP attribute string is mapped to a shared attribute object, created the first
            // time it is seen, and linked to the node. A failure stops the loop and is only
            // logged, so links made before it stay in place.
            String[] folderAttrs = folder.getAttributes();
            for(String folderAttr: folderAttrs){
                DO_FolderAttribute attr = foldeAttrHandler.getAttribute(folderAttr);
                if(attr == null)
                    attr = proc.createNewFolderAttribute(folderAttr);
                
                proc.addNewTagNodeFolderRelationship(attr, node);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
    }
    
}
