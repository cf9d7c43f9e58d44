/*
 * Shows the weather for one airport whose code arrives in the launching intent. init binds the
 * views and starts a BaseDataHandler subclass: getData requests the weather with the stored token
 * and that code, parseResult stores the parsed map in the shared parse_Result field, and
 * onParseDataSuccess reads the entity back out of parse_Result. That last step depends on
 * parseResult having filled the field first. setWeatherInfo then fills the fixed views and appends
 * one divider and one row per forecast day to weather_layout.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.WeatherEntity;
import com.brirolia.flyairport.parser.InsetClass_Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Weather_Detail extends Activity {
	
	private LinearLayout weather_layout;
	private Context mContext;
	private String airportCode;
	private TextView tv_city, tv_temperature_current, tv_weather_info,
			tv_temperature_range, tv_wind, tv_hurmidity, tv_weather_index,
			tv_weather_alert;
	private ImageView img_weather;
	private String subTitleString;
	private BaseDataHandler weatherHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_detail);
		init();
	}
	private void init() {
		mContext = this;
		// The airport code is the only input to the request, so a missing extra stops the activity
		// here instead of fetching with no code.
		airportCode = this.getIntent().getStringExtra("bundle_key_data_object");
		if(airportCode == null) {
			throw new RuntimeException("airport code must be assign");
		}
		
		((TextView) findViewById(R.id.title)).setText("机场天气");
		weather_layout = (LinearLayout) findViewById(R.id.layout_weather);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_temperature_current = (TextView) findViewById(R.id.tv_temperature_current);
		tv_weather_info = (TextView) findViewById(R.id.tv_weather_info);
		tv_temperature_range = (TextView) findViewById(R.id.tv_temperature_range);
		tv_wind = (TextView) findViewById(R.id.tv_wind);
		tv_hurmidity = (TextView) findViewById(R.id.tv_hurmidity);
		tv_weather_index = (TextView) findViewById(R.id.tv_weather_index);
		img_weather = (ImageView) findViewById(R.id.img_weather);
		tv_weather_alert = (TextView) findViewById(R.id.tv_weather_alert);
		
		weatherHandler = new BaseDataHandler(this) {
			
			@Override
			public Map<String, Object> parseResult(String parserContent) {
				InsetClass_Parser<WeatherEntity> parser = new InsetClass_Parser<WeatherEntity>() {

					@Override
					protected WeatherEntity getNewEntity() {
						
						return new WeatherEntity();
					}
				};
				
				// Pairs the key "futureWeathers" with FutureWeatherEntity so the parser knows
				// which class to build for those nested items; the result is kept in parse_Result
				// for onParseDataSuccess.
				HashMap<String, Class<? extends Object>> insetClassMap = new HashMap<String, Class<? extends Object>>();
				//future class
				insetClassMap.put("futureWeathers", WeatherEntity.FutureWeatherEntity.class);
				parse_Result = parser.parser(parserContent, false, "weatherMessage", insetClassMap);
				return parse_Result;
			}
			
			@Override
			public Map<String, Object> getData() {
				
				String token = CommonVariable.getToken(mContext);
				return GetDataMethod.getWeatherAirport(token, airportCode);
			}

			@Override
			protected void onParseDataSuccess() {
				
				// A null entity under "key_response_data" means parsing produced nothing usable,
				// so a failure toast is shown and no view is filled.
				WeatherEntity weatherEntity = (WeatherEntity) parse_Result.get("key_response_data");
				if(weatherEntity != null) {
					setWeatherInfo(weatherEntity);
				} else {

					Toast.makeText(mContext, "获取天气失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		weatherHandler.process();
	}
	
	private void setWeatherInfo(WeatherEntity weatherEntity) {
		
		//set sub title
		TextView tv_subTitle = (TextView) findViewById(R.id.subtitle);
		tv_subTitle.setVisibility(View.VISIBLE);
		tv_subTitle.setText(CommonVariable.getSubTitle(weatherEntity.getDate()));
		
		tv_city.setText(weatherEntity.getCityName());
		tv_temperature_current.setText(weatherEntity.getCurrentTemperature() + "℃");
		tv_weather_info.setText(weatherEntity.getCurrentWeather());
		tv_temperature_range.setText(weatherEntity.getTemperatureRange());
		tv_wind.setText(weatherEntity.getCurrentWind());
		tv_hurmidity.setText("湿度:" + weatherEntity.getCurrentHumidity() + "%");
		
		String weatherIndex = weatherEntity.getWeatherIndex();
		// The server may send the literal text "null" as well as a real null; both show the "无"
		// placeholder instead of printing "null".
		if(weatherIndex == null || weatherIndex.equalsIgnoreCase("null")) {
			
			tv_weather_index.setText("空气指数:" + "无");
		} else {
			tv_weather_index.setText("空气指数:" + weatherEntity.getWeatherIndex());
		}
		
		String alertMessage = weatherEntity.getAlertMessage();
		if(alertMessage == null || alertMessage.equalsIgnoreCase("null")) {
			
			// INVISIBLE hides the alert but keeps its space, so the layout below does not shift.
			tv_weather_alert.setVisibility(View.INVISIBLE);
		} else {
			tv_weather_alert.setText(alertMessage);
		}
		
		String weatherId = weatherEntity.getCurrentWeatherId();
		// Builds a resource name such as "<package>:drawable/weather_icon_a5" for id "05";
		// getIdentifier returns 0 when no such drawable exists, which the check below uses to keep
		// the current image.
		String imageDep = getApplicationContext().getPackageName() + ":drawable/weather_icon_a" + formatWeatherString(weatherId);
		int dep_indentify = getResources().getIdentifier(imageDep, null, null);
		
		if (dep_indentify > 0) {
			img_weather.setImageDrawable(getResources().getDrawable(dep_indentify));
		}
		
		//add other infos
		ArrayList<WeatherEntity.FutureWeatherEntity> futureWeatherEntities = weatherEntity.getFutureWeathers();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		for (WeatherEntity.FutureWeatherEntity entity : futureWeatherEntities) {
			
			//add image Divider
			View divierView = mInflater.inflate(R.layout.image_divider, null);
			// Each forecast day adds a divider and then its row, so the rows end up separated in
			// weather_layout in list order.
			weather_layout.addView(divierView);
			
			View convertView = mInflater.inflate(R.layout.weather_info_item, null);
			TextView tv_weekday  = (TextView) convertView.findViewById(R.id.tv_weekday);
			TextView tv_temperature_range = (TextView) convertView.findViewById(R.id.tv_temperature_range);
			TextView tv_weather_info = (TextView) convertView.findViewById(R.id.tv_weather_info);
			ImageView img_future_weather = (ImageView) convertView.findViewById(R.id.img_weather);
			
			tv_weekday.setText(entity.getWeek());
			tv_temperature_range.setText(entity.getTemperatureRange());
			tv_weather_info.setText(entity.getWeather() + "," + entity.getWind());
			
			// Uses the same icon naming and the same zero check as the current-weather image.
			String futureWeatherId = getApplicationContext().getPackageName() + ":drawable/weather_icon_a" + formatWeatherString(entity.getWeatherId());
			int resourceId = getResources().getIdentifier(futureWeatherId, null, null);
			
			if (resourceId > 0) {
				img_future_weather.setImageDrawable(getResources().getDrawable(resourceId));
			}
			
			weather_layout.addView(convertView);
		}
		
	}
	/**
	 * Reduces an id to at most two characters, dropping a leading zero: "05" gives "5", "123"
	 * gives "12", and a one-character id such as "7" is returned unchanged.
	 */
	private String formatWeatherString(String weatherId) {
		
		String id = weatherId;
		if(weatherId.length() > 1) {
			if(weatherId.startsWith("0")) {
				id = weatherId.substring(1, 2);
			} else {
				id = weatherId.substring(0, 2);
			}
		}
		
		return id;
	}
}
