package com.syrilor.KBar.utils;

public class IPv4Util {

	/** "a.b.c.d" as one int, a in the top byte. */
	public static int ipStr2int(String ip) {
		int result = 0;
		for (String part : ip.split("\\.")) {
			result = (result << 8) | Integer.parseInt(part);
		}
		return result;
	}
}
