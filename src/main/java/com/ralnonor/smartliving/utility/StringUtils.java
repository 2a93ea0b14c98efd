package com.ralnonor.smartliving.utility;

public class StringUtils {

	/**
	 * Returns true when the string is null or holds nothing but white space.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
