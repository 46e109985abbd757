/*
 * Offers the built-in contact groups as an enum implementing I_ContactGroup, with ALL_CONTACTS as
 * the only constant. Each group has a localized name, an id and an image. The image is created in
 * the constructor when the enum class is first loaded, not lazily. The static lookups and lists
 * all resolve to ALL_CONTACTS, and the setter does nothing, so these groups stay fixed.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public enum E_PredefinedContactGroup implements I_ContactGroup {
    /**
     * With no image location, both the image and the descriptor stay null.
     */
    ALL_CONTACTS(Messages.getString("E_PredefinedContactGroup.0"), 0, "com.miberex.daisho.contacts", null); //$NON-NLS-1$ //$NON-NLS-2$
    	
	private final String name; 
	private final FilterExpr filter;
    private final int id;
    
    private final Image image;
    private ImageDescriptor imageDescriptor;

    private E_PredefinedContactGroup(String name, int id, String pluginId, String imageLocation) {
        this.name = name;
        this.id = id;
        
        // Both branches give a null filter, so getFilterExpr returns null for every id.
        switch (id) {
        case 0: 
            filter = null;
            break;
        default:
            filter = null;
        }

        if(pluginId != null && imageLocation != null) {
            imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageLocation);
            this.image = imageDescriptor.createImage();
        }else {
            this.image = null;
        }
    }

    public int getId(){
        return id;
    }
    
    @Override
    public boolean isPredefined(){
        return true;
    }

    @Override
    public FilterExpr getFilterExpr() {
        return filter;
    }
	
    public String toString() {
        return getGroupName();
    }
    
    public Image getImage() {
        return image;
    }
    
    public ImageDescriptor getImageDesciptor() {
        return imageDescriptor;
    }

    private static List<I_ContactGroup> list = null;

    /**
     * The list is built once and shared by all callers, and the second list holds the same
     * constant typed as the enum.
     */
    public static List<I_ContactGroup> getPredefinedContactGroups() {
        if(list == null) {
            list = new ArrayList<>(1);
            list.add(ALL_CONTACTS);
        }
        return list;
    }

    private static List<E_PredefinedContactGroup> filterList = null;

    public static List<E_PredefinedContactGroup> getPredefinedFilterContactGroups() {
        if(filterList == null) {
            filterList = new ArrayList<>(1);
            filterList.add(ALL_CONTACTS);
        }
        return filterList;
    }

    public static E_PredefinedContactGroup getContactGroup(int id) {
        switch (id) {
        case 0: return ALL_CONTACTS;
        default:
            // Any id, known or not, resolves to ALL_CONTACTS.
            return ALL_CONTACTS;
        }
    }

    @Override
    public String getGroupName() {
        return name;
    }

    @Override
    public void setGroupName(String name) {
        // ignored for predefined groups
    }

    @Override
    public PrimaryKey getPrimaryKey() {
        // This is always null for predefined groups.
        return null;
    }
}
