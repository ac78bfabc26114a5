/*
 * onCreate builds the shelf in three steps: the toolbar (different for phones and tablets), the
 * cover grid, then the popup lists. The popups sit in static fields so static helpers can reach
 * them. Every popup toggle follows one pattern: hideAllLists hides everything and resets the flags
 * to true, then the tapped popup is shown and its flag set false. onView checks the database and
 * the disk, then opens the viewer or adds to the application's DownloadInfo queue. During a fling,
 * covers wait until ShelvesScrollManager schedules updateBookCovers.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.File;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.account.AccountList;
import org.sylenex.com.library.core.DeleteList;
import org.sylenex.com.library.core.DownloadInfo;
import org.sylenex.com.library.core.DownloadListActivity;
import org.sylenex.com.library.core.HelpList;
import org.sylenex.com.library.core.MenuList;
import org.sylenex.com.library.core.OuterSearchList;
import org.sylenex.com.library.core.SyncCovers;
import org.sylenex.com.library.core.YearList;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.store.LaunchStoreActivity;

/**
 * The library shelf: a toolbar over a grid of issue covers (BooksAdapter over BooksProvider).
 * The toolbar opens the popup lists, which are built once per screen as overlays and shown or
 * hidden; a flag per popup is true while it is hidden. Tapping a cover opens a downloaded issue in
 * the viewer or queues its download.
 */
public class SylenexGridActivity extends Activity {

	/**
	 * Static, so it points to the most recently created shelf and outlives this instance;
	 * callAccountList uses it as the context for AccountList.
	 */
	public static SylenexGridActivity mShelvesActivity;
	public static GridView grid;
	/**
	 * Set in setupViews from the screen size and the cover metrics in main.
	 */
	public static int noOfCol;
	public static int noOfRows;
	public static int popupWidth;
	public static int popupHeight;
	public static int currentScreenWidth;
	public static int currentScreenHeight;
	public static int android_version;
	// "All" or a four-digit year; BooksProvider filters the shelf by it.
	public static String currentYearSelected = "All";
	public static TextView yearText;

	public static MenuList menuList;
	public static YearList yearList;
	public static HelpList helpList;
	public static DeleteList deleteList;
	public static DownloadListActivity downloadList;
	public static OuterSearchList searchList;
	public static AccountList accountList;

	/**
	 * True means that popup is hidden. hideAllLists resets all of these to true except
	 * helpPopupflag.
	 */
	public static boolean menuflag = true;
	public static boolean yearflag = true;
	public static boolean helpflag = true;
	public static boolean deleteflag = true;
	public static boolean showflag = true;
	public static boolean searchflag = true;
	public static boolean helpPopupflag = true;

