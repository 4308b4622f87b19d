/*
 * Shows a list of game ROMs read either from the local game database or, page by page, from a
 * configured server URL, chosen by the intent's "source" extra. The first page is fetched on a
 * worker thread and handed to a Handler on the UI thread, which fills the list and then starts the
 * updater, ads and points wall. Tapping a row plays a ROM already in storage or, if points allow,
 * downloads it first; either way the game is recorded in the database and the static
 * romDataChanged flag makes the local list reload on resume. Scrolling to the end of a full page
 * fetches and appends the next page.
 */
package com.mimelin.gba;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.util.AsyncTaskDownload;
import com.my.util.BaseHelper;
import com.my.util.StringUtil;
import com.mimelin.data.GameDB;
import com.mimelin.lib.AutoUpdater;
import com.mimelin.lib.EmuUtil;
import com.mimelin.lib.Global;
import com.mimelin.lib.RomListHandler;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class ListActivity extends Activity {

	/**
	 * Rows as key/value maps; the same list object is handed to the adapter, so later appends show
	 * after notifyDataSetChanged.
	 */
	private List<Map<String, String>> romData;

	private ListView listView;
	private ListAdapter listItemAdapter;

	/**
	 * Paging math in the scroll listener assumes each server page holds this many rows.
	 */
	private int pageSize = 30;
	/**
	 * Total rows available: the local list size, or the server's count taken from page 1.
	 */
	private int recordCount = 0;

	private TextView tv_title;

	/**
	 * Static, so every instance shares it: a play or download in either tab sets it, and onResume
	 * of a local-source instance clears it and reloads.
	 */
	public static boolean romDataChanged = false;

	public AdapterView.OnItemClickListener listItemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position indexes romData directly, which matches the adapter because both hold the
			// same list.
			final Map<String, String> row = romData.get(position);

			final String url = StringUtil.UrlEncode(row.get("downloadUrl"));
			final String rename = row.get("name");

			// When the emulator is not installed the user confirms first; otherwise the download
			// or play starts at once.
			if (!EmuUtil.isInstalled(ListActivity.this)) {
				BaseHelper
						.Confirm(
								ListActivity.this,
								"是否开始下载游戏，下载完成后会提示安装模拟器",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										downloadOrPlay(url, rename, row);
									}
								});
			} else {

				downloadOrPlay(url, rename, row);
			}

		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rom_list);

		Global.InitData(this);
		
		checkLoadRom();

		tv_title = (TextView) this.findViewById(R.id.tv_listTitle);

		listView = (ListView) this.findViewById(R.id.listView1);
		listView.setOnItemClickListener(listItemClicklistener);

		tv_title.setText(EmuUtil.GetConfig("appName"));

		BaseHelper.showLoading(this);

		// Built on the UI thread, so handleMessage runs there and may touch views; the worker
		// thread only posts message 1.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					loadList();

					// appName is joined into the format pattern before formatting; with
					// recordCount 120 the title is appName followed by "(120 in 1)", and any CR-LF
					// pair is then removed.
					String listTitle = String.format(EmuUtil
							.GetConfig("appName") + "(%1$d in 1)", recordCount);

					listTitle = listTitle.replace("\r\n", "");

					Log.i("title----------", listTitle);

					tv_title.setText(listTitle);

					new AutoUpdater(ListActivity.this,
							EmuUtil.GetConfig("updateUrl"), RomListHandler.lastestVersion);

					showAD();

					initScoreWall();
				}
			};
		};

		Runnable task = new Runnable() {

			@Override
			public void run() {
				// Database or network work stays off the UI thread; romData is assigned here
				// before the message is sent, and the handler reads it afterwards.
				romData = getRomData(1);

				handler.sendEmptyMessage(1);

				BaseHelper.hideLoading(ListActivity.this);
			}

		};

		Thread thread = new Thread(task);
		thread.start();

		listView.setOnScrollListener(new ListScollListener());
	}

	public void onResume() {
		super.onResume();
		
		// Server-source lists never reload here; only the local list reacts to romDataChanged.
		if(!checkIsLocal()){
			return;
		}

		if (romDataChanged) {
			romDataChanged = false;
			romData = getRomData(1);
			
			loadList();
		}
	}

	private boolean checkIsLocal(){
		
		// Missing extras or a missing "source" extra count as local; any value other than "local"
		// (ignoring case) selects the server.
		boolean isLocal = true;
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		if (b != null && b.getString("source") != null) {
			isLocal = b.getString("source").equalsIgnoreCase("local");
		}
		
		return isLocal;
	}
	
	private List<Map<String, String>> getRomData(int pageIndex) {

		List<Map<String, String>> romData = null;

		// Local mode ignores pageIndex and returns the whole list with recordCount equal to its
		// size, so the scroll listener can't page it: lastItem can't equal the size and be below
		// recordCount at once.
		if (checkIsLocal()) {
			GameDB db = new GameDB(this, null, null, 1);

			romData = db.getGameList();

			recordCount = romData.size();
		} else {

			String listUrl = EmuUtil.GetConfig("listUrl");

			// The configured URL is a format pattern taking the page number; page 2 fills its
			// placeholder with 2.
			listUrl = String.format(listUrl, pageIndex);

			romData = RomListHandler.Parse(this, listUrl);

			// Only the first page sets recordCount, so later pages leave the paging limits
			// unchanged.
			if (pageIndex == 1) {
				recordCount = RomListHandler.recordCount;
			}
		}

		return romData;
	}

	private void loadList() {
		// A null result or a null first row counts as a failed load. An empty result leaves the
		// current adapter in place.
		if (romData == null) {
			BaseHelper.ShowTip(this, "数据加载失败");
		} else if (romData.size() > 0) {

			Map<String, String> romitem = romData.get(0);

			if (romitem != null) {

				listItemAdapter = new ListAdapter(ListActivity.this, romData,
						R.layout.list_item, new String[] { "title", "size",
								"thumbnail", "name" }, new int[] {
								R.id.tv_title, R.id.tv_size });

				listView.setAdapter(listItemAdapter);

			} else {
				BaseHelper.ShowTip(this, "数据加载失败");
			}
		}
	}

	private File getRomFile(String fileName) {
		File existFile = null;

		// Tries the plain file name first, then its URL-encoded form; null means neither exists,
		// which downloadOrPlay reads as not yet downloaded.
		File romFile = new File(Global.GetStorageDir(this), fileName);
		if (!romFile.exists()) {
			romFile = new File(Global.GetStorageDir(this), StringUtil
					.UrlEncode(fileName));
			if (romFile.exists()) {
				existFile = romFile;
			}
		} else {
			existFile = romFile;
		}

		return existFile;
	}

	private void downloadOrPlay(final String url, final String rename,
			final Map<String, String> row) {

		final Context current = ListActivity.this;

		// The name is the URL-decoded last segment of the already encoded download URL.
		final String fileName = StringUtil.UrlDecode(StringUtil
				.GetFileName(url));

		File romFile = getRomFile(fileName);

		if (romFile == null) {

			// When checkScore refuses it shows its own dialog, so nothing else happens here.
			if (checkScore()) {

				AsyncTaskDownload.ICompleteCallback callback = new AsyncTaskDownload.ICompleteCallback() {
					@Override
					public void onDownloadComplete(File result) {

						GameDB db = new GameDB(current, null, null, 1);

						db.addGame(row.get("id"), row.get("title"), row
								.get("size"), row.get("thumbnail"), row
								.get("downloadUrl"));

						romDataChanged = true;

						// Five points are spent only once a download completes, matching the
						// threshold checkScore tests.
						YoumiPointsManager.spendPoints(current, 5);

						File gameFile = new File(Global
								.GetStorageDir(current), fileName);

						// Renamed to the decoded name, the first form getRomFile and the adapter
						// look for.
						result.renameTo(gameFile);

						EmuUtil.PlayGame(current, gameFile);
					}
				};

				// The download goes to a temporary name, e.g. "game.zip" downloads as "game.tmp",
				// so a partial file under that name is not taken for a finished ROM.
				new AsyncTaskDownload(this, new File(Global
						.GetStorageDir(this), fileName.replace(".zip", ".tmp")),
						"正在下载rom，请稍候", callback).execute(url);
			}
		} else {

			// The game is recorded even when the file was already present, so the local list shows
			// it after the flag triggers a reload.
			GameDB db = new GameDB(this, null, null, 1);

			db.addGame(row.get("id"), row.get("title"), row.get("size"), row
					.get("thumbnail"), row.get("downloadUrl"));

			romDataChanged = true;

			EmuUtil.PlayGame(this, romFile);
		}

	}

	private void checkLoadRom() {
		if (Global.CurrentGameFile != null) {

			// The global is cleared before the game starts so a later creation of this activity
			// doesn't start it again.
			final File file = Global.CurrentGameFile;
			Global.CurrentGameFile = null;
			if (file != null) {

				EmuUtil.SpecifyBios(this);
				BaseHelper.ShowTip(this, "正在等待游戏加载....");
				// A worker thread waits 3000 ms and then starts the game, keeping the UI thread
				// free during the wait.
				Runnable task = new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);

							EmuUtil.PlayGame(ListActivity.this, file);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};

				Thread thread = new Thread(task);
				thread.start();

			}
		}
	}

	private void showAD() {

		LinearLayout adViewLayout = (LinearLayout) this
				.findViewById(R.id.adLayout);

		if (checkIsLocal()) {

			adViewLayout.setVisibility(View.GONE);

		} else {

			AdManager.init(this, EmuUtil.GetConfig("appId"), EmuUtil
					.GetConfig("appKey"), 30, false);

			AdView adView = new AdView(this);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			adViewLayout.addView(adView, layoutParams);

		}
	}

	private class ListScollListener implements AbsListView.OnScrollListener {

		/**
		 * Both are updated on every scroll; lastItem is one past the last visible row.
		 */
		private int firstItem;
		private int lastItem = 0;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstItem = firstVisibleItem;
			lastItem = firstVisibleItem + visibleItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			Log.d("change", Integer.toString(scrollState));
			Log.d("last", Integer.toString(lastItem));
			Log.d("size", Integer.toString(romData.size()));

			// The body runs at most once because of the break; it fires when the view is idle, the
			// last loaded row is visible, and the server has more rows.
			while (lastItem != 0 && lastItem == romData.size()
					&& lastItem < recordCount
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				// With 30 rows loaded lastItem is 30, so startPage is 31/30+1 = 2; with 60 loaded
				// it is 3.
				final int startPage = (lastItem + 1) / pageSize + 1;

				// lastItem % pageSize == 0 means the last page came back full; with recordCount 75
				// the page limit is 75/30+1 = 3, so a short third page ends paging.
				if (startPage <= (recordCount / pageSize + 1)
						&& lastItem % pageSize == 0) {

					BaseHelper.showLoading(ListActivity.this);

					// Created inside a scroll callback, which runs on the UI thread, so the append
					// below happens there too.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								// Appends to the same list the adapter holds, on the UI thread, so
								// notifyDataSetChanged shows the new rows.
								romData.addAll((List<Map<String, String>>) msg.obj);
								listItemAdapter.notifyDataSetChanged();
								// Scrolls to two rows past the row that was first visible before
								// the append.
								listView.setSelection(firstItem + 2);

							} else {
								BaseHelper.ShowTip(ListActivity.this,
										"下一页数据加载失败");
							}
						};
					};

					Runnable task = new Runnable() {
						@Override
						public void run() {
							// 记载下一页面数据
							List<Map<String, String>> data = getRomData(startPage);

							BaseHelper.hideLoading(ListActivity.this);

							// A null page is sent as message 0, which shows a failure tip and
							// appends nothing.
							if (data != null) {
								handler.sendMessage(handler.obtainMessage(1, data));
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					};

					Thread thread = new Thread(task);
					thread.start();

				}

				break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BaseHelper.ConfirmExit(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private boolean checkScore() {
		boolean canDownload = true;

		// Points are checked only when Global.ScoreEnable is set; otherwise the download is
		// allowed.
		if (Global.ScoreEnable) {
			int score = YoumiPointsManager.queryPoints(this);

			GameDB db = new GameDB(this, null, null, 1);
			int count = db.getGameCount();
			Log.i("count", Integer.toString(count));
			// The first few games are free: with 3 saved games any score passes; with 4 saved and
			// a score of 3 the dialog offering the points wall appears and the download is
			// refused.
			if (count > 3 && score < 5) {

				new AlertDialog.Builder(this).setTitle("提示").setMessage(
						"您的积分不足，下载每个资源需要5点积分，安装推荐的应用即可免费获取积分。").setPositiveButton("免费获取积分",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								YoumiOffersManager.showOffers(
										ListActivity.this, 0);
							}
						}).setNegativeButton("取消", null).show();

				canDownload = false;

			}
		}

		return canDownload;
	}

	private void initScoreWall() {

		YoumiOffersManager.init(this, EmuUtil.GetConfig("appId"), EmuUtil
				.GetConfig("appKey"));
	}

}
