package com.miberex.daisho.activation.utils;

/**
 * Battery of methods allowing to listen to the progress of remote calls to the activation server
 */
public interface IProgressListener {

	/** Activation finished */
	public static final int FINISHED = 100;
	
	/**
	 * Show the progression of the given registration state
	 * @param actualTask is the actual task
	 * @param percentageDone is the percentage done of the current task
	 */
	public void showProgress(String actualTask, int percentageDone);
	
	/**
	 * Hide the progress bar and all the other elements related to the opening 
	 * and closing of daisho activation
	 */
	public void hideProgress();
	
}
