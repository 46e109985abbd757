/*
 * Represents one graph vertex. It holds a value plus two synchronized hash sets: one for the edges
 * that leave the vertex and one for the edges that enter it. Callers fill the sets through the add
 * methods and empty them through removeEdge or the iterator of the returned set.
 */
package com.miberex.daisho.update.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents the nodes in a graph.
 */

public class Node<T> {

	private T node;

	private Set<Edge<T>> outgoingEdges = Collections.synchronizedSet(new HashSet<Edge<T>>());

	private Set<Edge<T>> incomingEdges = Collections.synchronizedSet(new HashSet<Edge<T>>());

	public Node(T node) {
		super();
		this.node = node;
	}

	public void addIncomingEdge(Edge<T> edge) {
		incomingEdges.add(edge);
	}

	public void addOutgoingEdge(Edge<T> edge) {
		outgoingEdges.add(edge);
	}

	public T getFeature() {
		return node;
	}

	public boolean hasIncomingEdges() {
		return !incomingEdges.isEmpty();
	}

	public boolean hasOutgoingEdges() {
		return !outgoingEdges.isEmpty();
	}

	public Set<Edge<T>> getOutgoingEdges() {
		return outgoingEdges;
	}

	public Set<Edge<T>> getIncomingEdges() {
		return incomingEdges;
	}

	/**
	 * Removes the edge from both sets, so one call works whether this node is the edge's source or
	 * its target.
	 */
	public void removeEdge(Edge<T> edge) {
		outgoingEdges.remove(edge);
		incomingEdges.remove(edge);
	}
}
