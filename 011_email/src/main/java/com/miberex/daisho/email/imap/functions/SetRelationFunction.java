/*
 * Links a mail to a folder node when run. For any folder other than the default inbox, the mail
 * also gets the folder's tag. Unlike the nested task in GetAndStroreNewMessages, it records no UID
 * for the pair.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.pref.EmailPreferenceStore;

/**
 * Sets a relation between the folder and mail passed when the constructor is
 * invoked.
 */
public class SetRelationFunction implements Runnable {

  private final DO_Mail mail;
  private final long uid;
  private final DO_TagNode folder;
  private static final DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler
      .getInstance();

  /**
   * Read once per instance at construction and compared with the folder name ignoring case.
   */
  private final String INBOX_NAME = EmailPreferenceStore.getInstance()
      .getDefaultInboxName();

  public SetRelationFunction(DO_Mail mail, DO_TagNode folder, long uid) {
    this.folder = folder;
    this.mail = mail;
    this.uid = uid;
  }

  public void run() {
    // A null mail makes run a no-op.
    if (this.mail != null) {

      if (!folder.getName().equalsIgnoreCase(INBOX_NAME)) {
        DO_Tag tag = (DO_Tag) folder.getTag();
        mail.setTag(tag, false);
      }

      mail.setTagNode(folder, false);
    }
  }

}
