/*
 * Plain record of strings with public fields and no behaviour; every field is null until set.
 */
package com.melridex.mbsmap;

/**
 * One store of a store list.
 */
public final class MBSStoreItemInfo {
    public String mId;
    public String mName;
    /** Room number, e.g. "F1-01". */
    public String mRno;
    /** Floor number, as the floor list numbers floors. */
    public String mFrno;
    /** Floor name, e.g. "F1". */
    public String mFloorNm;
    /** Logo name for MBSImageDownloader. */
    public String mLogo;
}
