/*
 * Builds a menu screen whose rows are maps holding a display "title" and an "action" key. onCreate
 * fills listItems and binds the titles to rows, and a click listener looks up the action by row
 * position and dispatches it. Game-type rows lead to downloadOtherGame, which either launches that
 * game's installed app and ends this process, or offers to download its package. The back key and
 * the exit row both go through the shared exit confirmation.
 */
package com.mimelin.gba;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.my.util.AsyncTaskDownload;
import com.my.util.BaseHelper;
import com.my.util.StringUtil;
import com.mimelin.lib.EmuBase;
import com.mimelin.lib.EmuUtil;
import com.mimelin.lib.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.appoffers.YoumiOffersManager;

public class MoreActivity extends Activity {

	private ListView listView1;
	/**
	 * Shared between onCreate and the click listener: row position N in the list view is index N
	 * here, so the order of the adds fixes what each row does.
	 */
	private List<Map<String, String>> listItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more);
		
		listItems = new ArrayList<Map<String, String>>();
		Map<String,String> menu = new HashMap<String, String>();
		
		//如果开启推荐，则全部显示其它游戏
		if(Global.ScoreEnable)
		{
			// Each game type other than the current one gets a row, compared ignoring case.
			// Example: GameType "gba" with ScoreEnable on gives arcade, fc, sfc, about, score,
			// exit, which is six rows; with it off only about and exit appear.
			if(!Global.GameType.equalsIgnoreCase("gba"))
			{
				menu = new HashMap<String, String>();
				menu.put("title", "GBA经典游戏");
				menu.put("action", "gba");
				listItems.add(menu);
			}
			
			if(!Global.GameType.equalsIgnoreCase("arcade"))
			{
				menu = new HashMap<String, String>();
				menu.put("title", "街机经典游戏");
				menu.put("action", "arcade");
				listItems.add(menu);
			}
			
			if(!Global.GameType.equalsIgnoreCase("fc"))
			{
				menu = new HashMap<String, String>();
				menu.put("title", "FC(任天堂)经典游戏");
				menu.put("action", "fc");
				listItems.add(menu);
			}
			
			if(!Global.GameType.equalsIgnoreCase("sfc"))
			{
				menu = new HashMap<String, String>();
				menu.put("title", "SFC经典游戏");
				menu.put("action", "sfc");
				listItems.add(menu);
			}
		}
		
		menu = new HashMap<String, String>();
		menu.put("title", "关于");
		menu.put("action","about");
		listItems.add(menu);
		
		if(Global.ScoreEnable)
		{
			menu = new HashMap<String, String>();
			menu.put("title", "推荐应用");
			menu.put("action","score");
			listItems.add(menu);
		}
		
		menu = new HashMap<String, String>();
		menu.put("title","退出");
		menu.put("action","exit");
		listItems.add(menu);
		
	      // Create an adapter binding the data to the ListView.
		SimpleAdapter adapter = new SimpleAdapter(this, listItems,
	              R.layout.more_item, new String[] { "title" }, new int[] { R.id.tv_moreTitle });
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setAdapter(adapter);

		AdapterView.OnItemClickListener listItemClicklistener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Actions are compared ignoring case, and an action that matches no branch does
				// nothing.
				String action = listItems.get(position).get("action");
				if (action.equalsIgnoreCase("about"))
				{
					BaseHelper.openDialog(MoreActivity.this,"关于",EmuUtil.GetConfig("appName") + getVersion());	
				}
				else if (action.equalsIgnoreCase("exit"))
				{
					BaseHelper.ConfirmExit(MoreActivity.this);
				}
				else if (action.equalsIgnoreCase("score"))
				{
					YoumiOffersManager.showOffers(MoreActivity.this,0);
				}
				else if(action.equalsIgnoreCase("gba"))
				{
					downloadOtherGame("gba");
				}
				else if(action.equalsIgnoreCase("sfc"))
				{
					downloadOtherGame("sfc");
				}
				else if(action.equalsIgnoreCase("fc"))
				{
					downloadOtherGame("fc");
				}
				else if(action.equalsIgnoreCase("arcade"))
				{
					downloadOtherGame("arcade");
				}				
			}
		};
		listView1.setOnItemClickListener(listItemClicklistener);
	}
	
	/**
	 * Looks up the emulator object for gameType and reads its updateUrl and packageName config;
	 * the locals are final because the anonymous dialog listener reads them.
	 */
	private void downloadOtherGame(String gameType)
	{
		final File cacheDir = this.getCacheDir();
		final EmuBase emu = EmuUtil.GetIntanceByParam(gameType);
		final String downloadUrl = emu.GetConfig("updateUrl");
		final String packageName = emu.GetConfig("packageName");
		
		if(BaseHelper.isInstalled(this, packageName))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The launched class is packageName plus ".MainActivity"; System.exit(0) then ends
			// this whole process right after the start request is sent.
			intent.setClassName(packageName,packageName + ".MainActivity");
			startActivity(intent);
			System.exit(0);
		}else{
			BaseHelper.Confirm(this, "是否下载安装" + emu.GetConfig("appName"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download lands in the cache directory under the file name StringUtil
					// derives from the URL.
					new AsyncTaskDownload(MoreActivity.this,new File(cacheDir,StringUtil.GetFileName(downloadUrl)),"正在下载新版本，请稍候",null).execute(downloadUrl);
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event consumes the key and asks to confirm exit; held-key repeats
		// and other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			BaseHelper.ConfirmExit(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the installed version name, or an empty string if the package lookup fails, in which
	 * case the about text shows only the app name.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
