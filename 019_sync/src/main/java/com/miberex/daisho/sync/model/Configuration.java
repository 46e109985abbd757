/*
 * Holds ten boolean flags named after wizard pages, from error and fetch through merge, review and
 * apply to finish. Each flag starts true, so a fresh instance switches every page on, and a caller
 * turns one off only through its setter. Each flag has a getter and a setter and nothing else. The
 * flags are independent: no setter checks or changes any other flag, so any mix can be stored,
 * including all false.
 */
package com.miberex.daisho.sync.model;

public class Configuration {

	/**
	 * Default true means leaving a setter uncalled keeps that page on.
	 */
	private boolean includeErrorPage = true;
	private boolean includeFetchPage = true;
	private boolean includeSelectNewPage = true;
	private boolean includeMapPage = true;
	private boolean includeSelectUpdatedPage = true;
	private boolean includeMergePage = true;
	private boolean includeSelectDeletedPage = true;
	private boolean includeReviewPage = true;
	private boolean includeApplyPage = true;
	private boolean includeFinishPage = true;
	
	/**
	 * The getters reuse the bare field name with no is or get prefix, so a lookup by bean naming
	 * rules will not find them.
	 */
	public boolean includeErrorPage() {
		return includeErrorPage;
	}
	/**
	 * A plain store with no side effects; later calls overwrite earlier ones.
	 */
	public void setIncludeErrorPage(boolean includeErrorPage) {
		this.includeErrorPage = includeErrorPage;
	}
	
	public boolean includeFetchPage() {
		return includeFetchPage;
	}
	public void setIncludeFetchPage(boolean includeFetchPage) {
		this.includeFetchPage = includeFetchPage;
	}
	
	public boolean includeSelectNewPage() {
		return includeSelectNewPage;
	}
	public void setIncludeSelectNewPage(boolean includeSelectNewPage) {
		this.includeSelectNewPage = includeSelectNewPage;
	}
	
	public boolean includeMapPage() {
		return includeMapPage;
	}
	public void setIncludeMapPage(boolean includeMapPage) {
		this.includeMapPage = includeMapPage;
	}
	
	public boolean includeSelectUpdatedPage() {
		return includeSelectUpdatedPage;
	}
	public void setIncludeSelectUpdatedPage(boolean includeSelectUpdatedPage) {
		this.includeSelectUpdatedPage = includeSelectUpdatedPage;
	}
	
	public boolean includeMergePage() {
		return includeMergePage;
	}
	public void setIncludeMergePage(boolean includeMergePage) {
		this.includeMergePage = includeMergePage;
	}
	
	public boolean includeSelectDeletedPage() {
		return includeSelectDeletedPage;
	}
	public void setIncludeSelectDeletedPage(boolean includeSelectDeletedPage) {
		this.includeSelectDeletedPage = includeSelectDeletedPage;
	}
	
	public boolean includeReviewPage() {
		return includeReviewPage;
	}
	public void setIncludeReviewPage(boolean includeReviewPage) {
		this.includeReviewPage = includeReviewPage;
	}
	
	public boolean includeApplyPage() {
		return includeApplyPage;
	}
	public void setIncludeApplyPage(boolean includeApplyPage) {
		this.includeApplyPage = includeApplyPage;
	}
	
	public boolean includeFinishPage() {
		return includeFinishPage;
	}
	public void setIncludeFinishPage(boolean includeFinishPage) {
		this.includeFinishPage = includeFinishPage;
	}
	
	
}
