/*
 * Shows an indoor airport map with terminal and floor pickers. onCreate builds the views in init,
 * then has AirportMapDataHandler load the airport's terminals. The success callback picks the
 * first terminal, fills the terminal list and calls initMapView, which configures the shared map
 * view and SingletonFloorManager. Once floor data exists, either at once or through
 * onFloorDataUpdateSucess, initFloorAndAdapter picks the starting floor and initSwitcherAdapter
 * fills the floor picker. The activity is also the map's view helper: it supplies colours and
 * stroke widths, toggles the progress bar and opens merchant details from the balloon. Failures
 * post mUpdateFail on mHandler.
 */
package com.brirolia.flyairport.airportmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melridex.mbsmap.FloorDataUpdatedCallback;
import com.melridex.mbsmap.FloorInfo;
import com.melridex.mbsmap.FocusableImageView;
import com.melridex.mbsmap.MBSActivity;
import com.melridex.mbsmap.MBSIndoorMapView;
import com.melridex.mbsmap.MBSMapViewHelper;
import com.melridex.mbsmap.SingletonFloorManager;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.IndoorMapAirportInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.merchant.AirportMerchantDetail;
import com.brirolia.flyairport.util.CardView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Title: AirportMap.java</p>
 *
 * <pre>Description: 地图控制Activity</pre>
*/
public class AirportMap extends MBSActivity implements MBSMapViewHelper, FloorDataUpdatedCallback, View.OnClickListener{
	
	protected boolean flag=false;
	
	private ImageView imageCover;
	
	protected Button 
						chooseBtn,
						//single
						floorSingleBtn,
						//double
						mallDoubleBtn,
						floorDoubleBtn;
		
	protected ListView  floorSingleListView, 
					mallDoubleListView,
					floorDoulbeListView;
	
	protected ApplicationCrash application;
	
	/**
	 * Static, so every instance of this activity shares it. onResume points it at the view of the
	 * instance in front; onDestroy finishes the instance's own view and clears the field only when
	 * it holds that view.
	 */
	static MBSIndoorMapView mIndoorMapView = null;
	protected ProgressBar progressBar;
	protected View singleView;
	protected View doubleView;
	/**
	 * Set true after every message the data handler finishes; mUpdateFail shows its toast and
	 * hides the progress bar only once this is true.
	 */
	protected boolean dataReady=false;
	protected Bundle bundle=null;
	/**
	 * Set true only when the response lists more than one terminal; nothing shown here sets it
	 * back to false. It picks the two-button layout and decides which floor list receives the
	 * adapter.
	 */
	protected boolean hasMultiMall=false;
	
	/**
	 * Filled from the first terminal in the response or from the launching intent's extras, then
	 * read by initMapView and initFloorAndAdapter.
	 */
	protected String cityCode,mallId,mallName,storeId,floorIndex,floorNum;
	/**
	 * Terminal entities from the last non-empty response; positions in mallDoubleListView index
	 * straight into it, because mapMallList is built from it in the same order.
	 */
	protected ArrayList<IndoorMapAirportInfoEntity>  list;
	protected LinkedList<IndoorMapAirportInfoEntity> linkedList;
	protected List<String> mapMallList;
	/**
	 * Floor names alone, in the same order as the floor manager's list, so a picker position is
	 * both a floor index for switchFloor and the label for the floor button.
	 */
	protected List<String> mapFloorList;

	protected AirportMapDataHandler dataHandler;
	
	/**
	 * Labels put back on the terminal and floor buttons whenever their list closes.
	 */
	protected String initMallName="";
	protected String initFloorNm="";
	
	protected int previousFloor=0;

