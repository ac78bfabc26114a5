package org.melrodex.ui.viewer.viewers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.views.ExternalBrowser;
import org.melrodex.ui.viewer.views.HtmlPopup;
import org.melrodex.ui.viewer.views.HtmlPopupForAdvt;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;
import org.melrodex.ui.viewer.views.VideoActivityForNonHtml;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;

/**
 * The page view: draws the current page, or the two pages of a spread side by side, and turns the
 * page on a horizontal swipe (right to left: next, left to right: previous). A tap opens the link under it.
 */
public class SurfaceView extends View {

	/** LinkInfo.LinkType of the link tapped last. */
	public static int LinkTypeRef;
	/** Height in pixels of the status bar above the view. */
	public static int statusBarHeight;
	/** Set by the contents button before it jumps. */
	public static boolean flag_link;
	/** Loading dialog that a video player dismisses. */
	public static Dialog loadingDialog;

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
			} else
				openLink(event.getX(), event.getY());
			return true;
		}
		return true;
	}

	/**
	 * Opens the page's LinkInfo link under the tap, if any. Its rectangle is for a page 985 wide. LinkType 3 is a video, 18 an advert (HtmlPopupForAdvt); any
	 * other web address opens in ExternalBrowser, and any other file of the folder in HtmlPopup.
	 */
	private void openLink(float x, float y) {
		if (leftPage == null || MuPdfPage.viewWidth <= 0)
			return;
		boolean right = rightPage != null && x >= HScrollController.link_ldiff + MuPdfPage.viewWidth;
		int left = HScrollController.link_ldiff + (right ? MuPdfPage.viewWidth : 0);
		float scale = MuPdfPage.viewWidth / 985f;
		int type = 0;
		String url = null;
		Rect r = new Rect();
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor cr = db.rawQuery("select LinkType, LinkUrl, X, Y, Width, Height from LinkInfo where IssueFolderPath=? and PageNo=?",
				new String[] { String.valueOf(ViewerActivity.pdfFolderName), String.valueOf((right ? rightPage : leftPage).getPageNo()) });
		while (url == null && cr.moveToNext()) {
			r.set((int) (left + cr.getDouble(2) * scale), (int) (cr.getDouble(3) * scale), (int) (left + (cr.getDouble(2) + cr.getDouble(4)) * scale),
					(int) ((cr.getDouble(3) + cr.getDouble(5)) * scale));
			if (r.contains((int) x, (int) y)) {
				type = cr.getInt(0);
				url = cr.getString(1);
			}
		}
		cr.close();
		SylenexApplication.closeDatabase(db);
		if (url == null)
			return;
		LinkTypeRef = type;
		AbstractViewController.LinkTypeRef = type;
		Activity act = ViewerActivity.act;
		String file = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/" + ViewerActivity.pdfFolderName,
				SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + ViewerActivity.pdfFolderName, "testpath") + "/" + url;
		if (type == 3) {
			AbstractViewController.dialog = ProgressDialog.show(act, "", "Loading...", true);
			act.startActivity(new Intent(act, VideoActivityForNonHtml.class).putExtra("video_url", url));
		} else if (type == 18) {
			HtmlPopupForAdvt advt = new HtmlPopupForAdvt(act);
			advt.setCord((int) x, (int) y);
			advt.createHtmlPopup(r.left, r.top, r.width(), r.height(), right ? 2 : 1, file);
		} else if (url.startsWith("http")) {
			act.startActivity(new Intent(act, ExternalBrowser.class).putExtra("ext_url", url));
		} else {
			ViewerActivity.htmlPopup = new HtmlPopup(act);
			ViewerActivity.htmlPopup.setCord((int) x, (int) y);
			ViewerActivity.htmlPopup.createHtmlPopup(r.left, r.top, r.width(), r.height(), right ? 2 : 1, file);
		}
	}
}
