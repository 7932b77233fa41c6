/*
 * Looks up a resource id by type and name in the app's own package at run time.
 */
package qs.welbenex.libs.util;

import android.content.Context;

public class MResource {

	/**
	 * 按类型和名称取资源id，没有时为0
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
