package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_TagNode_Type;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the rows for the folder tree. The input must be a List. A String child stands for the
 * local folders root, an account yields its main nodes (subscribed ones unless unsubscribed are
 * shown), and a node yields its children
 * sorted by name.
 */
public class FolderTreeContentProvider implements ITreeContentProvider {
	private boolean showUnsubscribed;
	private boolean showMarkedAsDeleted;

	public FolderTreeContentProvider(boolean showUnsubscribed, boolean showMarkedAsDeleted) {
		super();
		this.showUnsubscribed = showUnsubscribed;
		this.showMarkedAsDeleted = showMarkedAsDeleted;
	}

    @Override
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof List<?>) {
			List<?> list = (List<?>) inputElement;
			return list.toArray();
		}

		// Any input that is not a List is rejected, so callers must always pass a list, even one
		// with a single row.
		throw new IllegalArgumentException("Expected a LIST of objects. Could not convert input to an array."); //$NON-NLS-1$
	}

    @Override
	public Object[] getChildren(Object parentElement) {
		return getChildList(parentElement);
	}

    @Override
	public Object getParent(Object element) {
		if(element instanceof DO_TagNode) {
			DO_TagNode tagNode = (DO_TagNode) element;
			return tagNode.getSuperTagNode();
		}
		return null;
	}

    @Override
	public boolean hasChildren(Object element) {
		// The full child list is built and sorted just to test whether it is empty, which repeats
		// the getChildren work for each node shown.
		if(getChildList(element).length > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private Object[] getChildList(Object element) {
		if(element instanceof DO_TagNode) {
			DO_TagNode tagNode = (DO_TagNode) element;
			if(tagNode.isLocalFolder()) {
				List<DO_TagNode> ret = tagNode.getSubTagNodes();
				// The returned list is sorted in place, so the order of the node's own list
				// changes as well.
				Collections.sort(ret, comparator2);
				return ret.toArray();
			}
			else {
				List<DO_DaishoObject> ret = tagNode.getVisibleTagNodes();
				Collections.sort(ret, comparator1);
				return ret.toArray();
			}
		}
		if(element instanceof DO_EmailAccount) {
			DO_EmailAccount acc = (DO_EmailAccount) element;
			return getAccountChildren(acc);
		}
		if(element instanceof String) {
			return DH_TagNode_Handler.getInstance().getAllLocalFolders().toArray();
		}
		return new Object[0];
	}

    @Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}

    @Override
	public void dispose() {
		// do nothing
	}

	public void setShowUnsubscribed(boolean value) {
		this.showUnsubscribed = value;
	}

	public void setShowMarkedAsDeleted(boolean value) {
		this.showMarkedAsDeleted = value;
	}

	public Object[] getAccountChildren(DO_EmailAccount account) {
		FilterExpr filters = getExtraFilters();
		List<DO_DaishoObject> retValues = account.getTagNodes(filters);

		// Only tag nodes that are main nodes are kept, and unsubscribed ones only when they are
		// shown. Objects that are not tag nodes are left in the list.
		Iterator<DO_DaishoObject> itr = retValues.iterator();
		while(itr.hasNext()) {
			DO_DaishoObject obj = itr.next();
			if(obj instanceof DO_TagNode) {
				DO_TagNode node = (DO_TagNode) obj;
				if(node.isMainTagNode()
						&& (showUnsubscribed || node.isSubscribed())) {
					continue;
				}
				itr.remove();
			}
		}

		Collections.sort(retValues, comparator1);
		return retValues.toArray();
	}

	/**
	 * The flags narrow the query with AND, starting from a null left side. The result stays null
	 * when both flags are on, and a null filter goes to getTagNodes as is.
	 */
	private FilterExpr getExtraFilters() {
		FilterExpr filter = null;
		if(!showUnsubscribed) {
			DA_DaishoAttrType subscribed = DO_TagNode_Type.getInstance().getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_SUBSCRIBED.def.getAttrID());
			FilterExpr subscribeFilter = new BLeafFilter(subscribed, E_FilterOp.EQ, true);
			filter = new FilterComposition(filter, E_LogOp.AND, subscribeFilter);
		}

		if(!showMarkedAsDeleted) {
			DA_DaishoAttrType deleted = DO_TagNode_Type.getInstance().getAttrType(DO_TagNode_Type.E_DaishoTagNodeAttr.IS_IMAP_DELETED.def.getAttrID());
			FilterExpr deletedFitler = new BLeafFilter(deleted, E_FilterOp.EQ, false);
			filter = new FilterComposition(filter, E_LogOp.AND, deletedFitler);
		}

		return filter;
	}

	/**
	 * Any pair that is not two tag nodes compares as equal, so such objects keep no defined order
	 * among tag nodes. A node with a null name throws during the sort.
	 */
	private Comparator<DO_DaishoObject> comparator1 = new Comparator<DO_DaishoObject>() {

		@Override
		public int compare(DO_DaishoObject o1, DO_DaishoObject o2) {
			if((o1 instanceof DO_TagNode) && (o2 instanceof DO_TagNode)) {
				String name1 = ((DO_TagNode) o1).getName();
				String name2 = ((DO_TagNode) o2).getName();
				return name1.compareTo(name2);
			}
			return 0;
		}
	};

	private Comparator<DO_TagNode> comparator2 = new Comparator<DO_TagNode>() {

		@Override
		public int compare(DO_TagNode o1, DO_TagNode o2) {
			String name1 = o1.getName();
			String name2 = o2.getName();
			return name1.compareTo(name2);
		}
	};

}
