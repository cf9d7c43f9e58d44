// Stand-in for the AMap search SDK's PoiSearch. The remote search service can't be had, so the search
// runs on the stand-in's data file (com.amap.api.search.core.LocalData): places of the query's city
// whose name contains the keyword, those starting with it first.
package com.amap.api.search.poisearch;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LocalData;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	/** keyword, category (not used by the stand-in's data) and city code, e.g. "010". */
	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}
	}

	private final Query query;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	/** Blocking search; call it off the main thread. */
	public PoiPagedResult searchPOI() throws AMapException {
		if (query == null || query.keyword == null || query.keyword.trim().length() == 0) {
			throw new AMapException("empty keyword");
		}
		String keyword = query.keyword.trim().toLowerCase();
		List<PoiItem> starting = new ArrayList<PoiItem>();
		List<PoiItem> containing = new ArrayList<PoiItem>();
		for (LocalData.Place place : LocalData.load().places) {
			if (query.city != null && query.city.length() > 0 && !query.city.equals(place.city)) {
				continue;
			}
			String name = place.name.toLowerCase();
			if (name.startsWith(keyword)) {
				starting.add(new PoiItem(place.point, place.name, place.address));
			} else if (name.contains(keyword)) {
				containing.add(new PoiItem(place.point, place.name, place.address));
			}
		}
		starting.addAll(containing);
		return new PoiPagedResult(starting);
	}
}
