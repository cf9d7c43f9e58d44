/*
 * Receives the result of an indoor map-data download for one MbsMapLayer. It parses the result
 * into that layer under the shared write lock and reports the outcome to each entry of the layer's
 * overlays list, every one of which must be an IndoorMapDataListener. When parsing leaves the
 * layer dirty, a second step follows: the map controller updates icon data with this object as the
 * IconDataListener, and onIconDataUpdate then reports success.
 */
package com.melridex.mbsmap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

public final class MapDataUpdateCallback implements MBSConnectionAsycCallbackListener, IconDataListener {
    private MbsMapLayer indoorMapData;
    private String updateVersion;

    public MapDataUpdateCallback(MbsMapLayer layer) {
        this.indoorMapData = layer;
        this.updateVersion = null;
    }

    public final int getClassTag() {
        return MapConstants.TAG_MAP_DATA;
    }

    public final void onFailure(String tag) {
        indoorMapData.needsRedraw = false;
        if (indoorMapData.overlays != null && indoorMapData.overlays.size() > 0) {
            Iterator i = indoorMapData.overlays.iterator();
            while (true) {
                if (i.hasNext()) {
                    IndoorMapDataListener indoorMapDataListener = (IndoorMapDataListener) i.next();

                    indoorMapDataListener.onIndoorMapDataUpdateFailure(tag);
                } else {
                    return;
                }
            }
        }
    }

    public final void onIconDataUpdate(boolean successed) {
        // Uses the version saved by onSuccess, since this callback carries no tag; only a layer
        // that a dirty parse marked initialized gets this report.
        if (this.indoorMapData.initialized && this.indoorMapData.overlays != null && this.indoorMapData.overlays.size() > 0) {
            for (IndoorMapDataListener listener : (ArrayList<IndoorMapDataListener>) this.indoorMapData.overlays) {
                listener.onIndoorMapDataUpdateSucess(this.updateVersion);
            }
        }
    }

    /**
     * This overload and the single-String one do nothing; only onSuccess(String, String) parses
     * map data.
     */
    public final void onSuccess(InputStream arg0, String arg1) {
    }

    public final void onSuccess(String arg0) {
    }

    public final void onSuccess(String rawInputData, String version) {
        indoorMapData.needsRedraw = false;
        // Kept for onIconDataUpdate, which reports later with this same tag.
        updateVersion = version;
        // rawInputData is handed to loadDocument and, if parsing fails, also used as a file path
        // whose file is deleted.
        if (rawInputData != null) {
            Document document = MapUtils.loadDocument(rawInputData);
            MapDocumentParser indoorMapDataParser = new MapDocumentParser(indoorMapData);
            // Only the parse holds MbsMapLayer's static write lock; listeners are notified after
            // it is released.
            MbsMapLayer.writeLock.lock();
            boolean isParseSuccess = indoorMapDataParser.parseDocument(document);
            MbsMapLayer.writeLock.unlock();
            if (!isParseSuccess) {
                File xmlDataFile = new File(rawInputData);
                if (xmlDataFile.exists())
                    xmlDataFile.delete();
            }

            // A failed parse reports a failure. Otherwise a layer that is not dirty reports success
            // at once; a dirty one first updates icon data with this as the listener, and
            // onIconDataUpdate then reports success.
            this.indoorMapData.initialized = indoorMapDataParser.isDirty();

            if (!isParseSuccess) {
                onFailure(version);
            } else if (!this.indoorMapData.initialized) {
                if (this.indoorMapData.overlays != null && this.indoorMapData.overlays.size() > 0) {
                    Iterator listeners = this.indoorMapData.overlays.iterator();
                    while (listeners.hasNext()) {
                        ((IndoorMapDataListener) listeners.next()).onIndoorMapDataUpdateSucess(version);
                    }
                }
            } else {
                MapControllerHolder.mapController.updateIconData(this, true);
            }

            // Drops the parser's model reference before the parser goes back to the controller.
            indoorMapDataParser.model = null;

            MapControllerHolder.mapController.recycleParser(indoorMapDataParser);

        } else if (this.indoorMapData.overlays != null && this.indoorMapData.overlays.size() > 0) {
            for (IndoorMapDataListener listener : (ArrayList<IndoorMapDataListener>) this.indoorMapData.overlays) {
                listener.onIndoorMapDataUpdateFailure(version);
            }
        }
    }

    /**
     * A Document result only clears needsRedraw; no listener is notified.
     */
    public void onSuccess(Document arg0, String arg1) {
        this.indoorMapData.needsRedraw = false;
    }
}
