/*
 * Shows a simple alert with a fixed title, the given message, and one button that only closes it.
 */
package com.my.util;

import android.app.AlertDialog;
import android.content.Context;

public class MyUI {
	public static void openDialog(String msg, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Hello");
		builder.setMessage(msg);

		builder.setNegativeButton("OK", null);

		builder.show();
	}
}
