package com.syrilor.KBar.domain;

import java.io.Serializable;

public class Item_download implements Serializable {

	private String id;
	private String name;
	private String actor;
	private String language;
	private String serial_no;
	private String percent;
	private String download_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSerial_no() {
		return serial_no;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getDownload_status() {
		return download_status;
	}

	public void setDownload_status(String download_status) {
		this.download_status = download_status;
	}
}
