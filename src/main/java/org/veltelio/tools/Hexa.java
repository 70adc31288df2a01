/*
 * Converts hex text to bytes by parsing each pair of characters base 16 and casting the result, so
 * "0aFF" gives 10 and -1. An odd last character is dropped.
 */
package org.veltelio.tools;

public class Hexa {

	/**
	 * Texte hexadécimal ("0aFF...") vers octets.
	 */
	public static byte[] hexaToByteArray(String hexa) {
		byte[] bytes = new byte[hexa.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexa.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
