/*
 * Synchronizes one local folder node with its IMAP folder by comparing UID ranges. sync rebuilds
 * the shared UID pool, reads the server's next UID, fetches recent messages, re-appends locally
 * moved mails to the server and may migrate the account. It then marks local UIDs missing on the
 * server and starts fetch workers for the UID gap the local side lacks. Finally it sets both
 * stored UID marks to the server's next UID and persists the node on the display thread. The
 * counters and serverUIDNext_current are instance state shared by these steps and their workers,
 * and SyncMessageMain builds a fresh instance for each folder.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Mail_Relationship;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.email.imap.IMAPFolderHandler;
import com.miberex.daisho.email.imap.MailService;
import com.miberex.daisho.email.imap.UIDPool;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.search.FlagTerm;
import javax.mail.search.MessageIDTerm;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Synchronizes the messages of a single folder between the local store
 * and the IMAP server by comparing UIDs.
 */
public class SyncMessage {
    private static Logger log = Logger.getLogger(SyncMessage.class);
    
    private final static DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler.getInstance();
    private final static DH_TagNode_Handler node_handler = DH_TagNode_Handler.getInstance();
    private final static IMAPFolderHandler proc = IMAPFolderHandler.getInstance();

    
    private final static MailService mailService = MailService.getInstance();
    private final static EmailPreferenceStore store = EmailPreferenceStore.getInstance();
    /**
     * Read once at class load. sync compares folder names against it case-insensitively to decide
     * whether to run the migration.
     */
    private final static String DEFAULT_INBOX_NAME = store.getDefaultInboxName();
    
    //Local UID pool
    private static UIDPool uidPool = UIDPool.getInstance();
    /**
     * Matches messages with the RECENT flag set; getRecentMessages uses it to pick new arrivals.
     */
    private final FlagTerm flagTerm = new FlagTerm(new Flags(Flags.Flag.RECENT), true);
    
    /**
     * Upper bound on the number of fetch workers started by fetching and by the recount in
     * syncOldMessages.
     */
    private static int MAX_THREAD_SIZE = 3;
    /**
     * Number of UIDs per worker when sizing. Example: 25 missing UIDs give ceil(25/10) = 3
     * workers.
     */
    private static long THREAD_FETCH_SIZE = 10;
   
    private Store storeInProcessing;
    private DO_EmailAccount accountInProcessing;
    
    /**
     * Created on the first batch of recent messages and reused by this instance afterwards.
     */
    private GetAndStroreNewMessages newMessageGetter;
    
    private SubMonitor monitor;
    private boolean hasNewMessage = false;
    
    //========================================
    // This values are only used as temporary life-long connection values
    //========================================
    private AtomicLong uidPointer;
    /**
     * Shared with the workers started by fetching, together with uidPointer; both are replaced on
     * each fetching call.
     */
    private AtomicInteger incomingCounter;
    /**
     * The server's UIDNEXT read at the start of sync. fetching counts down from one below it, and
     * sync stores it as both UID marks at the end.
     */
    private long serverUIDNext_current;
    
    /**
     * Persists the folder node when posted to the SWT display thread through asyncExec.
     */
    private class StoreFolder implements Runnable{
        private final DO_TagNode nodeForStoring;
        
        public StoreFolder(DO_TagNode nodeForStoring){
            this.nodeForStoring = nodeForStoring;
        }
        @Override
        public void run() {
             proc.storeIMAPTagNode(nodeForStoring, false);
        }
        
    }
    
    public SyncMessage(Store store, DO_EmailAccount account, SubMonitor monitor){
        assert store != null;
        assert account != null;
        this.storeInProcessing = store;
        this.accountInProcessing = account;
        // Splits the given monitor into 100 units, of which getRecentMessages and
        // syncNewIncomingToServer each take 50.
        this.monitor = SubMonitor.convert(monitor, 100);
    }
    
    
    
