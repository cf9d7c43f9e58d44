// Stand-in for the AMap search SDK's Geocoder; the app only constructs it.
package com.amap.api.search.geocoder;

import android.content.Context;

public class Geocoder {

	public Geocoder(Context context) {
	}
}
