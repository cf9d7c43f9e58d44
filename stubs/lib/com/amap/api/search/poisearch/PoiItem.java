// Stand-in for the AMap search SDK's PoiItem: one place found by PoiSearch.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.LatLonPoint;

public class PoiItem {

	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	PoiItem(LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	/** The place's name. */
	public String getTitle() {
		return title;
	}

	/** The place's address. */
	public String getSnippet() {
		return snippet;
	}
}
