/*
 * Holds eleven strings with plain getters and setters: five descriptive fields followed by three
 * name and actor pairs in fixed order. Nothing is validated or parsed, and every field is null
 * until it is set.
 */
package com.syrilor.KBar.domain;

import java.io.Serializable;

public class Item_number implements Serializable {

	private String numbername;
	private String image_pic;
	private String module;
	private String type;
	private String key;
	/**
	 * The pairs are fixed slots, first to third, each name stored beside its own actor. A record
	 * with fewer entries leaves the later slots null, so readers must allow for that.
	 */
	private String firstName;
	private String firstActor;
	private String secondName;
	private String secondActor;
	private String thirdName;
	private String thirdActor;

	public String getNumbername() {
		return numbername;
	}

	public void setNumbername(String numbername) {
		this.numbername = numbername;
	}

	public String getImage_pic() {
		return image_pic;
	}

	public void setImage_pic(String image_pic) {
		this.image_pic = image_pic;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstActor() {
		return firstActor;
	}

	public void setFirstActor(String firstActor) {
		this.firstActor = firstActor;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public String getSecondActor() {
		return secondActor;
	}

	public void setSecondActor(String secondActor) {
		this.secondActor = secondActor;
	}

	public String getThirdName() {
		return thirdName;
	}

	public void setThirdName(String thirdName) {
		this.thirdName = thirdName;
	}

	public String getThirdActor() {
		return thirdActor;
	}

	public void setThirdActor(String thirdActor) {
		this.thirdActor = thirdActor;
	}
}
