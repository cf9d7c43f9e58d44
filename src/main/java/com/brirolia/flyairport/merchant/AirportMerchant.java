/*
 * Shows a grouped list of stores for one mall and opens a map for the store the user taps. init
 * sets the city code, mall id and mall name, then initStoreList starts an asynchronous download
 * tagged "store", and the connection reports back through the onSuccess and onFailure callbacks. A
 * parsed Document fills mStoreList and builds a StoreListAdapter, while every failure hides the
 * progress bar and shows a toast. mfInitingStoreList marks a load in progress and is cleared by
 * postFailMessage or by onSuccess with a file path.
 */
package com.brirolia.flyairport.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melridex.mbsmap.MBSActivity;
import com.melridex.mbsmap.MBSConnection;
import com.melridex.mbsmap.MBSConnectionAsycCallbackListener;
import com.melridex.mbsmap.MBSGroupedItem;
import com.melridex.mbsmap.MBSNetDataDownload;
import com.melridex.mbsmap.MBSStoreItemInfo;
import com.melridex.mbsmap.StoreListXMLParser;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.airportmap.AirportMap;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class AirportMerchant extends MBSActivity implements MBSConnectionAsycCallbackListener, AdapterView.OnItemClickListener {

    /**
     * Tag set on the store-list connection; onSuccess(Document) parses only responses that carry
     * it.
     */
    static final String kstr_store = "store";
    private String mCityCode = null;
    private String mMallId = null;
    private String mMallName = null;

    protected StoreListXMLParser mStoreListXMLParser = null;
    protected ArrayList<MBSStoreItemInfo> mStoreList = null;

    protected ProgressBar mProgress = null;
    
    protected StoreListAdapter mAdapter = null;
    protected ListView mListView = null;
    
    /**
     * True from the start of initStoreList until a failure or the file-path callback; while it is
     * true, a repeat request for the same city and mall is dropped.
     */
    protected boolean mfInitingStoreList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    void init() {
        setContentView(R.layout.airport_merchant);

        mListView = (ListView) findViewById(R.id.airport_merchant_listview);
        mProgress = (ProgressBar) findViewById(R.id.airport_merchant_progressbar);
        
        mCityCode = "010";
        mMallId = "3601";
        mMallName = "北京首都国际机场T1";
        
        initStoreList(mCityCode, mMallId, mMallName);
    }
    
    /**
     * Runs only after mStoreList is set, so the adapter wraps the parsed list; the grouped labels
     * and city code go into the adapter's fields before it is attached to the list view.
     */
    private void updateAfterGetData(ArrayList<MBSGroupedItem> groupedLabels) {
        mProgress.setVisibility(View.GONE);
        mAdapter = new StoreListAdapter(this, mStoreList);
        mAdapter.mGroupedLabels = groupedLabels;
        mAdapter.mCityCode = mCityCode;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
    
    public void initStoreList(String cityCode, String mallId, String mallName) {

        // skip if the same store list is already being loaded
        if (mfInitingStoreList) {
            // Only the city code and mall id are compared, so a call that differs just in mall
            // name is still skipped, while a different mall overwrites the fields and starts
            // another download.
            if (mCityCode.equals(cityCode) && mMallId.equals(mallId))
                return;
        }
        mCityCode = cityCode;
        mMallId = mallId;
        mMallName = mallName;
        
        mProgress.setVisibility(View.VISIBLE);
        
        mfInitingStoreList = true;

        MBSConnection mbsConn = new MBSConnection(this);
        mbsConn.setTag(kstr_store);
        mbsConn.setCacheTimeOut(604800);
        mbsConn.setCheckServerTime(true);
        String url = MBSNetDataDownload.getGroupedStoreListUrl(mCityCode, mMallId);
        // The cache page name joins city and mall, e.g. city 010 and mall 3601 give 010/3601.
        mbsConn.setPageFileName(mCityCode + "/" + mMallId);
        mbsConn.asyncGet(url);
    }

    private void showFailToast(final Context context) {
        mProgress.setVisibility(View.GONE);
        String msg = "获取数据失败！";
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    
    public void onSuccess(InputStream is, String tag) {
        
    }
    
    public void onFailure(String tag) {
        postFailMessage("onFailure");
    }
    
    public void onSuccess(Document dom, String tag) {
        if (dom == null) {
            postFailMessage("onSuccess dom");
            return ;
        }
        
        // A response with another tag or a null tag is ignored and leaves mfInitingStoreList
        // unchanged.
        if (tag != null && tag.equals(kstr_store)) {
            if (mStoreListXMLParser == null)
                mStoreListXMLParser = new StoreListXMLParser();

            if (!mStoreListXMLParser.parseStore(dom, true)) {
                postFailMessage("parseStore error");
                return ;
            }

            mStoreList = mStoreListXMLParser.getStoreList();
            if (mStoreList != null) {
                updateAfterGetData(mStoreListXMLParser.getGroupedLabels());
            }
            else {
                postFailMessage("mStoreList null");
            }
        }
    }
    
    public void onSuccess(String filePath, String tag) {
        mfInitingStoreList = false;
    }

    /**
     * strMsg is not shown; each failure path shows the same toast and clears the loading flag so
     * the same mall can be requested again.
     */
    private void postFailMessage(String strMsg) {
        showFailToast(this);
        mfInitingStoreList = false;
    }
    
    public void onSuccess(String tag) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // This first check is against the full store list; the second is against whichever list
        // the adapter shows, because in filter mode the position indexes mFilteredStoreList, which
        // can be shorter.
        if (mStoreList == null || position < 0 || position >= mStoreList.size())
            return;

        ArrayList<MBSStoreItemInfo> l;
        if (mAdapter.mFilterMode)
            l = mAdapter.mFilteredStoreList;
        else
            l = mAdapter.mStoreList;
        if (position < 0 || position >= l.size())
            return;

        MBSStoreItemInfo si = l.get(position);
        Bundle bundle = new Bundle();

        // These keys are what the map activity receives; floorNo comes from the store's mFrno
        // field.
        bundle.putString("storeId", si.mId);
        bundle.putString("mallId", mMallId);
        bundle.putString("mallName", mMallName);
        bundle.putString("cityCode", mCityCode);
        bundle.putString("floorNo", si.mFrno);
        
        Intent intentMap = new Intent(this, AirportMap.class);
        intentMap.putExtras(bundle);
        startActivity(intentMap);
    }
}
