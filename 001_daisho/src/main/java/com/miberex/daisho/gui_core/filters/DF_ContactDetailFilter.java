package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;

/**
 * A filter panel for viewing Contacts.
 */
public class DF_ContactDetailFilter extends DaishoGuiFilter implements SelectionListener, FocusListener, IFilterChangedListener{

	/**
	 * These enums hold some user interface decoration. Under the hood, they hold the attribute type, for
	 * the Daisho Framework, and an index which is the position in the list, and related to the ordinal
	 * of the attribute.
	 *
	 */
	public enum E_ContactFilterAttr{
		/**
		 * FILTER carries no attribute type, so selecting it leaves the attribute type null and
		 * buildFilter produces no leaf filter.
		 */
		FILTER(null, 0),
		FIRST_NAME(FIRST_NAME_ATTR, 1),
		LAST_NAME(LAST_NAME_ATTR, 2) ;


		public final DA_DaishoAttrType attrType;
		public final int index;

		/**
		 * The index picks the message key; index 3 belongs to the company entry, which lives in
		 * E_DatasetFilterAttr.
		 */
		public String getName(){
			switch( index ){
			case 0:
				return Messages.getString( "DF_ContactDetailFilter.0" ); //$NON-NLS-1$
			case 1:
				return Messages.getString( "DF_ContactDetailFilter.1" ); //$NON-NLS-1$
			case 2:
				return Messages.getString( "DF_ContactDetailFilter.2" ); //$NON-NLS-1$
			case 3:
				return Messages.getString( "DF_ContactDetailFilter.3" ); //$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$
		}

		/**
		 * Make sure to add them in the same order, for Attributes and User Interface.
		 *
		 * @param attr
		 * @param index
		 */
		private E_ContactFilterAttr(DA_DaishoAttrType attr, int index){
			this.attrType = attr;
			this.index = index;
		}
	}


	/**
	 * COMPANY's index 3 continues after the three contact entries, because both enums are added to
	 * the same combo in that order.
	 */
	public enum E_DatasetFilterAttr{
		COMPANY(COMPANY_ATTR, 3);

		public final DA_DaishoAttrType attrType;
		public final int index;

		public String getName(){
			switch( index ){
			case 3:
				return Messages.getString( "DF_ContactDetailFilter.3" ); //$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$
		}

		/**
		 * Make sure to add them in the same order, for Attributes and User Interface.
		 *
		 * @param attr
		 * @param index
		 */
		private E_DatasetFilterAttr(DA_DaishoAttrType attr, int index){
			this.attrType = attr;
			this.index = index;
		}
	}


	private final static Logger log = Logger.getLogger(DF_ContactDetailFilter.class);

	private static final DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();
	private static final DO_Dataset_Type DATASET_TYPE = DO_Dataset_Type.getInstance();

	private static final DA_ContactNameType CONTACT_NAME_ATTR =
			(DA_ContactNameType)DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType( CONTACT_TYPE );

	private static final DA_DaishoAttrType FIRST_NAME_ATTR =
			CONTACT_NAME_ATTR.getFirstNameAttrDef().createAttrType( CONTACT_TYPE );

	private static final DA_DaishoAttrType LAST_NAME_ATTR =
			CONTACT_NAME_ATTR.getLastNameAttrDef().createAttrType( CONTACT_TYPE );

	private static final DA_DaishoAttrType COMPANY_ATTR =
			DATASET_TYPE.getAttrType( DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def.getAttrID() );

	private static final String OPERATION = Messages.getString( "DF_ContactDetailFilter.5" ); //$NON-NLS-1$
	private static final String NEW_FILTER = Messages.getString( "DF_ContactDetailFilter.6" ); //$NON-NLS-1$
	private static final String FILTER_TEXT = Messages.getString( "DF_ContactDetailFilter.7" ); //$NON-NLS-1$

	private final Combo contactFieldCombo, filterOpCombo, logicalOpCombo;
	private final Text filterText;
	private DF_ContactDetailFilter childFilterComposite = null;

	private E_FilterOp filterOp=null;
	private E_LogOp logicalOp=null;
	private String filterString = "";

	private FilterExpr filter = null;
	private FilterExpr childFilter = null;

