/*
 * A JFace combo viewer listing every charset the JVM reports as available, sorted, with a platform
 * default preselected. Each charset is labelled by its display name.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.utils.SystemUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.SortedMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;

public class DW_CharacterSetSelectionCombo extends ComboViewer {

	/**
	 * DEFAULT_CHARSET: default character set used to initialize the combo
	 */
	private static Charset DEFAULT_CHARSET;
	
	static {
		// Windows, detected by the OS string containing "Windows", defaults to ISO-8859-1; every
		// other system defaults to UTF-8.
		if(SystemUtils.getOS().contains("Windows")) { //$NON-NLS-1$
			DEFAULT_CHARSET = Charset.forName("ISO-8859-1"); //$NON-NLS-1$
		} else {
		DEFAULT_CHARSET = Charset.forName("UTF-8"); //$NON-NLS-1$
		}
	}
	
	private class CharsetLabelProvider extends LabelProvider {
		
		@Override 
		public String getText(Object element) {
			if(element instanceof Charset) {
				Charset charset = (Charset) element;
				return charset.displayName();
			} else {
				// Elements that are not charsets get no label.
				return null;
			}
		}
		
	}
	
	public DW_CharacterSetSelectionCombo(Combo cmb) {
		super(cmb);
		
		setContentProvider(new ArrayContentProvider());
		
		setLabelProvider(new CharsetLabelProvider());
		
		
		setInput(getCharsets());
		
		// Runs after setInput so that the default charset is among the listed elements when it is
		// selected.
		setSelection(new StructuredSelection(DEFAULT_CHARSET));
	}
	
	private ArrayList<Charset> getCharsets() {
		SortedMap<String, Charset> map = Charset.availableCharsets();
		
		Collection<Charset> charsetCollection = map.values();
		
		ArrayList<Charset> charsets = new ArrayList<Charset>(charsetCollection);
		
		// Charset orders by canonical name without regard to case.
		Collections.sort(charsets);
		
		return charsets;
	}
}
