/*
 * Name and number pair for a notification contact. It is Serializable with a fixed
 * serialVersionUID, so it can be put in an Intent or Bundle as it is.
 */
package com.brirolia.flyairport.entity;

import java.io.Serializable;

/**
 * 短信通知的联系人（服务器节点 phoneLists，也存于最近联系人库）
 */
public class PhoneEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 *  联系人姓名
	 */
	String name;
	/**
	 *  手机号码
	 */
	String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
