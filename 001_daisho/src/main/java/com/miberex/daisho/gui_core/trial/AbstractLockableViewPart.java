/*
 * Wraps a view's content so it can be shown under a trial notice and disabled. createPartControl
 * asks trialExpired. When that is true, it stacks a brown notification strip above a container,
 * lets the subclass fill the container through createLockablePartControl, and then lockComposite
 * disables everything inside it. Otherwise the subclass builds straight into the given parent. The
 * strip's button opens the purchase page through PurchaseUtil, and a paint listener moves the
 * strip's message between a middle column and an extra bottom row depending on the width
 * available.
 */
package com.miberex.daisho.gui_core.trial;

import com.miberex.daisho.gui_core.views.HelpfulViewPart;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractLockableViewPart extends HelpfulViewPart {

	/**
	 * The image, font and colors are static: they are created once on the default display when the
	 * class loads and are shared by all instances.
	 */
	private static final ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", "images/trial/banner.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Image image = desc.createImage();
	private static final Font font = new Font(Display.getDefault(), "", 11, SWT.NORMAL);
	private static final Color BROWN = new Color(Display.getDefault(), 151, 82, 51);
	private static final Color WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

    /**
     * Subclasses implement createLockablePartControl rather than this method, so the trial wrapper
     * is applied around whatever they build.
     */
    public void createPartControl(Composite parent) {
        if(trialExpired()) {
        	GridLayout layout = new GridLayout();
        	layout.marginWidth = 0;
        	layout.marginHeight = 0;
        	layout.verticalSpacing = 0;
        	parent.setLayout(layout);
        	
        	Composite trialContainer = new Composite(parent, SWT.NONE);
        	// Grabs horizontal space only, so the strip keeps its natural height and the container
        	// below receives the rest.
        	trialContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        	placeTrialNotification(trialContainer);
        	
        	Composite container = new Composite(parent, SWT.NONE);
        	container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        	
        	createLockablePartControl(container);
        	// Locking runs after the subclass has built its controls, because it disables only
        	// children that already exist.
        	lockComposite(container);
        } else {
        	createLockablePartControl(parent);
        }
    }
    
    public abstract void createLockablePartControl(Composite parent);
    
    /**
     * Disables every descendant of parent depth first, while parent itself stays enabled; controls
     * added later are not disabled.
     */
    private void lockComposite(Composite parent) {
    	for(Control control : parent.getChildren()) {
    		control.setEnabled(false);
    		if(control instanceof Composite) {
    			lockComposite((Composite)control);
    		}
    	}
    }
    
    private void placeTrialNotification(final Composite container) {
    	GridLayout layout = new GridLayout();
    	layout.marginHeight = 0;
    	// The three columns hold the banner image, the message label and the purchase button; the
    	// bottom label spans all three as an optional second row.
    	layout.numColumns = 3;
    	container.setLayout(layout);
    	container.setBackground(BROWN);
    	container.setBackgroundMode(SWT.INHERIT_FORCE);
    	
    	Label imageLabel = new Label(container, SWT.NONE);
    	imageLabel.setLayoutData(new GridData(83, 50));
    	imageLabel.setImage(image);
    	
    	final Label middleLabel = new Label(container, SWT.CENTER | SWT.WRAP);
    	middleLabel.setForeground(WHITE);
    	middleLabel.setFont(font);
    	middleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    	
    	Button button = new Button(container, SWT.NONE);
    	button.setText(Messages.getString("AbstractLockableViewPart.3")); //$NON-NLS-1$
    	button.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(SelectionEvent event) {
    			license();
    		}
    	});
    	
    	final Label bottomLabel = new Label(container, SWT.CENTER | SWT.WRAP);
    	bottomLabel.setForeground(WHITE);
    	bottomLabel.setFont(font);
    	final GridData bottomGD = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
    	// Excluded from the layout at first, so the bottom row takes no space until the paint
    	// listener needs it.
    	bottomGD.exclude = true;
    	bottomLabel.setLayoutData(bottomGD);
    	
    	// Move the notification text to its own row when the middle column gets too narrow
    	container.addPaintListener(new PaintListener() {
    		public void paintControl(PaintEvent e) {
    			// For example, if the middle column is squeezed to 45 pixels, 45 < 60, so the
    			// message moves to the spanning bottom label and that row is included; at 60 or
    			// more it returns to the middle column and the row is excluded again.
    			int width = middleLabel.getSize().x;
    			if(width < 60) {
    				middleLabel.setText(""); //$NON-NLS-1$
    				bottomLabel.setText(Messages.getString(
    						"AbstractLockableViewPart.2")); //$NON-NLS-1$
    				bottomGD.exclude = false;
    			} else {
    				middleLabel.setText(Messages.getString(
    						"AbstractLockableViewPart.2")); //$NON-NLS-1$
    				bottomLabel.setText(""); //$NON-NLS-1$
    				bottomGD.exclude = true;
    			}
    			// Lays out both the strip and its parent, so the added or removed row changes the
    			// strip's height within the view.
    			container.layout();
    			container.getParent().layout();
    		}
    	});
    }

    private boolean trialExpired() {
    	return false;
    }

    private void license() {
    	PurchaseUtil.openPurchasePage();
    }
}
