/*
 * Airport code, name and id in public fields. With name Alpha, code AAA and id 7, toString gives
 * "Alpha(AAA, id 7)".
 */
package com.brirolia.flyairport.flight;

/**
 * 语音识别结果中的一个机场：三字码、名称和服务器的机场id
 */
class AirportResult {
	public String code;
	public String name;
	public String id;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return name + "(" + code + ", id " + id + ")";
	}
}
