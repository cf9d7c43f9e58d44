/*
 * Holds one flight's record, filled mostly through String setters that parse numbers and turn
 * blank or "null" text into a default, and passed between Android components as a Parcelable.
 * Departure and arrival times are kept as time-of-day text and joined with the day of flightDate
 * into a Date only when a getter is called, so flightDate must be set before any time getter runs.
 * The actual-time getters fall back to the scheduled times when no actual time was given.
 * writeToParcel and CREATOR must handle the fields in exactly the same order, and flightDate
 * crosses the parcel as formatted text.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 航班实体类
 */
public class FlightEntity implements Parcelable {

	private String airLine = "";
	private String airlineShortName="";
	private int flightId = 0;
	private String flightNo = "";
	private String depCode = "";
	private String desCode = "";
	private String depAirport = "";
	private String desAirport = "";
	private String depCity = "";
	private String desCity = "";
	/**
	 * Null here means no actual time is known, which makes the matching getter return the
	 * scheduled time instead.
	 */
	private String depTimeReal = "";
	private String desTimeReal = "";
	/**
	 * Scheduled time-of-day text; it is appended after the day of flightDate in the getters, so it
	 * must be a form the Date(String) constructor can read.
	 */
	private String depTime = "";
	private String desTime = "";
	private String depTerminal = "";
	private String desTerminal = "";
	private String flightStatus = "";
	private int subscribeFlightId = 0;
	/**
	 * Only the day part of this value is used when building the four time getters' results.
	 */
	private Date flightDate;
	private String baggageCarousel = "";
	private String desWeather = "";
	private String depWeather = "";
	/**
	 * Weather image numbers; the departure one is parsed from the whole string, the arrival one
	 * from its first digit run.
	 */
	private int depWeatherImageID = 0;
	private int desWeatherImageID = 0;
	private String boardingGate = "";
	private String status = "";
	private int unreadNum=0;

	public String getAirlineShortName() {
		return airlineShortName;
	}

	public void setAirlineShortName(String airlineShortName) {
		this.airlineShortName = airlineShortName;
	}

