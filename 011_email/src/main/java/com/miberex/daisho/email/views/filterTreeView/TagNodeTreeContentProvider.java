/*
 * Supplies the tag node tree to a JFace viewer. The roots are the elements of the input list, and
 * the children of a node are fetched from the tag node handler and sorted by name on every call. A
 * node's parent is its super tag node.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_TagNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TagNodeTreeContentProvider implements ITreeContentProvider {
	
	private static final DH_TagNode_Handler node_handler = DH_TagNode_Handler.getInstance();
	
	public Object[] getElements(Object inputElement) {
		// The composite's refresh always passes a List; any other input throws.
		if(inputElement instanceof List<?>){
			List<?> list = (List<?>) inputElement;
			return list.toArray();
		}
		throw new IllegalArgumentException("Expected a LIST of objects. Could not convert input to an array.");
	}

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

	/**
	 * Returns the sorted sub tag nodes of the specified tag node
	 */
	public Object[] getChildren(Object parentElement) {
		// Each call, including each hasChildren check, queries the handler and sorts again;
		// nothing is cached.
		return getChildList(parentElement);
	}

	/**
	 * Returns the parent for the specified element, or <code>null</code> if it
	 * is a root.
	 */
	public Object getParent(Object element) {
		if(element instanceof DO_TagNode){
			DO_TagNode tagNode = (DO_TagNode) element;
			return tagNode.getSuperTagNode();
		}
		return null;
	}

	/**
	 * Returns whether the specified element has children
	 */
	public boolean hasChildren(Object element) {
		if(this.getChildList(element).length > 0){
			return true;
		}
		return false;
	}
	
	private Object[] getChildList(Object element) {
		if(element instanceof DO_TagNode){
			DO_TagNode node = (DO_TagNode) element;
			List<DO_TagNode> nodes = node_handler.getSubTagNodes(node) ;
			// Sorts the handler's returned list in place before copying it to an array.
			Collections.sort(nodes,comparator);
			return nodes.toArray();
		}
		return new Object[0];
	}
	
	
	
	/**
	 * Plain case-sensitive String order, so "B" sorts before "a".
	 */
	private Comparator<DO_TagNode> comparator = new Comparator<DO_TagNode>(){

		public int compare(DO_TagNode o1, DO_TagNode o2) {
			String name1 = o1.getName();
			String name2 = o2.getName();
			
			return name1.compareTo(name2);
		}
		
	};
}
