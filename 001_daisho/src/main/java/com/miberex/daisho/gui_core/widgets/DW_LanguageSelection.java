/*
 * A DW_Combo listing the languages configured in the contact preference store, each shown by its
 * decode text from the language codestable. It binds to a CODESTABLEFIX attribute that holds the
 * language code. Any preference property change rebuilds the list, and every selection change is
 * written straight into the attribute.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Language_Codestables;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DW_LanguageSelection extends DW_Combo implements IPropertyChangeListener {
	private final ContactsPreferenceStore prefStore = ContactsPreferenceStore.getInstance();
	/**
	 * Follows the order of the preference language list, with one entry for each codestable row
	 * whose code matches a configured language.
	 */
	private ArrayList<CT_Entry> codeList = null;
	private DA_CodestableFix attr = null;

	public DW_LanguageSelection(Composite parent, int style) {
		super(parent, style);

		updateLanguageList();

		prefStore.addPropertyChangeListener(this);
		// The listener is removed on dispose, also when a closed parent disposes this widget,
		// otherwise the preference store would keep calling back into a disposed widget.
		addListener(SWT.Dispose, event -> prefStore.removePropertyChangeListener(this));

		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof CT_Entry) {
					CT_Entry entry = (CT_Entry)element;
					return entry.getDecode();
				}

				return null;
			}
		});

		// Each selection change calls storeInAttr, so attachAttribute must run before the user
		// first changes the selection.
		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				storeInAttr();
			}
		});
	}

	/**
	 * Entries with a null code are skipped, so every entry in codeList has a non-null code, which
	 * loadFromAttr relies on. If an exception occurs, it is printed and the viewer keeps its
	 * previous input.
	 */
	private void updateLanguageList() {
		try {
			List<String> langList = prefStore.getLanguages();
			codeList = new ArrayList<CT_Entry>();
			CT_Handler handler = Language_Codestables.getInstance();
			List<CT_Entry> entries = handler.getCodestable(Language_Codestables.COUNTRY_LANGUAGE_CODE);

			for (String lang : langList) {
				for (CT_Entry entry : entries) {
					String code = entry.getCode();

					if (code != null) {
						if (code.equals(lang)) {
							codeList.add(entry);
						}
					}
				}
			}

			getViewer().setInput(codeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Runs on every property change in the store, not only changes to the language list.
		updateLanguageList();
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.CODESTABLEFIX) {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}

		this.attr = (DA_CodestableFix)attr;
	}

	@Override
	public void loadFromAttr() {
		// If the stored code matches no listed entry, the current selection is left unchanged.
		String code = attr.get();

		for (CT_Entry entry : codeList) {
			if (entry.getCode().equals(code)) {
				getViewer().setSelection(new StructuredSelection(entry));
				break;
			}
		}
	}

	@Override
	public void storeInAttr() {
		StructuredSelection selection = (StructuredSelection)getViewer().getSelection();

		if (selection.isEmpty()) {
			// An empty selection stores null as the code.
			attr.set(null);
		}
		else {
			CT_Entry entry = (CT_Entry)selection.getFirstElement();
			attr.set(entry.getCode());
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
