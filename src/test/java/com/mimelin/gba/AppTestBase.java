package com.mimelin.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimelin.lib.Global;
import com.mobclick.android.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Serves stubs/site (and pages a test writes to extraPages) on 127.0.0.1 for the whole run, and
 * points the app at it through the "SiteUrl" online parameter. In .xml pages {SiteUrl} is
 * replaced by the serving address. A request with a query is answered chunked, without a length.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static String site;
	static File extraPages;
	protected Application app;

	static synchronized void startSite() throws Exception {
		if (site != null) {
			return;
		}
		extraPages = Files.createTempDirectory("pages").toFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(extraPages, path);
			if (!file.isFile()) {
				file = new File("stubs/site", path);
			}
			if (!file.isFile()) {
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if (path.endsWith(".xml")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{SiteUrl}", site)
						.getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, exchange.getRequestURI().getQuery() == null ? body.length : 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Before
	public void pointAppAtSite() throws Exception {
		startSite();
		app = RuntimeEnvironment.getApplication();
		setOnlineParam("SiteUrl", site);
		Global.ScoreEnable = false;
		Global.CurrentGameFile = null;
		ListActivity.romDataChanged = false;
		Global.InitData(app);
	}

	@After
	public void dropPages() {
		for (File page : extraPages.listFiles()) {
			page.delete();
		}
	}

	/** Writes list page N with the given list attributes and items "Game first" to "Game last". */
	static void writePage(int page, String listAttributes, int first, int last) throws Exception {
		StringBuilder xml = new StringBuilder("<list " + listAttributes + ">");
		for (int i = first; i <= last; i++) {
			xml.append("<item><id>" + i + "</id><title>Game " + i + "</title><size>1M</size>"
					+ "<thumbnail>{SiteUrl}/thumbs/castle.png</thumbnail>"
					+ "<downloadUrl>{SiteUrl}/roms/Castle Quest.zip</downloadUrl></item>");
		}
		xml.append("</list>");
		Files.write(new File(extraPages, "gba-" + page + ".xml").toPath(),
				xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	void setOnlineParam(String key, String value) {
		app.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	MainActivity startMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The tab's activity, with the parent link that Android gives it and Robolectric's shadow hides. */
	static Activity currentTab(MainActivity main) {
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		shadowOf(child).setParent(main);
		return child;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Switches tabs as a user does, with the radio button, and gives the tab's activity. */
	static Activity tab(MainActivity main, int radioId) {
		((android.widget.RadioButton) main.findViewById(radioId)).toggle();
		return currentTab(main);
	}

	static void tap(Activity list, int position) throws InterruptedException {
		ListView listView = rows(list, position + 1);
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
		idle();
	}

	/** Clicks the given button of the newest dialog. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void install(String packageName) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next activity the app starts, waiting for it while work finishes on other threads. */
	Intent waitForStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** Asserts that the intent opens the package installer on the file. */
	static void assertInstaller(File apk, Intent intent) {
		assertEquals(android.net.Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	/** The list screen's ListView once it holds at least the given number of rows. */
	static ListView rows(Activity list, int count) throws InterruptedException {
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() >= count);
		return listView;
	}
}
