/*
 * Opens a standalone window of 900 by 375 that holds a single GroupContactComposite; if building
 * the composite throws, the trace is printed and the shell stays empty.
 */
package com.miberex.daisho.contacts.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

public class GroupContactShell extends Shell {
	public GroupContactShell(Shell parent,int style){
		super(parent,style);
		createContents();
	}

	protected void createContents(){
		setText(Messages.getString("GroupContactShell.0")); //$NON-NLS-1$
		setSize(900,375);
		setLayout(new FillLayout()) ;
		try{
			new GroupContactComposite(this,SWT.NONE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void checkSubclass(){
		// Disable the check that prevents subclassing of SWT components
	}
}
