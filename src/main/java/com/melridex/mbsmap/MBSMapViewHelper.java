/*
 * Implemented by the screen and passed to MBSIndoorMapView.setViewHelper; the colour and stroke
 * getters are read once per floor layer when it is built.
 */
package com.melridex.mbsmap;

/**
 * What MBSIndoorMapView asks of the screen that shows it: the map's colours and stroke widths,
 * and the screen's reactions to loading, zoom limits, the callout and floor changes.
 */
public interface MBSMapViewHelper {
    int getMallHighlightColor();

    String getNewStoreReportTitle();

    int getSideLineStrokeColor();

    int getSideLineFillColor();

    int getEmptyStrokeColor();

    int getEmptyFillColor();

    int getUnusedFillColor();

    int getStoreFillColor();

    int getStoreStrokeColor();

    int getIconStrokeColor();

    int getIconFillColor();

    int getNameStrokeColor();

    float getMaxStrokeWidth();

    float getMinStrokeWidth();

    /** The callout's detail indicator was tapped for this store. */
    void switchToDetailView(long storeId);

    void updateZoomInBtn(boolean enabled);

    void updateZoomOutBtn(boolean enabled);

    void setProgressVisible();

    /**
     * true after a floor is shown, false when the current floor's download failed.
     */
    void setProgressInvisible(boolean result);

    /** The callout is pressed (true) or released (false). */
    void switchPopUpImage(boolean onFocus);

    /**
     * Called right after onMapShow each time a floor is shown.
     */
    void popUpFloorSwitcherIfNeeded();

    void takeBackFloorSwitcherIfNeeded();

    /** A floor's map is on screen. */
    void onMapShow(String floorNo);
}
