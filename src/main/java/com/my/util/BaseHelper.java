package com.my.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Dialogs, tips and system lookups shared by the screens.
 */
public class BaseHelper {
	private static final Map<Activity, ProgressDialog> loadingDialogs = new WeakHashMap<Activity, ProgressDialog>();

	public static void openDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** A yes/no dialog; onYes runs when the user confirms. */
	public static void Confirm(Context context, String message,
			DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", onYes).setNegativeButton("取消", null)
				.show();
	}

	/** Asks, and on yes leaves the app: the activity and the tab host holding it. */
	public static void ConfirmExit(final Activity activity) {
		Confirm(activity, "确定要退出吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (activity.getParent() != null) {
					activity.getParent().finish();
				}
				activity.finish();
			}
		});
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showLoading(Activity activity) {
		ProgressDialog dialog = ProgressDialog.show(activity, null, "正在加载，请稍候...", true);
		synchronized (loadingDialogs) {
			loadingDialogs.put(activity, dialog);
		}
	}

	/** May be called from a worker thread: the dialog is dismissed on the UI thread. */
	public static void hideLoading(Activity activity) {
		final ProgressDialog dialog;
		synchronized (loadingDialogs) {
			dialog = loadingDialogs.remove(activity);
		}
		if (dialog != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	public static void ShowTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean IsOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void InstallApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** Sets the file's mode, as the chmod command does; a failure is only printed. */
	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
