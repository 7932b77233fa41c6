/*
 * Wraps device storage for the app. It reads, writes and removes string values in one private
 * preferences file named by PREFS_NAME. It also builds new file paths in an app folder on external
 * storage. getFile creates the folder when it is absent and names each file with a random UUID, so
 * the names of separate calls do not collide in practice.
 */
package qs.welbenex.libs.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

import qs.welbenex.libs.App;

public class Utils {

	private static final String PREFS_NAME = "LocalStorage";

	/**
	 * 外部存储根目录
	 */
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 本地缓存，不存在时为null
	 */
	public static String getLocalStorage(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setLocalStorage(Context context, String key, String value) {
		// commit() writes the change to disk before returning, unlike apply().
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void removeLocalStorage(Context context, String key) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * 应用目录下新的文件，名称唯一，扩展名为ext
	 */
	public static File getFile(String ext) {
		File folder = new File(getExternalStorageDirectory() + "/" + App.PATH_NAME);
		if (!folder.exists()) {
			// mkdirs also creates missing parent folders. Its result is not checked, so a failure
			// only shows once the returned file is written.
			folder.mkdirs();
		}
		return new File(folder, UUID.randomUUID().toString() + "." + ext);
	}
}
