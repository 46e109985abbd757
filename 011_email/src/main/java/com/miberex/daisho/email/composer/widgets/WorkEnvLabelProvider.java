/*
 * Supplies JFace viewer text for work environments by showing each one's name; elements of any
 * other type get a null label.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;

import org.eclipse.jface.viewers.LabelProvider;

public class WorkEnvLabelProvider extends LabelProvider {
    public WorkEnvLabelProvider() {
        super();
    }
    
    @Override
    public String getText(Object element) {
        if(element instanceof DO_WorkEnvironment) {
            DO_WorkEnvironment env = (DO_WorkEnvironment)element;
            return env.getName();
        }
        return null;
    }
}
