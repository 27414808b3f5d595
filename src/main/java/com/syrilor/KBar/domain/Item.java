/*
 * Data record used by the song lists. PageListActivity fills seven fields through the setters.
 * SelectedFragment has Gson fill the fields by reflection, matching JSON keys to these field
 * names, so renaming a field changes what is read. Fields that are not present stay null, and
 * number stays 0.
 */
package com.syrilor.KBar.domain;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {

	private String id;
	private String name;
	private String actor;
	private String language;
	/**
	 * OnestarActivity shows the vip mark only when this equals "charge".
	 */
	private String charge;
	/**
	 * OnestarActivity compares this with "normal" and "unexist"; items built by PageListActivity
	 * hold "" when the key is missing, never null.
	 */
	private String status;
	/**
	 * Sent together with id in every song command, as SERIAL_NO and SONGID.
	 */
	private String serial_no;
	private String record;
	private int number;
	private String grade;
	private String movie_time;
	private String movie_area;
	private String movie_type;
	private String movie_director;
	private String movie_actor;
	private String movie_describe;
	/**
	 * Gson fills this list from a nested JSON array of objects; it stays null when the key is
	 * absent.
	 */
	private List<Item_moviedetails> movie_line;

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

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSerial_no() {
		return serial_no;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getMovie_time() {
		return movie_time;
	}

	public void setMovie_time(String movie_time) {
		this.movie_time = movie_time;
	}

	public String getMovie_area() {
		return movie_area;
	}

	public void setMovie_area(String movie_area) {
		this.movie_area = movie_area;
	}

	public String getMovie_type() {
		return movie_type;
	}

	public void setMovie_type(String movie_type) {
		this.movie_type = movie_type;
	}

	public String getMovie_director() {
		return movie_director;
	}

	public void setMovie_director(String movie_director) {
		this.movie_director = movie_director;
	}

	public String getMovie_actor() {
		return movie_actor;
	}

	public void setMovie_actor(String movie_actor) {
		this.movie_actor = movie_actor;
	}

	public String getMovie_describe() {
		return movie_describe;
	}

	public void setMovie_describe(String movie_describe) {
		this.movie_describe = movie_describe;
	}

	public List<Item_moviedetails> getMovie_line() {
		return movie_line;
	}

	public void setMovie_line(List<Item_moviedetails> movie_line) {
		this.movie_line = movie_line;
	}
}
