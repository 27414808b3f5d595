/*
 * Holds five strings with plain getters and setters and no checks. number is a String here, unlike
 * the int number in Item, so its text is kept as given and never parsed.
 */
package com.syrilor.KBar.domain;

import java.io.Serializable;

public class Item_news implements Serializable {

	private String id;
	private String message;
	private String number;
	private String type;
	private String button_text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getButton_text() {
		return button_text;
	}

	public void setButton_text(String button_text) {
		this.button_text = button_text;
	}
}
