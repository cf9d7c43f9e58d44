/*
 * Plain holder for what jsonParse extracts from a recognition result: an optional flight number,
 * date and time-window strings, and lists of departure and arrival airports; any field left unset
 * stays null.
 */
package com.brirolia.flyairport.flight;

import java.util.ArrayList;

class  SpeechResult {

	public String flightNo;
	public String date;
	public String time;
	public ArrayList<AirportResult> depAirport;
	public ArrayList<AirportResult> arriveAirport;

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDepAirport(ArrayList<AirportResult> depAirport) {
		this.depAirport = depAirport;
	}

	public void setArriveAirport(ArrayList<AirportResult> arriveAirport) {
		this.arriveAirport = arriveAirport;
	}

	@Override
	public String toString() {
		String airport = "";
		if (depAirport != null) {
			airport += "\nDEP:";
			for (AirportResult result : depAirport) {
				airport += result.toString();
				airport += "\n";
			}
		}
		if (arriveAirport != null) {
			airport += "\nARRIVE::";
			for (AirportResult result : arriveAirport) {
				airport += result.toString();
				airport += "\n";
			}
		}

		return "Result: \nFlightNo:" + flightNo + "\nDate:" + date + "\nTime:" + time
				+ "\nAirport:" + airport;
	}
}
