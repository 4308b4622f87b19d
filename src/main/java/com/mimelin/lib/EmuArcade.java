/*
 * Arcade implementation of EmuBase: it checks for the external arcade emulator package, installs
 * it from a bundled APK plus a BIOS zip, and launches ROMs in it by explicit intent. When the
 * emulator is missing, PlayGame stores the ROM in Global.CurrentGameFile and asks to install
 * instead of playing. GetConfig serves fixed strings built on Global.SiteUrl.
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

public class EmuArcade extends EmuBase{
	private HashMap<String,String> ConfigMap = null;
	
	@Override
	public boolean isInstalled(Context context) {
		return BaseHelper.isInstalled(context, "com.tiger.game.arcade2");
	}

	@Override
	public void installEmulate(Context context) {
		// The APK goes to the private cache dir and the BIOS zip to Global.GetStorageDir. If the
		// first copy throws, the BIOS copy and the install request are skipped, and only an
		// IOException shows the failure tip.
		File fileEmu = new File(context.getCacheDir(),"tigerarcade.apk");
		File fileBios = new File(Global.GetStorageDir(context),"neogeo.zip");
		
		InputStream fis;
		try {
			fis = context.getAssets().open("tigerarcade.apk");
			MyFile.writeStreamToFile(fis, fileEmu);
			fis = context.getAssets().open("neogeo.zip");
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
	}

	@Override
	public void PlayGame(final Context context, File romFile) {
		
		if(!isInstalled(context))
        {
			Global.CurrentGameFile = romFile;
			//系统还没安装模拟器
	    	BaseHelper.Confirm(context, "要开始游戏，必须先安装街机模拟器TigerArcade，请确认安装", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					installEmulate(context);
				}
			});
        }else{
        	Intent intent = new Intent(Intent.ACTION_VIEW);       
            intent.setClassName("com.tiger.game.arcade2", "com.tiger.game.arcade2.EmulatorActivity");    	
	        intent.setDataAndType(Uri.fromFile(romFile), "application/x-arcade-rom");
	        context.startActivity(intent);
        }		
	}
	
	@Override
	public String GetConfig(String configItem) {
		// The map is built once, on the first call, and a key not in it returns null. In listUrl,
		// %1$d is a format slot for one integer, so formatting with 2 gives .../arcade-2.xml.
		if(ConfigMap == null)
		{
			ConfigMap = new HashMap<String,String>();
			ConfigMap.put("listUrl", Global.SiteUrl + "/arcade-%1$d.xml");
			ConfigMap.put("emuPackage","com.tiger.game.arcade2");
			ConfigMap.put("packageName", "com.mimelin.arcade");
			ConfigMap.put("helpUrl", Global.SiteUrl + "/help/arcade.htm");
			ConfigMap.put("updateUrl", Global.SiteUrl + "/install/WindArcade.apk");
			ConfigMap.put("appName", "街机经典游戏大合集");
			ConfigMap.put("appId","YOUR_APP_ID");
			ConfigMap.put("appKey","YOUR_APP_KEY");
		}
		return ConfigMap.get(configItem);
	}
}
