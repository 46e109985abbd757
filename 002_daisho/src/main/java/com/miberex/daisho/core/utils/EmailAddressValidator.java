/*
 * Checks a whole address against ValidatorFactory's e-mail pattern, so null and empty text give
 * false.
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.validation.ValidatorFactory;

public class EmailAddressValidator {

	public static boolean isEmailValid(String address) {
		return ValidatorFactory.getEmailAddressValidator().validate(address);
	}
}
