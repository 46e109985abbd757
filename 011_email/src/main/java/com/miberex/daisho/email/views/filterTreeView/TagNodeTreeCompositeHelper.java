/*
 * Acts as both the label provider and the content provider for a JFace tree of tag nodes. The
 * viewer input is a List whose items become the root elements. Each DO_TagNode supplies its
 * children through getSubTagNodes and its parent through getSuperTagNode. getChildren and
 * hasChildren share one helper, so an expand arrow appears exactly when children exist. Labels are
 * the tag's name, and the listener and lifecycle methods are empty because no state is kept.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.Activator;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class TagNodeTreeCompositeHelper implements ILabelProvider, ITreeContentProvider {

    @Override
    public void addListener(ILabelProviderListener listener) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Returning false tells the viewer that no property change requires the label to be
        // recomputed.
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {

    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return getChildList(parentElement).toArray();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The assert is checked only when assertions are enabled; otherwise a non-List input fails
        // at the cast with ClassCastException.
        assert (inputElement instanceof List);
        List<?> l = (List<?>) inputElement;
        return l.toArray();
    }

    @Override
    public Object getParent(Object element) {
        assert (element instanceof DO_TagNode);
        DO_TagNode t = (DO_TagNode) element;
        return t.getSuperTagNode();
    }

    @Override
    public boolean hasChildren(Object element) {
        return !getChildList(element).isEmpty();
    }

    private List<?> getChildList(Object element) {
        assert (element instanceof DO_TagNode);
        DO_TagNode t = (DO_TagNode) element;
        return t.getSubTagNodes();
    }

    @Override
    public Image getImage(Object element) {
        assert (element instanceof DO_TagNode);
        DO_TagNode t = (DO_TagNode) element;

        // Predefined nodes supply their own image, while every other node shares one filter icon
        // loaded from this plugin.
        if (t.isPredefined()) {
            return t.getImage();
        }
        else {
            return ResourceManager.getPluginImage(Activator.getDefault(), "icons/filter-3_16-px_K3.png");
        }

    }

    @Override
    public String getText(Object element) {
        assert (element instanceof DO_TagNode);
        DO_TagNode t = (DO_TagNode) element;
        I_Tag tag = t.getTag();
        // A node without a tag is shown with empty text instead of failing on the name lookup.
        if (tag == null) {
            return "";
        }
        else {
            return tag.getName();
        }

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }
}
