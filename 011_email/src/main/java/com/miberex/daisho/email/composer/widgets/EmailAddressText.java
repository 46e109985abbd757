package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;
import com.miberex.daisho.core.utils.IAddressException;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.swtdesigner.SWTResourceManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class EmailAddressText extends Text implements KeyListener, FocusListener, IDaishoWidget, Listener {

	private static final Logger log = Logger.getLogger(EmailAddressText.class);

	private final Color LIGHT_RED = SWTResourceManager.getColor(255, 213, 213);
	/**
	 * Holds the initial background so validate can restore it after marking an error.
	 */
	private final Color NORMAL = this.getBackground();

	public EmailAddressText(final Composite parent, final int style) {
		super(parent, style);
		this.addKeyListener(this);
		this.addFocusListener(this);
		this.addListener(SWT.Verify, this);

	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Runs the whole text through the tokenizer; on the first bad address it focuses the box,
	 * selects that address, tints it red and returns false.
	 */
	public boolean validate() {
		final String text = this.getText();
		final EmailAddressTokenizer tokenizer = new EmailAddressTokenizer(text);

		try {
			// The loop only drives the tokenizer to the end; the addresses themselves are thrown
			// away.
			while (tokenizer.nextAddress() != null)
				;
			setBackground(NORMAL);
			return true;
		}
		catch (final IAddressException e) {
			final String ref = e.getRef();
			// The position is taken as the end of the bad address, so the selection starts
			// ref.length() + 1 characters before it.
			final int index = e.getPosition();

			// *** FOCUS THE TEXT BOX
			this.setFocus();

			// *** SELECT THE OFFENDING ADDRESS
			this.setSelection(index - ref.length() - 1, index);

			setBackground(LIGHT_RED);
			log.debug("Bad Address: " + ref);

			return false;
		}
		catch (final Throwable t) {
			// Something bad happened...
			log.debug(t.getMessage(), t);
		}

		// Any other error also counts as invalid, but leaves the background unchanged.
		return false;

	}

	/**
	 * returns which index on the input's result a caret position will cause...
	 * 
	 * @param subStrings The array to query against
	 * @return the index of the substring holding the caret (at most the array length)
	 */
	private int getSelectionIndex(final String[] subStrings) {
		// Each part is counted with one extra character for the separator, e.g. parts "a","bc" end
		// at 2 and 5; a caret at 3 gives index 1.
		final int caretPos = getCaretPosition();

		int count = 0;
		int index = 0;
		for (final String subString : subStrings) {
			count += subString.length() + 1; // < +1 for Separator char

			if (caretPos < count) break;

			++index;
		}

		// If the caret is past every part the result equals the array length, which callers must
		// treat as out of range.
		return Math.min(index, subStrings.length);
	}

	/**
	 * Get the address start at which the cursor is signifying...
	 * 
	 * @return String or null if there is no address string
	 */
	public String getCurrentAddress() {
		final String text = this.getText();
		// Splits on both ';' and ','; an index past the end is caught below and returned as null.
		final String[] subStrings = text.split(";|,"); //$NON-NLS-1$
		final int selectionIndex = getSelectionIndex(subStrings);

		try {
			return subStrings[selectionIndex].trim();
		}
		catch (final ArrayIndexOutOfBoundsException e) {
			return null;
		}

	}

	/**
	 * Prepare text replacement string and calculate the new cursor position
	 * 
	 * @param replacement
	 */
	public void replaceCurrentTyping(final String replacement) {
		replaceCurrentTyping(replacement, true);
	}

	/**
	 * Prepare text replacement string and caculate the new cursor position
	 * 
	 * @param replacement
	 * @param withComma Should the replacement be appended with a comma delimiter?
	 */
	public void replaceCurrentTyping(String replacement, final boolean withComma) {
		final String text = this.getText();
		final String[] subStrings = text.split(";|,", -1); //$NON-NLS-1$
		final int selectionIndex = getSelectionIndex(subStrings);
		// Trailing empty parts are kept by the split, so the caret always falls within a part.
		subStrings[selectionIndex] = replacement;

		String addressList = "";
		for (String string : subStrings) {
			if (string != null) {
				string = string.trim();

				// Empty parts are dropped; every kept part gets ", " after it unless withComma is
				// false and it is the replacement.
				if (!string.equals("")) if (!withComma && string.equals(replacement.trim())) addressList += string;
				else addressList += string + ", "; // checks for empty string and drops it if there //$NON-NLS-1$
			}
		}

		int cursorPos = 0;
		// The cursor is placed after the replaced part, counting two characters for each ", ".
		// Parts are counted untrimmed here, so leading spaces can push it further right.
		for (int i = 0; i <= selectionIndex; i++) {
			final String string = subStrings[i];
			if (!string.equals("")) cursorPos += string.length() + 2; // The + 2 is for the ', '
		}

		this.setText(addressList);

		this.setSelection(cursorPos, cursorPos);
	}

	// ---------------------------------------------------------------------------

	@Override
	public void keyPressed(final KeyEvent e) {

	}

	/**
	 * Every programmatic setText is validated, so loading a bad address turns the box red and
	 * takes focus.
	 */
	@Override
	public void setText(final String string) {
		super.setText(string);
		validate();
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		// Validation runs whenever a separator is typed, and on focus loss below.
		switch (e.character) {
		case ',':
		case ';':
			validate();
			break;
		}

	}

	@Override
	public void focusGained(final FocusEvent e) {

	}

	@Override
	public void focusLost(final FocusEvent e) {
		validate();
	}

	// ---------------------------------------------------------------------------
	// IDaishoWidget Methods
	// ---------------------------------------------------------------------------

	// *** INTERFACE VARIABLES
	private DA_DaishoAttr daishoAttr;

	@Override
	public void attachAttribute(final DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only STRING, INT or CLOB attributes are accepted; anything else throws.
		int matches = 0;
		if (attr.getE_Type() == E_DA_AttrType.STRING) ++matches;
		if (attr.getE_Type() == E_DA_AttrType.INT) ++matches;
		if (attr.getE_Type() == E_DA_AttrType.CLOB) ++matches;

		if (matches != 1) throw new Err_InvalidAttrType(attr.get());

		this.daishoAttr = attr;
	}

	@Override
	public void loadFromAttr() {
		// A null attribute value, or no attribute, clears the text.
		if (this.daishoAttr != null) if (this.daishoAttr.get() != null) this.setText(this.daishoAttr.get());
		else this.setText("");
		else this.setText("");

	}

	@Override
	public void storeInAttr() {
		if (this.daishoAttr != null) {
			final String text = this.getText();
			if (this.daishoAttr instanceof DA_String) {
				final DA_String stringAttr = (DA_String) this.daishoAttr;
				stringAttr.set(text);
			}
			else if (this.daishoAttr instanceof DA_Int) {
				final DA_Int intAttr = (DA_Int) this.daishoAttr;
				intAttr.set(text);
			}
			else if (this.daishoAttr instanceof DA_Clob) {
				final DA_Clob clobAttr = (DA_Clob) this.daishoAttr;
				clobAttr.set(text);

			}
		}

	}

	// ---------------------------------------------------------------------------
	// Listener Methods
	// ---------------------------------------------------------------------------
	@Override
	public void handleEvent(final Event event) {

	}

}
