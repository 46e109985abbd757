package com.miberex.daisho.core.business.obj;

import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Page handler for emails. The paging queries of DH_Mail_Handler select the key columns, and each
 * row is loaded through the mail handler (and its cache), the same way as for contacts.
 */
public class EmailPageHandler extends ContactPageHandler {

	/**
	 * All paging is done by ContactPageHandler; the query must select the key columns it reads.
	 */
	public EmailPageHandler(String query, DO_DaishoObjectType objType, int pagingHint, DBConnectionType connType)
			throws DaishoDB_Exception {
		super(query, objType, pagingHint, connType);
	}
}
