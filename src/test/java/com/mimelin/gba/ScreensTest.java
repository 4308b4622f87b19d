/*
 * Checks the help, more and back-key behaviour of the tabs and the update offer. moreRows reads
 * the More list's titles once it has a row; shown searches every dialog shown so far, since the
 * offer may not be the newest one.
 */
package com.mimelin.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import com.mimelin.lib.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTestBase {
	static List<String> moreRows(Activity more) throws InterruptedException {
		ListView listView = rows(more, 1);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			titles.add(text(listView.getAdapter().getView(i, null, listView), R.id.tv_moreTitle));
		}
		return titles;
	}

	static boolean shown(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void helpTabLoadsTheSiteHelpPageAndIsBlankWithoutUrl() throws Exception {
		WebView web = (WebView) tab(startMain(), R.id.RadioButton2).findViewById(R.id.webView1);
		// The help tab loads the site's help page; built on its own, outside the tab host, the
		// screen loads nothing.
		assertEquals(site + "/help/gba.htm", shadowOf(web).getLastLoadedUrl());
		HelpActivity bare = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertNull(shadowOf((WebView) bare.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void moreTabShowsAboutExitAndWithScoringTheOtherAppsAndOffers() throws Exception {
		MainActivity main = startMain();
		Activity more = tab(main, R.id.RadioButton4);
		// With scoring off, the More list has two rows; after NoScore 0.9 it also lists the other
		// game apps and recommended apps.
		assertEquals(List.of("关于", "退出"), moreRows(more));
		tap(more, 0);
		assertEquals("GBA经典游戏大合集1.0", dialogMessage());
		tap(more, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		// tab() gives the screen its parent, so confirming the exit finishes MainActivity too, as
		// ConfirmExit does.
		assertTrue(main.isFinishing());

		setOnlineParam("NoScore", "0.9");
		more = tab(startMain(), R.id.RadioButton4);
		assertEquals(List.of("街机经典游戏", "FC(任天堂)经典游戏", "SFC经典游戏", "关于", "推荐应用", "退出"),
				moreRows(more));
		tap(more, 4);
		assertEquals("No offers", dialogMessage());

		MainActivity fcApp = startMain();
		// With the game type switched to FC before the More screen is built, its list names GBA in
		// place of the FC entry.
		Global.GameType = Global.GAMETYPE_FC;
		assertEquals(List.of("GBA经典游戏", "街机经典游戏", "SFC经典游戏", "关于", "推荐应用", "退出"),
				moreRows(tab(fcApp, R.id.RadioButton4)));
	}

	@Test
	public void anotherGameAppStartsWhenInstalledOrIsDownloadedAndInstalled() throws Exception {
		setOnlineParam("NoScore", "0.9");
		Activity more = tab(startMain(), R.id.RadioButton4);
		// Row 1 is an app that is not installed: confirming downloads its APK into the cache and
		// opens the installer on it.
		tap(more, 1);
		assertTrue(dialogMessage().startsWith("是否下载安装"));
		answer(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(app.getCacheDir(), "WindFC.apk");
		assertInstaller(apk, waitForStarted());
		assertTrue(apk.length() > 0);

		install("com.mimelin.arcade");
		// Tapping an installed app starts it and then exits the process with status 0; the
		// temporary SecurityManager turns that exit into an exception and allows every permission
		// check, and the previous one is restored in finally.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tap(more, 0);
			fail("the app did not leave");
		} catch (SecurityException leaving) {
			assertEquals("exit 0", leaving.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// The start was recorded before the exit.
		assertEquals("com.mimelin.arcade.MainActivity",
				nextStarted().getComponent().getClassName());
	}

	@Test
	public void firstBackPressOnListHelpAndMoreAsksToLeave() throws Exception {
		MainActivity main = startMain();
		for (int radio : new int[] { R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton4 }) {
			Activity screen = tab(main, radio);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// A first back press is handled and opens the ConfirmExit prompt.
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(before, asked);
			assertEquals("确定要退出吗？", dialogMessage());
			// A repeated back press (repeat count 1) and another key open no new dialog, and the
			// other key is not handled.
			screen.onKeyDown(KeyEvent.KEYCODE_BACK,
					new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
			assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_A,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
			assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void updateIsOfferedFromOneTenthAboveTheAppVersion() throws Exception {
		String offer = "发现新版本，是否立即更新";
		// With the app at version 1.0, as its about text shows, 1.09 brings no offer and 1.1 does;
		// 1.0 brings none either.
		writePage(1, "count=\"1\" lastestVersion=\"1.09\"", 1, 1);
		rows(currentTab(startMain()), 1);
		assertFalse(shown(offer));

		writePage(1, "count=\"1\" lastestVersion=\"1.1\"", 1, 1);
		rows(currentTab(startMain()), 1);
		assertTrue(shown(offer));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// After the negative and then the positive answer, the update APK is saved in the cache as
		// WindEnglish.apk with the length of the site's install/WindGBA.apk, and the installer
		// opens on it.
		answer(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(app.getCacheDir(), "WindEnglish.apk");
		assertInstaller(apk, waitForStarted());
		assertEquals(new File("stubs/site/install/WindGBA.apk").length(), apk.length());

		// Clearing the shown dialogs keeps the earlier offer from counting in the last check.
		ShadowDialog.reset();
		writePage(1, "count=\"1\" lastestVersion=\"1.0\"", 1, 1);
		rows(currentTab(startMain()), 1);
		assertFalse(shown(offer));
	}
}
