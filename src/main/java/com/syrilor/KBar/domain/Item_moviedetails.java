/*
 * Holds three strings, id, fee and ratename, with plain getters and setters; fee is kept as text
 * rather than a number, and nothing is validated.
 */
package com.syrilor.KBar.domain;

import java.io.Serializable;

public class Item_moviedetails implements Serializable {

	private String id;
	private String fee;
	private String ratename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getRatename() {
		return ratename;
	}

	public void setRatename(String ratename) {
		this.ratename = ratename;
	}
}
