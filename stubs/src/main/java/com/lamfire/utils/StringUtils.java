package com.lamfire.utils;

/**
 * Stand-in for the lamfire utility library, which no registry here serves: only the members that
 * 001_mob calls, handed on to commons-lang3.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return org.apache.commons.lang3.StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(s);
	}
}
