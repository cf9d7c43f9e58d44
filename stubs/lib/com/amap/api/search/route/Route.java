// Stand-in for the AMap search SDK's Route and its public-transport planning. The remote routing
// service can't be had, so calculateRoute plans on the stand-in's data file
// (com.amap.api.search.core.LocalData): walk to a stop of a line, ride it (changing at most once to a
// line that stops nearby), and walk on to the end; walk lengths are the straight distances. Routes
// are ordered by estimated travel time, quickest first.
package com.amap.api.search.route;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.core.LocalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Route {

	/** Start and end of a route. */
	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** Public transport, the only mode the stand-in plans. */
	private static final int MODE_BUS = 0;
	/** Longest walk to or from a stop, in metres. */
	private static final double MAX_WALK = 2000;
	/** Longest walk between the stops of a change, in metres. */
	private static final double MAX_CHANGE_WALK = 500;
	private static final int MAX_ROUTES = 5;
	/** Speeds in metres a minute, and minutes spent waiting for each ride. */
	private static final double WALK_SPEED = 80, BUS_SPEED = 300, METRO_SPEED = 600, WAIT = 5;

	private final List<Segment> steps = new ArrayList<Segment>();
	private final List<String> descriptions = new ArrayList<String>();
	private double minutes;

	private Route() {
	}

	public int getStepCount() {
		return steps.size();
	}

	public Segment getStep(int index) {
		return steps.get(index);
	}

	/** A line of text for the step: walks say "步行…", rides name the line and the stops. */
	public String getStepedDescription(int index) {
		return descriptions.get(index);
	}

	/** Blocking; call it off the main thread. Never null: no route found is an empty list. */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws AMapException {
		if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
			throw new AMapException("start or end missing");
		}
		if (mode != MODE_BUS) {
			throw new AMapException("only public transport is planned: mode " + mode);
		}
		LatLonPoint from = fromAndTo.from;
		LatLonPoint to = fromAndTo.to;
		double straight = from.distanceTo(to);
		LocalData data = LocalData.load();
		List<Route> routes = new ArrayList<Route>();
		double[] bestDirect = new double[data.lines.size()];
		for (int a = 0; a < data.lines.size(); a++) {
			LocalData.Line line = data.lines.get(a);
			Route best = null;
			for (int i = 0; i < line.stops.size(); i++) {
				for (int j = 0; j < line.stops.size(); j++) {
					if (i == j) {
						continue;
					}
					double walkOn = from.distanceTo(line.stops.get(i).point);
					double walkOff = line.stops.get(j).point.distanceTo(to);
					if (walkOn > MAX_WALK || walkOff > MAX_WALK || walkOn + walkOff >= straight) {
						continue;
					}
					Route r = new Route();
					r.walk(walkOn, line.stops.get(i).name);
					r.ride(line, i, j);
					r.walk(walkOff, "终点");
					if (best == null || r.minutes < best.minutes) {
						best = r;
					}
				}
			}
			bestDirect[a] = best == null ? Double.MAX_VALUE : best.minutes;
			if (best != null) {
				routes.add(best);
			}
		}
		for (int a = 0; a < data.lines.size(); a++) {
			for (int b = 0; b < data.lines.size(); b++) {
				if (a != b) {
					Route r = bestChange(data.lines.get(a), data.lines.get(b), from, to, straight);
					if (r != null && r.minutes < bestDirect[a] && r.minutes < bestDirect[b]) {
						routes.add(r);
					}
				}
			}
		}
		Collections.sort(routes, new Comparator<Route>() {
			@Override
			public int compare(Route x, Route y) {
				return Double.compare(x.minutes, y.minutes);
			}
		});
		return new ArrayList<Route>(routes.subList(0, Math.min(MAX_ROUTES, routes.size())));
	}

	/** The quickest route riding line a, changing to line b, or null. */
	private static Route bestChange(LocalData.Line a, LocalData.Line b, LatLonPoint from, LatLonPoint to,
			double straight) {
		Route best = null;
		for (int i = 0; i < a.stops.size(); i++) {
			double walkOn = from.distanceTo(a.stops.get(i).point);
			if (walkOn > MAX_WALK) {
				continue;
			}
			for (int k = 0; k < a.stops.size(); k++) {
				if (k == i) {
					continue;
				}
				for (int m = 0; m < b.stops.size(); m++) {
					double change = a.stops.get(k).point.distanceTo(b.stops.get(m).point);
					if (change > MAX_CHANGE_WALK) {
						continue;
					}
					for (int j = 0; j < b.stops.size(); j++) {
						double walkOff = b.stops.get(j).point.distanceTo(to);
						if (j == m || walkOff > MAX_WALK || walkOn + walkOff >= straight) {
							continue;
						}
						Route r = new Route();
						r.walk(walkOn, a.stops.get(i).name);
						r.ride(a, i, k);
						r.walk(change, b.stops.get(m).name);
						r.ride(b, m, j);
						r.walk(walkOff, "终点");
						if (best == null || r.minutes < best.minutes) {
							best = r;
						}
					}
				}
			}
		}
		return best;
	}

	private void walk(double metres, String target) {
		int length = (int) Math.round(metres);
		steps.add(new WalkSegment(length));
		descriptions.add("步行" + length + "米到" + target);
		minutes += metres / WALK_SPEED;
	}

	/** Rides line from stop index on to stop index off, in either direction. */
	private void ride(LocalData.Line line, int on, int off) {
		int dir = off > on ? 1 : -1;
		int count = Math.abs(off - on) + 1;
		String[] stops = new String[count];
		double length = 0;
		for (int n = 0; n < count; n++) {
			stops[n] = line.stops.get(on + n * dir).name;
			if (n > 0) {
				length += line.stops.get(on + (n - 1) * dir).point.distanceTo(line.stops.get(on + n * dir).point);
			}
		}
		String first = line.stops.get(dir > 0 ? 0 : line.stops.size() - 1).name;
		String last = line.stops.get(dir > 0 ? line.stops.size() - 1 : 0).name;
		steps.add(new BusSegment((int) Math.round(length), line.name, first, last, stops));
		descriptions.add("乘坐" + line.name + "，" + stops[0] + "上车，" + stops[count - 1] + "下车，共"
				+ (count - 1) + "站");
		minutes += WAIT + length / (line.metro ? METRO_SPEED : BUS_SPEED);
	}
}