	public int getFlightId() {
		return flightId;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text or null; CREATOR passes
	 * the int it read converted to text so the same setter can be reused.
	 */
	public void setFlightId(String flightId) {
		this.flightId = Integer.parseInt(flightId);
	}

	public int getDepWeatherImageID() {
		return depWeatherImageID;
	}

	public void setDepWeatherImageID(String depWeatherImageID) {

		// The whole string must be a number, unlike setDesWeatherImageID, which picks digits out
		// of longer text.
		this.depWeatherImageID = Integer.parseInt(depWeatherImageID);
	}

	public int getDesWeatherImageID() {
		return desWeatherImageID;
	}

	public void setDesWeatherImageID(String desWeatherImageID) {
		// 取出第一段数字作为图片编号
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(desWeatherImageID);
		// For example, "n12.png" gives 12, "a7b" gives 7 and text without digits gives 0.
		if (m.find()) {

			// A digit run longer than an int can hold still throws NumberFormatException here.
			this.desWeatherImageID = Integer.parseInt(desWeatherImageID
					.substring(m.start(), m.end()));
		} else {
			this.desWeatherImageID = 0;
		}
	}

	public String getAirLine() {
		return airLine;
	}

	public void setAirLine(String airLine) {

		this.airLine = airLine;
	}

	public String getFlightNo() {

		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getDepCode() {
		return depCode;
	}

	public void setDepCode(String depCode) {
		this.depCode = depCode;
	}

	public String getDesCode() {
		return desCode;
	}

	public void setDesCode(String desCode) {
		this.desCode = desCode;
	}

	public String getDepAirport() {
		return depAirport;
	}

	public void setDepAirport(String depAirport) {
		this.depAirport = depAirport;
	}

	public String getDesAirport() {
		return desAirport;
	}

	public void setDesAirport(String desAirport) {
		this.desAirport = desAirport;
	}

	public String getDepCity() {
		return depCity;
	}

	public void setDepCity(String depCity) {
		this.depCity = depCity;
	}

	public String getDesCity() {
		return desCity;
	}

	public void setDesCity(String desCity) {
		this.desCity = desCity;
	}

	/**
	 * Returns the actual departure time when one was set, otherwise the scheduled one from
	 * getDepTime.
	 */
	public Date getDepTimeReal() {
		if (depTimeReal == null) {
			return getDepTime();
		} else {
			// Builds "<yyyy/MM/dd> <time>" from flightDate's day and the stored time, then parses
			// it with the deprecated Date(String) constructor; a null flightDate throws
			// NullPointerException in format.
			return new Date(sdf_day.format(flightDate) + " " + depTimeReal);
		}
	}

	public void setDepTimeReal(String depTimeReal) {
		// Empty text and the literal "null" in any case are stored as null, so the getter falls
		// back to the scheduled time rather than parsing a bad string.
		if (depTimeReal == null || depTimeReal.equals("")
				|| depTimeReal.equalsIgnoreCase("null")) {

			this.depTimeReal = null;
		} else {
			this.depTimeReal = depTimeReal;
		}
	}

	/**
	 * Same fallback as getDepTimeReal, for the arrival side.
	 */
	public Date getDesTimeReal() {
		if (desTimeReal == null) {
			return getDesTime();
		} else {
			return new Date(sdf_day.format(flightDate) + " " + desTimeReal);
		}
	}

	public void setDesTimeReal(String desTimeReal) {
		if (desTimeReal == null || desTimeReal.equals("")
				|| desTimeReal.equalsIgnoreCase("null")) {
			this.desTimeReal = null;
		} else {
			this.desTimeReal = desTimeReal;
		}
	}

	public Date getDepTime() {
		// For example a depTime of "14:30" becomes the flight day, a space, then "14:30", read in
		// the device's local time zone.
		return new Date(sdf_day.format(flightDate) + " " + depTime);
	}

	public void setDepTime(String depTime) {
		this.depTime = depTime;
	}

	public Date getDesTime() {
		return new Date(sdf_day.format(flightDate) + " " + desTime);
	}

	public void setDesTime(String desTime) {
		this.desTime = desTime;
	}

	public String getDepTerminal() {
		return depTerminal;
	}

	public void setDepTerminal(String depTerminal) {
		// Blank or "null" input is stored as "", so the getter never returns null from this
		// setter.
		if (depTerminal == null || depTerminal.equals("")
				|| depTerminal.equalsIgnoreCase("null")) {
			this.depTerminal = "";
		} else
			this.depTerminal = depTerminal;
	}

	public String getDesTerminal() {
		return desTerminal;
	}

	public void setDesTerminal(String desTerminal) {
		if (desTerminal == null || desTerminal.equals("")
				|| desTerminal.equalsIgnoreCase("null")) {
			this.desTerminal = "";
		} else
			this.desTerminal = desTerminal;
	}

	public String getFlightStatus() {
		return flightStatus;
	}

	public void setFlightStatus(String flightStatus) {
		this.flightStatus = flightStatus;
	}

	public Date getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		// Expects epoch milliseconds as text; anything else throws NumberFormatException.
		long timeMill = Long.parseLong(flightDate);
		this.flightDate = new Date(timeMill);
	}

	public void setFlightDate(Date flightDate) {
		this.flightDate = flightDate;
	}

	public String getBaggageCarousel() {
		return baggageCarousel;
	}

	public void setBaggageCarousel(String baggageCarousel) {
		// Blank or "null" input is ignored and the previous value (initially "") is kept, whereas
		// the terminal setters overwrite with "".
		if (baggageCarousel == null || baggageCarousel.equals("")
				|| baggageCarousel.equalsIgnoreCase("null")) {
			return;
		} else
			this.baggageCarousel = baggageCarousel;
	}

	public String getDesWeather() {
		return desWeather;
	}

	public void setDesWeather(String desWeather) {
		this.desWeather = desWeather;
	}

	public String getDepWeather() {
		return depWeather;
	}

	public void setDepWeather(String depWeather) {
		this.depWeather = depWeather;
	}

	public String getBoardingGate() {
		return boardingGate;
	}

	public void setBoardingGate(String boardingGate) {
		// Like setBaggageCarousel, blank or "null" input leaves the current gate unchanged.
		if (boardingGate == null || boardingGate.equals("")
				|| boardingGate.equalsIgnoreCase("null")) {
			return;
		}
		this.boardingGate = boardingGate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getSubscribeFlightId() {
		return subscribeFlightId;
	}

	public void setSubscribeFlightId(String subscribeFlightId) {
		this.subscribeFlightId = Integer.parseInt(subscribeFlightId);

	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(String unreadNum) {
		this.unreadNum = Integer.parseInt(unreadNum);
	}

	/**
	 * sdf writes flightDate into the parcel; sdf_day supplies the day prefix for the time getters.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(airLine);
		dest.writeString(airlineShortName);
		dest.writeInt(flightId);
		dest.writeString(flightNo);
		dest.writeString(depCode);
		dest.writeString(desCode);
		dest.writeString(depAirport);
		dest.writeString(desAirport);
		dest.writeString(depCity);
		dest.writeString(desCity);

		dest.writeString(depTimeReal);
		dest.writeString(desTimeReal);

		dest.writeString(depTime);
		dest.writeString(desTime);

		dest.writeString(depTerminal);
		dest.writeString(desTerminal);

		dest.writeString(flightStatus);
		// flightDate is sent as "yyyy/MM/dd HH:mm:ss" text, so it must not be null; milliseconds
		// are not kept.
		dest.writeString(sdf.format(flightDate));

		dest.writeInt(subscribeFlightId);
		dest.writeString(baggageCarousel);

		dest.writeString(desWeather);
		dest.writeString(depWeather);

		dest.writeInt(depWeatherImageID);
		dest.writeInt(desWeatherImageID);

		dest.writeString(boardingGate);

		dest.writeString(status);
		dest.writeInt(unreadNum);
	}

	/**
	 * Parcelable
	 */

	public static final Parcelable.Creator<FlightEntity> CREATOR = new Creator<FlightEntity>() {

		@Override
		public FlightEntity createFromParcel(Parcel source) {
			// Rebuilds through the setters, so blank-to-default rules run again and ints are
			// turned to text to fit the String setters.
			FlightEntity subFlight = new FlightEntity();

			subFlight.setAirLine(source.readString());
			subFlight.setAirlineShortName(source.readString());
			subFlight.setFlightId(source.readInt() + "");

			subFlight.setFlightNo(source.readString());
			subFlight.setDepCode(source.readString());
			subFlight.setDesCode(source.readString());
			subFlight.setDepAirport(source.readString());
			subFlight.setDesAirport(source.readString());
			subFlight.setDepCity(source.readString());
			subFlight.setDesCity(source.readString());

			subFlight.setDepTimeReal(source.readString());
			subFlight.setDesTimeReal(source.readString());

			subFlight.setDepTime(source.readString());
			subFlight.setDesTime(source.readString());

			subFlight.setDepTerminal(source.readString());
			subFlight.setDesTerminal(source.readString());

			subFlight.setFlightStatus(source.readString());
			String timeString = source.readString();

			// Reads back the text written by sdf through the deprecated Date(String) constructor.
			subFlight.setFlightDate(new Date(timeString));

			subFlight.setSubscribeFlightId(source.readInt() + "");
			subFlight.setBaggageCarousel(source.readString());

			subFlight.setDesWeather(source.readString());
			subFlight.setDepWeather(source.readString());

			subFlight.setDepWeatherImageID(source.readInt() + "");
			// Goes through the digit-extracting setter; a negative value such as -5 comes back as
			// 5 because the minus sign is not part of the digit run.
			subFlight.setDesWeatherImageID(source.readInt() + "");

			subFlight.setBoardingGate(source.readString());

			subFlight.setStatus(source.readString());
			subFlight.setUnreadNum(source.readInt()+"");
			return subFlight;
		}

		@Override
		public FlightEntity[] newArray(int size) {
			return new FlightEntity[size];
		}

	};
}
