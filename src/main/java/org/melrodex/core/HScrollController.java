/*
 * Pages the document horizontally. goToPage clamps the target into range and, in landscape
 * two-page mode, snaps it to a spread's left page. It then hands the pages to SurfaceView,
 * recomputes the page size and left gap held in the MuPdfPage statics and link_ldiff, and reports
 * the page to ViewerActivityController. nextPage and prevPage step from currentIndex through
 * goToPage, so the clamping and snapping apply to them as well.
 */
package org.melrodex.core;

import android.content.res.Configuration;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.viewers.SurfaceView;

/**
 * Horizontal paging: one page at a time, or in landscape with PageMode 2 a spread of two pages.
 * With pageZero 1 the spreads are (0,1), (2,3), ...; with pageZero 0 page 0 stands alone and the
 * spreads are (1,2), (3,4), .... A swipe moves one page or one spread.
 */
public class HScrollController extends AbstractViewController {

	/** Pixels between the left of the view and the left edge of the first drawn page. */
	public static int link_ldiff;

	public HScrollController(ViewerActivity base, DocumentModel model, SurfaceView view) {
		super(base, model, view);
		// The view calls back layoutPages when it is resized and nextPage or prevPage on swipes,
		// so it needs this link before its first layout.
		view.setController(this);
	}

	public boolean isTwoPageMode() {
		return base.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& ViewerActivity.PageMode == 2;
	}

	/** First page of the spread holding index. */
	int spreadStart(int index) {
		// Example: pageZero 1 maps 3 to 2, the spread (2,3); pageZero 0 maps 4 to 3 and keeps 3,
		// both giving the spread (3,4).
		if (ViewerActivity.pageZero == 1)
			return index - index % 2;
		if (index == 0)
			return 0;
		return index % 2 == 0 ? index - 1 : index;
	}

	/** Right page of the spread starting at left, or -1 when that page stands alone. */
	int spreadRight(int left) {
		if (ViewerActivity.pageZero == 0 && left == 0)
			return -1;
		// The last page stands alone when the count leaves it over, e.g. page 4 of 5 with pageZero
		// 1.
		return left + 1 < model.getPageCount() ? left + 1 : -1;
	}

	@Override
	public void goToPage(int toPage, float offsetX, float offsetY) {
		int count = model.getPageCount();
		if (count == 0)
			return;
		// Out-of-range targets are clamped, e.g. 12 in a 10-page issue becomes 9, and a negative
		// target becomes 0.
		int index = Math.max(0, Math.min(toPage, count - 1));
		int right = -1;
		if (isTwoPageMode()) {
			index = spreadStart(index);
			right = spreadRight(index);
		}
		currentIndex = index;
		view.showPages(model.getPage(index), right < 0 ? null : model.getPage(right));
		// Runs after showPages so that hasRightPage sees the new spread when it centres a lone
		// page.
		layoutPages();
		// In a spread the right page is the one recorded, so that the bottom toolbar's back arrow,
		// which goes to recorded PageNo - 2, returns to the start of that spread.
		int shown = right < 0 ? index : right;
		base.getController().currentPageChanged(new PageIndex(shown, shown));
	}

	public void nextPage() {
		if (currentIndex < 0)
			return;
		int right = isTwoPageMode() ? spreadRight(currentIndex) : -1;
		// Steps past the right page of a spread. With pageZero 0, page 0 has no right page, so
		// next is 1.
		int next = (right < 0 ? currentIndex : right) + 1;
		if (next < model.getPageCount())
			goToPage(next);
	}

	public void prevPage() {
		// In two-page mode goToPage snaps currentIndex - 1 to the start of its spread, e.g. from
		// spread (2,3) with pageZero 1 it goes to 0.
		if (currentIndex > 0)
			goToPage(currentIndex - 1);
	}

	/**
	 * Sets the size of one drawn page and the left gap from the view's size. A spread splits the
	 * width in two; a page alone in landscape two-page mode is centred.
	 */
	public void layoutPages() {
		int w = view.getWidth();
		int h = view.getHeight();
		if (isTwoPageMode()) {
			MuPdfPage.viewWidth = w / 2;
			// Example: a 1280-wide view gives 640 per page, and a lone page gets a 320 gap that
			// centres it.
			link_ldiff = view.hasRightPage() ? 0 : (w - MuPdfPage.viewWidth) / 2;
		} else {
			MuPdfPage.viewWidth = w;
			link_ldiff = 0;
		}
		MuPdfPage.viewHeight = h;
	}
}
