/*
 * Floor state lives in three collections keyed by tagOf: the layers built so far, the tags whose
 * map has arrived and the tags still downloading. kickOffDrawCurrentFloor either shows a loaded
 * layer at once or starts one download per tag. The result comes back through
 * onIndoorMapDataUpdateSucess or onIndoorMapDataUpdateFailure, which draw only when the tag is
 * still the current floor's. setViewHelper must come before drawing, and mPopView and mPopAnchor
 * must be set before the first floor is shown, since showFloor moves them into the floor view. A
 * new mall id or onFinish releases every layer.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows one floor of the current mall. It builds an MbsMapLayer per floor the first time that
 * floor is drawn and downloads its map document; once the layer has data it shows it in a
 * MapFloorView (created once, then reloaded per floor) that carries the pin and callout views the
 * screen supplies. The screen (MBSMapViewHelper) gives the colours and hears about progress, zoom
 * limits, the callout and the shown floor.
 */
public class MBSIndoorMapView extends FrameLayout implements IndoorMapDataListener {

    /** Callout shown above a tapped store; set by the screen. */
    public View mPopView;
    /** Touch handling for the callout: pressing shows it focused, releasing opens the store. */
    public View.OnTouchListener mPopViewTouchListener;
    /** Pin under the callout. */
    public FocusableImageView mPopAnchor;
    public TextView mPopTitle;
    public TextView mPopDetail;
    public FocusableImageView mPopFurtherDetailIndicator;
    /** Share button beside the map, when the screen has one. */
    View mBtnShareToWeChat = null;
    View mNorthArrowView = null;
    /** Raised for every deferred draw; a DrawFloorTask runs only while it still matches. */
    int drawRequestId = 0;

    private MBSMapViewHelper helper;
    private String mallId;
    private String mallName;
    /**
     * Unit to select when a floor is shown; -1 means none, and only positive ids are tried.
     */
    private long nextUnitId = -1;
    /**
     * Index into SingletonFloorManager's floor list; an index outside it makes currentFloor return
     * null, so nothing is drawn.
     */
    private int currentFloorIndex = 0;
    /**
     * A facility filter waiting for a shown floor; applyFilter clears it once it runs, matched or
     * not.
     */
    private String filteredIconName;
    /**
     * Pixels per density-independent pixel, e.g. 480 dpi gives 3.0.
     */
    private final float density;
    /** Layers of the current mall's floors, by map name and version (their download tag). */
    private final Map<String, MbsMapLayer> layers = new HashMap<String, MbsMapLayer>();
    /**
     * A tag is in loadingTags from its download's start to its result and enters loadedTags only
     * on success, so a failed floor is downloaded again on its next draw.
     */
    private final Set<String> loadedTags = new HashSet<String>();
    private final Set<String> loadingTags = new HashSet<String>();
    private MapFloorView floorView;
    /**
     * Layer currently shown in floorView; null before the first showFloor and after releaseLayers.
     */
    private MbsMapLayer shownLayer;
    /**
     * Set by the callout's touch listener between press and release or cancel.
     */
    private boolean popPressed = false;

    public MBSIndoorMapView(Context context) {
        this(context, null);
    }

