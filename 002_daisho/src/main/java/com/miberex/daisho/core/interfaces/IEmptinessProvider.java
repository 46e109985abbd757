package com.miberex.daisho.core.interfaces;

/**
 * Reports whether a control is empty or disposed.
 */
public interface IEmptinessProvider {

	/**
	 * Check if the control is empty
	 */
	public boolean isEmpty();
	
	/**
	 * Check if the control is disposed;
	 */
	public boolean isDisposed();
	
}
