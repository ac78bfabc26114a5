/*
 * Shows a web page whose address arrives in the launching intent's "ext_url" extra, inside a
 * WebView with back, forward, reload and close buttons. MyWebViewClient keeps each followed link
 * inside the same view and shows the progress bar while a page loads, hiding it when the page
 * finishes.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.DeleteList;

public class ExternalBrowser extends Activity {

	Activity activity;

	ImageView back_btn, btn_bookmark, btn_prev, btn_refresh, btn_frw;

	private ProgressBar progress;

	WebView web;

	CommonFunctions CommonFunctions;
	public static DeleteList deleteList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			CommonFunctions = new CommonFunctions(this);

			setContentView(R.layout.external_link);

			activity = this;

			back_btn = (ImageView) findViewById(R.id.digi_mem);
			btn_prev = (ImageView) findViewById(R.id.pre);
			btn_frw = (ImageView) findViewById(R.id.next);
			btn_refresh = (ImageView) findViewById(R.id.ref);
			back_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Closes the screen rather than stepping back through the web history, which
					// btn_prev does.
					activity.finish();
				}
			});

			web = (WebView) findViewById(R.id.digi_web);

			progress = (ProgressBar) findViewById(R.id.progressBar);

			// Shown before the first load so it stays up until onPageFinished hides it.
			progress.setVisibility(View.VISIBLE);

			// If the intent carries no extras, b is null and the next line throws; the catch below
			// logs it and no page is loaded.
			final Bundle b = getIntent().getExtras();

			final String ext_url = b.getString("ext_url");

			web.loadUrl(ext_url);

			web.setWebViewClient(new MyWebViewClient());

			btn_prev.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					web.goBack();
				}
			});

			btn_refresh.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					web.reload();
				}
			});

			btn_frw.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					web.goForward();
				}
			});

		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"DigitalMember -  error in  DigitalMember ", e);
		}
	}

	/**
	 * Sets the bar's progress value; nothing in this class calls it.
	 */
	public void setValue(int progress) {
		this.progress.setProgress(progress);
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Loads the link in this WebView and returns true, so followed links open here instead of
		 * being handed to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
	}
}
