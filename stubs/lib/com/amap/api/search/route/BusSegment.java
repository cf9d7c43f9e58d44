// Stand-in for the AMap search SDK's BusSegment: a ride on a bus ("…路") or metro ("…线") line.
package com.amap.api.search.route;

public class BusSegment extends Segment {

	private final String lineName;
	private final String firstStationName;
	private final String lastStationName;
	private final String[] passStopName;

	/**
	 * @param passStopName the stops from the boarding to the alighting stop, both included
	 * @param firstStationName, lastStationName the line's terminals in the direction of travel
	 */
	BusSegment(int length, String lineName, String firstStationName, String lastStationName,
			String[] passStopName) {
		super(length);
		this.lineName = lineName;
		this.firstStationName = firstStationName;
		this.lastStationName = lastStationName;
		this.passStopName = passStopName;
	}

	public String getLineName() {
		return lineName;
	}

	public String getFirstStationName() {
		return firstStationName;
	}

	public String getLastStationName() {
		return lastStationName;
	}

	public String getOnStationName() {
		return passStopName[0];
	}

	public String getOffStationName() {
		return passStopName[passStopName.length - 1];
	}

	/** The number of stops in getPassStopName(), boarding and alighting stop included. */
	public int getStopNumber() {
		return passStopName.length;
	}

	public String[] getPassStopName() {
		return passStopName.clone();
	}
}
