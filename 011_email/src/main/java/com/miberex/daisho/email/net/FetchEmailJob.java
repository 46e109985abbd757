package com.miberex.daisho.email.net;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.net.actions.EmailNotifier;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.socket.DaishoSocketFactory;
import com.miberex.daisho.email.net.socket.NewSocketEvent;
import com.miberex.daisho.email.net.socket.NewSocketListener;
import com.miberex.daisho.email.net.socket.ProgressMonitorSocket;
import com.miberex.daisho.email.net.util.ConnectionTester;
import com.miberex.daisho.email.net.util.EmailAccountProperties;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.jobs.ErrorStatus;
import com.miberex.daisho.jobs.Job;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class FetchEmailJob extends Job 
                           implements NewSocketListener{

	private static final Logger log = Logger.getLogger(FetchEmailJob.class);

	/**
	 * Upper bound on the extra messages added to each scan window past its start index.
	 */
	private static final int MAX_MESSAGE_FETCH_SIZE = 200;

	//Strings
	private static final String INBOX = "INBOX";
	private static final Flags.Flag DELETED = Flags.Flag.DELETED;
	private static final Flags.Flag SEEN = Flags.Flag.SEEN;

	//Error messages
	private static final String COULD_NOT_CONNECT_EX_1 = Messages.getString("FetchEmailJob.2");
	private static final String COULD_NOT_CONNECT_EX_2 = Messages.getString("FetchEmailJob.3");
	private static final String CXN_PROVIDER_EX = Messages.getString("FetchEmailJob.4");
	private static final String LOGIN_EX_1 = Messages.getString("FetchEmailJob.5");
	private static final String LOGIN_EX_2 = Messages.getString("FetchEmailJob.6");
	private static final String FOLDER_EX_1 = Messages.getString("FetchEmailJob.7")+INBOX+Messages.getString("FetchEmailJob.8");
	private static final String FOLDER_EX_2 = Messages.getString("FetchEmailJob.11");
	private static final String FETCH_EX_1 = Messages.getString("FetchEmailJob.12");
	private static final String FETCH_EX_2 = Messages.getString("FetchEmailJob.13");
	private static final String DELETE_EX_1 = Messages.getString("FetchEmailJob.14");
	private static final String DELETE_EX_2 = Messages.getString("FetchEmailJob.16");

	private static final String GET_MESSAGE_WARNING = Messages.getString("FetchEmailJob.18");

	//The Handler
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	private static final DO_Mail_Type mailType = DO_Mail_Type.getInstance();
	private static final DA_DaishoAttrType msgIdType = mailType.getAttrType(
			                                                       DO_Mail_Type.E_DaishoMailAttr.MESSAGE_ID.def.getAttrID());

	//Email client objects
	private final DO_EmailAccount account;
	private final DO_WorkEnvironment env;
	private ProgressMonitorSocket socket=null;
	private POP3Folder folder=null;
	private Store store=null;
	/**
	 * Counts only messages handed to getMessage, including ones whose store failed.
	 */
	private int newMessageCount=0;
	/**
	 * Holds newline-joined problem text. If it is non-null when the job finishes, run() returns a
	 * WARNING status.
	 */
	private String WARNING=null;



	public FetchEmailJob(DO_EmailAccount account, DO_WorkEnvironment env){
		super(Messages.getString("FetchEmailJob.1"));
		this.account=account;
		this.env=env;
	}


	/**
	 * Progress split is 5 for checking, 15 for connecting, 75 for fetching and 5 for deleting. Any
	 * exception becomes an ErrorStatus. Per-message problems only set WARNING.
	 */
	@Override
	public IStatus run(IProgressMonitor progressMonitor) {
		try{
			SubMonitor monitor = SubMonitor.convert(progressMonitor,100);
			
			// Proxy settings are applied before the reachability test and the session, so both use
			// them.
			env.applyProxySettings();
			checkConnection(monitor.newChild(5));
			
			connect(monitor.newChild(15));
			fetch(monitor.newChild(75));
			
			delete(monitor.newChild(5));
			monitor.setTaskName(Messages.getString("FetchEmailJob.22")); //$NON-NLS-1$
			
			if (WARNING==null){
				return Status.OK_STATUS;
			}else{
				return new Status(IStatus.WARNING, "com.miberex.daisho.email",WARNING); //$NON-NLS-1$
			}
			
		}		
		catch(Exception e){
			log.error(e.getMessage(),e);
			close();
			return new ErrorStatus(e);
		}finally{
			close();
		}

	}

	
	private void checkConnection(SubMonitor monitor) throws ConnectionException {
		String host = account.getPop3Host();
		int port = account.getPop3Port();
		
		boolean connect = ConnectionTester.testPop3Connection (host, port);
		if (!connect){
			throw new ConnectionException(COULD_NOT_CONNECT_EX_1+host+COULD_NOT_CONNECT_EX_2);
		}
		
	}

	
	private void connect(SubMonitor monitor) throws ConnectionException{

		EmailAccountProperties properties = new EmailAccountProperties(account);
		DialogAuthenticator authenticator = new DialogAuthenticator(account,
				                                                    DialogAuthenticator.Type.POP3,
				                                                    DialogAuthenticator.Pref.USAGE);
		Session session =  Session.getInstance(properties, authenticator);

		log.info("Created a new POP3 Email Session"); //$NON-NLS-1$

		// Registers before the store connects, so the socket that the store opens is reported to
		// newSocketCreated.
		DaishoSocketFactory.getDefault_2().addNewSocketListener(this);

		try {
			store = session.getStore();
		} catch (NoSuchProviderException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(CXN_PROVIDER_EX);
		}
		log.info("Created the session store object");//$NON-NLS-1$

		monitor.worked(5);
		String login = account.getPop3Login();
		String password = account.getPop3Password();


		try {
			store.connect(login, password);
		} catch (MessagingException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(LOGIN_EX_1+account.getPop3Host()+LOGIN_EX_2);
		}
		log.info("Successfully logged into Email Store");//$NON-NLS-1$
		monitor.worked(5);

		try {
			folder = (POP3Folder) store.getFolder(INBOX);
			// Opened READ_WRITE so that the SEEN and DELETED flags can be set and expunged.
			folder.open(Folder.READ_WRITE);
		} catch (MessagingException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(FOLDER_EX_1+account.getPop3Host()+FOLDER_EX_2);
		}
		log.info("Successfully Opened INBOX"); //$NON-NLS-1$
		monitor.done();
	}

	private void fetch(SubMonitor monitor) throws ConnectionException{
		Message[] messages, msgs;
		POP3Message message=null;
        

		try{
			int remainingMessagesToProcess = folder.getMessageCount();
			// process only one block of messages at a time
			// use an index window to fetch new messages
			// always start with the oldest message found on the server
			int startMessageNr = 1; // start index is a "per fetch"-index
			// it points to the first message in the given window
			// don't have to process more then there are actual messages on the server
			int endMessageNr = Math.min(remainingMessagesToProcess-1, MAX_MESSAGE_FETCH_SIZE); // end index is also a "per fetch"-index
			// Keeps the first window at least one message wide when the folder holds one message,
			// where the min above gives 0.
			endMessageNr = Math.max(startMessageNr, endMessageNr); // be sure Math.min() don't choose 0 or something invalid           
			int count = 0;
			String monitorMessage="";
			int totalMessages = 0;
			int totalSize = 0;
			ArrayList<Integer> newMessageIDs = new ArrayList<Integer>(1000); //memory is cheap
			// Collects message numbers first and downloads afterwards, so no message content is
			// held while the whole folder is scanned.
			while (remainingMessagesToProcess > 0){ //TODO - should we maybe give a user warning about memory?
				// get a window of new messages to process
				msgs = folder.getMessages(startMessageNr, endMessageNr);
				FetchProfile fp = new FetchProfile();
				fp.add(UIDFolder.FetchProfileItem.UID);
				folder.fetch(msgs, fp);
				log.info(msgs.length+" messages found on the server during fetch");
				// An empty window ends the scan early. Any message numbers collected so far are
				// still downloaded below.
				if (msgs.length==0) break;  //I don't know why I find zero messages when folder.getMessageCount says I have 100
				                            //Not sure this protects us from an endless loop either...
				                            //REVISIT

				
                //Get only the messages we don't have
				messages = getNewMessages(msgs, monitor.newChild(5));

				totalSize += getTotalEmailSize(messages);

				totalMessages+= getMessageCount(messages);

				//store all the new message IDs that we find
				for (int i=0; i<messages.length; i++){
					message = (POP3Message)messages[i];
					if (message==null){
						// the message was already downloaded
						continue;
					}                   
					newMessageIDs.add(Integer.valueOf(message.getMessageNumber()));
					// Drops the cached header data only. Messages are fetched again by number in
					// the download loop below.
					message.invalidate(true);  //make this empty message eligble for GC
				}
				// update indexes for the next window
				remainingMessagesToProcess = remainingMessagesToProcess - (endMessageNr - startMessageNr + 1);
				startMessageNr = endMessageNr + 1;
				// The next end index is relative to the new start, so it can exceed the server's
				// message count. Example: 250 left after 1..200 gives end 201 + 200 = 401.
				endMessageNr = Math.min(remainingMessagesToProcess-1, MAX_MESSAGE_FETCH_SIZE) 
				+ startMessageNr;
			}

			//The next part does the getting of the messages from the inbox, from the ID we saved
			//above
			if (!newMessageIDs.isEmpty()){
				// Progress from here on is counted in bytes. Each message claims its own size as
				// child work in getMessage.
				monitor.setWorkRemaining(totalSize);
				Iterator<Integer>  i = newMessageIDs.iterator();
				int sizeFetched = 0;
				while (i.hasNext()) {  
					message = null;
					Integer msgNo = i.next();
					// A message number above the current count is not fetched. The folder is
					// reopened instead and that number is skipped for this run.
					if (msgNo.intValue() <= folder.getMessageCount()){
						message =  (POP3Message)folder.getMessage(msgNo);
					}else{
						// we are getting messages to soon close the folder and reopen
						folder.close(true);
						System.gc();
						folder.open(Folder.READ_WRITE);
						sizeFetched = 0;
					}
					if (message != null){
						count ++;
						newMessageCount++;
						monitorMessage = Messages.getString("FetchEmailJob.9")+count+Messages.getString("FetchEmailJob.10")+totalMessages+"..."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						monitor.setTaskName(monitorMessage);
						// Cancel is checked before each download. The OperationCanceledException
						// is then turned into an error status by run().
						if(monitor.isCanceled()) throw new OperationCanceledException();
						getMessage(message,monitor,monitorMessage);
						sizeFetched += message.getSize();
						log.debug("total size of messages fetched since last close:"+sizeFetched);
						message.invalidate(true); //get rid of the GIANT memory hog (This is NOT ENOUGH!!!)
						// Every 50 messages, or after about 10 MB since the last reopen, the
						// folder is closed with expunge and reopened to free message content.
						// Because close(true) expunges, messages flagged DELETED are removed at
						// that point.
						if (((count%50)==0) || sizeFetched > 10000000 ) {
							// close folder //GC (also at the end) 
							folder.close(true);
							System.gc();
							folder.open(Folder.READ_WRITE);
							sizeFetched = 0;
						}
					}
					monitorMessage = Messages.getString("FetchEmailJob.9")+count+Messages.getString("FetchEmailJob.10")+totalMessages+"..."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					monitor.setTaskName(monitorMessage);
				}
				monitor.done();
				log.info("Finished Downlaoding Emails");

			}         
		}catch (MessagingException e){
			log.error(e.getMessage(),e);
			String msgInfo = buildStringAboutProblemEmail(message);
			throw new ConnectionException(FETCH_EX_1+account.getPop3Host()+FETCH_EX_2 + " "+msgInfo);
		}
	}


	private String buildStringAboutProblemEmail(POP3Message message) {
		String msgInfo = "Email: ";
		if (message!=null){
			try {
				String subject = message.getSubject();
				msgInfo = msgInfo + "Subject: '"+subject+"' ";
				String sent = String.valueOf(message.getSentDate());
				msgInfo = msgInfo + "Sent: "+sent.toString()+" ";
			} catch (MessagingException e1) {
				// Eat this, we are about to throw a catchier exception anyway
				e1.printStackTrace(); //REVISIT
			}		
		}else{
			msgInfo+="unknown";
		}
		return msgInfo;
	}

	private int getMessageCount(Message[] messages) {
		int count=0;
		for (int i=0; i<messages.length;i++){
			if (messages[i]==null){
				//not finding the message is ok
				continue;
			}else{
				count++;
			}
		}
		return count;
	}


	/**
	 * A negative expiry keeps everything. Zero flags every message already stored locally. A positive value flags
	 * messages older than that many days, by received date, then sent date, then "now" when both
	 * are missing, so undated messages are never expired. Deletions take effect when the folder is
	 * closed with expunge.
	 */
	private void delete(SubMonitor monitor) throws ConnectionException  {

		MimeMessage message;

		try{
			Message[] msgs = folder.getMessages();

			int emailExpiry = account.getDeleteMessagesAfter();
			
			if(emailExpiry>=0){
				if (emailExpiry==0){
					monitor.setTaskName(Messages.getString("FetchEmailJob.17")); //$NON-NLS-1$
					for (Message msg: msgs){
						message = (MimeMessage)msg;
						if (emailExists(message)){
							delete(message);
						}
					} 
					log.info("All messages deleted from the server");
				}else{
					monitor.setTaskName(Messages.getString("FetchEmailJob.19")+emailExpiry+Messages.getString("FetchEmailJob.20")); //$NON-NLS-1$ //$NON-NLS-2$
					
					GregorianCalendar expiry = new GregorianCalendar();
					expiry.add(Calendar.DAY_OF_YEAR, -emailExpiry);

					for (Message msg: msgs){
						// Cancel returns quietly, so messages flagged so far are still expunged on
						// close and run() reports success.
						if (monitor.isCanceled()) return;
						message = (MimeMessage)msg;
						Date date = message.getReceivedDate();
						if (date==null){
							date = message.getSentDate();
						}
						GregorianCalendar received = new GregorianCalendar();
						if (date!=null){
							received.setTime(date);
						}

						if (received.before(expiry)){
							delete(message);
						}
					} 
					log.info("Messsages older than "+emailExpiry+" days deleted from server");
				}	 
			}else{
				monitor.setTaskName(Messages.getString("FetchEmailJob.15")); //$NON-NLS-1$
				log.info("Leaving all messages on the server");
			}

			// Runs after the expiry pass. A message can be flagged twice, which is harmless.
			if( account.isSyncDeleted()){
				monitor.setTaskName(Messages.getString("FetchEmailJob.23")); //$NON-NLS-1$
				log.info("Syncing deleted Emails");
				for (Message msg: msgs){
					if (monitor.isCanceled()) return;
					message = (MimeMessage)msg;
					if (emailInTrash(message)){
						delete(message);
					}
				} 
			}else{
				log.info("Not Syncing deleted Emails");
			}
		}catch (MessagingException e){
			log.error(e.getMessage(),e);
			throw new ConnectionException(DELETE_EX_1+account.getPop3Host()+ DELETE_EX_2);
		}
	}

	/**
	 * The stored UID is cleared before the server copy is flagged. A database failure is printed
	 * and does not stop the deletion.
	 */
	private void delete(MimeMessage message) throws MessagingException {
		String uid = folder.getUID(message);
		try {
			mailHandler.clearUID(uid, DBConnectionType.EMAIL_FETCHING);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		message.setFlag(DELETED,true);
	}

	/**
	 * Called from both the catch and the finally blocks in run(), so it runs twice on failure. The
	 * second time, the folder and store close fail, and that is only logged. The UI notification
	 * is queued on the display thread each time it is called.
	 */
	private void close() {
		try {
			folder.close(true);
			store.close();
			log.info("Closed Connection to Email Store");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				DH_Mail_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
				doTrayNotification();
			}});

	}

	/**
	 * Downloads one message and stores it. It never throws. Failures are added as lines to
	 * WARNING, which makes run() return a WARNING status rather than an error. A message is marked
	 * SEEN only after its store succeeds.
	 */
	private void getMessage(MimeMessage message, SubMonitor monitor, String monitorMessage) {


		SubMonitor childMonitor = null;
		IncomingMessageAdapter adapter = null;

		try {

			//create a new sub monitor
			int size = message.getSize();
			childMonitor = monitor.newChild(size);
			childMonitor.setWorkRemaining(size);
			//link our sub monitor to the input stream from the message
			if (socket!=null){
				// The socket is set by newSocketCreated once the store connects. If none was
				// reported, the byte progress is not tied to the stream.
				socket.setInputStreamMonitor(childMonitor,size,monitorMessage);
			}
			//This freaks out if the Inbox is closed
			String UID = folder.getUID(message);

			//Where does that input stream that we are monitoring come from?
			//Is it the same thing in the socket layer?
			adapter = new IncomingMessageAdapter(message,UID,account);
			if (adapter.getWarnMessagingException() != null) {
				WARNING = adapter.getWarnMessagingException().getMessage();
			}
			log.info("Email Object created");
			adapter.store();
			log.info("Email Object stored successfully");
			message.setFlag (SEEN, true); //Mark that message is read!
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(),e);
			if (WARNING == null){
				WARNING = GET_MESSAGE_WARNING;
			}else{
				WARNING = WARNING +"\n"+GET_MESSAGE_WARNING; //$NON-NLS-1$
			}
			
			if (adapter != null){
				//Cannot translate these strings, since some users will read this for help
				//in ENGLISH
				if ((adapter.getFrom() != null) && (!adapter.getFrom().isEmpty())){
					WARNING = WARNING +"\nError in email from: "+adapter.getFrom(); //$NON-NLS-1$
				}else{
					if ((adapter.getSubject() != null)&&(!adapter.getSubject().isEmpty())){
						WARNING = WARNING +"\nError in email with subject: "+adapter.getSubject(); //$NON-NLS-1$
					}else{
						if ((adapter.getSentDate() != null)&&(!adapter.getSentDate().isEmpty())){
							WARNING = WARNING +"\nError in email sent at: "+adapter.getSentDate(); //$NON-NLS-1$
						}
					}
				}
			}
		}catch (Exception e) {
			log.error(e.getMessage(),e);
			if(WARNING == null){
				WARNING = e.getMessage();
			}else{
				WARNING = WARNING +"\n"+e.getMessage(); //$NON-NLS-1$
			}
			
			if (adapter != null){
				//Cannot translate these strings, since some users will read this for help
				//in ENGLISH
				if ((adapter.getFrom() != null)&&(!adapter.getFrom().isEmpty())){
					WARNING = WARNING +"\nError in email from: "+adapter.getFrom(); //$NON-NLS-1$
				}else{
					if ((adapter.getSubject() != null)&&(!adapter.getSubject().isEmpty())){
						WARNING = WARNING +"\nError in email with subject: "+adapter.getSubject(); //$NON-NLS-1$
					}else{
						if ((adapter.getSentDate() != null)&&(!adapter.getSentDate().isEmpty())){
							WARNING = WARNING +"\nError in email sent at: "+adapter.getSentDate(); //$NON-NLS-1$
						}
					}
				}
			}
		}finally{
			if (childMonitor!= null){
				childMonitor.done();
			}
		}
	}






	/**
	 * The sizes array is indexed by the position in the current window, not by message number, so
	 * after the first window the sizes read belong to the folder's first messages rather than the
	 * window's. Null entries (already downloaded) add nothing.
	 */
	private int getTotalEmailSize(Message[] messages) throws MessagingException {
		@SuppressWarnings("deprecation")
		int[] sizes = folder.getSizes();
		int totalSize = 0;
		for (int i=0;i<messages.length;i++){
			Message message = messages[i];
			if(message==null){
				continue;
			}else{
				int size = sizes[i];
				totalSize += size;
			}
		}
		return totalSize;
	}

	/**
	 * Returns an array as long as the input, with null at each index whose message is already
	 * stored or is not a MimeMessage. Callers rely on this to keep indexes aligned with the sizes
	 * array. A null input gives null.
	 */
	private Message[] getNewMessages(Message[] msgs, SubMonitor subMonitor) throws MessagingException {

		if (msgs==null){
			//stop processing
			return null;
		}
		MimeMessage m_message;

		subMonitor.setTaskName(Messages.getString("FetchEmailJob.26")); //$NON-NLS-1$
		subMonitor.setWorkRemaining(msgs.length);
		// The messages array is used to return all the emails we have not already downloaded
		Message[] messages = new Message[msgs.length]; 

		for (int i=0;i<msgs.length;i++){
			Message message = msgs[i];
			if (message instanceof MimeMessage){
				m_message = (MimeMessage)message;

				messages[i]=null;

				if (!emailExists(m_message)){
					messages[i]=message;
				}
			}
			subMonitor.worked(1);
		}
		return messages;
	}

	/**
	 * Any failure while looking up the UID is logged and counted as "not stored", so that message
	 * will be downloaded again.
	 */
	private boolean emailExists(MimeMessage message) throws MessagingException {

		boolean exists=false;

		try {

			String id = folder.getUID(message);
			exists = mailHandler.isUIDExists(id, account);

		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return exists;
	}


	private boolean emailInTrash(MimeMessage message) throws MessagingException {
		boolean exists=false;
		try{
			exists = mailHandler.isMessageIDinTrash(message.getMessageID());
		}catch (DaishoDB_Exception e) {
			log.error(e.getMessage(),e);
		}
		return exists;
	}


	/**
	 * Runs on the display thread. A notification pops up only when the shell is unfocused or the
	 * user is not on the email list view. The sound plays whenever at least one message arrived.
	 */
	private void doTrayNotification() {
		if (newMessageCount>0){
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			E_Perspective currentPerspective = WorkbenchUtils.getCurrentPerspective();
			E_View        currentView=WorkbenchUtils.getCurrentView();

			if (!shell.isFocusControl() || 
					currentPerspective != E_Perspective.EMAIL || 
					currentView != E_View.EMAIL_LIST){
				EmailNotifier.getInstance().doEmailNotification();
			}			
			playMailReceivedSound();
		}
	}


	private void playMailReceivedSound() {
		if (EmailPreferenceStore.getInstance().getPlayAudioWhenEmailsReceived()){
			try {
				Bundle bundle = Activator.getDefault().getBundle();
				Path path = new Path("/sounds/deskbell.wav"); //$NON-NLS-1$

				InputStream in;
				in = FileLocator.openStream(bundle,path,false);
				Clip clip = AudioSystem.getClip();
				AudioInputStream inputStream = AudioSystem.getAudioInputStream(in); 
				clip.open(inputStream);
				clip.start(); 

			} catch (IOException e) {
				e.printStackTrace();
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			} catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			}             
		}
	}

	
	@Override
	public void newSocketCreated(NewSocketEvent event) {
		socket = (ProgressMonitorSocket) event.socket;		
	}

	
}
