package com.miberex.daisho.email;

/**
 * Thrown when there is no email account set for the email system
 *  
 */
public class NoEmailAccountException extends Exception {
	/**
	 * Fixed serial version for Exception serialization compatibility.
	 */
	private static final long serialVersionUID = -1334596189902471094L;
}
