/*
 * Builds a popup-style download queue panel on top of a SylenexGridActivity and handles taps on
 * its rows. The queue lives in the application's current DownloadInfo. Its vector is kept in
 * static fields (data, down, adapter, mainList) so that static helpers such as row and
 * showProgress can reach the rows on screen. Each change writes the vector back into down and
 * calls app.setCurrDownload. createDownloadList must run before the other methods, because it
 * creates noList and mainList and loads down. A tap goes to ItemClicked, which opens a finished
 * issue in ViewerActivity, retries a failed download through startDownload (counting tries in the
 * DownloadErrorLog table), or drops the entry after repeated failures.
 */
package org.sylenex.com.library.core;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.File;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.emdev.utils.android.AndroidVersion;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.activity.SylenexGridActivity.QueueHolder;

/**
 * Not an Activity itself: it adds its views to the SylenexGridActivity it is given and listens for
 * clicks on its own list.
 */
public class DownloadListActivity implements OnItemClickListener {

	public SylenexGridActivity mShelvesActivity;
	/**
	 * Current download state, loaded in createDownloadList; static so that showProgress can read
	 * the running index down.downloads.
	 */
	public static DownloadInfo down;
	public static SylenexApplication app;
	/**
	 * After createDownloadList this is the same vector as down.data, so list, adapter and
	 * application state all share one queue.
	 */
	public static Vector<QueueHolder> data;
	public RelativeLayout gallerylayout1;
	public static DownloadAdapter adapter;
	public static ListView mainList;
	/**
	 * Text shown when the queue is empty; chosen in createDownloadList by screen diagonal.
	 */
	String downloadListTitle = "";
	public static boolean download = true;
	TextView noList;
	CommonFunctions CommonFunct;
	String fileName;

	/**
	 * Only data is loaded here; down, noList and mainList stay unset until createDownloadList
	 * runs.
	 */
	public DownloadListActivity(SylenexGridActivity activity) {
		this.mShelvesActivity = activity;
		app = ((SylenexApplication) mShelvesActivity.getApplicationContext());
		data = app.getCurrDownload().data;
		CommonFunct = new CommonFunctions(activity);
	}

