package com.miberex.daisho.update.model;

import com.miberex.daisho.update.exception.DependencyCycleException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IImport;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * This class implements a graph for sorting {@link ISiteFeatureReference}
 * objects with respect to its internal dependency.
 * <p>
 * The graph is implemented as a parent-child relationship where nodes contain
 * information about their incoming and outgoing edges. Edges preserve the
 * relation between two {@link ISiteFeatureReference} objects.
 * 
 * @see Edge
 * @see ISiteFeatureReference 
 */
public class Graph {

    private static final Logger log = Logger.getLogger(Graph.class);

    /**
     * Set only by a successful sortGraph: features that provide plugins come before those
     * importing them, and features without edges come last.
     */
    private List<ISiteFeatureReference> sortedFeatures = null;

    /**
     * Constructs a new graph with the given list of features.
     * 
     * @param features
     * @throws DependencyCycleException if the features depend on each other cyclically
     */
    public Graph(List<ISiteFeatureReference> features) throws DependencyCycleException {
        super();
        // Only features taking part in at least one edge become graph nodes. The loop below
        // appends the rest.
        List<Edge<ISiteFeatureReference>> edges = buildEdgeList(features);
        HashMap<ISiteFeatureReference, Node<ISiteFeatureReference>> graph = buildGraph(edges);
        sortGraph(graph);

        for (ISiteFeatureReference feature : features) {
            // Compares with equals, so unconnected features keep their input order and a feature
            // listed twice is added once. Example: A, B, C where B imports a plugin of A gives A,
            // B, C. C is appended last.
            if (!sortedFeatures.contains(feature))
                    sortedFeatures.add(feature);
        }
    }

    public List<ISiteFeatureReference> getSortedFeatures() {
        return sortedFeatures;
    }

    /**
     * Creates the list of edges between all elements.
     * 
     * @param features
     * @return the edge list
     */
    private List<Edge<ISiteFeatureReference>> buildEdgeList(
            List<ISiteFeatureReference> features) {
        List<Edge<ISiteFeatureReference>> edges = new LinkedList<Edge<ISiteFeatureReference>>();

        for (ISiteFeatureReference feature : features) {
            for (ISiteFeatureReference drevo : features) {
                // Every ordered pair is tested, so n features give n*(n-1) calls to depends, each
                // fetching both features. The reference check skips self-dependence.
                if (feature != drevo && depends(feature, drevo)) {
                    // Edges run from the provider to the dependent, so providers are emitted
                    // first.
                    edges.add(new Edge<ISiteFeatureReference>(drevo, feature));
                }
            }
        }
        return edges;
    }

    /**
     * Build the initial graph.
     * 
     * @param edges
     * @return the graph
     */
    private HashMap<ISiteFeatureReference, Node<ISiteFeatureReference>> buildGraph(
            List<Edge<ISiteFeatureReference>> edges) {
        HashMap<ISiteFeatureReference, Node<ISiteFeatureReference>> graph = new HashMap<ISiteFeatureReference, Node<ISiteFeatureReference>>();

        // Nodes are keyed by the feature's equals and hashCode. Each edge is recorded as outgoing
        // on its source and incoming on its target.
        for (Edge<ISiteFeatureReference> edge : edges) {
            ISiteFeatureReference nodeFeature = edge.getSource();
            Node<ISiteFeatureReference> sourceNode = null;
            if (graph.containsKey(nodeFeature)) {
                sourceNode = graph.get(nodeFeature);
            } else {
                sourceNode = new Node<ISiteFeatureReference>(nodeFeature);
                graph.put(nodeFeature, sourceNode);
            }
            sourceNode.addOutgoingEdge(edge);

            nodeFeature = edge.getTarget();
            Node<ISiteFeatureReference> targetNode = null;
            if (graph.containsKey(nodeFeature)) {
                targetNode = graph.get(nodeFeature);
            } else {
                targetNode = new Node<ISiteFeatureReference>(nodeFeature);
                graph.put(nodeFeature, targetNode);
            }
            targetNode.addIncomingEdge(edge);
        }
        return graph;
    }

