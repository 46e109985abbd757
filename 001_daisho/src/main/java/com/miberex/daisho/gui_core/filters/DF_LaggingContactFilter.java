/*
 * Provides a free-text contact search box. ContactSearchStringTokenizer splits the text into
 * tokens. Each token becomes LIKE tests on first, middle and last name and on company, joined with
 * OR, and the tokens are joined with AND, so every token must match at least one field. Edits
 * reach buildFilter through a LaggingModifyAdapter. While the box is empty and unfocused it shows
 * a placeholder in gray italics, which buildFilter treats as empty. Keys add ESC-to-clear and
 * quote pairing, and the dispose listener detaches every listener and disposes the italic font.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.utils.ContactSearchStringTokenizer;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DF_LaggingContactFilter extends DaishoGuiFilter {

	private static final DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();
	private static final DO_Dataset_Type	 DATASET_TYPE = DO_Dataset_Type.getInstance();

	/**
	 * The contact-name definition is cast to DA_ContactNameType so that its first, middle and last
	 * name sub-definitions can be read below. COMPANY comes from the dataset type, not the contact
	 * type.
	 */
	private static final DA_ContactNameType 		CONTACT_NAME_ATTR = ((DA_ContactNameType)(Object)DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(CONTACT_TYPE));
	private static final DA_DaishoAttrType 			FIRST_NAME_ATTR	  = CONTACT_NAME_ATTR.getFirstNameAttrDef().createAttrType(CONTACT_TYPE);
	private static final DA_DaishoAttrType 			MIDDLE_NAME_ATTR  = CONTACT_NAME_ATTR.getMiddleNameAttrDef().createAttrType(CONTACT_TYPE);
	private static final DA_DaishoAttrType 			LAST_NAME_ATTR 	  = CONTACT_NAME_ATTR.getLastNameAttrDef().createAttrType(CONTACT_TYPE);
	private static final DA_DaishoAttrType 			COMPANY_ATTR	  = DATASET_TYPE.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def.getAttrID());
	
	private static final E_FilterOp  				LIKE 			  = E_FilterOp.LIKE;
	private static final E_LogOp	  				OR				  = E_LogOp.OR;
	private static final E_LogOp					AND				  = E_LogOp.AND;
	
	private static final String PLEASE_FILTER_MESSAGE = Messages.getString("DF_LaggingContactFilter.1"); //$NON-NLS-1$
	
	private final Text text;
	private final ModifyListener modifyListener;
	private final Font defaultFont;
	/**
	 * The italic font is created lazily the first time the placeholder is shown. This class owns
	 * it and disposes it when the Text is disposed. defaultFont belongs to the widget and is not
	 * disposed here.
	 */
	private Font italicFont;

	public DF_LaggingContactFilter(Composite parent, int style) {
		super(parent, style, FIRST_NAME_ATTR);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		Label filterTextLabel = new Label(this, SWT.NONE);
		filterTextLabel.setText(Messages.getString("DF_LaggingContactFilter.0")); //$NON-NLS-1$

		text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The listener is kept in a field so that clear and newSearch can detach it around
		// programmatic setText calls.
		modifyListener = new LaggingModifyAdapter() {
			public void laggingModifyText(ModifyEvent e) {
				// Skips rebuilding once the Text has been disposed.
				if (text.isDisposed()) return;
				buildFilter();
			}
		};
		text.addModifyListener(modifyListener);
		final KeyListener keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.character == SWT.ESC) {
					clear();
				} else if (event.character == '"') {
					int indexB4 = 0;
					int indexAtr = 0;
					String txt = text.getText();
					int cnt = 0;
					for( int i = 0; i < txt.length(); i++ ) {
						char car = txt.charAt(i);
						if( car == '"' ) {
							if( cnt < text.getSelection().y ) {
								indexB4++;
							}
							if( cnt >= text.getSelection().y ) {
								indexAtr++;
							}
							cnt++;
						}
					}
					// Check if we are at end of a quoted string
					boolean insideQuotes = false;
					// A quote typed with the caret just before an existing quote, and not at
					// position 0, steps over that quote. For example, with "ab" and the caret at
					// 3, the caret moves to 4 and doit=false drops the typed character.
					if( text.getSelection().y < txt.length() ) { 
						insideQuotes = (txt.charAt(text.getSelection().y) == '"') && text.getSelection().y != 0;
					}
					if( insideQuotes ) {
						text.setSelection( text.getSelection().y+1 );
						event.doit = false;
					} else {
						// Add a " so we don't have odd total count
						int saveSel = text.getSelection().y;
						// Otherwise a quote is inserted at the caret and the caret is put back in
						// front of it. The typed quote is then inserted at the caret, giving a
						// pair with the caret between them: ab with the caret at 2 becomes ab""
						// with the caret at 3.
						text.setText( text.getText(0, text.getSelection().y-1) + "\""
							+ text.getText(text.getSelection().y, text.getText().length()-1));
						text.setSelection( saveSel );
					}
				}
			}
		};
		text.addKeyListener(keyListener);
		
		// Gaining focus removes the placeholder. Losing focus restores it only if the box is
		// empty.
		final FocusListener focusListener = new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				clearFilterMessage();
			}
			@Override
			public void focusLost(FocusEvent e) {
				setFilterMessage();
			}
		};
		
		text.addFocusListener(focusListener);
		
		text.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				text.removeModifyListener(modifyListener);
				text.removeKeyListener(keyListener);
				text.removeFocusListener(focusListener);
				if (italicFont != null) italicFont.dispose();
			}
		});

		defaultFont = text.getFont();
		// Starts with the placeholder shown. The resulting modify event is harmless because
		// buildFilter maps the placeholder to an empty string.
		setFilterMessage();
	}
		
	protected void clearFilterMessage() {
		// Only exact placeholder text is removed, so real input survives a focus change. The color
		// and font are reset either way.
		if (text.getText().equals(PLEASE_FILTER_MESSAGE)) {
			text.setText(""); //$NON-NLS-1$
		}
		text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		text.setFont(defaultFont);
	}
	
	protected void setFilterMessage() {
		if (text.getText().isEmpty()) {
			text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
			if (italicFont == null) {
				// The italic font copies the name and height of the current font's first FontData.
				FontData data = text.getFont().getFontData()[0];
				italicFont = new Font(Display.getCurrent(), data.getName(), data.getHeight(), SWT.ITALIC);
			}
			text.setFont(italicFont);
			text.setText(PLEASE_FILTER_MESSAGE);
		}
	}
		
	/**
	 * Builds the filter.
	 */
	private void buildFilter() {

		// resulting filter expression
		FilterExpr filter = null;

		String str = text.getText().trim();
		// Treating the placeholder as empty keeps its wording from being used as a search term.
		if (str.equals(PLEASE_FILTER_MESSAGE)) str = ""; //$NON-NLS-1$

		// create filter
		FilterExpr tempFil;

		ContactSearchStringTokenizer csst = new ContactSearchStringTokenizer(str);
		Iterator<String> iterate = csst.iterator();

		List<FilterExpr> exps = new ArrayList<FilterExpr>();
		while (iterate.hasNext()) {
			String newString = iterate.next();
			tempFil = new BLeafFilter(FIRST_NAME_ATTR, LIKE, newString);
			tempFil = new FilterComposition(tempFil, OR, new BLeafFilter(MIDDLE_NAME_ATTR, LIKE, newString));
			tempFil = new FilterComposition(tempFil, OR, new BLeafFilter(LAST_NAME_ATTR,  LIKE, newString));
			tempFil = new FilterComposition(tempFil, OR, new BLeafFilter(COMPANY_ATTR,  LIKE, newString));
			exps.add(tempFil);
		}

		// go through all criteria and connect them with the '&' (and) operator
		if (! exps.isEmpty()) filter = exps.remove(0);
		while (! exps.isEmpty()) {
			filter = new FilterComposition(filter, AND, exps.remove(0));
		}

		// set new filter here
		super.setFilter(filter);
	}

	/**
	 * Detaching the listener keeps setText from scheduling a delayed rebuild, and the filter is
	 * rebuilt immediately instead. The box is left empty, not showing the placeholder.
	 */
	public void clear() {
		text.removeModifyListener(modifyListener);
		text.setText(""); //$NON-NLS-1$
		buildFilter();
		text.addModifyListener(modifyListener);
	}

	/**
	 * Shows a prompt text fully selected so the next keystroke replaces it. The listener is
	 * detached so the prompt itself is never searched, and the current filter stays in place until
	 * the user types.
	 */
	public void newSearch() {
		text.removeModifyListener(modifyListener);
		text.setFocus();
		text.setText(Messages.getString("DF_LaggingContactFilter.3")); //$NON-NLS-1$
		text.selectAll();
		text.addModifyListener(modifyListener);
	}
	
	public E_FilterType getType() {
		return E_FilterType.LAGGING_CONTACT;
	}

}
