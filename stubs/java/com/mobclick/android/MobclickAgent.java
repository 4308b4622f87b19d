/*
 * Stand-in for the analytics and online parameters service (MobclickAgent). It sends nothing;
 * online parameters are the ones stored on the device, in the "mobclick_online_config"
 * preferences.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static final String PREFS = "mobclick_online_config";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** The stored online parameter, "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
