/*
 * Lists the contacts stored in the recent-contacts database and returns the tapped one to the
 * caller as a RESULT_OK result under bundle_key_data_object. The list is loaded once in init. Each
 * row's delete button removes that contact from both the database and the shown list.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.database.DataBase_Recent_Contact;
import com.brirolia.flyairport.entity.PhoneEntity;
import com.brirolia.flyairport.util.ListView_Help;

import java.util.ArrayList;

public class Flight_Contact_Recent extends Activity {

	private ListView listView;

	private Context mContext;

	ArrayList<PhoneEntity> entities = new ArrayList<PhoneEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_contact_recently);

		init();
	}

	private void init() {
		mContext = this;

		((TextView) findViewById(R.id.title)).setText("最近联系人");
		listView = (ListView) findViewById(R.id.listview);
		DataBase_Recent_Contact db = new DataBase_Recent_Contact(this);
		// The database is read once here and closed right away; each later delete opens a fresh
		// instance.
		entities = db.getContacts();
		db.close();

		PhoneAdapter adapter = new PhoneAdapter(entities, this, listView);
		listView.setAdapter(adapter);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so this is the entity
				// shown in that row.
				PhoneEntity entity = (PhoneEntity) parent
						.getItemAtPosition(position);
				Intent data = new Intent();
				data.putExtra("bundle_key_data_object", entity);
				setResult(RESULT_OK, data);
				finish();
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Same row layout as the subscription screen's adapter, but here deleting a row also removes
	 * the contact from the database.
	 */
	public class PhoneAdapter extends BaseAdapter {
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
			// Unlike the subscription screen's adapter, a null name is passed to setText
			// unchanged.
			holder.name.setText(entity.getName());
			holder.number.setText(entity.getPhoneNumber());
			// Refreshed on each bind because row views are recycled; the delete listener reads it
			// when clicked.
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
						// The entity is taken before listData.remove so that the database removal
						// and the list removal target the same row.
						PhoneEntity entity = listData.get(position);
						DataBase_Recent_Contact db = new DataBase_Recent_Contact(
								mContext);
						db.removeContact(entity);
						db.close();
						listData.remove(position);
						notifyDataSetChanged();
						ListView_Help.changeListViewHeight(listView);
					}
				});
			}
		}
	}

}
