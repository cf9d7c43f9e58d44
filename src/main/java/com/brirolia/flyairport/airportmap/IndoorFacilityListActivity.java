/*
 * Shows the indoor map's facilities as horizontally paged 3x3 grids with a row of page dots, and
 * applies the tapped name as the map's icon filter before closing. initViews copies the map view
 * from AirportMap into a static field. getFacilityBitmap reads that field whenever a
 * FacilityAdapter draws its icons, so it must be set before any grid is laid out. Each page gets
 * its own adapter over the same full list, plus one dot bitmap that is kept so onDestroy can
 * recycle it. The back key, an item tap, or a touch the views do not consume each finish the
 * activity.
 */
package com.brirolia.flyairport.airportmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melridex.mbsmap.FacilityScrollLayout;
import com.melridex.mbsmap.MBSIndoorMapView;
import com.brirolia.flyairport.R;

import java.util.ArrayList;
import java.util.List;

public class IndoorFacilityListActivity extends Activity {
    private FacilityScrollLayout mFacilityScrollLayout;
    LinearLayout mFacilityPageLayout = null;
    private Context mContext;

    private static final int PAGE_INDEXER_SIZE = 7;
    private static final int PAGE_INDEXER_SPACE = 7;
    private static final int FACILITY_PAGE_SIZE = 9;
    /**
     * Holds the dot bitmaps created in initViews until onDestroy recycles them.
     */
    List <Bitmap> mlistPageImage = new ArrayList<Bitmap>();
    /**
     * Static so the static getFacilityBitmap can reach it. Each initViews call replaces it with
     * the current AirportMap view.
     */
    static MBSIndoorMapView mIndoorMapViewInstance = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.facilityscroll_layout);
        mFacilityScrollLayout = (FacilityScrollLayout) findViewById(R.id.FacilityScrollLayout);
        mFacilityPageLayout = (LinearLayout) findViewById(R.id.FacilityPageLayout);
        mFacilityScrollLayout.setPageLayoutId(R.id.FacilityPageLayout);
        mFacilityScrollLayout.setPageIndexerSize(PAGE_INDEXER_SIZE, PAGE_INDEXER_SPACE);

        initViews();
    }

    public void initViews() {
        mIndoorMapViewInstance = AirportMap.mIndoorMapView;
        List<String> facilityList = mIndoorMapViewInstance.getFacilityList();
        // With no list or an empty list, the dot row is hidden and no pages are added.
        if (null == facilityList) {
            findViewById(R.id.FacilityPageLayout).setVisibility(View.GONE);
            return;
        }
        if (0 == facilityList.size()){
            findViewById(R.id.FacilityPageLayout).setVisibility(View.GONE);
            return;
        }
        // One page holds 9 names, so below 10 the dot row is hidden, but the single page is still
        // built.
        if (facilityList.size()<10) {
            findViewById(R.id.FacilityPageLayout).setVisibility(View.GONE);
        }
        // Float division rounds up: 20 names give ceil(2.22) = 3 pages of 9, 9 and 2.
        int PageCount = (int) Math.ceil(facilityList.size() / (FACILITY_PAGE_SIZE + 0.0f));
        float factor = 0;
        for (int i = 0; i < (PageCount); i++) {
            GridView facilityPage = new GridView(this);
            facilityPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            int width = mFacilityScrollLayout.getLayoutParams().width;
            int height = mFacilityScrollLayout.getLayoutParams().height;
            FacilityAdapter facilityAdapter = new FacilityAdapter(this, facilityList, i, FACILITY_PAGE_SIZE, width, height);
            facilityPage.setAdapter(facilityAdapter);
            facilityPage.setNumColumns(3);
            facilityPage.setOnItemClickListener(listener);
            mFacilityScrollLayout.addView(facilityPage);
            // page indicator dot; the first page is drawn highlighted
            ImageView iv = new ImageView(mContext);
            // Every adapter gets the same density and layout sizes, so each gives the same scale.
            // The last one is kept for setFactor below.
            factor = facilityAdapter.getFactor();
            // Each dot is a square of 7 times the scale, e.g. 14 pixels at scale 2. Its slot is 28
            // pixels wide, leaving 14 pixels of space after it.
            Bitmap svgBitmap = Bitmap.createBitmap((int)(PAGE_INDEXER_SIZE * factor),
                    (int)(PAGE_INDEXER_SIZE * factor),
                    Bitmap.Config.ARGB_8888);
            mlistPageImage.add(svgBitmap);
            Canvas canvas = new Canvas(svgBitmap) ;
            // Dots are added at the end of each pass, so the row is empty only while the first
            // page is built. That dot gets alpha 192 and the rest get 48.
            if (0 == mFacilityPageLayout.getChildCount()) {
                canvas.drawARGB(192, 128, 128, 128);
            } else {
                canvas.drawARGB(48, 128, 128, 128);
            }
            iv.setImageBitmap(svgBitmap);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)((PAGE_INDEXER_SIZE + PAGE_INDEXER_SPACE)*factor),
                    (int)(PAGE_INDEXER_SIZE *factor));
            iv.setLayoutParams(params);
            iv.setBackgroundColor(Color.TRANSPARENT);
            mFacilityPageLayout.addView(iv);
        }
        // With a single page the scroll layout's factor is left unset.
        if (1 < PageCount) {
            mFacilityScrollLayout.setFactor(factor);
        }
    }

    protected void onDestroy() {
        for (Bitmap bm : mlistPageImage) {
            bm.recycle();
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String facilityName = (String)parent.getItemAtPosition(position);
            // An empty name skips the filter, but the screen still closes.
            if (!(facilityName.equals(""))) {
                mIndoorMapViewInstance.setFilterdIconName(facilityName);
            }
            finish();
        }

    };

    public static Bitmap getFacilityBitmap(String facilityName, float facilityIconZoomLevel, int bmWidth, int bmHeight, Paint paintFill) {
        return mIndoorMapViewInstance.getFacilityIconBitmap(facilityName, facilityIconZoomLevel, bmWidth, bmHeight, paintFill);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here; releasing one closes the screen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
