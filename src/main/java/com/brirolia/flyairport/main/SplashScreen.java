/*
 * Runs the launch sequence. It requests a profile that yields a session token and version info,
 * offers or forces an app update, refreshes the cached supported-airport list when the local copy
 * has expired, and waits for a location fix before opening the main screen. These steps finish in
 * any order on callbacks, so each sets a boolean flag and then calls checkCurrentLocation, which
 * opens the main screen once all the flags allow it. The profile must succeed first, because the
 * airport-list and location requests read back the token it saves. An eight-second timer marks
 * location as done when no fix arrives, so a missing fix alone does not hold the splash.
 */
package com.brirolia.flyairport.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.AppUpdateEntity;
import com.brirolia.flyairport.entity.ConfigurationEntity;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.parser.Configuration_Parser;
import com.brirolia.flyairport.parser.Profile_Parser;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity implements AMapLocationListener {

	public static final String TAG = SplashScreen.class.getSimpleName();

	private BaseDataHandler profileHandler;
	private BaseDataHandler supportedAirportHandler;

	/**
	 * True from the moment an update dialog is shown until it is dismissed; while it is set,
	 * checkCurrentLocation holds back the main screen and the back key is swallowed.
	 */
	protected boolean isUpdateDialogShowing = false;
	protected boolean isLocationSuccess = false;
	/**
	 * Consulted only when isSupportAirportNeedUpdate is set; a cache that has not expired skips
	 * the request and leaves both false.
	 */
	protected boolean isCheckedSupportAirportReturnSuccess = false;
	protected boolean isSupportAirportNeedUpdate = false;
	// Set when the profile answered, so a quick location fix can't open the home screen first.
	protected boolean isProfileChecked = false;
	protected View progressBar;

	/**
	 * Holds the eight-second location timeout. A location reply and onDestroy cancel it, and the
	 * profile handler replaces it if it runs again.
	 */
	protected Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Obtained before init so that onResume, which runs after onCreate, can request location
		// updates.
		locationManager = LocationManagerProxy.getInstance(SplashScreen.this);
		init();
	}

	private void init() {
		progressBar = findViewById(R.id.progress);
		initHandler();
		profileHandler.process(false);

	}

	private void initHandler() {
		profileHandler = new BaseDataHandler(this) {
			// Set only in onParseDataSuccess; if that did not run before handleMessage, the reply
			// is treated as a failure.
			boolean isHandleScuccessfully = false;

			@Override
			public Map<String, Object> parseResult(String parserContent) {
				Profile_Parser parser = new Profile_Parser();
				return parse_Result = parser.parser(mContext, parserContent);
			}

			@Override
			public Map<String, Object> getData() {
				final String deviceID = CommonVariable.getDeviceId(mContext);
				final int version = CommonVariable.getVersionCode(mContext);
				final String key = "key";
				return GetDataMethod.getProfile(deviceID, version, key);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isHandleScuccessfully) {
					// Marked before checkSupportedAirport, because with a cache that has not
					// expired that call reaches checkCurrentLocation at once.
					isProfileChecked = true;
					checkSupportedAirport(mContext);
					if (timer != null) {
						timer.cancel();
					}
					// If location has not reported after 8000 ms, updates are stopped and location
					// is counted as done, so start-up continues without a fix. The work is posted
					// to the UI thread because Timer runs its task on its own thread, while the
					// flags and location proxy are used on the UI thread elsewhere.
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!isLocationSuccess) {
										disableMyLocation();//停止定位 
										isLocationSuccess = true;
										checkCurrentLocation(SplashScreen.this);
									}
								}
							});
						}
					}, 8 * 1000);
				} else {
					Intent splashFailed = new Intent(mContext, SplashFailedActivity.class);
					startActivity(splashFailed);
					finish();
				}
			}

			@Override
			protected void onParseDataSuccess() {
				isHandleScuccessfully = true;
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) parse_Result.get("key_response_data");
				String token = (String) result.get("token");
				AppUpdateEntity updateEntity = (AppUpdateEntity) result.get("version");
				// Saved here, before handleMessage starts the airport-list request whose getData
				// reads the token back.
				CommonVariable.saveToken(mContext, token);
				SplashScreen.this.handleUpdate(mContext, updateEntity);

			}
		};

		supportedAirportHandler = new BaseDataHandler(SplashScreen.this) {
			boolean isHandleScuccessfully = false;

			@Override
			public Map<String, Object> parseResult(String parserContent) {
				Configuration_Parser configuration_Parser = new Configuration_Parser();
				return parse_Result = configuration_Parser.parser(mContext, parserContent);
			}

			@Override
			public Map<String, Object> getData() {
				final String token = CommonVariable.getToken(mContext);
				return GetDataMethod.getSupportAirportList(token);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isHandleScuccessfully) {
					isCheckedSupportAirportReturnSuccess = true;
					checkCurrentLocation(mContext);
				} else {
					finish();
				}
			}

			@Override
			protected void onParseDataSuccess() {
				@SuppressWarnings("unchecked")
				ArrayList<ConfigurationEntity> arrayList = (ArrayList<ConfigurationEntity>) parse_Result.get("key_response_data");
				// Only a non-empty list replaces the stored airports; a null or empty list
				// finishes the splash instead of keeping the old cache.
				if (arrayList != null && arrayList.size() != 0) {
					DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(mContext);
					db.updateDatas(arrayList);
					db.close();
					isHandleScuccessfully = true;
				} else {
					Toast.makeText(SplashScreen.this, "获取支持的机场列表失败，程序将退出", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

		};
	}

	protected void handleUpdate(Context context, AppUpdateEntity updateEntity) {
		if (updateEntity == null) {
			Toast.makeText(this, "抱歉,没找到数据,程序将退出", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			int versionCode = CommonVariable.getVersionCode(context);
			// For example, with installed 3, latest 5 and minimum 4, the forced dialog appears;
			// installed 4 gets the optional prompt; installed 5 or higher sees no dialog, and the
			// flag stays false.
			if (versionCode < updateEntity.getVersionCode()) {
				int lowerestVersion = updateEntity.getMinVersion();
				AlertDialog.Builder builder;
				if (versionCode < lowerestVersion) {
					builder = requestForceUpdate(context, updateEntity);
				} else {
					builder = updatePromote(context, updateEntity);
				}
				AlertDialog dialog = builder.create();
				dialog.show();
				// Not cancelable, so the user must press a button; either way the dismiss listener
				// clears the flag and repeats the check.
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isUpdateDialogShowing = false;
						checkCurrentLocation(SplashScreen.this);
					}
				});
				isUpdateDialogShowing = true;
			}

		}
	}

	protected void checkSupportedAirport(Context context) {
		DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(context);
		// Expiry is decided by the database helper, which is closed right after the query.
		boolean isExpire = db.isExpire();
		db.close();
		if (isExpire) {
			isSupportAirportNeedUpdate = true;
			supportedAirportHandler.process(false);
		} else {
			checkCurrentLocation(context);
		}
	}

	protected void checkCurrentLocation(Context context) {
		// Proceeds only when location is settled and either no airport refresh was needed or the
		// refresh succeeded. Several callbacks call this, so whichever finishes last opens the
		// main screen.
		// After a forced update's "update" or "exit" the splash is finishing and goes no further.
		if (isFinishing()) {
			return;
		}
		if (isProfileChecked && isLocationSuccess && (!isSupportAirportNeedUpdate || isCheckedSupportAirportReturnSuccess)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}

				}
			});
			// With an update dialog still up, only the progress bar is hidden, and navigation
			// waits for the dismiss listener to call back here.
			if (!isUpdateDialogShowing) {
				Intent main = new Intent(SplashScreen.this, FlyAirport.class);
				startActivity(main);
				finish();
			}
		}

	}

	private AlertDialog.Builder requestForceUpdate(Context context, final AppUpdateEntity entity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle(R.string.update_avaliable).setMessage(context.getResources().getString(R.string.force_update_prompt)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the download page and then finishes, so this path never reaches the main
				// screen.
				downloadLatestVersion(entity.getUpdateUrl());
				SplashScreen.this.finish();
			}
		}).setNegativeButton(R.string.app_exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SplashScreen.this.finish();
			}
		});
		return builder;
	}

	private AlertDialog.Builder updatePromote(Context context, final AppUpdateEntity entity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle(R.string.update_avaliable).setMessage(context.getResources().getString(R.string.update_prompt) + "\n" + entity.getDescription()).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadLatestVersion(entity.getUpdateUrl());
				// The dialog is still showing during this click, so this check does not navigate;
				// the dismiss listener repeats it after clearing the flag.
				checkCurrentLocation(SplashScreen.this);
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkCurrentLocation(SplashScreen.this);
			}
		});
		return builder;
	}

	/**
	 * 按下按钮监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super stops the back key from finishing the splash while
		// an update dialog is up.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.isUpdateDialogShowing) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void downloadLatestVersion(String url) {

		Uri uri = Uri.parse(url);
		// Hands the download to whatever app handles the URL; if none is installed, a toast is
		// shown and the splash carries on.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统没有浏览器程序，无法更新应用", Toast.LENGTH_SHORT).show();
		}

	}





	/**
	 * 定位
	 */
	private LocationManagerProxy locationManager = null;
	/**
	 * Stay at 0.0 until the first fix; onLocationChanged writes them and the location request
	 * reads them.
	 */
	protected Double myLocGeoLat = 0.0, myLocGeoLng = 0.0;

	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation(); // 开始定位
	}

	@Override
	protected void onPause() {
		disableMyLocation(); // 禁止定位
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a pending timeout from acting on a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}

	/**
	 * 激活定位
	 */
	public boolean enableMyLocation() {
		boolean result = false;
		if (locationManager != null && locationManager.isProviderEnabled("lbs")) {
			// Asks the lbs provider for updates at most every 2000 ms or 10 m of movement; returns
			// false, requesting nothing, when there is no proxy or the provider is off.
			locationManager.requestLocationUpdates("lbs", 2000, 10, this);
			result = true;
		}
		return result;
	}

	/**
	 * 禁用定位
	 */
	public void disableMyLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			// Dropping the reference means later enableMyLocation calls, such as from onResume,
			// request nothing, and onDestroy has nothing left to release.
			locationManager = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
		// 定位源不可用时调用

	}

	@Override
	public void onProviderEnabled(String provider) {
		// 定位源可用时调用

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Any provider status change also counts as location done, and the splash moves on as
		// after a fix.
		isLocationSuccess = true; // 定位成功!
		checkCurrentLocation(this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if(location != null){
			myLocGeoLat = location.getLatitude(); // 获取纬度
			myLocGeoLng = location.getLongitude(); // 获取经度
			// 保存经纬度
			CommonVariable.SaveLocationInfo(SplashScreen.this, myLocGeoLat, myLocGeoLng);
			// Each fix starts its own lookup, which sends the token with longitude before
			// latitude.
			BaseDataHandler getLocationHandler = new BaseDataHandler(SplashScreen.this) {

				@Override
				public Map<String, Object> getData() {
					final String token = CommonVariable.getToken(mContext);
					return GetDataMethod.getLocation(token, Double.toString(myLocGeoLng), Double.toString(myLocGeoLat));
				}

				@Override
				public Map<String, Object> parseResult(String parserContent) {
					parse_Result = new ServerData_Parser<LocationInfoEntity>() {

						@Override
						protected LocationInfoEntity getNewEntity() {
							return new LocationInfoEntity();
						}
					}.parser(parserContent, false, "locationInfo");
					return parse_Result;
				}

				@Override
				protected void onParseDataSuccess() {
					LocationInfoEntity le = (LocationInfoEntity) parse_Result.get("key_response_data");
					ApplicationCrash application = (ApplicationCrash) SplashScreen.this.getApplication();
					application.setLocationInfo(le);
				}

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Runs whether or not parsing succeeded, so any reply counts as location done.
					// The guard lets only the first reply trigger the check, and a timer scheduled
					// later finds the flag already set and does nothing.
					if (timer != null) {
						timer.cancel();
					}
					if(!isLocationSuccess){
						isLocationSuccess = true;
						checkCurrentLocation(mContext);	
					}
					
				}
			};
			getLocationHandler.process(false);
		}
		
	}

}
