// Stand-in for the AMap search SDK's Segment: one step of a Route.
package com.amap.api.search.route;

public abstract class Segment {

	private final int length;

	Segment(int length) {
		this.length = length;
	}

	/** Length of the step in metres. */
	public int getLength() {
		return length;
	}
}
