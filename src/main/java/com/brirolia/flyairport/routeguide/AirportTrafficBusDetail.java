/*
 * Detail screen for a tapped bus or subway line; setup comes from the base detail activity.
 */
package com.brirolia.flyairport.routeguide;

import android.os.Bundle;

public class AirportTrafficBusDetail extends BaseAirportTrafficDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
