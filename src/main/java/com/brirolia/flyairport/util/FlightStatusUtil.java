/*
 * Converts flight status between Chinese status strings, integer codes 1 to 7, display labels,
 * text colours, time-label prefixes, a progress fraction and a coloured rounded badge. Helpers
 * that take a string first convert it with getFlyStatusByString and delegate to the int version,
 * so an unrecognised string becomes code 0 and falls to each switch's default. Colours are read
 * from app resources through the given Context.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.brirolia.flyairport.R;

import java.util.Date;

public class FlightStatusUtil {



	public static final int	STATUS_PLAN	= 1;
	public static final int STATUS_FLYING = 2;
	public static final int STATUS_ARRIVAL = 3;
	public static final int STATUS_CANCEL = 4;
	public static final int STATUS_DELAY = 5;
	public static final int STATUS_ALTERNATE = 6;
	public static final int STATUS_RETURN = 7;

	/**
	 * 根据 字符串返回 航班状态
	 */
	public static int getFlyStatusByString(String status) {
		// Starting at 0 makes any unmatched string return 0, which matches no STATUS_ constant; an
		// empty string counts as planned. A null status throws NullPointerException at the first
		// equals call.
		int flystate = 0;
		if (status.equals("") || status.equals("计划")) {
			flystate = STATUS_PLAN;
		} else if (status.equals("起飞")) {
			flystate = STATUS_FLYING;
		} else if (status.equals("到达")) {
			flystate = STATUS_ARRIVAL;
		} else if(status.equals("取消")) {
			flystate = STATUS_CANCEL;
		} else if(status.equals("延误")) {
			flystate = STATUS_DELAY;
		} else if(status.equals("备降")) {
			flystate = STATUS_ALTERNATE;
		} else if(status.equals("返航")) {
			flystate = STATUS_RETURN;
		}
		return flystate;
	}
	
	/**
	 * 根据飞行状态返回 中文描述
	 */
	public static String getFlyStatusTextByStatus(int status) {
		String text;
		// Labels need not match the input strings: "起飞" maps to code 2, which displays as "飞行中".
		switch (status) {
		case STATUS_PLAN:
			text = "计划";
			break;
		case STATUS_FLYING:
			text = "飞行中";
			break;
		case STATUS_ARRIVAL: 
			text = "已到达";
			break;
		case STATUS_DELAY: 
			text = "延误";
			break;
		case STATUS_CANCEL:
			text = "取消";
			break;
		case STATUS_ALTERNATE:
			text = "备降";
			break;
		case STATUS_RETURN:
			text = "返航";
			break;
		// Code 0 from an unrecognised string lands here.
		default:
			text = "未知状态";
			break;
		}
		return text;
	}
	
	public static String getFlyStatusTextByStatus(String statusText) {
		int status = getFlyStatusByString(statusText);
		return getFlyStatusTextByStatus(status);
	}

	public static int getTextColorByFlyStatus(Context context, int flyStatus) {
		int color;
		switch (flyStatus) {
		case STATUS_PLAN:
			color = context.getResources().getColor(R.color.fly_state_plan);
			break;
		case STATUS_FLYING: 
			color = context.getResources().getColor(R.color.fly_state_flying);
			break;
		case STATUS_ARRIVAL:
			color = context.getResources().getColor(R.color.fly_state_arrival);
			break;
		case STATUS_DELAY:
			color = context.getResources().getColor(R.color.fly_state_delay);
			break;
		case STATUS_CANCEL:
			color = context.getResources().getColor(R.color.fly_state_cancel);
			break;
		case STATUS_ALTERNATE:
			color = context.getResources().getColor(R.color.fly_state_back);
			break;
		// Return shares the flying colour, while alternate uses fly_state_back.
		case STATUS_RETURN:
			color = context.getResources().getColor(R.color.fly_state_flying);
			break;
		default :
			color = Color.BLACK;
			break;
		}
		return color;
	}
	
	public static int getTextColorByFlyStatus(Context context, String statusText) {
		int flyStatus = getFlyStatusByString(statusText);
		return getTextColorByFlyStatus(context, flyStatus);
	}
	
	
	/**
	 * Only flying and arrived flights use the actual-departure label; the other known codes get
	 * the estimated one and unknown codes get an empty string.
	 */
	public static String getDepRealTimeText(int flyStatus) {
		String text;
		switch (flyStatus) {
		case STATUS_PLAN:
			text = "预计起飞";
			break;
		case STATUS_FLYING: 
			text = "实际起飞";
			break;
		case STATUS_ARRIVAL:
			text = "实际起飞";
			break;
		case STATUS_DELAY:
			text = "预计起飞";
			break;
		case STATUS_CANCEL:
			text = "预计起飞";
			break;
		case STATUS_ALTERNATE:
			text = "预计起飞";
			break;
		case STATUS_RETURN:
			text = "预计起飞";
			break;
		default :
			text = "";
			break;
		}
		return text;
	}
	
	
	/**
	 * Only arrived flights use the actual-landing label.
	 */
	public static String getDesRealTimeText(int flyStatus) {
		String text;
		switch (flyStatus) {
		case STATUS_PLAN:
			text = "预计降落";
			break;
		case STATUS_FLYING: 
			text = "预计降落";
			break;
		case STATUS_ARRIVAL:
			text = "实际降落";
			break;
		case STATUS_DELAY:
			text = "预计降落";
			break;
		case STATUS_CANCEL:
			text = "预计降落";
			break;
		case STATUS_ALTERNATE:
			text = "预计降落";
			break;
		case STATUS_RETURN:
			text = "预计降落";
			break;
		default :
			text = "";
			break;
		}
		return text;
	}
	
	/**
	 * @param flyState 航班状态
	 * @param dep 起飞时间
	 * @param arrival 降落时间
	 * @return 返回飞行进度 百分比
	 */
	public static float getFlyProcess(int flyState, Date dep, Date arrival) {
		// Returns a fraction from 0 to 1, not 0 to 100. Only code 2 and unknown codes reach the
		// time-based branch; arrived is fixed at 1 and the other known codes at 0.
		float process = 0;
		if(flyState ==  FlightStatusUtil.STATUS_ARRIVAL) {
			process = 1.0f;
		} else if(flyState == FlightStatusUtil.STATUS_PLAN || flyState == FlightStatusUtil.STATUS_RETURN ||
				flyState == FlightStatusUtil.STATUS_CANCEL || flyState == FlightStatusUtil.STATUS_DELAY ||
				flyState ==FlightStatusUtil.STATUS_ALTERNATE) {
			process = 0.0f;
		} else {
			// Comparisons use epoch milliseconds, so the time zone does not affect the result.
			Date now = new Date();
			if(now.compareTo(dep) < 0) {
				process = 0.0f;
			} else if (now.compareTo(arrival)>0) {
				process = 1.0f;
			} else {
				// With departure 10:00, arrival 12:00 and now 10:30, this gives 30 / 120 minutes =
				// 0.25.
				long through = now.getTime() - dep.getTime();
				long total = arrival.getTime() - dep.getTime();
				process = (float)through / (float)total;
			}
			
		}
		return process;
	}
	
	public static Drawable getBGByFlyState(Context context, String state) {
		int flyStatus = getFlyStatusByString(state);
		GradientDrawable normalDrawable=new GradientDrawable();
		normalDrawable.setShape(GradientDrawable.RECTANGLE);
		// The stroke is 1 pixel and unscaled, while the corner radius below is 7 scaled by
		// density, for example 21 px at density 3.
		normalDrawable.setStroke(1, Color.WHITE);
		normalDrawable.setColor(getTextColorByFlyStatus(context, flyStatus));
		float mDensityScale = context.getResources().getDisplayMetrics().density;
		float mCornerRadius = 7*mDensityScale;
		normalDrawable.setCornerRadius(mCornerRadius);
		return normalDrawable;
	}
}
