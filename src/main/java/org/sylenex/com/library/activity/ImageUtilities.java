/*
 * One static helper that stretches a bitmap into a new fixed-size ARGB_8888 bitmap.
 */
package org.sylenex.com.library.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers for the covers and thumbnails.
 */
public class ImageUtilities {

	/**
	 * Returns a new bitmap of exactly width x height holding src scaled to fit, or null when src
	 * is null. src is left untouched, so the caller may recycle it.
	 */
	public static Bitmap createBookCover(Bitmap src, int width, int height) {
		if (src == null)
			return null;
		Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Both rects cover the whole bitmap, so the aspect ratio is not kept: a 300x400 source
		// drawn into 150x150 is halved across and scaled by 0.375 down. The filter flag smooths
		// the scaled result.
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, width, height), paint);
		return cover;
	}
}
