// Stand-in for the AMap search SDK's PoiPagedResult: the places found, served in pages held in memory.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {

	static final int PAGE_SIZE = 10;

	private final List<PoiItem> items;

	PoiPagedResult(List<PoiItem> items) {
		this.items = items;
	}

	/** Page pageNo (from 1); a page past the last is empty. */
	public List<PoiItem> getPage(int pageNo) throws AMapException {
		if (pageNo < 1) {
			throw new AMapException("page number must be 1 or more: " + pageNo);
		}
		int from = (pageNo - 1) * PAGE_SIZE;
		if (from >= items.size()) {
			return new ArrayList<PoiItem>();
		}
		return new ArrayList<PoiItem>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
	}
}
