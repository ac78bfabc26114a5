package org.melrodex.ui.viewer.viewers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;

/**
 * The page view: draws the current page, or the two pages of a spread side by side, and turns the
 * page on a horizontal swipe (right to left: next, left to right: previous).
 */
public class SurfaceView extends View {

	/** LinkInfo.LinkType of the link tapped last. */
	public static int LinkTypeRef;
	/** Height in pixels of the status bar above the view. */
	public static int statusBarHeight;
	/** Set by the contents button before it jumps. */
	public static boolean flag_link;
	/** Loading dialog that a video player dismisses. */
	public static Dialog dialog1;

	private HScrollController controller;
	private MuPdfPage leftPage, rightPage;
	private Bitmap leftBitmap, rightBitmap;
	private float downX, downY;
	private final int swipeSlop;

	public SurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		swipeSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void setController(HScrollController controller) {
		this.controller = controller;
	}

	/** Shows leftPage, and rightPage beside it when it is not null. */
	public void showPages(MuPdfPage leftPage, MuPdfPage rightPage) {
		this.leftPage = leftPage;
		this.rightPage = rightPage;
		leftBitmap = null;
		rightBitmap = null;
		invalidate();
	}

	public boolean hasRightPage() {
		return rightPage != null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		controller.layoutPages();
		leftBitmap = null;
		rightBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (leftPage == null || MuPdfPage.viewWidth <= 0 || MuPdfPage.viewHeight <= 0)
			return;
		if (leftBitmap == null)
			leftBitmap = leftPage.render(MuPdfPage.viewWidth, MuPdfPage.viewHeight);
		canvas.drawBitmap(leftBitmap, HScrollController.link_ldiff, 0, null);
		if (rightPage != null) {
			if (rightBitmap == null)
				rightBitmap = rightPage.render(MuPdfPage.viewWidth, MuPdfPage.viewHeight);
			canvas.drawBitmap(rightBitmap, HScrollController.link_ldiff + MuPdfPage.viewWidth, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > swipeSlop && Math.abs(dx) > Math.abs(dy)) {
				PageViewToolbarControls.hideAllPopupsOnScroll();
				if (dx < 0)
					controller.nextPage();
				else
					controller.prevPage();
			}
			return true;
		}
		return true;
	}
}
