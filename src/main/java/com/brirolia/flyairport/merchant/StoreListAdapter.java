/*
 * Adapts a store list to rows showing logo, name, floor and room. shownList chooses between the
 * full list and mFilteredStoreList according to mFilterMode. Every count, item and row goes
 * through it, so after flipping the mode the caller must call notifyDataSetChanged. Group titles
 * come from mGroupedLabels, matched by each group's start position, and show only outside filter
 * mode.
 */
package com.brirolia.flyairport.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.melridex.mbsmap.MBSGroupedItem;
import com.melridex.mbsmap.MBSImageDownloader;
import com.melridex.mbsmap.MBSStoreItemInfo;

import java.util.ArrayList;

/**
 * Store list rows: logo, name, floor and room number, and the group's title above the first store
 * of each group. In filter mode it shows mFilteredStoreList without group titles.
 */
public class StoreListAdapter extends BaseAdapter {
    /**
     * Not private and never set in this class. While it is null, no titles are shown.
     */
    ArrayList<MBSGroupedItem> mGroupedLabels = null;
    String mCityCode = null;
    boolean mFilterMode = false;
    /**
     * Starts empty, so entering filter mode before it is filled shows no rows.
     */
    ArrayList<MBSStoreItemInfo> mFilteredStoreList = new ArrayList<MBSStoreItemInfo>();
    ArrayList<MBSStoreItemInfo> mStoreList;

    private final LayoutInflater mInflater;
    private final MBSImageDownloader mLogoDownloader = new MBSImageDownloader();

    public StoreListAdapter(Context context, ArrayList<MBSStoreItemInfo> storeList) {
        mInflater = LayoutInflater.from(context);
        mStoreList = storeList;
        mLogoDownloader.setImageNo(R.drawable.logo);
    }

    private ArrayList<MBSStoreItemInfo> shownList() {
        return mFilterMode ? mFilteredStoreList : mStoreList;
    }

    public int getCount() {
        return shownList().size();
    }

    public Object getItem(int position) {
        return shownList().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /** Title of the group that starts at this position, or null. */
    private String sectionAt(int position) {
        if (mFilterMode || mGroupedLabels == null) {
            return null;
        }
        for (MBSGroupedItem group : mGroupedLabels) {
            // Scans the groups linearly for each row. With groups starting at 0 and 5, rows 0 and
            // 5 show a title and rows 1 to 4 do not.
            if (group.mStart == position) {
                return group.mTitle;
            }
        }
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.storelist_row, parent, false);
        }
        MBSStoreItemInfo store = shownList().get(position);
        TextView section = (TextView) convertView.findViewById(R.id.section);
        String title = sectionAt(position);
        // Set on every bind, because a recycled row may still carry the previous row's title.
        section.setVisibility(title != null ? View.VISIBLE : View.GONE);
        section.setText(title);
        ((TextView) convertView.findViewById(R.id.textView)).setText(store.mName);
        ((TextView) convertView.findViewById(R.id.textViewNumber)).setText(store.mFloorNm + "  " + store.mRno);
        ImageView logo = (ImageView) convertView.findViewById(R.id.brand_icon_view);
        // Runs on every bind, reused rows included, with this row's ImageView and mCityCode as it
        // is at that moment.
        mLogoDownloader.downloadStoreLogo(store.mId, mCityCode, store.mLogo, logo);
        return convertView;
    }
}
