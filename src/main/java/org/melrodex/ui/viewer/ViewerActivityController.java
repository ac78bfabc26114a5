/*
 * Bridges the activity and the page controller. Its constructor resets the static page record,
 * creates the page view and the HScrollController, and publishes itself and that controller in
 * statics. The page controller then reports each shown page to currentPageChanged, which stores it
 * and refreshes the bottom toolbar's label.
 */
package org.melrodex.ui.viewer;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.core.PageIndex;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.melrodex.ui.viewer.views.PageNoList;
import org.melrodex.ui.viewer.views.SearchControls;

/**
 * Controller of the open viewer: owns the page view and its page controller, and records the
 * page on screen.
 */
public class ViewerActivityController {

	/** Page controller of the open viewer; every popup navigates through it. */
	public static AbstractViewController iContoller;
	/** The open viewer's controller. */
	public static ViewerActivityController vController;
	/** 1-based PageNo of the page on screen (in a spread, of its right page). */
	public static int currentPageNo;
	/** Index of the page on screen (in a spread, of its right page). */
	public static PageIndex shownIndex;

	/** The search whose hits are marked, or null. */
	public SearchControls searchPage;

	private final ViewerActivity base;
	private final SurfaceView view;

	public ViewerActivityController(ViewerActivity base, DocumentModel model) {
		this.base = base;
		vController = this;
		// Reset so a new viewer never starts with the last issue's page, and so the first report
		// always passes the duplicate check.
		currentPageNo = 0;
		shownIndex = null;
		view = new SurfaceView(base);
		iContoller = new HScrollController(base, model, view);
	}

	public SurfaceView getView() {
		return view;
	}

	/** Called by the page controller after it shows a page; updates the bottom toolbar once per change. */
	public void currentPageChanged(PageIndex newIndex) {
		// A goToPage onto the page already shown returns here without touching the toolbar.
		if (shownIndex != null && shownIndex.viewIndex == newIndex.viewIndex)
			return;
		shownIndex = newIndex;
		// PageNo is 1-based: view index 3 is PageNo 4.
		currentPageNo = newIndex.viewIndex + 1;
		ViewerActivity.currentPageIndex = newIndex;
		// PageNoList.data holds one row per PageTitle row; an issue without them has no label.
		if (newIndex.viewIndex < PageNoList.data.size())
			PageBottomToolbarControls.updatePageText(shownIndex);
	}

	/** Leaves the viewer, back to the shelf. */
	public void closePdfActivity() {
		base.finish();
	}
}
