/*
 * Represents an email account as a business object whose settings live as typed attributes in the
 * inherited attrList, each looked up by an attribute ID from DO_EmailAccount_Type and cast to
 * DA_String, DA_Int or DA_Boolean. The settings cover identity, signature, incoming POP3 or IMAP
 * access, SMTP sending and message retention. Related data is read through related-list
 * attributes: emails and tag nodes through DA_RelatedList queries that take FilterExpr trees built
 * from BLeafFilter and FilterComposition, and work environments through a DA_NMRelatedList that
 * yields relationship/object pairs. delete removes the work-environment relationships through
 * their handler before delegating to the inherited delete.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.html2plain.Html2PlainText;
import com.miberex.daisho.html2plain.HtmlUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.transform.dom.DOMResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DO_EmailAccount extends DO_DaishoObject {
	static Logger log = Logger.getLogger(DO_EmailAccount.class);
	/**
	 * The object type is passed straight to DO_DaishoObject. Every accessor below assumes attrList
	 * holds an entry of the matching attribute class for its ID; a missing entry gives null and
	 * the following get or set throws NullPointerException.
	 */
	public DO_EmailAccount( DO_DaishoObjectType objectType) {
		super(objectType);
	}
	
	/**
	 * Sets default configuration values for new account
	 * over rides super
	 */
	protected void setDefaultValues(){
		//incoming server configuration
		setIncomingServerType(DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3);
		// The setDeleteMessagesAfter(-1) call at the end of this method overwrites this value, so
		// a new account ends up with -1.
		setDeleteMessagesAfter(0);
		setSyncDeleted(false);
		// 110, 143 and 25 are the standard plain-text ports for POP3, IMAP and SMTP.
		setPop3Port(110);
		setIMAPPort(143);
		setSmtpPort(25);
		// Last write to LEAVE_MESSAGES wins, so -1 is the effective default.
		setDeleteMessagesAfter(-1);
	}

	/**
	 * Returns whatever string the attribute holds; no default is set for it in setDefaultValues.
	 */
	public String getFromAddress() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.FROM_ADDRESS.def
						.getAttrID());
		return attr.get();

	}
	
	public void setFromAddress(String fromAddress) {
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.FROM_ADDRESS.def
						.getAttrID());
		attr.set(fromAddress);
	}
	
	public String getReplyToAddress() {
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.REPLY_TO_ADDRESS.def
						.getAttrID());
		return attr.get();

	}
	
	public void setReplyToAddress(String replyToAddress) {
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.REPLY_TO_ADDRESS.def
						.getAttrID());
		attr.set(replyToAddress);
	}
	
	

	public String getUserName() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_NAME.def
						.getAttrID());
		return attr.get();
	}
	
	public void setUserName(String userName) {
		DA_String attr = (DA_String) attrList
		.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_NAME.def
						.getAttrID());
		attr.set(userName);
	}
	
	public String getUserSignature() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_SIGNATURE.def
						.getAttrID());
		return attr.get();
	}
	
	public void setUserSignature(String userSignature) {
		DA_String attr = (DA_String) attrList
		.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_SIGNATURE.def
						.getAttrID());
		attr.set(userSignature);
	}
	
	/**
	 * Tells getSignature whether the stored USER_SIGNATURE text is HTML or plain text.
	 */
	public boolean isSignatureHtml(){
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IS_SIG_HTML.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setSignatureHtml(boolean isHtml){
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IS_SIG_HTML.def.getAttrID());
		attr.set(isHtml);
	}
	
	//POP3 attributes 
	
	public String getIncomingServerType(){
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.INCOMING_SERVER_TYPE.def
						.getAttrID());
		return attr.get();
	}
	
	/**
	 * The stored text is the constant's name(), while isIMAP and isPOP3 compare against the
	 * constant's type field ignoring case, so those checks only hold if name and type agree apart
	 * from case.
	 */
	public void setIncomingServerType(DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type type){
		DA_String attr = (DA_String) attrList
		.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.INCOMING_SERVER_TYPE.def
				.getAttrID());
		attr.set(type.name());
	}

	public String getPop3Host() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_HOST.def
						.getAttrID());
		return attr.get();
	}

	public void setPop3Host(String pop3Host) {
		DA_String attr = (DA_String) attrList
		.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_HOST.def
				.getAttrID());
		attr.set(pop3Host);
	}

	public int getPop3Port() {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PORT.def
						.getAttrID());
		return attr.getInt();
	}

	public void setPop3Port(int port) {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PORT.def
						.getAttrID());
		attr.set(port);
	}

	public String getPop3Login() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_LOGIN.def
						.getAttrID());
		return attr.get();
	}

	public void setPop3Login(String pop3Login) {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_LOGIN.def
						.getAttrID());
		attr.set(pop3Login);
	}

	public String getPop3Password() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PASSWORD.def
						.getAttrID());
		return attr.get();
	}

	public void setPop3Password(String pop3Password) {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_PASSWORD.def
						.getAttrID());
		attr.set(pop3Password);
	}

	public boolean isPop3SSL() {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_SSL.def
						.getAttrID());
		return attr.getBoolean();
	}

	public void setPop3SSL(boolean pop3SSL) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.POP3_SSL.def
						.getAttrID());
		attr.set(pop3SSL);
	}
	
