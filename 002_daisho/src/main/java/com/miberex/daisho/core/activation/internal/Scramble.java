/*
 * Converts a string's default-charset bytes into a signed big integer, multiplies it by 113,
 * divides by 17 with truncation and returns the Base64 of the result's bytes; for example, "ab"
 * (24930) becomes 165711, which encodes as "AobP".
 */
package com.miberex.daisho.core.activation.internal;

import java.math.BigInteger;

import org.bouncycastle.util.encoders.Base64;

public class Scramble 
	{
	private static final BigInteger THIRTEEN = BigInteger.valueOf(113);
	private static final BigInteger SEVEN = BigInteger.valueOf(17);
	
    public static String scramble(String string) 
		{
		byte [] bytes = string.getBytes();
		// An empty string gives an empty byte array, which makes BigInteger throw
		// NumberFormatException.
		BigInteger bigInt = new BigInteger(bytes);
		bigInt = bigInt.multiply(THIRTEEN);
		bigInt = bigInt.divide(SEVEN);
		bytes = bigInt.toByteArray();
		bytes = Base64.encode(bytes);
		return new String(bytes);
		}
	}
