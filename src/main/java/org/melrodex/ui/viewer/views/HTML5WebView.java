/*
 * WebView whose chrome client hands full-screen video to a separate VideoDemo activity instead of
 * showing the page's own full-screen view.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView of an HTML popup. Holds the page's video URL and the play times that HtmlPopup reports
 * when the popup closes. When the page's video goes full screen, VideoDemo plays videoUrl (which
 * the page stores through storeUrl) instead.
 */
public class HTML5WebView extends WebView {

	public int currTime;
	public int fullScreenTime;
	public String videoUrl;

	public HTML5WebView(final Activity activity) {
		super(activity);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Tells the page its full-screen view is already closed, then starts VideoDemo
				// with videoUrl and currTime as the start time.
				callback.onCustomViewHidden();
				activity.startActivity(new Intent(activity, VideoDemo.class).putExtra("video_url", videoUrl).putExtra("currTime", currTime));
			}
		});
	}
}
