/*
 * Home screen activity. It reads the current airport from the application object, loads that
 * airport's configuration from the local database, and builds a header plus a swipeable pager of
 * service labels. An overlay list lets the user pick another supported airport. A pick replaces
 * the application's location info, saves the id and rebuilds the page through the same
 * generationHomePage path. Tapping a label animates its page and then, through AnimationEndAction,
 * opens a native screen or a web view. The activity also starts the chat service, reports
 * lifecycle events to MobclickAgent, records AMap location fixes and needs two Back presses to
 * exit.
 */
package com.brirolia.flyairport.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.HomePageAdapter;
import com.brirolia.flyairport.adapter.Support_Airport_Adapter;
import com.brirolia.flyairport.airportservice.WebView_Content;
import com.brirolia.flyairport.chat.ChatMsgService;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.ConfigurationEntity;
import com.brirolia.flyairport.entity.HomePageClassMapInfo;
import com.brirolia.flyairport.entity.HomePageConfigurationEntity;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.entity.SupportedAirportEntity;
import com.brirolia.flyairport.util.AsyncImageLoader;
import com.brirolia.flyairport.util.HomePageView;
import com.brirolia.flyairport.util.MyPageControl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FlyAirport extends Activity implements AMapLocationListener
{

	public static final String TAG = FlyAirport.class.getSimpleName();

	private ImageView img_airport_logo;
	private TextView tv_airport_name;
	private TextView tv_version;

	private MyPageControl pageControl;
	private ViewPager swipeView;

	/**
	 * The picker consists of layout_aiport plus listView; img_selecte_airport makes both visible
	 * together.
	 */
	private View img_selecte_airport;
	private View layout_aiport;
	private View btn_close;
	private ListView listView;

	protected Context mContext;// 环境

	public static final String PREFERENCENAME = "flyairport";
	public final static String MYLOCLNG = "myLocLng";
	public final static String MYLOCLAT = "myLocLat";

	/** 坐标 **/
	protected Double myLocGeoLat = 0.0;
	protected Double myLocGeoLng = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homepage);
		// mContext is the activity itself; the anonymous listeners and AnimationEndAction use it
		// to build intents and open the database.
		mContext = this;

		img_airport_logo = (ImageView) findViewById(R.id.img_airport_logo);
		tv_airport_name = (TextView) findViewById(R.id.tv_airport_name);
		tv_version = (TextView) findViewById(R.id.tv_version);

		pageControl = (MyPageControl) findViewById(R.id.page_control);
		swipeView = (ViewPager) findViewById(R.id.swipeView);

		img_selecte_airport = findViewById(R.id.img_select_airport);
		layout_aiport = findViewById(R.id.layout_airport);
		btn_close = findViewById(R.id.btn_close);

		listView = (ListView) findViewById(R.id.listview);
		tv_version.setText(CommonVariable.getVersionName(mContext));

		LocationInfoEntity lie = ((ApplicationCrash) getApplication())
				.getLocationInfo();
		// Neither a located nor the default airport is known: the app ends, as the splash does
		// without data.
		if (lie == null) {
			Toast.makeText(this, "抱歉,没找到数据,程序将退出", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The stored airport id is a string, and Integer.parseInt throws NumberFormatException
		// unless it is numeric.
		DataBase_Supported_Airport db = DataBase_Supported_Airport
				.getInstance(this);
		ConfigurationEntity ce = db.getConfiguration(Integer.parseInt(lie
				.getAirportId()));
		// The helper is closed right after its single lookup; each later use obtains an instance
		// again through getInstance.
		db.close();
		// The id is persisted here and again on every picker choice, which keeps the saved id in
		// step with the application's location info.
		CommonVariable.saveAirportId(mContext,
				Integer.parseInt(lie.getAirportId()));
		// The raw database configuration is turned into the home-page form, whose label list feeds
		// the pager.
		ConfigurationEntity configurationEntity = HomePageConfigurationEntity
				.getConfigurationEntityByAirport(ce);

		generationHomePage(configurationEntity);

		// setListener reads the location info again and relies on the null case having returned
		// above.
		setListener();
		startChatService();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 打开聊天服务
	 */
	private void startChatService()
	{
		Intent intent = new Intent(this, ChatMsgService.class);
		// Calling startService on an already running service delivers another start request rather
		// than creating a second instance.
		startService(intent);
	}

	private void setListener()
	{
		DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(this);
		// All supported airports fill the picker, and the current one is marked checked by its
		// numeric id.
		ArrayList<ConfigurationEntity> arrayList = db.getConfigurationList();
		db.close();

		LocationInfoEntity lie = ((ApplicationCrash) getApplication())
				.getLocationInfo();
		Support_Airport_Adapter adapter = new Support_Airport_Adapter(this,
				arrayList);
		adapter.setCheckedAiportId(Integer.parseInt(lie.getAirportId()));
		listView.setAdapter(adapter);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The clicked row is a ConfigurationEntity from the adapter; its id drives the
				// check mark, the saved id and the lookup of full airport details.
				ConfigurationEntity entity = (ConfigurationEntity) parent.getItemAtPosition(position);
				Support_Airport_Adapter adapter2 = (Support_Airport_Adapter) listView.getAdapter();
				adapter2.setCheckedAiportId(entity.getAirportId());

				CommonVariable.saveAirportId(mContext, entity.getAirportId());
				DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(mContext);
				SupportedAirportEntity sae = db.getAirportInfo(entity.getAirportId());
				db.close();
				// A new LocationInfoEntity is built from the database row and stored on the
				// application, so every later getLocationInfo call returns the picked airport.
				LocationInfoEntity lie = new LocationInfoEntity();
				lie.setAirportCode(sae.getAirportCode());
				lie.setAirportId(sae.getAirportId() + "");
				lie.setAirportName(sae.getAirportName());
				lie.setCityCode(sae.getCityCode());
				lie.setShortName(sae.getShortName());
				((ApplicationCrash) getApplication()).setLocationInfo(lie);

				// This is the same conversion as in onCreate, so a picked airport's page is built
				// exactly like the startup one.
				ConfigurationEntity configurationEntity = HomePageConfigurationEntity
						.getConfigurationEntityByAirport(entity);
				generationHomePage(configurationEntity);

				// Both views are hidden here, so the next tap on img_selecte_airport shows them
				// again together.
				layout_aiport.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		};

		// 切换当前机场

		listView.setOnItemClickListener(itemClickListener);

		img_selecte_airport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layout_aiport.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				Support_Airport_Adapter adapter = (Support_Airport_Adapter) listView.getAdapter();
				// notifyDataSetChanged redraws the rows so the check mark follows the latest
				// setCheckedAiportId.
				adapter.notifyDataSetChanged();
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the overlay is hidden here; listView keeps its visibility until a pick or
				// the next open sets it.
				layout_aiport.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fills the header and pager for one airport. It runs at startup and after each pick, so every
	 * view it touches is reset, including a new pager adapter and the page indicator state.
	 */
	private void generationHomePage(ConfigurationEntity entity)
	{
		tv_airport_name.setText(entity.getAirportName());
		// A non-null return is shown at once. Otherwise the bundled logo shows until the callback
		// replaces it, if it receives a non-null image.
		Drawable drawable = AsyncImageLoader.loadDrawable(
				entity.getAirportLogo(), new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageloaded(Drawable imageDrawable,
											String imageUrl)
					{
						if (imageDrawable != null)
						{
							img_airport_logo.setImageDrawable(imageDrawable);
						}
					}
				});

		if (drawable == null)
		{

			img_airport_logo.setImageResource(R.drawable.airport_logo_pek);
		} else
		{
			img_airport_logo.setImageDrawable(drawable);
		}

		final ArrayList<ConfigurationEntity.LabelEntity> arrayList = entity.getLabelList();
		// Each label click animates the page it sits on, and the navigation itself runs afterwards
		// through AnimationEndAction.
		HomePageAdapter adapter = new HomePageAdapter(mContext, arrayList) {
			@Override
			protected void onItemClick(int position,
					ConfigurationEntity.LabelEntity entity, ViewGroup parentView,
					View view) {
				HomePageView homePageView = (HomePageView) parentView;
				AnimationEndAction animationEndAction = new AnimationEndAction(
						parentView, entity);
				homePageView.startAnimation(animationEndAction);
			}

		};
		swipeView.setAdapter(adapter);
		// pageControl is the pager's page-change listener, so swiping moves its indicator.
		swipeView.setOnPageChangeListener(pageControl);

		// The indicator appears only for two or more pages. For example, with 3 pages it is
		// visible, given a count of 3 and set to page 0, while a single page hides it.
		if (arrayList != null && adapter.getCount() > 1)
		{
			pageControl.setVisibility(View.VISIBLE);
			pageControl.setPageCount(adapter.getCount());
			if (arrayList.size() > 0) {
				pageControl.setCurrentPage(0);
			}

			pageControl.setActiveDrawable(getResources().getDrawable(
					R.drawable.page_active_drawable));
			pageControl.setInactiveDrawable(getResources().getDrawable(
					R.drawable.page_inactive_drawable));
		} else
		{
			pageControl.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the page and label of one click until its animation finishes; the instance is handed
	 * to HomePageView.startAnimation, and OnAnimationEndAction does the navigation.
	 */
	public class AnimationEndAction
	{

		ViewGroup homePageView;
		ConfigurationEntity.LabelEntity entity;

		public AnimationEndAction(ViewGroup homePageView,
				ConfigurationEntity.LabelEntity labelEntity)
		{
			this.homePageView = homePageView;
			entity = labelEntity;
		}

		public void OnAnimationEndAction()
		{
			// A local service opens an activity whose class name is looked up from the label's
			// type name. Any other label opens WebView_Content with the label's name as title and
			// its URL.
			if(entity.isLocalService())
			{
				String className = HomePageClassMapInfo
						.getClassNameByAction(entity.getTypeName());
				Intent detailPage = new Intent();
				detailPage.setClassName(mContext, className);
				FlyAirport.this.startActivity(detailPage);
			}else
			{
				Intent intent = new Intent(mContext, WebView_Content.class);
				intent.putExtra("key_title",entity.getServicesName());
				intent.putExtra("key_url",entity.getServicesUrl());
				FlyAirport.this.startActivity(intent);
			}

			// The handler is bound to the looper of the thread running this code. 300 ms after the
			// new screen is started, it resets each child of the page: a child's tag is its
			// position, and the child is shown only if the adapter has an item there, otherwise it
			// is made invisible.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					int count = homePageView.getChildCount();
					for (int i = 0; i < count; i++)
					{
						HomePageAdapter adapter = (HomePageAdapter) swipeView
								.getAdapter();
						View childView = homePageView.getChildAt(i);
						int position = (Integer) childView.getTag();
						Object obj = adapter.getItemAtPostion(position);
						if (obj != null)
						{
							childView.setVisibility(View.VISIBLE);
						} else
						{
							childView.setVisibility(View.INVISIBLE);
						}
					}
				}
			};
			handler.sendEmptyMessageDelayed(1, 300);
		}
	}

	/**
	 * Time of the last Back press that showed the exit hint; 0 means no such press yet.
	 */
	long mExitTime = 0;

	/**
	 * 按下手机的“返回”按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes the picker overlay, and the key is consumed.
			if (layout_aiport.isShown()) {
				layout_aiport.setVisibility(View.GONE);
			} else {
				// Exit needs two presses within 2000 ms. A press at 5000 ms with mExitTime 0 shows
				// the hint and stores 5000; a press at 6500 ms (gap 1500) finishes, while one at
				// 7100 ms (gap 2100) only shows the hint again.
				if (System.currentTimeMillis() - mExitTime > 2000)
				{
					mExitTime = System.currentTimeMillis();
					Toast.makeText(FlyAirport.this, "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
				} else
				{
					finish();
				}
			}
		} else
		{
			// Other keys keep the default handling and its return value.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onLocationChanged(Location location)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	/**
	 * 监听地理位置改变
	 */
	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// A null fix is ignored, and the previous coordinates are kept.
		if (location != null)
		{
			// 当前纬度
			myLocGeoLat = location.getLatitude();
			// 当前经度
			myLocGeoLng = location.getLongitude();
			// Besides updating the fields, the fix is passed to CommonVariable.SaveLocationInfo
			// with this activity as context.
			CommonVariable.SaveLocationInfo(this, myLocGeoLat, myLocGeoLng);
		}

	}
}
