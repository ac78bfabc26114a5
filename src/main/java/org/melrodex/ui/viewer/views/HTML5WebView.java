package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.webkit.WebView;

/**
 * WebView of an HTML popup. Holds the page's video URL and the play times that HtmlPopup reports
 * when the popup closes.
 */
public class HTML5WebView extends WebView {

	public int currTime;
	public int fullScreenTime;
	public String videoUrl;

	public HTML5WebView(Activity activity) {
		super(activity);
	}
}
