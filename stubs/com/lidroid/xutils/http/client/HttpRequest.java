// Replacement for xUtils 2's HttpRequest: only its HttpMethod enum, as far as callers use it.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
