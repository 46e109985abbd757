package com.miberex.daisho.gui_core.widgets;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Month Combobox is a reusable SWT widget. The caller can easily use this widgets.<br/>
 * 
 * To setup this widget, the caller has to create a MonthCombo object by specifying 
 * the Parent, Style.<br/>
 * 
 * Once a MonthCombo object is created, the caller can set the selected month.<br/>
 * 
 * e.g.<br/>
 * <code>
 * Shell shell = new Shell();<br/>
 * MonthCombo monthCombo = new MonthCombo(shell, SWT.NONE);<br/>
 * monthCombo.setMonth(Month.SEPTEMBER);<br/>
 * </code>
 * 
 * @see Combo
 * 
 *
 */
public class MonthCombo extends Combo {
	/**
	 * Owns the items of this combo; they are set through the viewer rather than directly on the
	 * Combo.
	 */
	private ComboViewer comboViewer;
	
	public MonthCombo(Composite parent, int style) {
		super(parent, style);
		comboViewer = new ComboViewer(this);
			
		ArrayContentProvider provider = new ArrayContentProvider();
		comboViewer.setContentProvider(provider);
				
		// Items follow declaration order, so the combo lists January first and December last.
		Month[] months = Month.values();
		comboViewer.setInput(months);
	}
	
	@Override
	protected void checkSubclass() {
		//keeping this blank allows this class to subclass Combo
	}
	
	/**
	 * Returns null when nothing is selected, since the first element of an empty selection is
	 * null.
	 */
	public Month getMonth(){
		StructuredSelection selection = (StructuredSelection) comboViewer.getSelection();
		return  (Month) selection.getFirstElement();
	}
	
	/**
	 * Month numbers are zero-based, so 8 selects September.
	 */
	public void setMonth(int month){
		Month aMonth = Month.getMonth(month);
		setMonth(aMonth);
	}
	
	public void setMonth(Month month) {
		// A null month, as from an out-of-range number in setMonth(int), is passed straight into
		// the selection here.
		StructuredSelection selection = new StructuredSelection(month);
		comboViewer.setSelection(selection);
	}
	
	/**
	 * Listeners observe the viewer, so their events carry Month objects rather than raw combo
	 * indexes.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		comboViewer.addSelectionChangedListener(listener);
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		comboViewer.removeSelectionChangedListener(listener);
	}
}
