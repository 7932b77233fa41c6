/*
 * Computes MD5 hex digests of UTF-8 text, including a token over an app key, a secret key and a
 * timestamp in whole seconds. Both digest methods return null on failure instead of throwing.
 */
package qs.welbenex.libs.util;

import java.security.MessageDigest;
import java.util.Date;

public class SecurityUtil {

	private static final String ENCODING = "utf-8";

	/**
	 * 计算当前时间戳,单位为秒
	 */
	public static Long getTimestamp() {
		long t = new Date().getTime();
		return t / 1000;
	}

	/**
	 * 令牌：APPKEY、SECRETKEY与时间戳拼接后的MD5
	 */
	public static String getToken(String APPKEY, String SECRETKEY,
								  Long Timestamp) {
		MessageDigest md;
		String s = null;
		try {
			StringBuilder sb = new StringBuilder();
			// The parts are joined with no separator, and a null part is appended as the text
			// null.
			sb.append(APPKEY).append(SECRETKEY).append(Timestamp);
			md = MessageDigest.getInstance("MD5");
			s = StringUtil.byte2hex(md.digest(sb.toString().getBytes(ENCODING)));
		} catch (Exception e) {
		}
		return s;
	}

	public static String MD5(String message) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null message throws here; the exception is swallowed and the method returns null.
			s = StringUtil.byte2hex(md.digest(message.getBytes(ENCODING)));
		} catch (Exception e) {
		}
		return s;
	}
}
