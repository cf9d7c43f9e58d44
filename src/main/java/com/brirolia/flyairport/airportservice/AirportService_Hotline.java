/*
 * Fetches the current airport's airline hotline text, turns it into type and phone pairs and lists
 * them; tapping a row offers its numbers for dialing. It reuses the check-in counter layout,
 * setting its own title and showing the airport name as the subtitle. A BaseDataHandler supplies
 * getData with the token and airport id, and parses through ServerData_Parser for the single field
 * airlineHotline. onParseDataSuccess splits that string and binds the result to HotLine_Adapter.
 * The click listener gets each entity back through the adapter's getItem.
 */
package com.brirolia.flyairport.airportservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirportService_Hotline extends Activity {

    private ListView listView;
    private BaseDataHandler hotlineHandler;
    private LocationInfoEntity lie;
    private ApplicationCrash application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airportservice_checkin_counter);
        init();
    }

    private void init() {
        application = (ApplicationCrash) getApplication();
        lie = application.getLocationInfo();

        ((TextView) findViewById(R.id.title)).setText(R.string.airport_hotline);
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setText(lie.getAirportName());
        subtitle.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        hotlineHandler = new BaseDataHandler(this) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public Map<String, Object> parseResult(String parserContent) {
                ServerData_Parser<String> parser = new ServerData_Parser<String>() {
                    @Override
                    protected String getNewEntity() {
                        return new String();
                    }
                };
                // Only the airlineHotline field is requested. onParseDataSuccess reads it back
                // from the key_response_data map under the same key.
                return parse_Result = parser.parser(parserContent, Arrays.asList("airlineHotline"));
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                String airportId = lie.getAirportId();
                return GetDataMethod.getAirportHotlineContent(token, airportId);
            }

            @Override
            protected void onParseDataSuccess() {
                // entries look like "type:phone1,phone2;type:phone"
                String key = "airlineHotline";
                @SuppressWarnings("unchecked")
                String content = ((HashMap<String, String>) parse_Result
                        .get("key_response_data")).get(key);
                // Trace: "A:1,2;B" splits into "A:1,2" and "B". "B" has no second part and is
                // skipped; "A:1,2" becomes type A with phone "1,2".
                String[] array = content.split(";");
                ArrayList<HotlineEntity> arrayList = new ArrayList<AirportService_Hotline.HotlineEntity>(
                        array.length);
                for (int i = 0; i < array.length; i++) {
                    HotlineEntity entity = new HotlineEntity();
                    String[] values = array[i].split(":");
                    // A part with extra colons, like "A:1:2", keeps only "1" as its phone; the
                    // rest is dropped.
                    if (values == null || values.length < 2) {
                        continue;
                    }
                    entity.type = new String(values[0]);
                    entity.phone = new String(values[1]);
                    arrayList.add(entity);
                }
                // The adapter keeps this list as it is, so rows follow the order of the string.
                HotLine_Adapter adapter = new HotLine_Adapter(mContext, arrayList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
            }
        };
        hotlineHandler.process();
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // getItemAtPosition returns the adapter's getItem result, a HotlineEntity.
            HotlineEntity airlineEntity = (HotlineEntity) parent.getItemAtPosition(position);
            // Each comma-separated number becomes one choice in the dial prompt, which has a fixed
            // title.
            String[] phoneNumbs = airlineEntity.phone.split(",");
            CommonVariable.dialPhone("选择号码", AirportService_Hotline.this, phoneNumbs);
        }
    };

    /**
     * One parsed entry: type is the text before the first colon, and phone holds the
     * comma-separated numbers after it.
     */
    static class HotlineEntity {
        String type;
        String phone;
    }

    public class HotLine_Adapter extends BaseAdapter {

        private List<HotlineEntity> listData;
        private LayoutInflater mInflater;
        private Context mContext;

        public HotLine_Adapter(Context context, List<HotlineEntity> listDatas) {
            mContext = context;
            listData = listDatas;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public HotlineEntity getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up only when a row is inflated; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_hotline,
                        null);
                holder.tv_type = (TextView) convertView
                        .findViewById(R.id.tv_type);
                holder.tv_phoneNum = (TextView) convertView
                        .findViewById(R.id.tv_phonenum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HotlineEntity entity = listData.get(position);
            holder.tv_type.setText(entity.type);
            // Commas become line breaks, so "1,2" shows as two lines.
            holder.tv_phoneNum.setText(entity.phone.replace(",", "\n"));
            return convertView;
        }

        private class ViewHolder {
            TextView tv_type;
            TextView tv_phoneNum;
        }

    }
}
