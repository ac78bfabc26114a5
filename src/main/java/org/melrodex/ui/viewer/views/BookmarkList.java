/*
 * Builds a hidden popup panel that lists the bookmarks of the issue open in the viewer, lets the
 * reader bookmark the current page, and jumps to a bookmark when its row is tapped. The
 * constructor lays out the panel, wires a BookmarkAdapter to the static data vector and loads rows
 * through searchRecords. Adding a bookmark writes to the Bookmarks table and reloads the list the
 * same way, while BookmarkAdapter removes rows through the same static data and adapter fields. A
 * tap hides the panel and turns the bookmark's page number into a goToPage call that depends on
 * orientation and page mode.
 */
package org.melrodex.ui.viewer.views;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.util.Vector;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

public class BookmarkList extends LinearLayout implements
		AdapterView.OnItemClickListener {

	ListView searchList;

	public static ImageView addbookmark;

	/**
	 * Static so BookmarkAdapter can remove rows from it; each constructor replaces it with a new
	 * empty vector, and the adapter created afterwards shares that instance.
	 */
	public static Vector<SearchHolder> data;

	public static BookmarkAdapter adapter;

	/**
	 * Outer container for the whole popup; static, so it refers to the most recently built panel.
	 */
	public static RelativeLayout searchlayout;

	TextView noResult;

	public ViewerActivity mActivity;

	String foldername;

	public static Context cont;

	public static boolean download = true;

	public static int downloads = 0;

	String prevSearchText;
	
	private DocumentModel documentModel;
	CommonFunctions CommonFunctions;
	
	RelativeLayout.LayoutParams searchlayout_params;

	public BookmarkList(Context c, ViewerActivity sh) {
		super(c);
		try {
		mActivity = sh;
		// data must exist before createSearchList runs, because that method hands it to the new
		// adapter and then calls searchRecords.
		data = new Vector<SearchHolder>();
		cont = c;
		CommonFunctions = new CommonFunctions(sh);
		
		searchlayout = new RelativeLayout(mActivity);
		searchlayout_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		searchlayout.setLayoutParams(searchlayout_params);
		searchlayout.setPadding(0, 0, 10, 0);
		searchlayout.setBackgroundColor(Color.TRANSPARENT);
		createSearchList();
		
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  Constructor ", e);
		}
	}

	public void createSearchList() {
		try{
		// Inner panel, popupWidth wide and pinned to the right edge; the pieces added below stack
		// top to bottom through BELOW rules that refer to ids 111 to 114, so those ids and rules
		// must change together.
		RelativeLayout searchlayout2 = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams searchlayout2_params = new RelativeLayout.LayoutParams(
				ViewerActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		searchlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchlayout2.setLayoutParams(searchlayout2_params);
		searchlayout.addView(searchlayout2, searchlayout2_params);

		ImageView up;
		RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The arrow's left margin sets where it points: with popupWidth 400 and bk_mrg 50 it sits
		// at 350, and when calculateTabletDiagonal returns below 7 the fixed 45 is used instead,
		// giving 355.
		int marginLeft = ViewerActivity.popupWidth-main.bk_mrg;
		int marginTop = main.topMargin;
		if(CommonFunctions.calculateTabletDiagonal()<7){
			marginLeft = ViewerActivity.popupWidth - 45;
		}
		arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
		up = new ImageView(mActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		searchlayout2.addView(up, arrowUp_params);
		// The id is set after addView; this still works because RelativeLayout resolves BELOW
		// rules at layout time, not when a view is added.
		up.setId(111);
		up.setOnClickListener(null);

		ImageView header;
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW, 111);
		header_params.setMargins(0, 0, 0, 0);
		header = new ImageView(mActivity);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		searchlayout2.addView(header, header_params);
		header.setId(112);
		header.setOnClickListener(null);

		RelativeLayout addbookmarkLayout;
		RelativeLayout.LayoutParams addbookmarkLayout_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addbookmarkLayout_params.addRule(RelativeLayout.BELOW, 112);
		addbookmarkLayout = new RelativeLayout(mActivity);
		addbookmarkLayout.setLayoutParams(addbookmarkLayout_params);
		addbookmarkLayout.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams addbookmark_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		addbookmark=new ImageView(mActivity);
		addbookmark_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addbookmark.setBackgroundResource(R.drawable.add_bookmark);
		addbookmark.setLayoutParams(addbookmark_params);
		addbookmarkLayout.addView(addbookmark);
		addbookmark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Bookmarks the page the viewer now shows in the open issue; analytics receives
				// that page number minus two.
				MyAnalytics.onEvent(ViewerActivity.act, 1, "Page", "BookMarkAdd", "Reading", "pageno", "" + (ViewerActivityController.currentPageNo-2));
				addEvent(ViewerActivity.pdfFolderName,ViewerActivityController.currentPageNo);
				
			}
		});

		addbookmarkLayout.setId(113);// id for add_bookmark relative layout

		searchlayout2.addView(addbookmarkLayout, addbookmarkLayout_params);

		// The list height follows the popup height.
		RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, ViewerActivity.popupHeight);

		searchList = new ListView(mActivity);
		
		listParam.addRule(RelativeLayout.BELOW, 113);
		
		searchList.setLayoutParams(listParam);
		adapter = new BookmarkAdapter(mActivity, data);
		searchList.setAdapter(adapter);
		searchList.setCacheColorHint(Color.WHITE);
		searchList.setBackgroundColor(Color.WHITE);
		searchlayout2.addView(searchList);
		searchList.setId(114);

		ImageView footer;
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 114);
		footer_params.setMargins(0, 0, 0, 0);
		footer = new ImageView(mActivity);
		footer.setLayoutParams(footer_params);
		footer.setOnClickListener(null);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		searchlayout2.addView(footer, footer_params);

		Log.i("before", "Invisible");
		// The panel is built hidden, and nothing in this class sets it back to visible.
		searchlayout.setVisibility(View.GONE);
		Log.i("after", "Invisible");

		searchList.setOnItemClickListener(this);
		addView(searchlayout);
		// Fills the list as the last step, once the list view and adapter exist.
		searchRecords();
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  createSearchList ", e);
		}
	}

	public void addItemToList(SearchHolder holder) {

	}

	/**
	 * Scans every bookmarked page of the folder and inserts a row only when pageno is not among
	 * them, so adding one page twice keeps a single bookmark. The list is then reloaded from the
	 * database whether or not a row was inserted.
	 */
	private void addEvent(String path, int pageno) {
		try{
		boolean isDuplicate=false;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		String query = "select PageNo from Bookmarks where IssueFolderPath = ?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(path) });

		while (c.moveToNext()) {
			if (pageno == c.getInt(0)) {
				isDuplicate=true;
			}
		}
		if(!isDuplicate)
		{
			ContentValues values = new ContentValues();
			values.put("IssueFolderPath", path);
			values.put("PageNo", pageno);
			// PublicationId is stored with the row, but the lookups in this class match only on
			// IssueFolderPath and PageNo.
			values.put("PublicationId", SylenexApplication.pub_id);
			db.insert("Bookmarks", null, values);
		}
		c.close();
		SylenexApplication.closeDatabase(db);
		searchRecords();
		}catch(Exception e){
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  addEvent ", e);
		}

	}

	/**
	 * Rebuilds the list from a join of IssueInfo, IssueCopy, PageTitle and Bookmarks for the
	 * folder now open in the viewer. All joins are inner, so a bookmark appears only if its page
	 * also has IssueCopy and PageTitle rows. A progress dialog is shown while the query runs on
	 * the calling thread.
	 */
	public void searchRecords() {
		try{
		String pdfname=ViewerActivity.pdfFolderName;
		
		ProgressDialog dialog=ProgressDialog.show(mActivity, "",
                "Searching. Please wait...");
		dialog.show();
		// Emptying the vector and notifying before the query keeps stale rows off the screen while
		// the list reloads.
		data.removeAllElements();

	
		adapter.notifyDataSetChanged();
	
		SQLiteDatabase db = SylenexApplication.openDatabase();
		
		String rawSearchQuery = "SELECT Bookmarks.PageNo,IssueInfo.IssueFolderPath,IssueTitle,FileNameStr,PageCopy,PageTitle.Title "
				+ "FROM IssueInfo INNER JOIN IssueCopy ON " +
						"IssueCopy.IssueFolderPath"
				+ " =IssueInfo.IssueFolderPath INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath "
				+ "AND PageTitle.PageNo = IssueCopy.PageNo INNER JOIN Bookmarks ON Bookmarks.IssueFolderPath =IssueCopy.IssueFolderPath AND Bookmarks.PageNo = IssueCopy.PageNo "
				+ "WHERE Bookmarks.IssueFolderPath=?"; 
				
	    // The column order in the SELECT fixes the indices read below: 0 page number, 1 folder
	    // path, 2 issue title, 3 file name prefix, 4 page text, 5 page title.
	    Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(pdfname) });
	    // Before Honeycomb the activity is also told to manage the cursor; it is still closed
	    // explicitly after the loop.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
	    	mActivity.startManagingCursor(cr);
	    }
	    int resultCount = 0;
		while (cr.moveToNext()) {

			SearchHolder sh = new SearchHolder();
			sh.mPageNo = cr.getInt(0);
			sh.mIssueFolderName = cr.getString(1);
			sh.mIssueTitle = cr.getString(2);
			sh.mFileNameStr = cr.getString(3);
			sh.mPageText = cr.getString(4);
			sh.mPageTitle = cr.getString(5);
			
			data.add(sh);
			resultCount++;
			// The adapter is notified after each added row, not once at the end.
			adapter.notifyDataSetChanged();
		}
		cr.close();
		
		SylenexApplication.closeDatabase(db);
		
		dialog.dismiss();

		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  searchRecords ", e);
		}
	}

	/**
	 * One bookmark row as read by searchRecords; BookmarkAdapter uses mPageNo, mIssueFolderName
	 * and mFileNameStr for the thumbnail path and the remaining fields for the row's labels.
	 */
	public class SearchHolder {
		/**
		 * Page number from Bookmarks.PageNo; the thumbnail name, the delete query and
		 * onItemClick's navigation all derive from it.
		 */
		public int mPageNo;

		public String mIssueFolderName;

		public String mIssueTitle;
		
		public String mFileNameStr;
		
		public String mPageText;
		
		public String mPageTitle;
	}

	/**
	 * Hides the popup, closes and pauses the HTML popup when both it and its layout exist, then
	 * navigates to the bookmark's page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
		SearchHolder rd = data.get(position);
		final int pageNo = rd.mPageNo;
		searchlayout.setVisibility(View.GONE);
		if (ViewerActivity.htmlPopup != null
				&& HtmlPopup.helpPopupLayout != null) {
			ViewerActivity.htmlPopup.close_layout();
			ViewerActivity.htmlPopup.pauseMediaPlayer();
		}

		// In landscape with PageMode 2, the target is moved back to the start of its spread. With
		// pageZero 0, 6 goes to 5 and 7 goes to 5. Otherwise 7 goes to 6 and 8 goes to 6. Page 1
		// always goes to 0.
		if (ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& ViewerActivity.PageMode == 2) {
			ViewerActivity.directPageFlag = false;
			Log.i("pageno=" + pageNo, "test786");
			if (ViewerActivity.pageZero == 0) {
				if (pageNo == 1) {
					ViewerActivityController.iContoller.goToPage(pageNo - 1, 0, 0);
				} else if (pageNo % 2 == 0) {
					ViewerActivityController.iContoller.goToPage(pageNo - 1, 0,
							0);
				} else {
					ViewerActivityController.iContoller.goToPage(pageNo - 2, 0, 0);
				}
			} else {
				// With a nonzero pageZero, page 0 stays at 0.
				if (pageNo == 0) {
					ViewerActivityController.iContoller.goToPage(pageNo, 0, 0);
				} else if (pageNo % 2 != 0) {
					ViewerActivityController.iContoller.goToPage(pageNo - 1, 0, 0);
				} else {
					ViewerActivityController.iContoller.goToPage(pageNo - 2, 0, 0);
				}
			}

		} else {
			// Outside the landscape PageMode 2 case, the target is one less than the bookmark's
			// page, e.g. page 5 goes to 4.
			ViewerActivityController.iContoller.goToPage(pageNo -1,
					0, 0);
		}
		// Refreshes the rows after the jump; the data itself is unchanged.
		adapter.notifyDataSetChanged();
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  onItemClick ", e);
		}
	}
}
