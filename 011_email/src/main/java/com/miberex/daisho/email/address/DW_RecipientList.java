/*
 * Displays a comma-separated recipient string as wrapping rows of clickable recipient items inside
 * a vertically scrolling area. loadFromAttr tokenizes the attached string attribute, creates one
 * item per address, then measures the first item once to set the line height. updateLayout, which
 * also runs on every resize, sizes the inner container to the current width. It caps the widget's
 * grid height hint at four lines, after which the scroll bar takes over.
 */
package com.miberex.daisho.email.address;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;
import com.miberex.daisho.core.utils.EmailAddressTokenizer;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import javax.mail.internet.InternetAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

public class DW_RecipientList extends ScrolledComposite implements
		IDaishoWidget, IEmptinessProvider {

	/**
	 * Number of rows shown before the height is capped and scrolling starts.
	 */
	private static final int MAX_LINES = 4;

	private static final int DEFAULT_LINE_HEIGHT = 15;

	private int lineHeight;
	private int maxHeight;
	private int scrollIncrement;

	private boolean heightAdjusted;

	private final RowLayout rowLayout;
	private final Composite container;

	private final ScrollBar bar;

	private DA_String attr = null;

	public DW_RecipientList(final Composite parent, final int style) {
		// The style argument is not passed on; the area always gets just a vertical scroll bar.
		super(parent, SWT.V_SCROLL);

		this.container = new Composite(this, SWT.NONE);

		// Zero margins and spacing plus fill make items sit edge to edge, so a row is one item
		// high and maxHeight covers whole lines.
		this.rowLayout = new RowLayout();
		this.rowLayout.marginRight = 0;
		this.rowLayout.marginLeft = 0;
		this.rowLayout.marginTop = 0;
		this.rowLayout.marginBottom = 0;
		this.rowLayout.spacing = 0;
		this.rowLayout.fill = true;
		this.container.setLayout(this.rowLayout);

		setContent(this.container);

		// initial size
		this.container.setSize(400, this.maxHeight);

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				updateLayout();
			}
		});

		this.bar = getVerticalBar();

		// With the default 15 px line, maxHeight becomes 60 and scrolling steps 15 px until a
		// loaded item is measured.
		updateLineHeight(DEFAULT_LINE_HEIGHT);
		this.heightAdjusted = false;
	}

	public void clear() {
		// remove all children
		for (final Control c : this.container.getChildren()) {
			c.dispose();
		}
	}

	@Override
	public void attachAttribute(final DA_DaishoAttr attr_)
			throws Err_InvalidAttrType {
		if (attr_ instanceof DA_String) {
			this.attr = (DA_String) attr_;
		} else {
			throw new Err_InvalidAttrType(attr_.getE_Type().toString());
		}
	}

	@Override
	public void loadFromAttr() {
		clear();

		if (this.attr != null) {

			final DO_Mail email = (DO_Mail) this.attr.getDO_DaishoObject();
			final String recipientList = this.attr.get();

			// Null or blank strings leave the list empty.
			if (recipientList != null && !recipientList.trim().isEmpty()) {

				final EmailAddressTokenizer tokenizer = new EmailAddressTokenizer(
						recipientList);

				// hasNext is checked after the current address was taken, so every item except the
				// last gets a trailing comma.
				for (final InternetAddress address : tokenizer) {

					if (address != null) {
						// if there are more, add comma at the end
						@SuppressWarnings("unused")
						// checkstyle
						final DW_RecipientListItem linkName = new DW_RecipientListItem(
								this.container, SWT.NONE, address, tokenizer
										.hasNext(), email);
					}
				}
			}
		}

		updateLineHeight();
		updateLayout();
	}

	@Override
	public void storeInAttr() {
	}

	/**
	 * @return true if this composite is empty (no items).
	 */
	@Override
	public boolean isEmpty() {
		final Control[] children = this.container.getChildren();
		if (children == null || children.length == 0) {
			return true;
		}
		return false;
	}

	private void updateLayout() {
		// Nothing is resized while the container's layout is deferred; a later resize or load
		// repeats the work.
		if (!this.container.isLayoutDeferred()) {
			updateScrolledComposite();
			updateGridLayout();
			layout(true, true);
		}
	}

	/**
	 * A width of 0 means the widget hasn't been laid out yet, so the container keeps its size.
	 * Otherwise its height is computed for the current width, so the row layout wraps items onto
	 * as many lines as needed.
	 */
	private void updateScrolledComposite() {
		final Point size = getSize();
		if (size.x > 0) {
			final Point required = this.container.computeSize(size.x, SWT.DEFAULT);
			this.container.setSize(required);
		}
	}

	private void updateGridLayout() {
		// Assumes this widget carries GridData from a GridLayout parent; the cast fails otherwise.
		final GridData gd = (GridData) getLayoutData();
		final int containerHeight = this.container.getSize().y;
		// Example with 20 px lines: maxHeight is 80, so a 120 px container gets hint 80 and
		// scrolls, while a 40 px one keeps its natural height.
		if (containerHeight > this.maxHeight) {
			gd.heightHint = this.maxHeight;
		} else {
			gd.heightHint = SWT.DEFAULT;
		}
	}

	private void updateLineHeight() {
		// Set the line height if we have at least one child
		final Control[] controls = this.container.getChildren();
		// The line height is measured from the first item only once; later loads keep that value.
		// The heightAdjusted flag is still false after the constructor's default call.
		if (controls.length > 0 && !this.heightAdjusted) {
			final Control control = controls[0];
			updateLineHeight(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		}
	}

	private void updateLineHeight(final int newHeight) {
		this.lineHeight = newHeight;
		// With zero spacing this is the line height times four, for example 18 px lines give 72.
		this.maxHeight = this.lineHeight * MAX_LINES + this.rowLayout.spacing
				* (MAX_LINES - 1);
		this.scrollIncrement = this.lineHeight + this.rowLayout.spacing;

		// One arrow click or one page step moves exactly one line.
		this.bar.setIncrement(this.scrollIncrement);
		this.bar.setPageIncrement(this.scrollIncrement);

		this.heightAdjusted = true;
	}

}