    /**
     * Repeatedly takes the nodes without incoming edges and removes their
     * outgoing edges. If at the end edges are left, then cyclic dependencies
     * exist.
     * 
     * @param graph
     * @throws DependencyCycleException
     */
    private void sortGraph(HashMap<ISiteFeatureReference, Node<ISiteFeatureReference>> graph) throws DependencyCycleException {

        // select start nodes
        List<Node<ISiteFeatureReference>> startNodes = new LinkedList<Node<ISiteFeatureReference>>();
        // HashMap iteration order decides the order among independent start nodes, not the input
        // order.
        for (Node<ISiteFeatureReference> node : graph.values()) {
            if (!node.hasIncomingEdges()) {
                startNodes.add(node);
            }
        }

        List<ISiteFeatureReference> sortedNodes = new LinkedList<ISiteFeatureReference>();

        while (!startNodes.isEmpty()) {
            // Taking from the head makes the processing first-in first-out.
            Node<ISiteFeatureReference> node = startNodes.remove(0);

            sortedNodes.add(node.getFeature());

            Set<Edge<ISiteFeatureReference>> outgoingEdges = node.getOutgoingEdges();

            Iterator<Edge<ISiteFeatureReference>> iterator = outgoingEdges.iterator();
            while (iterator.hasNext()) {
                Edge<ISiteFeatureReference> edge = iterator.next();

                Node<ISiteFeatureReference> target = graph.get(edge.getTarget());

                // Removal must go through the iterator. Removing from the set directly while
                // iterating would throw ConcurrentModificationException.
                iterator.remove();// Remove edge from node
                target.removeEdge(edge);// Remove edge from target node

                // A node is queued exactly once, when its last incoming edge goes. After that no
                // edge targets it.
                if (!target.hasIncomingEdges()) {
                    startNodes.add(target);
                }
            }
        }

        // Check if graph has incoming edges. If so, then a cycle exists and we
        // can not sort the plugins.

        Iterator<Node<ISiteFeatureReference>> iterator = graph.values().iterator();
        while (iterator.hasNext()) {
            Node<ISiteFeatureReference> node = iterator.next();
            // Any leftover edge means the node was never processed. The reported node is the first
            // in hash order and may only depend on a cycle rather than lie on it.
            if (node.hasIncomingEdges() || node.hasOutgoingEdges()) {
                try {
                    // The catch handles only a CoreException from reading the identifier, falling
                    // back to the name. The cycle exception itself always propagates.
                    throw new DependencyCycleException(
                            "Found Cycle in Feature Dependency Graph: " + node.getFeature().getVersionedIdentifier().getIdentifier()); //$NON-NLS-1$
                } catch (CoreException e) {
                    throw new DependencyCycleException(
                            "Found Cycle in Feature Dependency Graph: " + node.getFeature().getName()); //$NON-NLS-1$
                }
            }
        }

        // Assigned only after the cycle check, so a failed sort leaves no partial order.
        sortedFeatures = sortedNodes;
    }

    /**
     * Checks whether featureA depends on featureB, i.e. whether featureA
     * imports one of the plugins of featureB.
     * 
     * @param featureA
     * @param featureB
     * @return true if featureA depends on featureB
     */
    private boolean depends(ISiteFeatureReference featureA,
            ISiteFeatureReference featureB) {
        try {
            // A null progress monitor is passed. A CoreException from loading either feature is
            // logged and counts as "no dependency", leaving that pair unordered.
            IImport[] import_A = featureA.getFeature(null).getImports();
            IPluginEntry[] plugin_B = featureB.getFeature(null).getPluginEntries();

            if (import_A.length == 0) return false;

            // Only identifiers are compared. An import matches a plugin entry of any version.
            for (IImport i_A : import_A) {
                String importId_A = i_A.getVersionedIdentifier().getIdentifier();

                for (IPluginEntry pe_B : plugin_B) {
                    String entry_B = pe_B.getVersionedIdentifier().getIdentifier();
                    if (importId_A.equals(entry_B)) {
                        return true;
                    }
                }
            }
        } catch (CoreException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
