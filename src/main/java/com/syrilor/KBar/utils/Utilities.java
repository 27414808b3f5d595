/*
 * Converts an int into its four bytes in big-endian order, for example 0x01020304 to {1, 2, 3, 4}.
 */
package com.syrilor.KBar.utils;

public class Utilities {

	/** 4 bytes, most significant first. */
	public static byte[] int2Bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
