/*
 * Watches package broadcasts and, when the broadcast names the configured emulator package, opens
 * the game list screen in a new task.
 */
package com.mimelin.gba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mimelin.lib.EmuUtil;

public class EmuReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		String pkg = intent.getDataString();

		Log.i("package added ==============", pkg);

		// The data string comes as "package:" followed by the name, so the configured name gets
		// the same prefix, and case is ignored.
		if (pkg.equalsIgnoreCase("package:"
				+ EmuUtil.GetConfig("emuPackage"))) {

			ReturnToGameList(context);

		}
	}

	private void ReturnToGameList(Context context) {
		Intent returnIntent = new Intent();

		// 设置当前intent是新任务并且是在原来的历史栈中添加一个新Activity
		returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		returnIntent.setClass(context, ListActivity.class);
		context.startActivity(returnIntent);
	}

}
