/*
 * Fragment screen where the user holds a button to speak a flight query; the recognizer's JSON
 * answer becomes a flight search whose results open in a list. Touches on the start button go to
 * an HVSCloudITA engine, and its speak-state callbacks switch the button text and the waiting
 * spinner. processData parses the JSON with jsonParse into the shared speechResult. It then
 * queries by flight number, asks the user to pick a departure/arrival pair, or queries the single
 * pair found. The query runs through a BaseDataHandler built once in initHandler, whose getData
 * reads speechResult, flightNo and the airport ids set just before process() is called.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavador.chat.hvs_sdk.AIAudioRecordModule;
import com.quavador.chat.hvs_sdk.HVSCloudITA;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognitionMain extends Fragment implements View.OnTouchListener, AIAudioRecordModule.OnSpeakStateListener {

	private View view;
	private Button click_btn;
	private ProgressBar waitingProgress;
	private Button left_btn;
	private Button right_btn;
	/**
	 * Peak volume seen so far, capped at 100 by dealWithVolumnSize.
	 */
	private float maxVolumnSize = 0;
	
	
	private HVSCloudITA mHVSCloudITA;

	/**
	 * Rows of the choose dialog: every departure×arrival pairing, index 0 departure and index 1
	 * arrival; rebuilt each time a result has more than one airport on either side.
	 */
	protected ArrayList<AirportResult[]> list;
	/**
	 * Query inputs read by getData; a non-null flightNo makes it a flight-number query and the
	 * airport ids are then ignored.
	 */
	protected String flightNo;
	protected String depAirportId;
	protected String arriveAirportId;
	protected FlightActionListener mCallback;

	/**
	 * The host activity must implement FlightActionListener; otherwise the failed cast is rethrown
	 * as a ClassCastException carrying the activity's name.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (FlightActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RouteGuidanceActionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.speech_recognition, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init looks up widgets in the view inflated by onCreateView, so it must run after that.
		init(getActivity());
	}

	private void init(FragmentActivity activity) {
		((TextView)view.findViewById(R.id.title)).setText("语音查询");
		waitingProgress = (ProgressBar) view.findViewById(R.id.waitingProgress);
		click_btn = (Button) view.findViewById(R.id.speech_recognition_start_btn);
		left_btn = (Button) view.findViewById(R.id.speech_recognition_normal_query);
		right_btn = (Button) view.findViewById(R.id.speech_recognition_mysubscirbe);
		
		click_btn.setOnTouchListener(this);
		left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onToFlightQuery(SpeechRecognitionMain.this);
			}
		});
		
		right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onToSubscribe(SpeechRecognitionMain.this);
			}
		});
		
		// The engine is handed this fragment, which implements OnSpeakStateListener; touches on
		// the start button reach it through onTouch.
		mHVSCloudITA = new HVSCloudITA(this);
		initHandler();
	}

	protected BaseDataHandler flightInfoHandler = null;

	/**
	 * Takes raw recognizer JSON and picks one of three paths: a flight-number query, a choose
	 * dialog when several airports match, or a direct airport-pair query.
	 */
	public void processData(String result) {
		try {
			speechResult = jsonParse(result);
			if (speechResult == null) {
				Toast.makeText(getActivity(), "没有获得识别结果,请重新操作", Toast.LENGTH_SHORT).show();
			} else if (speechResult.flightNo == null && (speechResult.arriveAirport == null || speechResult.depAirport == null)) {
				Toast.makeText(getActivity(), "没有获得符合航班查询的条件,请重新操作", Toast.LENGTH_SHORT).show();
			} else {
				if (speechResult.flightNo != null) {
					flightNo = speechResult.flightNo;
					flightInfoHandler.process();
				} else {
					// Example: departures [A, B] and arrival [C] give rows [A, C] and [B, C], and
					// the query waits for the user's pick.
					if (speechResult.arriveAirport != null && speechResult.arriveAirport.size() > 1 || speechResult.depAirport != null
							&& speechResult.depAirport.size() > 1) {
						list = new ArrayList<AirportResult[]>();
						for (int i = 0; i < speechResult.depAirport.size(); i++) {
							for (int j = 0; j < speechResult.arriveAirport.size(); j++) {
								AirportResult[] ar = { speechResult.depAirport.get(i), speechResult.arriveAirport.get(j) };
								list.add(ar);
							}
						}

						showChooseDialog();
						return;
					} 
						// flightNo is cleared so getData takes the airport branch; an empty list
						// makes get(0) throw, which the catch below absorbs without sending a
						// query.
						flightNo = null;
						arriveAirportId = speechResult.arriveAirport.get(0).id;
						depAirportId = speechResult.depAirport.get(0).id;
						flightInfoHandler.process();
					
				}
			}
		} catch (Exception e) {
			// Any exception here is only printed, so the user sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * Picking a row copies that pair's ids into the query fields and sends the airport query.
	 */
	private void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(new MyListAdapter(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				flightNo = null;
				depAirportId = list.get(which)[0].id;
				arriveAirportId = list.get(which)[1].id;
				flightInfoHandler.process();
			}
		});
		builder.setTitle("请选择您需要的机场:");
		builder.create().show();
	}

	/**
	 * Builds a fresh centred TextView per row, ignoring convertView, showing "departure  至
	 * arrival".
	 */
	class MyListAdapter extends BaseAdapter {

		public MyListAdapter() {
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
			TextView tv = new TextView(getActivity());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20f);
			tv.setTextColor(Color.BLACK);
			tv.setText(list.get(position)[0].name + "  至 " + list.get(position)[1].name);
			return tv;
		}

	}

	/**
	 * The null check keeps one handler for the fragment's life even if init runs again.
	 */
	private void initHandler() {
		if (flightInfoHandler == null) 
			flightInfoHandler = new BaseDataHandler(getActivity()) {

				@Override
				public Map<String, Object> parseResult(String result) {
					parse_Result = new ServerData_Parser<FlightEntity>() {

						@Override
						protected FlightEntity getNewEntity() {

							return new FlightEntity();
						}
					}.parser(result, true, "FlightList");
					return parse_Result;
				}

				@Override
				public Map<String, Object> getData() {
					String token = CommonVariable.getToken(mContext);
					Date time_start,time_end;
					// The spoken date is expected as "yyyy-MM-dd"; if parsing fails, currentDay
					// keeps its previous value.
					if (speechResult.date!=null) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							currentDay= sdf.parse(speechResult.date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						currentDay = new Date();
					}
					SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
					// Formatting to "yyyy/MM/dd" and reparsing with the Date(String) constructor
					// drops the time of day, giving local midnight of currentDay.
					Date date = new Date(sdf_date.format(currentDay));
					if (speechResult.time!=null) {
						// time range in the form "HH:mm-HH:mm", converted to millisecond offsets within the day
						Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2})");
						Matcher matcher = pattern.matcher(speechResult.time);
						// Example: "08:30-10:00" gives fromTime 30,600,000 and toTime 35,999,999,
						// one millisecond before 10:00. Without a match, both keep their previous
						// values.
						if (matcher.find()) {
							try {
							int startHour = Integer.parseInt(matcher.group(1));
							int startMin = Integer.parseInt(matcher.group(2));
							int endHour = Integer.parseInt(matcher.group(3));
							int endMin = Integer.parseInt(matcher.group(4));
							fromTime = startHour *3600*1000 + startMin*60*1000;
							toTime = endHour*3600*1000 + endMin*60*1000 -1;
							}
							catch(Exception e) {}
						}
						 // The window offsets are added to midnight to get absolute start and end
						 // instants.
						 time_start = new Date(date.getTime()+fromTime);
						 time_end = new Date(date.getTime()+toTime);
					} else
						{
						// No window named: the whole day, not the previous request's window.
						fromTime = 0;
						toTime = 24*3600*1000L -1L;
						time_start = new Date(date.getTime()+fromTime);
						time_end = new Date(date.getTime()+toTime);
	
					}
					// A flight-number query sends empty airport ids; an airport query sends an
					// empty flight number.
					if (flightNo != null)	
						return GetDataMethod.getFlightInfo(token, flightNo, "","", currentDay,time_start,time_end);
					return GetDataMethod.getFlightInfo(token, "", depAirportId, arriveAirportId, currentDay,time_start,time_end);
				}

				@Override
				protected void onParseDataSuccess() {
					// The parser's list is read from "key_response_data"; a missing or empty list
					// only shows a toast.
					ArrayList<FlightEntity> entityList = (ArrayList<FlightEntity>) parse_Result.get("key_response_data");
					if (entityList == null || entityList.size() == 0)
						Toast.makeText(mContext, "未找到相关航班信息", Toast.LENGTH_SHORT).show();
					else {
						Intent intent = new Intent(mContext, FlightList.class);
						// Results go to FlightList as a parcelable list under
						// "bundle_key_data_object".
						intent.putParcelableArrayListExtra("bundle_key_data_object", entityList);
						startActivity(intent);
					}
				}
			};
	}

	

	public static final String JSON_KEY_RESULT = "result";
	public static final String JSON_KEY_RESULT_INPUT = "input";
	public static final String JSON_KEY_RESULT_SEMANTICS = "semantics";
	public static final String JSON_KEY_RESULT_FLIGHT = "flight";
	public static final String JSON_KEY_RESULT_DEPARTDATE = "departDate";
	public static final String JSON_KEY_RESULT_DEPARTTIMEINT = "departTimeInt";
	public static final String JSON_KEY_RESULT_DEPAIRPORT = "departAirport";
	public static final String JSON_KEY_RESULT_ARRIVEAIRPORT = "arriveAirport";
	public static final String JSON_KEY_RESULT_AIRPORT_CODE = "code";
	public static final String JSON_KEY_RESULT_AIRPORT_NAME = "name";
	public static final String JSON_KEY_RESULT_AIRPORT_ID = "id";
	private Date currentDay;
	protected long fromTime=0;
	protected long toTime = 24*3600*1000L -1L;
	protected SpeechResult speechResult = null;
	/**
	 * Walks result.semantics.request.param and copies the flight, departDate, departTimeInt and
	 * the two airport arrays into a new SpeechResult.
	 */
	public static  SpeechResult jsonParse(String res) {

		SpeechResult result = new SpeechResult();
		try {
			JSONObject jsonAll = new JSONObject(res);
			// No top-level "result" gives null. A missing semantics, request or param gives a
			// SpeechResult with every field null, which processData reports as lacking query
			// conditions.
			if (!jsonAll.has(JSON_KEY_RESULT)) {
				return null;
			}
			JSONObject jsonResult = jsonAll.getJSONObject(JSON_KEY_RESULT);
			if (jsonResult.has(JSON_KEY_RESULT_SEMANTICS)) {
				JSONObject semanticsJsonObject = jsonResult.getJSONObject(JSON_KEY_RESULT_SEMANTICS);
				if (semanticsJsonObject.has("request")) {
					JSONObject requestJsonObject = semanticsJsonObject.getJSONObject("request");
					if (requestJsonObject.has("action")) {
						// The action string is read, but its value is discarded.
						requestJsonObject.getString("action");
					}
					if (requestJsonObject.has("param")) {
						JSONObject paramJsonObject = requestJsonObject.getJSONObject("param");
						if (paramJsonObject.has(JSON_KEY_RESULT_FLIGHT))
							result.setFlightNo(paramJsonObject.getString(JSON_KEY_RESULT_FLIGHT));
						if (paramJsonObject.has(JSON_KEY_RESULT_DEPARTDATE))
							result.setDate(paramJsonObject.getString(JSON_KEY_RESULT_DEPARTDATE));
						if (paramJsonObject.has(JSON_KEY_RESULT_DEPARTTIMEINT))
							result.setTime(paramJsonObject.getString(JSON_KEY_RESULT_DEPARTTIMEINT));
						if (paramJsonObject.has(JSON_KEY_RESULT_DEPAIRPORT)) {
							JSONArray depAirportArray = paramJsonObject.getJSONArray(JSON_KEY_RESULT_DEPAIRPORT);
							result.setDepAirport(getAirportResults(depAirportArray));
						}
						if (paramJsonObject.has(JSON_KEY_RESULT_ARRIVEAIRPORT)) {
							JSONArray arriveAirportArray = paramJsonObject.getJSONArray(JSON_KEY_RESULT_ARRIVEAIRPORT);
							result.setArriveAirport(getAirportResults(arriveAirportArray));
						}
					}
				}
			}

		} catch (JSONException e) {
			// Any JSONException, including one from getAirportResults, makes the whole parse
			// return null.
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each element must carry string fields code, name and id, or a JSONException is thrown; an
	 * empty array yields an empty list.
	 */
	protected static ArrayList<AirportResult> getAirportResults(JSONArray array) throws JSONException {
		ArrayList<AirportResult> airport = new ArrayList<AirportResult>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			AirportResult airportRlt = new AirportResult();
			JSONObject object = array.getJSONObject(i);
			airportRlt.setCode(object.getString(JSON_KEY_RESULT_AIRPORT_CODE));
			airportRlt.setName(object.getString(JSON_KEY_RESULT_AIRPORT_NAME));
			airportRlt.setId(object.getString(JSON_KEY_RESULT_AIRPORT_ID));
			airport.add(airportRlt);
		}
		return airport;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.speech_recognition_start_btn) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				click_btn.setBackgroundResource(R.drawable.speech_btn_up);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				click_btn.setBackgroundResource(R.drawable.speech_btn_down);
			}
		}
		return mHVSCloudITA.onTouch(v, event);
	}
	
	public void showWaitingProgress() {
		waitingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the spinner on cancel, error, finish and destroy.
	 */
	public void dismissWaitingProgress() {
		waitingProgress.setVisibility(View.GONE);

		resetAndDismissVolumn();
	}

	public void resetAndDismissVolumn() {
	}

	public void showVolumn() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHVSCloudITA.releaseEngine();
		mHVSCloudITA.releaseRecordSound();
		dismissWaitingProgress();
	}

	/**
	 * Example: readings of 130 then 40 leave maxVolumnSize at 100.
	 */
	public void dealWithVolumnSize(final float currentSize) {
		float newVolume = currentSize;
		if (newVolume > 100) {
			newVolume = 100;
		}
		if(maxVolumnSize < newVolume){
			maxVolumnSize = newVolume;
		}
	}

	@Override
	public void onInitSpeakState() {
		click_btn.setText(R.string.down_startspeak);
	}

	@Override
	public void onStartSpeakState() {
		showVolumn();
	}

	@Override
	public void onRecordingSpeakState(int stateRes) {
		// Listening: the button tells how this recording ends.
		click_btn.setText(stateRes);
	}

	@Override
	public void onDecodeingSpeakState() {
		resetAndDismissVolumn();
		showWaitingProgress();
	}

	@Override
	public void onCancelSpeakState() {
		dismissWaitingProgress();
	}

	@Override
	public void onErrorSpeakState() {
		dismissWaitingProgress();
	}

	@Override
	public void onFinishdeSpeakState() {
		dismissWaitingProgress();

	}
	
	/**
	 * Returns null until init has run.
	 */
	public HVSCloudITA getHVSCloudITA() {
		return mHVSCloudITA;
	}
		
}
