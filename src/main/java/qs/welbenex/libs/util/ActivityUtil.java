/*
 * Small helpers around a Context: the network state, the app's version name, and a two-button
 * confirm dialog that passes the choice to a listener.
 */
package qs.welbenex.libs.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qs.welbenex.libs.fragment.ConfirmDialogListener;

public class ActivityUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 版本名称
	 */
	public static String getVersion(Context context) {
		try {
			// Returns the versionName of this app's own package, or the empty string when the
			// package manager can't find it.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 确认对话框
	 */
	public static void showConfirmDialog(Context context, String message, String okText, String cancelText,
			final ConfirmDialogListener listener) {
		// Either button closes the dialog and calls onOK or onCancel. Dismissing it another way,
		// such as with the back key, calls neither.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onOK();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}
}
