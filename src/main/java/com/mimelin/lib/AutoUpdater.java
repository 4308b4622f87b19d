/*
 * On construction, checks whether the server version is at least 0.099 newer than the installed
 * version name, with both parsed as floats. If it is, the user is asked, and on yes the package is
 * downloaded to the cache directory through AsyncTaskDownload. Install opens the system package
 * installer for a given APK file.
 */
package com.mimelin.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.my.util.AsyncTaskDownload;

import java.io.File;

public class AutoUpdater {
	Context context;
	String downloadUrl;
	String lastestVersion;
	int versionCode;
	public String versionName;
	String fileName = "WindEnglish.apk";
	
	public AutoUpdater(Context context,String downloadUrl,String lastestVersion){
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.lastestVersion = lastestVersion;
		// Example: installed "1.2" and server "1.3" give a difference near 0.1, which passes
		// 0.099; server "1.25" gives 0.05 and no prompt. A version name that is not a plain number
		// makes parseFloat throw out of the constructor.
		float currentVersion = Float.parseFloat(getCurrentVersion());
		float serverVersion = Float.parseFloat(lastestVersion);
		float diff = serverVersion - currentVersion;
		if(currentVersion > 0 && diff>=0.099f)
			confirmDownload();
		}
	
	public void showWaitDialog(){
	    ProgressDialog progDialog = null;
	    progDialog= new ProgressDialog(context);
	    progDialog.setMessage("Waitting for update...");
	    progDialog.setIndeterminate(true);
	    progDialog.setCancelable(true);
	     progDialog.show();  
	    }
	
	public void confirmDownload(){		
		String versionDesc = "发现新版本，是否立即更新";
		new AlertDialog.Builder(context) 
		.setTitle("提示") 
		.setMessage(versionDesc) 
		.setPositiveButton("是",new DialogInterface.OnClickListener() 
		{ 
			@Override 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				downloadPackage();
			}  
		})
		.setNegativeButton("否", null)
		.show();
	}
	
	public void downloadPackage(){
		new AsyncTaskDownload(context,new File(context.getCacheDir(),fileName),"正在下载新版本，请稍候",null).execute(downloadUrl);
	}
	
	/**
	 * Also stores versionCode and versionName as a side effect; if the package is not found it
	 * returns "1".
	 */
	public String getCurrentVersion()
	{
		String version = "1";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// 当前应用的版本名称
			versionCode = info.versionCode;
			versionName = info.versionName;
			version = versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	
	public void Install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
