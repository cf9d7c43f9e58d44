/*
 * Mutable holder with public fields and no behaviour or range checks.
 */
package com.melridex.mbsmap;

/**
 * One group of a grouped store list: its title and the stores it covers, mCount stores from
 * index mStart of the store list.
 */
public final class MBSGroupedItem {
    public String mTitle;
    public int mStart;
    public int mCount;
}
