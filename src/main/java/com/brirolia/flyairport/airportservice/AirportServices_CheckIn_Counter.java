/*
 * Shows the check-in counters of the current airport as a list. The airport comes from the
 * application's location info, and a BaseDataHandler requests the counter data with the user token
 * and that airport's id. parseResult stores its parsed map in the handler's parse_Result field,
 * and onParseDataSuccess reads the same map back under "key_response_data" to build
 * CheckIn_Adapter, so the list is filled only after parsing has run. Each row shows an airline
 * icon looked up by airline code, plus the airline name, terminal and counter text.
 */
package com.brirolia.flyairport.airportservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

/**
 * 值机柜台
 * 
 */
public class AirportServices_CheckIn_Counter extends Activity {
  private ListView listView;
  private ApplicationCrash application;
  private BaseDataHandler checkInHandler;
  /**
   * Read once in init: its airport name fills the subtitle, and getData later reads its airport id
   * for the request.
   */
  private LocationInfoEntity lie;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.airportservice_checkin_counter);

    init();
  }

  private void init() {
    application = (ApplicationCrash) getApplication();
    lie = application.getLocationInfo();

    ((TextView) findViewById(R.id.title)).setText(R.string.checkin_counter);
    TextView subtitle = (TextView) findViewById(R.id.subtitle);
    subtitle.setText(lie.getAirportName());
    subtitle.setVisibility(View.VISIBLE);

    listView = (ListView) findViewById(R.id.listview);

    checkInHandler = new BaseDataHandler(this) {
      @Override
      public Map<String, Object> parseResult(String parserContent) {
        // The parser takes its rows from the "airLineList" field and builds one
        // CheckInCounterEntity per entry through getNewEntity; the map is kept in parse_Result so
        // onParseDataSuccess can read it.
        parse_Result =
            new ServerData_Parser<CheckInCounterEntity>() {
              @Override
              protected CheckInCounterEntity getNewEntity() {
                return new CheckInCounterEntity();
              }
            }.parser(parserContent, true, "airLineList");

        return parse_Result;
      }

      @Override
      public Map<String, Object> getData() {
        String token = CommonVariable.getToken(mContext);
        String airportId = lie.getAirportId();
        return GetDataMethod.getCheckInCounter(token, airportId);
      }

      @Override
      protected void onParseDataSuccess() {
        // This is the list the parser stored; the cast relies on it being an ArrayList of
        // CheckInCounterEntity.
        ArrayList<CheckInCounterEntity> arrayList =
            (ArrayList<CheckInCounterEntity>) parse_Result.get("key_response_data");

        // The adapter keeps this list itself, not a copy, so its rows are exactly the parsed
        // entries.
        CheckIn_Adapter adapter = new CheckIn_Adapter(mContext, arrayList);

        listView.setAdapter(adapter);
      }

    };

    // Starts the handler; the list view stays empty until onParseDataSuccess sets an adapter.
    checkInHandler.process();

  }


  /**
   * One parsed check-in row; every field keeps its default (null or 0) until a setter runs.
   */
  class CheckInCounterEntity {
    String airlineName;
    String shortName;
    String airlineCode;
    String pinYin;
    String shortPinYin;
    String terminal;
    String checkInCounter;
    int orderNumber;

    public String getAirlineName() {
      return airlineName;
    }

    public void setAirlineName(String airlineName) {
      this.airlineName = airlineName;
    }

    public String getShortName() {
      return shortName;
    }

    public void setShortName(String shortName) {
      this.shortName = shortName;
    }

    public String getAirlineCode() {
      return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
      this.airlineCode = airlineCode;
    }

    public String getPinYin() {
      return pinYin;
    }

    public void setPinYin(String pinYin) {
      this.pinYin = pinYin;
    }

    public String getShortPinYin() {
      return shortPinYin;
    }

    public void setShortPinYin(String shortPinYin) {
      this.shortPinYin = shortPinYin;
    }

    public String getTerminal() {
      return terminal;
    }

    public void setTerminal(String terminal) {
      this.terminal = terminal;
    }

    public String getCheckInCounter() {
      return checkInCounter;
    }

    public void setCheckInCounter(String checkInCounter) {
      this.checkInCounter = checkInCounter;
    }

    public int getOrderNumber() {
      return orderNumber;
    }

    /**
     * The order number arrives as text and is parsed here: "3" stores 3, while null or non-numeric
     * text throws NumberFormatException.
     */
    public void setOrderNumber(String orderNumber) {
      this.orderNumber = Integer.parseInt(orderNumber);
    }

  }

  /**
   * Binds a fixed list of entities to rows; item ids are simply the row positions.
   */
  public class CheckIn_Adapter extends BaseAdapter {
    private Context mContext;
    private List<CheckInCounterEntity> listData;
    private LayoutInflater mInflater;
    private String packageName;

    public CheckIn_Adapter(Context context, List<CheckInCounterEntity> listDatas) {
      mContext = context;
      listData = listDatas;
      mInflater = LayoutInflater.from(context);
      // Cached so each row can build a full resource name for getIdentifier without asking the
      // context again.
      packageName = context.getPackageName();
    }

    @Override
    public int getCount() {
      return listData.size();
    }

    @Override
    public CheckInCounterEntity getItem(int position) {
      return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A row is inflated only when no recycled view is offered; the ViewHolder kept as the tag
      // spares the findViewById calls on reuse.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.list_item_checkin_counter, null);
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        holder.tv_airline = (TextView) convertView.findViewById(R.id.airline);
        holder.tv_terminal = (TextView) convertView.findViewById(R.id.airport_terminal);
        holder.tv_checkin_counter = (TextView) convertView.findViewById(R.id.tv_checkin_counter);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      CheckInCounterEntity entity = listData.get(position);
      // The lowercased code picks the drawable: code "AB" becomes "ab", and the name looked up is
      // the package name followed by ":drawable/company_icon_ab". A null code throws here.
      String flightCompany_twoCode = entity.getAirlineCode().toLowerCase();

      int indentify =
          mContext.getResources().getIdentifier(
              packageName + ":drawable/company_icon_" + flightCompany_twoCode, null, null);

      // getIdentifier returns 0 when no such drawable exists, and then the thumbnail is
      // cleared, as a reused row may still show another airline's icon.
      if (indentify > 0) {
        holder.thumbnail.setImageResource(indentify);
      } else {
        holder.thumbnail.setImageDrawable(null);
      }

      // All three texts are set on every call, so a reused row never keeps text from the airline
      // it showed before.
      holder.tv_airline.setText(entity.getAirlineName());
      holder.tv_terminal.setText(entity.getTerminal());
      holder.tv_checkin_counter.setText(entity.getCheckInCounter());
      return convertView;
    }

    private class ViewHolder {
      ImageView thumbnail;
      TextView tv_airline, tv_terminal, tv_checkin_counter;
    }

  }
}
