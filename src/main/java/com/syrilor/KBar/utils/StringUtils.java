package com.syrilor.KBar.utils;

public class StringUtils {

	/** The first part that contains key, or null. */
	public static String getMatchSplitString(String[] parts, String key) {
		for (String part : parts) {
			// A substring match, so the first part in array order wins.
			if (part.contains(key)) {
				return part;
			}
		}
		return null;
	}
}
