package com.elvano.mob.geohash.util;

public class LongUtil {

	/**
	 * Mask for the sign bit, the most significant of the 64; compared first at each step.
	 */
	public static final long FIRST_BIT = 1L << 63;

	/**
	 * counts the number of common prefixes using all 64 bits.
	 * 
	 * @return the size of the common prefix ranges
	 */
	public static final int commonPrefixLength(long l1, long l2) {
		int size = 0;
		// count using all bits
		while (size < 64 && (l1 & FIRST_BIT) == (l2 & FIRST_BIT)) {
			size++;
			l1 = l1 << 1;
			l2 = l2 << 1;
		}
		return size;
	}

}
