/*
 * Process-wide singleton that fetches, parses and caches one mall's floor list and notifies
 * registered listeners. initData starts an async MBSConnection tagged with the mall id, and the
 * connection answers through onSuccess(Document, tag) or onFailure(tag). onSuccess parses the
 * floors, stores them only if the tag is still the current mallId, and then notifies. loadedMallId
 * and loadingMallId together keep a mall from being fetched twice. They also let a late reply for
 * another mall reach listeners without replacing the list. Call setCityCode before initData,
 * because the page path and the URL are built from cityCode.
 */
package com.melridex.mbsmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds the floor list of the current mall, loaded from the map server's floor list page
 * ("floors" root with one "floor" element per floor: no, nm, brief, cx, cy, map, ver).
 */
public final class SingletonFloorManager implements MBSConnectionAsycCallbackListener {
    private static SingletonFloorManager instance;

    private String cityCode;
    private String mallId;
    /** Mall whose floors floorList holds, or null. */
    private String loadedMallId;
    /** Mall whose floor list is being fetched, or null. */
    private String loadingMallId;
    private ArrayList<FloorInfo> floorList = new ArrayList<FloorInfo>();
    private final ArrayList<FloorDataUpdatedCallback> listeners = new ArrayList<FloorDataUpdatedCallback>();

    private SingletonFloorManager() {
    }

    /**
     * Lazily created under the class lock; the other methods take no lock.
     */
    public static synchronized SingletonFloorManager getInstance() {
        if (instance == null) {
            instance = new SingletonFloorManager();
        }
        return instance;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setMallid(String mallId) {
        this.mallId = mallId;
    }

    public void addToFloorDataListeners(FloorDataUpdatedCallback listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFromDataListeners(FloorDataUpdatedCallback listener) {
        listeners.remove(listener);
    }

    /**
     * True when the mall's floors are here already. Otherwise starts fetching them (once per mall)
     * and tells the listeners later.
     */
    public boolean initData(String mallId) {
        if (mallId == null) {
            return false;
        }
        this.mallId = mallId;
        // Already cached for this mall, so callers can read getFloorList at once.
        if (mallId.equals(loadedMallId)) {
            return true;
        }
        // A fetch for this mall that is already in flight is not repeated; the caller simply waits
        // for the listeners.
        if (!mallId.equals(loadingMallId)) {
            loadingMallId = mallId;
            MBSConnection connection = new MBSConnection(this);
            connection.setTag(mallId);
            // 60*60*24 = 86400.
            connection.setCacheTimeOut(60 * 60 * 24);
            connection.setCheckServerTime(true);
            // Groups cached pages by city and mall: city "010" with mall "12" gives
            // "floors/010/12".
            connection.setPageFileName("floors/" + cityCode + "/" + mallId);
            connection.asyncGet(MBSNetDataDownload.getFloorListUrl(cityCode, mallId));
        }
        return false;
    }

    /** Forgets the loaded floors; the next initData fetches this mall's. */
    public void resetWithMallId(String mallId) {
        this.mallId = mallId;
        loadedMallId = null;
        // Uses a new list rather than clear(), so a caller still holding the old list keeps its
        // contents.
        floorList = new ArrayList<FloorInfo>();
    }

    public ArrayList<FloorInfo> getFloorList() {
        // Returns the live list, not a copy. It is empty until a load for the current mall
        // succeeds.
        return floorList;
    }

    private static ArrayList<FloorInfo> parseFloors(Document document) {
        // Any other root element means the page is not a floor list; returning null lets onSuccess
        // report a failure.
        if (document == null || !document.getDocumentElement().getNodeName().equals("floors")) {
            return null;
        }
        ArrayList<FloorInfo> floors = new ArrayList<FloorInfo>();
        // Finds floor elements at any depth, in document order; every attribute is kept as text,
        // unconverted.
        NodeList nodes = document.getDocumentElement().getElementsByTagName("floor");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            FloorInfo info = new FloorInfo();
            info.mFloorNo = element.getAttribute("no");
            info.mNm = element.getAttribute("nm");
            info.mBrief = element.getAttribute("brief");
            info.mCX = element.getAttribute("cx");
            info.mCY = element.getAttribute("cy");
            info.mMapName = element.getAttribute("map");
            info.mTileVersion = element.getAttribute("ver");
            floors.add(info);
        }
        // An empty list counts the same as a wrong page, so a mall with no floors is reported to
        // listeners as a failure.
        return floors.isEmpty() ? null : floors;
    }

    public void onSuccess(Document document, String tag) {
        // Replies for a mall that is no longer loading are dropped, so a late or repeated reply
        // never overwrites the list and never notifies twice.
        if (tag == null || !tag.equals(loadingMallId)) {
            return;
        }
        // Cleared before parsing, so after a failed parse the next initData for this mall fetches
        // again.
        loadingMallId = null;
        ArrayList<FloorInfo> floors = parseFloors(document);
        if (floors == null) {
            notifyListeners(false, tag);
            return;
        }
        // Stored only if the caller has not moved to another mall in the meantime. If
        // initData("A") is followed by setMallid("B") before the reply, A's floors are not kept,
        // yet listeners still hear success with tag "A", so they have to compare the tag.
        if (tag.equals(mallId)) {
            floorList = floors;
            loadedMallId = tag;
        }
        notifyListeners(true, tag);
    }

    public void onFailure(String tag) {
        if (tag != null && tag.equals(loadingMallId)) {
            loadingMallId = null;
        }
        // Unlike onSuccess, a failure is passed on for any tag, even when no fetch for it is
        // pending.
        notifyListeners(false, tag);
    }

    private void notifyListeners(boolean success, String tag) {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (FloorDataUpdatedCallback listener : new ArrayList<FloorDataUpdatedCallback>(listeners)) {
            if (success) {
                listener.onFloorDataUpdateSucess(tag);
            } else {
                listener.onFloorDataUpdateFailure(tag);
            }
        }
    }

    /**
     * The connection's other reply forms do nothing in this manager.
     */
    public void onSuccess(InputStream stream, String tag) {
    }

    public void onSuccess(String tag) {
    }

    public void onSuccess(String filePath, String tag) {
    }
}
