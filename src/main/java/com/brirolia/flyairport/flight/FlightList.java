/*
 * Lists the flights passed in the intent, in the order received, and on request in airline order.
 * Two ListViews share the layout; the two order buttons act as tabs, with exactly one selected,
 * and each shows its own list and hides the other. The airline-sorted copy and its adapter are
 * built on the first switch and reused after that. Tapping a row in either list opens
 * FlightInfoDetail for that flight.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.FlightList_Adapter;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.entity.FlightEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FlightList extends Activity {
    private Context mContext;
    // 标题
    private TextView tv_title;
    private Button btn_order_time;// 按时间排序
    private View btn_order_name;// 按航空公司排序
    private View btn_current;// 当前被点击的排序方式
    // 航班列表
    private ListView list_time;// 按时间排序的航班列表
    private ListView list_name;// 按航空公司排序的航班列表
    private FlightList_Adapter adapter_time;// 按时间排序的航班列表 Adapter
    private FlightList_Adapter adapter_name;// 按航空公司排序的航班列表 Adapter
    private ArrayList<FlightEntity> listData_time;
    private ArrayList<FlightEntity> listData_companyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_list);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mContext = this;

        tv_title = (TextView) findViewById(R.id.title);
        btn_order_time = (Button) findViewById(R.id.order_by_time);
        btn_order_name = findViewById(R.id.order_by_name);

        // The time tab starts out selected, so the performClick at the end of init returns at once
        // and only confirms the default view.
        btn_current = btn_order_time;
        btn_current.setSelected(true);

        list_time = (ListView) findViewById(R.id.list_time);
        list_name = (ListView) findViewById(R.id.list_name);

        Bundle bundle = getIntent().getExtras();
        // These flights are shown in the order received; nothing in this class re-sorts them by
        // time.
        listData_time = bundle.getParcelableArrayList("bundle_key_data_object");

        tv_title.setText("航班列表");

        // The subtitle shows only the first flight's date, and is skipped for a null or empty
        // list.
        if (listData_time != null && listData_time.size() > 0) {
            FlightEntity flightEntity = listData_time.get(0);
            Date flightDate = flightEntity.getFlightDate();
            TextView subTitle = (TextView) findViewById(R.id.subtitle);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(CommonVariable.getSubTitle(flightDate));
        }

        // Listeners must be attached before the performClick below, or that click would have no
        // handler.
        setListener();

        adapter_time = new FlightList_Adapter(mContext, listData_time);
        list_time.setAdapter(adapter_time);
        list_time.setOnItemClickListener(itemClickListener);

        // 按时间排序
        btn_order_time.performClick();

    }

    /**
     * 设置监听事件
     */
    protected void setListener() {
        // 按时间排序
        btn_order_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing.
                if (btn_current == btn_order_time) {
                    return;
                }

                // 排他思想
                btn_current.setSelected(false);
                // The old tab is deselected first, so only one tab is ever marked selected.
                btn_current = btn_order_time;
                btn_current.setSelected(true);

                list_name.setVisibility(View.GONE);
                list_time.setVisibility(View.VISIBLE);
            }
        });

        // 按航空公司排序
        btn_order_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_current == btn_order_name) {
                    return;
                }

                // 排他思想
                btn_current.setSelected(false);
                btn_current = btn_order_name;
                btn_current.setSelected(true);

                // 按航空公司排序再显示
                if (listData_companyName == null) {
                    // Sorted on a copy, so listData_time and adapter_time keep the received order.
                    // Collections.sort is stable, so flights of the same airline keep their
                    // received order too.
                    listData_companyName = new ArrayList<FlightEntity>(listData_time);
                    Collections.sort(listData_companyName, new FlightComparatorCompanyName());
                    adapter_name = new FlightList_Adapter(mContext, listData_companyName);
                    list_name.setAdapter(adapter_name);
                    list_name.setOnItemClickListener(itemClickListener);
                }

                list_time.setVisibility(View.GONE);
                list_name.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 单击ItemClickListener
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the list that was clicked, so the position maps to the right
            // flight in either ordering.
            FlightEntity selectedEntity = (FlightEntity) parent.getItemAtPosition(position);
            Intent detail = new Intent(mContext, FlightInfoDetail.class);
            detail.putExtra("bundle_key_data_object", selectedEntity);
            startActivity(detail);
        }
    };

    /**
     * 按航空公司升序
     *
     */
    class FlightComparatorCompanyName implements Comparator<FlightEntity> {

        @Override
        public int compare(FlightEntity lhs, FlightEntity rhs) {
            // Compares airline values with compareTo, giving ascending order.
            return lhs.getAirLine().compareTo(rhs.getAirLine());
        }
    }

}
