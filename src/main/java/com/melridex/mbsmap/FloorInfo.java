/*
 * Plain holder of one floor's strings, with public fields and no logic. Callers parse the numeric
 * fields themselves.
 */
package com.melridex.mbsmap;

/**
 * One floor of a mall as the floor list gives it. mCX and mCY are the floor's width and height in
 * map units, as decimal text.
 */
public final class FloorInfo {
    /** Floor name, e.g. "F1". */
    public String mNm;
    /** Short description shown after the name in the floor list. */
    public String mBrief;
    public String mCX;
    public String mCY;
    /** Floor number, as store entries name their floor. */
    public String mFloorNo;
    /** Name of the floor's map document. */
    public String mMapName;
    public String mTileVersion;
}
