/*
 * GBA implementation of EmuBase. installEmulate copies the bundled emulator APK to the cache dir
 * and a BIOS zip to Global.GetStorageDir, then requests the APK install. SpecifyBios later points
 * the emulator at that same zip through the emulator's custom action. PlayGame launches a ROM by
 * explicit intent, or stores it in Global.CurrentGameFile and asks to install when the emulator is
 * missing.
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

public class EmuGBA extends EmuBase{
	private HashMap<String,String> ConfigMap = null;
	@Override
	public boolean isInstalled(Context context) {
		return BaseHelper.isInstalled(context, "com.androidemu.gba");
	}

	@Override
	public void installEmulate(Context context) {
		File fileEmu = new File(context.getCacheDir(),"gameboid.apk");
		File fileBios = new File(Global.GetStorageDir(context),"gba_bios.zip");
		
		InputStream fis;
		try {
			fis = context.getAssets().open("gameboid.apk");
			MyFile.writeStreamToFile(fis, fileEmu);
			// The BIOS copy runs only after the APK copy succeeds, and the install request only
			// after both.
			fis = context.getAssets().open("gba_bios.zip");
			MyFile.writeStreamToFile(fis, fileBios);
			BaseHelper.InstallApk(fileEmu,context);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			BaseHelper.ShowTip(context, "模拟器安装失败");
		}   	
	}

	@Override
	public void SpecifyBios(Context context) {
		// Must name the same storage path that installEmulate writes, or the emulator is handed a
		// file that does not exist. If no installed activity handles this action, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent("com.androidemu.gba.action.SPECIFY_BIOS");
        Uri uri = Uri.fromFile(new File(Global.GetStorageDir(context),"gba_bios.zip"));
        intent.setDataAndType(uri, "application/x-gba-rom");
        context.startActivity(intent);
	}

	@Override
	public void PlayGame(final Context context, File romFile) {
		if(!isInstalled(context))
        {
			Global.CurrentGameFile = romFile;
			//系统还没安装模拟器
	    	BaseHelper.Confirm(context, "要开始游戏，必须先安装GBA模拟器GameBoid，请确认安装", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EmuUtil.installEmulate(context);					
				}
			});
        }else{
        	Intent intent = new Intent(Intent.ACTION_VIEW);       
            intent.setClassName("com.androidemu.gba", "com.androidemu.gba.EmulatorActivity");    	
	        intent.setDataAndType(Uri.fromFile(romFile), "application/x-gba-rom");
	        context.startActivity(intent);
        }		
	}

	@Override
	public String GetConfig(String configItem) {
		// Built once, on the first call, and unknown keys return null. packageName names the app
		// that MoreActivity launches, or offers to download, for the gba row.
		if(ConfigMap == null)
		{
			ConfigMap = new HashMap<String,String>();
			ConfigMap.put("listUrl", Global.SiteUrl + "/gba-%1$d.xml");
			ConfigMap.put("emuPackage","com.androidemu.gba");
			ConfigMap.put("packageName","com.mimelin.gba");
			ConfigMap.put("helpUrl", Global.SiteUrl + "/help/gba.htm");
			ConfigMap.put("updateUrl", Global.SiteUrl + "/install/WindGBA.apk");
			ConfigMap.put("appName", "GBA经典游戏大合集");
			ConfigMap.put("appId","YOUR_APP_ID");
			ConfigMap.put("appKey","YOUR_APP_KEY");
		}
		return ConfigMap.get(configItem);
	}
}
