package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.swtdesigner.SWTResourceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Widget to display and edit the default email address of a dataset, with a popup for the dataset details.
 */
public class DW_Email extends Composite implements IObjectTypeListener, IDaishoWidget {

	/**
	 * The log.
	 */
	Logger log = Logger.getLogger(DW_Email.class);

	/** The Constant format. */
	private static final String format = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$" ;
	
	/** The valid expression flag */
	private boolean validExp = true;

	/** The email content. */
	private DW_NewPaste_EntryText text;
	
	/** Daisho dataset object related to the displayed one. */
	private DO_Dataset daishoDataset;
	
	/** The details popup. */
	private PopupDatasetDetails contactsDetailsList;
	
	/** The details button. */
	private Button detailsButton;
	
	/** The window type. */
	private E_Dataset_Window_Type windowType;

	/**
	 * Instantiates a new w email.
	 *
	 * @param parent the parent
	 * @param widgetStyle the widget style
	 * @param textboxStyle the textbox style
	 * @param dataset_Window_Type the dataset window type
	 */
	public DW_Email(Composite parent, int widgetStyle, int textboxStyle, E_Dataset_Window_Type dataset_Window_Type) {
		super(parent, widgetStyle);
		// Stop listening to the current dataset; a dispose through the parent never calls dispose().
		addListener(SWT.Dispose, event -> {
			if (daishoDataset != null) {
				daishoDataset.removeDepObjectTypeListener(this);
			}
		});
		windowType = dataset_Window_Type;
		setLayout(new FormLayout());
		setLocation(10, 31);
		contactsDetailsList = null;
		
		text = new DW_NewPaste_EntryText(this, SWT.BORDER, SWT.NONE);
		// Validation runs on traversal keys such as Tab or Enter as well as on focus loss.
		text.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				checkExpression();
			}
		});
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				checkExpression();
			}
		});
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		text.setLayoutData(formData);

		detailsButton = new Button(this, SWT.NONE);
		detailsButton.setText("..."); //$NON-NLS-1$
		// The text field stretches up to 5 pixels left of the details button.
		formData.right = new FormAttachment(detailsButton,-5,SWT.LEFT);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				contactsDetailsList = new PopupDatasetDetails(
						detailsButton.getDisplay(), detailsButton,
						getDataSet(), windowType, text.getText());
				Point startPoint = calcStartPointFrom(detailsButton);
				contactsDetailsList.setLocation(startPoint);

				contactsDetailsList.addShellListener(new ShellAdapter() {

					@Override
					public void shellClosed(final ShellEvent e) {
						// Reloads from the dataset's default email, discarding any unsaved text in
						// the field.
						loadFromAttr();
					}

					@Override
					public void shellDeactivated(final ShellEvent e) {
						loadFromAttr();
					}
				});

				contactsDetailsList.open();
			}
		});

		FormData buttonData = new FormData();
		// The button matches the text field's height and sits at the right edge with a fixed width
		// of 20.
		buttonData.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		buttonData.top = new FormAttachment(text,0, SWT.TOP);	    
		buttonData.width = 20;
		buttonData.right = new FormAttachment(100, 0);
		detailsButton.setLayoutData(buttonData);
	}

	protected DO_Dataset getDataSet() {
		return daishoDataset;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}
	
	
	/**
	 * Calculates starting point for the popup window child form depending on the position of opener button.
	 *
	 * @param button the button used to open the details child window.
	 * @return the new start point 
	 */
	private Point calcStartPointFrom(Button button) {
		int x=0, y=0;
		int width = contactsDetailsList.getSize().x ;
		int height = contactsDetailsList.getSize().y ;
		Point rightUpperCorner = button.getLocation() ;
		rightUpperCorner.x += button.getSize().x ;
		
		Point pt = toDisplay(rightUpperCorner.x, rightUpperCorner.y);

	    Shell shell = getShell();
	    
	    Rectangle clientArea = shell.getClientArea ();
	    // The popup's right edge is lined up with the button's right edge, clamped at the left
	    // screen edge.
	    x = Math.max (0, pt.x - width);
	    x = Math.min (x, clientArea.x + clientArea.width);    
	    y = pt.y + button.getSize().y;
	    
	    // If the popup would run below the display, it opens above the button instead.
	    if (y + height > getDisplay().getClientArea ().height) {
	      y = Math.max (0, pt.y - height);
	    } 
	    return new Point(x,y);
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#created(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	@Override
	public void created(DO_DaishoObject object) {
		// Only exact DO_Email instances trigger a reload of the displayed address.
		if(object.getClass() == DO_Email.class) loadFromAttr() ;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#deleted(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	@Override
	public void deleted(DO_DaishoObject object) {
		if(object.getClass() == DO_Email.class) loadFromAttr() ;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#updated(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	@Override
	public void updated(DO_DaishoObject object) {
		if(object.getClass() == DO_Email.class) loadFromAttr() ;		
	}

	/**
	 * Gets the display text.
	 *
	 * @return the text
	 */
	public String getText() {
		return text.getText();
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#attachAttribute(com.miberex.daisho.core.attributes.DA_DaishoAttr)
	 */
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.RELATED_LIST)
			throw new Err_InvalidAttrType(attr.getE_Type().toString());

		// The attribute must belong to a dataset, since the default email is read from it.
		if (!(attr.getDO_DaishoObject() instanceof DO_Dataset))
			throw new Err_InvalidAttrType(attr.getE_Type().toString());

		DO_Dataset newDaishoDataset = (DO_Dataset) attr.getDO_DaishoObject();

		// Unregisters from the previous dataset so only the current one notifies this widget.
		if (daishoDataset != null) {
			daishoDataset.removeDepObjectTypeListener(this);
		}
		daishoDataset = newDaishoDataset;
		
		daishoDataset.addDepObjectTypeListener(this);
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#loadFromAttr()
	 */
	@Override
	public void loadFromAttr() {
		// Requires attachAttribute() to have been called first, or daishoDataset is null here.
		DO_Email defaultEmail = daishoDataset.getDefaultEmail() ;
		if(defaultEmail != null) {
			text.setText(defaultEmail.getEmailAddress()) ;
		} else {
			text.setText("") ; //$NON-NLS-1$
		}
		checkExpression() ;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#storeInAttr()
	 */
	@Override
	public void storeInAttr() {
		String currentEmail = text.getText() ;
		// Revalidates first so isValid() reflects the text being stored, not a stale result.
		checkExpression() ;
		DO_Email defaultEmail = daishoDataset.getDefaultEmail() ;
		if(defaultEmail != null) {
			// An unchanged address is not stored again.
			if(currentEmail.equals(defaultEmail.getEmailAddress())) {
				return ;
			}
		}
		// Empty or invalid text is never stored; clearing the field leaves the existing default
		// email in place.
		if(!currentEmail.equals("")&&isValid()) {
			if(defaultEmail != null) {
				defaultEmail.setEmailAddress(currentEmail) ;
				daishoDataset.addForStoring(defaultEmail, null) ;
			} else {
				DO_Email newEmail = DO_Email_Type.getInstance().createNewObj();
				newEmail.setEmailAddress(currentEmail) ;
				// A newly created address becomes the dataset's default so later loads show it.
				newEmail.setDefault(true) ;
				daishoDataset.addForStoring(newEmail, null) ;
			}
		}
	}
	
	/**
	 * Checks Email address using regular expression and sets background color accordingly.
	 */
	private void checkExpression() {
		String expr = text.getText();
		if (!expr.isEmpty()) {
			// The pattern is compiled on every call.
			Pattern pattern = Pattern.compile(format,Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(expr);
			if (!matcher.matches()) {
				/* regular expression do not apply - highlight the address */
				text.setBackground(SWTResourceManager
						.getColor(SWT.COLOR_RED));
				validExp = false;
			} else {
				text.setBackground(SWTResourceManager
						.getColor(SWT.COLOR_WHITE));
				validExp = true;
			}

		} else {
			text.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			validExp = true;
		}
	}
	
	/**
	 * Checks if is valid.
	 *
	 * @return true, if is valid
	 */
	public boolean isValid() {
		return validExp;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#bulkModified()
	 * not supported for this widget
	 */
	@Override
	public void bulkModified() {
		// not supported		
	}

}
