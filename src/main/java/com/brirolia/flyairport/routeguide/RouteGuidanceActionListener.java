/*
 * Callbacks the host activity implements to switch among subway, bus and main guidance.
 */
package com.brirolia.flyairport.routeguide;

import android.support.v4.app.Fragment;

public interface RouteGuidanceActionListener {

	void onToRouteGuidanceSub(Fragment frag);
	void onToRouteGuidanceBus(Fragment frag);
	void onToRouteGuidanceMain(Fragment frag);
	
}
