/*
 * Holds five strings with plain getters and setters and no checks. Every field, time included, is
 * kept as text and never parsed, and each stays null until it is set.
 */
package com.syrilor.KBar.domain;

import java.io.Serializable;

public class Item_house implements Serializable {

	private String ip;
	private String mac;
	private String name;
	private String isfangtai;
	private String time;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsfangtai() {
		return isfangtai;
	}

	public void setIsfangtai(String isfangtai) {
		this.isfangtai = isfangtai;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
