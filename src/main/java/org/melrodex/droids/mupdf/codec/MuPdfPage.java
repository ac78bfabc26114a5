/*
 * Binds a 0-based page index to the shared renderer and turns it into the 1-based number that the
 * renderer and the tables use.
 */
package org.melrodex.droids.mupdf.codec;

import android.graphics.Bitmap;

/**
 * One page of the document. The statics hold the size in pixels of one drawn page and the height
 * of the page view; the popups place themselves with them.
 */
public class MuPdfPage {

	/**
	 * Set by HScrollController.layoutPages; SurfaceView draws nothing while either value is 0.
	 */
	public static int viewWidth;
	public static int viewHeight;

	private final PageRenderer renderer;
	public final int index;

	public MuPdfPage(PageRenderer renderer, int index) {
		this.renderer = renderer;
		this.index = index;
	}

	/** 1-based page number, the PageNo of the tables and of the thumbnail names. */
	public int getPageNo() {
		return index + 1;
	}

	/** The page drawn to fit width x height pixels. */
	public Bitmap render(int width, int height) {
		return renderer.renderPage(getPageNo(), width, height);
	}
}
