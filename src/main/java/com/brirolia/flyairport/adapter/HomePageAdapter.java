/*
 * Lays out service labels as arrow buttons, six per page, and serves the pages to a ViewPager. The
 * constructor maps service types to icon selectors and then builds every page once in
 * getViewListGridView. instantiateItem and getItemPosition only refresh those cached pages from
 * listData. A changed label therefore shows after notifyDataSetChanged, but the page count stays
 * as it was at construction. Each button's tag is its index in listData, which ties taps and
 * refreshes back to the data, and subclasses receive taps through onItemClick.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.ConfigurationEntity.LabelEntity;
import com.brirolia.flyairport.entity.HomePageConfigurationEntity;
import com.brirolia.flyairport.util.ArrowButton_My;
import com.brirolia.flyairport.util.HomePageView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class HomePageAdapter extends PagerAdapter {

	/**
	 * Maps a label's type to its icon selector; a type not listed here gets no icon.
	 */
	private HashMap<Integer, Integer> service_icon_map = new HashMap<Integer, Integer>();

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Six backgrounds, one per slot on a page; this array serves right-side pages and
	 * arrowViewResources_Left serves left-side pages.
	 */
	private int[] arrowViewResources_Right = {
			R.drawable.arrow_horizontal_right_green_bg,
			R.drawable.arrow_vertical_left_red_bg,
			R.drawable.arrow_horizontal_right_blue_bg,
			R.drawable.arrow_vertical_left_orange_bg,
			R.drawable.arrow_horizontal_right_ching_bg,
			R.drawable.arrow_vertical_left_yellow_bg };
	private int[] arrowViewResources_Left = {
			R.drawable.arrow_horizontal_left_green_bg,
			R.drawable.arrow_vertical_right_red_bg,
			R.drawable.arrow_horizontal_left_blue_bg,
			R.drawable.arrow_vertical_right_orange_bg,
			R.drawable.arrow_horizontal_left_ching_bg,
			R.drawable.arrow_vertical_right_yellow_bg };

	/**
	 * The icon side alternates by listData index: even indexes put it on the left, odd ones on the
	 * right.
	 */
	private int drawablePostions[] = { ArrowButton_My.DRAWABLE_LEFT, ArrowButton_My.DRAWABLE_RIGHT };
	ArrayList<View> viewList;
	/**
	 * The caller's list, kept by reference and padded with nulls by getViewListGridView.
	 */
	protected ArrayList<LabelEntity> listData;

	final int pageViewCount = 6;

	public HomePageAdapter(Context context, ArrayList<LabelEntity> listData) {
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_FLIGHT, R.drawable.home_icon_plane_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORT_SERVICE, R.drawable.home_icon_service_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORTMAP, R.drawable.home_icon_location_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_CHAT, R.drawable.home_icon_communicate_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORT_TRAFFICE, R.drawable.home_icon_traffic_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_PERSON_INFO, R.drawable.home_icon_person_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_CAR_RENT, R.drawable.home_icon_car_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_BUSINESS_CENTER, R.drawable.home_icon_business_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_MOBILE_RENT, R.drawable.home_icon_phone_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_HOTEL_SERVICE, R.drawable.home_icon_consult_selector);
		service_icon_map.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORT_WIFI, R.drawable.home_icon_wifi_selector);

		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		getViewListGridView();
	}

	public void getViewListGridView() {
		// Ceiling division: 8 labels give (8 + 5) / 6 = 2 pages and 2 * 6 - 8 = 4 null entries,
		// while an empty list gives no pages at all.
		int pageCount = (listData.size()
				+ pageViewCount - 1) / pageViewCount;
		int paddingCount = pageCount * pageViewCount - listData.size();
		if (paddingCount > 0) {
			for (int i = 0; i < paddingCount; i++) {
				// The nulls go into the caller's list itself, so its size becomes a multiple of
				// six and every slot has a matching index.
				listData.add(null);
			}
		}

		viewList = new ArrayList<View>(pageCount);

		for (int i = 0; i < pageCount; i++) {

			HomePageView homePageView = new HomePageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			homePageView.setLayoutParams(lp);

			int position;
			// Pages alternate sides, starting with the right side on page 0.
			if (i % 2 == 0) {
				position = HomePageView.POSITION_RIGHT;
				homePageView.setPositionSide(HomePageView.POSITION_RIGHT);
			} else {
				position = HomePageView.POSITION_LEFT;
				homePageView.setPositionSide(HomePageView.POSITION_LEFT);
			}

			for (int j = 0; j < pageViewCount; j++) {
				int index = i * pageViewCount + j;
				if (index >= listData.size()) {
					break;
				}

				ArrowButton_My arrowView = new ArrowButton_My(mContext);
				LabelEntity labelEntity = listData.get(index);
				if (labelEntity == null) {
					// Padding slots stay in the layout but are hidden, so the real buttons keep
					// their positions.
					arrowView.setVisibility(View.INVISIBLE);
				} else {
					arrowView.setContent(labelEntity.getServicesName());
					Integer icon_resources = this.service_icon_map
							.get(labelEntity.getTypeName());
					if (icon_resources != null) {
						arrowView.setDrawable(icon_resources,drawablePostions[index
								% drawablePostions.length]);
					}
				}

				Drawable bg_drawable;
				// Each page has six slots and the arrays have six entries, so index % 6 equals the
				// slot number; e.g. index 7 is slot 1 of page 1, a left page, and gets
				// arrowViewResources_Left[1].
				if (position == HomePageView.POSITION_RIGHT) {
					bg_drawable = mContext.getResources().getDrawable(
							arrowViewResources_Right[index
									% arrowViewResources_Right.length]);
				} else {
					bg_drawable = mContext.getResources().getDrawable(
							arrowViewResources_Left[index
									% arrowViewResources_Left.length]);
				}
				arrowView.setBackgroundDrawable(bg_drawable);
				ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				arrowView.setLayoutParams(lp2);
				// The tag is the global index into listData; updateView and the click listener
				// read it back.
				arrowView.setTag(index);
				// clickListener is a field initializer, and Java runs those before the constructor
				// body, so it is already set when this is called from the constructor.
				arrowView.setOnClickListener(clickListener);
				homePageView.addView(arrowView);
			}
			// The page number, which updatePageView reads to find the page's first listData index.
			homePageView.setTag(i);
			viewList.add(homePageView);
		}
	}

	/**
	 * Re-reads the label from listData by the button's tag and sets visibility both ways, since
	 * the label held in that slot may have changed.
	 */
	private void updateView(LabelEntity entity, View view) {
		ArrowButton_My arrowView = (ArrowButton_My) view;
		int index = (Integer) view.getTag();
		LabelEntity labelEntity = listData.get(index);
		if (labelEntity == null) {
			arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			arrowView.setContent(labelEntity.getServicesName());
			Integer icon_resources = this.service_icon_map.get(labelEntity
					.getTypeName());
			if (icon_resources != null) {
				arrowView.setDrawable(icon_resources, drawablePostions[index
						% drawablePostions.length]);
			}
		}
	}

	@Override
	public int getCount() {
		return viewList.size();
	}
	
	/**
	 * The position is an index into listData, not a page number, and the result is null for a
	 * padding slot.
	 */
	public Object getItemAtPostion(int position) {
		return listData.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// The page stays in viewList after removal, so instantiateItem adds the same view back
		// later.
		container.removeView(viewList.get(position));
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// Pages are refreshed from listData before being shown and are returned as their own key,
		// which isViewFromObject matches by identity.
		HomePageView gridview = (HomePageView) viewList.get(position);
		updatePageView(gridview);

		container.addView(gridview);

		return viewList.get(position);
	}

	private void updatePageView(HomePageView viewGroup) {
		int pageIndex = (Integer) viewGroup.getTag();

		for (int i = 0; i < pageViewCount; i++) {
			int index = pageIndex * pageViewCount + i;
			if (index >= listData.size()) {
				break;
			}

			LabelEntity entity = listData.get(index);
			// Child i is the i-th button added to this page in getViewListGridView.
			View view = viewGroup.getChildAt(i);
			updateView(entity, view);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		HomePageView viewGroup = (HomePageView) object;
		updatePageView(viewGroup);
		// Refreshes the page in place and returns the base result, so notifyDataSetChanged updates
		// labels without recreating pages.
		return super.getItemPosition(object);
	}

	protected  abstract void onItemClick(int position,LabelEntity entity,ViewGroup viewgroup,View view);
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// Integer division gives the page; e.g. index 9 is on page 1.
			int pageIndex = index / pageViewCount;
			onItemClick(index,listData.get(index),(ViewGroup) viewList.get(pageIndex),v);
		}
	};
}
