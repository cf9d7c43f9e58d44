/*
 * Adds a pull-down header to ListView, driven by a four-state machine. init measures the header
 * and hides it with a negative top padding equal to its height. onTouchEvent turns finger travel
 * into padding and state while the list is at its top. changeHeaderViewByState redraws the arrow,
 * spinner, tip text and padding for each state. Touch handling is active only once a refresh
 * listener is set.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolia.flyairport.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView：列表在顶部时向下拖动露出头部(mylistview_head)，拖过头部高度后松开即刷新，
 * 刷新结束后由调用者调用 onRefreshComplete 收起头部。
 */
public class ElasticListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部露出距离之比
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Natural height of the header: padding -headContentHeight hides it fully, and padding 0 shows
	 * it fully.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * Set while a drag that began with row 0 on screen is being tracked; cleared on up or cancel.
	 */
	private boolean isRecored = false;
	private int startY;
	private OnRefreshListener refreshListener;

	public ElasticListView(Context context) {
		super(context);
		init(context);
	}

	public ElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mylistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// UNSPECIFIED specs give the header's natural height before it has been laid out.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// false makes the header unselectable, so it takes no clicks or selection.
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部并记录更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that begins with the first row visible records startY.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts being tracked once the list has scrolled
				// back to its top, and travel is measured from that point.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING) {
					// With headContentHeight 100, 150 px of travel gives pulled 75, padding -25
					// and PULL_TO_REFRESH. 220 px gives pulled 110, padding 10 and
					// RELEASE_TO_REFRESH.
					int pulled = (y - startY) / RATIO;
					if (pulled > 0) {
						state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						changeHeaderViewByState();
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
						setSelection(0);
						// Consuming the move stops ListView from scrolling while the header is
						// pulled, and setSelection(0) keeps the header row on top.
						return true;
					} else if (state != DONE) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past the header's height starts a refresh. The header then stays open
				// until the caller calls onRefreshComplete.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				// Clearing the flag makes the next gesture record its own startY.
				// super.onTouchEvent still runs below, so normal up and cancel handling is kept.
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Padding 0 keeps the whole header on screen while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setRotation(0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}
}
