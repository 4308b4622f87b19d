/*
 * Shows a web page in a WebView, loading the URL passed in the "url" extra; with no extras or no
 * such extra the view stays empty, and Back asks to confirm exit.
 */
package com.mimelin.gba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.my.util.BaseHelper;

public class HelpActivity extends Activity {
	private WebView webview1;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		webview1 = (WebView) this.findViewById(R.id.webView1);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		if (b != null && b.getString("url") != null) {
			String help_url = b.getString("url");

			if (help_url != null) {
				webview1.loadUrl(help_url);
			}
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Only the first Back press, not auto-repeats, opens the exit prompt; returning true
		// consumes it so the activity does not finish directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BaseHelper.ConfirmExit(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
