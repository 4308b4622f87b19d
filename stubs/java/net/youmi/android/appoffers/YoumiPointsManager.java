/*
 * Stand-in for the points service (Youmi points, a billing service): the points are the ones
 * stored on the device in the "youmi_points" preferences, 0 (unpaid) unless something stored
 * them there.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

public class YoumiPointsManager {
	public static final String PREFS = "youmi_points";

	public static int queryPoints(Context context) {
		return prefs(context).getInt("points", 0);
	}

	/** Takes the points off when there are enough; false otherwise. */
	public static boolean spendPoints(Context context, int amount) {
		int points = queryPoints(context);
		if (points < amount) {
			return false;
		}
		prefs(context).edit().putInt("points", points - amount).commit();
		return true;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
