/*
 * Wraps one DF_ContactDetailFilter in a titled SWT Group and hands listener registration to it, so
 * listeners hear filter changes from the inner panel, not from this wrapper. The group's layout
 * override first lays out this wrapper's parent, so when the inner panel adds or removes child
 * filter rows through its parent's layout, the surrounding container also resizes.
 */
package com.miberex.daisho.gui_core.filters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IMemento;

/**
 * Group container for DF_ContactDetailFilter, contains a Group composite.
 */
public class DF_ContactDetailFilterGroup extends DaishoGuiFilter {

	private final DF_ContactDetailFilter filter;
	private final Group group;

	public DF_ContactDetailFilterGroup(Composite parent, int style) {
		super(parent, style);
		setLayout( new FillLayout() );
		group = new Group( this, SWT.NONE ){
			@Override
			public void layout(){
				DF_ContactDetailFilterGroup.this.getParent().layout();
				super.layout();
			}

			@Override
			protected void checkSubclass(){
			}
		};
		group.setLayout( new GridLayout() );
		// The inner panel's child filters are created in this group, which is why the group's
		// layout override matters.
		filter = new DF_ContactDetailFilter( group, SWT.NONE );
		filter.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false));
	}

	@Override
	public void dispose(){
		super.dispose();
	}

	@Override
	protected void checkSubclass(){
	}

	@Override
	public void addFilterChangedListener( IFilterChangedListener listener ){
		// Events come from the inner panel with its built filter; this class calls no setFilter of
		// its own.
		filter.addFilterChangedListener( listener );
	}

	public void setText( String text ){
		group.setText( text );
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.CONTACT_DETAIL_GROUP;
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void restoreState(IMemento memento) {
	}

}
