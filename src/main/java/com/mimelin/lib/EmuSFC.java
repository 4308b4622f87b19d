/*
 * Connects the SNES emulator to the EmuBase contract. It checks whether the external emulator
 * package is installed, installs it from an apk bundled in the app's assets, launches a ROM file
 * in it through an explicit VIEW intent, and serves this platform's config strings. PlayGame
 * relies on isInstalled. When the emulator is missing, PlayGame records the file in
 * Global.CurrentGameFile and starts the install through EmuUtil after the user confirms.
 */
package com.mimelin.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.my.util.BaseHelper;
import com.my.util.MyFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class EmuSFC extends EmuBase
{
	private HashMap<String, String> ConfigMap=null;
	
	@Override
	public boolean isInstalled(Context context)
	{
		return BaseHelper.isInstalled(context, "com.androidemu.snes");
	}

	@Override
	public void installEmulate(Context context)
	{
		// The bundled apk is copied from assets into the cache directory before installing. If the
		// copy throws, a tip says so and no install starts.
		File file=new File(context.getCacheDir(),"snesoid.apk");
		try
		{
			InputStream in = context.getAssets().open("snesoid.apk");
			MyFile.writeStreamToFile(in, file);
			BaseHelper.InstallApk(file, context);
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			BaseHelper.ShowTip(context, "模拟器安装失败");
		}
	}

	@Override
	public void PlayGame(final Context context, File file)
	{
		if (!isInstalled(context))
		{
			// Only the file is recorded in this branch. Nothing here launches the game, either
			// before or after the install.
			Global.CurrentGameFile=file;
			BaseHelper.Confirm(context, "要开始游戏，必须先安装超级任天堂模拟器SNesBoid，请确认安装", new DialogInterface.OnClickListener()	
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// This goes through EmuUtil, so the install runs on the cached instance that
					// Global.GameType selects, which need not be this object.
					EmuUtil.installEmulate(context);
				}
			});
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Naming the component directly means only that emulator activity receives the ROM. If
			// the package exists but lacks this activity, startActivity throws
			// ActivityNotFoundException.
			intent.setClassName("com.androidemu.snes",
					"com.androidemu.snes.EmulatorActivity");
			// Data and type are set in one call because setData alone clears a previously set
			// type, and setType alone clears the data.
			intent.setDataAndType(Uri.fromFile(file),
					"application/x-snes-rom");
			context.startActivity(intent);
		}

	}

	@Override
	public void SpecifyBios(Context context)
	{
		
	}

	@Override
	public String GetConfig(String key)
	{
		// The map is built once, at the first call, so SiteUrl must already be set by
		// Global.InitData; later changes to SiteUrl are not seen. An unknown key returns null. The
		// %1$d in listUrl is a String.format slot for an integer, so formatting with 2 gives
		// SiteUrl + "/sfc-2.xml".
		if (ConfigMap==null)
		{
			ConfigMap=new HashMap<String, String>();
			ConfigMap.put("listUrl",Global.SiteUrl + "/sfc-%1$d.xml");
			ConfigMap.put("emuPackage","com.androidemu.snes");
			ConfigMap.put("packageName", "com.mimelin.sfc");
			ConfigMap.put("helpUrl",Global.SiteUrl + "/help/sfc.htm");
			ConfigMap.put("updateUrl", Global.SiteUrl + "/install/WindSFC.apk");
			ConfigMap.put("appName", "超级任天堂(SFC)经典游戏大合集");
			ConfigMap.put("appId", "YOUR_APP_ID");
			ConfigMap.put("appKey", "YOUR_APP_KEY");
		}
		
		return ConfigMap.get(key);
	}

	

}
