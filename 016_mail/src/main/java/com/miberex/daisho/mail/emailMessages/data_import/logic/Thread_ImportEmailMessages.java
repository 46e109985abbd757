/*
 * Runs as a background thread that reads mail items from chosen Outlook folders through the
 * Outlook connector and turns each one into Daisho mail, attachment and external-mapping objects.
 * It passes them on one mail at a time through an Exchanger, together with the tags that match the
 * mail's folder path. run drives everything in order: it optionally loads earlier import mappings
 * for duplicate checks, expands the folder list with subfolders, reads the localized names of
 * Outlook's default folders and counts messages for the progress bar. Then, for each folder, it
 * creates tags and tag nodes mirroring the path before converting and exchanging the mails. The
 * folder, folderID, iterator and currentFolderPath fields are scratch state that several helpers
 * overwrite in turn, UI updates go through Display.asyncExec, and a null exchange marks the end of
 * the stream.
 */
package com.miberex.daisho.mail.emailMessages.data_import.logic;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.interfaces.E_Mail_Flag;
import com.miberex.daisho.core.interfaces.E_Mail_Importance;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.emailMessages.data_import.wizard.WP_EmailMessages_Importing;
import com.miberex.daisho.mail.interfaces.E_EmailMessagesDefaultFolders;
import com.miberex.daisho.mail.obj.Daisho_OutlookAttachment;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.Daisho_OutlookMailMessage;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.miberex.daisho.mail.utils.OutlookSecurityUtil;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsCollection;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolderID;
import com.moyosoft.connector.ms.outlook.item.FlagIcon;
import com.moyosoft.connector.ms.outlook.item.FlagStatus;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemsCollection;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.item.SensitivityType;
import com.moyosoft.connector.ms.outlook.mail.BodyFormat;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.moyosoft.connector.ms.outlook.recipient.MailRecipientType;
import com.moyosoft.connector.ms.outlook.recipient.OutlookMailRecipient;
import com.moyosoft.connector.ms.outlook.recipient.OutlookRecipient;
import com.moyosoft.connector.ms.outlook.recipient.RecipientsCollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * Apart from the runnables handed to Display.asyncExec, all work happens on this thread, which
 * blocks at each exchange until the receiving side takes the pair.
 */
public class Thread_ImportEmailMessages extends Thread{
	
	private Logger log = Logger.getLogger(Thread_ImportEmailMessages.class);
	
	private WP_EmailMessages_Importing wizardPage;
	private Display display;
	
	/**
	 * Folders the user picked; run copies them into finalFolders, so this input list is never
	 * extended.
	 */
	private ArrayList<Daisho_OutlookFolder> folders;
	/**
	 * Working list of folders to import: the picked folders followed by the subfolders added by
	 * checkSubfolders, each unique by path, entry id and store id together.
	 */
	private ArrayList<Daisho_OutlookFolder> finalFolders;
	private Outlook outlookApplication;
	
	private boolean checkForDuplicates;
	/**
	 * Names of known tags, loaded once on the first checkTagExistance call and extended as tags
	 * are created; comparisons against it ignore case.
	 */
	private ArrayList<String> allTags;
	/**
	 * Tag cache whose contents depend on the last loader: user-defined tags only after
	 * createTagHierarchy, all tags after run's reload; generateDaishoMailObjects matches folder
	 * names against whatever was loaded last.
	 */
	private List<DO_DaishoObject> allTagObjects;
	private DO_Tag newTag;
	/**
	 * External-system record for this Outlook version; its key filters earlier mappings, and it is
	 * stored on every new mapping.
	 */
	private DO_ExternalSystem externalSystem;
	private static  DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	private static  DH_TagNode_Handler tagNodeHandler = DH_TagNode_Handler.getInstance();
	
	
	/**
	 * Hand-off to the receiving side: each exchange passes one mail's objects and tags and blocks
	 * until the other side also calls exchange; a null value signals the end.
	 */
	private Exchanger<Pair<List<DO_DaishoObject>, List<DO_Tag>>> exchanger;
	
	private boolean isDateLimited;
	private boolean getSubfolders;
	private boolean alterSecuritySettings;
	/**
	 * Lower bound of the date window, moved one day earlier by the constructor; the tests use
	 * strict after and before.
	 */
	private GregorianCalendar startDate;
	private GregorianCalendar endDate;
	
	/**
	 * Temporary folder in the working directory that receives saved attachments.
	 */
	private File parent;
	
	/**
	 * Scratch fields reused by run, getTotalNumberOfMessages, checkSubfolders and
	 * getDefaultFolderNames; each method sets them again before reading them.
	 */
	private OutlookFolderID folderID;
	private OutlookFolder folder;
	private ItemsIterator iterator;

	/**
	 * Path of the folder being processed, read by the log runnables posted to the UI thread.
	 */
	private String currentFolderPath;
	
	/**
	 * Kept as fields rather than locals so the anonymous log runnables can reach values that
	 * change with each mail.
	 */
	private String msgSubject;
	private Object msgDate;
	/**
	 * Suffix for the extra folders made when an attachment name is already taken in the temp
	 * folder; it starts at 1 and keeps growing for the life of the thread.
	 */
	private int conflict_counter;
	
	/**
	 * Localized names of Outlook's default folders, set by getDefaultFolderNames; a null name
	 * matches nothing, so a folder whose name could not be read is handled like a user folder.
	 */
	private String defaultInboxName;
	private String defaultSentName;
	private String defaultOutboxName;
	private String defaultDraftName;
	private String defaultTrashName;
	
