/*
 * Shows a contact's full name in a read-only text field and opens a name-details popup for editing
 * when the field is clicked, a non-modifier key is typed in it, or the edit icon is chosen. The
 * popup writes the attribute itself; after it closes with OK the widget reloads the full name and
 * tells registered listeners which contact changed. A preference listener also reloads the name
 * when the name order setting changes and unregisters itself when the widget is disposed. The
 * caret position is mapped to a name part so the popup can open on that part.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_ContactName;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.daisho.core.utils.Pair;

import java.util.HashSet;

import org.eclipse.jface.bindings.keys.KeyLookupFactory;
import org.eclipse.jface.bindings.keys.SWTKeyLookup;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class DW_ContactName extends Composite implements IDaishoWidget {
	
	public enum E_NamePart {TITLE_BEFORE, FIRST_NAME, MIDDLE_NAME, LAST_NAME, TITLE_AFTER}
	
	/**
	 * A set, so adding the same listener twice registers it once; the notification order is not
	 * defined.
	 */
	private final HashSet<IContactNameChanged> nameChangeListeners = new HashSet<IContactNameChanged>();
	
	private DA_ContactName daishoAttr;

	private final Text fullNameText;
	private final ClickableIcon detailsButton;
	private final SWTKeyLookup lookup = (SWTKeyLookup) KeyLookupFactory.getSWTKeyLookup();

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DW_ContactName(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
		// Kept only for its constructor, which registers the manager with the preference store and
		// for this widget's disposal.
		@SuppressWarnings("unused")
		ContactNameManager contactName_Manager = new ContactNameManager();
		
		fullNameText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		fullNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fullNameText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				showNameDetails(null);
			}
		});
		fullNameText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Keys that pass the filter open the popup and are handed on with it; others, such
				// as Shift or F5, are ignored.
				if (isValidKey(e.keyCode)) {
					showNameDetails(e);
				}
			}
		});
		
		detailsButton = new ClickableIcon(this, SWT.NONE);
		detailsButton.setImage(DW_Detail.EDIT_ICON);
		detailsButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		detailsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showNameDetails(null);
			}
		});
		// Tab order goes from the text field to the icon.
		setTabList(new Control[]{fullNameText, detailsButton});
	}

	private boolean isValidKey(int keyCode) {
		// True for any key that is neither a modifier, as judged by the SWT key lookup, nor one of
		// the keys listed below.
		if (!lookup.isModifierKey(keyCode) && !isFunctionAndSpecialKey(keyCode)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isFunctionAndSpecialKey(int keyCode) {
		switch(keyCode) {
		case SWT.ESC:
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
		case SWT.F1:		
		case SWT.F2:		
		case SWT.F3:		
		case SWT.F4:		
		case SWT.F5:		
		case SWT.F6:		
		case SWT.F7:		
		case SWT.F8:		
		case SWT.F9:		
		case SWT.F10:		
		case SWT.F11:		
		case SWT.F12:		
			return true;
		default:
			return false;
		}
	}

	/**
	 * Finds which name part contains the given caret position and the offset within it. Parts are
	 * tried in order: title before, first, middle, last, title after. Empty parts are skipped, and
	 * each part is located by its first occurrence in the full name. Example: for full name "John
	 * Smith" and caret 7, "John" spans 0 to 3, so there is no match there; "Smith" starts at 5 and
	 * 7 is below 10, giving LAST_NAME with offset 2. With no match the part is null and the offset
	 * is -1.
	 */
	protected Pair<E_NamePart, Integer> findNamePart(Integer pos) {
		E_NamePart namePart = null;
		Integer posInField = -1;
		String[] namePartArray = new String[5];
		
		String fullName = daishoAttr.getFullName().get();
		namePartArray[0] = daishoAttr.getTitleBeforeName().get();
		namePartArray[1] = daishoAttr.getFirstName().get();
		namePartArray[2] = daishoAttr.getMiddleName().get();
		namePartArray[3] = daishoAttr.getLastName().get();
		namePartArray[4] = daishoAttr.getTitleAfterName().get();
		
		int startPos = -1;
		for (int i=0 ; i<5 ; i++) {
			String tmp = namePartArray[i];
			// Each part value must be non-null here; only empty ones are skipped.
			if (!tmp.isEmpty()) {
				startPos = fullName.indexOf(tmp, 0);
				if (startPos !=-1 && pos >= startPos && pos < (startPos + tmp.length())) {
					posInField = pos - startPos;
					switch (i) {
					case 0:
						namePart = E_NamePart.TITLE_BEFORE;
						break;
					case 1:
						namePart = E_NamePart.FIRST_NAME;
						break;
					case 2:
						namePart = E_NamePart.MIDDLE_NAME;
						break;
					case 3:
						namePart = E_NamePart.LAST_NAME;
						break;
					case 4:
						namePart = E_NamePart.TITLE_AFTER;
						break;
					default:
						break;
					}
					break;
				}
			}
		}
		return new Pair<E_NamePart, Integer>(namePart, posInField);
	}

	/**
	 * keyEvent is null when the popup is opened by mouse or by the icon.
	 */
	protected void showNameDetails(KeyEvent keyEvent) {
		E_NamePart eNamePart = E_NamePart.TITLE_BEFORE;
		Integer pos = 0;
		
		// An empty field, or a caret outside every part, leaves the popup opening on the title
		// before, at offset 0.
		if (!fullNameText.getText().isEmpty()) {
			Pair<E_NamePart, Integer> result = findNamePart(fullNameText.getCaretPosition());
			if (result.getE1() !=null) {
				eNamePart = result.getE1();
				pos = result.getE2();
			}
		}
		
		try {
			Display display = Display.getDefault();
			PopupNameDetails popup = new PopupNameDetails(display, daishoAttr);
			// The popup is first given its preferred size, then widened to this widget's width
			// when the widget is wider.
			popup.setSize(popup.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			if (getSize().x > popup.getSize().x) {
				popup.setSize(popup.computeSize(getSize().x, SWT.DEFAULT));
			}
			
			popup.setLocation(calcStartPointFrom(this, popup.getSize()));
			popup.attachAttribute(daishoAttr);
			popup.open(eNamePart, pos, keyEvent); 
			// Runs a nested event loop, so this call blocks until the popup is disposed while the
			// UI keeps responding.
			while (!popup.isDisposed ()) {
				if (!display.readAndDispatch ()) {
					display.sleep ();
				}
			}
			
			// Only an OK close reloads; the popup has already written any change to the attribute.
			if (popup.okPressed()) {
				loadFromAttr();
			}
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the widget's top-left corner in display coordinates, moved left when a popup of the
	 * given size would run past the right edge of the display's client area. Example: for width
	 * 1920, a corner at x 1700 and a popup 400 wide, only 220 pixels remain, so x moves left by
	 * 180 to 1520. The vertical position is never changed.
	 */
	private Point calcStartPointFrom(Composite parent, Point size) {
		// take display coordinates of the given parent
		Display display = Display.getDefault();
		Rectangle area = display.getClientArea();
		Point pt = new Point(0,0);
		pt = parent.toDisplay(pt);
		if (area.width - pt.x < size.x) {
			// shift left by the part that would overflow the right edge
			int adjust = size.x - (area.width - pt.x);
			pt.x = pt.x - adjust;
		}
		
		return pt;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void loadFromAttr() {
		if (daishoAttr != null) {
			String fullName = daishoAttr.getFullName().get();
			// Every reload also fires the name-change listeners, including reloads triggered by
			// preference changes.
			fullNameText.setText(fullName);
			notifyNameChangeListeners();
		}
		
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.CONTACT_NAME) {
			throw new Err_InvalidAttrType(attr.get());
		}
		daishoAttr = (DA_ContactName) attr;
	}

	@Override
	public void storeInAttr() {
		// DO NOTHING. This is done within the popup only.
	}

	/**
	 * Used to handle preference changes during usage.<br><br>
	 *	When pressing OK in Preferences Dialog - it is a good idea to refresh contact name display.
	 */
	private class ContactNameManager implements IPropertyChangeListener, DisposeListener {

		private final ContactsPreferenceStore prefs;
		
		public ContactNameManager() {
			prefs = ContactsPreferenceStore.getInstance();
			prefs.addPropertyChangeListener(this);
			DW_ContactName.this.addDisposeListener(this);
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only the name order property triggers a reload; other preference changes are
			// ignored.
			if (event.getProperty().equals("contact.name.order")) {
				loadFromAttr();
			}
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// Unregistering here stops the preference store from calling back into the disposed
			// widget.
			prefs.removePropertyChangeListener(this);
			DW_ContactName.this.removeDisposeListener(this);
		}
		
	}

	public void focusOnText() {
		fullNameText.forceFocus();		
	}

	private void notifyNameChangeListeners() {
		// The attribute's owning object must be a contact, or this cast fails.
		DO_Contact contact = (DO_Contact) daishoAttr.getDO_DaishoObject();
		for (IContactNameChanged follower:nameChangeListeners) {
			follower.contactNameChanged(contact);
		}
		
	}
	
	public void addNameChangeListener(IContactNameChanged listener) {
		nameChangeListeners.add(listener);
	}


	public interface IContactNameChanged {
		void contactNameChanged(DO_Contact contact);
	}
	
}
