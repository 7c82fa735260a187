package com.galvetia.common.util;

import org.apache.commons.lang.StringUtils;

/**
 * String checks used by the services and batch jobs, on top of commons-lang.
 */
public class StringUtil {

	/**
	 * True for null, for empty text, and for text that is only whitespace.
	 */
	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * Only Unicode digits count, so "-1", "1.5" and null are all false.
	 */
	public static boolean isNumeric(String str) {
		return StringUtils.isNumeric(str);
	}

	public static boolean equals(String str1, String str2) {
		return StringUtils.equals(str1, str2);
	}

	public static boolean notEquals(String str1, String str2) {
		return !StringUtils.equals(str1, str2);
	}

	public static boolean endsWith(String str, String suffix) {
		return StringUtils.endsWith(str, suffix);
	}

	public static String defaultIfBlank(String str, String defaultStr) {
		return StringUtils.defaultIfBlank(str, defaultStr);
	}

	/**
	 * True when str1 sorts before str2.
	 */
	public static boolean isLessThan(String str1, String str2) {
		// Throws NullPointerException on null. Comparison is by UTF-16 code, so "B" sorts before
		// "a".
		return str1.compareTo(str2) < 0;
	}
}