//	IMAP attributes
	
	public String getIMAPHost() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_HOST.def.getAttrID());
		return attr.get();
	}
	
	/**
	 * Writes IMAP_HOST, the same attribute getIMAPHost reads.
	 */
	public void setIMAP3Host(String iMAPHost) {
		DA_String attr = (DA_String) attrList
		.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_HOST.def.getAttrID());
		attr.set(iMAPHost);
	}
	

	public int getIMAPPort() {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_PORT.def.getAttrID());
		return attr.getInt();
	}
	
	public void setIMAPPort(int port) {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_PORT.def.getAttrID());
		attr.set(port);
	}

	public String getIMAPLogin() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_LOGIN.def.getAttrID());
		return attr.get();
	}

	public void setIMAPLogin(String iMAPLogin) {
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_LOGIN.def
						.getAttrID());
		attr.set(iMAPLogin);
	}

	public String getIMAPPassword() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_PASSWORD.def
						.getAttrID());
		return attr.get();
	}

	public void setIMAPPassword(String iMAPPassword) {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_PASSWORD.def
						.getAttrID());
		attr.set(iMAPPassword);
	}

	public boolean isIMAPSSL() {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_SSL.def
						.getAttrID());
		return attr.getBoolean();
	}

	public void setIMAPSSL(boolean isSSL) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_SSL.def
						.getAttrID());
		attr.set(isSSL);
	}
	// End of IMAP attributes
	
	public String getSmtpHost() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_HOST.def
						.getAttrID());
		return attr.get();
	}

	public void setSmtpHost(String smtpHost) {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_HOST.def
						.getAttrID());
		attr.set(smtpHost);
	}

	public int getSmtpPort() {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PORT.def
						.getAttrID());
		return attr.getInt();
	}

	public void setSmtpPort(int port) {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PORT.def
						.getAttrID());
		attr.set(port);
	}

	public String getSmtpLogin() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_LOGIN.def
						.getAttrID());
		return attr.get();
	}

	public void setSmtpLogin(String smtpLogin) {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_LOGIN.def
						.getAttrID());
		attr.set(smtpLogin);
	}

	public String getSmtpPassword() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PASSWORD.def
						.getAttrID());
		return attr.get();
	}

	public void setSmtpPassword(String smtpPassword) {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_PASSWORD.def
						.getAttrID());
		attr.set(smtpPassword);
	}

	public boolean isSmtpSSL() {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_SSL.def
						.getAttrID());
		return attr.getBoolean();
	}
	
	/**
	 * STARTTLS has its own flag, separate from SMTP_SSL.
	 */
	public boolean isSmtpSTARTTLS() {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS.def
						.getAttrID());
		return attr.getBoolean();
	}
	
	/**
	 * Reads the separate SMTP_STARTTLS_REQUIRED flag; nothing here links it to isSmtpSTARTTLS.
	 */
	public boolean isSmtpSTARTTLSRequired() {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS_REQUIRED.def
						.getAttrID());
		return attr.getBoolean();
	}

	public void setSmtpSSL(boolean smtpSSL) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_SSL.def
						.getAttrID());
		attr.set(smtpSSL);
	}
	
	/**
	 * The value is stored in SMTP_STARTTLS, whatever the parameter is called; SMTP_SSL is left as
	 * it was.
	 */
	public void setSmtpSTARTTLS(boolean smtpSSL) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS.def
						.getAttrID());
		attr.set(smtpSSL);
	}
	
	public void setSmtpSTARTTLSRequired(boolean smtpSSL) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SMTP_STARTTLS_REQUIRED.def
						.getAttrID());
		attr.set(smtpSSL);
	}
	
	/**
	 * The count is stored under LEAVE_MESSAGES; new accounts get -1 from setDefaultValues.
	 */
	public int getDeleteMessagesAfter() {
		DA_Int attr = (DA_Int) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.LEAVE_MESSAGES.def.getAttrID());
		return attr.getInt();
	}
	
	public void setDeleteMessagesAfter(int numberOfDays) {
		DA_Int attr = (DA_Int) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.LEAVE_MESSAGES.def
						.getAttrID());
		attr.set(numberOfDays);
	}
	
	public boolean isSyncDeleted(){
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SYNC_DELETED.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setSyncDeleted(boolean delete){
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.SYNC_DELETED.def.getAttrID());
		attr.set(delete);
	}

	public String getAccountName() {
		DA_String attr = (DA_String) attrList
				.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.ACCOUNT_NAME.def
						.getAttrID());
		return attr.get();
	}
	
	public void setAccountName(String accName) {
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.ACCOUNT_NAME.def
						.getAttrID());
		attr.set(accName);
	}
	
	/**
	 * Picks one of four conversions from the requested form and isSignatureHtml. HTML asked and
	 * HTML stored returns the serialized children of <body>. HTML asked and plain stored turns
	 * line feeds into <br/>. Plain asked and HTML stored goes through Html2PlainText. Plain asked
	 * and plain stored returns the text unchanged.
	 */
	public String getSignature(boolean html){
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_SIGNATURE.def.getAttrID());
		String sig = attr.get();
		if(html){
			//html signature: only the content of its <body> is returned
			if(isSignatureHtml()){
				// Starts empty, so a parse failure returns "" or whatever children were serialized
				// before the exception.
				String result="";
				try {
					DOMResult domResult = HtmlUtils.parseHtml(sig);
					// If no body node is found, the next line throws, the catch below takes it,
					// and the method returns "".
					Node body = HtmlUtils.findNode("body", domResult.getNode());
					NodeList nodes = body.getChildNodes();
					// Children are appended in document order; the <body> tag itself is not
					// included.
					for(int i=0; i<nodes.getLength(); i++) {
						result+=HtmlUtils.nodeToString(nodes.item(i));
					};
					
				} catch (Exception e) {
					//unable to compute new html signature
					e.printStackTrace();
				}
				return result;
			}else{
				// The plain-text branch expects a non-null stored signature. Only "\n" is
				// replaced, so "Regards\r\nTeam" becomes "Regards\r<br/>Team".
				sig = sig.replaceAll("\n", "<br/>");
				return sig;
			}
		}else{
			if(isSignatureHtml()){
				sig = Html2PlainText.convert(sig);
			}
			return sig;
		}
	}
	
	
	/**
	 * Writes the same USER_SIGNATURE attribute as setUserSignature and leaves IS_SIG_HTML
	 * untouched, so callers must keep that flag in step with the text.
	 */
	public void setSignature(String sig) {
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_SIGNATURE.def.getAttrID());
		attr.set(sig);
	}
		
	/**
	 * Keeps only the second element of each relationship/object pair, in the order returned by the
	 * N:M list.
	 */
	public List<DO_DaishoObject> getWorkEnvironments(){
		DA_NMRelatedList attr = (DA_NMRelatedList)attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.WORK_ENV.def.getAttrID());
		List<Pair<DO_Relationship, DO_DaishoObject>> list = attr.getObjectsInRelation();
		//simple conversion
		List<DO_DaishoObject> objects = new ArrayList<DO_DaishoObject>(list.size());
		for(Pair<DO_Relationship, DO_DaishoObject> pair : list){
			objects.add(pair.getE2());
		}
		return objects;
	}
	
	/**
	 * Both the filter and the order are handed unchanged to the related-list attribute; the
	 * no-argument overload passes null for both.
	 */
	public List<DO_DaishoObject> getEmails(FilterExpr filter, IConcreteOrder order){
		DA_RelatedList attr = (DA_RelatedList)attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.EMAIL.def.getAttrID());
		return attr.getObjects(filter, order);
	}
	
	/**
	 * Gets all emails in that account
	 * @return
	 */
	public List<DO_DaishoObject> getEmails(){
		return getEmails(null,null);
	}
	
	
	public List<DO_DaishoObject> getTagNodes(FilterExpr filter, IConcreteOrder order) {
		DA_RelatedList attr = (DA_RelatedList)attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.TAGNODE.def.getAttrID());
		return attr.getObjects(filter, order);
	}
	
	public List<DO_DaishoObject> getTagNodes(FilterExpr filter) {
		return getTagNodes(filter, null);
	}
	
	public List<DO_DaishoObject> getTagNodes() {
		return getTagNodes(null, null);
	}
	
	/**
	 * Gets all subscribed tag nodes in this account.
	 * @return
	 */
	public List<DO_DaishoObject> getAllSubscribedTagNodes(){
		// Builds an IS_SUBSCRIBED == true filter from the tag-node type's attribute definition and
		// runs it against this account's TAGNODE list with no ordering.
		DA_DaishoAttrType subscribed = DO_TagNode_Type.getInstance().getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_SUBSCRIBED.def.getAttrID());
		FilterExpr filter = new BLeafFilter(subscribed, E_FilterOp.EQ, true);
		DA_RelatedList attr = (DA_RelatedList)attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.TAGNODE.def.getAttrID());
		return attr.getObjects(filter);
	}
	
	/**
	 * Gets all subscribed main tag nodes in this.
	 * @return
	 */
	public List<DO_DaishoObject> getAllSubscribedMainTagNodes(){
		// Narrows the subscribed list in memory: objects that are not DO_TagNode, or are not main
		// tag nodes, are dropped.
		List<DO_DaishoObject> allsubs = getAllSubscribedTagNodes();
		List<DO_DaishoObject> allmainsubs = new ArrayList<DO_DaishoObject>();
		for(DO_DaishoObject obj : allsubs){
			if(obj instanceof DO_TagNode){
				DO_TagNode node = (DO_TagNode)obj;
				if(node.isMainTagNode())
					allmainsubs.add(node);
			}
		}
		return allmainsubs;
	}
	
	/**
	 * Get all emails in this account which have status waiting for 
	 * sending.
	 * @return
	 */
	public List<DO_DaishoObject> getWaitingEmails(){
		DA_DaishoAttrType status = DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.STATUS.def.getAttrID());
		// The status code is compared as its decimal text, so the STATUS attribute must hold the
		// code in that form to match.
		FilterExpr filter = new BLeafFilter(status, E_FilterOp.EQ, String.valueOf(E_Mail_Status_Type.WAITING.code()));
		DA_DaishoAttrType deleted = DO_Mail_Type.getInstance().getAttrType(DO_Mail_Type.E_DaishoMailAttr.DELETED.def.getAttrID());
		// Combines the status test with DELETED == false, so a waiting email that is marked
		// deleted is not returned.
		filter = new FilterComposition(filter, E_LogOp.AND, new BLeafFilter(deleted, E_FilterOp.EQ, false));
		DA_RelatedList attr = (DA_RelatedList)attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.EMAIL.def.getAttrID());
		return attr.getObjects(filter);
	}
	

	/**
	 * Retrieves all the emails in this account and returns a table which keys are
	 * message id of every email and values are corresponding e-mails.
	 * @return
	 */
	public Hashtable<String, DO_Mail> getMessageIdMailTable() {
		// Loads every email of the account with no filter, so cost grows with the account size.
		List<DO_DaishoObject> objects = getEmails();
		Hashtable<String, DO_Mail> emailTable = new Hashtable<String, DO_Mail>();
		for (DO_DaishoObject object : objects){
			// Every related object is cast to DO_Mail; any other kind would throw
			// ClassCastException.
			DO_Mail email = (DO_Mail) object;
			// Keyed by getUID(). Two emails with the same UID leave only the later one, and a null
			// UID makes Hashtable throw NullPointerException.
			emailTable.put(email.getUID(), email);
		}
		return emailTable;
	}
	
	/**
	 * Gets list of pairs of relationships and corresponding daisho objects which are
	 * related by WorkEnvMailRelationship to this object
	 * @return
	 */
	public List<Pair<DO_Relationship, DO_DaishoObject>> getRelatedObjects(){
		// Same WORK_ENV source as getWorkEnvironments, but keeps each relationship object next to
		// its related object.
		DA_NMRelatedList attr = (DA_NMRelatedList)attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.WORK_ENV.def.getAttrID());	
		return attr.getObjectsInRelation();
	}
	
	/**
	 * Direct access to the raw attribute, for callers that need more than the typed accessors.
	 */
	public DA_DaishoAttr getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr attr){
		return attrList.get(attr.def.getAttrID());
	}
	
	public void delete() throws DaishoDB_Exception{
		// Each relationship in this list is assumed to be a DO_WorkEnvMail_Relationship; the cast
		// below throws ClassCastException otherwise.
		DA_NMRelatedList attr = (DA_NMRelatedList)getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.WORK_ENV.def.getAttrID());
		List<Pair<DO_Relationship, DO_DaishoObject>> relations = attr.getObjectsInRelation();		

		// Links are removed one by one through the relationship handler, with null as its second
		// argument.
		for(Pair<DO_Relationship, DO_DaishoObject> pair : relations){
			DO_WorkEnvMail_Relationship relation = (DO_WorkEnvMail_Relationship)pair.getE1();
			//deleting relationship
			DH_WorkEnvMail_RelationshipHandler.getInstance().delete(relation, null);
		}
		// Runs only after every relationship delete succeeded; a DaishoDB_Exception from the
		// handler leaves the account itself undeleted.
		super.delete();
	}

	/**
	 * Checks if mandatory configuration fields for sending e-mails are not empty.
	 * @return
	 */
	public boolean validateSendConfiguration() {
		// Only the SMTP host is checked; port, login and password are not. null and "" both count
		// as missing.
		if (getSmtpHost() == null || getSmtpHost().isEmpty())
			return false;
		return true;
	}
	
	/**
	 * Checks if mandatory configuration fields for receiving e-mails are not empty.
	 * @return
	 */
	public boolean validateReceiveConfiguration() {
		// Only the POP3 host is checked, whatever getIncomingServerType returns.
		if (getPop3Host() == null || getPop3Host().isEmpty())
			return false;
		return true;
	}
	
	public boolean isIMAP(){
		// Needs a non-null incoming server type; setDefaultValues sets POP3, so new accounts
		// always have one.
		if(this.getIncomingServerType().equalsIgnoreCase(
				DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.IMAP.type))
			return true;
		return false;
	}
	
	public boolean isPOP3(){
		if(this.getIncomingServerType().equalsIgnoreCase(
				DO_EmailAccount_Type.E_Daisho_Incoming_Server_Type.POP3.type))
			return true;
		return false;
	}
	
	/**
	 * Detects if the type of incoming server was changed for this account.
	 * @return
	 */
	public boolean isTypeChanged(){
		// Reads the TYPE_CHANGED flag written by setTypeChanged.
		DA_Boolean attr = 
			(DA_Boolean)this.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.TYPE_CHANGED.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setTypeChanged(boolean value){
		DA_Boolean attr = 
			(DA_Boolean)this.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.TYPE_CHANGED.def.getAttrID());
		attr.set(value);		
	}
	
	/**
	 * Sets the separator for this account
	 * @param separator
	 */
	public void setSeparator(char separator){
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_SEPARATOR.def.getAttrID());	
		// Stores the character as a one-character string, so '/' is kept as "/" and getSeparator
		// returns that string.
		String forStore = new String(new char[]{separator});
		attr.set(forStore);
	}
	
	/**
	 * Obtains the separator for this account
	 */
	public String getSeparator(){
		DA_String attr = (DA_String) attrList.get(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IMAP_SEPARATOR.def.getAttrID());
		return attr.get();
	}
	
	public DO_TagNode getFolderWithFullName(String fullname){
		DA_StringType type = 
			(DA_StringType) DO_TagNode_Type.getInstance().getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.FULLNAME.def);
		// Exact-equality match on the folder's FULLNAME attribute, applied to this account's tag
		// nodes only.
		FilterExpr expr = new BLeafFilter(type, E_FilterOp.EQ, fullname);
		List<DO_DaishoObject> objList = this.getTagNodes(expr);
		// null or an empty result both mean no such folder. When several match, the first in the
		// list's order is returned.
		if(objList == null || objList.size() == 0 )
			return null;
		return (DO_TagNode)objList.get(0);
	}
}