    /**
     * An exception in any step is logged and ends the sync, so the later steps and the UID-mark
     * update are skipped.
     */
    public void sync(DO_TagNode local_folder){
        assert local_folder != null;
        
        try {
             //=======================================================================
             // Step 1: Rebuilds the UID pool for comparison on the tagnode and mails;
             //=======================================================================
             uidPool.rebuild();
              
             //=======================================================================
             // Step 2: Get the server folder and its next UID
             //=======================================================================
             IMAPFolder folderInProcessing = 
                        (IMAPFolder) this.storeInProcessing.getFolder(
                                        new URLName(local_folder.getURLName()));
             // Read before the folder is opened, so it bounds what this run treats as present.
             // Messages arriving later get UIDs at or above it and are left for the next sync.
             serverUIDNext_current = folderInProcessing.getUIDNext();
             
           
             getRecentMessages(local_folder, folderInProcessing);
             // Runs after recent messages are fetched and before syncOldMessages. It covers local
             // UIDs from UIDNextServer to UIDNextLocal - 1.
             syncNewIncomingToServer(local_folder, folderInProcessing);
           
            //=========================================
            // Migrate the account after a type change
            //=========================================
             if(accountInProcessing.isTypeChanged() && accountInProcessing.isIMAP() &&
                     local_folder.getName().equalsIgnoreCase(DEFAULT_INBOX_NAME)){
                 Migration migration = new Migration(accountInProcessing);
                 // Runs only for an IMAP account whose type changed, and only while syncing the
                 // default inbox.
                 migration.execute(monitor);
             }
             
           
             syncOldMessages(local_folder, folderInProcessing);
          
             //=========================================
             // All the message are synchronized with set the following uid
             // Higher range: Only Mail that UID > uidNextLocal && UID <= uidNextServer need to be applied local changes
             //=========================================
             local_folder.setUIDNextLocal(serverUIDNext_current);
             // Both marks get the same value, so the range syncNewIncomingToServer asks for next
             // time (UIDNextServer to UIDNextLocal - 1) ends below its start until one mark moves.
             local_folder.setUIDNextServer(serverUIDNext_current);
             local_folder.setLastSyncDate(new GregorianCalendar());
             // Node persistence is posted to the SWT display thread, and the call returns without
             // waiting for it.
             Display.getDefault().asyncExec(
                     new StoreFolder(local_folder));
           
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    

    private void getRecentMessages(final DO_TagNode nodeInProcessing,final IMAPFolder folderInProcessing){
        SubMonitor getNewMessageMonitor = monitor.newChild(50);
        try{
            // Opened read-write; close(true) in the finally block expunges deleted messages.
            folderInProcessing.open(Folder.READ_WRITE);
            if(folderInProcessing.hasNewMessages()){
                Message[] newMessages = folderInProcessing.search(flagTerm);
                if(newMessages.length != 0 && newMessages != null){
                    if(newMessageGetter == null)
                        newMessageGetter = new GetAndStroreNewMessages(accountInProcessing);
                    
                    newMessageGetter.store(nodeInProcessing, folderInProcessing, newMessages, getNewMessageMonitor);
                    // Set only when a non-empty batch of recent messages was handed to the getter.
                    hasNewMessage = true;
                }
            }else{
                // With no new messages, this monitor share is completed at once under a status
                // name.
                getNewMessageMonitor.setTaskName(Messages.getString("SyncMessage.3") + nodeInProcessing.getName()); //$NON-NLS-1$
                getNewMessageMonitor.done();
            }
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }finally{
            try {
                folderInProcessing.close(true);
            } catch (MessagingException e) {
               log.error(e.getMessage(),e);
            }
        }
    }
    
    private void syncOldMessages(DO_TagNode local_folder, IMAPFolder server_folder){
       try{
          try{
              // The folder is reopened here because getRecentMessages closed it; the outer finally
              // closes it without expunging.
              if(!server_folder.isOpen())
                  server_folder.open(Folder.READ_WRITE);
          
              // Read before fetching runs, so the recount below uses the mark from the start of
              // this sync.
              long localUIDNext = local_folder.getUIDNextLocal();
                 
              //=======================================
              // Step 1: Get the local uid Pool
              //=======================================
              UIDPool.UIDTable uidTable = uidPool.getUIDTable(local_folder);
                 
              Set<Long> keySet = uidTable.getUIDSet();
                 
              //=======================================
              // Step 2: Remove all the 0 from key set.
              //=======================================           
              cleanKeySet(keySet);
                 
              if(keySet != null){
                 //=======================================
                 // Step 3: Convert Set<Long> into LongArray;
                 //=======================================
                 Long[] uidObjects = new Long[keySet.size()];
                 // Converted to primitives because getMessagesByUID takes a long array. Its result
                 // lines up index by index with uids.
                 keySet.toArray(uidObjects);
                 long[] uids = new long[uidObjects.length];
                 for(int i = 0; i < uids.length;i++){
                     uids[i] = uidObjects[i].longValue();
                 }
                     
                 //=======================================
                 // Step 4: Check if all the message in local pool in server
                 //=======================================
                 Message[] messages = server_folder.getMessagesByUID(uids);
                 //=======================================
                 // Step 5: Mark all the missing messages as removed from the folder
                 //=======================================
                 for(int i = 0; i < uids.length; i++){
                     // A null slot means the server no longer has that UID, so the local link is
                     // marked as removed rather than deleted.
                     if(messages[i] == null)
                         node_mail_handler.markRemovedFromFolder(local_folder, uids[i], true);
                 }
                 
                 //=======================================
                 // Step 6: Fetch the new messages from last time or last record log
                 //=======================================
                 fetching(local_folder, server_folder);
             }
             
             //=========================================================================================================
             // Compare and recheck the message count
             if(node_mail_handler.getMailCount(local_folder, localUIDNext) != 
                                                  server_folder.getMessageCount() && !mailService.hasBulkTaskRefistered()){
                 // Reached only when getMailCount for localUIDNext differs from the server's
                 // message count and no bulk task is registered.
                 log.info("Local Folder and Server Folder are not consistent. Start Rechecking"); //$NON-NLS-1$
                 
                 // Queues the UIDs of every server message numbered 1 to localUIDNext - 1 that
                 // still exists. Example: localUIDNext 50 queues the existing UIDs among 1..49.
                 Message[] messages = server_folder.getMessagesByUID(1, localUIDNext-1);
                 LinkedBlockingQueue<Long> fetching_queue = new LinkedBlockingQueue<Long>();
                 for(Message message: messages){
                     long messageUID =  server_folder.getUID(message);
                     fetching_queue.add(messageUID);
                 }
                 
                 //create the fetch workers
                 for(int i = 0; i < MAX_THREAD_SIZE; i ++){
                     // MAX_THREAD_SIZE workers are constructed, all sharing the one queue.
                     @SuppressWarnings("unused")
                     FetchWorker worker = new FetchWorker(accountInProcessing, local_folder, fetching_queue);
                 }
             }
                
          }catch(MessagingException e){
              e.printStackTrace();
              // Messaging errors are rethrown unchecked, so sync's catch logs them and skips the
              // UID-mark update.
              throw new RuntimeException(e);
          }
       }finally{
           if(server_folder.isOpen())
               try {
                   server_folder.close(false);
               } catch (MessagingException e) {
                   e.printStackTrace();
               }
       }
    }

    /**
     * Removes UID 0 entries, which are not valid IMAP UIDs, before the set reaches
     * getMessagesByUID.
     */
    private void cleanKeySet(Set<Long> keySet) {
        for(Iterator<Long> itr = keySet.iterator(); itr.hasNext();){
            Long value = itr.next();
            if(value.longValue() == 0)
                itr.remove();
        }
    }
    
    
    
    private void fetching(DO_TagNode local_folder,
            IMAPFolder server_folder) {
        
        //Prepare for the thread size
        uidPointer = new AtomicLong(serverUIDNext_current-1); //-1 will be to the last message
        
        // Workers are sized by the gap between the local mark and the server's next UID, and a gap
        // of zero or less starts none. Example: marks 100 and 125 give 3 workers, which the cap
        // below leaves at 3.
        int threadSize = getThreadSize(local_folder.getUIDNextLocal(), serverUIDNext_current);
        if(threadSize <= 0) return;
        
        incomingCounter = new AtomicInteger(0);
        // Capped at MAX_THREAD_SIZE, however large the gap.
        threadSize = Math.min(MAX_THREAD_SIZE, threadSize);
        log.info("Fetching Thread Size: " + threadSize); //$NON-NLS-1$
        
        for (int i = 0; i < threadSize; i++) {
            @SuppressWarnings("unused")
            FetchMessagesRunnable worker = new FetchMessagesRunnable(
                    this.accountInProcessing, local_folder, uidPointer, incomingCounter
                    );
        }
    }

    private void syncNewIncomingToServer(final DO_TagNode nodeInProcessing, 
                                        IMAPFolder folderInProcessing) {
        SubMonitor newMessageToServerMonitor = monitor.newChild(50);
        try{
            // Selects the local mails whose UIDs lie from UIDNextServer to UIDNextLocal - 1, the
            // range this step pushes to the server.
            List<DO_Mail> mails = node_mail_handler.getMailsByUID(nodeInProcessing, nodeInProcessing.getUIDNextServer(), nodeInProcessing.getUIDNextLocal() - 1);
            newMessageToServerMonitor.setWorkRemaining(mails.size());
            for(DO_Mail mail: mails){
                SubMonitor mailMonitor = newMessageToServerMonitor.newChild(1);
                mailMonitor.setTaskName("Applying Local Changes On Server...");
                
              //This step is to resend all the new mails to server. All the mails that has a to server relationship
              //has a previous folder and delete the relationship 
                 String messageId = mail.getMessageId();
                 // Each relationship marked deleted points back to a folder the mail was moved
                 // from, where the message is looked up by its Message-ID.
                 List<DO_DaishoObject> relations = node_mail_handler.getRelationshipsToRightKeyMarkedAsDeleted(mail.getPrimaryKey());
            
                 for(DO_DaishoObject obj: relations){
                    DO_TagNode_Mail_Relationship relation = (DO_TagNode_Mail_Relationship)obj;
                    PrimaryKey previousFolderKey = relation.getKeyLeft();
                    DO_TagNode previousFolder = 
                                            (DO_TagNode)node_handler.getOne(previousFolderKey);
           
                    // A missing previous node or URL throws here; the catch below rethrows it and
                    // the sync is aborted.
                    URLName urlName = new URLName(previousFolder.getURLName());
                    IMAPFolder previousFolderOnServer = (IMAPFolder)storeInProcessing.getFolder(urlName);
                    MessageIDTerm idTerm = new MessageIDTerm(messageId);
                
                    previousFolderOnServer.open(Folder.READ_ONLY);
                    try{
                    Message[] searchResult = previousFolderOnServer.search(idTerm);
                    // Only the first previous folder holding the message-id is used. That folder
                    // is closed after the append.
                    if(searchResult.length > 0){
                        //Append new message to server, and get the new uid
                        AppendUID[] appenduids = folderInProcessing.appendUIDMessages(searchResult);
                        assert appenduids.length == 1;
                        // The local mail takes the UID the server assigned to the appended copy.
                        node_mail_handler.updateUID(mail, nodeInProcessing, appenduids[0].uid);
                        break;
                    }else
                        previousFolderOnServer.close(false);
                    }finally{
                        if(previousFolderOnServer.isOpen())
                            previousFolderOnServer.close(false);
                    }
                 }
            }
        }catch(Exception e){
            log.error(e.getMessage(),e);
            // Rethrown so that sync aborts before syncOldMessages and before the UID marks are
            // updated.
            throw new RuntimeException(e);
        }finally{
            newMessageToServerMonitor.done();
        }
    }
    
    private int getThreadSize(long localUIDNext, long serverUIDNext){
        
        // The UID gap is cast to int. Marks 100 and 125 give 25 messages and ceil(25/10) = 3,
        // while an equal or reversed pair gives -1.
        int message_count = (int)(serverUIDNext - localUIDNext);
        if(message_count > 0){
            double _count = (double)message_count;
            double _fetchSize = (double)THREAD_FETCH_SIZE;
            double sizeInDouble = Math.ceil(_count/_fetchSize);
            return (int)sizeInDouble;
        }else
            return -1;
    }
    
    /**
     * True once getRecentMessages has stored a batch; SyncMessageMain reads it after each folder.
     */
    public boolean hasNewMessage(){
        return this.hasNewMessage;
    }
}