    public MBSIndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().densityDpi / 160.0f;
        // Every action returns true so the callout consumes the whole gesture; only a release with
        // a selected feature and a visible callout opens the store's details.
        mPopViewTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPopPressed(true);
                    return true;
                case MotionEvent.ACTION_UP:
                    setPopPressed(false);
                    VectorShape selected = shownLayer != null ? shownLayer.selectedFeature : null;
                    if (helper != null && selected != null && v.getVisibility() == View.VISIBLE) {
                        helper.switchToDetailView(selected.featureId);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    setPopPressed(false);
                    return true;
                default:
                    return true;
                }
            }
        };
    }

    private void setPopPressed(boolean pressed) {
        popPressed = pressed;
        if (mPopFurtherDetailIndicator != null) {
            mPopFurtherDetailIndicator.setPressed(pressed);
        }
        if (helper != null) {
            helper.switchPopUpImage(pressed);
        }
    }

    public void setViewHelper(MBSMapViewHelper helper) {
        this.helper = helper;
    }

    /** A different mall drops the layers of the one shown before. */
    public void setMallId(String mallId) {
        // A null id is stored without releasing anything, and repeating the current id keeps its
        // layers and download state.
        if (mallId != null && !mallId.equals(this.mallId)) {
            releaseLayers();
            currentFloorIndex = 0;
            hideCallout();
        }
        this.mallId = mallId;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    /** Store to select once its floor is shown. */
    public void setNextUnitId(long unitId) {
        this.nextUnitId = unitId;
    }

    public void setNorthArrowBitmap(Bitmap bitmap) {
        if (mNorthArrowView == null) {
            mNorthArrowView = new ImageView(getContext());
            // 8 dp margins, e.g. 24 px at density 3.
            int margin = (int) (8 * density);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            addView(mNorthArrowView, params);
        }
        ((ImageView) mNorthArrowView).setImageBitmap(bitmap);
    }

    public int getCurrentFloorIndex() {
        return currentFloorIndex;
    }

    public void setCurrentFloorIndex(int index) {
        // Only records the index: no range check, no redraw and no clearing of the selection,
        // unlike switchToSpecialFloor.
        currentFloorIndex = index;
    }

    /** Selects the floor whose number is floorNo, if the floor list has it. */
    public void setCurrentFloorNumber(String floorNo) {
        List<FloorInfo> floors = SingletonFloorManager.getInstance().getFloorList();
        // An unknown number leaves the index as it was; nothing is redrawn.
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).mFloorNo != null && floors.get(i).mFloorNo.equals(floorNo)) {
                currentFloorIndex = i;
                return;
            }
        }
    }

    public void switchToSpecialFloor(int index) {
        // Cleared first so the old floor's selection, highlights and callout do not carry over.
        clearSelection();
        currentFloorIndex = index;
        kickOffDrawCurrentFloor();
    }

    private FloorInfo currentFloor() {
        List<FloorInfo> floors = SingletonFloorManager.getInstance().getFloorList();
        if (currentFloorIndex < 0 || currentFloorIndex >= floors.size()) {
            return null;
        }
        return floors.get(currentFloorIndex);
    }

    private static String tagOf(FloorInfo info) {
        // E.g. map name "m1" and version "3" give "m1/3"; floors sharing both share one layer.
        return info.mMapName + "/" + info.mTileVersion;
    }

    /**
     * Shows the current floor, downloading its map first when needed. Before this view has a
     * size the draw is retried shortly (only the latest request).
     */
    public void kickOffDrawCurrentFloor() {
        FloorInfo info = currentFloor();
        if (info == null || helper == null) {
            return;
        }
        // MapFloorView is created with this view's size, so drawing waits for layout: the counter
        // is bumped and a DrawFloorTask is posted 100 ms later.
        if (getWidth() == 0 || getHeight() == 0) {
            drawRequestId++;
            postDelayed(new DrawFloorTask(this), 100);
            return;
        }
        String tag = tagOf(info);
        MbsMapLayer layer = layers.get(tag);
        // A layer is built once per tag and kept until releaseLayers, so switching back to a floor
        // reuses it.
        if (layer == null) {
            layer = createLayer(info);
            layers.put(tag, layer);
        }
        if (loadedTags.contains(tag)) {
            showFloor(info, layer);
        } else {
            // add returns false while the tag is already downloading, so repeated draws only show
            // progress and start no second download.
            helper.setProgressVisible();
            if (loadingTags.add(tag)) {
                layer.download();
            }
        }
    }

    private MbsMapLayer createLayer(FloorInfo info) {
        MbsMapLayer layer = new MbsMapLayer(info.mMapName, info.mTileVersion, density, 0, 0, 0);
        // Colours are read from the helper once per layer; later changes on the screen reach only
        // layers built afterwards.
        layer.initPaints(helper.getSideLineStrokeColor(), helper.getSideLineFillColor(), helper.getEmptyStrokeColor(),
                helper.getEmptyFillColor(), helper.getUnusedFillColor(), helper.getStoreFillColor(),
                helper.getStoreStrokeColor(), helper.getIconFillColor(), helper.getIconStrokeColor(),
                helper.getNameStrokeColor(), helper.getMallHighlightColor());
        layer.setStrokeWidths(density, helper.getMaxStrokeWidth(), helper.getMinStrokeWidth());
        layer.setCacheDir(MBSOperations.getRootDir().getPath() + "/maps");
        // Hands this view, the IndoorMapDataListener, to the layer.
        layer.addOverlay(this);
        return layer;
    }

    private void showFloor(FloorInfo info, MbsMapLayer layer) {
        // The first floor shown builds floorView at this view's current size and inserts it at
        // index 0, so views added to this layout later, such as the north arrow, stay above it;
        // the callout and pin are moved into it hidden.
        if (floorView == null) {
            floorView = new MapFloorView(getContext(), layer, info, getWidth(), getHeight());
            floorView.pinView = mPopAnchor;
            floorView.calloutView = mPopView;
            addView(floorView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPopView.setVisibility(View.GONE);
            floorView.addView(mPopView);
            mPopAnchor.setVisibility(View.GONE);
            floorView.addView(mPopAnchor);
        } else if (shownLayer != layer) {
            hideCallout();
            floorView.mapModel = layer;
            floorView.syncScaleFromModel();
            floorView.loadFloor(info);
        }
        shownLayer = layer;
        // Zero from selectFeature keeps nextUnitId, so it is retried when a later floor is shown;
        // either positive code consumes it, and only 2 redraws the highlight and callout.
        if (nextUnitId > 0) {
            // 2: newly selected; 1: selected already, by an earlier call
            int selected = layer.selectFeature(nextUnitId);
            if (selected > 0) {
                nextUnitId = -1;
            }
            if (selected == 2) {
                floorView.highlightSelected(floorView.getChildCount());
                floorView.updateCallout();
            }
        }
        // Run after the unit selection, so a pending filter replaces it.
        applyFilter();
        // true reports a successful load.
        helper.setProgressInvisible(true);
        helper.onMapShow(info.mFloorNo);
        helper.popUpFloorSwitcherIfNeeded();
    }

    public void onIndoorMapDataUpdateSucess(String tag) {
        // Tags of layers released by a mall change are ignored.
        if (!layers.containsKey(tag)) {
            return;
        }
        loadingTags.remove(tag);
        loadedTags.add(tag);
        FloorInfo info = currentFloor();
        // A floor that is not the current one is only marked loaded and is shown on its next draw.
        if (info != null && tagOf(info).equals(tag)) {
            if (shownLayer == layers.get(tag)) {
                // new icons for the floor already shown
                floorView.refreshOverlays();
            } else {
                showFloor(info, layers.get(tag));
            }
        }
    }

    public void onIndoorMapDataUpdateFailure(String tag) {
        if (!layers.containsKey(tag)) {
            return;
        }
        loadingTags.remove(tag);
        FloorInfo info = currentFloor();
        // The progress indicator is hidden with false only for the current floor; other failed
        // floors stay silent.
        if (helper != null && info != null && tagOf(info).equals(tag)) {
            helper.setProgressInvisible(false);
        }
    }

    /** Names of the facilities on the shown floor, each once; null before a floor is shown. */
    public List<String> getFacilityList() {
        if (shownLayer == null || shownLayer.labelPolygons == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (Object item : shownLayer.labelPolygons) {
            // Each label's description is its icon key; getLayer falls back to the fallback icon,
            // so unknown keys can contribute the fallback's name.
            MapLayer icon = MapControllerHolder.mapController.getLayer(((VectorShape) item).description);
            // Empty names are skipped and contains keeps the first occurrence, in labelPolygons
            // order.
            if (icon != null && icon.name != null && icon.name.length() > 0 && !names.contains(icon.name)) {
                names.add(icon.name);
            }
        }
        return names;
    }

    /** The named facility's icon, drawn at zoom into a w x h bitmap; null before a floor is shown. */
    public Bitmap getFacilityIconBitmap(String name, float zoom, int width, int height, Paint paint) {
        if (shownLayer == null) {
            return null;
        }
        return shownLayer.renderNamedFeature(width, height, name, zoom, paint);
    }

    /** Marks the facilities of that name on the map, bringing the nearest into view. */
    public void setFilterdIconName(String name) {
        filteredIconName = name;
        applyFilter();
    }

    private void applyFilter() {
        // Without a shown floor and its labels the filter stays pending for showFloor to apply.
        if (filteredIconName == null || floorView == null || shownLayer == null || shownLayer.labelPolygons == null) {
            return;
        }
        String name = filteredIconName;
        // Cleared before searching, so a name is applied at most once even when no facility
        // matches.
        filteredIconName = null;
        for (Object item : shownLayer.labelPolygons) {
            VectorShape facility = (VectorShape) item;
            MapLayer icon = MapControllerHolder.mapController.getLayer(facility.description);
            // The first matching facility in labelPolygons order is the one selected.
            if (icon != null && name.equals(icon.name)) {
                if (shownLayer.selectedFeature != null) {
                    // as a tap does, so the tiles of the old selection are redrawn too
                    shownLayer.previousFeature = shownLayer.selectedFeature;
                }
                hideCallout();
                floorView.clearHighlights();
                floorView.selectArea(facility);
                floorView.updateCallout();
                MapFloorView.clampPosition(floorView, false, false);
                return;
            }
        }
    }

    private void clearSelection() {
        if (shownLayer != null) {
            shownLayer.selectedFeature = null;
            shownLayer.previousFeature = null;
        }
        if (floorView != null) {
            floorView.clearHighlights();
        }
        hideCallout();
    }

    private void hideCallout() {
        if (mPopView != null) {
            mPopView.setVisibility(View.GONE);
        }
        if (mPopAnchor != null) {
            mPopAnchor.setVisibility(View.GONE);
        }
    }

    /**
     * Zoom limits from the map; dropped once onFinish has cleared the helper.
     */
    void setZoomInEnabled(boolean enabled) {
        if (helper != null) {
            helper.updateZoomInBtn(enabled);
        }
    }

    void setZoomOutEnabled(boolean enabled) {
        if (helper != null) {
            helper.updateZoomOutBtn(enabled);
        }
    }

    /** A facility was selected by tapping or filtering; the store callout goes. */
    void onAreaSelected() {
        hideCallout();
    }

    void onEmptyAreaTap() {
        hideCallout();
    }

    /**
     * Any touch on the map lets the screen retract its floor switcher.
     */
    void onMapTouched() {
        if (helper != null) {
            helper.takeBackFloorSwitcherIfNeeded();
        }
    }

    /**
     * Asked before the callout is shown for the selected feature. Only stores get one: its title
     * is the store's name, its detail the mall, floor and room number.
     */
    boolean isCalloutEnabled() {
        VectorShape selected = shownLayer != null ? shownLayer.selectedFeature : null;
        // Only features with exactly one point get a callout; anything else hides it and refuses.
        if (selected == null || selected.pointCount != 1 || mPopView == null) {
            hideCallout();
            return false;
        }
        if (mPopTitle != null) {
            mPopTitle.setText(selected.label);
        }
        if (mPopDetail != null) {
            StringBuilder detail = new StringBuilder();
            FloorInfo info = currentFloor();
            // Non-empty parts joined by single spaces, e.g. mall "Plaza", floor "F2" and room
            // "F2-01" give "Plaza F2 F2-01"; a missing floor just drops out.
            for (String part : new String[] { mallName, info != null ? info.mNm : null, selected.title }) {
                if (part != null && part.length() > 0) {
                    detail.append(detail.length() > 0 ? " " : "").append(part);
                }
            }
            mPopDetail.setText(detail.toString());
        }
        return true;
    }

    /** True while the callout is pressed, so a drag that leaves it does not move the map. */
    boolean isCalloutActive() {
        return popPressed;
    }

    private void releaseLayers() {
        // floorView is kept and shownLayer cleared, so the next showFloor rebinds it to a new
        // layer.
        for (MbsMapLayer layer : layers.values()) {
            layer.release();
        }
        layers.clear();
        loadedTags.clear();
        loadingTags.clear();
        shownLayer = null;
    }

    /** Frees the floors and the floor view; the view shows nothing afterwards. */
    public void onFinish() {
        // Clearing helper makes later draws return at once and silences the zoom and touch hooks.
        releaseLayers();
        if (floorView != null) {
            floorView.releaseViews();
            removeView(floorView);
            floorView = null;
        }
        helper = null;
    }
}
