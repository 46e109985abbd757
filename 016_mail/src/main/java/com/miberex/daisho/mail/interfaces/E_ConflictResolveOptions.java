package com.miberex.daisho.mail.interfaces;

/**
 * Codes 1..3 are mapped both ways by the two convert methods; keep them in step when adding an
 * option.
 */
public enum E_ConflictResolveOptions {

	
	// Resolve Options
	ADD 			( 1, Messages.getString("E_ConflictResolveOptions.0") ), //$NON-NLS-1$
	REPLACE 		( 2, Messages.getString("E_ConflictResolveOptions.1") ), //$NON-NLS-1$
	IGNORE 			( 3, Messages.getString("E_ConflictResolveOptions.2") ); //$NON-NLS-1$
		
	private Integer 	code;
	private String 		decode;	
		
	/**
	 * Constructor of the type
	 * @param code
	 * @param decode
	 */
	private E_ConflictResolveOptions(int code, String decode) {
		this.code = code;
		this.decode = decode;
	}

	/**
	 * @return the code
	 */
	public Integer getCode() {
		return code;
	}
	
	
	/**
	 * @return the decode
	 */
	public String getDecode() {
		return decode;
	}
	

	/**
	 * Gets the String of the given Integer.
	 * @param i 	Integer value.
	 * @return		String representation.
	 */
	public static String convert(Integer i) {
		
		// A null argument throws NullPointerException on unboxing; unknown codes return an empty
		// string.
		switch (i) {
		case 1:
			return E_ConflictResolveOptions.ADD.getDecode();

		case 2:
			return E_ConflictResolveOptions.REPLACE.getDecode();

		case 3:
			return E_ConflictResolveOptions.IGNORE.getDecode();


		default:
			return ""; //$NON-NLS-1$
		}
		
	}

	/**
	 * Gets the Integer Representation of the given String.
	 * @param i 		String Value.
	 * @return		Integer representation.
	 */
	public static Integer convert( String i){
	
		// Matching is against the localized text, so it only works for strings produced by the
		// same locale's bundle; a null argument throws NullPointerException.
		if (i.equals(E_ConflictResolveOptions.ADD.getDecode()))
			return E_ConflictResolveOptions.ADD.getCode();
		else if (i.equals(E_ConflictResolveOptions.REPLACE.getDecode()))
			return E_ConflictResolveOptions.REPLACE.getCode();
		else if (i.equals(E_ConflictResolveOptions.IGNORE.getDecode()))
			return E_ConflictResolveOptions.IGNORE.getCode();

		
		// -1 marks text that matches no option.
		return new Integer(-1);
		
	}
		
	
	
}
