/*
 * Shows one transit line that the launching intent passes in: its name with endpoints, first and
 * last times, interval, ticket price, and its stops joined by "--". If no entity is attached, the
 * activity finishes at once. The phone button dials a single number directly or offers a chooser
 * through CommonVariable.dialPhone when the tel string holds several comma-separated numbers. The
 * button is hidden when that string is empty.
 */
package com.brirolia.flyairport.routeguide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.entity.AirportTrafficEntity;

/**地铁和机场大巴的共有详细界面*/
public class BaseAirportTrafficDetailActivity extends Activity{

	private TextView lineName;
	private TextView priceTop;
	private TextView firstTimeTop;
	private TextView firstTimeBottom;
	private TextView lastTimeTop;
	private TextView lastTimeBottom;
	private TextView priceBottom;
	private TextView intervalTime;
	private TextView passByStops;
	private Button phoneBtn;
	private TextView ticketPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}

	void init(){

		// The layout must be set before the findViewById calls below can resolve.
		setContentView(R.layout.base_airport_traffic_detail);
		
		lineName = (TextView) findViewById(R.id.base_airport_traffic_detail_linename);
		priceTop = (TextView) findViewById(R.id.base_airport_traffic_detail_price);
		firstTimeTop = (TextView) findViewById(R.id.base_airport_traffic_detail_firsttime);
		lastTimeTop = (TextView) findViewById(R.id.base_airport_traffic_detail_lasttime);
		intervalTime = (TextView) findViewById(R.id.base_airport_traffic_detail_more_intervaltime);
		passByStops = (TextView) findViewById(R.id.base_airport_traffic_detail_more_passbystops);
		phoneBtn = (Button)findViewById(R.id.base_airport_traffic_detail_more_phonebtn);
		ticketPrice = (TextView) findViewById(R.id.base_airport_traffic_detail_more_ticketPrice);
		TextView title = (TextView) findViewById(R.id.title);
		
		Intent intent = getIntent();
		// Must use the same key the list fragment uses when it starts this activity.
		final AirportTrafficEntity ate = (AirportTrafficEntity)intent.getParcelableExtra("bundle_key_data_object");
		if (ate == null) {
			finish();
			return;
		}
		phoneBtn.setText("电话咨询");
		phoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, "111,222" gives two entries and opens the chooser, while "111"
				// gives one and goes straight to the dialer.
				String[] numList = ate.getTel().split(",");
				if (numList.length > 1) {
					CommonVariable.dialPhone("选择号码", BaseAirportTrafficDetailActivity.this, numList);
				}else if (numList.length == 1) {
//					获取电话服务  
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
									+ numList[0]));
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					startActivity(intent);
				}
			}
		});
		String titleStr = intent.getStringExtra("traffic_type");
		// A missing extra leaves the title blank.
		if (titleStr == null) {
			title.setText("");
		}else {
			title.setText(titleStr);
		}
		
		ticketPrice.setText(ate.getTicketPrice());
		lineName.setText(ate.getName() + "("
				+ ate.getStartPoint() + "---"
				+ ate.getEndPoint() + ")");
		firstTimeTop.setText("首班 " + ate.getFirstTime());
		lastTimeTop.setText("末班  " + ate.getLastTime());
		intervalTime.setText(ate.getIntervalTime());
		
		StringBuffer sb = new StringBuffer();
		// For example, "A,B,C" is shown as "A--B--C".
		String[] stops = ate.getMidwayPoint().split(",");
		for (int i = 0; i < stops.length; i++) {
			if (i > 0) {
				sb.append("--");
			}
			sb.append(stops[i]);
		}
		passByStops.setText(sb);
		
		// Hides the button when there is no number; the listener above is already set but cannot
		// be tapped while the button is hidden.
		if (ate.getTel().length() <= 0) {
			phoneBtn.setVisibility(View.GONE);
		}
	}
}