	/**
	 *
	 * @param parent
	 * @param style
	 */
	public DF_ContactDetailFilter(Composite parent, int style) {
		super(parent, style);

		setLayout( new FillLayout() );

		// Creates the filter panel
		Group filterParametersGroup = new Group( this, SWT.NONE );
		RowLayout layout = new RowLayout();
		layout.center = true;
		layout.wrap = true;
		filterParametersGroup.setLayout( layout );
		filterParametersGroup.setText( Messages.getString( "DF_ContactDetailFilter.9" ) ); //$NON-NLS-1$

		contactFieldCombo = new Combo(filterParametersGroup, SWT.READ_ONLY);
		contactFieldCombo.addSelectionListener( this );

		// The visible item count covers both enums so the whole list shows without scrolling, here
		// 3 + 1 = 4 items.
		int itemCount = 0;
		// Adds the Contact list
		for( E_ContactFilterAttr attribute : E_ContactFilterAttr.values() ){
			contactFieldCombo.add( attribute.getName() );
		}
		itemCount += E_ContactFilterAttr.values().length;

		// Adds the Dataset list
		for( E_DatasetFilterAttr attribute : E_DatasetFilterAttr.values() ){
			contactFieldCombo.add( attribute.getName() );
		}
		itemCount += E_DatasetFilterAttr.values().length;

		// Index 0 is the FILTER entry, so a fresh panel starts with no attribute chosen.
		contactFieldCombo.select( 0 );
		contactFieldCombo.setVisibleItemCount( itemCount );

		filterOpCombo = new Combo(filterParametersGroup, SWT.READ_ONLY);
		filterOpCombo.addSelectionListener( this );
		// The OPERATION placeholder takes slot 0, so every operator sits one position higher than
		// its ordinal and the visible count is values().length + 1.
		filterOpCombo.add( OPERATION );
		for( E_FilterOp op : E_FilterOp.values() ){
			filterOpCombo.add( op.getDecode() );
		}
		filterOpCombo.select( 0 );
		filterOpCombo.setVisibleItemCount( E_FilterOp.values().length + 1 );


		filterText = new Text( filterParametersGroup, SWT.BORDER );
		// Rebuilding waits until typing has paused rather than running on every keystroke.
		filterText.addModifyListener( new LaggingModifyAdapter() {

			@Override
			public void laggingModifyText( ModifyEvent e ) {
				filterTextModified();
			}
		} );

		filterText.addFocusListener( this );
		// The prompt text is shown until focus arrives; filterTextModified treats it the same as
		// empty, so it never becomes a filter value.
		filterText.setText( FILTER_TEXT );
		filterText.setEnabled( false );
		filterText.setLayoutData( new RowData(200, -1 ) );

		logicalOpCombo = new Combo(filterParametersGroup, SWT.READ_ONLY);
		logicalOpCombo.addSelectionListener( this );
		logicalOpCombo.setToolTipText( Messages.getString( "DF_ContactDetailFilter.10" ) ); //$NON-NLS-1$
		// Slot 0 means no logical operator; choosing it sets logicalOp to null and removes the
		// child filter.
		logicalOpCombo.add( NEW_FILTER );
		logicalOpCombo.setEnabled( false );
		for( E_LogOp op : E_LogOp.values() ){
			logicalOpCombo.add( op.getDecode() );
		}
		logicalOpCombo.select( 0 );

		checkAttribute();
	}


	@Override
	public void dispose(){
		super.dispose();
		if( childFilterComposite != null ){
			childFilterComposite.dispose();
			childFilterComposite = null;
		}
	}


	@Override
	protected void checkSubclass(){
	}

	@Override
	public void widgetDefaultSelected( SelectionEvent event ) {
		widgetSelected(event);
	}

	@Override
	public void widgetSelected( SelectionEvent event ) {

		if( event.widget == contactFieldCombo ){
			contactFieldSelected();

		}else if( event.widget == filterOpCombo ){
			filterOpSelected();

		}else if( event.widget == logicalOpCombo ){
			logicalOpSelected();
		}
	}


