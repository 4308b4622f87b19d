/*
 * Checks the shared helpers against the test site: string search, file names and URL coding, HTTP
 * reads and downloads, the downloader's progress dialog, and preferences kept per game type.
 */
package com.mimelin.gba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.my.util.FileDownloader;
import com.my.util.HttpUtil;
import com.my.util.StringUtil;
import com.mimelin.lib.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UtilTest extends AppTestBase {
	@Test
	public void stringUtilFindsWordsMatchesAndFileNamesAndCodesUrls() {
		assertTrue(StringUtil.inArray("1.0", "0.9|1.0".split("\\|")));
		// The test shows that 1.0 does not match 1.01, so this is an exact match and not a
		// substring search.
		assertFalse(StringUtil.inArray("1.0", new String[] { "1.01" }));
		// Index 8 is the r inside world (characters 6 to 10), so the whole word around it comes
		// back, without the comma.
		assertEquals("world", StringUtil.GetWordAtIndex("hello world, again", 8));
		// Only the first match's groups come back, so b=2 is left out.
		assertEquals(List.of("a", "1"), StringUtil.GetMatch("(\\w)=(\\d)", "a=1 b=2"));
		assertEquals(List.of(), StringUtil.GetMatch("(\\w)=(\\d)", "none"));
		// One entry is returned per match.
		assertEquals(2, StringUtil.GetMatches("(\\w)=(\\d)", "a=1 b=2").size());
		assertEquals("Star Racer.zip", StringUtil.GetFileName("http://h/roms/Star Racer.zip"));
		// Backslashes split the path as slashes do.
		assertEquals("game.zip", StringUtil.GetFileName("C:\\roms\\game.zip"));
		assertEquals(".zip", StringUtil.GetExtName("a.b.zip"));
		// A name without a dot has an empty extension.
		assertEquals("", StringUtil.GetExtName("readme"));
		String url = "http://h/roms/超级 赛车.zip";
		String encoded = StringUtil.UrlEncode(url);
		// Each Chinese character becomes three percent-escaped bytes and the space becomes %20,
		// while the scheme, host and slashes are left as they are.
		assertEquals("http://h/roms/%E8%B6%85%E7%BA%A7%20%E8%B5%9B%E8%BD%A6.zip", encoded);
		assertEquals("超级 赛车.zip", StringUtil.UrlDecode(StringUtil.GetFileName(encoded)));
	}

	@Test
	public void httpUtilReadsAndDownloadsFromTheSite() throws Exception {
		assertTrue(HttpUtil.getResponse(site + "/help/gba.htm").contains("<h1>帮助</h1>"));
		// A missing page gives an empty string, not an exception.
		assertEquals("", HttpUtil.getResponse(site + "/missing.htm"));
		File image = new File(app.getCacheDir(), "racer.png");
		assertTrue(HttpUtil.downloadFile(site + "/thumbs/racer.png", image));
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/thumbs/racer.png").toPath()),
				Files.readAllBytes(image.toPath()));
		assertFalse(HttpUtil.downloadFile(site + "/thumbs/none.png", image));
		// With the file deleted, the length check below proves that the chunked download wrote it.
		image.delete();
		assertTrue(HttpUtil.downloadFile(site + "/thumbs/racer.png?chunked", image));
		assertTrue(image.length() > 0);
	}

	@Test
	public void fileDownloaderShowsItsProgress() throws Exception {
		FileDownloader downloader = new FileDownloader();
		downloader.context = Robolectric.buildActivity(Activity.class).setup().get();
		downloader.execute(site + "/thumbs/racer.png", new File(app.getCacheDir(), "r.png"));
		// The dialog only appears after execute has started, so the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void preferencesAreKeptPerGameType() {
		Global.SetPerference(app, "last", "Star Racer");
		assertEquals("Star Racer", Global.GetPerference(app, "last"));
		assertEquals("", Global.GetPerference(app, "other"));
		// After the type switch the same key reads empty.
		Global.GameType = Global.GAMETYPE_FC; // the next test's InitData sets it back
		assertEquals("", Global.GetPerference(app, "last"));
	}
}
