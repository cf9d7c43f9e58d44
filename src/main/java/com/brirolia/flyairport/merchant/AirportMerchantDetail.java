/*
 * Shows the details of one store: brand icon, name, position, up to two phone numbers, mall
 * address and a brand brief. init reads the store id, city code and store name from the intent
 * extras, binds the views and starts an asynchronous download of the store detail. onSuccess with
 * a Document parses it once into mStoreDetailInfo, and onGetInfo fills the views from it; parse
 * failures and onFailure post a Runnable to mHandler that hides the progress bar and shows a
 * toast. Tapping a phone number opens the dialer with that number.
 */
package com.brirolia.flyairport.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melridex.mbsmap.MBSActivity;
import com.melridex.mbsmap.MBSConnection;
import com.melridex.mbsmap.MBSConnectionAsycCallbackListener;
import com.melridex.mbsmap.MBSImageDownloader;
import com.melridex.mbsmap.MBSNetDataDownload;
import com.melridex.mbsmap.StoreDetailInfo;
import com.melridex.mbsmap.StoreDetailParser;
import com.brirolia.flyairport.R;

import java.io.InputStream;

import org.w3c.dom.Document;

public class AirportMerchantDetail extends MBSActivity implements MBSConnectionAsycCallbackListener, View.OnClickListener {

    private TextView position;
    private TextView name;
    private TextView disconutInfo;
    private TextView tel1;
    private TextView tel2;
    private TextView addr;
    private TextView shopInfo;

    private ImageView brandIconView;
    private String mStoreId;

    /**
     * Stays null until the first parsed detail arrives; once it is set, later Document callbacks
     * are ignored.
     */
    private StoreDetailInfo mStoreDetailInfo = null;
    
    protected ProgressBar mProgressBar = null;

    private String mBrandBrief = null;
    /**
     * Starts as the StoreName extra and is replaced by the server's brand name when that is
     * present.
     */
    private String mBrandNm = null;

    private String mCityCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    
    void init() {

        setContentView(R.layout.airport_merchant_detail);
        ((TextView)findViewById(R.id.title)).setText(R.string.merchant_detail);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // These keys are capitalized; a missing key leaves the matching field null.
            mStoreId = extras.getString("StoreId");
            mCityCode = extras.getString("CityCode");
            mBrandNm = extras.getString("StoreName");
        }

        brandIconView = (ImageView) findViewById(R.id.airport_merchant_detail_brandicon);
        position = (TextView) findViewById(R.id.airport_merchant_detail_position);
        name = (TextView) findViewById(R.id.airport_merchant_detail_name);
        tel1 = (TextView) findViewById(R.id.airport_merchant_detail_tel1);
        tel2 = (TextView) findViewById(R.id.airport_merchant_detail_tel2);
        addr = (TextView) findViewById(R.id.airport_merchant_detail_addr);
        disconutInfo = (TextView) findViewById(R.id.airport_merchant_detail_discountInfo);
        // Placeholder text; nothing in this class replaces it.
        disconutInfo.setText("暂无折扣信息");
        shopInfo = (TextView) findViewById(R.id.airport_merchant_detail_shopInfo);
        
        mProgressBar = (ProgressBar) findViewById(R.id.airport_merchant_detail_progressbar);
        

        tel1.setOnClickListener(this);
        tel2.setOnClickListener(this);
        
        // No tag is set here, and onSuccess(Document) does not look at the tag it receives.
        MBSConnection mbsConn = new MBSConnection(this);
        mbsConn.setCacheTimeOut(604800);
        // The cache page name is just the store id, whereas the list screen uses city/mall.
        mbsConn.setPageFileName(mStoreId);
        String strUrl = MBSNetDataDownload.getStoreDetailUrl(mCityCode, mStoreId);
        mbsConn.asyncGet(strUrl);
    }

    void onGetInfo() {
        
        mProgressBar.setVisibility(View.GONE);
        MBSImageDownloader iconDownloader = new MBSImageDownloader();
        // R.drawable.logo is set on the downloader first; when mLogo is null no download starts
        // and brandIconView keeps its layout image.
        iconDownloader.setImageNo(R.drawable.logo);
        if (mStoreDetailInfo.mLogo != null) {
            iconDownloader.downloadStoreLogo(mStoreId, mCityCode, mStoreDetailInfo.mLogo, brandIconView);
        }

        if (mStoreDetailInfo.mBrandNm != null) {
            mBrandNm = mStoreDetailInfo.mBrandNm;
            name.setText(mBrandNm);
        }
        if (mStoreDetailInfo.mPos != null)
            position.setText(mStoreDetailInfo.mPos);
        if (mStoreDetailInfo.mTel != null && !mStoreDetailInfo.mTel.equals("")) {
            // Numbers are comma separated: "a,b,c" shows a and b and drops c, and "a" fills tel1
            // and hides tel2. A null or empty mTel leaves both views as laid out.
            String[] strs = mStoreDetailInfo.mTel.split(",");
            if (strs.length >= 2) {
                tel1.setText(strs[0]);
                tel2.setText(strs[1]);
            } else {
                tel1.setText(strs[0]);
                tel2.setVisibility(View.GONE);
            }
        }
        if (mStoreDetailInfo.mMallAddr != null)
            addr.setText(mStoreDetailInfo.mMallAddr);
        
        if (mStoreDetailInfo.mBrandBrief != null && !mStoreDetailInfo.mBrandBrief.equals("")) {
            mBrandBrief = mStoreDetailInfo.mBrandBrief;
            // ScrollingMovementMethod lets the TextView scroll a brief longer than its height.
            shopInfo.setMovementMethod(new ScrollingMovementMethod());
            shopInfo.setText(mBrandBrief);
        } else {
            shopInfo.setText("暂无店铺信息");
        }
    }
    
    public void onSuccess(InputStream is, String tag) {
        
    }
    
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; failures go through it so the toast and the view change run on that thread.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateFail = new Runnable() {
        @Override
        public void run() {
            mProgressBar.setVisibility(View.GONE);
            String msg = "获取数据失败！";
            Toast toast = Toast.makeText(AirportMerchantDetail.this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    };
    final Runnable mUpdateSuccess = new Runnable() {
        @Override
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    };
    
    public void onFailure(String tag) {
        mHandler.post(mUpdateFail);
    }
    
    public void onSuccess(Document dom, String tag) {
        if (dom != null) {
            StoreDetailParser storeDetailXMLParser = new StoreDetailParser();
            // Only the first successfully parsed document is used; a null dom is dropped without
            // any toast.
            if (mStoreDetailInfo == null) {
                if (storeDetailXMLParser.parse(dom)) {
                    mStoreDetailInfo = storeDetailXMLParser.getStoreInfo();
                    if (mStoreDetailInfo != null) {
                        onGetInfo();
                    } else {
                        mHandler.post(mUpdateFail);
                    }
                } else {
                    mHandler.post(mUpdateFail);
                }
            }
        }
    }
    
    public void onSuccess(String filePath, String tag) {
        
    }
    
    private void postFailMessage(String strMsg) {
        
    }
    
    public void onSuccess(String tag) {

    }
    
    
    @Override
    public void onClick(View v) {
        String tel = null;
        // The number dialed is the text currently shown in the tapped view, which stays as laid
        // out if no number was loaded.
        if (v.getId() == R.id.airport_merchant_detail_tel1)
            tel = tel1.getText().toString();
        else if (v.getId() == R.id.airport_merchant_detail_tel2)
            tel = tel2.getText().toString();
        if (tel != null) { 
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse("tel:" + tel)); 
            startActivity(intent);  
        }
    }
}
