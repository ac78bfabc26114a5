/*
 * Plain stand-in for CommonUtil of the Cobub-style analytics SDK (com.wbtech.ums), which is outside
 * code not available here. Only getCurVersion, which this app calls, exists.
 */
package com.wbtech.ums.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class CommonUtil {

	/**
	 * The app's own versionName from the package manager; "" if it cannot be read.
	 */
	public static String getCurVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CommonUtil", "getCurVersion", e);
			return "";
		}
	}
}
