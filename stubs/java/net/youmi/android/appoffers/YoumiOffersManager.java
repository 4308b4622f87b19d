/*
 * Stand-in for the offers wall service (Youmi offers): init does nothing, and the wall it shows
 * holds no offers.
 */
package net.youmi.android.appoffers;

import android.app.AlertDialog;
import android.content.Context;

public class YoumiOffersManager {
	public static void init(Context context, String appId, String appKey) {
	}

	public static void showOffers(Context context, int type) {
		new AlertDialog.Builder(context).setTitle("Offers").setMessage("No offers")
				.setNegativeButton("OK", null).show();
	}
}
