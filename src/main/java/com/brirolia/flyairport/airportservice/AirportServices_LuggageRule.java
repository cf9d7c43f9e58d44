/*
 * Lists airlines with a short baggage-rule summary each, and opens an airline's full rule page
 * when its row is tapped. A BaseDataHandler requests the data with only the user token.
 * parseResult parses the "airLineList" rows into LuggageRuleEntity objects and keeps the map in
 * parse_Result. onParseDataSuccess reads that list back, sets LuggageRule_Adapter and only then
 * attaches the click listener. A tap passes the airline name and rule URL to WebView_Content,
 * which shows the page.
 */
package com.brirolia.flyairport.airportservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行李规定
 * 
 */
public class AirportServices_LuggageRule extends Activity {
  private ListView listView;
  private BaseDataHandler luggageHandler;
  /**
   * Held as a field so it exists before data arrives; getItemAtPosition returns the adapter's
   * LuggageRuleEntity for the tapped row.
   */
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      LuggageRuleEntity entity = (LuggageRuleEntity) parent.getItemAtPosition(position);

      Intent webView = new Intent(AirportServices_LuggageRule.this, WebView_Content.class);
      // false hides WebView_Content's airport subtitle; without this extra it defaults to true and
      // shows the airport name.
      webView.putExtra(WebView_Content.KEY_SUBTITLE, false);
      webView.putExtra(WebView_Content.KEY_TITLE, entity.getAirlineName());
      // The rule URL is passed exactly as the entity holds it, and WebView_Content loads it as
      // given.
      webView.putExtra(WebView_Content.KEY_URL, entity.getRuleUrl());
      startActivity(webView);

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reuses the check-in counter layout, so the same title and list view ids are found in init.
    setContentView(R.layout.airportservice_checkin_counter);

    init();
  }

  private void init() {
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(R.string.checkin_counter);

    listView = (ListView) findViewById(R.id.listview);

    // This second setText is the one that stays, so the title shows the luggage-rule text.
    title.setText(R.string.luggage_rule);
    luggageHandler = new BaseDataHandler(this) {
      @Override
      public Map<String, Object> parseResult(String parserContent) {
        // Rows come from the "airLineList" field, one LuggageRuleEntity per entry via
        // getNewEntity; the map is stored in parse_Result for onParseDataSuccess.
        parse_Result =
            new ServerData_Parser<LuggageRuleEntity>() {
              @Override
              protected LuggageRuleEntity getNewEntity() {
                return new LuggageRuleEntity();
              }
            }.parser(parserContent, true, "airLineList");

        return parse_Result;
      }

      @Override
      public Map<String, Object> getData() {
        String token = CommonVariable.getToken(mContext);
        // Only the token is sent; unlike the check-in request, no airport id is included.
        return GetDataMethod.getAirlineLuggageRule(token);
      }

      @Override
      protected void onParseDataSuccess() {
        // The cast relies on the parser having stored an ArrayList of LuggageRuleEntity under this
        // key.
        ArrayList<LuggageRuleEntity> arrayList =
            (ArrayList<LuggageRuleEntity>) parse_Result.get("key_response_data");

        LuggageRule_Adapter adapter = new LuggageRule_Adapter(mContext, arrayList);

        listView.setAdapter(adapter);

        // Attached after the adapter, so a tap can only reach a row that holds parsed data.
        listView.setOnItemClickListener(itemClickListener);
      }

    };

    luggageHandler.process();

  }


  /**
   * One parsed airline entry: ruleUrl and airlineName feed the tap, while airlineName, airlineCode
   * and rulesSummary feed the row.
   */
  class LuggageRuleEntity {
    int airlineId;
    String airlineName;
    String shortName;
    String airlineCode;
    String pinYin;
    String shortPinYin;
    String hotline;
    String ruleUrl;
    String rulesSummary;
    int orderNumber;

    public int getAirlineId() {
      return airlineId;
    }

    /**
     * The id arrives as text: "12" stores 12, while null or non-numeric text throws
     * NumberFormatException.
     */
    public void setAirlineId(String airlineId) {
      this.airlineId = Integer.parseInt(airlineId);
    }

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

    public String getHotline() {
      return hotline;
    }

    public void setHotline(String hotline) {
      this.hotline = hotline;
    }

    public String getRuleUrl() {
      return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
      this.ruleUrl = ruleUrl;
    }

    public String getRulesSummary() {
      return rulesSummary;
    }

    public void setRulesSummary(String rulesSummary) {
      this.rulesSummary = rulesSummary;
    }

    public int getOrderNumber() {
      return orderNumber;
    }

    /**
     * Parsed the same way as airlineId, so it fails the same way on non-numeric text.
     */
    public void setOrderNumber(String orderNumber) {
      this.orderNumber = Integer.parseInt(orderNumber);
    }

  }

  /**
   * Binds the parsed list to rows; getItem is what the click listener receives through
   * getItemAtPosition.
   */
  public class LuggageRule_Adapter extends BaseAdapter {
    private Context mContext;
    private List<LuggageRuleEntity> listData;
    private LayoutInflater mInflater;
    private String packageName;

    public LuggageRule_Adapter(Context context, List<LuggageRuleEntity> listDatas) {
      mContext = context;
      listData = listDatas;
      mInflater = LayoutInflater.from(context);
      packageName = context.getPackageName();
    }

    @Override
    public int getCount() {
      return listData.size();
    }

    @Override
    public LuggageRuleEntity getItem(int position) {
      return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A row is inflated only when no recycled view is offered; later calls reuse the ViewHolder
      // stored as the tag.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.list_item_luggage_rule, null);
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        holder.tv_airline = (TextView) convertView.findViewById(R.id.airline);
        holder.tv_luggge_rule = (TextView) convertView.findViewById(R.id.tv_luggage_rule);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      LuggageRuleEntity entity = listData.get(position);
      // The lowercased code picks the drawable: "AB" looks up the package name followed by
      // ":drawable/company_icon_ab". A null code throws here.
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

      // Both texts are set on every call, so a recycled row never keeps the previous airline's
      // text.
      holder.tv_airline.setText(entity.getAirlineName());
      holder.tv_luggge_rule.setText(entity.getRulesSummary());
      return convertView;
    }

    private class ViewHolder {
      ImageView thumbnail;
      TextView tv_airline, tv_luggge_rule;
    }

  }
}
