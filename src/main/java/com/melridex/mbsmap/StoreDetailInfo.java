/*
 * Public data holder filled by StoreDetailParser.parse; every value is raw attribute text, so mTel
 * still needs splitting.
 */
package com.melridex.mbsmap;

/**
 * One store's details; a field the page leaves out is null.
 */
public final class StoreDetailInfo {
    public String mLogo;
    public String mBrandNm;
    /** Where the store is: terminal, floor, room. */
    public String mPos;
    /** Phone numbers, comma separated. */
    public String mTel;
    public String mMallAddr;
    public String mBrandBrief;
}
