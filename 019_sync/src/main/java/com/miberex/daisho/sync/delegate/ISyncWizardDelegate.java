/*
 * Gathers one delegate per wizard step, plus the sync configuration. The new, updated and deleted
 * object steps share the AbstractSelectionDelegate type, so each of them must supply its own
 * instance.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.model.Configuration;

public interface ISyncWizardDelegate {

	Configuration getConfig();

	AbstractIntroDelegate getIntroDelegate();

	AbstractErrorDelegate getErrorDelegate();
	
	AbstractFetchDelegate getFetchDelegate();

	AbstractSelectionDelegate getNewObjectDelegate();

	AbstractMapDelegate getMapDelegate();

	AbstractSelectionDelegate getUpdatedObjectDelegate();

	AbstractMergeDelegate getMergeDelegate();

	AbstractSelectionDelegate getDeletedObjectDelegate();

	AbstractApplyChangesDelegate getApplyChangesDelegate();

	AbstractFinishDelegate getFinishDelegate();
	
	AbstractReviewDelegate getReviewDelegate();

}
