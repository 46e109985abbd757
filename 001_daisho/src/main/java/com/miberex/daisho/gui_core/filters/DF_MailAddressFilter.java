/*
 * Stacks two DF_EmailAddressFilter children. The first, in mode 0, searches the FROM and REPLY_TO
 * attributes. The second, in mode 1, searches TO, CC and BCC. This composite registers as a
 * filter-changed listener on both, so FilterComposite handles their changes. reset empties both
 * address texts.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DF_MailAddressFilter extends FilterComposite {

	DO_Mail_Type mailType = DO_Mail_Type.getInstance();
	/**
	 * These attribute types are resolved from the mail type singleton during field initialization,
	 * before the constructor body builds the lists from them.
	 */
	final DA_DaishoAttrType fromAttr 	 = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.FROM_ADDRESS.def.getAttrID());
	final DA_DaishoAttrType replyToAttr  = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.REPLY_TO.def.getAttrID());
	final DA_DaishoAttrType toAttr 		 = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.TO.def.getAttrID());
	final DA_DaishoAttrType ccAttr 	     = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.CC.def.getAttrID());
	final DA_DaishoAttrType bccAttr 	 = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.BCC.def.getAttrID());
	private DF_EmailAddressFilter	 fromFilter;
	private DF_EmailAddressFilter	 toFilter;
	
	public DF_MailAddressFilter(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		
		List<DA_DaishoAttrType> fromList = new ArrayList<DA_DaishoAttrType>();
		fromList.add(fromAttr);
		fromList.add(replyToAttr);
		List<DA_DaishoAttrType> toList = new ArrayList<DA_DaishoAttrType>();
		toList.add(toAttr);
		toList.add(ccAttr);
		toList.add(bccAttr);
		
		fromFilter = new DF_EmailAddressFilter(this, SWT.NONE, 0);
		fromFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fromFilter.addFilterChangedListener(this);
		// Until setAttributes runs, a child with typed text still produces a null filter, because
		// its attribute list is null.
		fromFilter.setAttributes(fromList);
	
		toFilter = new DF_EmailAddressFilter(this, SWT.NONE, 1);
		toFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toFilter.addFilterChangedListener(this);
		toFilter.setAttributes(toList);

	}

	@Override
	protected void checkSubclass() {}
	
	@Override
	public void reset() {
		fromFilter.reset();
		toFilter.reset();
	}

}
