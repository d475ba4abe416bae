/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lower-case hex characters.
 */
package cn.fendelia.mobile;

import java.security.MessageDigest;

/**
 * Digest of the passwords sent to the server.
 */
public class MD5 {
	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String getMD5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Util.charset_utf_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking gives an int from 0 to 255, and %02x pads it to two digits, so 10
				// becomes 0a.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