	/**
	 * Covers of the visible cells are filled 550 ms after a fling ends.
	 */
	private static final int MESSAGE_UPDATE_BOOK_COVERS = 1;
	private static final int DELAY_SHOW_BOOK_COVERS = 550;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mPendingCoversUpdate;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and updateBookCovers runs on the UI thread.
	 */
	private final Handler mScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_UPDATE_BOOK_COVERS)
				updateBookCovers();
		}
	};

	CommonFunctions CommonFunct;

	/**
	 * One entry of the download queue (DownloadInfo.data).
	 */
	public static class QueueHolder {
		public String mIssueFolderName;
		public String mIssueThumbId;
		public String mIssueTitle;
		public String mEditionId;
		public String mErrorMessg = "";
		public boolean mIsActive;
		public boolean mComplete;
		public boolean mError;
		public boolean mInternetError;
		public boolean mMemoryError;
		public boolean mServerError;
		public boolean mZipError;
		public boolean mParseError;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShelvesActivity = this;
		CommonFunct = new CommonFunctions(this);
		android_version = android.os.Build.VERSION.SDK_INT;
		setContentView(R.layout.bookshelf_layout);

		currentScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		currentScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Above API 11 the reported display height is raised by 48 pixels. setupViews applies the
		// same adjustment, so both use the same height.
		if (android_version > android.os.Build.VERSION_CODES.HONEYCOMB)
			currentScreenHeight += 48;
		// Example: a 480-wide screen gives popupWidth 320, and a 1280-wide one gets the fixed 400.
		if (currentScreenWidth < 600)
			popupWidth = currentScreenWidth * 2 / 3;
		else
			popupWidth = 400;
		popupHeight = currentScreenHeight / 2;

		// The toolbar listeners use the popups only when clicked, so they can be built before the
		// popups exist. setupViews runs before createLists, so in a fresh process yearList is
		// still null there and only createLists builds the year popup.
		setupToolBar();
		setupViews();
		createLists();

		if (SylenexApplication.showHelpScreen)
			startActivity(new Intent(this, LibraryHelp.class));
	}

	@Override
	@SuppressWarnings({ "deprecation" })
	public void startManagingCursor(Cursor c) {
		// As in StoreGridActivity: from API 11 on the cursors are not handed to the activity,
		// which would requery them on restart after the provider has closed their database.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			super.startManagingCursor(c);
	}

	int getScrollState() {
		return mScrollState;
	}

	boolean isPendingCoversUpdate() {
		return mPendingCoversUpdate;
	}

	private void setupToolBar() {
		// Below 7 by calculateTabletDiagonal the layout is a phone one: one menu button on the
		// right replaces help, search, download, delete and sync.
		boolean phone = CommonFunct.calculateTabletDiagonal() < 7;
		LinearLayout leftBar = (LinearLayout) findViewById(R.id.ll1);
		LinearLayout centreBar = (LinearLayout) findViewById(R.id.ll2);
		LinearLayout rightBar = (LinearLayout) findViewById(R.id.ll3);
		int ySpace = 5;
		int xSpace = 10;

		yearText = new TextView(this);
		yearText.setTextSize(17.0f);
		yearText.setTextColor(Color.WHITE);
		yearText.setPadding(xSpace, 12, xSpace, ySpace);
		// "All" gets two leading spaces; a year is shown as it is.
		if (currentYearSelected.equals("All"))
			yearText.setText("  " + currentYearSelected);
		else
			yearText.setText(currentYearSelected);
		yearText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: the first tap finds yearflag true, hides the rest and shows the year
				// popup; a second tap finds it false, and hideAllLists closes the popup and resets
				// the flag.
				if (yearflag) {
					hideAllLists();
					yearList.yearlayout1.setVisibility(View.VISIBLE);
					yearflag = false;
				} else
					hideAllLists();
			}
		});
		leftBar.addView(yearText);

		if (!phone) {
			ImageView help = toolbarButton(R.drawable.help, ySpace, xSpace);
			help.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (helpflag) {
						hideAllLists();
						helpList.helplayout1.setVisibility(View.VISIBLE);
						helpflag = false;
					} else
						hideAllLists();
				}
			});
			leftBar.addView(help);
		}

		TextView store = new TextView(this);
		store.setTextSize(17.0f);
		store.setTextColor(Color.WHITE);
		store.setPadding(xSpace, 12, xSpace, ySpace);
		store.setText(R.string.store_name);
		store.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The store is a separate activity, so the popups are closed first rather than
				// toggled.
				hideAllLists();
				startActivity(new Intent(SylenexGridActivity.this, LaunchStoreActivity.class));
			}
		});
		leftBar.addView(store);

		TextView title = new TextView(this);
		title.setTextSize(17.0f);
		title.setTextColor(Color.WHITE);
		title.setPadding(0, 12, 0, ySpace);
		title.setText(R.string.MagName);
		centreBar.addView(title);

		if (phone) {
			ImageView menu = toolbarButton(R.drawable.menu, ySpace, xSpace);
			menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (menuflag) {
						hideAllLists();
						menuList.menulayout1.setVisibility(View.VISIBLE);
						menuflag = false;
					} else
						hideAllLists();
				}
			});
			rightBar.addView(menu);
		} else {
			ImageView search = toolbarButton(R.drawable.search, ySpace, xSpace);
			search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (searchflag) {
						hideAllLists();
						searchList.searchlayout1.setVisibility(View.VISIBLE);
						searchflag = false;
					} else
						hideAllLists();
				}
			});
			ImageView download = toolbarButton(android.R.drawable.stat_sys_download, ySpace, xSpace);
			download.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (showflag) {
						hideAllLists();
						downloadList.gallerylayout1.setVisibility(View.VISIBLE);
						showflag = false;
					} else
						hideAllLists();
				}
			});
			ImageView delete = toolbarButton(R.drawable.delete_button, ySpace, xSpace);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (deleteflag) {
						hideAllLists();
						deleteList.deletelayout1.setVisibility(View.VISIBLE);
						deleteflag = false;
					} else
						hideAllLists();
				}
			});
			ImageView sync = toolbarButton(R.drawable.sync, ySpace, xSpace);
			sync.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideAllLists();
					String PATH = SylenexApplication.installationPath + "/";
					// The current installation root with a trailing slash is passed both to the
					// constructor and as the task parameter.
					new SyncCovers(SylenexGridActivity.this, PATH).execute(PATH);
				}
			});
			rightBar.addView(search);
			rightBar.addView(download);
			rightBar.addView(delete);
			rightBar.addView(sync);
		}
	}

	private ImageView toolbarButton(int image, int ySpace, int xSpace) {
		ImageView button = new ImageView(this);
		button.setImageResource(image);
		// No left padding; xSpace separates a button from the next one on its right.
		button.setPadding(0, ySpace, xSpace, ySpace);
		return button;
	}

	/**
	 * (Re)builds the shelf for the current screen size and year. Of the popups only the year list's years are
	 * read again, as a sync may have brought new issues.
	 */
	public void setupViews() {
		try {
			// Uses the same height adjustment as onCreate.
			float stage_width = getWindowManager().getDefaultDisplay().getWidth();
			float stage_height = getWindowManager().getDefaultDisplay().getHeight();
			if (android_version > android.os.Build.VERSION_CODES.HONEYCOMB)
				stage_height += 48;
			// Math.round of a float gives an int, and max keeps at least one column and one row.
			// Example: with divFactor 160, an 800-wide screen gives 5 columns, while a 70-wide one
			// rounds to 0 and becomes 1.
			noOfCol = Math.max(1, Math.round(stage_width / main.divFactor));
			noOfRows = Math.max(1, Math.round(stage_height / (main.coverHeight + main.labelWidth + main.topPadding)));

			grid = (GridView) findViewById(R.id.ImageGrid);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				grid.setBackgroundResource(R.drawable.defaultportrait);
			else
				grid.setBackgroundResource(R.drawable.defaultlandscape);
			grid.setNumColumns(noOfCol);
			grid.setColumnWidth(main.coverWidth + 1);
			grid.setOnScrollListener(new ShelvesScrollManager());
			// A new adapter replaces the old one on every call, so the grid shows the current year
			// filter and database contents.
			grid.setAdapter(new BooksAdapter(this));
			if (yearList != null) {
				new YearList(this, getYears()); // sets the years every yearAdapter shows
				YearList.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("SylenexGridActivity - error in setupViews ", e);
		}
	}

	/**
	 * Builds every popup once, then hides them all.
	 */
	private void createLists() {
		try {
			yearList = new YearList(this, getYears());
			yearList.createYearList();

			menuList = new MenuList(this, new String[] { "Sort", "Sync", "Delete", "Download", "Search", "Account", "Help", "Contact Help Desk" });
			menuList.createMenuList();

			// Without a stored login the help popup offers Login instead of Account.
			SharedPreferences prefs = getSharedPreferences("CurrentUser", MODE_PRIVATE);
			// An empty or missing UserName counts as logged out.
			if (prefs.getString("UserName", "").equals(""))
				helpList = new HelpList(this, new String[] { "Help", "Login", "Contact Help Desk", "Settings" });
			else
				helpList = new HelpList(this, new String[] { "Help", "Account", "Contact Help Desk", "Settings" });
			helpList.createHelpList();

			// Must exist before an issue is queued: it sets DownloadListActivity.down.
			downloadList = new DownloadListActivity(this);
			downloadList.createDownloadList();

			searchList = new OuterSearchList(this);
			searchList.createSearchList();

			deleteList = new DeleteList(this);
			deleteList.createDeleteList();
		} catch (Exception e) {
			CommonFunct.CatchLog("SylenexGridActivity - error in createLists ", e);
		}
		// Runs even if a build above threw, so whatever popups exist start hidden with all flags
		// true.
		hideAllLists();
	}

	/**
	 * "All" followed by the years of the issues on the shelf, newest first: as BooksProvider.query lists them,
	 * every issue for a sample or free login, otherwise the user's (UserIssue).
	 */
	private String[] getYears() {
		Vector<String> years = new Vector<String>();
		years.add("All");
		SQLiteDatabase db = SylenexApplication.openDatabase();
		if (db != null) {
			try {
				String from = CommonFunctions.isSampleIssue() || SylenexApplication.isFreeLogin.equals("true") ? "IssueInfo"
						: "IssueInfo inner join UserIssue on IssueInfo.EditionId=UserIssue.EditionId and IssueInfo.PublicationId=UserIssue.PublicationId";
				// strftime gives NULL when SQLite cannot read IssueDate as a date, and such rows
				// are skipped below. Rows titled Empty are left out. Four-digit years sort as text
				// in numeric order, so issues from 2012 and 2013 give {All, 2013, 2012}.
				Cursor c = db.rawQuery("select distinct strftime('%Y',IssueDate) from " + from + " where IssueTitle!=? order by 1 desc",
						new String[] { "Empty" });
				while (c.moveToNext()) {
					if (!c.isNull(0))
						years.add(c.getString(0));
				}
				c.close();
			} catch (Exception e) {
				CommonFunct.CatchLog("SylenexGridActivity - error in getYears ", e);
			}
			// Closed whether or not the query failed. With no database file, only All is returned.
			SylenexApplication.closeDatabase(db);
		}
		return years.toArray(new String[years.size()]);
	}

	public static void hideAllLists() {
		// Each check covers a popup that is not built yet or whose build failed, since this static
		// method can run before createLists.
		if (menuList != null && menuList.menulayout1 != null)
			menuList.menulayout1.setVisibility(View.GONE);
		if (yearList != null && yearList.yearlayout1 != null)
			yearList.yearlayout1.setVisibility(View.GONE);
		if (helpList != null && helpList.helplayout1 != null)
			helpList.helplayout1.setVisibility(View.GONE);
		if (deleteList != null && deleteList.deletelayout1 != null)
			deleteList.deletelayout1.setVisibility(View.GONE);
		if (downloadList != null && downloadList.gallerylayout1 != null)
			downloadList.gallerylayout1.setVisibility(View.GONE);
		if (searchList != null && searchList.searchlayout1 != null)
			searchList.searchlayout1.setVisibility(View.GONE);
		if (accountList != null && accountList.accountlayout1 != null)
			accountList.accountlayout1.setVisibility(View.GONE);
		menuflag = true;
		yearflag = true;
		helpflag = true;
		deleteflag = true;
		showflag = true;
		searchflag = true;
	}

	/**
	 * Shows a freshly built account popup (it lists the accounts as they are now).
	 */
	public static void callAccountList() {
		hideAllLists();
		// Rebuilt on every call rather than toggled. hideAllLists runs first, so the previous
		// account popup is hidden before the reference is replaced.
		accountList = new AccountList(mShelvesActivity);
		accountList.createAccountList();
	}

	/**
	 * Opens a downloaded issue in the viewer, or queues its download and shows the download list.
	 */
	public void onView(String folder, String cover, String title) {
		try {
			hideAllLists();
			// getCorrectPath chooses between the older and the current Pages location for the
			// folder; its third argument is passed as it stands.
			String path = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/" + folder,
					SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + folder, "testpath");
			File dir = new File(path);
			// Both must hold: the database row says downloaded and the folder exists. Otherwise
			// the issue goes to the queue.
			if (isDownloaded(folder) && dir.isDirectory()) {
				String fileName = "";
				File[] children = dir.listFiles();
				for (int i = 0; i < children.length; i++) {
					if (children[i].getName().contains(".pdf"))
						fileName = children[i].getAbsolutePath();
				}
				MyAnalytics.onEvent(this, 1, "Bookshelf", "IssueOpen", "Bookshelf", "edition_id", CommonFunctions.getEditionId(folder));
				// setClass makes the intent explicit, so ViewerActivity receives it despite the
				// ACTION_VIEW action; folderName tells it which issue folder to use.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + fileName));
				intent.setClass(this, ViewerActivity.class);
				intent.putExtra("folderName", folder);
				startActivity(intent);
				return;
			}

			SylenexApplication app = (SylenexApplication) getApplicationContext();
			DownloadInfo down = app.getCurrDownload();
			boolean queued = false;
			// Only unfinished entries count, so an issue whose earlier download completed can be
			// queued again.
			for (QueueHolder q : down.data) {
				if (q.mIssueFolderName.equals(folder) && !q.mComplete)
					queued = true;
			}

			// The list is shown so that its rows exist while the download reports progress.
			downloadList.gallerylayout1.setVisibility(View.VISIBLE);
			showflag = false;
			// The issue is already waiting or downloading: the list is shown but nothing is added.
			if (queued)
				return;

			QueueHolder q = new QueueHolder();
			q.mIssueFolderName = folder;
			q.mIssueThumbId = cover;
			q.mIssueTitle = title;
			q.mEditionId = CommonFunctions.getEditionId(folder);
			// addItemToList starts the download when this makes the count 1.
			down.downloadCount = down.downloadCount + 1;
			app.setCurrDownload(down);
			downloadList.addItemToList(q);
		} catch (Exception e) {
			CommonFunct.CatchLog("SylenexGridActivity - error in onView ", e);
		}
	}

	/**
	 * True if any IssueInfo row for the folder has Isdownloaded 1. No row, another value or no
	 * database file gives false.
	 */
	private boolean isDownloaded(String folder) {
		boolean downloaded = false;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		if (db != null) {
			Cursor c = db.rawQuery("select Isdownloaded from IssueInfo where IssueFolderPath=?", new String[] { folder });
			while (c.moveToNext()) {
				if (c.getInt(0) == 1)
					downloaded = true;
			}
			c.close();
			SylenexApplication.closeDatabase(db);
		}
		return downloaded;
	}

	/**
	 * Fills the cells whose covers were skipped while the grid was flinging.
	 */
	private void updateBookCovers() {
		// Cleared first, so isPendingCoversUpdate reports false from here on.
		mPendingCoversUpdate = false;
		BooksAdapter adapter = (BooksAdapter) grid.getAdapter();
		for (int i = 0; i < grid.getChildCount(); i++) {
			BookViewHolder holder = (BookViewHolder) grid.getChildAt(i).getTag();
			// queryCover marks a cell whose cover was skipped. After filling the cell the flag is
			// cleared, so a later run passes over it.
			if (holder != null && holder.queryCover) {
				holder.coverImage.setImageBitmap(adapter.getCovers(holder.coverId));
				// Cells whose bookId is Empty keep their label without the wood background.
				if (!holder.bookId.equals("Empty"))
					holder.title.setBackgroundResource(R.drawable.labelbgwood);
				holder.noOfPages.setText("Pages " + holder.pages);
				holder.queryCover = false;
			}
		}
	}

	private class ShelvesScrollManager implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Leaving a fling, to idle or touch scroll, schedules one update and replaces any
			// already queued; entering a fling cancels it. Example: fling, then touch, then idle:
			// only the first change schedules, and the update runs 550 ms after the fling ended.
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mScrollHandler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
				mScrollHandler.sendMessageDelayed(mScrollHandler.obtainMessage(MESSAGE_UPDATE_BOOK_COVERS),
						DELAY_SHOW_BOOK_COVERS);
				mPendingCoversUpdate = true;
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mPendingCoversUpdate = false;
				mScrollHandler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
			}
			// Stored last, so the checks above compare against the previous state.
			mScrollState = scrollState;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
