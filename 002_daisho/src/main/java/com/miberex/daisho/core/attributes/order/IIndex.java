/*
 * Read side of a built index: its column string, its id and its flags.
 */
package com.miberex.daisho.core.attributes.order;

public interface IIndex {
    public String getIndexString();
    public int getIndexID();
    public boolean isObsolete();
    public boolean isUnique();
}
