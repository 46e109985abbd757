/*
 * Builds a three-column form of six contact details (phone, mobile, fax, Skype ID, email,
 * website), each row being a caption, a detail widget and an action widget or an empty
 * placeholder. Each detail widget reports its selection to the action widget beside it, so the
 * buttons track the selected value. attachDatasetAttributes, also reached through datasetChanged,
 * binds all six widgets to a dataset's attributes and then refreshes them via loadFromAttr.
 * setAutoStore is passed on to each widget.
 */
package com.miberex.daisho.skype.widgets;

import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type.E_DaishoDatasetAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.validation.ValidatorFactory;
import com.miberex.daisho.gui_core.widgets.DW_Detail;
import com.miberex.daisho.gui_core.widgets.DW_TelephoneDetail;
import com.miberex.daisho.gui_core.widgets.IDatasetChangedListener;
import com.skype.Skype;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A composite that displays telephone, skype ID, email and website details.
 *
 */
public class AdditionalDetailsComposite extends Composite
	implements IDatasetChangedListener {
	/**
	 * Pixel width hint for the caption of the first row, applied only when the constructor's
	 * detailViewLayout flag is set.
	 */
	public static final int LABEL_WIDTH = 80;
	
	/**
	 * Phone, mobile and fax are DW_TelephoneDetail instances; the other three are plain DW_Detail
	 * widgets.
	 */
	private final DW_Detail tel;
	private final DW_Detail mob;
	private final DW_Detail fax;
	private final DW_Detail skype;
	private final DW_Detail email;
	private final DW_Detail web;

	/**
	 * @param parent
	 * @param style
	 * @param detailViewLayout whether the first label gets a fixed width
	 */
	public AdditionalDetailsComposite(Composite parent, int style, boolean detailViewLayout) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout();
		// Each row fills exactly three cells (caption, value, action), so every branch below must
		// create one widget for the third cell to keep the next caption in column one.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		// Checked once here; the result decides for the phone, mobile and Skype ID rows whether
		// Skype buttons or empty placeholders are created.
		boolean skypeInstalled = Skype.isInstalled();
		
		Label telLabel = new Label(this, SWT.RIGHT);
		GridData gdTel = new GridData(SWT.RIGHT, GridData.CENTER, false, false);
		if(detailViewLayout) {
			// All captions share the first grid column, so this one hint widens that whole column
			// to at least LABEL_WIDTH.
			gdTel.widthHint = LABEL_WIDTH;
		}
		telLabel.setLayoutData(gdTel);
		telLabel.setText(Messages.getString("AdditionalDetailsComposite.0")); //$NON-NLS-1$
		
		tel = new DW_TelephoneDetail(this, 0, DatasetDetailType.PHONE);
		tel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if(skypeInstalled) {
			SkypeButtonComposite telButtons = new SkypeButtonComposite(this, 0);
			// The button composite listens to the phone widget's selection and shows its buttons
			// only when the selected number is not blank.
			tel.addSelectionChangedListener(telButtons);
		}
		else
			new Label(this, 0);
		
		Label mobileLabel = new Label(this, 0);
		mobileLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		mobileLabel.setText(Messages.getString("AdditionalDetailsComposite.1")); //$NON-NLS-1$
		mob = new DW_TelephoneDetail(this, 0, DatasetDetailType.MOBILE);
		mob.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if(skypeInstalled) {
			SkypeButtonComposite mobButtons = new SkypeButtonComposite(this, 0);
			mob.addSelectionChangedListener(mobButtons);
		}
		else
			new Label(this, 0);

		Label faxLabel = new Label(this, 0);
		faxLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		faxLabel.setText(Messages.getString("AdditionalDetailsComposite.2")); //$NON-NLS-1$
		fax = new DW_TelephoneDetail(this, 0, DatasetDetailType.FAX);
		fax.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Fax has no action widget, so an empty label fills its third cell.
		new Label(this, 0);
		
		Label skypeLabel = new Label(this, 0);
		skypeLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		skypeLabel.setText(Messages.getString("AdditionalDetailsComposite.3")); //$NON-NLS-1$
		skype = new DW_Detail(this, 0, DatasetDetailType.SKYPE_ID);
		skype.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Unlike the telephone rows, the three free-text rows each get a validator from
		// ValidatorFactory matching their content.
		skype.setValdiationDelegate(ValidatorFactory.getSkypeValidator());
		if(skypeInstalled) {
			SkypeButtonComposite skypeButtons = new SkypeButtonComposite(this, 0);
			skype.addSelectionChangedListener(skypeButtons);
		}
		else
			new Label(this, 0);

		Label emailLabel = new Label(this, 0);
		emailLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		emailLabel.setText(Messages.getString("AdditionalDetailsComposite.4")); //$NON-NLS-1$
		email = new DW_Detail(this, 0, DatasetDetailType.EMAIL);
		email.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		email.setValdiationDelegate(ValidatorFactory.getEmailAddressValidator());
		// The email button is added whether or not Skype is installed.
		EmailButton emailButton = new EmailButton(this, 0);
		email.addSelectionChangedListener(emailButton);
		
		Label websiteLabel = new Label(this, 0);
		websiteLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		websiteLabel.setText(Messages.getString("AdditionalDetailsComposite.5")); //$NON-NLS-1$
		web = new DW_Detail(this, 0, DatasetDetailType.WEBSITE);
		web.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		web.setValdiationDelegate(ValidatorFactory.getWebsiteAddressValidator());
		WebsiteButton websiteButton = new WebsiteButton(this, 0);
		web.addSelectionChangedListener(websiteButton);
		new Label(this, 0);
	}

	/**
	 * @param dataset
	 */
	public void attachDatasetAttributes(DO_Dataset dataset) {
		try {
        // Phone, mobile and fax all bind the same DATASET_TELEPHONES attribute; they differ only
        // in the DatasetDetailType given at construction.
        tel.attachAttribute(dataset.getAttr(E_DaishoDatasetAttr.DATASET_TELEPHONES));
        mob.attachAttribute(dataset.getAttr(E_DaishoDatasetAttr.DATASET_TELEPHONES));
        fax.attachAttribute(dataset.getAttr(E_DaishoDatasetAttr.DATASET_TELEPHONES));
        skype.attachAttribute(dataset.getAttr(E_DaishoDatasetAttr.DATASET_SKYPE_IDS));
        email.attachAttribute(dataset.getAttr(E_DaishoDatasetAttr.DATASET_EMAILS));
        web.attachAttribute(dataset.getAttr(E_DaishoDatasetAttr.DATASET_WEBSITES));
        
        // Loading runs only after all six widgets are attached; if getAttr throws, the exception
        // is printed, the widgets not yet reached keep their previous attribute and nothing is
        // reloaded.
        loadFromAttr();
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	}

	public void loadFromAttr() {
		tel.loadFromAttr();
		mob.loadFromAttr();
		fax.loadFromAttr();
		skype.loadFromAttr();
		email.loadFromAttr();
		web.loadFromAttr();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDatasetChangedListener#datasetChanged(com.miberex.daisho.core.business.obj.DO_Dataset)
	 */
	public void datasetChanged(DO_Dataset dataset) {
		// Treats every dataset change as a full rebind and reload of all six widgets.
		this.attachDatasetAttributes(dataset);
	}

	/**
	 * Passes the auto-store setting on to each of the six detail widgets.
	 */
	public void setAutoStore() {
		tel.setAutoStore();
		mob.setAutoStore();
		fax.setAutoStore();
		skype.setAutoStore();
		email.setAutoStore();
		web.setAutoStore();
	}
}
