/*
 * Plain holder for an indoor-map terminal: its map id, display name and city code, each a string
 * stored and returned unchanged with no parsing or null handling.
 */
package com.brirolia.flyairport.entity;

/**
 * 机场室内地图的航站楼信息（服务器节点 mapInfo）
 */
public class IndoorMapAirportInfoEntity {
	/**
	 *  航站楼（地图）ID
	 */
	String terminalId;
	/**
	 *  航站楼名称
	 */
	String terminalName;
	/**
	 *  城市代码
	 */
	String cityCode;

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
