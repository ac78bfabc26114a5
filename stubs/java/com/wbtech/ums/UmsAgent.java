/*
 * Plain stand-in for UmsAgent of the Cobub-style analytics SDK (com.wbtech.ums), which is outside
 * code not available here. Only the members this app calls exist. Nothing is sent anywhere: each
 * call is written as a record to the Android log under the tag "UmsAgent".
 */
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

public class UmsAgent {

	private static final String TAG = "UmsAgent";

	public static void setBaseURL(String url) {
		Log.i(TAG, "setBaseURL " + url);
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		Log.i(TAG, "setDefaultReportPolicy " + policy);
	}

	/**
	 * Only logs here; the SDK's postClientData sends the device's client data to its analytics
	 * server.
	 */
	public static void postClientData(Context context) {
		Log.i(TAG, "postClientData");
	}

	public static void onError(Context context, String error) {
		Log.i(TAG, "onError " + error);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context, String activityName, JSONArray params, String productId) {
		Log.i(TAG, "onPause " + activityName + " " + params + " " + productId);
	}

	public static void onEvent(Context context, String eventId, String userId, int count, String action,
			String category, String label, JSONArray params) {
		Log.i(TAG, "onEvent " + eventId + " " + userId + " " + count + " " + action + " " + category + " "
				+ label + " " + params);
	}

	public static void uploadLog(Context context) {
		Log.i(TAG, "uploadLog");
	}

	public static void appUpgrade(Context context) {
		Log.i(TAG, "appUpgrade");
	}

	private static String name(Context context) {
		return context == null ? "" : context.getClass().getSimpleName();
	}
}
