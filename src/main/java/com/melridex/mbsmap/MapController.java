/*
 * updateIconData registers a listener and starts stage "10" when needed. requestData marks a
 * request as running and sends it through MBSConnection with the flag as tag; MapDataCallback
 * parses the result with readIconSet and clears the running flag. Icons land in a concurrent map
 * keyed by icon key, and getLayer answers from it, using fallbackLayer for unknown keys.
 */
package com.melridex.mbsmap;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the facility icon set (vector icons keyed by the icon key the map document gives each
 * facility) and loads it from the map server in stages named by flags: "10" and "11" for the
 * indoor set, "20", "21" and "22" for the further sets chained while reloadEnabled is set.
 * Listeners are held softly and told when a request ends.
 */
final class MapController {
    private static final String TAG = "MapController";

    /**
     * Soft references let listeners be collected under memory pressure; removeListener prunes
     * entries whose referent is gone.
     */
    ArrayList<SoftReference<IconDataListener>> iconListeners = new ArrayList<SoftReference<IconDataListener>>();
    int loadStage = 0;
    boolean reloadEnabled = false;
    /**
     * ConcurrentHashMap rejects null keys, which is why getLayer checks the key first;
     * getAttribute gives an empty string for a missing key attribute, never null.
     */
    Map<String, MapLayer> layers = new ConcurrentHashMap<String, MapLayer>();
    MapLayer fallbackLayer = null;
    private boolean requestRunning = false;

    /** Sets whether an icon request is running; MapDataCallback clears it on every result. */
    static void setRequestRunning(MapController controller, boolean running) {
        controller.requestRunning = running;
    }

    /**
     * Reads an icon set document, root "icons" holding "icon" elements (key, name, size) with
     * "shape" children (style, d), and an optional "fallback" element of the same form. True when
     * the root is right; the icons read are added to the set.
     */
    static boolean readIconSet(MapController controller, Document doc, String flag) {
        Element root = doc.getDocumentElement();
        // A wrong root returns false before the set is touched.
        if (root == null || !root.getNodeName().equals("icons")) {
            return false;
        }
        try {
            NodeList icons = root.getElementsByTagName("icon");
            for (int i = 0; i < icons.getLength(); i++) {
                Element icon = (Element) icons.item(i);
                // A later stage with the same key replaces the earlier icon.
                controller.layers.put(icon.getAttribute("key"), readLayer(icon));
            }
            NodeList fallback = root.getElementsByTagName("fallback");
            if (fallback.getLength() > 0) {
                // Only the first fallback element counts, and it replaces any earlier fallback.
                controller.fallbackLayer = readLayer((Element) fallback.item(0));
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private static MapLayer readLayer(Element element) {
        MapLayer layer = new MapLayer();
        layer.name = element.getAttribute("name");
        // A missing or non-numeric size throws NumberFormatException, which readIconSet turns into
        // false.
        layer.size = Float.parseFloat(element.getAttribute("size"));
        NodeList shapes = element.getElementsByTagName("shape");
        for (int i = 0; i < shapes.getLength(); i++) {
            Element shapeElement = (Element) shapes.item(i);
            MapShape shape = new MapShape();
            shape.style = shapeElement.getAttribute("style");
            shape.pathData = shapeElement.getAttribute("d");
            layer.shapes.add(shape);
        }
        return layer;
    }

    void requestData(String flag) {
        // Set before sending so updateIconData starts no second request meanwhile.
        requestRunning = true;
        MBSConnection connection = new MBSConnection(new MapDataCallback(this));
        connection.setTag(flag);
        connection.setCacheTimeOut(60 * 60 * 24 * 7);
        connection.setCheckServerTime(true);
        // A relative page name, e.g. icons/10 for the first stage.
        connection.setPageFileName("icons/" + flag);
        connection.asyncGet(MBSNetDataDownload.getIconDataUrl(flag));
    }

    /**
     * Registers the listener and, when reload is asked or no icon is loaded yet, requests the
     * first stage; a request already running will tell the listener too.
     */
    void updateIconData(IconDataListener listener, boolean reload) {
        addIconDataListener(listener, true);
        // E.g. reload false with icons already loaded only registers the listener; a running
        // request also blocks a new one.
        if ((reload || layers.isEmpty()) && !requestRunning) {
            requestData("10");
        }
    }

    /** With unique set, a listener already registered is not added again. */
    void addIconDataListener(IconDataListener listener, boolean unique) {
        if (listener == null) {
            return;
        }
        if (unique) {
            for (SoftReference<IconDataListener> ref : iconListeners) {
                // Identity comparison, not equals.
                if (ref != null && ref.get() == listener) {
                    return;
                }
            }
        }
        iconListeners.add(new SoftReference<IconDataListener>(listener));
    }

    /**
     * Both removal paths share removeListener, so any one call also prunes collected listeners.
     */
    void recycleParser(MapDocumentParser parser) {
        removeListener(parser);
    }

    void removeCallback(MapDataUpdateCallback callback) {
        removeListener(callback);
    }

    /** Drops the listener's entries and any whose listener was collected. */
    private void removeListener(IconDataListener listener) {
        for (Iterator<SoftReference<IconDataListener>> it = iconListeners.iterator(); it.hasNext();) {
            SoftReference<IconDataListener> ref = it.next();
            // Removes every entry for the listener, not just the first.
            if (ref == null || ref.get() == null || ref.get() == listener) {
                it.remove();
            }
        }
    }

    void setIconReloadNeeded(boolean needed) {
        reloadEnabled = needed;
    }

    boolean isIconReloadNeeded() {
        return reloadEnabled;
    }

    /** Reports a map data problem: "10" is a facility whose icon key has no icon and no fallback. */
    void showError(String code) {
        // Only logs a warning under TAG; nothing is shown to the user.
        Log.w(TAG, "map data error " + code);
    }

    MapLayer getLayer(String key) {
        MapLayer layer = key != null ? layers.get(key) : null;
        return layer != null ? layer : fallbackLayer;
    }

    /** The icon sets carry one drawing per key, used at every detail level. */
    MapLayer getLayer(String key, boolean detailed) {
        // detailed is ignored.
        return getLayer(key);
    }
}
