/*
 * Launches MainActivity as the launcher would, against the local stub site from AppTestBase, and
 * prints the site address, the current tab's tag and activity class and, for a ListActivity tab,
 * its title and each row's title and size. It then lets the main looper run and saves a picture of
 * the window.
 */
package com.mimelin.gba;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, against stubs/site served on 127.0.0.1, and prints what
 * its screen shows; target/screen.png is a picture of it. Run: mvn test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() throws Exception {
		MainActivity main = startMain();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("Site: " + site);
		System.out.println("Tab: " + main.getTabHost().getCurrentTabTag() + " ("
				+ tab.getClass().getSimpleName() + ")");
		if (tab instanceof ListActivity) {
			ListView listView = rows(tab, 1);
			System.out.println(((TextView) tab.findViewById(R.id.tv_listTitle)).getText());
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				View row = listView.getAdapter().getView(i, null, listView);
				System.out.println("  " + ((TextView) row.findViewById(R.id.tv_title)).getText()
						+ "  " + ((TextView) row.findViewById(R.id.tv_size)).getText());
			}
		}
		// Each round sleeps 100 ms of real time for worker threads and advances the paused main
		// looper by 100 ms, about a second in all, so that posted results reach the screen before
		// it is drawn.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
