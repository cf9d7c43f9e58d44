/*
 * Supplies one page of facility names to a grid, each shown as a name under an icon. The
 * constructor copies this page's slice of the full list and works out a pixel scale from screen
 * density, capped by the size of the scroll area. getView then asks IndoorFacilityListActivity for
 * an icon bitmap at that scale. getFactor lets the activity size its page dots with the same
 * scale.
 */
package com.brirolia.flyairport.airportmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.flyairport.R;

import java.util.ArrayList;
import java.util.List;

public class FacilityAdapter extends BaseAdapter {
    /**
     * Holds only this page's names, so adapter positions count from zero within the page.
     */
    private List<String> mList;
    private Context mContext;
    private Paint mPaintFill = null;
    private float factor = 0;
    private float width = 0;
    private float height = 0;

    public FacilityAdapter(Context context, List<String> list, int page, int pageSize, int facilityScrollWidth, int facilityScrollHeight) {
        mContext = context;
        this.mList = new ArrayList<String>();
        // Slice bounds: page 1 with size 9 copies indices 9 through 17. The loop also stops at the
        // list end, so the last page of a 20-name list holds 2 names, and a page past the end
        // stays empty.
        int i = page * pageSize;
        int iEnd = i + pageSize;
        while (i < list.size() && i < iEnd) {
            this.mList.add(list.get(i));
            i++;
        }

        mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.TRANSPARENT);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // 480 dpi gives 3, 240 dpi gives 1.5 and 120 dpi gives 0.75.
        factor = dm.densityDpi / 160f;
        width = facilityScrollWidth;
        height = facilityScrollHeight;
        // limit the icon scale so that a 3x3 grid of 80px icons fits into the scroll area
        float maxHFactor = (height / 3) / 80;
        float maxWFactor = (width / 3) / 80;
        // Worked case: a 720-pixel-high, 480-pixel-wide area gives a height limit of 3 and a width
        // limit of 2. A density factor of 3 is not above 3, so the width check runs and the factor
        // becomes 2.
        if (factor > maxHFactor) {
            factor = maxHFactor;
        } else if (factor > maxWFactor) {
            factor = maxWFactor;
        }
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Item item;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.facility_item, null);
            item = new Item();
            item.mIcon = (ImageView) convertView.findViewById(R.id.ivFacilityIcon);

            item.mName = (TextView) convertView.findViewById(R.id.tvFacilityName);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
        String strName = mList.get(position);
        // The icon is drawn at twice the scale into a square 80 times the scale, so factor 2 gives
        // a 160-pixel bitmap at zoom 4. A null result leaves the icon view as it is.
        Bitmap bm = IndoorFacilityListActivity.getFacilityBitmap(
                strName,
                2 * factor,
                (int) (80 * factor), (int) (80 * factor), mPaintFill);
        if (null != bm) {
            item.mIcon.setImageBitmap(bm);
        }
        item.mName.setText(strName);
        return convertView;
    }

    public float getFactor() {
        return factor;
    }

    class Item {
        ImageView mIcon;
        TextView mName;
    }
}
