/*
 * Lets the user pick a place near the located airport and lists transit routes between the two, in
 * either direction. init runs from onActivityCreated and wires the screen only when the
 * application has location info. It reads the airport's coordinates and its bus/subway flags from
 * the database, binds a place list and a route list, and sets up a switch button that swaps which
 * end is the airport. Typing in the active input (dest) starts a POI search on a worker thread,
 * and clicking a place starts a route calculation on another; both report to routeHandler, which
 * switches between place list, progress bar, failure text and route list. Back-key handling comes
 * through onKeyDown, which the host must call.
 */
package com.brirolia.flyairport.routeguide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.geocoder.Geocoder;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.api.search.route.BusSegment;
import com.amap.api.search.route.Route;
import com.amap.api.search.route.Segment;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.SegmentInfoParcelable;
import com.brirolia.flyairport.entity.SupportedAirportEntity;
import com.brirolia.flyairport.main.ApplicationCrash;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement RouteGuidanceActionListener; its bus and subway callbacks
 * receive this fragment so the host can switch pages.
 */
public class RouteGuidance extends Fragment {
	public static final String TAG = RouteGuidance.class.getSimpleName();
	public static final String EXTRA_DATA = "extra_data";
	/**
	 * Intent extra keys under which the start and end place names go to RouteGuidanceDetail; which
	 * one holds the airport name depends on isClicked.
	 */
	public static final String FROM = "from_place";
	public static final String TO = "to_place";

	/**
	 * Set once in onAttach and used only by the bus and subway button listener.
	 */
	RouteGuidanceActionListener mCallback;

	/**
	 * 当Fragment被添加到Activity时会调用onAttach()，并且只调用一次 这里获取监听器对象，必须实现RouteGuidanceActionListener接口
	 * 
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host without the interface fails here at attach time, with the activity's name in
			// the rethrown message, rather than later on a button click.
			mCallback = (RouteGuidanceActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFlightqueryActionListener");
		}
	}

	/**
	 * Fragment 的布局
	 */
	private View rootView;
	private float absY;

	/**
	 * 重写该方法返回的view作为UI
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the view itself; rootView is
		// kept because init looks up every widget in it.
		rootView = inflater.inflate(R.layout.routeguide, container, false);
		return rootView;
	}

	/**
	 * Message codes for routeHandler; of these, this class sends only ROUTE_END_SEARCH,
	 * ROUTE_SEARCH_RESULT and ROUTE_SEARCH_ERROR.
	 */
	class Constants {
		public static final int POISEARCH = 1000;
		public static final int ERROR = 1001;
		public static final int FIRST_LOCATION = 1002;
		public static final int REOCODER_RESULT = 3000;
		public static final int DIALOG_LAYER = 4000;
		public static final int POISEARCH_NEXT = 5000;
		public static final int BUSLINE_RESULT = 6000;
		public static final int BUSLINE_DETAIL_RESULT = 6001;
		public static final int BUSLINE_ERROR_RESULT = 6002;
		public static final int ROUTE_START_SEARCH = 2000;
		public static final int ROUTE_END_SEARCH = 2001;
		public static final int ROUTE_SEARCH_RESULT = 2002;
		public static final int ROUTE_SEARCH_ERROR = 2004;
	}

	protected Geocoder geocoder;

	/**
	 * Airport coordinates used as the fixed end of every route search; they stay 0.0 until init
	 * fills them from the database or CommonVariable.
	 */
	protected Double myLocGeoLat = 0.0;
	protected Double myLocGeoLng = 0.0;
	protected Double myDestGeoLat = 0.0;
	protected Double myDestGeoLng = 0.0;
	/**
	 * 进度条的圆圈和文字描述的对话框
	 */
	protected ProgressDialog progressDialog;
	protected ApplicationCrash application;
	/**
	 * 定位所得机场信息
	 */
	String loc = null;
	/**
	 * Airport name, shown on both airport labels and passed to the detail page as FROM or TO.
	 */
	String locStr = null;
	/**
	 * City code passed to the POI query so that results are limited to that city.
	 */
	String locCityCode = null;
	/**
	 * 判断本机场是否有bus，subway时用
	 */
	protected boolean isHasBus = false;
	protected boolean isHasSub = false;
	/**
	 * buttons
	 */
	private Button airportBusBtn;
	private Button airportSubBtn;
	private View.OnClickListener clicklistener;

