/*
 * A read-only combo offering three timing kinds for a DO_Action, mapped onto two of the action's
 * boolean attributes: untimed and whole-day. attachAttribute accepts any attribute that belongs to
 * a DO_Action and fetches both booleans from that action. loadFromAttr turns the two flags into a
 * selection, and storeInAttr, which also runs on every user selection, writes them back. Pressing
 * Return moves focus to the next control, as Tab does.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DW_ComboTimedType extends Combo implements IDaishoWidget {

	/**
	 * toString returns the localised description, which is the text the viewer's default label
	 * shows for each item.
	 */
	public enum E_ComboTimedType{ 
		TIMED			( Messages.getString("DW_ComboTimedType.0") ,   0 ), //$NON-NLS-1$
		UNTIMED			( Messages.getString("DW_ComboTimedType.1") ,   1 ), //$NON-NLS-1$
		WHOLE_DAY		( Messages.getString("DW_ComboTimedType.2") ,   2 );//$NON-NLS-1$

		private final String desc;
		/**
		 * The numeric code is exposed only through getCode; the selection logic compares enum
		 * constants directly.
		 */
		private final int code;

		E_ComboTimedType( String desc, int code ) {
			this.desc = desc;
			this.code = code;
		}
		public String getName() {return desc;}
		public int getCode() {return code;}
		@Override
		public String toString() {return desc;}
		
		/**
		 * This fixed order, TIMED, UNTIMED, WHOLE_DAY, is the order of the items in the drop-down.
		 */
		public static E_ComboTimedType[] getAll() {
			return new E_ComboTimedType[] { TIMED, UNTIMED, WHOLE_DAY };
		}
	}
	
	private final ComboViewer viewer;
	
	private DA_Boolean untimedAttr;
	private DA_Boolean wholeDayAttr;
	
	 /**
	  * Equals the number of entries, so the list shows all of them without scrolling.
	  */
	 private static final int VISIBLE_ITEM_COUNT = 3;

	public DW_ComboTimedType(Composite parent, int style) {
		super(parent, SWT.READ_ONLY | style );
		
		setVisibleItemCount(VISIBLE_ITEM_COUNT);
		
		viewer = new ComboViewer(this);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(E_ComboTimedType.getAll());
		
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    storeInAttr();
			}
		});
		
		// Return moves on to the next control like Tab
		addTraverseListener( new TraverseListener() {
			public void keyTraversed(TraverseEvent e)
			{
				if (e.detail == SWT.TRAVERSE_RETURN)
				{
					// Setting doit and changing detail to TAB_NEXT makes SWT perform a Tab
					// traversal instead of its usual Return handling.
					e.doit = true;
					e.detail = SWT.TRAVERSE_TAB_NEXT;
				}
			}
		});
	}
	/**
	 * Each is-method compares the first selected element by identity with one constant; with no
	 * selection, all three return false.
	 */
	public boolean isTimed() {
		StructuredSelection sel = (StructuredSelection) viewer.getSelection();
		if ( sel.getFirstElement() == E_ComboTimedType.TIMED ) {
			return true;
		}
		return false;
	}
	public boolean isUntimed() {
		StructuredSelection sel = (StructuredSelection) viewer.getSelection();
		if ( sel.getFirstElement() == E_ComboTimedType.UNTIMED ) {
			return true;
		}
		return false;	
	}
	public boolean isWholeDay() {
		StructuredSelection sel = (StructuredSelection) viewer.getSelection();
		if ( sel.getFirstElement() == E_ComboTimedType.WHOLE_DAY ) {
			return true;
		}
		return false;
	}
	public void setTimed() {
		viewer.setSelection( new StructuredSelection( E_ComboTimedType.TIMED ));
	}
	public void setUnTimed() {
		viewer.setSelection( new StructuredSelection( E_ComboTimedType.UNTIMED ));
	}
	public void setWholeDay() {
		viewer.setSelection( new StructuredSelection( E_ComboTimedType.WHOLE_DAY ));
	}
	
	@Override
	public void loadFromAttr() {
		// Does nothing until both attributes are attached. Whole-day takes precedence over
		// untimed: with both flags true the result is WHOLE_DAY, and TIMED is chosen only when
		// both are false.
		if ( untimedAttr != null && wholeDayAttr != null ) {
			if ( wholeDayAttr.getBoolean() ) {
				viewer.setSelection( new StructuredSelection( E_ComboTimedType.WHOLE_DAY ) );
			} else {
				if ( untimedAttr.getBoolean() ) {
					viewer.setSelection( new StructuredSelection( E_ComboTimedType.UNTIMED ) );
				} else {
					viewer.setSelection( new StructuredSelection( E_ComboTimedType.TIMED ) );
				}
			}
		}
	}
	
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// The passed attribute is used only to reach its owning object; the two booleans are then
		// looked up on the action by attribute ID.
		DO_DaishoObject obj = attr.getDO_DaishoObject();
		if ( obj instanceof DO_Action ) {
			DO_Action action = (DO_Action)obj;
			
			untimedAttr = (DA_Boolean)action.getAttr(DO_Action_Type.E_DaishoActionAttr.UNTIMED.def.getAttrID());
			wholeDayAttr = (DA_Boolean)action.getAttr(DO_Action_Type.E_DaishoActionAttr.IS_DAYEVENT.def.getAttrID());
		} else {
			throw new Err_InvalidAttrType("Must be a DO_Action"); //$NON-NLS-1$
		}
	}

	@Override
	public void storeInAttr() {
		if ( untimedAttr != null && wholeDayAttr != null ) {
			StructuredSelection sel = (StructuredSelection) viewer.getSelection();
			E_ComboTimedType entry = (E_ComboTimedType)sel.getFirstElement();
			// Each case writes both flags, so after a store at most one of them is true; for
			// example, UNTIMED gives untimed=true and wholeDay=false.
			switch ( entry ) {
				case TIMED: {
					untimedAttr.set(false);
					wholeDayAttr.set(false);
					break;
				}
				case UNTIMED:  {
					untimedAttr.set(true);
					wholeDayAttr.set(false);
					break;
				}
				case WHOLE_DAY: {
					untimedAttr.set(false);
					wholeDayAttr.set(true);
					break;
				}
				// Same result as TIMED: both flags are cleared.
				default: {
					untimedAttr.set(false);
					wholeDayAttr.set(false);
					break;
				}
			}
		}
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
