/*
 * Stand-in for the ad service's setup (Youmi AdManager): it does nothing.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appKey, int refreshSeconds,
			boolean testMode) {
	}
}
