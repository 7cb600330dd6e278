/*
 * Hashes text with MD5 over its UTF-8 bytes and renders the 16-byte digest as hex, wrapping the
 * two checked exceptions in IllegalStateException.
 */
package com.lanlero.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text, written as 32 lower-case hex digits.
 */
public class MD5 {
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xFF keeps negative bytes positive, so byte -1 prints as ff rather
				// than a sign-extended value, and %02x pads 0x0a to 0a, which keeps the result at
				// 32 digits.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
