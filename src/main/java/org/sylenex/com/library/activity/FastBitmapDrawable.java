/*
 * Wraps one bitmap and reports its pixel size as the intrinsic size, so a view sizes itself to the
 * bitmap. Alpha and colour filters are ignored.
 */
package org.sylenex.com.library.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws its bitmap as it is, at the top left of its bounds, with no scaling or
 * filtering; used for the shared default cover.
 */
public class FastBitmapDrawable extends Drawable {
	private Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap b) {
		mBitmap = b;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT tells the framework the bitmap may have transparent pixels, so whatever lies
		// behind it is still drawn.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 is the Drawable convention for "no intrinsic size" when there is no bitmap.
		return mBitmap == null ? -1 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? -1 : mBitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
