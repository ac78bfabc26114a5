/*
 * WebView with no client set here; its only addition is the public videoUrl field.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.webkit.WebView;

/**
 * WebView of an advert popup. Holds the page's video URL.
 */
public class HTML5WebViewForAdvt extends WebView {

	public String videoUrl;

	public HTML5WebViewForAdvt(Activity activity) {
		super(activity);
	}
}
