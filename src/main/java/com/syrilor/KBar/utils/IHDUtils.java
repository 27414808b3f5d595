/*
 * Small static helpers. They read a JSON value as text and read the screen's pixel width or height
 * from a context's display metrics. They also show short toasts through the application context,
 * so no activity is needed, one of them a fixed network-failure message.
 */
package com.syrilor.KBar.utils;

import android.content.Context;
import android.widget.Toast;

import com.syrilor.KBar.IHDApplication;

import org.json.JSONObject;

public class IHDUtils {

	/** The value as text: "" when absent, the JSON text for an array. */
	public static String getJsonString(JSONObject json, String key) {
		return json.optString(key);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void showMessage(String message) {
		Toast.makeText(IHDApplication.applicationContext, message, Toast.LENGTH_SHORT).show();
	}

	public static void showNetErrorMessage() {
		showMessage("网络连接失败，请检查网络");
	}
}
