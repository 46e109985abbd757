/*
 * Ties a sync item mapping to a DO_DaishoObject and records whether the link was suggested or made
 * by the user. All three fields are final and set only in the constructor.
 */
package com.miberex.daisho.sync.model;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;

public class Mapping {
	final ISyncItemMapping item;
	final Type type;
	final DO_DaishoObject object;

	/**
	 * toString returns the localized label read from the bundle, so showing a Type in a list or
	 * table prints that label and not the constant name.
	 */
	public static enum Type {
		SUGGESTED(Messages.getString("Mapping.0")), USER(Messages.getString("Mapping.1")); //$NON-NLS-1$ //$NON-NLS-2$

		final String value;
		private Type(String name) {
			this.value = name;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public Mapping(ISyncItemMapping item, Type type, DO_DaishoObject object) {
		super();
		this.item = item;
		this.type = type;
		this.object = object;
	}

	public ISyncItemMapping getItem() {
		return item;
	}

	public Type getType() {
		return type;
	}

	public DO_DaishoObject getObject() {
		return object;
	}
}
