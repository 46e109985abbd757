/*
 * Shows an action entry's type (meeting, to-do, call or day event) as an icon in a CLabel, using
 * either the colour variant or the disabled variant depending on the blackWhite flag. The caller
 * must call attachAttribute with a CODESTABLEFIX attribute before loadFromAttr, which converts the
 * attribute's key and calls select. For repeated objects, select paints the icon onto a background
 * image and passes it to DW_RepeatDecorator. The widget owns the resulting images and the GC, and
 * frees them on the next select and on dispose. storeInAttr does nothing, so the widget is
 * display-only.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.IRepeatedObject;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class DW_ActionTypeIcon extends Composite implements IDaishoWidget {

	private boolean blackWhite;
	private Image imageCall;
	private Image imageCall_bw;
	private Image imageMeeting;
	private Image imageMeeting_bw;
	private Image imageTask;
	private Image imageTask_bw;
	private Image imageWholeday_bw;
	private Image imageWholeday;
	private DA_DaishoAttr daishoAttr;
	private Canvas canvas;
	private DW_RepeatDecorator repeatDecorator;
	private Image showImage;
	private CLabel label;
	private Image imageBackground;
	private GC gc;

	public DW_ActionTypeIcon(Composite parent, int style) {
		super(parent, style);
		
		// Children inherit the background, so the label blends into the parent.
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		FillLayout fillLayout = new FillLayout();
		setLayout(fillLayout);
		setRedraw(true);

		blackWhite = false;

		repeatDecorator = new DW_RepeatDecorator();

		// Load images for type of event
		imageCall_bw = ResourceManager.getPluginImage(Activator.getDefault(), "images/phone_disabled.png"); //$NON-NLS-1$
		imageCall = ResourceManager.getPluginImage(Activator.getDefault(), "images/phone.png"); //$NON-NLS-1$
		imageTask_bw = ResourceManager.getPluginImage(Activator.getDefault(), "images/task_disabled.png"); //$NON-NLS-1$
		imageTask = ResourceManager.getPluginImage(Activator.getDefault(), "images/task.png"); //$NON-NLS-1$
		imageMeeting_bw = ResourceManager.getPluginImage(Activator.getDefault(), "images/meeting_disabled.png"); //$NON-NLS-1$
		imageMeeting = ResourceManager.getPluginImage(Activator.getDefault(), "images/meeting.png"); //$NON-NLS-1$
		imageWholeday_bw = ResourceManager.getPluginImage(Activator.getDefault(), "images/all-day_disabled.png"); //$NON-NLS-1$
		imageWholeday = ResourceManager.getPluginImage(Activator.getDefault(), "images/all-day.png"); //$NON-NLS-1$

		label = new CLabel(this, SWT.FLAT);
		// Frees only the images and the GC that this widget created; the isDisposed checks skip
		// anything that dispose() already freed.
		addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				
				if (showImage != null && !showImage.isDisposed()) {
					showImage.dispose();
				}
				
				if (imageBackground != null && !imageBackground.isDisposed()) {
					imageBackground.dispose();
				}
				
				if (gc != null && !gc.isDisposed()) {
					gc.dispose();
				}
			}
		});

	}

	public void select(E_Action_Entry_Type par_type) {
		Image selectImage = null;
		
		if (showImage != null) {
			showImage.dispose();
			showImage = null;
		}
		
		// Any type not matched in these switches leaves selectImage null, so the label shows no
		// icon unless the object is repeated.
		if (blackWhite) {
			switch (par_type) {
			case MEETING:
				selectImage = imageMeeting_bw;
				break;

			case TODO:
				selectImage = imageTask_bw;
				break;

			case CALL:
				selectImage = imageCall_bw;
				break;

			case DAY_EVENT:
				selectImage = imageWholeday_bw;
				break;

			default:
				break;
			}

		} else {
			switch (par_type) {
			case MEETING:
				selectImage = imageMeeting;
				break;

			case TODO:
				selectImage = imageTask;
				break;

			case CALL:
				selectImage = imageCall;
				break;

			case DAY_EVENT:
				selectImage = imageWholeday;
				break;

			default:
				break;
			}
		}
		
		// Requires attachAttribute to have run first; otherwise daishoAttr is null here.
		if (daishoAttr.getDO_DaishoObject() instanceof IRepeatedObject) {

			if (imageBackground != null) {
				imageBackground.dispose();
			}
			
			if (gc != null) {
				gc.dispose();
			}
			
			// Takes its size from the meeting icon's bounds, and each type's icon is drawn at 0,0
			// on a canvas of that size.
			imageBackground = new Image(getDisplay(), imageMeeting.getBounds());

			gc = new GC(imageBackground);
			// Fills the canvas with the parent's background so transparent parts of the icon match
			// their surroundings.
			gc.setBackground(this.getParent().getBackground());
			gc.fillRectangle(imageBackground.getBounds());
			
			if (selectImage != null) {
				gc.drawImage(selectImage, 0, 0);
			}

			if (blackWhite) {
				showImage = repeatDecorator.decorateImage_bw(imageBackground, (IRepeatedObject) daishoAttr.getDO_DaishoObject());
			} else {
				showImage = repeatDecorator.decorateImage(imageBackground, (IRepeatedObject) daishoAttr.getDO_DaishoObject());
			}

		}
		
		// showImage only holds decorated images; the shared plugin images must not be disposed here
		label.setImage(showImage != null ? showImage : selectImage);
		label.layout(true);

	}

	public void addMouseTrackListener(MouseTrackAdapter adapter) {
		label.addMouseTrackListener(adapter);
	}

	@Override
	public void attachAttribute(DA_DaishoAttr par_attr) throws Err_InvalidAttrType {
		// Only CODESTABLEFIX attributes are accepted, because loadFromAttr casts to
		// DA_CodestableFix and reads its key.
		if (par_attr.getE_Type() != E_DA_AttrType.CODESTABLEFIX) {
			throw new Err_InvalidAttrType(par_attr.getE_Type().toString());
		}

		this.daishoAttr = par_attr;

	}

	@Override
	public void loadFromAttr() {
		// The key is converted to the entry type enum, and select then chooses and decorates the
		// image.
		select(E_Action_Entry_Type.convert(((DA_CodestableFix) daishoAttr).getKey()));

	}

	@Override
	public void storeInAttr() {
		// do nothing
	}

	public boolean isBlackWhite() {
		return blackWhite;
	}

	public void setBlackWhite(boolean blackWhite) {
		// Changing the flag does not redraw anything; it takes effect on the next select or
		// loadFromAttr.
		this.blackWhite = blackWhite;
	}

	@Override
	public void dispose() {
		// Frees the GC and the background before super.dispose fires the dispose listener; that
		// listener's isDisposed checks then skip these two and free showImage.
		if (gc != null) {
			gc.dispose();
		}
		
		if (imageBackground != null) {
			imageBackground.dispose();
		} 
		
		super.dispose();
	}
}