	// Creating Download Listing for Row.
	public void createDownloadList() {
		try {
			CommonFunct.CatchLog(
					"createDownloadList() Start DownloadingListActivity=", null);

			RelativeLayout gallerylayout = new RelativeLayout(mShelvesActivity);
			LayoutParams gallerylayout_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gallerylayout.setLayoutParams(gallerylayout_params);
			gallerylayout.setBackgroundColor(Color.TRANSPARENT);
			gallerylayout.setPadding(0, 0, 10, 0);

			RelativeLayout downloadlayout2 = new RelativeLayout(mShelvesActivity);
			LayoutParams downloadlayout2_params = new LayoutParams(
					SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
			downloadlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			downloadlayout2.setLayoutParams(downloadlayout2_params);
			gallerylayout.addView(downloadlayout2, downloadlayout2_params);

			// Screens whose calculateTabletDiagonal is under 7 get the shorter empty-queue text.
			if (CommonFunct.calculateTabletDiagonal() < 7)
				downloadListTitle = "No downloads.";
			else
				downloadListTitle = "No current downloads.";

			LayoutParams arrowUp_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Places the up arrow near the popup's right edge. For example, popupWidth 400 on a
			// screen narrower than 600 gives 350 instead of 400 minus main.downListMarginDiff.
			int marginLeft = SylenexGridActivity.popupWidth
					- main.downListMarginDiff;

			if (SylenexGridActivity.currentScreenWidth < 600)
				marginLeft = SylenexGridActivity.popupWidth - 50;

			int marginTop = main.topMargin;

			arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
			// On small diagonals the computed left margin is discarded: the arrow is right-aligned
			// with a 10-pixel right margin.
			if (CommonFunct.calculateTabletDiagonal() < 7) {
				arrowUp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				arrowUp_params.setMargins(0, marginTop, 10, 0);
			}

			ImageView up = new ImageView(mShelvesActivity);
			up.setLayoutParams(arrowUp_params);
			up.setBackgroundResource(org.sylenex.com.library.R.drawable.quickaction_arrow_up);
			downloadlayout2.addView(up, arrowUp_params);
			// Ids 11 to 14 chain the views. Each next view is placed BELOW the previous id, so
			// arrow, header, title, list and footer stack vertically; changing an id breaks that
			// stacking.
			up.setId(11);
			up.setOnClickListener(null);

			ImageView header = new ImageView(mShelvesActivity);
			LayoutParams header_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			header_params.addRule(RelativeLayout.BELOW, 11);
			header_params.setMargins(0, 0, 0, 0);
			header.setLayoutParams(header_params);
			header.setBackgroundResource(org.sylenex.com.library.R.drawable.quickaction_top_frame);
			downloadlayout2.addView(header, header_params);
			header.setId(12);
			header.setOnClickListener(null);

			LayoutParams title_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			title_params.addRule(RelativeLayout.BELOW, 12);
			title_params.setMargins(0, 0, 0, 0);

			noList = new TextView(mShelvesActivity);
			noList.setLayoutParams(title_params);
			noList.setTextColor(Color.BLACK);
			noList.setBackgroundColor(Color.WHITE);
			noList.setPadding(10, 0, 0, 0);

			// Text size is 20 on Honeycomb and later, 15 before.
			if (SylenexGridActivity.android_version >= Build.VERSION_CODES.HONEYCOMB)
				noList.setTextSize(20);
			else
				noList.setTextSize(15);

			noList.setId(13);
			noList.setOnClickListener(null);

			downloadlayout2.addView(noList, title_params);

			LayoutParams list_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			list_params.addRule(RelativeLayout.BELOW, 13);
			list_params.setMargins(0, 0, 0, 0);

			mainList = new ListView(mShelvesActivity);
			mainList.setLayoutParams(list_params);
			mainList.setPadding(0, 10, 0, 0);
			mainList.setCacheColorHint(Color.WHITE);
			mainList.setBackgroundColor(Color.WHITE);
			// down is refreshed here, and data is rebound to down.data so the adapter shows the
			// application's current queue.
			down = app.getCurrDownload();

			Log.i("progress=" + down.progress, "test345");

			data = down.data;
			// The title doubles as the empty-queue message whenever the vector has no entries.
			if (data.size() > 0)
				noList.setText("Issue Downloading List");
			else
				noList.setText(downloadListTitle);

			adapter = new DownloadAdapter(mShelvesActivity, data);
			mainList.setAdapter(adapter);
			downloadlayout2.addView(mainList, list_params);
			mainList.setId(14);

			ImageView footer = new ImageView(mShelvesActivity);
			LayoutParams footer_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			footer_params.addRule(RelativeLayout.BELOW, 14);
			footer_params.setMargins(0, 0, 0, 0);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(org.sylenex.com.library.R.drawable.quickaction_bottom_frame);
			footer.setOnClickListener(null);
			downloadlayout2.addView(footer, footer_params);

			// addContentView overlays the panel on the activity's existing content instead of
			// replacing it.
			mShelvesActivity.addContentView(gallerylayout,gallerylayout_params);
			gallerylayout.setVisibility(View.VISIBLE);

			gallerylayout1 = gallerylayout;
			// Taps on rows go to onItemClick and then ItemClicked.
			mainList.setOnItemClickListener(this);

			CommonFunct.CatchLog(
					"createDownloadList() End DownloadingListActivity=", null);
		} catch (Exception e) {
			CommonFunct.CatchLog("Error in DownloadingListActivity=", e);
		}
	}

	// Add item to list.
	public void addItemToList(QueueHolder q) {
		// Null entries are ignored. The catch turns any failure, such as running before
		// createDownloadList, into a log entry.
		if (q != null) {
			try {
				data.add(q);
				// A new adapter is built and set instead of notifying the old one, so the list
				// redraws from data.
				adapter = new DownloadAdapter(mShelvesActivity, data);
				mainList.setAdapter(adapter);

				down.data = data;
				app.setCurrDownload(down);

				if (app.getCurrDownload().data.size() > 0)
					noList.setText("Issue Downloading List");

				Log.i("app.getCurrDownload().downloadCount", ":: "+ app.getCurrDownload().downloadCount);

				// downloadCount is only read here. A download starts only when the count equals 1,
				// passing "1" as the CDN flag.
				if (app.getCurrDownload().downloadCount == 1)
					startDownload("1");

			} catch (Exception e) {
				CommonFunct.CatchLog("Error in addItemToList=", e);
			}
		}
	}

	// update list depending on status
	public void updateAdapter(Vector<QueueHolder> data) {
		adapter = new DownloadAdapter(mShelvesActivity, data);
		mainList.setAdapter(adapter);
	}

	/**
	 * The row views of queue entry pos while its row is on screen, else null (the list holds
	 * only the rows it shows, and none while it is hidden).
	 */
	public static DownloadAdapter.ViewHolder row(int pos) {
		// getChildAt counts only visible children, so the queue index is shifted by the first
		// visible position. For example, pos 5 with first visible 3 reads child 2, and an
		// off-screen pos gives an out-of-range index, for which getChildAt returns null.
		View v = mainList.getChildAt(pos - mainList.getFirstVisiblePosition());
		return v == null ? null : (DownloadAdapter.ViewHolder) v.getTag();
	}

	// Shows the current download's progress on its row, when that row is on screen.
	public static void showProgress(int value) {
		// The row updated is the entry at down.downloads, the index of the entry being downloaded.
		DownloadAdapter.ViewHolder h = row(down.downloads);
		if (h != null)
			h.progressbar.setProgress(value);
	}

	// method for starting download
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startDownload(String isCDN) {
		// The entry started is always the one at down.downloads; the caller picks the CDN flag.
		try {
			QueueHolder q = app.getCurrDownload().data.get(app.getCurrDownload().downloads);

			// The entry is marked active before the task starts; ItemClicked opens an issue only
			// when it is active and complete.
			down.data.get(app.getCurrDownload().downloads).mIsActive = true;
			app.setCurrDownload(down);

			// Each set error flag is cleared and the list redrawn, so a retried row no longer
			// shows its earlier failure.
			if (q.mError) {
				data.get(app.getCurrDownload().downloads).mError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			if (q.mInternetError) {
				data.get(app.getCurrDownload().downloads).mInternetError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			if (q.mMemoryError) {
				data.get(app.getCurrDownload().downloads).mMemoryError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			if (q.mServerError) {
				data.get(app.getCurrDownload().downloads).mServerError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			if (q.mZipError) {
				data.get(app.getCurrDownload().downloads).mZipError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			if (q.mMemoryError) {
				data.get(app.getCurrDownload().downloads).mMemoryError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			if (q.mParseError) {
				data.get(app.getCurrDownload().downloads).mParseError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}

			// Same directory that ItemClicked later checks and scans for the PDF.
			String PATH = SylenexApplication.installationPath + "/"+ SylenexApplication.pub_id + "/Pages/"+ q.mIssueFolderName;

			DownloadPdf dpf = new DownloadPdf(mShelvesActivity,q.mIssueFolderName, PATH, q.mIssueThumbId, q.mIssueTitle);

			// From Honeycomb on, plain execute runs AsyncTasks one at a time, so executeOnExecutor
			// with THREAD_POOL_EXECUTOR lets this download run alongside other tasks.
			if (AndroidVersion.VERSION <= Build.VERSION_CODES.GINGERBREAD_MR1) { 
				Log.i("AndroidVersion.VERSION<=10", "::"+ AndroidVersion.VERSION);
				dpf.execute(q.mIssueFolderName, PATH ,isCDN);
			} else {
				Log.i("AndroidVersion.VERSION>10", "::"+ AndroidVersion.VERSION);
				dpf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,q.mIssueFolderName, PATH,isCDN);
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("Error in startDownload=", e);
		}
	}

	// Item clicked from downloading list
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The list position is used directly as the index into the queue vector.
		ItemClicked(position);
	}

	/**
	 * Decides by the entry's error flags and stored try count: open a finished issue, retry it, or
	 * remove it from the queue.
	 */
	public void ItemClicked(int position) {
		try {
			QueueHolder v = app.getCurrDownload().data.get(position);

			v.mErrorMessg = setErrorMesg(v);
			// The try count comes from DownloadErrorLog, keyed by edition, and is 0 when no row
			// exists.
			int tries = getNoOfTries(v.mEditionId);
			Log.i("tries=" + tries, "tries");
			// Internet and memory errors skip the try limit: the else branch always records a try
			// and restarts with flag "1".
			if (!v.mInternetError && !v.mMemoryError) {

				// Server errors allow two retries. With tries 0, a count of 1 is stored and the
				// download restarts with "1". With tries 1, a count of 2 is stored and it restarts
				// with "0". With tries 2 or more, the entry is dropped.
				if (v.mServerError) {
					if (tries == 0) {
						updateErrorTable(v, "1", tries);
						startDownload("1");
					} else if (tries == 1) {
						updateErrorTable(v, "0", tries);
						startDownload("0");
					} else if (tries > 1) {
						// Removal keeps data, Qholder and downloadCount in step, then restarts at
						// down.downloads if entries remain.
						data.remove(position);
						down.data = data;
						down.Qholder.remove(position);
						down.downloadCount = down.downloadCount - 1;
						app.setCurrDownload(down);
						updateAdapter(app.getCurrDownload().data);

						if (down.data.size() > 0) {
							startDownload("1");
						}
					}
				} else if (!v.mZipError && !v.mParseError && !v.mError) {

					// Only a completed, active download can be opened
					if (v.mIsActive && v.mComplete) {
						try {

							File file = new File(SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + v.mIssueFolderName);

							if (file.isDirectory()) {

								String IssueFolderName = v.mIssueFolderName;
								String actual_path = SylenexApplication.installationPath + "/"
														+ SylenexApplication.pub_id + "/Pages/"
														+ v.mIssueFolderName;

								File[] children = new File(actual_path).listFiles();
								
								fileName = "";
								for( int i = 0; i< children.length; i++ ){
									if(children[i].getName().contains(".pdf"))
									fileName = children[i].getAbsolutePath();
								}
									

								Log.i("File name::" + fileName,
										"actual_path :: " + actual_path);

								// The finished entry leaves the queue before the viewer opens.
								updateData(position);
								
								MyAnalytics.onEvent(mShelvesActivity, 1, "Bookshelf", "IssueOpen", "Bookshelf", "edition_id", CommonFunctions.getEditionId(v.mIssueFolderName));

								// The viewer receives the PDF path as the intent data and the
								// issue folder as the "folderName" extra.
								Uri uri = Uri.parse("file://" + fileName);
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								intent.setClass(mShelvesActivity, ViewerActivity.class);
								intent.putExtra("folderName", IssueFolderName);
								mShelvesActivity.startActivity(intent);
							} else {

								// A completed entry whose folder no longer exists is still removed
								// from the queue before the alert is shown.
								updateData(position);
								AlertDialog.Builder builder = new AlertDialog.Builder(mShelvesActivity);
								builder.setMessage(v.mIssueTitle + " is deleted from the library")
										.setCancelable(false)
										.setPositiveButton("Ok",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					// Zip, parse and general errors allow one retry with flag "0". On the next
					// tap, with tries at 1 or more, the entry is removed.
					if (tries == 0) {
						updateErrorTable(v, "0", tries);
						startDownload("0");
					} else if (tries >= 1) {

						data.remove(position);
						down.data = data;
						down.Qholder.remove(position);
						down.downloadCount = down.downloadCount - 1;
						app.setCurrDownload(down);
						updateAdapter(app.getCurrDownload().data);

						if (down.data.size() > 0) {
							startDownload("1");
						}
					}
				}
			} else {
				updateErrorTable(v, "1", tries);
				startDownload("1");
			}

			// Puts the empty-queue text back if the tap emptied the list.
			updateListTitle();

		} catch (Exception e) {
			CommonFunct.CatchLog("Error in ItemClicked=", e);
		}
	}

	/**
	 * Stores mTries plus one with the given CDN flag. For example, 0 is written as 1, so the next
	 * getNoOfTries call sees the higher count. The database is opened and closed on each call.
	 */
	private void updateErrorTable(QueueHolder q, String IsCDN, int mTries) {

		SQLiteDatabase db = SylenexApplication.openDatabase();
		mTries++;

		String query = "insert or replace into DownloadErrorLog (EditionId, PublicationId, ErrorLog, NoOfTries, IsCDN) values(?, ?, ?, ?, ?)";
		db.execSQL(query, new Object[] { q.mEditionId,
				SylenexApplication.pub_id, q.mErrorMessg, mTries, IsCDN });
		db.close();

	}

	/**
	 * Only the first set flag counts, in the order tested. It both stores and returns the message,
	 * and keeps the existing message when no flag is set.
	 */
	private String setErrorMesg(QueueHolder q) {
		if (q.mError)
			q.mErrorMessg = "General error";
		else if (q.mInternetError)
			q.mErrorMessg = "Internet connection lost";
		else if (q.mMemoryError)
			q.mErrorMessg = "Low Device memory";
		else if (q.mParseError)
			q.mErrorMessg = "Error in Parsing plist";
		else if (q.mServerError)
			q.mErrorMessg = "serverSide Error";
		else if (q.mZipError)
			q.mErrorMessg = "Error during unzipping file";

		return q.mErrorMessg;
	}

	/**
	 * If several rows match, the last one read wins; with none, the result is 0.
	 */
	private int getNoOfTries(String mEditionId) {

		SQLiteDatabase db = SylenexApplication.openDatabase();

		String q = "select NoOfTries from DownloadErrorLog where EditionId=?";

		Cursor c = db.rawQuery(q, new String[] { mEditionId });

		int tries = 0;
		while (c.moveToNext()) {
			tries = c.getInt(0);
		}

		c.close();
		db.close();

		return tries;

	}

	/**
	 * Removes the entry from data and from the static DownloadAdapter.Qholder, then makes
	 * down.Qholder that same list.
	 */
	public void updateData(int position) {
		try {
			data.remove(position);
			down.data = data;
			Log.i("down.Qholder.size() before", ":: " + down.Qholder.size());
			Log.i("DownloadAdapter.Qholder.size()", ":: "
					+ DownloadAdapter.Qholder.size());

			DownloadAdapter.Qholder.remove(position);

			down.Qholder = DownloadAdapter.Qholder;

			// The running index is lowered by one on each removal, whatever the position removed.
			down.downloads = down.downloads - 1;

			Log.i("down.Qholder.size() after", ":: " + down.Qholder.size());
			Log.i("DownloadAdapter.Qholder.size()", ":: "+ DownloadAdapter.Qholder.size());
			app.setCurrDownload(down);
			updateAdapter(app.getCurrDownload().data);
		} catch (Exception e) {
			CommonFunct.CatchLog("Error in updateData=", e);
		}
	}

	/**
	 * Only sets the empty text; addItemToList and createDownloadList restore the list title.
	 */
	public void updateListTitle() {
		if (app.getCurrDownload().data.size() <= 0)
			noList.setText(downloadListTitle);
	}
}