	/**
	 * route相关变量
	 * 
	 */
	protected Handler routeHandler;
	protected ArrayList<String> queryRult;
	/**
	 * Written by the POI worker thread and read by routeHandler only after the ROUTE_END_SEARCH
	 * message arrives.
	 */
	protected PoiPagedResult endSearchResult;
	protected List<PoiItem> poiItems;
	/**
	 * Reassigned by the route worker thread; since the adapter holds its own list reference, the
	 * handler must call setItems after each reassignment.
	 */
	protected List<Route> routeItems;
	// progress and failmessage
	protected ProgressBar progressBar;
	protected TextView searchFailedTextview;
	// before route query:
	protected RouteDestAdapter routeDestAdapter;
	/**
	 * Container of the place list; it is hidden while a search runs and shown again when places
	 * arrive.
	 */
	protected View outView;
	protected ListView destListview;
	// after route query:
	protected RouteDestResultAdapter routeDestResultAdapter;
	protected ListView destResultListview;
	// variables
	protected TextView airportAirportPlace;
	protected TextView inputAirportPlace;
	protected EditText airportInputTogo;
	protected EditText inputInputTogo;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Context context = getActivity();
		// init needs both the activity context and the rootView from onCreateView, so it can only
		// run from here or later.
		init(context);
	}

	private void init(Context context) {
		// The card re-adds this page on a fresh view, which starts unswapped with the place list.
		isClicked = false;
		secondList = false;
		((TextView) rootView.findViewById(R.id.title)).setText("路线引导");
		geocoder = new Geocoder(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false); // not be cancelled.
		progressDialog.setTitle("正在查询...");
		progressDialog.setMessage("正在为您查询,请稍等...");
		application = ((ApplicationCrash) getActivity().getApplication());
		// Everything below depends on location info; without it, the buttons, lists, text watcher
		// and routeHandler stay unset and only the title is shown.
		if (application.getLocationInfo() != null) {
			loc = application.getLocationInfo().getAirportCode();
			// CH: the location of phone for airport
			// EN: 定位用的机场名称
			locStr = application.getLocationInfo().getAirportName();
			// CH: the location of phone for city
			// EN: 定位用的机场所在城市名称
			locCityCode = application.getLocationInfo().getCityCode();

			clicklistener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.routeguide_airportbus_btn:
						mCallback.onToRouteGuidanceBus(RouteGuidance.this);
						break;
					case R.id.routeguide_airportsub_btn:
						mCallback.onToRouteGuidanceSub(RouteGuidance.this);
						break;
					}
				}
			};
			airportBusBtn = (Button) rootView
					.findViewById(R.id.routeguide_airportbus_btn);
			airportBusBtn.setOnClickListener(clicklistener);
			airportSubBtn = (Button) rootView
					.findViewById(R.id.routeguide_airportsub_btn);
			airportSubBtn.setOnClickListener(clicklistener);

			// 变换起点到终点的布局
			upView = rootView.findViewById(R.id.route_airport_layout);
			downView = rootView.findViewById(R.id.route_input_layout);
			airportAirportPlace = (TextView) rootView
					.findViewById(R.id.route_airport_airport_place);
			inputAirportPlace = (TextView) rootView
					.findViewById(R.id.route_input_airport_place);
			airportAirportPlace.setText(locStr);
			inputAirportPlace.setText(locStr);
			airportInputTogo = (EditText) rootView
					.findViewById(R.id.route_airport_input_placeToGo);
			inputInputTogo = (EditText) rootView
					.findViewById(R.id.route_input_input_placeToGo);
			switchBtn = (Button) rootView
					.findViewById(R.id.routeguide_switch_btn);
			switchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isClicked flips before the animations start, so their end listeners already
					// see the new direction.
					isClicked = !isClicked;
					upView.startAnimation(getUpAniSet());
					downView.startAnimation(getDownAniSet());
				}
			});

			// set icon size;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Converts 36 dp to pixels; for example, at 240 dpi 36 * 240 / 160 = 54 px.
			iconSize = (int) (36 * dm.densityDpi / 160f);

			DataBase_Supported_Airport db = DataBase_Supported_Airport
					.getInstance(context);
			// Only the first row is used. With no row, bus and subway are off and the coordinates
			// come from CommonVariable.
			ArrayList<SupportedAirportEntity> arrayList = db.getList(loc);
			db.close();
			if (arrayList != null && !arrayList.isEmpty()) {

				isHasBus = arrayList.get(0).isHasBus();
				isHasSub = arrayList.get(0).isHasSubway();
				// CH: 从数据库里取出机场的经纬度
				// EN: latitude and longitude of airport from DB.
				myLocGeoLat = (double) arrayList.get(0).getAirportLatitude();
				myLocGeoLng = (double) arrayList.get(0).getAirportLongtitude();

			} else {
				// CH: set default value of bussubway
				// EN: default value of bus and subway. No bus no subway.
				isHasBus = false;
				isHasSub = false;
				// CH: 取得所选定机场的经纬度
				// EN: latitude and longitude of current airport.
				myLocGeoLat = CommonVariable.GetLocLat(context);
				myLocGeoLng = CommonVariable.GetLocLng(context);
			}
			if (!isHasBus) {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				airportBusBtn.setVisibility(View.INVISIBLE);
			}
			if (!isHasSub) {
				airportSubBtn.setVisibility(View.INVISIBLE);
			}
			// route相关id
			poiItems = new ArrayList<PoiItem>();
			routeItems = new ArrayList<Route>();
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.routeguide_progressbar);
			searchFailedTextview = (TextView) rootView
					.findViewById(R.id.routeguide_searchfailed);
			// The adapter starts on the shared empty poiItems list; each later search result
			// replaces it through setItems.
			routeDestAdapter = new RouteDestAdapter(context, poiItems);
			outView = rootView.findViewById(R.id.routeguide_listview_outerlayout);
			destListview = (ListView) rootView
					.findViewById(R.id.routeguide_listview);
			destListview.setAdapter(routeDestAdapter);
			destListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final PoiItem item = (PoiItem) parent
							.getItemAtPosition(position);
					final LatLonPoint endPoint = item.getPoint();
					String title = item.getTitle();
					// lastPlace is saved before the text is replaced so the back key can restore
					// it. The watcher is off while the title is set, so no POI search races the
					// route search and hides its results.
					lastPlace = dest.getText().toString().trim();
					dest.removeTextChangedListener(textWatcher);
					dest.setText(title);
					dest.addTextChangedListener(textWatcher);
					// Kept for the detail intent as the non-airport place name.
					selectedPlace=title;
					// The dialog cannot be cancelled and is closed only by routeHandler on a route
					// result or an error.
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								LatLonPoint startPoint = new LatLonPoint(
										myLocGeoLat, myLocGeoLng);
								final Route.FromAndTo fromAndTo;
								// When swapped, the airport is the destination, so the route runs
								// from the picked place to the airport.
								if (isClicked) {
									fromAndTo = new Route.FromAndTo(endPoint,
											startPoint);
								} else {
									fromAndTo = new Route.FromAndTo(startPoint,
											endPoint);
								}
								// The call blocks, which is why it runs here and not on the UI
								// thread; the mode argument is 0.
								routeItems = Route.calculateRoute(
										getActivity(), fromAndTo, 0);
								Message msg = new Message();
								msg.what = Constants.ROUTE_SEARCH_RESULT;
								// routeHandler was created in init on the main thread, so its UI
								// updates run there.
								routeHandler.sendMessage(msg);
							} catch (AMapException e) {
								Message msg = new Message();
								msg.what = Constants.ROUTE_SEARCH_ERROR;
								msg.obj = e.getErrorMessage();
								routeHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			});
			routeDestResultAdapter = new RouteDestResultAdapter(context,
					routeItems);
			destResultListview = (ListView) rootView
					.findViewById(R.id.routeguide_result_listview);
			destResultListview.setAdapter(routeDestResultAdapter);
			destResultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final Route item = (Route) parent
							.getItemAtPosition(position);
					// The chosen route is converted to a parcelable segment list so it can travel
					// in the intent under "bundle_key_data_object".
					ArrayList<SegmentInfoParcelable> segmentInfoList = SegmentInfoParcelable
							.parseSegmentInfo(item);
					Intent intent = new Intent(getActivity(),
							RouteGuidanceDetail.class);
					intent.putParcelableArrayListExtra("bundle_key_data_object",
							segmentInfoList);
					// The place names are ordered the same way as the search's from/to points.
					if (isClicked) {
						intent.putExtra(FROM, selectedPlace);
						intent.putExtra(TO, locStr);
					} else {
						intent.putExtra(FROM, locStr);
						intent.putExtra(TO, selectedPlace);
					}
					startActivity(intent);
				}
			});
			textWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					final String strEnd = s.toString().trim();
					// Empty or all-space text starts no search and leaves the views as they are.
					if (strEnd.length() > 0) {

						// show progressbar
						outView.setVisibility(View.GONE);
						searchFailedTextview.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								// The code "0852" is replaced with "1852" before querying, and the
								// field keeps the new value for later searches.
								if (locCityCode.equals("0852")) {
									locCityCode = "1852";
								}
								// The query has an empty category string; only page 1 of the
								// result is read later.
								PoiSearch.Query endQuery = new PoiSearch.Query(
										strEnd, "", locCityCode);
								PoiSearch poiSearch = new PoiSearch(
										getActivity(), endQuery);
								try {
									endSearchResult = poiSearch.searchPOI();
									// The message carries no data; the handler reads the result
									// from endSearchResult.
									routeHandler.sendMessage(Message
											.obtain(routeHandler,
													Constants.ROUTE_END_SEARCH));
								} catch (AMapException e) {
									Message msg = new Message();
									msg.what = Constants.ROUTE_SEARCH_ERROR;
									msg.obj = e.getErrorMessage();
									routeHandler.sendMessage(msg);
								}
							}

						});
						t.start();
					}
				}
			};
			dest = (EditText) rootView
					.findViewById(R.id.route_input_input_placeToGo);
			dest.addTextChangedListener(textWatcher);

			routeHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A search may end after the card has removed this page.
					if (!isAdded()) {
						return;
					}
					// The condition also reassigns poiItems to page 1, but only when a result
					// exists; if getPage throws, the trace is printed and the progress bar stays
					// visible.
					if (msg.what == Constants.ROUTE_END_SEARCH) {
						try {
							if (endSearchResult != null
									&& (poiItems = endSearchResult
											.getPage(1)) != null
									&& poiItems.size() > 0) {
								outView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								searchFailedTextview.setVisibility(View.GONE);
								destResultListview.setVisibility(View.GONE);
								// The place list is now showing, so the back key is not handled.
								secondList = false;
								routeDestAdapter.setItems(poiItems);
								routeDestAdapter.notifyDataSetChanged();
							} else {
								outView.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								searchFailedTextview.setVisibility(View.VISIBLE);
								destResultListview.setVisibility(View.GONE);
							}
						} catch (AMapException e) {
							e.printStackTrace();
						}
					} else if (msg.what == Constants.ROUTE_SEARCH_ERROR) {
						progressDialog.dismiss();
						outView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						searchFailedTextview.setVisibility(View.VISIBLE);
						destResultListview.setVisibility(View.GONE);
					} else if (msg.what == Constants.ROUTE_SEARCH_RESULT) {
						progressDialog.dismiss();
						// No routes gives a toast, and the place list stays visible so the user
						// can pick another place.
						if (routeItems.size()==0) {
							Toast.makeText(getActivity(), getResources().getString(R.string.routeguide_route_not_found), Toast.LENGTH_LONG).show();
						}
						else{
						outView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						searchFailedTextview.setVisibility(View.GONE);
						destResultListview.setVisibility(View.VISIBLE);
						// Marks the route list as showing, so onKeyDown will return to the place
						// list.
						secondList=true;
						routeDestResultAdapter.setItems(routeItems);
						routeDestResultAdapter.notifyDataSetChanged();}
					}

				}
			};
		}

	}

	/**
	 * Caches a place row's two text views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView destAddr;
		TextView destName;
	}

	class RouteDestAdapter extends BaseAdapter {
		private Context context;
		private List<PoiItem> items;

		public List<PoiItem> getItems() {
			return items;
		}

		public void setItems(List<PoiItem> items) {
			this.items = items;
		}

		private LayoutInflater myInflater;

		public RouteDestAdapter(Context context, List<PoiItem> poiItems) {
			this.context = context;
			items = poiItems;
			myInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Null-safe, because setItems may be given any list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (null == convertView) {
				viewholder = new ViewHolder();
				convertView = myInflater.inflate(R.layout.routeguide_list_item,
						null);
				viewholder.destAddr = (TextView) convertView
						.findViewById(R.id.routeguide_list_item_destAddr);
				viewholder.destName = (TextView) convertView
						.findViewById(R.id.routeguide_list_item_destName);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			PoiItem item = items.get(position);
			// A place's snippet fills the address line and its title fills the name line.
			viewholder.destAddr.setText(item.getSnippet());
			viewholder.destName.setText(item.getTitle());
			return convertView;
		}

	}

	/**
	 * Caches a route row's icon strip and pass-by label; hsl is never assigned here.
	 */
	static class ViewHolderResult {
		LinearLayout destSegment;
		TextView destPassBy;
		HorizontalScrollView hsl;
	}

	class RouteDestResultAdapter extends BaseAdapter {
		private Context context;
		private List<Route> items;
		private LayoutInflater myInflater;

		public List<Route> getItems() {
			return items;
		}

		public void setItems(List<Route> items) {
			this.items = items;
		}

		public RouteDestResultAdapter(Context context, List<Route> routeItems) {
			this.context = context;
			items = routeItems;
			myInflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderResult viewholder;
			if (null == convertView) {
				viewholder = new ViewHolderResult();
				convertView = myInflater.inflate(
						R.layout.routeguide_route_list_item, null);
				viewholder.destSegment = (LinearLayout) convertView
						.findViewById(R.id.routeguide_route_list_item_segment_linearLayout);
				viewholder.destPassBy = (TextView) convertView
						.findViewById(R.id.routeguide_route_list_item_passby);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolderResult) convertView.getTag();
			}
			// Icons, pass-by text and the click listener are built on every bind, as a recycled row
			// held another route.
			viewholder.destSegment.removeAllViews();
			{
				Route item = items.get(position);
				String routeStr;
				// Each step adds at most one icon: bus segments get a bus or subway icon, and
				// other steps get a walk or subway icon chosen by their description text.
				int length = item.getStepCount();
				String passbyStr = "";
				String lastDownStation="";
				for (int i = 0; i < length; i++) {
					routeStr = item.getStepedDescription(i);
					Segment sg = item.getStep(i);
					if (sg instanceof BusSegment) {
						ImageView iv = new ImageView(context);
						iv.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
						iv.setPadding(5, 2, 5, 2);
						// A metro leg is a BusSegment too; its line is named like SegmentInfoParcelable's subway.
						String line = ((BusSegment) sg).getLineName();
						// The icon is chosen from the line name: a name with "地铁" or "线" but no
						// "路" gets the subway icon, so "地铁1号线" gets subway and "12路" gets bus.
						iv.setImageResource(!line.contains("路") && (line.contains("地铁") || line.contains("线")) ? R.drawable.subway : R.drawable.bus);
						viewholder.destSegment.addView(iv);
						// Only bus segments before the last two steps add their off-station to the
						// pass-by text; with 5 steps, indices 0 to 2 qualify. lastDownStation is
						// updated only here.
						if (i < length - 2) {
							lastDownStation=((BusSegment) sg).getOffStationName();
							passbyStr = passbyStr + "  "
									+ lastDownStation;
						}
					} else {
						// 下一段公交在上一段下车站上车时，此段及其箭头都不显示
						if (i < length - 1) {
							Segment nextSg = item.getStep(i + 1);
							if (nextSg instanceof BusSegment
									&& ((BusSegment) nextSg).getOnStationName().equals(lastDownStation)) {
								// continue also skips the arrow block below, so a skipped step
								// leaves no arrow behind it.
								continue;
							}
						}
						// A step whose description has neither word gets no icon but can still get
						// an arrow.
						int resid = 0;
						if (routeStr.contains("步行")) {
							resid = R.drawable.walk;
						} else if (routeStr.contains("线")) {
							resid = R.drawable.subway;
						}
						if (resid != 0) {
							ImageView iv = new ImageView(context);
							iv.setLayoutParams(new ViewGroup.LayoutParams(iconSize,
									iconSize));
							iv.setPadding(5, 2, 5, 2);
							iv.setImageResource(resid);
							viewholder.destSegment.addView(iv);
						}
					}
					// The arrow follows the icons of steps 1 to length-2; with 4 steps, arrows
					// come after step 1 and step 2 only.
					if (i > 0 && i < length - 1) {
						ImageView iv2 = new ImageView(context);
						iv2.setLayoutParams(new ViewGroup.LayoutParams(iconSize / 2,
								iconSize / 2));
						iv2.setImageResource(R.drawable.route_guide_left);
						viewholder.destSegment.addView(iv2);
					}
				}
				// set result
				if (passbyStr.length() > 0) {
					viewholder.destPassBy.setVisibility(View.VISIBLE);
					viewholder.destPassBy.setText("途径: " + passbyStr);
				} else {
					viewholder.destPassBy.setVisibility(View.GONE);
				}
				final View view=convertView;
				// The strip has its own click listener, so taps on it are forwarded as an item
				// click for this row and open the same detail as the rest of the row.
				viewholder.destSegment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						destResultListview.performItemClick(view, position, Long.MIN_VALUE);
					}
				});
			}
			return convertView;
		}

	}

	protected View upView;
	protected View downView;
	private Button switchBtn;
	/**
	 * false means the airport is the start (airport label in the upper row, input in the lower
	 * row); true means the two are swapped.
	 */
	protected boolean isClicked = false;
	/**
	 * The upper row moves down a quarter of the parent height, swaps content when that move ends,
	 * and then moves back starting at 500 ms.
	 */
	protected AnimationSet getUpAniSet() {
		/**
		 * 上方布局先下移，然后再移回原位
		 */
		TranslateAnimation upAni = getAnimation(0.25f, 0);
		upAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isClicked) {
					airportAirportPlace.setVisibility(View.GONE);
					airportInputTogo.setVisibility(View.VISIBLE);
					// The watcher is attached before setText, so copying non-empty text from the
					// lower box starts a POI search at once.
					airportInputTogo.addTextChangedListener(textWatcher);
					airportInputTogo.setText(inputInputTogo.getText()
							.toString().trim());
					// Item clicks and the back key now act on the upper box.
					dest=airportInputTogo;
				} else {
					airportAirportPlace.setVisibility(View.VISIBLE);
					airportInputTogo.setVisibility(View.GONE);
					// Without the watcher, changes to the hidden upper box start no search.
					airportInputTogo.removeTextChangedListener(textWatcher);
				}
			}
		});
		TranslateAnimation upAniBack = getAnimation(-0.25f,
				500);
		AnimationSet upAniSet = new AnimationSet(false);
		upAniSet.addAnimation(upAni);
		upAniSet.addAnimation(upAniBack);
		return upAniSet;
	}

	/**
	 * Mirrors getUpAniSet: the lower row moves up, swaps content at the end of the move, and moves
	 * back.
	 */
	protected AnimationSet getDownAniSet() {
		/**
		 * 下方布局先上移，然后再移回原位
		 */
		TranslateAnimation downAni = getAnimation(-0.25f, 0);
		downAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isClicked) {
					inputAirportPlace.setVisibility(View.VISIBLE);
					inputInputTogo.setVisibility(View.GONE);
					inputInputTogo.removeTextChangedListener(textWatcher);
				} else {
					inputAirportPlace.setVisibility(View.GONE);
					inputInputTogo.setVisibility(View.VISIBLE);
					// As in the upper row, attaching before setText makes the copied text start a
					// new POI search.
					inputInputTogo.addTextChangedListener(textWatcher);
					inputInputTogo.setText(airportInputTogo.getText()
							.toString().trim());
					dest=inputInputTogo;
				}
			}
		});
		TranslateAnimation downAniBack = getAnimation(0.25f,
				500);
		AnimationSet downAniSet = new AnimationSet(false);
		downAniSet.addAnimation(downAni);
		downAniSet.addAnimation(downAniBack);
		return downAniSet;
	}

	/**
	 * @param topValue
	 *            up:+0.25,down:-0.25
	 * @param offset
	 * @return
	 */
	protected TranslateAnimation getAnimation(float topValue,
			long offset) {
		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, topValue);
		trans.setStartOffset(offset);
		trans.setDuration(500);
		return trans;
	}
	/**
	 * The input box that is currently active. It starts as the lower box, and the animation end
	 * listeners repoint it.
	 */
	protected EditText dest;
	protected TextWatcher textWatcher;
	protected int iconSize = 0;

	/**
	 * Fragments get no key events themselves, so the host activity must call this and treat true
	 * as handled. Restoring lastPlace goes through the text watcher, which hides the list and
	 * starts a new search; the lines after that reshow the old list until the results arrive.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && secondList) {
			secondList=false;
			dest.setText(lastPlace);
			outView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			searchFailedTextview.setVisibility(View.GONE);
			destResultListview.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}
	/**
	 * true only while the route list is showing.
	 */
	protected boolean secondList = false;
	/**
	 * The input text saved just before a place title replaced it; the back key restores it.
	 */
	protected String lastPlace = null;
	protected String selectedPlace;

}
