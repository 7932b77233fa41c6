// Replacement for xUtils 2's HttpException: wraps the failure xUtils 3 reported.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
