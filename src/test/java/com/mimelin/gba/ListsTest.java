/*
 * Checks what the server and local lists show: the first page's rows, title and banner, paging as
 * the list is scrolled to its end, thumbnails and markers for ROMs in storage, the local list's
 * order and when it reloads, and the cached page used offline. drawableId names the resource an
 * ImageView's picture was created from, so rows can be compared by resource.
 */
package com.mimelin.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.my.util.StringUtil;
import com.mimelin.data.GameDB;
import com.mimelin.lib.Global;

import java.io.File;
import java.util.Map;

import net.youmi.android.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestBase {
	static int drawableId(View row, int imageId) {
		return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void serverListShowsFirstPageWithCountTitleAndBanner() throws Exception {
		Activity list = currentTab(startMain());
		ListView listView = rows(list, 3);
		View row = listView.getAdapter().getView(2, null, listView);
		// Rows are numbered from 1 before the title, and the list title gives the item count,
		// three on the stub site's first page.
		assertEquals("3.超级赛车", text(row, R.id.tv_title));
		assertEquals("1.8M", text(row, R.id.tv_size));
		assertEquals("GBA经典游戏大合集(3 in 1)", text(list.getWindow().getDecorView(), R.id.tv_listTitle));
		View ad = list.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(((android.view.ViewGroup) ad).getChildAt(0) instanceof AdView);
	}

	@Test
	public void scrollingToTheEndOfFullPagesLoadsTheNextPageUntilAShortOne() throws Exception {
		// Pages 1 and 2 are full at 30 items, page 3 is short with one, and page 4 exists only to
		// prove that it is never fetched.
		writePage(1, "count=\"100\"", 1, 30);
		writePage(2, "count=\"100\"", 31, 60);
		writePage(3, "count=\"100\"", 61, 61);
		writePage(4, "count=\"100\"", 62, 70);
		Activity list = currentTab(startMain());
		ListView listView = rows(list, 30);
		AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();

		// First visible 20 plus 10 visible reaches the total of 30, so the next page is loaded
		// when scrolling stops; the same holds at 50 + 10 = 60.
		scroll.onScroll(listView, 20, 10, 30);
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(list, 60);
		scroll.onScroll(listView, 50, 10, 60);
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(list, 61);
		assertEquals("Game 61", ((Map<?, ?>) listView.getAdapter().getItem(60)).get("title"));

		// Reaching the end after the short page loads nothing more, even though page 4 is served:
		// the count stays at 61 after time to fetch.
		scroll.onScroll(listView, 51, 10, 61);
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(300);
		idle();
		assertEquals(61, listView.getAdapter().getCount());
	}

	@Test
	public void rowsShowThumbnailOnceLoadedAndMarkRomsInStorage() throws Exception {
		File storage = Global.GetStorageDir(app);
		// Both a plain name and a URL-encoded one count as a ROM in storage, which rows 1 and 2
		// show with the download drawable.
		new File(storage, "Star Racer.zip").createNewFile();
		new File(storage, StringUtil.UrlEncode("超级赛车.zip")).createNewFile();
		ListView listView = rows(currentTab(startMain()), 3);
		ListAdapter adapter = listView.getAdapter();
		File thumbnail = new File(app.getCacheDir(), "castle.png");
		adapter.getView(0, null, listView);
		waitFor(thumbnail::exists);
		thumbnail.delete();

		// With the cached file deleted, a new row view shows the icon_app placeholder and the
		// tab_icon6 marker for a ROM not in storage until the thumbnail is fetched again into the
		// cache.
		View first = adapter.getView(0, null, listView);
		assertEquals(R.drawable.icon_app, drawableId(first, R.id.img_thumbnail));
		assertEquals(R.drawable.tab_icon6, drawableId(first, R.id.img_download));
		waitFor(() -> drawableId(first, R.id.img_thumbnail) != R.drawable.icon_app);
		assertTrue(thumbnail.exists());
		View again = adapter.getView(0, null, listView);
		assertNotEquals(R.drawable.icon_app, drawableId(again, R.id.img_thumbnail));

		assertEquals(R.drawable.download, drawableId(adapter.getView(1, null, listView), R.id.img_download));
		assertEquals(R.drawable.download, drawableId(adapter.getView(2, null, listView), R.id.img_download));

		Thread.sleep(300);
		idle();
		thumbnail.delete();
		// A view bound to row 0 and then rebound to row 1 while its thumbnail is loading must keep
		// row 1's picture after row 0's load ends.
		View recycled = adapter.getView(0, null, listView);
		Drawable racer = ((ImageView) adapter.getView(1, recycled, listView).findViewById(R.id.img_thumbnail)).getDrawable();
		waitFor(thumbnail::exists);
		Thread.sleep(300);
		idle();
		assertSame(racer, ((ImageView) recycled.findViewById(R.id.img_thumbnail)).getDrawable());
	}

	@Test
	public void localListShowsRecordedGamesNewestFirstAndReloadsOnceAfterAnAddition() throws Exception {
		new GameDB(app, null, null, 1).addGame("101", "Castle Quest", "2.1M", "", "");
		// The pause gives each record a distinct time, since the list is newest first.
		Thread.sleep(5);
		new GameDB(app, null, null, 1).addGame("102", "Star Racer", "3.4M", "", "");
		new File(Global.GetStorageDir(app), "Castle Quest.zip").createNewFile();
		MainActivity main = startMain();
		assertEquals("本地", main.getTabHost().getCurrentTabTag());
		Activity local = currentTab(main);
		ListView listView = rows(local, 2);
		assertEquals("1.Star Racer", text(listView.getAdapter().getView(0, null, listView), R.id.tv_title));
		// Castle Quest is in storage, so the second row carries the download drawable.
		View second = listView.getAdapter().getView(1, null, listView);
		assertEquals(R.drawable.download, drawableId(second, R.id.img_download));
		assertEquals("GBA经典游戏大合集(2 in 1)", text(local.getWindow().getDecorView(), R.id.tv_listTitle));
		assertEquals(View.GONE, local.findViewById(R.id.adLayout).getVisibility());

		Thread.sleep(5);
		new GameDB(app, null, null, 1).addGame("103", "超级赛车", "1.8M", "", "");
		// Setting romDataChanged and switching away and back reloads the list with the new game
		// first and clears the flag.
		ListActivity.romDataChanged = true;
		((RadioButton) main.findViewById(R.id.RadioButton1)).toggle();
		((RadioButton) main.findViewById(R.id.RadioButton0)).toggle();
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("1.超级赛车", text(listView.getAdapter().getView(0, null, listView), R.id.tv_title));
		assertFalse(ListActivity.romDataChanged);

		// Without the flag, switching back keeps the same adapter, so nothing is reloaded.
		ListAdapter reloaded = listView.getAdapter();
		((RadioButton) main.findViewById(R.id.RadioButton1)).toggle();
		((RadioButton) main.findViewById(R.id.RadioButton0)).toggle();
		assertSame(reloaded, listView.getAdapter());
	}

	@Test
	public void offlineShowsTheLastCachedPage() throws Exception {
		// The online launch leaves page 1 in the cache as gba-1.xml; offline, the newer one-item
		// page on the site is not fetched, and the three cached rows show.
		rows(currentTab(startMain()), 3);
		writePage(1, "count=\"1\"", 1, 1);
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Activity list = currentTab(startMain());
		ListView listView = rows(list, 3);
		assertEquals("1.Castle Quest", text(listView.getAdapter().getView(0, null, listView), R.id.tv_title));

		new File(app.getCacheDir(), "gba-1.xml").delete();
		startMain();
		waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
