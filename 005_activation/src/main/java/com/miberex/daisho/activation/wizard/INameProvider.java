package com.miberex.daisho.activation.wizard;

/**
 * Interface to ask other window to provide a  name.
 */
public interface INameProvider{

	/**
	 * Used to prefill account creation in the startup wizard.
	 */
	public String getFirstname();
	public String getLastname();
	public String getEmail();
	
	
}
