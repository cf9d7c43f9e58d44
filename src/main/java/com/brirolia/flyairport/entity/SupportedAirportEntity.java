/*
 * Holds one airport's identity, logo, location, city and transit flags. Every setter takes a
 * String, including the setters for the int, float and boolean fields, which parse their argument,
 * so setEntityValue can fill the object straight from JSON values.
 */
package com.brirolia.flyairport.entity;

/**
 * 开通飞行航路航路系统的机场信息
 */
public class SupportedAirportEntity {
  /**
   *  机场ID
   */
  int airportId;
  /**
   *  机场代码
   */
  String airportCode;
  /**
   *  机场名称
   */
  String airportName;
  /**
   *  机场LOGO
   */
  String airportLogo;
  /**
   *  机场简称
   */
  String shortName;
  /**
   * 机场所在经度
   */
  float airportLongtitude;
  /**
   * 机场所在纬度
   */
  float airportLatitude;
  /**
   *  城市名称
   */
  String cityName;
  /**
   *  城市代码
   */
  String cityCode;
  /**
   *  是否有巴士
   */
  boolean hasBus;
  /**
   *  是否有地铁
   */
  boolean hasSubway;

  public int getAirportId() {
    return airportId;
  }

  public void setAirportId(String airportId) {
    // Integer.parseInt throws NumberFormatException for non-numeric or null text, and airportId
    // keeps its previous value.
    this.airportId = Integer.parseInt(airportId);
  }

  public String getAirportCode() {
    return airportCode;
  }

  public void setAirportCode(String airportCode) {
    this.airportCode = airportCode;
  }

  public String getAirportName() {
    return airportName;
  }

  public void setAirportName(String airportName) {
    this.airportName = airportName;
  }

  public String getAirportLogo() {
    return airportLogo;
  }

  public void setAirportLogo(String airportLogo) {
    this.airportLogo = airportLogo;
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public float getAirportLongtitude() {
    return airportLongtitude;
  }

  public void setAirportLongtitude(String airportLongtitude) {
    // Float.parseFloat throws NumberFormatException on malformed text and NullPointerException on
    // null; the same holds for the latitude setter.
    this.airportLongtitude = Float.parseFloat(airportLongtitude);
  }

  public float getAirportLatitude() {
    return airportLatitude;
  }

  public void setAirportLatitude(String airportLatitude) {
    this.airportLatitude = Float.parseFloat(airportLatitude);
  }

  public String getCityName() {
    return cityName;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public String getCityCode() {
    return cityCode;
  }

  public void setCityCode(String cityCode) {
    this.cityCode = cityCode;
  }

  public boolean isHasBus() {
    return hasBus;
  }

  public void setHasBus(String hasBus) {
    // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, and
    // null, gives false.
    this.hasBus = Boolean.parseBoolean(hasBus);
  }

  public boolean isHasSubway() {
    return hasSubway;
  }

  public void setHasSubway(String hasSubway) {
    this.hasSubway = Boolean.parseBoolean(hasSubway);
  }

}
