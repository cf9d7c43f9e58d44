/*
 * Lists the current airport's services in two lists and opens a detail screen for the entry
 * tapped. An anonymous BaseDataHandler, started by process(), supplies two methods: getData
 * requests the services for the stored airport id with the session token, and parseResult hands
 * the response to a fresh ServicesParser. onParseDataSuccess then fills baseList and servicesList
 * and builds one adapter per list. The click listeners read those same fields by position, so
 * adapter rows must keep list order. Base entries route by their numeric type to a native screen;
 * service entries open a web page with their name and URL.
 */
package com.brirolia.flyairport.airportservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.SimpleList_Adapter;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.entity.SetEntityValue_By_Reflect;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.util.ListView_Help;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportService extends Activity {

    private ListView listViewBaseServices, listViewServices;
    private LocationInfoEntity lie;
    private BaseDataHandler airportServiceHandler;
    private ArrayList<AirportServicesEntity> baseList, servicesList;
    /**
     * Icons are handed out in turn by position and wrap round when a list is longer than the
     * array.
     */
    private int[] imageResources_base = new int[]{
            R.drawable.list_icon_checkin_counter,
            R.drawable.list_icon_phone,
            R.drawable.list_icon_luggage_rule};

    private int[] imageResources_service = new int[]{
            R.drawable.list_icon_electronic_bus,
            R.drawable.list_icon_boarding_car,
            R.drawable.list_icon_luggage,
            R.drawable.list_icon_special_service,
            R.drawable.list_icon_metting_apply};

    private ApplicationCrash application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airportservice);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title)).setText(R.string.airport_services);
        listViewBaseServices = (ListView) findViewById(R.id.list_first);
        listViewServices = (ListView) findViewById(R.id.list_second);

        application = (ApplicationCrash) getApplication();
        // The airport id is read from this object later, when the handler fetches data.
        lie = application.getLocationInfo();

        airportServiceHandler = new BaseDataHandler(this) {
            @Override
            public Map<String, Object> parseResult(String parserContent) {
                ServicesParser parser = new ServicesParser();
                // The map is also stored in the handler's parse_Result, which onParseDataSuccess
                // reads.
                return parse_Result = parser.parser(parserContent);
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                String airportId = lie.getAirportId();
                return GetDataMethod.getAirportServices(token, airportId);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onParseDataSuccess() {
                // The parser puts key_response_data only when the response code was 000000. The
                // map holds both lists under the parser's BASE_SERVICES and SERVICES keys.
                HashMap<String, Object> result = (HashMap<String, Object>) parse_Result
                        .get("key_response_data");
                baseList = (ArrayList<AirportServicesEntity>) result.get(ServicesParser.BASE_SERVICES);
                servicesList = (ArrayList<AirportServicesEntity>) result.get(ServicesParser.SERVICES);
                // A missing or empty list hides its ListView instead of showing it empty.
                if (baseList != null && baseList.size() > 0) {
                    int count = baseList.size();
                    int[] imageResources = new int[count];
                    String[] titleResources = new String[count];
                    for (int i = 0; i < baseList.size(); i++) {
                        // With three base icons, the fourth entry (index 3) wraps to the first
                        // icon, since 3 % 3 = 0.
                        imageResources[i] = imageResources_base[i % imageResources_base.length];
                        titleResources[i] = baseList.get(i).servicesName;
                    }
                    SimpleList_Adapter adapter = new SimpleList_Adapter(mContext,
                            imageResources, titleResources);
                    listViewBaseServices.setAdapter(adapter);
                    listViewBaseServices.setOnItemClickListener(baseServicesListener);
                    listViewBaseServices.setVisibility(View.VISIBLE);
                    ListView_Help.changeListViewHeight(listViewBaseServices);
                } else {
                    // Hidden here, so a reload that returns no base services also removes the
                    // earlier rows from view.
                    listViewBaseServices.setVisibility(View.GONE);
                }
                if (servicesList != null && servicesList.size() > 0) {
                    int count = servicesList.size();
                    int[] imageResources = new int[count];
                    String[] titleResources = new String[count];
                    for (int i = 0; i < servicesList.size(); i++) {
                        // With five service icons, index 7 gets 7 % 5 = 2, the third icon.
                        imageResources[i] = imageResources_service[i % imageResources_service.length];
                        titleResources[i] = servicesList.get(i).servicesName;
                    }
                    SimpleList_Adapter adapter = new SimpleList_Adapter(mContext,
                            imageResources, titleResources);
                    listViewServices.setAdapter(adapter);
                    listViewServices.setOnItemClickListener(servicesListener);
                    listViewServices.setVisibility(View.VISIBLE);
                    ListView_Help.changeListViewHeight(listViewServices);
                } else {
                    listViewServices.setVisibility(View.GONE);
                }
            }
        };
        airportServiceHandler.process();
    }

    AdapterView.OnItemClickListener baseServicesListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            // The position indexes baseList directly, because the adapter's titles were built from
            // it in the same order.
            AirportServicesEntity entity = baseList.get(pos);
            // typeName picks the screen: 1 is check-in counters, 2 the hotline and 3 the luggage
            // rules. Any other number, text that is not a number, or null does nothing.
            int type;
            try {
                type = Integer.parseInt(entity.getTypeName());
            } catch (NumberFormatException e) {
                return;
            }
            switch (type) {
                case 1:
                    Intent checkIn = new Intent(AirportService.this,
                            AirportServices_CheckIn_Counter.class);
                    startActivity(checkIn);
                    break;

                case 2:
                    Intent hotline = new Intent(AirportService.this,
                            AirportService_Hotline.class);
                    startActivity(hotline);
                    break;

                case 3:
                    Intent luggage = new Intent(AirportService.this,
                            AirportServices_LuggageRule.class);
                    startActivity(luggage);
                    break;

                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener servicesListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            // The position maps into servicesList the same way; the name becomes the web screen's
            // title and servicesUrl its address, both passed as given.
            AirportServicesEntity entity = servicesList.get(pos);
            Intent webView = new Intent(AirportService.this,
                    WebView_Content.class);
            webView.putExtra(WebView_Content.KEY_TITLE,
                    entity.getServicesName());
            webView.putExtra(WebView_Content.KEY_URL, entity.getServicesUrl());
            startActivity(webView);
        }
    };

    /**
     * One service entry. The parser fills it from a JSON object; the screen reads name, type and
     * URL.
     */
    static class AirportServicesEntity implements Parcelable {

        String servicesName;
        String typeName;
        String servicesUrl;

        public String getServicesName() {
            return servicesName;
        }

        public void setServicesName(String servicesName) {
            this.servicesName = servicesName;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getServicesUrl() {
            return servicesUrl;
        }

        public void setServicesUrl(String servicesUrl) {
            this.servicesUrl = servicesUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel strings are read back by position, so the order name, type, URL must match
            // the reads in CREATOR.
            dest.writeString(servicesName);
            dest.writeString(typeName);
            dest.writeString(servicesUrl);
        }

        public static final Creator<AirportServicesEntity> CREATOR = new Creator<AirportServicesEntity>() {

            @Override
            public AirportServicesEntity createFromParcel(Parcel source) {
                AirportServicesEntity entity = new AirportServicesEntity();
                entity.servicesName = source.readString();
                entity.typeName = source.readString();
                entity.servicesUrl = source.readString();
                return entity;
            }

            @Override
            public AirportServicesEntity[] newArray(int size) {
                return new AirportServicesEntity[size];
            }
        };
    }

    static class ServicesParser {

        private final String RSPCODE = "rspCode";
        private final String RSPMSG = "rspMsg";
        public static final String BASE_SERVICES = "baseServices";
        public static final String SERVICES = "services";

        /**
         * One result map per parser instance, never cleared; parseResult creates a new parser for
         * each response, so keys from different responses do not mix.
         */
        private Map<String, Object> result = new HashMap<String, Object>();

        ServicesParser() {
        }

        public Map<String, Object> parser(String parseString) {
            try {
                // A missing rspCode or rspMsg, or a missing array on success, throws JSONException
                // and marks the parse as error. Keys already put stay in the map.
                JSONObject jsonMain = new JSONObject(parseString);

                String respCode = jsonMain.getString(RSPCODE);
                String respMsg = jsonMain.getString(RSPMSG);
                result.put("key_response_code", respCode);
                result.put("key_response_msg", respMsg);

                // Any other code still ends with key_parse_result set to success, but without
                // key_response_data.
                if (respCode.equals("000000")) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    JSONArray baseSerives = jsonMain.getJSONArray(BASE_SERVICES);
                    ArrayList<AirportServicesEntity> baseList = parseList(baseSerives);
                    JSONArray services = jsonMain.getJSONArray(SERVICES);
                    ArrayList<AirportServicesEntity> servicesList = parseList(services);
                    data.put(BASE_SERVICES, baseList);
                    data.put(SERVICES, servicesList);
                    result.put("key_response_data", data);
                }
                result.put("key_parse_result", "success");
            } catch (JSONException e) {
                e.printStackTrace();
                result.put("key_parse_result", "error");
            }
            return result;
        }

        private ArrayList<AirportServicesEntity> parseList(JSONArray jsonArray) {
            int length = jsonArray.length();
            ArrayList<AirportServicesEntity> arrayList = new ArrayList<AirportService.AirportServicesEntity>(
                    length);
            JSONObject jsonObject;
            for (int i = 0; i < length; i++) {
                // The entity is added before it is filled. An element that is not an object
                // therefore leaves an empty entity in its slot, and later positions stay aligned
                // with the JSON array.
                AirportServicesEntity t = new AirportServicesEntity();
                arrayList.add(t);
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    SetEntityValue_By_Reflect.setEntityValue(jsonObject, t);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return arrayList;
        }
    }
}