	public Thread_ImportEmailMessages(
			Exchanger<Pair<List<DO_DaishoObject>, List<DO_Tag>>> exchanger, 
			OutlookObj outlookObj,
			WP_EmailMessages_Importing wizardPage, 
			Display display, 
			ArrayList<Daisho_OutlookFolder> folders, 
			boolean checkForDuplicates, 
			boolean isDateLimited, 
			GregorianCalendar startDate, 
			GregorianCalendar endDate, 
			boolean getSubfolders,
			boolean alterSecuritySettings){
		
		this.wizardPage = wizardPage;
		this.display = display;
		this.folders = folders;
		this.exchanger = exchanger;
		this.checkForDuplicates = checkForDuplicates;
		this.isDateLimited = isDateLimited;
		this.getSubfolders = getSubfolders;
		this.alterSecuritySettings = alterSecuritySettings;
		this.startDate = startDate;
		// The caller's own calendar object is moved back one day, so with strict after() a mail
		// from the start day still passes: a start at midnight of day D becomes midnight of day
		// D-1, and a mail at 08:00 on day D is after it.
		if(this.startDate != null)
			this.startDate.add(Calendar.DAY_OF_MONTH, -1);
		this.endDate = endDate;
		this.conflict_counter = 1;
		
		this.outlookApplication = outlookObj.getInstanceOfOutlook(true);
		// Resolves the external-system record for this Outlook version; it keys both the duplicate
		// lookup and every new mapping entry.
		externalSystem = ExternalSystem.getInstance(outlookObj.getOutlookVersion());
		
		// File.deleteOnExit runs in reverse order of registration and removes a directory only if
		// it is empty; attachments saved here are registered later, so they are deleted before
		// this folder.
		parent = new File("DaishoTempAttachments");
		parent.deleteOnExit();
		parent.mkdir();
	}

