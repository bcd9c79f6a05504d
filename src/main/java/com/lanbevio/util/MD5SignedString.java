/*
 * Signs a string by appending 32 hex characters derived from an MD5 digest, and verifies such
 * strings. sign hashes the text plus a fixed suffix and appends two characters for each digest
 * byte. getUnSigned takes off the last 32 characters, hashes the rest the same way and compares
 * the result pair by pair.
 */
package com.lanbevio.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A string with an appended 32 character MD5 based signature.
 */
public class MD5SignedString {
	private final String signedString;

	
	public MD5SignedString(String signedString) {
		this.signedString = signedString;
	}

	
	public String toString() {
		return this.signedString;
	}

	
	public String getUnSigned() throws FailedSignatureException {

		// A string of exactly 32 characters yields an empty unsigned part.
		int signatureStart = this.signedString.length() - 32;
		if (signatureStart < 0) {
			throw new FailedSignatureException("Invalid signature value: " + this.signedString);
		}
		String signature = this.signedString.substring(signatureStart);
		String nonSignature = this.signedString.substring(0, signatureStart);

		byte[] signatureHash = makeMd5Digest(nonSignature);

		// The comparison is case-sensitive, so an uppercased signature fails.
		for (int hashIndex = 0; hashIndex < 16; hashIndex++) {
			int subStringIndex = hashIndex * 2;

			try {
				String hex = hexFromByte(signatureHash[hashIndex]);

				if (!(hex.equals(signature.substring(subStringIndex, subStringIndex + 2)))) {
					throw new FailedSignatureException("Invalid signature");
				}
			}
			catch (NumberFormatException nFE) {
				throw new FailedSignatureException("Invalid signature value: " + this.signedString);
			}
		}

		return nonSignature;
	}

	
	public static MD5SignedString sign(String unsigned) {

		byte[] hash = makeMd5Digest(unsigned);

		StringBuffer sb = new StringBuffer(unsigned);

		for (int hashIndex = 0; hashIndex < hash.length; hashIndex++) {
			String hex = hexFromByte(hash[hashIndex]);
			sb.append(hex);
		}

		return new MD5SignedString(sb.toString());
	}

	
	// Offsets the signed byte so the hex string always has three digits, then drops the first.
	private static String hexFromByte(byte value) {
		// Adding 384 keeps every byte within 256..511, which is three hex digits. For example, 0
		// gives 0x180, which becomes "80", and -128 gives 0x100, which becomes "00".
		int threeDigitValue = value + 384;
		String threeDigitHexString = Integer.toHexString(threeDigitValue);
		String twoDigitHexString = threeDigitHexString.substring(1);
		return twoDigitHexString;
	}

	
	private static byte[] makeMd5Digest(String data) throws FailedSignatureException {
		String md5Data = data + "5dm";
		MessageDigest md5 = null;

		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so signing and verifying must share it
			// for non-ASCII text.
			md5.update(md5Data.getBytes());
		}
		catch (NoSuchAlgorithmException e) {
			throw new FailedSignatureException(e.getMessage());
		}

		if (md5 != null)
			return md5.digest();
		else
			return null;
		}
	}
