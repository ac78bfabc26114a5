/*
 * STAND-IN for the PDF renderer. The viewer drew its pages from the PDF with MuPDF (native
 * code), which this project does not rebuild. This stand-in does not read the PDF: it draws the
 * page's own thumbnail (<issue>/thumb/<FileNameStr>NNNN.jpg) scaled to fit on a white page, or a
 * white page with its number when there is no thumbnail.
 */
package org.melrodex.droids.mupdf.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class PageRenderer {

	private final String pdfPath;
	private final String thumbPrefix;

	public PageRenderer(String pdfPath, String thumbPrefix) {
		this.pdfPath = pdfPath;
		this.thumbPrefix = thumbPrefix;
	}

	/** Draws page pageNo (1-based) into a new width x height bitmap. */
	public Bitmap renderPage(int pageNo, int width, int height) {
		Bitmap page = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(page);
		canvas.drawColor(Color.WHITE);
		Bitmap thumb = BitmapFactory.decodeFile(thumbPrefix + String.format("%04d", pageNo) + ".jpg");
		if (thumb != null && thumb.getWidth() > 0 && thumb.getHeight() > 0) {
			float scale = Math.min((float) width / thumb.getWidth(), (float) height / thumb.getHeight());
			int w = Math.round(thumb.getWidth() * scale);
			int h = Math.round(thumb.getHeight() * scale);
			int left = (width - w) / 2;
			int top = (height - h) / 2;
			canvas.drawBitmap(thumb, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
			thumb.recycle();
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(Math.max(height / 12f, 12f));
			canvas.drawText(String.valueOf(pageNo), width / 2f, height / 2f, paint);
		}
		return page;
	}
}
