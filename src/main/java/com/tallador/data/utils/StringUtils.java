/*
 * True for null or zero length; a string of spaces counts as text.
 */
package com.tallador.data.utils;

/**
 * String helpers.
 *
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
