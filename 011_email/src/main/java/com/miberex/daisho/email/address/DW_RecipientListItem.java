/*
 * Renders one mail address as a read-only, borderless text that selects its whole content on click
 * and opens AddressDetailDialog on double-click. The display string is built once in the
 * constructor. The same string without the list's trailing comma is kept for reparsing into an
 * InternetAddress when the dialog opens.
 */
package com.miberex.daisho.email.address;

import com.miberex.daisho.core.business.obj.DO_Mail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DW_RecipientListItem extends Composite implements MouseListener {

	private final Text text;
	private final String fullAddress;
	private final DO_Mail email;

	public DW_RecipientListItem(final Composite parent_, final int style_,
			final InternetAddress address, final boolean hasMoreReciepient,
			final DO_Mail email) {

		// Delegates with the personal name, which may be null, and the bare address.
		this(parent_, style_, address.getPersonal(), address.getAddress(),
				hasMoreReciepient, email);
	}

	public DW_RecipientListItem(final Composite parent_, final int style_,
			final String name, final String address,
			final boolean hasMoreReciepient, final DO_Mail email) {

		super(parent_, style_);

		setLayout(new FillLayout());
		setBackgroundMode(SWT.INHERIT_FORCE);

		this.email = email;

		String fullName = name;
		if (fullName == null || fullName.isEmpty()) {
			fullName = address;
		}

		String fullAddress = name;
		if (fullAddress == null || fullAddress.isEmpty()) {
			fullAddress = address;
		} else {
			if (fullAddress.contains(",")) { //$NON-NLS-1$
				fullAddress = '"' + fullAddress + '"';
			}
			fullAddress += " <" + address + ">"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Stored before the comma is appended, so the double-click parse sees a plain address.
		this.fullAddress = fullAddress;

		if (hasMoreReciepient) {
			fullAddress += ","; //$NON-NLS-1$
		}

		this.text = new Text(this, SWT.READ_ONLY);
		// Takes the parent's forced inherited background so the text blends into the row.
		this.text.setBackground(getBackground());
		this.text.addMouseListener(this);
		if (fullAddress != null) {
			this.text.setText(fullAddress);
			this.text.setToolTipText(fullAddress);
		}
	}

	@Override
	public void dispose() {
		this.text.removeMouseListener(this);
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// just override this method
	}

	public void mouseDoubleClick(final MouseEvent e) {

		try {
			// Strict parsing; a string it rejects is logged as a warning and no dialog opens.
			final InternetAddress address = new InternetAddress(
					this.fullAddress, true);
			new AddressDetailDialog(getShell(), address, this.email).open();
		} catch (final AddressException e1) {
			Logger.getLogger(DW_RecipientList.class).warn(e1.getMessage(), e1);
		}

	}

	public void mouseDown(final MouseEvent e_) {
		// Selecting all on both press and release keeps the whole address selected after a click.
		this.text.selectAll();
	}

	public void mouseUp(final MouseEvent e_) {
		this.text.selectAll();
	}

}
