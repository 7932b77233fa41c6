/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.welbenex.nbzj;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.welbenex.nbzj.permission.JPUSH_MESSAGE";
	}
}
