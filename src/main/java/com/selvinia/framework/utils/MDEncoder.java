/*
 * Turns any string into a fixed 64-character digest text through one static call; a null value
 * throws NullPointerException.
 */
package com.selvinia.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes passwords as the lower-case hex SHA-256 digest of their UTF-8 bytes.
 */
public class MDEncoder {

	public static String encode(String value) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
		StringBuffer sb = new StringBuffer(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Each byte gives two digits, high nibble first; the 0xF mask drops the sign bits that
			// >> copies, so byte 0xA5 (-91) gives 'a' then '5'.
			sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(digest[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
