/*
 * Builds an SWT widget that draws one calendar action inside one day's visible hours, split
 * vertically into prep, main and wrap-up bands. Each band's top and bottom are form attachments at
 * percentages of the visible duration. The constructor registers the widget with its
 * ActionToGUIMapper and clips each band's minutes to the visible window. It then builds the bands
 * and wires one shared CalItemListener, a mouse-track adapter, a context menu and dispose-time
 * cleanup. Only the first widget registered for a mapper gets black text and a visible done
 * checkbox. markSelected and setSelected recolor every widget that belongs to the same action.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.gui.adapter.CalItemListener;
import com.miberex.daisho.cal.gui.adapter.CalItemMouseTrackAdapter;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.gui.menu.ContextMenu_CalItem;
import com.miberex.daisho.cal.timeslots.E_ClickArea;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.interfaces.ICompCalendarItem;
import com.miberex.daisho.core.interfaces.IDaishoMouseTrackCalItem;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.widgets.DW_ActionTypeIcon;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

public class CompCalendarItem extends Composite implements
		ICompCalendarItem,
		IDaishoMouseTrackCalItem,
		ISelectionProvider {
	
	private CLabel lblContext_prep;
	private DW_ActionTypeIcon w_ActionTypeIcon;
	private ActionToGUIMapper daisho_ActionToGuiMapper;
	/**
	 * Set by markSelected and only written in the code shown here.
	 */
	private boolean bIsSelected;
	/**
	 * True when this was the first widget registered with its mapper; it decides the text color,
	 * the icon mode and whether the done checkbox is shown.
	 */
	private boolean first;
	/**
	 * Plain flag kept only through isEditing/setEditing; nothing in this class reads it.
	 */
	private boolean isEditing;
	private GuiElementBroker guiElementBroker;
	private Core_Preferences prefs;
	private CalendarPreferenceStore cal_prefs;
	/**
	 * The resize cursor this widget currently owns, or null when the default cursor applies;
	 * setMouseCursor disposes it before replacing it.
	 */
	Cursor cursor = null;
	public Display display = null;
	private ContextMenu_CalItem menuCalItemContext;
	private CLabel lblContextDuration;
	private Composite compPrep;
	private Composite compWrapup;
	private Composite compMain;
	private CLabel lblContext_wrap;
	private Button btnDone;
	
	/**
	 * time print format taken from the core preferences
	 */
	protected String strTimeFormat;

	/**
	 * One listener instance receives the mouse and drag events registered in the constructor and
	 * is given the done checkbox.
	 */
	private final CalItemListener listener;
	
	private DragSource dragSource;
	private CalItemMouseTrackAdapter trackAdapter;
	
	/**
	 * Sets a resize cursor when the mouse is near the top or bottom edge.
	 * 
	 * @param event the mouse event on this item
	 * @return the area of the item the mouse is in
	 */
	public E_ClickArea setMouseCursor(Event event) {
		// The edge zones are 3 px at the top and 8 px at the bottom; for a 60 px high item, y 0..3
		// gives TOP, y 52 and above gives BOTTOM, and anything else gives MID.
		E_ClickArea ret = E_ClickArea.MID;
		final int top    = 3;
		final int bottom = 8;
		
		if(event.y <= top) {
			// Each Cursor holds an OS resource, so the old one is disposed before a new one is
			// created.
			if(this.cursor != null) {
				this.cursor.dispose();
			}
			ret = E_ClickArea.TOP;
			this.cursor = new Cursor(display, SWT.CURSOR_SIZEN);
		} else if( event.y >= ((CompCalendarItem)event.widget).getSize().y - bottom ) {
			if(this.cursor != null) {
				this.cursor.dispose();
			}
			this.cursor = new Cursor(display, SWT.CURSOR_SIZES);
			ret = E_ClickArea.BOTTOM;
			
			
		} else {  //no resizing available
			if(this.cursor != null) {
				if(!this.cursor.isDisposed()) {
					this.cursor.dispose();
				}
				// Setting the field to null makes the following setCursor restore the default
				// cursor.
				this.cursor = null;
			}
		}
		this.setCursor(cursor);
		return ret;
	}
	
	/**
	 * Opens the edit dialog for this item's mapper, parented to this widget's shell.
	 */
	public void openEditDalog() {
		Dialog_CalItem_Edit.openEditDalog(this.daisho_ActionToGuiMapper, this.getShell());
	}
	
	/**
	 * 
	 * This method calculates the start (top mouse area) or end date
	 * (bottom mouse area) based on the location of this event in the day column.
	 * 
	 * @param rectangle The rectangle of this event.
	 * @param clickArea specifies the area where the user clicked
	 * @param ref_Composite the composite the rectangle is relative to
	 * 
	 * @return the calculated date, or null if this item is not in a day column
	 */
	protected GregorianCalendar calcDTfromSelection(
			Rectangle rectangle,
			E_ClickArea clickArea,
			Composite ref_Composite) {
		GregorianCalendar ret = null;
		
		// This is an exact class comparison, so the result is computed only when the grandparent
		// is a CompDayColumn itself and not a subclass; otherwise null is returned.
		if(this.getParent().getParent().getClass() == CompDayColumn.class) {
			CompDayColumn compDayColumn = (CompDayColumn)this.getParent().getParent();
			
			// Converts the rectangle from ref_Composite coordinates into day-column coordinates
			// before asking the column for a time.
			Rectangle newRect = display.map(ref_Composite, compDayColumn, rectangle);
			
			// TOP and MID both take the time at the rectangle's top edge, and BOTTOM takes it at y
			// + height, which is the item's end.
			switch(clickArea) {
			case TOP:
				ret= compDayColumn.calcDateTimfromXY(newRect.x, newRect.y);
				break;
			case BOTTOM:
				ret= compDayColumn.calcDateTimfromXY(newRect.x, newRect.y+newRect.height);
				break;
			case MID:
				ret= compDayColumn.calcDateTimfromXY(newRect.x, newRect.y);
				break;
			}
		}
		return ret;
	}
	

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param start_hour is needed to identify whether no prep, main or wrapup
	 *        should be visible
	 * @param end_hour is needed to identify whether no prep, main or wrapup
	 *        should be visible
	 * @wbp.parser.constructor
	 */
	public CompCalendarItem(Composite parent, int style, ActionToGUIMapper par_daisho_CalendarItem,int start_hour,int end_hour, GregorianCalendar date) {
		super(parent, style);
		bIsSelected = false;
		
		// The passed date is cloned so that setting the hour, minute and second does not change
		// the caller's calendar; the limits mark the visible window, for example 08:00 to 18:00
		// for hours 8 and 18.
		GregorianCalendar start_limit = (GregorianCalendar)date.clone();
		GregorianCalendar end_limit   = (GregorianCalendar)date.clone();
		
		start_limit.set(GregorianCalendar.HOUR_OF_DAY,start_hour);
		start_limit.set(GregorianCalendar.MINUTE,     0);
		start_limit.set(GregorianCalendar.SECOND,     0);
		
		end_limit.set(GregorianCalendar.HOUR_OF_DAY,end_hour);
		end_limit.set(GregorianCalendar.MINUTE,     0);
		end_limit.set(GregorianCalendar.SECOND,     0);

		this.guiElementBroker = GuiElementBroker.getInstance();
		this.prefs            = Core_Preferences.getInstance();
		this.strTimeFormat    = this.prefs.getTimePrintFormat();
		this.cal_prefs        = CalendarPreferenceStore.getInstance();
		this.display          = getDisplay();
		setBackgroundMode(SWT.INHERIT_FORCE);
		setBackground(SWTResourceManager.getColor(19));
		
		this.setLayout(new FormLayout());
			
		this.daisho_ActionToGuiMapper = par_daisho_CalendarItem;
		// This check must run before setUiCalendarItem below, because afterwards the set always
		// contains this widget.
		if(daisho_ActionToGuiMapper.getUiCalendarItems().size() == 0) {
			this.first = true;
		} else {
			this.first = false;
		}
		
		// register this item with the ActionToGUI Mapper
		this.daisho_ActionToGuiMapper.setUiCalendarItem(this);
		
		DO_Action action = daisho_ActionToGuiMapper.getAction();
		
		
		// Visible minutes of the whole action, which are the denominator of every band percentage.
		Integer totalMinutes  = this.calcMinutes(
				start_limit,
				end_limit,
				this.daisho_ActionToGuiMapper.getStart(),
				this.daisho_ActionToGuiMapper.getEnd());
		
		Integer prepMinutesUnClipped = action.getPrepDurationInMin();
		
		// The main part starts after the prep minutes and ends before the wrap minutes; cloning
		// keeps add from changing the mapper's start and end values.
		GregorianCalendar mainStart= (GregorianCalendar) this.daisho_ActionToGuiMapper.getStart().clone();
		mainStart.add(Calendar.MINUTE,prepMinutesUnClipped);
		
		Integer wrapMinutesUnClipped = action.getWrapDurationInMin();
		
		GregorianCalendar mainEnd = (GregorianCalendar)this.daisho_ActionToGuiMapper.getEnd().clone();
		mainEnd.add(Calendar.MINUTE,-1*wrapMinutesUnClipped);
		
		// Each band is clipped to the visible window on its own, so a band outside the window
		// counts 0 minutes.
		Integer prepMinutes  = this.calcMinutes(
				start_limit,
				end_limit,
				this.daisho_ActionToGuiMapper.getStart(),
				mainStart);
		
		Integer wrapMinutes = this.calcMinutes(
				start_limit,
				end_limit,
				mainEnd,
				this.daisho_ActionToGuiMapper.getEnd());
		
		Integer mainMinutes  = this.calcMinutes(
				start_limit,
				end_limit,
				mainStart,
				mainEnd);
		boolean bShowPrep = false;
		boolean bShowMain = false;
		boolean bShowWrap = false;
		
		Integer mainTop = 0;
		Integer wrapTop = 0;
		
		// this block determines whether to show various parts
		if(prepMinutes > 0) {
			bShowPrep = true;
			mainTop = prepMinutes*100/totalMinutes;
			mainTop = Math.min(mainTop, 100);
		} else {
			prepMinutes = 0;
		}		
		// wrapTop is computed only here, so when the main band is hidden it stays 0.
		if(prepMinutes  < totalMinutes) {
			bShowMain = true;
			wrapTop = (prepMinutes+mainMinutes)*100/totalMinutes;
			wrapTop = Math.min(wrapTop, 100);
		} else {
			mainMinutes = 0;
		}	
		// The wrap band is shown only when prep plus main leave visible minutes unused.
		if( (prepMinutes+mainMinutes)  < totalMinutes) {
			bShowWrap = true;
		}
				
		Color bg = action.getContextColor();
		
		if(bShowPrep) {
			this.compPrep = new Composite(this, SWT.NONE);
			this.compPrep.setEnabled(false);
			FormData fd_pcompPrep = new FormData();
			fd_pcompPrep.top = new FormAttachment(0,0);
			// The prep band runs from the top of this item down to mainTop percent of its height.
			fd_pcompPrep.bottom = new FormAttachment(mainTop,0);
			fd_pcompPrep.left = new FormAttachment(0,0);
			fd_pcompPrep.right = new FormAttachment(100,0);
			this.compPrep.setLayoutData(fd_pcompPrep);
			
	
			this.compPrep.setLayout(new FormLayout());
			this.compPrep.setBackground(cal_prefs.getPrepTimeColor());
			
			
			this.lblContext_prep = new CLabel(this.compPrep, SWT.CENTER);
			FormData fd_lblContextDuration = new FormData();
			fd_lblContextDuration.bottom = new FormAttachment(100,0);
			fd_lblContextDuration.top = new FormAttachment(0,0);
			// A 5 px strip on the left edge, colored with the action's context color.
			fd_lblContextDuration.right = new FormAttachment(0,5);
			fd_lblContextDuration.left = new FormAttachment(0, 0);
			this.lblContext_prep.setLayoutData(fd_lblContextDuration);
			this.lblContext_prep.setEnabled(false);
			this.lblContext_prep.setBackground(SWTResourceManager.getColor(255, 255, 255));
			
			this.lblContext_prep.setBackground(SWTResourceManager.getColor(bg.getRGB()));
			
			StyledText lblPrepEntry = new StyledText(this.compPrep, SWT.WRAP|SWT.MULTI);
			lblPrepEntry.setJustify(true);
			FormData fd_lblPrepEntry = new FormData();
			// The prep comment text fills the rest of the band, 5 px to the right of the color
			// strip.
			fd_lblPrepEntry.left = new FormAttachment(this.lblContext_prep, 5, SWT.DEFAULT);
			fd_lblPrepEntry.bottom = new FormAttachment(100, 0);
			fd_lblPrepEntry.top = new FormAttachment(0,0);
			fd_lblPrepEntry.right = new FormAttachment(100,0);
			lblPrepEntry.setLayoutData(fd_lblPrepEntry);
			lblPrepEntry.setEnabled(false);
			lblPrepEntry.setBackgroundMode(SWT.INHERIT_DEFAULT);
			lblPrepEntry.setEditable(false);
			lblPrepEntry.setText(daisho_ActionToGuiMapper.getAction().getPrepComment());
		}
		
		// The track adapter must exist before the listener because the listener is constructed
		// with it.
		this.trackAdapter = new CalItemMouseTrackAdapter(this);
		this.addMouseTrackListener(trackAdapter);
		
		this.listener  = new CalItemListener(this, this.trackAdapter);
		this.addListener(SWT.MouseDoubleClick, this.listener);
		this.addListener(SWT.MouseDown,   this.listener);
		this.addListener(SWT.MouseUp,     this.listener);
		this.addListener(SWT.MouseMove,   this.listener);
		this.addListener(SWT.DragDetect,  this.listener);
				
		// The context menu is built once per item and released in the dispose listener.
		menuCalItemContext = new ContextMenu_CalItem(this);
		Menu menu = menuCalItemContext.getContextMenu().createContextMenu(this);
		this.setMenu(menu);
		
		
		if(bShowMain) {
			this.compMain = new Composite(this, SWT.NONE);
			this.compMain.setEnabled(false);
			FormData fd_compMain = new FormData();
			fd_compMain.right = new FormAttachment(100, 0);
			fd_compMain.bottom = new FormAttachment(wrapTop,0);
			fd_compMain.left = new FormAttachment(0,0);
			// The main band spans from mainTop to wrapTop percent, which is the same boundary the
			// prep and wrap bands use.
			fd_compMain.top = new FormAttachment(mainTop,0);
			this.compMain.setLayoutData(fd_compMain);
			this.compMain.setLayout(new FormLayout());		

			this.compMain.setBackground(cal_prefs.getMainTimeColor());
			
			this.lblContextDuration = new CLabel(this.compMain, SWT.CENTER);
			FormData fd_lblContextDuration = new FormData();
			fd_lblContextDuration.right = new FormAttachment(0, 5);
			fd_lblContextDuration.top = new FormAttachment(0, 0);
			fd_lblContextDuration.left = new FormAttachment(0, 0);
			// The color bar's height is a percentage of the main band, taken from
			// calcLengthDurationBar.
			Integer length = this.calcLengthDurationBar();
			fd_lblContextDuration.bottom = new FormAttachment(length,0);
			this.lblContextDuration.setLayoutData(fd_lblContextDuration);
			this.lblContextDuration.setEnabled(false);
			this.lblContextDuration.setBackground(SWTResourceManager.getColor(bg.getRGB()));
			
			this.w_ActionTypeIcon = new DW_ActionTypeIcon(this.compMain, SWT.NONE);
			FormData fd_w_ActionTypeIcon = new FormData();
			fd_w_ActionTypeIcon.bottom = new FormAttachment(0,20);
			// The type icon sits at the top, 1 px right of the color bar; its right edge is set
			// below to 26 px from its left.
			fd_w_ActionTypeIcon.top = new FormAttachment(this.lblContextDuration, 0, SWT.TOP);
			fd_w_ActionTypeIcon.left = new FormAttachment(this.lblContextDuration, 1, SWT.RIGHT);
			this.w_ActionTypeIcon.setLayoutData(fd_w_ActionTypeIcon);
			
			// When the entry-type attribute cannot be read, the error is only printed and the icon
			// is still loaded from whatever attribute it holds.
			try {
				this.w_ActionTypeIcon.attachAttribute(
						this.daisho_ActionToGuiMapper.getAction().getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID() ));
			} catch (Err_InvalidAttrType e) {
				e.printStackTrace();
			}
			
			StyledText lblEntry = new StyledText(this.compMain, SWT.WRAP|SWT.MULTI);
			fd_w_ActionTypeIcon.right = new FormAttachment(w_ActionTypeIcon,26, SWT.LEFT);
			FormData fd_lblEntry = new FormData();
			fd_lblEntry.bottom = new FormAttachment(100, 0);
			fd_lblEntry.top = new FormAttachment(w_ActionTypeIcon, 0, SWT.TOP);
			fd_lblEntry.right = new FormAttachment(100, 0);
			fd_lblEntry.left = new FormAttachment(w_ActionTypeIcon, 0, SWT.RIGHT);
			lblEntry.setLayoutData(fd_lblEntry);
			lblEntry.setEnabled(false);
			lblEntry.setBackgroundMode(SWT.INHERIT_DEFAULT);
			lblEntry.setEditable(false);
			lblEntry.setText(daisho_ActionToGuiMapper.getDesc());
			
			// Items after the first show gray text and a black-and-white icon, so only one item of
			// an action looks active.
			if( this.first ) {
				lblEntry.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
			} else {
				lblEntry.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
				this.w_ActionTypeIcon.setBlackWhite(true);
			}
			
			this.w_ActionTypeIcon.loadFromAttr();

			// The done checkbox sits below the icon at the same width; it starts with the action's
			// finished state and is handed to the listener.
			this.btnDone = new Button(this.compMain, SWT.CHECK|SWT.CENTER);
			FormData fd_button = new FormData();
			fd_button.top = new FormAttachment(w_ActionTypeIcon, 0, SWT.BOTTOM);
			fd_button.left = new FormAttachment(w_ActionTypeIcon, 0, SWT.LEFT);
			fd_button.right = new FormAttachment(w_ActionTypeIcon, 0, SWT.RIGHT);
			this.btnDone.setLayoutData(fd_button);
			this.btnDone.setVisible(this.first); // visible only for the first item
			this.btnDone.setSelection(action.isFinished());
			
			listener.setDoneButton(btnDone);
		}
		
		if(bShowWrap) {
			this.compWrapup = new Composite(this, SWT.NONE);
			this.compWrapup.setEnabled(false);
			FormData fd_compWrapup = new FormData();
			// The wrap band runs from wrapTop percent down to the bottom of this item.
			fd_compWrapup.top = new FormAttachment(wrapTop,0);
			fd_compWrapup.right = new FormAttachment(100,0);
			fd_compWrapup.left = new FormAttachment(0,0);
			fd_compWrapup.bottom = new FormAttachment(	100,0);
			this.compWrapup.setLayoutData(fd_compWrapup);
			this.compWrapup.setLayout(new FormLayout());	
			
			this.compWrapup.setBackground(cal_prefs.getWrapTimeColor());
			
			
			this.lblContext_wrap = new CLabel(this.compWrapup, SWT.CENTER);
			FormData fd_lblContextDuration = new FormData();
			fd_lblContextDuration.bottom = new FormAttachment(100,0);
			fd_lblContextDuration.top = new FormAttachment(0,0);
			fd_lblContextDuration.right = new FormAttachment(0,5);
			fd_lblContextDuration.left = new FormAttachment(0, 0);
			this.lblContext_wrap.setLayoutData(fd_lblContextDuration);
			this.lblContext_wrap.setEnabled(false);
			this.lblContext_wrap.setBackground(SWTResourceManager.getColor(255, 255, 255));
			
			this.lblContext_wrap.setBackground(SWTResourceManager.getColor(bg.getRGB()));
			
			StyledText lblWrapEntry = new StyledText(this.compWrapup, SWT.WRAP|SWT.MULTI);
			lblWrapEntry.setJustify(true);
			FormData fd_lblWrapEntry = new FormData();
			fd_lblWrapEntry.left = new FormAttachment(this.lblContext_wrap, 5, SWT.DEFAULT);
			fd_lblWrapEntry.bottom = new FormAttachment(100, 0);
			fd_lblWrapEntry.top = new FormAttachment(0,0);
			fd_lblWrapEntry.right = new FormAttachment(100,0);
			lblWrapEntry.setLayoutData(fd_lblWrapEntry);
			lblWrapEntry.setEnabled(false);
			lblWrapEntry.setBackgroundMode(SWT.INHERIT_DEFAULT);
			lblWrapEntry.setEditable(false);
			lblWrapEntry.setText(daisho_ActionToGuiMapper.getAction().getWrapComment());
		}
		
		// Applies the unselected background to this item and to every band that was created.
		this.markSelected(false);
		
		// On dispose, this widget is removed from the mapper's item set, its listeners are
		// unhooked, and its context menu is finalized and detached.
		this.addDisposeListener(new DisposeListener () {
				public void widgetDisposed(DisposeEvent e) {
					if (daisho_ActionToGuiMapper != null)
						daisho_ActionToGuiMapper.removeUICalItem(CompCalendarItem.this);
					
					removeListener(SWT.MouseDown, listener);
					removeListener(SWT.MouseUp,   listener);
					removeListener(SWT.MouseMove, listener);
					removeListener(SWT.MouseDoubleClick, listener);
					removeMouseTrackListener(trackAdapter);
					
					menuCalItemContext.finalizeMenu();
					menuCalItemContext = null;
					setMenu(null);
				}
		});
		
		// Any mouse movement over the item closes the hover shell that the track adapter may have
		// opened.
		this.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				trackAdapter.closeHoverShell();
			}
		});
	}
	
	/**
	 * Returns the minutes of overlap between [start, end] and [startLimit, endLimit], or 0 when
	 * they do not overlap. Because after and before are strict, a span that only touches a limit
	 * gives 0. For example, 07:00–09:00 against an 08:00–18:00 window is clipped to 08:00–09:00,
	 * which is 60.
	 */
	private Integer calcMinutes(
			GregorianCalendar startLimit,
			GregorianCalendar endLimit,
			GregorianCalendar start,
			GregorianCalendar end) {
		Integer ret = 0;
		if(end.after(startLimit) && start.before(endLimit)) {
			//in this case we are within the visible calendar
			GregorianCalendar lower = new GregorianCalendar();
			lower.setTimeInMillis(Math.max(start.getTimeInMillis(), startLimit.getTimeInMillis()));
			GregorianCalendar upper = new GregorianCalendar();
			upper.setTimeInMillis(Math.min(end.getTimeInMillis(), endLimit.getTimeInMillis()));
			
			ret = DT_Utils.calcDurationInMin(lower,upper );
		}
		return ret;
	}
	
	/** 
	 * Calc the height of the duration line depending on the current hight of the panel.
	 * 
	 * 
	 * @return hight in percentage. 0 for invisible, 100 for predetermined miminum height
	 */
	private Integer calcLengthDurationBar() {
		Integer ret = 100;
		/*
		 * The length of the duration vertical bar on the left side is calculated
		 * based on the height of the panel. The bar will have a length of 100% if
		 * we have a minimum height; the result never exceeds 100%.
		 */
		if(this.getParent().getParent().getClass() == CompDayColumn.class) {
			// The fallback MIN_HEIGHT_PERCENTAGE is used when the column's height is still 0,
			// which can happen while it is not laid out yet, such as during construction.
			CompDayColumn compDayColumn = (CompDayColumn)this.getParent().getParent();
			
			Integer minHeightPercent;
			
			
			minHeightPercent = CompDayColumn.MIN_HEIGHT_PERCENTAGE;
			
			if(compDayColumn.getSize().y != 0) {
				// For example, with a 840 px column the 42 px minimum becomes 42*100/840 = 5
				// percent; a column taller than 4200 px gives 0, and the result then stays 100.
				minHeightPercent= this.getMinHeight()*100/compDayColumn.getSize().y;
			}			
			
			if(minHeightPercent != 0) {
				GregorianCalendar end = this.daisho_ActionToGuiMapper.getEnd();
				end.add(GregorianCalendar.MINUTE,-1*this.daisho_ActionToGuiMapper.getAction().getWrapDurationInMin());
				GregorianCalendar start = this.daisho_ActionToGuiMapper.getStart();
				start.add(GregorianCalendar.MINUTE,this.daisho_ActionToGuiMapper.getAction().getPrepDurationInMin());
				
				// The main part's height is taken as the difference of the column's vertical
				// offsets for its end and start.
				Integer actDuration = compDayColumn.calc_vOffset(end)-compDayColumn.calc_vOffset(start);
				
				ret = Math.min(100,actDuration*100/minHeightPercent);
			}
		}
		return ret;
	}

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public ActionToGUIMapper getActionGuiMapper() {
		return daisho_ActionToGuiMapper;
	}
	
	/**
	 * Only replaces the field; it neither registers this widget with the new mapper nor rebuilds
	 * the bands.
	 */
	public void setDaisho_CalendarItem(ActionToGUIMapper daisho_CalendarItem) {
		this.daisho_ActionToGuiMapper = daisho_CalendarItem;
	}
	
	/**
	 * The selected and unselected colors are applied to this item and to each band that exists;
	 * bands that were not created are null and are skipped.
	 */
	public void markSelected(boolean b) {
		if(b) {
			setBackground(SWTResourceManager.getColor(236, 216, 174));
			if(this.compPrep != null) {
				this.compPrep.setBackground(SWTResourceManager.getColor(236, 216, 174));
			}
			if(this.compMain != null) {
				this.compMain.setBackground(SWTResourceManager.getColor(236, 216, 174));
			}
			if(this.compWrapup != null) {
				this.compWrapup.setBackground(SWTResourceManager.getColor(236, 216, 174));
			}
			bIsSelected = true;
		} else {
			setBackground(SWTResourceManager.getColor(19));
			if(this.compPrep != null) {
				this.compPrep.setBackground(SWTResourceManager.getColor(19));
			}
			if(this.compMain != null) {
				this.compMain.setBackground(SWTResourceManager.getColor(19));
			}
			if(this.compWrapup != null) {
				this.compWrapup.setBackground(SWTResourceManager.getColor(19));
			}
			bIsSelected = false;
		}
	}
	
	/**
	 *
	 * <b>Purpose<b>
	 *
	 * Select the corresponding entry elements in the same cell
	 * in order to show all of them in the same color.<br>
	 */
	public void setSelected(boolean b) {
		CompWeek compWeek = this.guiElementBroker.getActiveCompWeek();
		compWeek.setSelectedCalItem(this);
		Set<ICompCalendarItem> guiItems = this.getActionGuiMapper().getUiCalendarItems();
		Iterator<ICompCalendarItem> guiIt = guiItems.iterator();
		while(guiIt.hasNext()) {
			CompCalendarItem tGUICalItem = (CompCalendarItem)guiIt.next();
			tGUICalItem.markSelected(b);
		}
	}
	
	/**
	 * defines the minimum height of an action on the screen
	 * @return the defaultheight
	 */
	public static Integer getMinHeight() {
		return 42;
	}

	@Override
	public GregorianCalendar getEnd() {
		return this.daisho_ActionToGuiMapper.getEnd();
	}

	@Override
	public GregorianCalendar getStart() {
		return this.daisho_ActionToGuiMapper.getStart();
	}
	
	/**
	 * Re-reads the action's context color and repaints the three color strips, skipping strips
	 * that were never created or are already disposed.
	 */
	public void updateContextColor() {
		DO_Action action = this.daisho_ActionToGuiMapper.getAction();
		Color bg = action.getContextColor();
		if(this.lblContextDuration != null && !this.lblContextDuration.isDisposed()) {
			this.lblContextDuration.setBackground(SWTResourceManager.getColor(bg.getRGB()));
		}
		if(this.lblContext_prep != null && !this.lblContext_prep.isDisposed()) {
			this.lblContext_prep.setBackground(SWTResourceManager.getColor(bg.getRGB()));
		}
		if(this.lblContext_wrap != null && !this.lblContext_wrap.isDisposed()) {
			this.lblContext_wrap.setBackground(SWTResourceManager.getColor(bg.getRGB()));
		}
	}
	
	/**
	 * Only the first item has a visible done checkbox, so only it is refreshed from the action's
	 * finished state.
	 */
	public void updateIsDone() {
		if(this.first) { 
			DO_Action action = this.daisho_ActionToGuiMapper.getAction();
			if(action != null && this.btnDone != null && !this.btnDone.isDisposed()) {
				this.btnDone.setSelection(action.isFinished());
			}
		}
	}

	
	/**
	 * Creates the drag source at most once, offering a local selection transfer; dragStart allows
	 * every drag, and the data and finish hooks do nothing.
	 */
	private void createDragSource() {
		if (this.dragSource == null) {

			Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer()};
		     dragSource = new DragSource (this, DND.DROP_DEFAULT);
		     dragSource.setTransfer(types);
		     
			dragSource.addDragListener (new DragSourceListener () {
				public void dragStart(DragSourceEvent event) {
					event.doit = true;
				}
				public void dragSetData (DragSourceEvent event) {
				}

				public void dragFinished(DragSourceEvent event) {
				}
			});
		}

	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public ISelection getSelection() {
		// Each call wraps the current mapper in a new single-element selection; listener
		// registration and setSelection have no effect.
		return new StructuredSelection(this.getActionGuiMapper());
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
	}

	@Override
	public void setSelection(ISelection selection) {
	}
	

}
