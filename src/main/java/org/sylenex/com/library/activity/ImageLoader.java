/*
 * DisplayImage records which URL each view wants, then shows the cached bitmap at once. On a miss
 * it fetches the image on one of three pool threads, caches it, and posts the result back to the
 * activity's UI thread. Cached bitmaps are never removed.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into ImageViews off the UI thread, keeping the loaded bitmaps in
 * memory. A recycled view shows only the image last asked for it.
 */
public class ImageLoader {
	private final Activity activity;
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded ImageView be garbage-collected; the value is the URL that view
	 * asked for last.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		// On a miss this sets null, which clears whatever a recycled view showed before until the
		// load finishes.
		imageView.setImageBitmap(bitmap);
		if (bitmap != null || url == null || url.length() == 0)
			return;
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				// A failed load is not cached, so a later call for the same URL tries again.
				if (loaded != null)
					cache.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Drops the result if the view was given another URL while loading. A null
						// result for the current URL leaves the view blank.
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e("ImageLoader", "Could not load " + url, e);
			return null;
		} finally {
			IOUtilities.closeStream(is);
			if (conn != null)
				conn.disconnect();
		}
	}
}