	protected String szClientId = "YOUR_CLIENT_ID";
	protected String szSecretKey = "YOUR_SECRET_KEY";
	protected String szRootPath = "FlyAirport_AutoNavi";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_map);
		application = (ApplicationCrash) getApplication();
		// The airport id is read once from the application's location info when the handler is
		// built.
		dataHandler = new AirportMapDataHandler(this,application.getLocationInfo().getAirportId()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This is set only after super.handleMessage returns, so onParseDataSuccess posts
				// mUpdateFail to run after it.
				dataReady=true;
			}
			@Override
			protected void onParseDataSuccess() {
				// The parser stores its entity list under this key, as set up in
				// AirportMapDataHandler.parseResult.
				list=(ArrayList<IndoorMapAirportInfoEntity>)parse_Result.get("key_response_data");
				// An empty terminal list counts as a failure: no map is set up and mUpdateFail is
				// posted instead.
				if (list.size()!=0) {
					if (mapMallList==null) {
						mapMallList=new ArrayList<String>();
					}
					else {
						mapMallList.clear();
					}
					for (int i = 0; i < list.size(); i++) {
						mapMallList.add(list.get(i).getTerminalName());
					}
					// For example, two terminal names give hasMultiMall true, so the double layout
					// shows with the terminal list open; one name keeps the single layout.
					if(mapMallList.size()>1){
						hasMultiMall=true;
					}
					if (hasMultiMall) {
						initMallName=list.get(0).getTerminalName();
					}
					SimpleChooseAdapter adapter=(new SimpleChooseAdapter(mapMallList));
					if (!hasMultiMall) {
						doubleView.setVisibility(View.GONE);
						singleView.setVisibility(View.VISIBLE);
					}else {
						doubleView.setVisibility(View.VISIBLE);
						singleView.setVisibility(View.GONE);
						showList(true);
						mallDoubleListView.setAdapter(adapter);
					}
					// Defaults come from the first terminal: the store and floor number are
					// cleared and floorIndex is "0", so initFloorAndAdapter opens at index 0. When
					// the intent carried extras, initMapView overwrites these values with them.
					cityCode=list.get(0).getCityCode();
					mallId=list.get(0).getTerminalId();
					mallName=list.get(0).getTerminalName();
					storeId=null;
					floorIndex="0";
					floorNum=null;
					initMapView();
				}else {
					mHandler.post(mUpdateFail);
				}
			}
		};
		// init must run first, because the success callback uses views and lists that init looks
		// up.
		init();
		dataHandler.process(false);
	}
	
	/**
	 * Built during activity construction without a Looper argument, so it posts to the main
	 * thread's looper.
	 */
	final Handler mHandler = new Handler();
    final Runnable mUpdateFail = new Runnable() {
		public void run() {
			// Before the first response has been handled, a failure does nothing here, and the
			// progress bar stays visible.
			if (dataReady) {
				progressBar.setVisibility(View.GONE);
				String msg="获取数据失败！";
				Toast.makeText(AirportMap.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
    };
    final Runnable mUpdateSuccess = new Runnable() {
		public void run() {
			progressBar.setVisibility(View.GONE);
		}
    };
	
	@Override
	protected void onDestroy() {
		// Unregistering stops the floor manager from calling back into this activity after it is
		// gone.
		SingletonFloorManager floorManager=SingletonFloorManager.getInstance();
		if(floorManager!=null){
			floorManager.removeFromDataListeners(this);
		}
		MBSIndoorMapView ownMapView=(MBSIndoorMapView) findViewById(R.id.airport_map_layout_map_view);
		ownMapView.onFinish();
		if (mIndoorMapView == ownMapView) {
			mIndoorMapView=null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Another instance may have taken or cleared the static view while this one was behind it.
		mIndoorMapView=(MBSIndoorMapView) findViewById(R.id.airport_map_layout_map_view);
	}
	
	/**
	 * Looks up every view and wires all listeners. The filter button stays invisible until
	 * onMapShow.
	 */
	void init(){//初始化各个控件
		((TextView) findViewById(R.id.title)).setText("机场地图");
		((CardView) findViewById(R.id.cardview)).setFooterImage(R.drawable.powered_by_melridex);	
		
		imageCover=(ImageView) findViewById(R.id.airport_map_image_cover);
		
		chooseBtn=(Button) findViewById(R.id.head_right);
		chooseBtn.setText("筛选");
		chooseBtn.setVisibility(View.INVISIBLE);
		chooseBtn.setOnClickListener(this);
		
		
		// The map control is set up with the application context before any map view is
		// configured.
		MBSPublicOperations.initMapCtlWithAppContext(getApplicationContext(), szClientId, szSecretKey, szRootPath);		
		
		mIndoorMapView=(MBSIndoorMapView) findViewById(R.id.airport_map_layout_map_view);
		progressBar=(ProgressBar) findViewById(R.id.airport_map_layout_progress_bar);
		//Single
		singleView=findViewById(R.id.airport_map_single);
		floorSingleBtn=(Button) findViewById(R.id.airport_map_single_btn);
		floorSingleBtn.setOnClickListener(this);
		floorSingleListView=(ListView) findViewById(R.id.airport_map_single_list);
		floorSingleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//切换楼层 position区别统一个商场内多个楼层，而非不同商场内楼层
				switchFloor(position);
				// mapFloorList is filled in the same loop as the adapter's labels, so the position
				// picks the matching name.
				initFloorNm=mapFloorList.get(position);
				floorSingleListView.setVisibility(View.GONE);
				floorSingleBtn.setText(initFloorNm);
				showCoverAndFliterBtn(false);
			}
			
		});
		//double
		doubleView=findViewById(R.id.airport_map_double);
		mallDoubleBtn=(Button) findViewById(R.id.airport_map_double_mall_btn);
		mallDoubleBtn.setOnClickListener(this);
		floorDoubleBtn=(Button) findViewById(R.id.airport_map_double_floor_btn);
		floorDoubleBtn.setOnClickListener(this);
		mallDoubleListView=(ListView) findViewById(R.id.airport_map_double_mall_list);
		mallDoubleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//切换商场  只用于有多个商场的情况 
				switchMall(list.get(0).getCityCode(), list.get(position).getTerminalId());
				initMallName=list.get(position).getTerminalName();
				mallDoubleListView.setVisibility(View.GONE);
				mallDoubleBtn.setText(initMallName);
				mIndoorMapView.setMallName(initMallName);
				showCoverAndFliterBtn(false);
			}
			
		});
		floorDoulbeListView=(ListView) findViewById(R.id.airport_map_double_floor_list);
		floorDoulbeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//切换楼层 position区别统一个商场内多个楼层，而非不同商场内楼层
				switchFloor(position);
				initFloorNm=mapFloorList.get(position);
				floorDoulbeListView.setVisibility(View.GONE);
				floorDoubleBtn.setText(initFloorNm);
				showCoverAndFliterBtn(false);
			}
			
		});

		// When the launching intent has extras, the map starts at once from them, without waiting
		// for the terminal response.
		bundle=getIntent().getExtras();
		if (bundle!=null) {
			initMapView();
		}
	}
	
	/**
	 * Configures the map view and floor manager from the current fields, and from the extras when
	 * present. Each value is applied only when it is not null. The activity registers as a
	 * floor-data listener before initData is called, so an update that arrives later still reaches
	 * onFloorDataUpdateSucess.
	 */
	protected void initMapView(){
		if(bundle!=null){
			cityCode=bundle.getString("cityCode");
			mallId=bundle.getString("mallId");
			mallName=bundle.getString("mallName");
			storeId=bundle.getString("storeId");
			floorIndex=bundle.getString("floorIndex");
			floorNum=bundle.getString("floorNo");
		}
		
		SingletonFloorManager floorManager=SingletonFloorManager.getInstance();
		if (cityCode!=null) {
			floorManager.setCityCode(cityCode);
		}
		if (mallId!=null) {
			mIndoorMapView.setMallId(mallId);
			floorManager.setMallid(mallId);
		}
		if (mallName!=null&&!mallName.equals("")) {
			mIndoorMapView.setMallName(mallName);
		}
		if (storeId!=null) {
			// Long.valueOf throws NumberFormatException if the extra is not a decimal number.
			mIndoorMapView.setNextUnitId(Long.valueOf(storeId));
		}
		floorManager.addToFloorDataListeners(this);	
		// 开启默认的MBSMapView Helper
		mIndoorMapView.setViewHelper(this);
		
		// 设置指北针
		InputStream is = getResources().openRawResource(
				R.drawable.north_arrow);
		Bitmap northArrowBm = BitmapFactory.decodeStream(is);
		mIndoorMapView.setNorthArrowBitmap(northArrowBm);
		
		initPopUp();

		// When initData returns true, the floors are set up now. Otherwise setup waits for the
		// update callback registered above.
		if(floorManager.initData(mIndoorMapView.getMallId())) {
			initFloorAndAdapter();
		}
	}
	
	/**
	 * @param isShow true显示航站楼列表，false显示楼层列表
	 */
	protected void showList(boolean isShow){
		// Keeps exactly one of the two double-layout lists visible.
		if (!isShow) {
			floorDoulbeListView.setVisibility(View.VISIBLE);
			mallDoubleListView.setVisibility(View.GONE);
		}else {
			floorDoulbeListView.setVisibility(View.GONE);
			mallDoubleListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param isShow true显示遮罩并隐藏筛选按钮，false反之
	 */
	protected void showCoverAndFliterBtn(boolean isShow){
		if (isShow) {
			imageCover.setVisibility(View.VISIBLE);
			chooseBtn.setVisibility(View.GONE);
		}else {
			imageCover.setVisibility(View.GONE);
			chooseBtn.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 
	 * 初始化气泡信息
	 */
	public void initPopUp() {
		// The balloon is built only once per map view; later calls keep the existing views and
		// their drawables.
		if (mIndoorMapView.mPopView == null) {
			mIndoorMapView.mPopView = LayoutInflater.from(this).inflate(R.layout.indoor_balloon_overlay, null);
			mIndoorMapView.mPopView.setOnTouchListener(mIndoorMapView.mPopViewTouchListener); // 需要对PopView的touch监听做特殊处理
			mIndoorMapView.mPopAnchor = new FocusableImageView(this);
			Drawable focusDrawable = getResources().getDrawable(R.drawable.pop_anchor_focused);
			Drawable unFocusDrawable = getResources().getDrawable(R.drawable.pop_anchor_unfocused);
			mIndoorMapView.mPopAnchor.setFocusDrawable(focusDrawable);
			mIndoorMapView.mPopAnchor.setUnfocusDrawable(unFocusDrawable);
			
			mIndoorMapView.mPopTitle = (TextView) mIndoorMapView.mPopView.findViewById(R.id.cus_balloon_item_title);
			mIndoorMapView.mPopDetail = (TextView) mIndoorMapView.mPopView.findViewById(R.id.cus_balloon_item_detail);
			mIndoorMapView.mPopFurtherDetailIndicator = (FocusableImageView) mIndoorMapView.mPopView.findViewById(R.id.cus_balloon_disclose);
			Drawable focusDrawable2 = getResources().getDrawable(R.drawable.balloon_disclosure);
			Drawable unFocusDrawable2 = getResources().getDrawable(R.drawable.balloon_add);
			mIndoorMapView.mPopFurtherDetailIndicator.setFocusDrawable(focusDrawable2);
			mIndoorMapView.mPopFurtherDetailIndicator.setUnfocusDrawable(unFocusDrawable2);
		}
	}
	
	protected void switchFloor(int floor){
		mIndoorMapView.switchToSpecialFloor(floor);
	}
	
	/**
	 * Points the floor manager and map view at another terminal and resets the manager for it.
	 * Setup then follows the same initData pattern as initMapView. floorIndex is left unchanged,
	 * so the new terminal opens at the same index as before, such as 0.
	 */
	protected  void switchMall(String cityCode, String mallID) {
		SingletonFloorManager floorManager=SingletonFloorManager.getInstance();
		floorManager.setCityCode(cityCode);
		this.mIndoorMapView.setMallId(mallID);
		floorManager.resetWithMallId(mIndoorMapView.getMallId());
		
		if (floorManager.initData(mIndoorMapView.getMallId())) {
			initFloorAndAdapter();
		}
	}

	/**
	 * 更新切换楼层的选择器
	 */
	private void initSwitcherAdapter() {
		// Rebuilds both floor lists from the floor manager. The picker shows name plus brief; for
		// example, mNm "F1" and mBrief "Departures" give "F1Departures", while mapFloorList keeps
		// "F1" for the button label.
		SingletonFloorManager floorManager=SingletonFloorManager.getInstance();
		ArrayList<FloorInfo> floorList = floorManager.getFloorList();
		List<String> mapList = new ArrayList<String>();
		if (mapFloorList==null) {
			mapFloorList=new ArrayList<String>();
		}
		else {
			mapFloorList.clear();

		}
		for (int i = 0; i < floorList.size(); i++) {
			mapList.add(floorList.get(i).mNm+floorList.get(i).mBrief);
			mapFloorList.add(floorList.get(i).mNm);
		}
		
		SimpleChooseAdapter adapter=(new SimpleChooseAdapter(mapList));
		// 记录当前楼层
		int currentFloor=mIndoorMapView.getCurrentFloorIndex();
		previousFloor=currentFloor;
		mIndoorMapView.setCurrentFloorIndex(previousFloor);
		
		// The label and the map use the same index, so floorList must contain it.
		initFloorNm=floorList.get(currentFloor).mNm;
		// The adapter goes only to the list of the active layout.
		if (hasMultiMall) {
			floorDoulbeListView.setAdapter(adapter);
			floorDoubleBtn.setText(initFloorNm);
		}else {
			floorSingleListView.setAdapter(adapter);
			floorSingleBtn.setText(initFloorNm);
		}
		// Drawing of the chosen floor starts only after the floor index and labels are set.
		mIndoorMapView.kickOffDrawCurrentFloor();
	}
	/**
	 * 初始化 楼层 及 楼层选择器
	 */
	protected void initFloorAndAdapter(){
		// floorIndex takes priority over floorNum. For example, floorIndex "2" selects index 2; a
		// null floorIndex with floorNum "B1" selects by floor number; if both are null, the map
		// keeps its current index. Integer.valueOf throws if floorIndex is not numeric.
		if (floorIndex==null) {
			if (this.floorNum!=null) {
				mIndoorMapView.setCurrentFloorNumber(floorNum);
			}
		}else {
			mIndoorMapView.setCurrentFloorIndex(Integer.valueOf(floorIndex));
		}
		initSwitcherAdapter();
	}
	
	
	/**
	 * @return title value
	 * @Description: 设置新门店报告数据标题
	 */
	public String getNewStoreReportTitle(){
		// Null means no title is supplied.
		return null;
	}
	
	/**
	 * @return stroke color value
	 * @Description: 设置侧边街道描边颜色
	 */
	public int getSideLineStrokeColor(){
		// Alpha 255 makes this and most colours below fully opaque.
		return Color.argb(255, 227, 215, 174);
	}
	
	/**
	 * @return fill color value
	 * @Description: 设置侧边街道填充颜色
	 */
	public int getSideLineFillColor(){
		return Color.argb(255, 245, 245, 233);
	}
	
	/**
	 * @return stroke color value
	 * @Description: 设置空铺描边颜色
	 */
	public int getEmptyStrokeColor(){
		return Color.argb(255, 217, 217, 217);
	}
	
	/**
	 * @return fill color value
	 * @Description: 设置空铺填充颜色
	 */
	public int getEmptyFillColor(){
		return Color.WHITE;
	}
	
	/**
	 * @return fill color value
	 * @Description: 设置待招商铺填充颜色
	 */
	public int getUnusedFillColor() {
		// 0xD9 is 217, the same grey as the empty-shop stroke.
		return Color.argb(0xFF, 0xD9, 0xD9, 0xD9);
	}
	
	/**
	 * @return fill color value
	 * @Description: 设置有门店铺填充颜色
	 */
	public int getStoreFillColor(){
		return Color.argb(255, 191, 223, 247);
	}
	
	/**
	 * @return stroke color value
	 * @Description: 设置有门店铺描边颜色
	 */
	public int getStoreStrokeColor(){
		return Color.argb(255, 89, 161, 215);
	}
	
	/**
	 * @return stroke color value
	 * @Description: 设置位置标记图标描边颜色
	 */
	public int getIconStrokeColor(){
		return Color.WHITE;
	}
	
	/**
	 * @return fill color value
	 * @Description: 设置位置标记图标填充颜色
	 */
	public int getIconFillColor(){
		return Color.argb(255, 128, 128, 128);
	}
	
	/**
	 * @return title color value
	 * @Description: 设置门店标题颜色
	 */
	public int getNameStrokeColor(){
		// Hex channels 16, 80 and 129, fully opaque.
		return Color.argb(0xFF, 0x10, 0x50, 0x81);
	}
	
	/**
	 * @return line width
	 * @Description: 设置最大缩放级别连线宽度
	 */
	public float getMaxStrokeWidth(){
		// Stroke width at the highest zoom level; getMinStrokeWidth gives the width at the lowest.
		return 1.5f;
	}
	
	/**
	 * @return line width
	 * @Description: 设置最小缩放级别连线宽度
	 */
	public float getMinStrokeWidth(){
		return 0.5f;
	}
	
	/**
	 * @param onFocus
	 * @Description: 设置气泡背景
	 */
	public void switchPopUpImage(boolean onFocus){
		// May be called before initPopUp has built the balloon or after onDestroy has cleared the
		// shared view, so both are checked.
		if (mIndoorMapView != null && mIndoorMapView.mPopView != null) {
			if (onFocus) {	
				mIndoorMapView.mPopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.balloon_indoor_focused));
			}
			else {
				mIndoorMapView.mPopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.balloon_indoor_unfocused));
			}
		}
	}
	
	/**
	 * No-op: the floor lists open only through this activity's own buttons in onClick.
	 */
	public void popUpFloorSwitcherIfNeeded() {		
	}

	public void takeBackFloorSwitcherIfNeeded() {
	}

	/**
	 * 楼层数据更新成功的回调
	 * 
	 * @param tag:楼层信息
	 *            的tag
	 */
	public void onFloorDataUpdateSucess(String tag) {
		// The static view may already be cleared. Updates tagged with another terminal's id are
		// ignored, so a late reply for a previous terminal cannot rebuild the pickers.
		if(mIndoorMapView!=null){
			if (tag.equals(mIndoorMapView.getMallId())){
				initFloorAndAdapter();
			}
		}
	}

	@Override
	public void onFloorDataUpdateFailure(String tag) {
		// Posted for any tag; what the user sees depends on dataReady when the Runnable runs.
		mHandler.post(mUpdateFail);
	}

	@Override
	public int getMallHighlightColor() {
		// Alpha 128 makes the highlight about half transparent.
		return Color.argb(128, 255, 127, 0);
	}

	@Override
	public void switchToDetailView(long storeid) {
		// 打开气泡中商户的详情
		Intent intent = new Intent(this, AirportMerchantDetail.class);
		intent.putExtra("StoreId", String.valueOf(storeid));
		intent.putExtra("CityCode", cityCode);
		// The store name is the balloon's current title text, so it matches the store the balloon
		// was last filled for.
		intent.putExtra("StoreName", mIndoorMapView.mPopTitle.getText().toString());
		startActivity(intent);
	}
	
	@Override
	public void updateZoomInBtn(boolean enabled) {
		
	}
	
	@Override
	public void updateZoomOutBtn(boolean enabled) {
		
	}
	
	@Override
	public void setProgressVisible() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setProgressInvisible(boolean result) {
		// false takes the failure path, which hides the bar only once dataReady is set; true
		// always hides it.
		if (!result) {
			mHandler.post(mUpdateFail);
		}else {
			mHandler.post(mUpdateSuccess);
		}
	}
	
	protected void setEnterBtn(boolean isInit){
		
	}

	/**
	 * The filter button becomes visible only once a floor has been shown.
	 */
	public void onMapShow(String floorNo) {
		// 地图显示后才可筛选设施
		chooseBtn.setVisibility(View.VISIBLE);
	}
	

	/**
	 * @Description: 单击事件
	 */
	@Override
	public void onClick(View v) {
		// Each picker button toggles its list. While a list is open, the cover shows, the filter
		// button hides and the button shows a generic heading. Closing the list restores the saved
		// terminal or floor name.
		switch (v.getId()) {
		case R.id.airport_map_single_btn:
			if(floorSingleListView.isShown()){				
				floorSingleListView.setVisibility(View.GONE);
				floorSingleBtn.setText(initFloorNm);
				showCoverAndFliterBtn(false);
			}else {
				floorSingleListView.setVisibility(View.VISIBLE);
				floorSingleBtn.setText("楼层");
				showCoverAndFliterBtn(true);
			}
			break;
		case R.id.airport_map_double_mall_btn:
			if(mallDoubleListView.isShown()){				
				mallDoubleListView.setVisibility(View.GONE);
				mallDoubleBtn.setText(initMallName);
				showCoverAndFliterBtn(false);
			}else {
				mallDoubleListView.setVisibility(View.VISIBLE);
				showCoverAndFliterBtn(true);
				mallDoubleBtn.setText("航站楼");
				// Opening one double-layout list closes the other, so both are never visible at
				// once.
				showList(true);
			}
			break;
		case R.id.airport_map_double_floor_btn:
			if(floorDoulbeListView.isShown()){				
				floorDoulbeListView.setVisibility(View.GONE);
				floorDoubleBtn.setText(initFloorNm);
				showCoverAndFliterBtn(false);
			}else {
				floorDoulbeListView.setVisibility(View.VISIBLE);
				floorDoubleBtn.setText("楼层");
				showCoverAndFliterBtn(true);
				showList(false);
			}
			break;
        case R.id.head_right:
            // Without facility data from the map, a toast appears instead of the facility list,
            // which opens with request code 0.
            List<String> facilityList = mIndoorMapView.getFacilityList();
            if (facilityList == null || facilityList.size() == 0) {
                Toast.makeText(this, "没有可用地图数据，请检查网络并重新打开地图！", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), IndoorFacilityListActivity.class);
                startActivityForResult(intent, 0);
            }
        break;
		default:
			break;
		}
	}
	

	/**
	 * Keeps the list reference it is given, so the terminal adapter sees later changes made to
	 * mapMallList in place.
	 */
	class SimpleChooseAdapter extends BaseAdapter{
		List<String>list;
		LayoutInflater inflater;
		
		public SimpleChooseAdapter(List<String> list) {
			this.list=list;
			inflater=getLayoutInflater();
		}
		
		@Override
		public int getCount() {	
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// Recycled rows keep their TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.list_item_single_item_text_only, null);
				tv=(TextView) convertView.findViewById(R.id.list_item_single_item_text);
				convertView.setTag(tv);
			}else {
				tv=(TextView) convertView.getTag();
			}
			tv.setText(list.get(position));
			return convertView;
		}
		
	}
	
}
