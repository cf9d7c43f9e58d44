/*
 * Lets the user choose up to five phone numbers to receive SMS updates for one flight, which
 * arrives as a FlightEntity extra. On creation it loads a disclaimer and the numbers already
 * subscribed on the server, and the done button is enabled once that number fetch succeeds.
 * Numbers come from the system contacts picker, the recent-contacts screen or the manual-entry
 * screen. Each accepted number is saved to the recent-contacts database and appended to the list.
 * Two sets track the current numbers and the last server-confirmed ones, and the done button
 * submits the whole list only when the two sets differ.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBase_Recent_Contact;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.PhoneEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.ListView_Help;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FlightSmsNotification extends Activity {

	private Button btn_subscribe;

	private View btn_contact_list;
	private View btn_contact_recent;
	private View btn_contact_add;
	private ImageView thumbnail;
	private TextView tv_flightNo;
	private TextView tv_flightDate;

	/**
	 * Submits the complete current list to the server; built in initHandler.
	 */
	private BaseDataHandler messageHandler;

	private BaseDataHandler disclaimerHandler;

	private BaseDataHandler getSubscribedPhoneHandler;

	private ListView list_contact;

	private FlightEntity flightEntity;

	/**
	 * Shared by reference with PhoneAdapter, so every change here must be followed by
	 * notifyDataSetChanged and a list height update.
	 */
	private ArrayList<PhoneEntity> listData = new ArrayList<PhoneEntity>();

	private PhoneAdapter adapter_passenger;

	private Context mContext;

	private TextView tv_disclaimer;

	/**
	 * Numbers currently in listData, used for the duplicate check, the five-number cap and change
	 * detection; every add and delete updates it together with listData.
	 */
	private HashSet<String> phoneNumberSet = new HashSet<String>();

	/**
	 * Numbers the server last confirmed, from the initial fetch or the last successful submit;
	 * compared with phoneNumberSet so that an unchanged list is not resent.
	 */
	private HashSet<String> phoneNumberSetSubscribed = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_sms_notification);

		init();
	}

	private void init() {
		mContext = this;
		// Callers must put the flight under bundle_key_data_object; every later step reads flight
		// number, date and id from it.
		flightEntity = getIntent().getParcelableExtra(
				"bundle_key_data_object");

		((TextView) findViewById(R.id.title)).setText("定制短信");
		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		tv_flightNo = (TextView) findViewById(R.id.flight_no);
		tv_flightDate = (TextView) findViewById(R.id.flight_date);
		btn_subscribe = (Button) findViewById(R.id.head_right);
		btn_contact_list = findViewById(R.id.btn_contact_list);
		btn_contact_recent = findViewById(R.id.btn_contact_recent);
		btn_contact_add = findViewById(R.id.btn_contact_add);
		list_contact = (ListView) findViewById(R.id.list);
		tv_disclaimer = (TextView) findViewById(R.id.tv_disclaimer);

		// Assumes the flight number has at least two characters; for example, "AB123" looks up the
		// drawable company_icon_ab. getIdentifier returns 0 when no such drawable exists, so the
		// thumbnail keeps its layout default.
		String flightCompany_twoCode = flightEntity.getFlightNo()
				.substring(0, 2).toLowerCase();
		int indentify = getResources().getIdentifier(
				getPackageName() + ":drawable/company_icon_"
						+ flightCompany_twoCode, null, null);
		if (indentify > 0)
			thumbnail.setImageResource(indentify);

		tv_flightNo.setText(flightEntity.getAirlineShortName() + " "
				+ flightEntity.getFlightNo());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		tv_flightDate.setText(sdf.format(flightEntity.getFlightDate()));

		btn_subscribe.setVisibility(View.VISIBLE);
		btn_subscribe.setText("完成");

		// Stays disabled until getSubscribedPhoneHandler's success callback enables it, so no
		// submit can run before the existing numbers have been loaded into listData.
		btn_subscribe.setEnabled(false);

		adapter_passenger = new PhoneAdapter(listData, this, list_contact);
		list_contact.setAdapter(adapter_passenger);

		setListener();
		// The handlers must exist before process is called on them below.
		initHandler();

		disclaimerHandler.process(false);

		getSubscribedPhoneHandler.process();

	}

	protected void setListener() {
		btn_subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the user is not logged in, the login screen opens and nothing is submitted;
				// the user must tap again afterwards.
				if (!CommonVariable.isLogin(mContext)) {
					Intent login = new Intent(mContext, Login.class);
					startActivity(login);
				} else {
					// Containment in both directions means the sets are equal. For example, {A,B}
					// against {B,A} counts as unchanged, while {A} against {A,B} does not; an
					// unchanged list only shows a toast.
					boolean contain1 = phoneNumberSet
							.containsAll(phoneNumberSetSubscribed);
					boolean contain2 = phoneNumberSetSubscribed
							.containsAll(phoneNumberSet);
					if (contain1 && contain2) {
						Toast.makeText(mContext,
								R.string.subscribe_sms_phone_list_not_change,
								Toast.LENGTH_SHORT).show();
					} else {
						messageHandler.process(true);
					}
				}
			}
		});

		View.OnClickListener clickListener_list = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE_CONTACT_LIST);
			}
		};
		btn_contact_list.setOnClickListener(clickListener_list);

		View.OnClickListener clickListener_recent = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Flight_Contact_Recent.class);
				startActivityForResult(intent, REQUEST_CODE_CONTACT_RECENTLY);
			}
		};
		btn_contact_recent.setOnClickListener(clickListener_recent);

		View.OnClickListener clickListener_add = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Flight_Contact_Add.class);
				startActivityForResult(intent, REQUEST_CODE_CONTACT_ADD);
			}
		};
		btn_contact_add.setOnClickListener(clickListener_add);
	}

	private void initHandler() {

		// Sends the whole list rather than a diff, so a removed number is submitted simply by
		// being left out.
		messageHandler = new BaseDataHandler(mContext, "正在订阅...") {

			@Override
			public Map<String, Object> parseResult(String parserContent) {

				ServerData_Parser<String> parser = new ServerData_Parser<String>() {
					@Override
					protected String getNewEntity() {
						return new String();
					}
				};

				return parse_Result = parser.parser(parserContent, false,
						"subscribeFlightId");
			}

			@Override
			public Map<String, Object> getData() {
				String token = CommonVariable.getToken(mContext);
				long userId = CommonVariable.getUserId(mContext);
				int flightId = flightEntity.getFlightId();
				Date flightDate = flightEntity.getFlightDate();
				String phoneString = "";

				// Joins name#number pairs with commas, with no trailing comma, e.g. two contacts
				// give "A#n1,B#n2". With an empty list phoneString stays empty, and the request is
				// still sent.
				StringBuilder builder = new StringBuilder();
				if (listData.size() > 0) {
					for (int i = 0; i < listData.size(); i++) {
						PhoneEntity entity = listData.get(i);
						builder.append(entity.getName() + "#"
								+ entity.getPhoneNumber());
						if (i != listData.size() - 1)
							builder.append(",");
					}
					phoneString = builder.toString();
				}

				return GetDataMethod.subscribeMessage(token, userId, flightId,
						flightDate, phoneString);
			}

			@Override
			protected void onParseDataSuccess() {
				// An empty set after a successful submit means every number was removed, so the
				// message reports a deletion instead of a subscription.
				if (phoneNumberSet.size() == 0)
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, "订阅成功", Toast.LENGTH_SHORT).show();

				// Records the submitted numbers as confirmed, so a second tap without edits is
				// caught as unchanged.
				phoneNumberSetSubscribed.clear();
				phoneNumberSetSubscribed.addAll(phoneNumberSet);
			}

		};

		disclaimerHandler = new BaseDataHandler(mContext) {

			@Override
			public Map<String, Object> parseResult(String parserContent) {
				ServerData_Parser<String> parser = new ServerData_Parser<String>() {
					@Override
					protected String getNewEntity() {
						return new String();
					}
				};

				return parse_Result = parser.parser(parserContent, Arrays.asList(new String[] { "about",
						"disclaimer" }));
			}

			@Override
			public Map<String, Object> getData() {
				String token = CommonVariable.getToken(mContext);
				return GetDataMethod.disclaimer(token);
			}

			@Override
			protected void onParseDataSuccess() {
				// Here key_response_data holds a map of the parsed about and disclaimer fields,
				// unlike the list that the phone handler receives.
				@SuppressWarnings("unchecked")
				HashMap<String, String> info = (HashMap<String, String>) parse_Result
						.get("key_response_data");
				String disclaimer = info.get("disclaimer");
				tv_disclaimer.setText(disclaimer);
			}

		};

		getSubscribedPhoneHandler = new BaseDataHandler(mContext,
				getString(R.string.subscribe_sms_phone_list_get)) {

			@Override
			public Map<String, Object> parseResult(String parserContent) {
				ServerData_Parser<PhoneEntity> parser = new ServerData_Parser<PhoneEntity>() {
					@Override
					protected PhoneEntity getNewEntity() {
						return new PhoneEntity();
					}
				};

				return parse_Result = parser.parser(parserContent, true,
						"phoneLists");
			}

			@Override
			public Map<String, Object> getData() {
				String token = CommonVariable.getToken(mContext);
				long userId = CommonVariable.getUserId(mContext);
				int flightId = flightEntity.getFlightId();
				return GetDataMethod.getMessagePhoneNumber(token, userId,
						flightId);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onParseDataSuccess() {
				ArrayList<PhoneEntity> entities = (ArrayList<PhoneEntity>) parse_Result
						.get("key_response_data");
				// An empty server list leaves listData and both sets untouched, yet the button
				// below is still enabled.
				if (entities.size() > 0) {
					listData.addAll(entities);

					// Both sets start out equal, so tapping done right away reports no change.
					phoneNumberSet.clear();
					phoneNumberSetSubscribed.clear();
					for (PhoneEntity entity : entities) {
						phoneNumberSet.add(entity.getPhoneNumber());
						phoneNumberSetSubscribed.add(entity.getPhoneNumber());
					}

					adapter_passenger.notifyDataSetChanged();

					ListView_Help.changeListViewHeight(list_contact);
				}

				btn_subscribe.setEnabled(true);

			}

		};

	}

	/**
	 * Request codes that route onActivityResult to the source that returned the contact.
	 */
	private final int REQUEST_CODE_CONTACT_LIST = 1;
	private final int REQUEST_CODE_CONTACT_RECENTLY = 2;
	private final int REQUEST_CODE_CONTACT_ADD = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data and is ignored.
		if (resultCode == RESULT_OK) {
			PhoneEntity entity = null;
			if (requestCode == REQUEST_CODE_CONTACT_LIST) {
				Uri contactData = data.getData();
				// The picked contact URI yields one contact row. getContactPhone returns null when
				// no number qualifies, and then nothing is added.
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				cursor.moveToFirst();

				entity = getContactPhone(cursor);
				if (entity == null)
					return;

			} else if (requestCode == REQUEST_CODE_CONTACT_RECENTLY) {
				// Both in-app screens return the entity as a Serializable under the same key.
				entity = (PhoneEntity) data
						.getSerializableExtra("bundle_key_data_object");
			} else if (requestCode == REQUEST_CODE_CONTACT_ADD) {
				entity = (PhoneEntity) data
						.getSerializableExtra("bundle_key_data_object");
			}

			// Checks run in order: format, then duplicate, then the cap. A sixth valid, distinct
			// number therefore gets the cap message, because the set already holds five.
			if (!CommonVariable.checkPhoneNumberFormat(entity.getPhoneNumber())) {
				Toast.makeText(mContext, R.string.phone_no_format_error,
						Toast.LENGTH_SHORT).show();
			} else if (phoneNumberSet.contains(entity.getPhoneNumber())) {
				Toast.makeText(mContext, R.string.phone_no_exists,
						Toast.LENGTH_SHORT).show();
			} else if (phoneNumberSet.size() >= 5) {
				Toast.makeText(mContext,
						R.string.subscribe_sms_phone_no_surpass,
						Toast.LENGTH_SHORT).show();
			} else {
				// The number goes into the recent-contacts database as soon as it is accepted,
				// before any submit.
				DataBase_Recent_Contact db = new DataBase_Recent_Contact(
						mContext);
				db.insertContact(entity);
				db.close();

				// The set and the list are updated together, and the adapter's delete handler
				// reverses both.
				phoneNumberSet.add(entity.getPhoneNumber());
				listData.add(entity);
				adapter_passenger.notifyDataSetChanged();

				ListView_Help.changeListViewHeight(list_contact);
			}

		}
	}

	/**
	 * Reads the contact row under the cursor and, if it has phone numbers, walks every Phone row
	 * with that contact id. A number shorter than 11 characters shows an error toast, while each
	 * longer one replaces entity, so with several valid numbers the last one is returned. Returns
	 * null when there is no number or none is long enough.
	 */
	private PhoneEntity getContactPhone(Cursor cursor) {
		PhoneEntity entity = null;
		// 是否有电话号码
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码的cursor;
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			if (phones.moveToFirst()) {
				// 遍历所有的电话号码
				while (!phones.isAfterLast()) {
					int index = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int displayNameIndex = phones
							.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME);
					phones.getInt(typeindex);
					String displayName = phones.getString(displayNameIndex);
					String phoneNumber = phones.getString(index);
					if (phoneNumber.length() < 11) {
						Toast.makeText(mContext,
								R.string.phone_no_format_error,
								Toast.LENGTH_LONG).show();
					} else {
						entity = new PhoneEntity();
						entity.setName(displayName);
						entity.setPhoneNumber(phoneNumber);
					}

					phones.moveToNext();
				}
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		}

		return entity;
	}

	/**
	 * Adapter over the activity's listData; each row's delete button removes its entry from both
	 * listData and phoneNumberSet.
	 */
	private class PhoneAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<PhoneEntity> listData;
		ListView listView;

		public PhoneAdapter(ArrayList<PhoneEntity> listdata, Context context,
				ListView listView) {
			super();
			inflater = LayoutInflater.from(context);
			listData = listdata;
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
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
				convertView = inflater.inflate(R.layout.list_item_add_contact,
						null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.delete = convertView.findViewById(R.id.delete);
				holder.setListener();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PhoneEntity entity = listData.get(position);
			holder.name.setText(entity.getName() == null ? "" : entity
					.getName());
			holder.number.setText(entity.getPhoneNumber());
			// Views are recycled, so the holder's position is refreshed on every bind. The delete
			// listener, installed once per row view, reads it at click time.
			holder.position = position;

			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView number;
			View delete;
			int position = 0;

			public void setListener() {
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The number is read through position before the list removal, because
						// removing from the list first would shift a different entry into that
						// index.
						phoneNumberSet.remove(listData.get(position)
								.getPhoneNumber());
						listData.remove(position);
						notifyDataSetChanged();
						ListView_Help
								.changeListViewHeight(FlightSmsNotification.this.list_contact);
					}
				});
			}

		}
	}

	/**
	 * Joins entries as "name,number;" pairs with a trailing semicolon, e.g. two entries give
	 * "A,n1;B,n2;".
	 */
	private String generateSmsString(ArrayList<PhoneEntity> entities) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < entities.size(); i++) {
			PhoneEntity entity = entities.get(i);
			builder.append(entity.getName() + "," + entity.getPhoneNumber()
					+ ";");
		}
		return builder.toString();
	}
}
