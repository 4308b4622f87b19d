/*
 * Holds app-wide static state: the game type, the site URL, the score flag and the file chosen for
 * play. It also provides helpers for the app version, the ROM storage directory and per-type
 * string preferences. InitData fills GameType and SiteUrl from resources, then lets online config
 * parameters override the URL and decide ScoreEnable. InitData has to run before EmuUtil or
 * GetConfig is first used, because both cache values built from these fields.
 */
package com.mimelin.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mobclick.android.MobclickAgent;
import com.my.util.StringUtil;
import com.mimelin.gba.R;

import java.io.File;
import java.util.HashMap;

public class Global
{
	public static final String GAMETYPE_GBA = "gba";

	public static boolean ScoreEnable = false;
	public static String GameType = "arcade";
	public static final String GAMETYPE_ARCADE = "arcade";
	public static final String GAMETYPE_FC = "fc";
	public static final String GAMETYPE_SFC = "sfc";
	private static HashMap<String, String> Path;

	public static String SiteUrl;
	public static File CurrentGameFile=null;
	public static void InitData(Context context)
	{
		GameType = context.getString(R.string.game_type);
		SiteUrl = context.getString(R.string.site_url);
		MobclickAgent.updateOnlineConfig(context);
		String siteUrl = MobclickAgent.getConfigParams(context, "SiteUrl");
		// A missing or empty online value keeps the URL read from resources.
		if (siteUrl != null && !siteUrl.equalsIgnoreCase(""))
		{
			SiteUrl = siteUrl;
		}
		String noScore = MobclickAgent.getConfigParams(context, "NoScore");
		// ScoreEnable changes only when NoScore is non-empty; otherwise it keeps its current
		// value, which starts as false.
		if (noScore != null && !noScore.equalsIgnoreCase(""))
		{
			// The value is pipe-separated, and split takes a regex, so the pipe must be escaped; a
			// bare "|" would split between every character. For example, "1.2|1.3" becomes
			// ["1.2","1.3"], and ScoreEnable is false when inArray finds the current version in
			// that list.
			String[] list = noScore.split("\\|");
			String currentVersion=getCurrentVersion(context);
			
			if (StringUtil.inArray(currentVersion, list))
			{
				ScoreEnable=false;
			}
			else
			{
				ScoreEnable=true;
			}
		}
	}

	public static String getCurrentVersion(Context context)
	{
		// "1" is returned if the package lookup fails.
		String currentVersion = "1";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			currentVersion = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return currentVersion;
	}

	public static File GetStorageDir(Context context)
	{
		File dir=null;
		// Only MEDIA_MOUNTED counts, so a read-only card falls back to the cache directory. With
		// GameType "sfc", ROMs go to <external storage>/roms/sfc.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			dir = new File(Environment.getExternalStorageDirectory(),
					"roms/" + Global.GameType);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		else
		{
			// The cache directory is not split by game type.
			dir=context.getCacheDir();
		}
		return dir;
	}
	public static String GetPerference(Context context, String name)
	{
		// Each game type has its own preferences file, e.g. "mimelin_sfc". A missing key reads as
		// "".
		SharedPreferences prefs = context.getSharedPreferences(
				"mimelin_" + Global.GameType, Context.MODE_PRIVATE);
		return prefs.getString(name, "");
	}

	/**
	 * This uses the same "mimelin_" + GameType file as GetPerference, so values written here read
	 * back there only while GameType is unchanged.
	 */
	public static void SetPerference(Context context, String name, String value)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				"mimelin_" + Global.GameType, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
