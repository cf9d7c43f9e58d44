/*
 * Holds an airport's current weather and a list of daily forecasts. Values arrive as strings, and
 * only the date is converted, from a millisecond count to a Date. The forecast list starts empty.
 * getFutureWeathers returns the very list the entity holds, so entries added through it become
 * part of the entity; setFutureWeathers replaces that list outright.
 */
package com.brirolia.flyairport.entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 机场天气（服务器节点 weatherMessage，由 InsetClass_Parser 填充，futureWeathers 为内嵌列表）
 */
public class WeatherEntity {
	/**
	 *  日期（毫秒）
	 */
	Date date;
	String cityName;
	/**
	 *  当前温度（不带单位）
	 */
	String currentTemperature;
	String currentWeather;
	String temperatureRange;
	String currentWind;
	String currentHumidity;
	/**
	 *  天气指数
	 */
	String weatherIndex;
	/**
	 *  天气预警
	 */
	String alertMessage;
	/**
	 *  天气图标编号，如 "07"
	 */
	String currentWeatherId = "";
	/**
	 *  未来几天的天气
	 */
	ArrayList<FutureWeatherEntity> futureWeathers = new ArrayList<FutureWeatherEntity>();

	public Date getDate() {
		return date;
	}

	public void setDate(String date) {
		// Long.parseLong throws NumberFormatException on null or non-numeric text. "1000" gives a
		// Date one second after the epoch.
		this.date = new Date(Long.parseLong(date));
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCurrentTemperature() {
		return currentTemperature;
	}

	public void setCurrentTemperature(String currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public String getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(String currentWeather) {
		this.currentWeather = currentWeather;
	}

	public String getTemperatureRange() {
		return temperatureRange;
	}

	public void setTemperatureRange(String temperatureRange) {
		this.temperatureRange = temperatureRange;
	}

	public String getCurrentWind() {
		return currentWind;
	}

	public void setCurrentWind(String currentWind) {
		this.currentWind = currentWind;
	}

	public String getCurrentHumidity() {
		return currentHumidity;
	}

	public void setCurrentHumidity(String currentHumidity) {
		this.currentHumidity = currentHumidity;
	}

	public String getWeatherIndex() {
		return weatherIndex;
	}

	public void setWeatherIndex(String weatherIndex) {
		this.weatherIndex = weatherIndex;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public String getCurrentWeatherId() {
		return currentWeatherId;
	}

	public void setCurrentWeatherId(String currentWeatherId) {
		this.currentWeatherId = currentWeatherId;
	}

	public ArrayList<FutureWeatherEntity> getFutureWeathers() {
		return futureWeathers;
	}

	/**
	 * Stores the given list itself, not a copy. Because of the raw type, its elements are not
	 * checked here.
	 */
	public void setFutureWeathers(ArrayList futureWeathers) {
		this.futureWeathers = futureWeathers;
	}

	/**
	 * 未来某天的天气
	 */
	public static class FutureWeatherEntity {
		String week;
		String temperatureRange;
		String weather;
		String wind;
		/**
		 *  天气图标编号
		 */
		String weatherId = "";

		public FutureWeatherEntity() {
		}

		public String getWeek() {
			return week;
		}

		public void setWeek(String week) {
			this.week = week;
		}

		public String getTemperatureRange() {
			return temperatureRange;
		}

		public void setTemperatureRange(String temperatureRange) {
			this.temperatureRange = temperatureRange;
		}

		public String getWeather() {
			return weather;
		}

		public void setWeather(String weather) {
			this.weather = weather;
		}

		public String getWind() {
			return wind;
		}

		public void setWind(String wind) {
			this.wind = wind;
		}

		public String getWeatherId() {
			return weatherId;
		}

		public void setWeatherId(String weatherId) {
			this.weatherId = weatherId;
		}
	}
}
