/*
 * Combo box that lists every LoggingLevel, starts on the level stored in the preferences, and
 * reports or resets the chosen level.
 */
package com.miberex.daisho.core.log;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DW_LogCombo extends Combo {

	private final ComboViewer	comboViewer;
	private final Core_Preferences	prefs	= Core_Preferences.getInstance();

	public DW_LogCombo(final Composite parent, final int style) {
		super(parent, style);
		// The viewer wraps this combo itself, so its items are the LoggingLevel values, shown by
		// their toString labels.
		comboViewer = new ComboViewer(this);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setInput(LoggingLevel.values());
		comboViewer.setSelection(new StructuredSelection(prefs.getLoggingLevel()));
	}

	/**
	 * SWT blocks subclassing Combo by default, and this empty override lifts that check.
	 */
	@Override
	protected void checkSubclass() {
		// allow subclassing of Combo
	}

	public LoggingLevel getLoggingLevel() {
		// Returns null when nothing is selected.
		final StructuredSelection selection = (StructuredSelection) comboViewer.getSelection();
		return (LoggingLevel) selection.getFirstElement();
	}

	public void setDefault() {
		comboViewer.setSelection(new StructuredSelection(LoggingLevel.INFO));
	}

}
