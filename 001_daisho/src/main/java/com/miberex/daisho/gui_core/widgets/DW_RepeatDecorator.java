/*
 * Overlays a repeat marker on the bottom-right corner of an entry's image, and uses a stop-repeat
 * marker instead when the entry is an exception to its repetition. The constructor loads the four
 * marker images once, and every call reuses them; the _bw method uses the disabled-looking
 * markers. An entry that does not repeat gets back the very image passed in, undecorated.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.IRepeatedObject;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.graphics.Image;

public class DW_RepeatDecorator {
	private Image imageRepeat;
	private Image imageRepeatException;
	private Image imageRepeat_bw;
	private Image imageRepeatException_bw;

	public DW_RepeatDecorator(){
		imageRepeat = ResourceManager.getPluginImage(Activator.getDefault(), "images/repeat-decorator.png");
		imageRepeatException = ResourceManager.getPluginImage(Activator.getDefault(), "images/stop-repeat-decorator.png");

		imageRepeat_bw = ResourceManager.getPluginImage(Activator.getDefault(), "images/repeat-decorator_disabled.png");
		imageRepeatException_bw = ResourceManager.getPluginImage(Activator.getDefault(), "images/stop-repeat-decorator_disabled.png");
	}
	
	public Image decorateImage(Image image,IRepeatedObject repeatedEntry){
		// The exception check runs only for repeating entries, and such an entry gets exactly one
		// marker, with the stop marker taking precedence.
		if (repeatedEntry.isRepeat()){
			Image red;
			if (repeatedEntry.isRepeatException()) {
				red = SWTResourceManager.decorateImage(image, imageRepeatException, SWTResourceManager.BOTTOM_RIGHT);
			} else {
				red = SWTResourceManager.decorateImage(image, imageRepeat, SWTResourceManager.BOTTOM_RIGHT);
			}
			return red;
		} else {
			return image;
		}
	}
	
	public Image decorateImage_bw(Image image,IRepeatedObject repeatedEntry){
		if (repeatedEntry.isRepeat()){
			Image red;
			if (repeatedEntry.isRepeatException()) {
				red = SWTResourceManager.decorateImage(image, imageRepeatException_bw, SWTResourceManager.BOTTOM_RIGHT);
			} else {
				red = SWTResourceManager.decorateImage(image, imageRepeat_bw, SWTResourceManager.BOTTOM_RIGHT);
			}
			return red;
		} else {
			return image;
		}
	}

	public Image decorateImage(Image image,ActionToGenericTodo repeatedEntry){
		if (repeatedEntry.isRepeatEntry()){
			Image red;
			if (repeatedEntry.isRepeatException()) {
				red = SWTResourceManager.decorateImage(image, imageRepeatException, SWTResourceManager.BOTTOM_RIGHT);
			} else {
				red = SWTResourceManager.decorateImage(image, imageRepeat, SWTResourceManager.BOTTOM_RIGHT);
			}
			return red;
		} else {
			return image;
		}
	}

	
}