	/**
	 * Order matters: default folder names must be known before tags are built and mails are
	 * classified, and the progress maximum is posted before any mail is exchanged. A
	 * RuntimeException stops the remaining folders but still falls through to the null exchange,
	 * the security reset, the tag notification and the temp folder removal.
	 */
	public void run(){
		
		//if we check for duplicates then we need to construct the already available mails list
		List<DO_DaishoObject> mappedObjects = null;
		// Earlier mappings are loaded once, before any folder is read; if the query fails the list
		// stays null, which the duplicate branch below relies on.
		if(checkForDuplicates)
			mappedObjects = populateAlreadyImportedList();
		
		//we search for all the folders that we need to process. If the user also wants the subfolders too we add them all in the final list
		//after passing them all from the recursion process
		finalFolders = new ArrayList<Daisho_OutlookFolder>(folders.size());
		for(Daisho_OutlookFolder tempFolder : folders)
			finalFolders.add(tempFolder);
		
		//the recursion search
		if(getSubfolders){
			// Indexed loop because checkSubfolders appends to finalFolders while it runs; appended
			// subfolders are visited too, but their descendants were already added recursively, so
			// the path and id comparison drops them as repeats.
			for(int i = 0; i < finalFolders.size(); i++){
				checkSubfolders(finalFolders.get(i));
			}
		}
		
		OutlookSecurityUtil securityUtil = null;
		// Security prompts are turned off before any mail is read and turned back on only after
		// the final null exchange.
		if(alterSecuritySettings){
			securityUtil = OutlookSecurityUtil.getInstance(outlookApplication);
			securityUtil.disableSecurityWarning();
		}
		
		//we find the names of the default folders, since the user may have renamed them in Outlook
		getDefaultFolderNames();
		
		//for the progress bar we count the number of messages that will be imported in total
		getTotalNumberOfMessages();
		
		//for each folder we found we go in and start processing the mails
		try{
		for(Daisho_OutlookFolder currentFolder : finalFolders){
			
			currentFolderPath = currentFolder.getFolderPath();
			//for the log window
			display.asyncExec(new Runnable(){
				public void run(){
					wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.1") + currentFolderPath);
				}
			});
			
			// Folders are reopened by entry id and store id rather than kept as live Outlook
			// objects between passes.
			folderID = new OutlookFolderID(currentFolder.getFolderEntryId(), currentFolder.getFolderStoreId());
			folder = outlookApplication.getFolder(folderID);
			ItemsCollection items = folder.getItems();
			// This count includes non-mail items, which the loop below skips.
			final int msgsCount = items.size();
			
			//for the log window
			display.asyncExec(new Runnable(){
				public void run(){
					wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.2") + msgsCount + Messages.getString("Thread_ImportEmailMessages.3"));
				}
			});
			
			iterator = items.iterator();
			
			//tags are only created for folders that contain items
			if(iterator.getItemsCount() > 0)
				performTagCreation(currentFolderPath);
			
			//we re-read all the tags since the tag creation process is ended
			try {
				// Reloads all tags, not only user-defined ones, because createTagHierarchy left
				// only user-defined tags in this cache; on failure the previous list stays in
				// place.
				allTagObjects = tagHandler.getAll(DO_Tag_Type.getInstance());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			while(iterator.hasNext()){
				OutlookItem currentOutlookItem = iterator.nextItem();
				// Non-mail items are skipped here and were not counted for the progress bar
				// either.
				if(currentOutlookItem.getType().isMail()){
					OutlookMail currentOutlookMail = (OutlookMail)currentOutlookItem;
					
					//it is the condition that identifies if the mail is going to be imported based on the date range the user set if any.
					//Some mails may not have both possible dates so we check both.
					boolean dateLimitedCondition = isDateLimited &&
							((currentOutlookMail.getSentOn() != null && currentOutlookMail.getSentOn().after(startDate.getTime()))
								|| (currentOutlookMail.getReceivedTime() != null && currentOutlookMail.getReceivedTime().after(startDate.getTime())))
							&&
							((currentOutlookMail.getSentOn() != null && currentOutlookMail.getSentOn().before(endDate.getTime()))
									|| (currentOutlookMail.getReceivedTime() != null && currentOutlookMail.getReceivedTime().before(endDate.getTime())));
					// A mail passes when at least one of its sent or received times is after the
					// shifted start and at least one is before the end; the two tests may use
					// different times. A mail with neither time never passes while the range is
					// active.
					if(dateLimitedCondition || !isDateLimited){
						//we create an equivalent object of the outlook object
						Daisho_OutlookMailMessage currentOutlookMappedEmailMessage = produceEquivalentMailObject(currentOutlookMail, currentFolderPath);
						// null means conversion threw somewhere inside
						// produceEquivalentMailObject; such a mail is skipped without a log entry
						// here.
						if(currentOutlookMappedEmailMessage != null){
							if(checkForDuplicates){
								//if we are to check this equivalent object for duplicates then we check it against all the
								//equivalent_objects of the already imported objects and if the entry id matches then skip it
								//a list that failed to load counts every mail as already imported
								boolean exists = (mappedObjects == null);
								// Linear scan of every mapped entry for each mail; matching is by
								// Outlook entry id alone.
								for(int i = 0; !exists && i < mappedObjects.size(); i++){
									DO_ObjMappingExternal currentMappingEntry = (DO_ObjMappingExternal)mappedObjects.get(i);
									if(currentMappingEntry.getEntryRemotePrimaryId().equals(currentOutlookMappedEmailMessage.getEntryId())){
										exists = true;
										break;
									}
								}

								if(!exists){
									//if the message is not already imported then we convert it to Daisho's db objects and use
									//an exchanger to pass the objects using two lists (objects to store and the related tags of each mail)
									//to the other side of the exchanger
									Pair<List<DO_DaishoObject>, List<DO_Tag>> pairEntry = generateDaishoMailObjects(currentOutlookMappedEmailMessage);
									try {
										// Blocks until the other side exchanges; on an interrupt
										// only a stack trace is printed, that mail is not passed
										// on, and the loop continues.
										exchanger.exchange(pairEntry);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							else{
								//regardless any potential duplication, we convert it to Daisho's objects and pass them
								//through the exchanger in the same way
								Pair<List<DO_DaishoObject>, List<DO_Tag>> pairEntry = generateDaishoMailObjects(currentOutlookMappedEmailMessage);
								try {
									exchanger.exchange(pairEntry);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		
		}catch(RuntimeException ex){
			// Only logged; the end marker, the security reset and the cleanup below still run.
			log.error("Failed to import the email messages: " + ex);
		}
		//after we iterate to all the folders we notify the other side that we are at the end and pass a null entry
		//using again the exchanger
		try {
			// Sent even after a failure, so the receiving side always gets the end marker; the
			// value it hands back is ignored.
			exchanger.exchange(null);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(alterSecuritySettings && securityUtil != null){
			securityUtil.enableSecurityWarning();
		}
		
		//we notify the tag juggler that there are new tags available
		display.asyncExec(new Runnable(){
			public void run(){
				tagNodeHandler.startTypeListener_andNotifyForBulkUpdate(null);
			}
		});
		
		//we clear the temporary folder
		parent.delete();
		System.gc();
	}
	
	/**
	 * Does the actual tag creation mechanism for the user created categories
	 */
	private void performTagCreation(final String currentFolder) {
		// The path is split on backslashes and its first token is dropped, so it must hold at
		// least one token; for example \Account\Inbox\Projects gives [Inbox, Projects].
		int tempCounter = 0;
		StringTokenizer token = new StringTokenizer(currentFolder,"\\");
		String[] folderDividedPath = new String[token.countTokens() - 1];
		tempCounter = 0;
		token.nextToken();	// <Skip the first part of the folder path, this is the mail account name>
		while(token.hasMoreTokens()){
			folderDividedPath[tempCounter] = token.nextToken();
			tempCounter++;
		}
		// Tags must exist before nodes are built, because createTagHierarchy links each new node
		// to a tag found by name.
		checkTagExistance(folderDividedPath);
		
		//we pause the tag node notifications while the tag hierarchy is created
		tagNodeHandler.stopTypeListenerNotifications();
		createTagHierarchy(folderDividedPath);
		
		//we notify the tag juggler that there are new tags available
		display.asyncExec(new Runnable(){
			public void run(){
				tagNodeHandler.startTypeListener_andNotifyForBulkUpdate(null);
			}
		});
	}

	/**
	 * Checks if the name of the folder is one of the predefined folders in Outlook and skip the creation of the associated Tag
	 */
	private boolean getSkipTagCreation(String folderName){
		// Exact, case-sensitive comparison, unlike the tag-name matching elsewhere, which ignores
		// case.
		if(defaultInboxName != null && folderName.equals(defaultInboxName))
			return true;
		else if(defaultSentName != null && folderName.equals(defaultSentName))
			return true;
		else if(defaultOutboxName != null && folderName.equals(defaultOutboxName))
			return true;
		else if(defaultDraftName != null && folderName.equals(defaultDraftName))
			return true;
		else if(defaultTrashName != null && folderName.equals(defaultTrashName))
			return true;
		else
			return false;
	}
	
	/**
	 * It converts a predefined name from Outlook to a corresponded name used in Daisho
	 */
	private String getDaishoPredefNameForOutlook(String folderName){
		// Returns the empty string for any other name; createTagHierarchy compares the result only
		// against predefined tags.
		if(defaultInboxName != null && folderName.equals(defaultInboxName))
			return E_PredefinedTag.INBOX.getName();
		else if(defaultSentName != null && folderName.equals(defaultSentName))
			return E_PredefinedTag.SENT.getName();
		else if(defaultOutboxName != null && folderName.equals(defaultOutboxName))
			return E_PredefinedTag.OUTBOX.getName();
		else if(defaultDraftName != null && folderName.equals(defaultDraftName))
			return E_PredefinedTag.DRAFT.getName();
		else if(defaultTrashName != null && folderName.equals(defaultTrashName))
			return E_PredefinedTag.TRASH.getName();
		else
			return "";
	}
	
	/**
	 * Each lookup has its own try, so a failing folder leaves only its own name null. Each lookup
	 * also overwrites the shared folder field.
	 */
	private void getDefaultFolderNames(){
		
		try{
			folder = outlookApplication.getDefaultFolder(FolderType.INBOX);
			if(folder != null)
				defaultInboxName = folder.getName();
		}catch(Exception ex){
			log.error("Failed to get defaultInboxName");
		}
		
		try{
			folder = outlookApplication.getDefaultFolder(FolderType.OUTBOX);
			if(folder != null)
				defaultOutboxName = folder.getName();
		}catch(Exception ex){
			log.error("Failed to get defaultOutboxName");
		}
		
		try{
			folder = outlookApplication.getDefaultFolder(FolderType.DRAFTS);
			if(folder != null)
				defaultDraftName = folder.getName();
		}catch(Exception ex){
			log.error("Failed to get defaultDraftName");
		}
		
		try{
			folder = outlookApplication.getDefaultFolder(FolderType.SENT_MAIL);
			if(folder != null)
				defaultSentName = folder.getName();
		}catch(Exception ex){
			log.error("Failed to get defaultSentName");
		}
		
		try{
			folder = outlookApplication.getDefaultFolder(FolderType.DELETED_ITEMS);
			if(folder != null)
				defaultTrashName = folder.getName();
		}catch(Exception ex){
			log.error("Failed to get defaultTrashName");
		}
	}
	
	/**
	 * Walks every folder once before the import, using the same date test as run, so the maximum
	 * is the number of mails run will try to convert, including mails that are later skipped as
	 * duplicates or fail to convert. It leaves the shared folder fields pointing at the last
	 * folder.
	 */
	private void getTotalNumberOfMessages() {
		int totalCount = 0;
		for(Daisho_OutlookFolder currentFolder : finalFolders){
			currentFolderPath = currentFolder.getFolderPath();
			folderID = new OutlookFolderID(currentFolder.getFolderEntryId(), currentFolder.getFolderStoreId());
			folder = outlookApplication.getFolder(folderID);
			ItemsCollection items = folder.getItems();
			
			iterator = items.iterator();

			while(iterator.hasNext()){
				OutlookItem currentOutlookItem = iterator.nextItem();
				if(currentOutlookItem.getType().isMail()){
					OutlookMail currentOutlookMail = (OutlookMail)currentOutlookItem;
					boolean dateLimitedCondition = isDateLimited &&
							((currentOutlookMail.getSentOn() != null && currentOutlookMail.getSentOn().after(startDate.getTime()))
								|| (currentOutlookMail.getReceivedTime() != null && currentOutlookMail.getReceivedTime().after(startDate.getTime())))
							&&
							((currentOutlookMail.getSentOn() != null && currentOutlookMail.getSentOn().before(endDate.getTime()))
									|| (currentOutlookMail.getReceivedTime() != null && currentOutlookMail.getReceivedTime().before(endDate.getTime())));
					if(dateLimitedCondition || !isDateLimited){
						totalCount++;
					}
				}
			}
		}
		
		// Copied to a final local so the anonymous runnable can capture it.
		final int finalTotalCount = totalCount;
		display.asyncExec(new Runnable(){
			public void run(){
				wizardPage.setProgressMaximum(finalTotalCount);
			}
		});
		
	}

	/**
	 * Adds every descendant of the given folder, gathered recursively by processFoldersCollection,
	 * skipping any that is already listed with the same path, entry id and store id.
	 */
	private void checkSubfolders(Daisho_OutlookFolder currentDaishoOutlookFolder) {
		folderID = new OutlookFolderID(currentDaishoOutlookFolder.getFolderEntryId(), currentDaishoOutlookFolder.getFolderStoreId());
		folder = outlookApplication.getFolder(folderID);
		FoldersCollection tempChildFolders = folder.getFolders();
		ArrayList<Daisho_OutlookFolder> childFolders = processFoldersCollection(currentDaishoOutlookFolder.getFolderPath(),tempChildFolders);
		
		for(Daisho_OutlookFolder tempFold : childFolders){
			boolean located = false;
			for(Daisho_OutlookFolder finalFold : finalFolders){
				if(tempFold.getFolderPath().equals(finalFold.getFolderPath()) 
						&& tempFold.getFolderEntryId().equals(finalFold.getFolderEntryId()) 
						&& tempFold.getFolderStoreId().equals(finalFold.getFolderStoreId())){
					located = true;
					break;
				}
			}
			if(!located)
				finalFolders.add(tempFold);
		}
	}
	
	/**
	 * Builds each child path from parentPath, a backslash and the child's name, so children of
	 * Mailbox\Inbox become Mailbox\Inbox\Name; results are depth-first, with each folder listed
	 * before its own descendants.
	 */
	private ArrayList<Daisho_OutlookFolder> processFoldersCollection(String parentPath, FoldersCollection folders){
		ArrayList<Daisho_OutlookFolder> res = new ArrayList<Daisho_OutlookFolder>(10);
		for(int i = 0; i < folders.size(); i++){
			ArrayList<Daisho_OutlookFolder> temp = processFolder(parentPath + "\\", folders.get(i));
			for(Daisho_OutlookFolder tempFold :temp)
				res.add(tempFold);
		}
		return res;
	}
	
	private ArrayList<Daisho_OutlookFolder> processFolder(String parentPath, OutlookFolder folder){
		ArrayList<Daisho_OutlookFolder> res = new ArrayList<Daisho_OutlookFolder>(0);
		res.add(new Daisho_OutlookFolder(parentPath + folder.getName(), folder.getFolderId().getEntryId(), folder.getFolderId().getStoreId()));
		ArrayList<Daisho_OutlookFolder> temp = null;
		try {
			// A COM failure while reading children keeps the folder itself but leaves out its
			// subtree.
			if(folder.getFoldersCount() > 0)
				temp = processFoldersCollection(parentPath + folder.getName(), folder.getFolders());
		} catch (ComponentObjectModelException e) {
			e.printStackTrace();
		}
		if(temp != null){
			for(Daisho_OutlookFolder tempFold : temp)
				res.add(tempFold);
			return res;
		}
		else	
			return res;
	}
	
	/**
	 * Makes sure a tag exists for each user folder name in the path: default folder names are
	 * skipped, and the others are matched against the cached names ignoring case and created when
	 * absent, so "projects" and "Projects" share one tag.
	 */
	private void checkTagExistance(String[] folderDividedPath){
		// Loaded once per thread, then kept current by appending each tag created below.
		if(allTags == null){
			try {
				allTagObjects = tagHandler.getAll(DO_Tag_Type.getInstance());
				allTags = new ArrayList<String>(allTagObjects.size());
				for(DO_DaishoObject obj : allTagObjects){
					allTags.add(((DO_Tag)obj).getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Listener notifications are paused while tags are stored one by one, and resumed on the
		// UI thread with a single bulk update.
		tagHandler.stopTypeListenerNotifications();
		for(String folderName : folderDividedPath){
			boolean exists = false;
			boolean predefined = getSkipTagCreation(folderName);
			
			if(!predefined){
				for(String tagName : allTags){
					if(folderName.equalsIgnoreCase(tagName)){
						exists = true;
						break;
					}
				}
			}
			
			if(!exists && !predefined){
				newTag = DO_Tag_Type.getInstance().createNewObj();
				newTag.setName(folderName);
				try {
					// A failed store is only printed, and the name is not cached, so a later path
					// with the same folder name tries again.
					tagHandler.store(newTag, null);
					allTagObjects.add(newTag);
					allTags.add(folderName);
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			}
		}
		display.asyncExec(new Runnable(){
			public void run(){
				tagHandler.startTypeListener_andNotifyForBulkUpdate(null);
			}
		});
	}

	/**
	 * Finds the deepest chain of existing tag nodes that matches the path from the top, then
	 * creates nodes for the remaining parts. For example, with [Projects, Alpha] and a main node
	 * Projects that has no children, Projects is consumed, the child list is empty, and Alpha is
	 * created under Projects.
	 */
	private void createTagHierarchy(String[] folderDividedPath) {
		try {
			// Replaces the cache with user-defined tags only; the node builder below looks up tags
			// in this list.
			allTagObjects = tagHandler.getAllUserDefined();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		@SuppressWarnings("unchecked")
		List<DO_DaishoObject> superTags = new ArrayList<DO_DaishoObject>(tagNodeHandler.getAllMainTagNodes());
		
		ArrayList<String> folders = new ArrayList<String>(folderDividedPath.length);
		for(String pathPart : folderDividedPath)
			folders.add(pathPart);
		
		// A leading default folder name is dropped before matching, since checkTagExistance never
		// creates tags for default folders.
		if(getSkipTagCreation(folders.get(0))){
			folders.remove(0);
		}
		
		DO_TagNode currentTagNode = null;
		
		// Each match consumes one path part and steps down into that node's children; an empty
		// level or a miss ends the walk.
		while(folders.size() > 0){
			boolean found = false;
			if(superTags.size() > 0){
				for(DO_DaishoObject obj : superTags){
					currentTagNode = (DO_TagNode)obj;
					//we compare the tagnode name with the String
					if((currentTagNode.getTag().getName().equalsIgnoreCase(folders.get(0))) || ((currentTagNode.getTag().isPredefined()) && (currentTagNode.getTag().getName().equalsIgnoreCase(getDaishoPredefNameForOutlook(folders.get(0))))) ){
						folders.remove(0);
						superTags = new ArrayList<DO_DaishoObject>(currentTagNode.getSubTagNodes());
						found = true;
						break;
					}
				}
				if(!found){
					break;
				}
			}
			else{
				break;
			}
		}
		
		// After a miss, currentTagNode holds the last sibling examined rather than a match, so its
		// super node is the level where the new branch belongs; after an empty child list it is
		// the last match and becomes the parent. With no main nodes at all, the branch starts at
		// the top.
		if(folders.size() > 0){
			if(currentTagNode != null){
				if(superTags.size() == 0){
					createTagHierarchy(folders, currentTagNode);
				}
				else{
					createTagHierarchy(folders, currentTagNode.getSuperTagNode());
				}
			}
			else{
				createTagHierarchy(folders, null);
			}
		}
	}

	/**
	 * Creates one node for each remaining part, each a child of the one before, consuming the list
	 * from the front; for example [A, B] under P stores A with super node P, then B with super
	 * node A.
	 */
	private void createTagHierarchy(ArrayList<String> folders, DO_TagNode currentTagNode){
		if(folders.size() == 0)
			return;
		DO_Tag tempTag = null;
		String folderName = folders.get(0);
		// Takes the first tag whose name matches ignoring case; if none matches, the error is
		// logged and the node is stored without a tag.
		for(DO_DaishoObject obj : allTagObjects){
			if(folderName.equalsIgnoreCase(((DO_Tag)obj).getName())){
				tempTag = (DO_Tag)obj;
				break;
			}
		}
		DO_TagNode newTagNode = null;
		newTagNode = DO_TagNode_Type.getInstance().createNewObj();
		if(tempTag != null)
			newTagNode.setTag(tempTag);
		else
			log.error("No predefined nor user defined tag found..");
		newTagNode.setSuperTagNode(currentTagNode);
		try {
			tagNodeHandler.store(newTagNode,null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		folders.remove(0);
		
		if(newTagNode == null)
			createTagHierarchy(folders, currentTagNode);
		else
			createTagHierarchy(folders, newTagNode);
	}
	
	/**
	 * Copies one mail into a Daisho_OutlookMailMessage and saves its attachments to disk; any
	 * exception not caught by an inner fallback makes it return null, so the caller skips that
	 * mail.
	 */
	private Daisho_OutlookMailMessage produceEquivalentMailObject(OutlookMail currentMailMessage, String folderPath) {
		try{
			Daisho_OutlookMailMessage currentOutlookMappedEmailMessage = new Daisho_OutlookMailMessage();
			currentOutlookMappedEmailMessage.setFolderPath(folderPath);
			currentOutlookMappedEmailMessage.setEntryId(currentMailMessage.getEntryId());
			
			StringTokenizer token = new StringTokenizer(folderPath,"\\");
			ArrayList<String> folderPathDivided = new ArrayList<String>(token.countTokens());
			while(token.hasMoreTokens())
				folderPathDivided.add(token.nextToken());
			
			// Every part of the path is checked, so a later default-folder name overrides an
			// earlier one; a path with no default-folder name leaves the code unset.
			for(String folderPathPart : folderPathDivided){
				if(defaultInboxName != null && folderPathPart.equals(defaultInboxName))
					currentOutlookMappedEmailMessage.setDefaultFolderCode(E_EmailMessagesDefaultFolders.INBOX.getCode());
				else if(defaultSentName != null && folderPathPart.equals(defaultSentName))
					currentOutlookMappedEmailMessage.setDefaultFolderCode(E_EmailMessagesDefaultFolders.SENT.getCode());
				else if(defaultOutboxName != null && folderPathPart.equals(defaultOutboxName))
					currentOutlookMappedEmailMessage.setDefaultFolderCode(E_EmailMessagesDefaultFolders.OUTBOX.getCode());
				else if(defaultDraftName != null && folderPathPart.equals(defaultDraftName))
					currentOutlookMappedEmailMessage.setDefaultFolderCode(E_EmailMessagesDefaultFolders.DRAFT.getCode());
				else if(defaultTrashName != null && folderPathPart.equals(defaultTrashName))
					currentOutlookMappedEmailMessage.setDefaultFolderCode(E_EmailMessagesDefaultFolders.TRASH.getCode());
			}
			
			setRecipients(currentMailMessage.getRecipients(),currentOutlookMappedEmailMessage);
			currentOutlookMappedEmailMessage.setAttachmentCount(currentMailMessage.getAttachmentsCount());
			currentOutlookMappedEmailMessage.setBody(currentMailMessage.getBody());
			currentOutlookMappedEmailMessage.setHtmlBody(currentMailMessage.getHTMLBody());
			currentOutlookMappedEmailMessage.setReceivedTime(currentMailMessage.getReceivedTime());
			currentOutlookMappedEmailMessage.setSentTime(currentMailMessage.getSentOn());
			currentOutlookMappedEmailMessage.setCreatedTime(currentMailMessage.getCreationTime());
			currentOutlookMappedEmailMessage.setModifiedTime(currentMailMessage.getLastModificationTime());
			currentOutlookMappedEmailMessage.setSize(currentMailMessage.getSize());
			currentOutlookMappedEmailMessage.setSubject(currentMailMessage.getSubject());
			
			try{
				currentOutlookMappedEmailMessage.setReplyToAddress(currentMailMessage.getReplyToAddress());
			}catch(Exception ex){
				log.error("failed to get ReplyToAddress");
				currentOutlookMappedEmailMessage.setReplyToAddress("");
			}
			
			// Prefers the SMTP address from the sender object; if that throws, falls back to the
			// plain sender address, and only if that also fails stores empty strings.
			try{
				String senderName = currentMailMessage.getSenderName();
				String senderAddress = currentMailMessage.getSender().getSmtpAddress();
				currentOutlookMappedEmailMessage.setSenderName(senderName);
				currentOutlookMappedEmailMessage.setSenderAddress(senderAddress);
			}catch(Exception ex){
				log.error("Failed to get .getSender.getSmtpAddress: " + ex);
				try{
					String senderAddress = currentMailMessage.getSenderAddress();
					String senderName = currentMailMessage.getSenderName();
					currentOutlookMappedEmailMessage.setSenderName(senderName);
					currentOutlookMappedEmailMessage.setSenderAddress(senderAddress);
				}catch(Exception ex2){
					currentOutlookMappedEmailMessage.setSenderName("");
					currentOutlookMappedEmailMessage.setSenderAddress("");
					log.error("Failed to get .getSender.getSenderAddress: " + ex2);
				}
			}
			
			BodyFormat bodyFormat = null;
			
			try{
				bodyFormat = currentMailMessage.getBodyFormat();
				currentOutlookMappedEmailMessage.setHtmlBodyFormat(bodyFormat.isHTML());
				currentOutlookMappedEmailMessage.setPlainTextBodyFormat(bodyFormat.isPlain());
				currentOutlookMappedEmailMessage.setRichTextBodyFormat(bodyFormat.isRichText());
				currentOutlookMappedEmailMessage.setUnspecifiedBodyFormat(bodyFormat.isUnspecified());
			}catch(ComponentObjectModelException ex){
				//if the body format can't be read we set it to html or plain text depending on the html body
				if(!currentMailMessage.getHTMLBody().isEmpty()){
					currentOutlookMappedEmailMessage.setHtmlBodyFormat(true);
					currentOutlookMappedEmailMessage.setPlainTextBodyFormat(false);
					currentOutlookMappedEmailMessage.setRichTextBodyFormat(false);
					currentOutlookMappedEmailMessage.setUnspecifiedBodyFormat(false);
				}
				else{
					currentOutlookMappedEmailMessage.setHtmlBodyFormat(false);
					currentOutlookMappedEmailMessage.setPlainTextBodyFormat(true);
					currentOutlookMappedEmailMessage.setRichTextBodyFormat(false);
					currentOutlookMappedEmailMessage.setUnspecifiedBodyFormat(false);
				}
			}
			
			ImportanceType importanceType = currentMailMessage.getImportance();
			currentOutlookMappedEmailMessage.setHighImportance(importanceType.isHigh());
			currentOutlookMappedEmailMessage.setNormalImportance(importanceType.isNormal());
			currentOutlookMappedEmailMessage.setLowImportance(importanceType.isLow());
			
			SensitivityType sensitivityType = currentMailMessage.getSensitivity();
			currentOutlookMappedEmailMessage.setConfidentialSensitivity(sensitivityType.isConfidential());
			currentOutlookMappedEmailMessage.setNormalSensitivity(sensitivityType.isNormal());
			currentOutlookMappedEmailMessage.setPersonalSensitivity(sensitivityType.isPersonal());
			currentOutlookMappedEmailMessage.setPrivateSensitivity(sensitivityType.isPrivate());
			
			currentOutlookMappedEmailMessage.setUnRead(currentMailMessage.isUnRead());
			
			AttachmentsCollection attachments = currentMailMessage.getAttachments();
			
			msgSubject = currentOutlookMappedEmailMessage.getSubject();
			display.asyncExec(new Runnable(){
				public void run(){
					wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.0")+ msgSubject + "\n");
				}
			});
			// Each attachment is saved under its bare file name in the temp folder; if that name
			// is taken, it goes into a new folder _N in the working directory, with N from
			// conflict_counter. For example, two report.pdf attachments: the first lands in
			// DaishoTempAttachments, the second in _1.
			for(int i = 0; i < currentMailMessage.getAttachmentsCount(); i++){
				OutlookAttachment attachment = attachments.getItem(i);
				// getName keeps only the last path element of the attachment's file name.
				String fileName = new File(attachment.getFileName()).getName();
				File newFile = new File(parent,fileName);
				if(newFile.exists()){
					File tmp = new File("_"+conflict_counter++);
					tmp.mkdir();
					tmp.deleteOnExit();
					newFile = new File(tmp,fileName);
				}
				try{
					// Throws when the canonical path leaves the target folder; the catch below
					// handles that like any other save failure.
					checkInsideFolder(newFile);
					newFile.deleteOnExit();
					attachment.saveAsFile(newFile);
					Daisho_OutlookAttachment daishoAttachment = new Daisho_OutlookAttachment(newFile.getAbsolutePath(),attachment.getContentId());
					currentOutlookMappedEmailMessage.addAttachment(daishoAttachment);
				}
				catch(Exception ex){
					// After the first failed attachment the rest are not processed, but the mail
					// is still returned with the attachments already added.
					msgSubject = currentOutlookMappedEmailMessage.getSubject();
					// Sent mails log their sent date, others the text of their received time.
					if(currentMailMessage.isSent())
						msgDate = currentMailMessage.getSentOn();
					else
						msgDate = currentMailMessage.getReceivedTime().toString();
					
					display.asyncExec(new Runnable(){
						public void run(){
							wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.22") + currentFolderPath);
							wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.23") + msgSubject);
							wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.24") + msgDate);
							wizardPage.addToLogWindow(Messages.getString("Thread_ImportEmailMessages.25"));
						}
					});
					break;
				}
			}
			
			// No flag maps to NONE, a completed flag to COMPLETE, and a marked flag to a colour
			// code chosen by its icon; a marked flag with another icon, or any other status,
			// leaves the code unset.
			FlagStatus flagStatus = currentMailMessage.getFlagStatus();
			if(flagStatus.isNoFlag())
				currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.NONE);
			else{
				if(flagStatus.isComplete())
					currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.COMPLETE);
				else{
					if(flagStatus.isMarked()){
						FlagIcon flagIcon = currentMailMessage.getFlagIcon();
						if(flagIcon.isRedFlagIcon())
							currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.RED);
						else if(flagIcon.isBlueFlagIcon())
							currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.BLUE);
						else if(flagIcon.isYellowFlagIcon())
							currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.YELLOW);
						else if(flagIcon.isGreenFlagIcon())
							currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.GREEN);
						else if(flagIcon.isOrangeFlagIcon())
							currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.ORANGE);
						else if(flagIcon.isPurpleFlagIcon())
							currentOutlookMappedEmailMessage.setFlagCode(E_Mail_Flag.PURPLE);
					}
				}
			}
			
			return currentOutlookMappedEmailMessage;
		}catch(Exception ex){
			return null;
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so a file named ".."
	 * resolves to the temp folder's parent and is rejected. The separator is appended so a sibling
	 * folder whose name merely starts with the same text does not pass.
	 */
	private void checkInsideFolder(File file) throws IOException {
		String base = file.getParentFile().getCanonicalPath() + File.separator;
		if(!file.getCanonicalPath().startsWith(base))
			throw new IOException("Attachment file name is outside of its folder: " + file.getName());
	}

	/**
	 * Joins recipients into To, Cc and Bcc strings of the form "Name <address>, ", with the
	 * address trimmed and lowercased; non-mail recipients and recipients without a type are
	 * skipped.
	 */
	private void setRecipients(RecipientsCollection recipients, Daisho_OutlookMailMessage currentOutlookMappedEmailMessage){
		String to = "";
		String cc = "";
		String bcc = "";
		
		for(int i = 0; i < recipients.getCount(); i++){
			OutlookRecipient recipient = recipients.getItem(i);
			if(recipient instanceof OutlookMailRecipient){
				OutlookMailRecipient mailRecipient = (OutlookMailRecipient)recipient;
				String name = mailRecipient.getName().trim();
				String address = mailRecipient.getAddress().trim();
				MailRecipientType type = mailRecipient.getType();

				// The name is written only when it differs from the address, and is dropped again
				// when it contains the address: name N with address A.B gives "N <a.b>, ", and a
				// name equal to the address gives "<a.b>, ".
				String fullAddress = "";
				if(name != null && !name.equals(address))
					fullAddress += name + " ";
				if(address != null)
					fullAddress += "<" + address.toLowerCase() + ">, ";
				if(name!= null && address!=null && name.contains(address)){
					fullAddress = "<" + address.toLowerCase() + ">, ";
				}

				if(type != null){
					if(type.isTo() && !fullAddress.isEmpty()){
						to += fullAddress;
					}
					else if(type.isCC() && !fullAddress.isEmpty()){
						cc += fullAddress;
					}
					else if(type.isBCC() && !fullAddress.isEmpty()){
						bcc += fullAddress;
					}
				}
			}
		}
		
		// Each list ends in ", " when it is not empty, so the last comma is removed.
		currentOutlookMappedEmailMessage.setTo(trimCommas(to));
		currentOutlookMappedEmailMessage.setCc(trimCommas(cc));
		currentOutlookMappedEmailMessage.setBcc(trimCommas(bcc));
	}
	
	/**
	 * Trims whitespace and removes one trailing comma, so "x, y, " becomes "x, y"; empty input
	 * returns unchanged before charAt is reached.
	 */
	private String trimCommas(String in){
		if(in.equals(""))
			return in;
		String temp = in.trim();
		if(temp.charAt(temp.length()-1) == ',')
			return temp.substring(0, temp.length()-1);
		else
			return temp;
	}

	/**
	 * Here we generate equivalent Daisho's DB objects so we can store them in their tables
	 */
	private Pair<List<DO_DaishoObject>, List<DO_Tag>> generateDaishoMailObjects(Daisho_OutlookMailMessage outlookMsg) {
		/*
		 * The entity list is created and contains the Daisho entities created from the Mail Message
		 * entities[0] = the MailMessage Entity
		 * then we add all the attachments and finally the external system mapping entry
		 */
		List<DO_DaishoObject> objectsToStore = new ArrayList<DO_DaishoObject>(2);
		
		String folderPath = outlookMsg.getFolderPath();
		StringTokenizer token = new StringTokenizer(folderPath,"\\");
		ArrayList<String> folderPathDivided = new ArrayList<String>(token.countTokens());
		
		objectsToStore = new ArrayList<DO_DaishoObject>(2);
		List<DO_Tag> relatedTags = new ArrayList<DO_Tag>(token.countTokens());
		
		while(token.hasMoreTokens())
			folderPathDivided.add(token.nextToken());
		
		
		// For each path part, the first tag whose name matches ignoring case is related to the
		// mail; the account-name part is included as well, and one tag can be added twice when two
		// parts match it.
		for(String folderPathPart : folderPathDivided){	
			for(DO_DaishoObject currentTag: allTagObjects){
				DO_Tag tag = (DO_Tag)currentTag;
				if (tag.getName().equalsIgnoreCase(folderPathPart)) {
					relatedTags.add(tag);
					break;
				}
			}
		}
		
		DO_Mail daishoMailMessage = DO_Mail_Type.getInstance().createNewObj();

		daishoMailMessage.setBcc(outlookMsg.getBcc());
		
		// The format flag alone decides which body is stored, and setHtml records the same flag.
		if(outlookMsg.isHtmlBodyFormat())
			daishoMailMessage.setMessage(outlookMsg.getHtmlBody());
		else
			daishoMailMessage.setMessage(outlookMsg.getBody());
		daishoMailMessage.setHtml(outlookMsg.isHtmlBodyFormat());
		
		daishoMailMessage.setCc(outlookMsg.getCc());
		daishoMailMessage.setReplyTo(outlookMsg.getReplyToAddress());
		daishoMailMessage.setFromName(outlookMsg.getSenderName());
		daishoMailMessage.setFromAddress(outlookMsg.getSenderAddress());
		daishoMailMessage.setSize(outlookMsg.getSize());
		daishoMailMessage.setSubject(outlookMsg.getSubject());
		daishoMailMessage.setTo(outlookMsg.getTo());
		
		daishoMailMessage.setRead(!outlookMsg.isUnRead());
		// Only high and low are set; normal importance leaves the priority at the new object's
		// default.
		if(outlookMsg.isHighImportance())
			daishoMailMessage.setPriority(E_Mail_Importance.HIGH);
		else if(outlookMsg.isLowImportance())
			daishoMailMessage.setPriority(E_Mail_Importance.LOW);
		if(outlookMsg.getReceivedTime() != null){
			GregorianCalendar receivedTime = new GregorianCalendar();
			receivedTime.setTime(outlookMsg.getReceivedTime());
			daishoMailMessage.setReceived(receivedTime);
		}
		if(outlookMsg.getSentTime() != null){
			GregorianCalendar sentTime = new GregorianCalendar();
			sentTime.setTime(outlookMsg.getSentTime());
			daishoMailMessage.setSent(sentTime);
		}
		if(outlookMsg.getCreatedTime() != null){
			GregorianCalendar createdTime = new GregorianCalendar();
			createdTime.setTime(outlookMsg.getCreatedTime());
			daishoMailMessage.setCreated(createdTime);
		}
		
		// Checked in this order; a mail in trash is only marked deleted and keeps the default
		// status, and a mail outside every default folder keeps both defaults.
		if(outlookMsg.isDefaultInboxName()){
			daishoMailMessage.setStatus(E_Mail_Status_Type.RECEIVED);
			daishoMailMessage.setDeleted(false);
		}else
			if(outlookMsg.isDefaultOutboxName()){
				daishoMailMessage.setStatus(E_Mail_Status_Type.WAITING);
				daishoMailMessage.setDeleted(false);
			}else
				if(outlookMsg.isDefaultSentName()){
					daishoMailMessage.setStatus(E_Mail_Status_Type.SENT);
					daishoMailMessage.setDeleted(false);
				}else
					if(outlookMsg.isDefaultTrashName()){
						daishoMailMessage.setDeleted(true);
					}else
						if(outlookMsg.isDefaultDraftName()){
							daishoMailMessage.setStatus(E_Mail_Status_Type.DRAFT);
							daishoMailMessage.setDeleted(false);
						}
		
		
		daishoMailMessage.setHasAttachments(outlookMsg.getAttachmentCount() > 0);
		daishoMailMessage.setFlag(outlookMsg.getFlagCode());
		
		objectsToStore.add(daishoMailMessage);
		
		// Each saved attachment becomes a DO_Attach pointing at its file in the temp location.
		for(Daisho_OutlookAttachment outlookAttachment : outlookMsg.getAttachments()){
			DO_Attach newAttachment = DO_Attach_Type.getInstance().createNewObj();
			
			newAttachment.setAttachment(new File(outlookAttachment.getFilePath()));
			newAttachment.setContentId(outlookAttachment.getContentId());
			
			objectsToStore.add(newAttachment);
		}
		
		/*
		 * Here we add the related external system entry for the new mail message
		 * */
		DO_ObjMappingExternal objMappingExt = DO_ObjMappingExternal_Type.getInstance().createNewObj();
		
		// Ties the mail to its Outlook entry id for this external system;
		// populateAlreadyImportedList reads these entries back to skip repeats on later imports.
		objMappingExt.setEntryLocalObjType(DO_DaishoObjectType.E_DaishoObjType.MAIL.id);
		objMappingExt.setDaishoRemoteSystem(externalSystem);
		objMappingExt.setEntryRemotePrimaryId(outlookMsg.getEntryId());
		
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		// A mail without a modification time leaves the mapping entry without that date.
		if(outlookMsg.getModifiedTime() != null){
			gregorianCalendar.setTimeInMillis(outlookMsg.getModifiedTime().getTime());
			objMappingExt.setEntryLastModificationDate(gregorianCalendar);
		}
		
		objectsToStore.add(objMappingExt);
		
		return new Pair<List<DO_DaishoObject>, List<DO_Tag>>(objectsToStore, relatedTags);
	}

	/**
	 * Loads the mapping entries whose remote system is this external system and whose local type
	 * is mail; it returns null when the query throws, and run decides how a null list is handled.
	 */
	private List<DO_DaishoObject> populateAlreadyImportedList() {
		List<DO_DaishoObject> mappedObjects = null;
		BLeafFilter filter1 = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def.getAttrID()), E_FilterOp.EQ, externalSystem.getPrimaryKey());
		BLeafFilter filter2 = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID()), E_FilterOp.EQ, new Long(DO_DaishoObjectType.E_DaishoObjType.MAIL.id)); 
		FilterExpr filter = new FilterComposition(filter1,E_LogOp.AND,filter2);
		try {
			mappedObjects = DH_ObjMappingExternal_Handler.getInstance().getAll(DO_ObjMappingExternal_Type.getInstance(),filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mappedObjects;
	}

}
