/*
 * Starts the main activity and checks its tab host through a first start, a radio switch to 帮助
 * with HelpActivity inside, and a restart after one game is recorded, which lands on 本地 instead of
 * 全部.
 */
package com.mimelin.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.mimelin.data.GameDB;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void startOpensServerTabUntilAGameIsRecordedAndRadioSwitchesTabs() throws Exception {
		MainActivity main = startMain();
		TabHost tabHost = main.getTabHost();
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		assertEquals("全部", tabHost.getCurrentTabTag());

		ListView listView = rows(main.getLocalActivityManager().getCurrentActivity(), 3);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("1.Castle Quest", ((TextView) row.findViewById(R.id.tv_title)).getText());

		((RadioButton) main.findViewById(R.id.RadioButton2)).toggle();
		assertEquals("帮助", tabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HelpActivity);

		// One recorded game is enough to make the next start choose 本地.
		new GameDB(app, null, null, 1).addGame("101", "Castle Quest", "2.1M", "", "");
		assertEquals("本地", startMain().getTabHost().getCurrentTabTag());
	}
}
