/*
 * Edits an email account's signature in a DW_HtmlPlainTextComposer shown under an explanatory
 * label. The constructor starts the composer in HTML or plain mode from the account, attaches the
 * signature text and the is-HTML attribute to it, then loads them. loadFromAttributes and
 * storeInAttributes walk lstDaishoGUIElements, which holds the composer only when an account was
 * given. Edits reach the account only when storeInAttributes is called.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import com.miberex.daisho.gui_core.widgets.DW_HtmlPlainTextComposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CompEmailSignature extends Composite
{
	private class HtmlTraverser implements TraverseListener
	{
		/**
		 * Cancelling Return traversal keeps the Enter key inside the composer instead of letting
		 * it move focus or trigger a dialog's default button.
		 */
		public void keyTraversed(TraverseEvent e)
		{
			if(e.detail == SWT.TRAVERSE_RETURN)
			{
				e.doit = false;
			}
		}
	}

	private final DW_HtmlPlainTextComposer composer;
	private final List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>();
	private final DO_EmailAccount emailAccount;
	
	public CompEmailSignature(Composite parent, int style, DO_EmailAccount emailAccount)
	{
		super(parent, style);
		setLayout(new GridLayout());
		
		this.emailAccount = emailAccount;
		
		Label thisIsTheLabel = new Label(this, SWT.WRAP);
		thisIsTheLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		thisIsTheLabel.setText(Messages.getString("CompEmailSignature.0")); //$NON-NLS-1$
		
		composer = new DW_HtmlPlainTextComposer(this, SWT.NONE);
		composer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composer.addTraverseListener(new HtmlTraverser());
		
		composer.selectHtml(emailAccount.isSignatureHtml());
		
		// Attach and load failures are only printed, so the composite is still built, possibly
		// showing no signature.
		try
		{
			attachAttributes();
			loadFromAttributes();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void loadFromAttributes()
	{
		Iterator<IDaishoWidget> ite = lstDaishoGUIElements.iterator();
		
		while(ite.hasNext())
		{
			IDaishoWidget widget = ite.next();
			
			widget.loadFromAttr();
		}
	}

	private void attachAttributes()
	{
		// Clean (detach) attached attr
		lstDaishoGUIElements.clear();
		
		// With no account the list stays empty, so later loads and stores do nothing.
		if (emailAccount != null)
		{
			try
			{
				// The signature text is attached before the HTML flag; if either attach throws,
				// any remaining attach is skipped, but the composer is still registered below.
				composer.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.USER_SIGNATURE.def.getAttrID()));
				composer.attachAttribute(emailAccount.getAttr(DO_EmailAccount_Type.E_DaishoEmailAccountAttr.IS_SIG_HTML.def.getAttrID()));
			}
			catch (Err_InvalidAttrType e1)
			{
				e1.printStackTrace();
			}
			
			// Attach new
			lstDaishoGUIElements.add(composer);
		}
	}
	
	/**
	 * Each registered widget writes its current value back into the attribute it holds.
	 */
	public void storeInAttributes()
	{
		Iterator<IDaishoWidget> ite = lstDaishoGUIElements.iterator();
		
		while(ite.hasNext())
		{
			IDaishoWidget widget = ite.next();
			
			widget.storeInAttr();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass()
	{
	}

}
