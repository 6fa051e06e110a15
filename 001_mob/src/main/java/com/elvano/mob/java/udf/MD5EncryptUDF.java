package com.elvano.mob.java.udf;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 of a text's UTF-8 bytes as lower-case hex.
 */
public class MD5EncryptUDF {

	/**
	 * Type "16" gives the 16-character middle (characters 8 to 24) of the digest, any other type
	 * all 32.
	 */
	public static String MD5(String text, String type) {
		String md5 = DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
		return "16".equals(type) ? md5.substring(8, 24) : md5;
	}
}
