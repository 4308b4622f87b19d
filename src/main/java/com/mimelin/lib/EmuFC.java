/*
 * FC implementation of EmuBase. Unlike the arcade and GBA types it copies no BIOS, so installation
 * only copies the bundled emulator APK to the cache dir and requests its install, and SpecifyBios
 * does nothing. PlayGame launches the ROM by explicit intent when the emulator is present;
 * otherwise it stores the ROM in Global.CurrentGameFile and asks to install.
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

public class EmuFC extends EmuBase{
	private HashMap<String,String> ConfigMap = null;
	@Override
	public boolean isInstalled(Context context) {
		return BaseHelper.isInstalled(context, "com.androidemu.nes");
	}

	@Override
	public void installEmulate(Context context) {
		File fileEmu = new File(context.getCacheDir(),"nesoid.apk");
		
		InputStream fis;
		try {
			fis = context.getAssets().open("nesoid.apk");
			MyFile.writeStreamToFile(fis, fileEmu);
			BaseHelper.InstallApk(fileEmu,context);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException here is only printed, with no tip shown to the user.
			e.printStackTrace();
		}   	
	}

	@Override
	public void SpecifyBios(Context context) {
	}

	@Override
	public void PlayGame(final Context context, File romFile) {
		if(!isInstalled(context))
        {
			Global.CurrentGameFile = romFile;
			//系统还没安装模拟器
	    	BaseHelper.Confirm(context, "要开始游戏，必须先安装任天堂模拟器NesBoid，请确认安装", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming delegates to EmuUtil.installEmulate rather than to this object's
					// installEmulate.
					EmuUtil.installEmulate(context);
				}
			});
        }else{
        	Intent intent = new Intent(Intent.ACTION_VIEW);       
	        intent.setClassName("com.androidemu.nes", "com.androidemu.nes.EmulatorActivity");    	
	        intent.setDataAndType(Uri.fromFile(romFile), "application/x-nes-rom");
	        context.startActivity(intent);
        }		
	}
	
	@Override
	public String GetConfig(String configItem) {
		// Built lazily on the first call; unknown keys return null, and the %1$d in listUrl takes
		// one integer argument.
		if(ConfigMap == null)
		{
			ConfigMap = new HashMap<String,String>();
			ConfigMap.put("listUrl", Global.SiteUrl + "/fc-%1$d.xml");
			ConfigMap.put("emuPackage","com.androidemu.nes");
			ConfigMap.put("packageName","com.mimelin.fc");
			ConfigMap.put("helpUrl", Global.SiteUrl + "/help/fc.htm");
			ConfigMap.put("updateUrl", Global.SiteUrl + "/install/WindFC.apk");
			ConfigMap.put("appName", "任天堂(FC)经典游戏大合集");
			ConfigMap.put("appId","YOUR_APP_ID");
			ConfigMap.put("appKey","YOUR_APP_KEY");
		}
		return ConfigMap.get(configItem);
	}
}
