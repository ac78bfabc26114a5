/*
 * Sets up the reader. It reads the intent, loads the issue's layout settings and page count from
 * the database, and builds the controller and page view. It then stacks the toolbars and popups
 * over the page view as content views and finally goes to the start page. Much of its state is
 * static, so the popups and the page view can reach the open issue's folder, settings, popup size
 * and current page without holding a reference.
 */
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import org.melrodex.core.PageIndex;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.views.AddNotesLayout;
import org.melrodex.ui.viewer.views.BookmarkList;
import org.melrodex.ui.viewer.views.HtmlPopup;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.melrodex.ui.viewer.views.PageNoList;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;
import org.melrodex.ui.viewer.views.PdfMenuList;
import org.melrodex.ui.viewer.views.SearchControls;
import org.melrodex.ui.viewer.views.ShareControl;
import org.melrodex.ui.viewer.views.ShareList;
import org.melrodex.ui.viewer.views.ThumbControl;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;

/**
 * Reader of one issue. Opened with ACTION_VIEW on the issue's PDF and the extra "folderName"
 * (IssueFolderPath); from a search also "MPageNo" (1-based page to open) and "searchKey".
 * The page view lies under the toolbars and popups, which are all built here.
 */
public class ViewerActivity extends Activity {

	public static ViewerActivity act;
	/** IssueFolderPath of the open issue. */
	public static String pdfFolderName;
	/** PdfIssueInfo.Page0: 1 pairs landscape pages (0,1), (2,3), ...; 0 shows page 0 alone, then (1,2), .... */
	public static int pageZero;
	/** PdfIssueInfo.PageMode: 2 shows two pages side by side in landscape, 1 one page. */
	public static int PageMode;
	public static HtmlPopup htmlPopup;
	public static int popupWidth, popupHeight;
	public static boolean orientationFlag;
	/** True when the viewer was opened straight at a page (MPageNo). */
	public static boolean directPageFlag;
	public static PageIndex currentPageIndex;

	private ViewerActivityController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because SurfaceView and the popups reach the activity through act.
		act = this;
		// Must come before any content is set; Android throws if a window feature is requested
		// after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		pdfFolderName = getIntent().getStringExtra("folderName");
		int mPageNo = getIntent().getIntExtra("MPageNo", 0);
		// Any MPageNo of 1 or more counts as a direct open; the default 0 means none.
		directPageFlag = mPageNo > 0;
		loadIssueSettings();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Based on the shorter side, so the popup width is the same in both orientations. For
		// example, 800x1280 gives 360 wide and 512 high.
		popupWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.45);
		popupHeight = (int) (metrics.heightPixels * 0.4);

		// openDocument reads pdfFolderName, set above. The controller's constructor creates
		// iContoller, which is used at the end of this method.
		controller = new ViewerActivityController(this, openDocument());
		setContentView(controller.getView());

		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT, fill = ViewGroup.LayoutParams.FILL_PARENT;
		// The views are added in order, and each later one is drawn above the earlier ones in the
		// content frame.
		addContentView(new PageViewToolbarControls(this, this), new FrameLayout.LayoutParams(fill, wrap, Gravity.TOP));
		// Sets the folder, thumbnail prefix and page count that PageNoList reads.
		addContentView(new PageBottomToolbarControls(this, this), new FrameLayout.LayoutParams(fill, wrap, Gravity.BOTTOM));
		addContentView(new PageNoList(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.BOTTOM | Gravity.LEFT));
		addContentView(new AddNotesLayout(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.BOTTOM | Gravity.RIGHT));
		addContentView(new BookmarkList(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
		addContentView(new PdfMenuList(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
		addContentView(new ThumbControl(this, this), new FrameLayout.LayoutParams(fill, wrap, Gravity.BOTTOM));
		ThumbControl.mainlayout.setVisibility(View.GONE);
		addContentView(new SearchControls(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
		addContentView(new ShareList(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
		addContentView(new ShareControl(this, this), new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));

		String searchKey = getIntent().getStringExtra("searchKey");
		// Runs only after SearchControls is built, because m_edit and s_control are its statics.
		// The matches are listed but the page is not changed, so the start page below still
		// applies.
		if (searchKey != null && searchKey.length() > 0) {
			SearchControls.m_edit.setText(searchKey);
			SearchControls.s_control.searchRecords(searchKey);
		}

		int startPage = 0;
		// A restored state takes precedence over MPageNo, so rotating keeps the reader's page; a
		// saved -1 is clamped to 0 by goToPage.
		if (savedInstanceState != null)
			startPage = savedInstanceState.getInt("currentPage", 0);
		else if (mPageNo > 0)
			startPage = mPageNo - 1;
		ViewerActivityController.iContoller.goToPage(startPage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the 0-based index, which in a spread is its left page; goToPage snaps back to the
		// same spread.
		outState.putInt("currentPage", ViewerActivityController.iContoller.getCurrentIndex());
	}

	public ViewerActivityController getController() {
		return controller;
	}

	/** pageZero and PageMode from the issue's PdfIssueInfo row; 0 and 2 (the plist's default) without one. */
	private void loadIssueSettings() {
		// Reset on every open because the fields are static and could still hold the previous
		// issue's values.
		pageZero = 0;
		PageMode = 2;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// A database without the PdfIssueInfo table keeps the defaults, and so does a missing row
		// for this folder.
		if (CommonFunctions.isTableExists(db, "PdfIssueInfo")) {
			// String.valueOf turns a null folder name into the text "null", so the query still
			// runs and simply matches no row.
			Cursor cr = db.rawQuery("select Page0, PageMode from PdfIssueInfo where IssueFolderPath=?", new String[] { String.valueOf(pdfFolderName) });
			if (cr.moveToFirst()) {
				pageZero = cr.getInt(0);
				PageMode = cr.getInt(1);
			}
			cr.close();
		}
		SylenexApplication.closeDatabase(db);
	}

	/**
	 * The issue's pages: one per PageTitle row, or IssueInfo.NumberOfPages when it has none. The
	 * thumbnails are looked up as ImageAdapter does.
	 */
	private DocumentModel openDocument() {
		// Without an IssueInfo row the prefix stays empty and the count stays 0, which gives a
		// document with no pages that goToPage ignores.
		String fileNameStr = "";
		int pageCount = 0;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor cr = db.rawQuery("select FileNameStr, NumberOfPages from IssueInfo where IssueFolderPath=?", new String[] { String.valueOf(pdfFolderName) });
		if (cr.moveToFirst()) {
			fileNameStr = cr.getString(0);
			pageCount = cr.getInt(1);
		}
		cr.close();
		cr = db.rawQuery("select count(*) from PageTitle where IssueFolderPath=?", new String[] { String.valueOf(pdfFolderName) });
		if (cr.moveToFirst() && cr.getInt(0) > 0)
			pageCount = cr.getInt(0);
		cr.close();
		SylenexApplication.closeDatabase(db);

		String thumbPath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/" + pdfFolderName + "/thumb/",
				SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + pdfFolderName + "/thumb/", "testpath");
		// With no intent data the renderer gets a null path.
		String pdfPath = getIntent().getData() != null ? getIntent().getData().getPath() : null;
		return new DocumentModel(pdfPath, thumbPath + fileNameStr, pageCount);
	}
}
