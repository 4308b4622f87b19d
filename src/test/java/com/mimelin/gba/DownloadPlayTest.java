/*
 * Checks the flows that start from list rows against the stub site, by what they leave behind: ROM
 * files in the app's storage directory, game records counted through GameDB,
 * Global.CurrentGameFile, started intents, dialogs and toasts. Each test builds only the files,
 * packages and online parameters it needs on top of AppTestBase's reset.
 */
package com.mimelin.gba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mimelin.data.GameDB;
import com.mimelin.lib.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.youmi.android.appoffers.YoumiPointsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadPlayTest extends AppTestBase {
	File stored(String name) {
		return new File(Global.GetStorageDir(app), name);
	}

	int gameCount() {
		return new GameDB(app, null, null, 1).getGameCount();
	}

	/**
	 * Delivers PACKAGE_ADDED to the receivers the manifest registers, as Android does (Robolectric
	 * keeps the manifest's receiver but drops its data scheme, so its own broadcast misses it).
	 */
	void packageAdded(String packageName) {
		// The package name travels in a package: URI, as in the system's broadcast; the receiver
		// is looked up by action alone, and exactly one must be registered.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<BroadcastReceiver> receivers = shadowOf(app)
				.getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED));
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(app, added);
	}

	@Test
	public void downloadingAGameWithAChineseNameRecordsRenamesAndPlaysIt() throws Exception {
		Activity list = currentTab(startMain());
		tap(list, 2);
		assertTrue(dialogMessage().startsWith("是否开始下载游戏"));
		answer(DialogInterface.BUTTON_POSITIVE);

		File rom = stored("超级赛车.zip");
		waitFor(rom::exists);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/roms/超级赛车.zip").toPath()),
				Files.readAllBytes(rom.toPath()));
		// One download leaves one record, flags the local list for reload, keeps the ROM as the
		// game waiting to be played and, with no emulator installed, ends on the prompt to install
		// it; the .tmp name used meanwhile must be gone.
		assertFalse(stored("超级赛车.tmp").exists());
		assertEquals(1, gameCount());
		assertTrue(ListActivity.romDataChanged);
		assertEquals(rom, Global.CurrentGameFile);
		assertTrue(dialogMessage().startsWith("要开始游戏，必须先安装GBA模拟器"));
	}

	@Test
	public void playingARomInStorageRecordsItAndStartsTheEmulator() throws Exception {
		install("com.androidemu.gba");
		File rom = stored("Star Racer.zip");
		rom.createNewFile();
		// Star Racer's ZIP is already in storage, so row 1 is played rather than downloaded: the
		// emulator's activity is started on the file, and the game is recorded.
		tap(currentTab(startMain()), 1);

		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("com.androidemu.gba.EmulatorActivity", play.getComponent().getClassName());
		assertEquals(Uri.fromFile(rom), play.getData());
		assertEquals("application/x-gba-rom", play.getType());
		assertEquals(1, gameCount());
		assertEquals("本地", startMain().getTabHost().getCurrentTabTag());
	}

	@Test
	public void withoutTheEmulatorPlayingOffersToInstallItFromTheAssets() throws Exception {
		stored("Star Racer.zip").createNewFile();
		tap(currentTab(startMain()), 1);
		// Both prompts are confirmed; between them the ROM is already kept in
		// Global.CurrentGameFile for playing after the install.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(stored("Star Racer.zip"), Global.CurrentGameFile);
		answer(DialogInterface.BUTTON_POSITIVE);

		// The emulator APK is copied from the assets to the cache directory, and a BIOS ZIP is
		// written to storage before the installer is opened on the copy.
		File apk = new File(app.getCacheDir(), "gameboid.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/assets/gameboid.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertTrue(stored("gba_bios.zip").length() > 0);
		assertInstaller(apk, nextStarted());
	}

	@Test
	public void installedEmulatorBringsTheListBackWhichPlaysTheWaitingRomOnce() throws Exception {
		packageAdded("com.other");
		assertNull(nextStarted());

		File rom = stored("Star Racer.zip");
		rom.createNewFile();
		Global.CurrentGameFile = rom;
		install("com.androidemu.gba");
		packageAdded("com.androidemu.gba");
		Intent back = nextStarted();
		assertEquals(ListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Creating ListActivity from that intent first asks the emulator to specify the BIOS,
		// shows the waiting toast and clears the waiting ROM so that it plays only once; the ROM
		// itself is started later from another thread, hence waitForStarted.
		org.robolectric.Robolectric.buildActivity(ListActivity.class, back).setup();
		assertEquals("com.androidemu.gba.action.SPECIFY_BIOS", nextStarted().getAction());
		assertEquals("正在等待游戏加载....", ShadowToast.getTextOfLatestToast());
		assertNull(Global.CurrentGameFile);
		assertEquals(Uri.fromFile(rom), waitForStarted().getData());
	}

	@Test
	public void aPartialRomIsDownloadedWholeWhenTheSiteIgnoresTheRangeAndAFailureIsReported() throws Exception {
		install("com.androidemu.gba");
		// The stub server ignores Range and answers 200 with the whole file, so the three stale
		// bytes must be discarded rather than kept in front of the download.
		Files.write(stored("Star Racer.tmp").toPath(), new byte[] { 1, 2, 3 });
		tap(currentTab(startMain()), 1);
		File rom = stored("Star Racer.zip");
		waitFor(rom::exists);
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/roms/Star Racer.zip").toPath()),
				Files.readAllBytes(rom.toPath()));

		// Page 1 now offers one item whose download the test expects to fail; the failure is shown
		// as a toast and adds no record, which leaves only Star Racer.
		Files.write(new File(extraPages, "gba-1.xml").toPath(), ("<list count=\"1\"><item><id>9</id>"
				+ "<title>Gone</title><thumbnail/><downloadUrl>{SiteUrl}/roms/Gone.zip</downloadUrl></item></list>").getBytes());
		tap(tab(startMain(), R.id.RadioButton1), 0);
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, gameCount());
	}

	@Test
	public void pointsGateRefusesDownloadsPastThreeGamesWithoutFivePoints() throws Exception {
		install("com.androidemu.gba");
		for (int i = 1; i <= 3; i++) {
			new GameDB(app, null, null, 1).addGame("g" + i, "Old " + i, "1M", "", "");
		}
		// As the two NoScore values in this test show, 0.9 turns scoring on and 1.0 turns it off.
		setOnlineParam("NoScore", "0.9|1.1");
		Activity list = tab(startMain(), R.id.RadioButton1);
		assertTrue(Global.ScoreEnable);

		tap(list, 0); // 3 games: free
		waitFor(() -> stored("Castle Quest.zip").exists());

		tap(list, 1); // 4 games and no points: refused
		assertTrue(dialogMessage().startsWith("您的积分不足"));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming the refusal opens the offers, which in this test setup end in a dialog
		// reading No offers.
		assertEquals("No offers", dialogMessage());
		// Real time followed by an idle gives any wrongly started download the chance to create
		// its files before the check.
		Thread.sleep(300);
		idle();
		assertFalse(stored("Star Racer.tmp").exists() || stored("Star Racer.zip").exists());

		app.getSharedPreferences(YoumiPointsManager.PREFS, Context.MODE_PRIVATE).edit().putInt("points", 5).commit();
		tap(list, 1); // 5 points: goes ahead and spends them
		waitFor(() -> stored("Star Racer.zip").exists());
		assertEquals(0, YoumiPointsManager.queryPoints(app));

		setOnlineParam("NoScore", "1.0|1.1");
		list = tab(startMain(), R.id.RadioButton1);
		assertFalse(Global.ScoreEnable);
		tap(list, 2); // scoring off: always goes ahead
		waitFor(() -> stored("超级赛车.zip").exists());
		assertEquals(6, gameCount());
	}
}
