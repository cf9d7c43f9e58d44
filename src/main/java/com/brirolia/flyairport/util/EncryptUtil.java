/*
 * Hashes UTF-8 text with a named MessageDigest and writes the digest as two hex digits per byte,
 * in upper or lower case.
 */
package com.brirolia.flyairport.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of UTF-8 text: MD5 for the login passwords, SHA-256 for the Wi-Fi password.
 */
public class EncryptUtil {

	public static String getMD5HexString(String text, boolean upperCase) {
		return getHexString("MD5", text, upperCase);
	}

	public static String getSHA256HexString(String text) {
		return getHexString("SHA-256", text, true);
	}

	private static String getHexString(String algorithm, String text, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(
					(text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// b & 0xff turns a negative byte into 0..255, so 0xF3 prints F3, and %02 pads 0x0A
				// to 0A. MD5 gives 32 characters and SHA-256 gives 64.
				sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
