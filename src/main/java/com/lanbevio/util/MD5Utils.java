package com.lanbevio.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utilities for handling MD5 digests.
 *
 * @see com.lanbevio.util.MD5SignedString
 */

public class MD5Utils {
	/**
	 * Create a MD5 digest of <code>data</code> encoded in hex.
	 *
	 * @param data an <code>String</code> to be digested
	 * @return      String containing MD5 digest
	 */
	public static String createDigest(String data) {
		byte[] digest = makeMd5Digest(data);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			sb.append(hexDigit(digest[i]));
		}
		return sb.toString();
	}

	/**
	 * Test the validity of an MD5 digest of a <code>String</code>.
	 *
	 * @param data an <code>String</code> to be checked
	 * @param  digest hex encoded MD5 digest
	 * @return      boolean true if the digest is valid
	 */
	public static boolean validDigest(String data, String digest) {
		return digest.equals(createDigest(data));
	}

	private static String hexDigit(byte x) {
		StringBuffer sb = new StringBuffer();
		char c;
		/* First hex digit */
		c = (char) ((x >> 4) & 0xf);
		if (c > 9) {
			c = (char) ((c - 10) + 'a');
		} else {
			c = (char) (c + '0');
		}
		sb.append(c);
		/* Second hex digit */
		c = (char) (x & 0xf);
		if (c > 9) {
			c = (char) ((c - 10) + 'a');
		} else {
			c = (char) (c + '0');
		}
		sb.append(c);
		return sb.toString();
	}

	/**
	 * Make an MD5 digest.
	 *
	 * @param data the string to be digested
	 * @return      byte[] buffer containing the MD5 digest
	 * @exception FailedSignatureException if it goes badly wrong
	 */
	private static byte[] makeMd5Digest(String data) throws FailedSignatureException {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(data.getBytes());
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new FailedSignatureException(e.getMessage());
		}
	}
}
