package com.miberex.daisho.update.model;

/**
 * A directed edge of a {@link Graph}: the source has to come before the target.
 */
public class Edge<T> {

    private final T source;

    private final T target;

    public Edge(T source, T target) {
        super();
        this.source = source;
        this.target = target;
    }

    public T getSource() {
        return source;
    }

    public T getTarget() {
        return target;
    }

    /**
     * Two edges are equal when they join equal ends in the same direction.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Edge)) return false;
        Edge<?> other = (Edge<?>) obj;
        // Direction counts: an edge from a to b differs from one from b to a. Both ends must be
        // non-null.
        return source.equals(other.source) && target.equals(other.target);
    }

    @Override
    public int hashCode() {
        // Order-dependent: end hashes 1 and 2 give 33 one way and 63 the other.
        return 31 * source.hashCode() + target.hashCode();
    }
}
