/*
 * Holds online status fields, parsing the online time and the login flag from strings.
 */
package com.brirolia.flyairport.wifiutil;

public class OnLineTimeUtil {

	private String ip;
	private long onlineTime = -1;
	private boolean login;
	private String ssid;
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public long getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(String onLinetime) {
		try {
			// An unparsable value leaves onlineTime unchanged, and it stays -1 until a valid
			// number is set.
			this.onlineTime = Long.parseLong(onLinetime);
		} catch (NumberFormatException e) {
			e.printStackTrace(); 
		}
	}
	public boolean getLogin() {
		return login;
	}
	public void setLogin(String login) {
		// Only "true", in any letter case, gives true; null or any other text gives false.
		this.login = Boolean.parseBoolean(login);
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
