/*
 * Turns each step of a searched route into a SegmentInfoParcelable and lets those objects move
 * between Android components as Parcels. parseSegmentInfo walks the route's steps in order, copies
 * line and station data only from bus steps, and tags every step with one of the type constants.
 * writeToParcel and CREATOR.createFromParcel must handle the nine fields in the same order,
 * because a Parcel carries no field names.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.search.route.BusSegment;
import com.amap.api.search.route.DriveSegment;
import com.amap.api.search.route.Route;
import com.amap.api.search.route.Segment;
import com.amap.api.search.route.WalkSegment;

import java.util.ArrayList;

/**
 * 在地图上画交通Segement Parceble
 */
public class SegmentInfoParcelable implements Parcelable {

	/**
	 * 方案段的距离
	 */
	private int stepLength;

	/**
	 * 公交车的站数
	 */
	private int stopNumber = 0;

	/**
	 * 方案段首站
	 */
	private String firstStationName = "";

	/**
	 * 方案段末站
	 */
	private String lastStationName = "";

	/**
	 * 上车站
	 */
	private String onStationName = "";

	/**
	 * 下车站
	 */
	private String offStationName = "";

	/**
	 * 方案段线路名字
	 */
	private String lineName = "";
	/**
	 * The values parseSegmentInfo assigns to type.
	 */
	public static final String BUSTYPE = "bus";
	/**
	 * Set for a bus step whose line name contains 地铁 or 线 but not 路; a name with 路 counts as bus
	 * even if it also contains 线.
	 */
	public static final String SUBTYPE = "subway";
	public static final String WALKTYPE = "walk";
	public static final String DRIVETYPE = "drive";
	/**
	 * Given to any step that is not a bus, walk or drive segment.
	 */
	public static final String NULLTYPE = "null";

	/**
	 * 方案段类型 walk bus subway drive null
	 */
	private String type = "";

	/**
	 * 公交车方案经过的站点
	 */
	private String[] passByStops;

	/**
	 * Reads back two ints, six strings and then the stop array, in exactly the order writeToParcel
	 * wrote them; swapping any two reads would put values into the wrong fields.
	 */
	public static final Creator<SegmentInfoParcelable> CREATOR = new Creator<SegmentInfoParcelable>() {
		// 将序列化的数据转化为实体类进行显示
		@Override
		public SegmentInfoParcelable createFromParcel(Parcel source) {
			SegmentInfoParcelable segmentInfo = new SegmentInfoParcelable();
			segmentInfo.setStepLength(source.readInt());
			segmentInfo.setStopNumber(source.readInt());
			segmentInfo.setFirstStationName(source.readString());
			segmentInfo.setLastStationName(source.readString());
			segmentInfo.setOnStationName(source.readString());
			segmentInfo.setOffStationName(source.readString());
			segmentInfo.setLineName(source.readString());
			segmentInfo.setType(source.readString());
			// createStringArray gives null when a null array was written, so a non-bus step comes
			// back with passByStops still null.
			segmentInfo.setPassByStops(source.createStringArray());

			return segmentInfo;
		}

		@Override
		public SegmentInfoParcelable[] newArray(int size) {
			return new SegmentInfoParcelable[size];
		}
	};

	/**
	 * Builds one entry per step, from index 0 to getStepCount() - 1, so the list keeps the route
	 * order and is empty for a route with no steps. Non-bus entries keep the empty-string
	 * defaults, stopNumber 0 and a null passByStops; only stepLength and type are set for them.
	 */
	public static ArrayList<SegmentInfoParcelable> parseSegmentInfo(Route route) {
		ArrayList<SegmentInfoParcelable> segmentInfos = new ArrayList<SegmentInfoParcelable>();
		// Reassigned in every branch below, so no step inherits the previous step's type.
		String type = "";
		int length = route.getStepCount();
		// 把Segment中的信息放到自己的Segment数组
		for (int i = 0; i < length; i++) {
			SegmentInfoParcelable segmentInfo = new SegmentInfoParcelable();
			Segment segment = route.getStep(i);

			if (segment instanceof BusSegment) {
				String line = ((BusSegment) segment).getLineName();
				// The checks run in order: 路 first, then 地铁 or 线 for subway, and anything else
				// falls back to bus. For example, 地铁1号线 becomes subway and 3路 becomes bus.
				if (line.contains("路")) {
					type = BUSTYPE;
				} else if (line.contains("地铁") || line.contains("线")) {
					type = SUBTYPE;
				} else {
					type = BUSTYPE;
				}

				segmentInfo.setFirstStationName(((BusSegment) segment)
						.getFirstStationName());
				segmentInfo.setLastStationName(((BusSegment) segment)
						.getLastStationName());
				segmentInfo.setLineName(((BusSegment) segment).getLineName());
				segmentInfo.setOffStationName(((BusSegment) segment)
						.getOffStationName());
				segmentInfo.setOnStationName(((BusSegment) segment)
						.getOnStationName());
				// Stores one less than the library's stop count, so a reported 5 is kept as 4, and
				// a reported 0 becomes -1.
				segmentInfo.setStopNumber(((BusSegment) segment)
						.getStopNumber() - 1);
				segmentInfo.setPassByStops(((BusSegment) segment)
						.getPassStopName());
			} else if (segment instanceof WalkSegment) {
				type = WALKTYPE;
			} else if (segment instanceof DriveSegment) {
				type = DRIVETYPE;
			} else {
				type = NULLTYPE;
			}
			segmentInfo.setStepLength(segment.getLength());
			segmentInfo.setType(type);
			segmentInfos.add(segmentInfo);
		}
		return segmentInfos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the wire format and must match createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(stepLength);
		dest.writeInt(stopNumber);
		dest.writeString(firstStationName);
		dest.writeString(lastStationName);
		dest.writeString(onStationName);
		dest.writeString(offStationName);
		dest.writeString(lineName);
		dest.writeString(type);
		dest.writeStringArray(passByStops);
	}

	public int getStepLength() {
		return stepLength;
	}

	public void setStepLength(int stepLength) {
		this.stepLength = stepLength;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public String getFirstStationName() {
		return firstStationName;
	}

	public void setFirstStationName(String firstStationName) {
		this.firstStationName = firstStationName;
	}

	public String getLastStationName() {
		return lastStationName;
	}

	public void setLastStationName(String lastStationName) {
		this.lastStationName = lastStationName;
	}

	public String getOnStationName() {
		return onStationName;
	}

	public void setOnStationName(String onStationName) {
		this.onStationName = onStationName;
	}

	public String getOffStationName() {
		return offStationName;
	}

	public void setOffStationName(String offStationName) {
		this.offStationName = offStationName;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getPassByStops() {
		return passByStops;
	}

	public void setPassByStops(String[] passByStops) {
		this.passByStops = passByStops;
	}

}
