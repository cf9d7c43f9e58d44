/*
 * Hosts the flight query, followed flights and speech query fragments in one CardView container
 * and implements FlightActionListener to switch among them with container.applyRotation. The
 * subscription screen needs a login, so onToSubscribe remembers the fragment it started from,
 * opens Login, and repeats the switch from that fragment when login returns RESULT_OK.
 */
package com.brirolia.flyairport.flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.CardView;

/**
 * 航班动态查询界面
 */
public class FlightQuery_Subscribe extends FragmentActivity implements
		FlightActionListener {
	private FlightQuery flightQuery;

	private CardView container;

	private Context mContext;

	// 语音查询Fragment
	private SpeechRecognitionMain speechQuery;

	private MyFlightSubscribe subscribe;

	/**
	 * 标记上一次的加载界面
	 */
	private Fragment subsribeFrom = null;

	private final int REQUEST_CODE_SINGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightquery_subscribe);
		init();
	}

	private void init() {
		mContext = FlightQuery_Subscribe.this;

		container = (CardView) findViewById(R.id.cardview);

		flightQuery = new FlightQuery();
		// All three fragments are created once and reused. Only flightQuery is added here, unless
		// a recreated activity already got its shown fragment back; the others are swapped in
		// through container.applyRotation.
		subscribe = new MyFlightSubscribe();
		speechQuery = new SpeechRecognitionMain();

		if (getSupportFragmentManager().findFragmentById(R.id.cardview) == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.cardview, flightQuery);
			transaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first lets the activity pass results for requests a fragment started on to
		// that fragment.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SINGIN && resultCode == RESULT_OK) {
			onToSubscribe(subsribeFrom);
		}
	}

	@Override
	public void onToSubscribe(Fragment from) {
		// Saved before the login check so the retry after login rotates from the right fragment.
		subsribeFrom = from;

		// 未登录，转入登录界面
		if (!CommonVariable.isLogin(mContext)) {
			Intent signIn = new Intent(mContext, Login.class);
			startActivityForResult(signIn, REQUEST_CODE_SINGIN);
		} else {
			// 转入我关注的航班界面

			container.applyRotation(getSupportFragmentManager()
					.beginTransaction(), from, subscribe);
		}
	}

	@Override
	public void onToFlightQuery(Fragment from) {
		container.applyRotation(getSupportFragmentManager().beginTransaction(),
				from, flightQuery);
	}

	@Override
	public void onToSpeechQuery(Fragment from) {
		container.applyRotation(getSupportFragmentManager().beginTransaction(),
				from, speechQuery);
	}
}
