package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;

import org.eclipse.jface.action.Action;

public abstract class AbstractNameAction extends Action {

	/**
	 * @param inputObj
	 */
	public AbstractNameAction(DO_DaishoObject inputObj) {
		// Label is the tag or node name, or empty for any other object.
		super(toActionString(inputObj));
	}

	/**
	 * @param inputObj
	 * @param i
	 */
	public AbstractNameAction(DO_DaishoObject inputObj, int i) {
		super(toActionString(inputObj), i);
	}

	private static String toActionString(DO_DaishoObject inputObj) {
		/*
		 * In Menu Manager the & will be used as the shortcut indicator.. To
		 * overcome this we have to replce the & with &&
		 */
		if (inputObj instanceof DO_Tag) {
			DO_Tag tag = (DO_Tag) inputObj;
			String name = tag.getName();
			// A menu manager reads a single & as a mnemonic marker; doubling it shows a literal &,
			// e.g. "R&D" becomes "R&&D".
			name = name.replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
			return name;
		}
		if (inputObj instanceof DO_TagNode) {
			DO_TagNode node = (DO_TagNode) inputObj;
			String name = node.getName();
			name = name.replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
			return name;
		}
		return ""; //$NON-NLS-1$
	}

}
