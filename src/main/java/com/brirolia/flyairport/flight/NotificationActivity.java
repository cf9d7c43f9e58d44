/*
 * Shows one flight's header and a pull-to-refresh list of server messages about that flight, using
 * the FlightEntity passed in the intent. The header holds the airline icon, number, date, cities,
 * status and a progress position along a path. init fills the header and then calls initHandler,
 * which builds a BaseDataHandler. That handler requests messages by token, flight id, user id and
 * date, parses the "messages" array, and swaps the result into the adapter. The first fetch starts
 * at the end of initHandler and each pull starts another; every handled message closes the refresh
 * header. Each row's send view opens an SMS composer prefilled with that message.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.NotificationEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.util.ElasticListView;
import com.brirolia.flyairport.util.FlightStatusUtil;
import com.brirolia.flyairport.util.MyPathLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends Activity {

	private ImageView thumbnail_current;
	private TextView tv_flightNo_current;
	private TextView tv_flightDate;
	private MyPathLayout path_layout_current;
	private TextView tv_flight_dep_airport;
	private TextView tv_flight_dest_airport;
	private TextView tv_flight_status;
	private FlightEntity flightEntity;
	private BaseDataHandler getNotificationHandler;
	private ArrayList<NotificationEntity> entities;
	private NotificationAdapter adapter;
	private ElasticListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_notification);
		init();
	}

	private void init() {
		// The caller must put a FlightEntity under this key; init dereferences it straight away to
		// build the header and the request.
		flightEntity = getIntent().getParcelableExtra(
				"bundle_key_data_object");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("航班消息");
		thumbnail_current = (ImageView) findViewById(R.id.thumbnail_current);
		tv_flightNo_current = (TextView) findViewById(R.id.flight_no_current);
		tv_flightDate = (TextView) findViewById(R.id.flight_date);
		path_layout_current = (MyPathLayout) findViewById(R.id.mypathlayout_current);
		tv_flight_dep_airport = (TextView) findViewById(R.id.tv_flight_dep_city);
		tv_flight_dest_airport = (TextView) findViewById(R.id.tv_flight_des_city);
		tv_flight_status = (TextView) findViewById(R.id.tv_flight_status);
		listView = (ElasticListView) findViewById(R.id.list);
		
		String flightCompany_twoCode = flightEntity.getFlightNo()
				.substring(0, 2).toLowerCase();
		// Same naming scheme as the subscription list: "CA1234" looks up company_icon_ca. A result
		// of 0 means no drawable, and the layout's own image is then kept.
		int indentify = getResources().getIdentifier(
				getPackageName() + ":drawable/company_icon_"
						+ flightCompany_twoCode, null, null);
		if (indentify > 0) {
			thumbnail_current.setImageResource(indentify);
		}
		tv_flightNo_current.setText(flightEntity.getAirlineShortName()
				+ flightEntity.getFlightNo());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		tv_flightDate.setText(sdf.format(flightEntity.getFlightDate()));
		tv_flight_dep_airport.setText(flightEntity.getDepCity());
		tv_flight_dest_airport.setText(flightEntity.getDesCity());
		
		// The status string is turned into a status code, and both the displayed text and the
		// colour are derived from that code rather than from the raw string.
		int flyStatus = FlightStatusUtil
				.getFlyStatusByString(flightEntity.getFlightStatus());
		
		String flightStatusString = FlightStatusUtil
				.getFlyStatusTextByStatus(flyStatus);
		tv_flight_status.setText(flightStatusString);
		tv_flight_status.setTextColor(FlightStatusUtil.getTextColorByFlyStatus(this, flyStatus));
		
		
		// The progress depends on the status and on the real departure and arrival times; it is
		// final so the posted Runnable can capture it.
		final float flightProcess = FlightStatusUtil.getFlyProcess(flyStatus, flightEntity.getDepTimeReal(), flightEntity.getDesTimeReal());
		
		// post runs setPosition after this creation pass, from the view's message queue, once the
		// path layout has been laid out.
		path_layout_current.post(new Runnable(){
					@Override
					public void run() {
						path_layout_current.setPosition(flightProcess);
					}
					
				});
		
		initHandler();
		
	}

	private void initHandler() {
		// mContext and parse_Result belong to BaseDataHandler; the callbacks below read them
		// directly.
		getNotificationHandler = new BaseDataHandler(this) {

			@Override
			public Map<String, Object> parseResult(String parserContent) {

				// With true and "messages", the parser reads a list from the "messages" array, and
				// onParseDataSuccess takes that list from "key_response_data".
				parse_Result = new ServerData_Parser<NotificationEntity>() {

					@Override
					protected NotificationEntity getNewEntity() {
						return new NotificationEntity();
					}

				}.parser(parserContent, true, "messages");
				return parse_Result;
			}

			@Override
			public Map<String, Object> getData() {
				String token = CommonVariable.getToken(mContext);
				long userId = CommonVariable.getUserId(mContext);
				// The message query is keyed by this flight's id and date together with the
				// logged-in user.
				int flightId = flightEntity.getFlightId();
				Date flightDate = flightEntity.getFlightDate();
				return GetDataMethod.getFlightMessage(token, flightId, userId,
						flightDate);
			}

			@Override
			protected void onParseDataSuccess() {
				@SuppressWarnings("unchecked")
				ArrayList<NotificationEntity> entityList = (ArrayList<NotificationEntity>) parse_Result
						.get("key_response_data");
				// On a null or empty result only a toast is shown; the list and adapter keep
				// whatever they showed before.
				if (entityList == null || entityList.size() == 0) {
					Toast.makeText(mContext, "未查到相关航班消息", Toast.LENGTH_SHORT)
							.show();
				} else {
					entities = entityList;
					listView.setVisibility(View.VISIBLE);
					// The first non-empty result creates and attaches the adapter; later ones only
					// re-point its list, and notifyDataSetChanged redraws in both cases.
					if (adapter == null) {
						adapter = new NotificationAdapter(entities, mContext);
						listView.setAdapter(adapter);
					} else {
						adapter.entities = entities;
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every outcome, also an empty list or an error, closes the refresh header.
				listView.onRefreshComplete();
			}

		};

		// A pull on the list starts the same fetch as the one at startup.
		listView.setonRefreshListener(new ElasticListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getNotificationHandler.process(true);
			}
		});

		getNotificationHandler.process(true);

	}

	private class NotificationAdapter extends BaseAdapter {
		/**
		 * Only the time of day of each message is shown; the flight date is already in the header.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		List<NotificationEntity> entities;
		LayoutInflater inflater;

		public NotificationAdapter(List<NotificationEntity> entities,
				Context context) {
			this.entities = entities;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_flight_notify, null);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_news_time);
				holder.message = (TextView) convertView
						.findViewById(R.id.tv_news_content);
				holder.send = convertView.findViewById(R.id.send);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NotificationEntity entity = entities.get(position);
			// With no send time the text is left as it was, so a recycled row keeps the time it
			// showed before.
			if (entity.getSendTime() != null) {
				holder.time.setText(sdf.format(entity.getSendTime()));
			}
			holder.message.setText(entity.getContent());
			// A new listener is set on each bind and captures this row's entity, so a recycled
			// send view always sends the text of the row it now shows.
			holder.send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
						// "smsto:" with no number opens a blank-recipient compose screen;
						// ActivityNotFoundException is thrown when no app handles it, and a toast
						// is shown instead.
						Uri smsToUri = Uri.parse("smsto:");
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", entity.getContent());
						startActivity(mIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "没有相应程序", Toast.LENGTH_SHORT)
						.show();
					}
					

				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView time;
			TextView message;
			View send;
		}

	}

}
