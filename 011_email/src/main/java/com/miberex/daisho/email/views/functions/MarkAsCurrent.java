/*
 * Archive function fixed to UNARCHIVED, so it clears the archived flag on the selected emails.
 */
package com.miberex.daisho.email.views.functions;

public class MarkAsCurrent extends MarkAsArchived {
	public MarkAsCurrent() {
		super(UNARCHIVED);
	}
}
