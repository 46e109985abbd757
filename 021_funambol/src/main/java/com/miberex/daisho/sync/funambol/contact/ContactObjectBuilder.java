/*
 * Builds contacts for the generic object builder by parsing card text with FunambolCardToContact;
 * the mime type argument is ignored, so every input is parsed the same way.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.sync.funambol.ObjectBuilder;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.vcard.funambol.FunambolCardToContact;

public class ContactObjectBuilder extends ObjectBuilder<DO_Contact> {

	@Override
	public ParsingResult<DO_Contact> toParsingResult(String data, MimeType mimeType) {
		return FunambolCardToContact.toParsingResult(data);
	}

}
