/*
 * Hosts four tabs in a TabActivity: a local game list and a server game list (two ListActivity
 * instances told apart by the "source" extra), a help page given the configured help URL, and a
 * further screen. A radio group switches tabs by tag, the starting tab depends on how many games
 * the database holds, and the analytics agent is told of each resume and pause.
 */
package com.mimelin.gba;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.mobclick.android.MobclickAgent;
import com.mimelin.data.GameDB;
import com.mimelin.lib.EmuUtil;
import com.mimelin.lib.Global;

public class MainActivity extends TabActivity {
	private TabHost tabHost;
	private RadioGroup radioGroup;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Global.InitData(this);

		initTab();
	}

	private void initTab() {
		tabHost = getTabHost();

		Intent intentGameList = new Intent(this, ListActivity.class);
		intentGameList.putExtra("source", "local");

		// Each tag given here must match the one the radio listener passes to setCurrentTabByTag,
		// or that button no longer reaches its tab.
		TabHost.TabSpec specGameList = tabHost.newTabSpec("本地").setIndicator(
				"本地").setContent(intentGameList);

		tabHost.addTab(specGameList);

		intentGameList = new Intent(this, ListActivity.class);
		intentGameList.putExtra("source", "server");

		specGameList = tabHost.newTabSpec("全部").setIndicator("全部").setContent(
				intentGameList);

		tabHost.addTab(specGameList);

		Intent intentHelp = new Intent(this, HelpActivity.class);
		intentHelp.putExtra("url", EmuUtil.GetConfig("helpUrl"));

		TabHost.TabSpec specHelp = tabHost.newTabSpec("帮助").setIndicator("帮助")
				.setContent(intentHelp);

		tabHost.addTab(specHelp);

		Intent intentProperty = new Intent(this, MoreActivity.class);

		TabHost.TabSpec specProperty = tabHost.newTabSpec("更多").setIndicator(
				"更多").setContent(intentProperty);

		tabHost.addTab(specProperty);

		radioGroup = (RadioGroup) this.findViewById(R.id.main_radiogroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.i("tab change", Integer.toString(checkedId));

						switch (checkedId) {
						case R.id.RadioButton0:
							tabHost.setCurrentTabByTag("本地");
							break;
						case R.id.RadioButton1:
							tabHost.setCurrentTabByTag("全部");
							break;
						case R.id.RadioButton2:
							tabHost.setCurrentTabByTag("帮助");
							break;
						case R.id.RadioButton4:
							tabHost.setCurrentTabByTag("更多");
							break;
						}
					}
				});

		// With no saved games the radio group's child at index 1 starts checked, otherwise the
		// child at index 0; toggling it fires the change listener, which selects the matching tab.
		int checkedIndex = 0;
		GameDB db = new GameDB(this, null, null, 1);
		int count = db.getGameCount();
		if (count < 1) {
			checkedIndex = 1;
		}

		((RadioButton) radioGroup.getChildAt(checkedIndex)).toggle();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
