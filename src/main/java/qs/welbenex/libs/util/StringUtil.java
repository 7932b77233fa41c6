/*
 * Small string helpers: a check that treats null the same as empty, and hex encoding of byte
 * arrays.
 */
package qs.welbenex.libs.util;

public class StringUtil {

	/**
	 * null or empty
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字节数组转十六进制字符串，每个字节两位大写数字
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b) {
			// Masking with 0xff makes a negative byte such as -1 become 255, so it prints FF
			// rather than a sign-extended value.
			sb.append(String.format("%02X", v & 0xff));
		}
		return sb.toString();
	}
}