	/**
	 * Invoked when a key (attribute) is selected.
	 */
	private void contactFieldSelected() {
		try {
			int index = contactFieldCombo.getSelectionIndex();

			// The combo position is matched against each enum index; COMPANY (3) is tested before
			// the contact names but the indexes do not overlap, so the order does not matter.
			if( index == E_ContactFilterAttr.FILTER.index ){

				setAttributeType( E_ContactFilterAttr.FILTER.attrType );

			} else if( index == E_DatasetFilterAttr.COMPANY.index ){

				setAttributeType( E_DatasetFilterAttr.COMPANY.attrType );

			} else if( index == E_ContactFilterAttr.FIRST_NAME.index ){

				setAttributeType( E_ContactFilterAttr.FIRST_NAME.attrType );

			} else if( index == E_ContactFilterAttr.LAST_NAME.index ){

				setAttributeType( E_ContactFilterAttr.LAST_NAME.attrType );
			}

			buildFilter();
			getAttributeType(); // gets the attribute type. Not sure why..

		} catch (RuntimeException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Sets the filterOp field. Called when one of the comparison operators is selected.
	 */
	private void filterOpSelected() {
		int index = filterOpCombo.getSelectionIndex();
		// The operator is found by comparing display text, so each E_FilterOp decode must be
		// unique; the placeholder matches none and gives null.
		String selection = filterOpCombo.getItem( index );

		if( selection.equals( E_FilterOp.EQ.getDecode() ) ){
			filterOp = E_FilterOp.EQ;

		}else if( selection.equals( E_FilterOp.GE.getDecode() )){
			filterOp = E_FilterOp.GE;

		}else if( selection.equals( E_FilterOp.GT.getDecode() )){
			filterOp = E_FilterOp.GT;

		}else if( selection.equals( E_FilterOp.LE.getDecode() )){
			filterOp = E_FilterOp.LE;

		}else if( selection.equals( E_FilterOp.LIKE.getDecode())){
			filterOp = E_FilterOp.LIKE;

		}else if( selection.equals( E_FilterOp.LT.getDecode() )){
			filterOp = E_FilterOp.LT;

		}else if( selection.equals( E_FilterOp.NE.getDecode() )){
			filterOp = E_FilterOp.NE;

		}else if( selection.equals( E_FilterOp.NOT_LIKE.getDecode())){
			filterOp = E_FilterOp.NOT_LIKE;

		}else{
			filterOp = null;
		}

		// Enabling again now that filterOp may be set unlocks the text field and logical combo.
		setEnabled(true);
		buildFilter();
	}


	private void logicalOpSelected() {

		int index = logicalOpCombo.getSelectionIndex();
		String selection = logicalOpCombo.getItem( index );

		if( selection.equals( E_LogOp.AND.getDecode() ) ){
			logicalOp = E_LogOp.AND;

		}else if( selection.equals( E_LogOp.OR.getDecode() )){
			logicalOp = E_LogOp.OR;

		}else{
			logicalOp = null;
		}

		// The child panel has to exist or be gone before buildFilter reads childFilter.
		showChildFilter();
		buildFilter();
	}


	/**
	 *
	 * When a child filter changes, the new filter expression is saved, and passed on through the
	 * #Filter class. This method should NOT be used to notify the child that the parent has changed.
	 */
	@Override
	public void filterChanged( FilterChangedEvent event ) {
		childFilter = event.getFilter();
		buildFilter();
	}


	/**
	 * Builds the filter and notifies the parent filter.
	 */
	private void buildFilter() {

		// At least an attribute type and filter operation should have been selected so the
		// filterString can be built
		DA_DaishoAttrType attrType = getAttributeType();
		// A leaf filter needs an attribute, an operator and non-empty text; if any is missing the
		// leaf is null.
		if( attrType != null && filterOp != null &&  filterString != null &&
				!filterString.equals( "" ) ){
			filter = new BLeafFilter(attrType, filterOp, filterString);
		}else{
			filter = null;
		}

		// With no leaf of its own this panel passes the child's filter on unchanged; otherwise
		// both are joined by logicalOp.
		if( childFilter != null ){
			if( filter == null ){
				filter = childFilter;
			}else{
				filter = new FilterComposition( filter, logicalOp, childFilter );
			}
		}

		setFilter( filter );
	}


	/**
	 * Instantiates a child filter if necessary, or disposes of it.
	 */
	private void showChildFilter() {
		// Removing the logical operator disposes the child and clears childFilter.
		if( logicalOp == null ){
			childFilter = null;
			if( childFilterComposite != null ){
				childFilterComposite.dispose();
				childFilterComposite = null;
			}

		}else if( childFilterComposite == null ){
			log.debug("Creating Child Filter");
			// The child is a sibling in the same parent and copies this panel's layout data, so
			// the chain grows downward as operators are chosen.
			childFilterComposite = new DF_ContactDetailFilter( this.getParent(), getStyle() );
			childFilterComposite.setLayoutData( this.getLayoutData() );
			// The parent listens to the child, so a change anywhere down the chain rebuilds every
			// filter above it.
			childFilterComposite.addFilterChangedListener( this );
		}

		// The parent is laid out again so an added or removed sibling shows up.
		this.getParent().layout();
	}


	@Override
	public void setEnabled(boolean enabled) {
		filterOpCombo.setEnabled( enabled );
		if( enabled ){

			// The text field and logical combo stay locked until an operator is chosen, since
			// without one no leaf filter can exist.
			if(filterOp == null){ // don't enable the other widgets until the filter Op has been chosen

				filterText.setEnabled( false );
				logicalOpCombo.setEnabled( false );
			} else {
				filterText.setEnabled( true );
				logicalOpCombo.setEnabled( true );
			}

		}else{ // if the componentis not enabled, then the rest shouldn't be either.

			filterText.setEnabled( false );
			logicalOpCombo.setEnabled( false );
		}
	}


	@Override
	public void focusGained( FocusEvent e ) {
		String text = filterText.getText();
		if( text.equals( FILTER_TEXT ) ){
			filterText.setText( "" ); //$NON-NLS-1$
		}
	}


	@Override
	public void focusLost( FocusEvent e ) {
		String text = filterText.getText();
		if( text.equals( "" ) ){ //$NON-NLS-1$
			filterText.setText( FILTER_TEXT );
			// Putting the prompt back also clears filterString, but no rebuild happens here.
			filterString = null;
		}
	}


	private void filterTextModified() {
		String text = filterText.getText();
		// Both the empty string and the prompt text mean no value.
		if( text.equals( "" ) || text.equals( FILTER_TEXT ) ){ //$NON-NLS-1$
			filterString = null;
		}else{
			filterString = text;
		}
		buildFilter();
	}

	@Override
	public E_FilterType getType(){
		return E_FilterType.CONTACT_DETAIL;
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void restoreState(IMemento memento) {
	}

}
