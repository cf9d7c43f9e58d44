// Stand-in for the AMap search SDK's DriveSegment; the stand-in plans public transport only, so it
// never makes one (the app only tests for the type).
package com.amap.api.search.route;

public class DriveSegment extends Segment {

	DriveSegment(int length) {
		super(length);
	}
}
