/*
 * Pager adapter that shows one page per Wi-Fi area entity, with the area name as a title above a
 * picture loaded from its URL. The constructor inflates every page view up front, one per list
 * entry, and instantiateItem reuses these cached views rather than inflating new ones.
 * updatePageView sets the title and asks AsyncImageLoader for the picture, either applying a
 * drawable it returns at once or waiting for its callback. setImageViewByBitmapDrawable sizes the
 * picture to the screen width and can also resize the outer container view.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.WifiCoverAreaEntity;
import com.brirolia.flyairport.util.AsyncImageLoader;

import java.util.ArrayList;

/**
 * viewPage适配器
 */
public class ViewPage_Adapter extends PagerAdapter {
	LayoutInflater mInflater;
	Context context; // 上下文环境
	ArrayList<View> viewList; // viewPage
	ArrayList<WifiCoverAreaEntity.WifiAreaEntity> listData; // 数据集合

	/**
	 * Outer view whose size is set from the first picture, while it has not yet been laid out.
	 */
	private View container;

	public ViewPage_Adapter(Context context,
			ArrayList<WifiCoverAreaEntity.WifiAreaEntity> listData, View container) {
		this.context = context;
		this.listData = listData;
		mInflater = LayoutInflater.from(context);
		this.container = container;
		createPageViewList();
	}

	/**
	 * 创建viewPage集合
	 */
	private void createPageViewList() {
		// Pages are created once here, so listData must not grow after construction or
		// viewList.get(position) would go out of range.
		viewList = new ArrayList<View>(getCount());
		for (int i = 0; i < getCount(); i++) {
			View view = mInflater.inflate(R.layout.wifi_coverarea_picture, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
			viewList.add(view);
		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in viewList for reuse when the page is instantiated again.
		container.removeView(viewList.get(position));
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View gridview = viewList.get(position);
		updatePageView(gridview, listData.get(position));
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(gridview, lp);
		return viewList.get(position);
	}

	public void updatePageView(final View pageView, WifiCoverAreaEntity.WifiAreaEntity wifiAreaEntity) {
		TextView title = (TextView) pageView.findViewById(R.id.title);
		title.setText(wifiAreaEntity.getAreaName());

		// 计算标题文字高度
		Paint testPaint = new Paint();
		testPaint.setTextSize(title.getTextSize());
		Paint.FontMetrics fm = testPaint.getFontMetrics();
		// For example, ascent -28 and descent 7 give ceil(35) + 2 = 37 px.
		final int TextViewHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

		ImageView imageView = (ImageView) pageView
				.findViewById(R.id.img_picture);
		String image_url = wifiAreaEntity.getPicUrl();
		// The tag lets the async callback find this ImageView by URL inside the page.
		imageView.setTag(image_url);
		Drawable drawable = AsyncImageLoader.loadDrawable(image_url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageloaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView img = (ImageView) pageView
								.findViewWithTag(imageUrl);
						if (img != null && imageDrawable != null) {
							setImageViewByBitmapDrawable(img,
									(BitmapDrawable) imageDrawable, pageView,
									TextViewHeight);
						}
					}
				});
		// A non-null result means the drawable was available immediately, so it is applied without
		// waiting for the callback.
		if (drawable != null) {
			setImageViewByBitmapDrawable(imageView, (BitmapDrawable) drawable,
					pageView, TextViewHeight);
		}

	}

	private void setImageViewByBitmapDrawable(ImageView imageView,
			BitmapDrawable bitmapDrawable, View imageHolder, int textViewHeight) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// For example, a 1080 px screen at density 3 gives a padding of 60 and a width of 1020.
		int padding = (int) (20 * dm.density);
		width = width - padding;
		int imageWidth = bitmapDrawable.getIntrinsicWidth();
		int imageHeight = bitmapDrawable.getIntrinsicHeight();
		// An intrinsic width of -1 means the drawable has no size, so nothing is scaled.
		if (imageWidth != -1) {
			// The height keeps the aspect ratio, so an 800x600 image becomes 1020x765.
			int height = (width * imageHeight) / imageWidth;

			// This runs only before the container has a measured height, giving it the picture
			// height plus the title height, for example 765 + 37 = 802.
			if (container.getHeight() == 0) {
				ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
				if (layoutParams == null)
					layoutParams = new ViewGroup.LayoutParams(width, height);
				layoutParams.width = width;
				layoutParams.height = height + textViewHeight;
				container.setLayoutParams(layoutParams);
			}

			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			if (layoutParams == null)
				layoutParams = new ViewGroup.LayoutParams(width, height);
			else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundDrawable(bitmapDrawable);
			imageHolder.requestLayout();
		}
	}
}
