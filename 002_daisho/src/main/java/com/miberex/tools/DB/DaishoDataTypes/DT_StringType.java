package com.miberex.tools.DB.DaishoDataTypes;

/**
 * A column whose length can be widened.
 */
public abstract class DT_StringType extends DaishoDataType {

	/**
	 * The declared length, which subclasses put into getType for alterWidth.
	 */
	private final int length;

	protected DT_StringType(String name, int length, String options) {
		super(name, options);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
