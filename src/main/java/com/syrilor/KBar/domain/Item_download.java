package com.syrilor.KBar.domain;

/** A song in the box's download queue: a song with its progress. */
public class Item_download extends Item {

	/**
	 * Progress is kept as strings as received; nothing here parses them.
	 */
	private String percent;
	private String download_status;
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
