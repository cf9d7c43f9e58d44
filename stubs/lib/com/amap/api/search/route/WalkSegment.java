// Stand-in for the AMap search SDK's WalkSegment: a walk between two points of a route.
package com.amap.api.search.route;

public class WalkSegment extends Segment {

	WalkSegment(int length) {
		super(length);
	}
}
