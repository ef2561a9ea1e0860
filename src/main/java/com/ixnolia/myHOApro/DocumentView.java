/*
 * Loads the address given as the "URL" extra in a WebView with JavaScript enabled; the back arrow
 * closes the screen.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixnolia.library.R;

/** Shows one community document, the "URL" that CommunityDocucments hands on. */
public class DocumentView extends Activity {

	WebView webview;
	ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_view);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// With this client set, links followed in the page open in this view instead of being
		// handed to an outside browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("URL"));

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only finishes, returning to whichever screen is below this one on the back
				// stack.
				finish();
			}
		});
	}
}
