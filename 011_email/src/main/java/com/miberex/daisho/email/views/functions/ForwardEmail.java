/*
 * Forward variant of ReactOnEmail: it supplies the READ_FORWARDED reaction and the forward subject
 * prefix from EmailReactionUtil, and adds no recipients to the new email.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.daisho.email.util.EmailReactionUtil;

public class ForwardEmail extends ReactOnEmail {
	@Override
	protected E_Mail_Reaction getEmailReactionType() {
		return E_Mail_Reaction.READ_FORWARDED;
	}

	@Override
	protected String getSubjectPrefix() {
		return EmailReactionUtil.getSubjectLineForwardPrefix();
	}

	@Override
	protected void setRecipients(DO_Mail email, DO_Mail newEmail) {
		//no Recipients are set, cause this is on forward mail
	}
}
