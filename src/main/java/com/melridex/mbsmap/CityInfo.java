/*
 * Holds one city's code, name and latitude/longitude as strings; createDefault returns a new
 * instance filled with fixed Beijing values each call, so callers can change it freely.
 */
package com.melridex.mbsmap;

/**
 * 城市信息, 支持场景搜索到城市.
 */
public final class CityInfo {
    /**
     * 城市编号
     */
    public String mCode = null;
    /**
     * 城市名称
     */
    public String mCity = null;
    /**
     * 城市纬度
     */
    public String mLat = null;
    /**
     * 城市经度
     */
    public String mLng = null;

    public CityInfo() {
    }

    public static CityInfo createDefault() {
        CityInfo city = new CityInfo();
        city.mCode = "010";
        city.mCity = "北京";
        city.mLat = "39.9737";
        city.mLng = "116.3588";
        return city;
    }
}
