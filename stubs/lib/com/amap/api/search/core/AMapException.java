// Stand-in for the AMap search SDK's AMapException (the remote search service can't be had here).
package com.amap.api.search.core;

/** A failed search or route call: bad input, or the stand-in's data file could not be read. */
public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
