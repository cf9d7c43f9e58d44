/*
 * Hosts three fragments, a route guidance view and bus and subway traffic views, inside a CardView
 * that flips between them with applyRotation. The listener callbacks pass in the fragment now in
 * front, swap in the target, change the footer logo and record the target in lastFragment. The bus
 * and subway fragments are created once in init and reused on every switch. The back key goes to
 * the route guidance fragment first whenever it is in front.
 */
package com.brirolia.flyairport.routeguide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.util.CardView;

public class RouteGuidanceMainActivity extends FragmentActivity implements RouteGuidanceActionListener{

	private Context mContext;
	
	/**
	 * Fragment currently in front; onKeyDown reads it.
	 */
	private Fragment lastFragment;
	private BaseAirportTrafficActivity busFragment;
	private BaseAirportTrafficActivity subwayFragment;
	private RouteGuidance routeGuidanceFragment;
	private CardView container;
	private int type;
	private final int REQUEST_CODE_SINGIN = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flightquery_subscribe);
    	
    	init();
    }

	@Override
	public void onToRouteGuidanceBus(final Fragment frontFragment) {
		container.applyRotation(getSupportFragmentManager().beginTransaction(), frontFragment, busFragment);
		container.setFooterImage(R.drawable.powered_by_fulai);
		lastFragment = busFragment;
	}


	@Override
	public void onToRouteGuidanceSub( final Fragment frontFragment) {
		container.applyRotation(getSupportFragmentManager().beginTransaction(), frontFragment, subwayFragment);
		container.setFooterImage(R.drawable.powered_by_fulai);
		lastFragment = subwayFragment;
	}
	
	@Override
	public void onToRouteGuidanceMain(final Fragment frontFragment) {
		container.applyRotation(getSupportFragmentManager().beginTransaction(), frontFragment, routeGuidanceFragment);
		container.setFooterImage(R.drawable.powered_by_amap);
		lastFragment = routeGuidanceFragment;
	}
	
	
	private void init(){
		mContext = this;
		
		container = (CardView) findViewById(R.id.cardview);
		container.setFooterImage(R.drawable.powered_by_amap);
		busFragment = new BaseAirportTrafficActivity(BaseAirportTrafficActivity.TYPE_BUS);
		subwayFragment = new BaseAirportTrafficActivity(BaseAirportTrafficActivity.TYPE_SUBWAY);
		routeGuidanceFragment = new RouteGuidance();
		lastFragment = routeGuidanceFragment;
		
		// Only the route guidance fragment is added at start; the others enter later through
		// applyRotation.
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.cardview, routeGuidanceFragment);
		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back goes to the route guidance fragment only while it is in front; if that fragment
			// returns true the event is consumed, otherwise the default handling runs.
			if (lastFragment.equals(routeGuidanceFragment)) {
				if(routeGuidanceFragment.onKeyDown(keyCode, event))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
