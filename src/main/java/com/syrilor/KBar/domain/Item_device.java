/*
 * Holds three strings, name, path and type, with plain getters and setters; nothing is checked,
 * and each field is null until it is set.
 */
package com.syrilor.KBar.domain;

import java.io.Serializable;

public class Item_device implements Serializable {

	private String name;
	private String path;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
