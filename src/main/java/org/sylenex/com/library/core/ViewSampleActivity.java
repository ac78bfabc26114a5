/*
 * Switches the app into sample mode and opens the grid screen. On first use, when CommonFunctions
 * reports no sample issue, it creates the database, loads the default and sample plists, pads
 * IssueInfo with blank cover rows and flags the help screen. These steps run on the calling thread
 * before the activity finishes itself and starts SylenexGridActivity.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class ViewSampleActivity extends Activity {

	CommonFunctions commonFunctions;
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			commonFunctions = new CommonFunctions(this);
			setContentView(R.layout.sucessful_login);
			LinearLayout ll = (LinearLayout) findViewById(R.id.Login_sucess);
			int orientation = getResources().getConfiguration().orientation;
			CommonFunctions.setBackground(ll, orientation);
			// Set before the setup below and left set, so later code such as SyncCovers uses the
			// sample credentials.
			SylenexApplication.isSample = true;
			// create sample issue db if its not present
			if (!CommonFunctions.isSampleIssue()) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Downloading Sample Issue...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.show();
				mProgressDialog.setProgress(50);
				ParseIssuePlists pip = new ParseIssuePlists(this);
				pip.createDatabase();
				pip.parseDefaultAndSamplePlist();
				// insert blank records
				addBlankRecords();
				mProgressDialog.setProgress(100);
				mProgressDialog.dismiss();
				SylenexApplication.showHelpScreen = true;
			}

			finish();

			Intent intent = new Intent(this, SylenexGridActivity.class);
			startActivity(intent);

		} catch (Exception e) {
			// An exception before the last steps leaves this screen open without starting the grid
			// activity.
			commonFunctions.CatchLog("ViewSampleActivity -  error in  ViewSampleActivity ", e);
		}
	}

	/**
	 * Inserts one placeholder IssueInfo row, titled Empty with the thumb_blank cover, for each
	 * grid cell that fits the screen.
	 */
	public void addBlankRecords() {
		float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			screenHeight = screenHeight + 48;
		int noOfCol, noOfRows;
		int maxCovers;
		// Columns always come from the longer side and rows from the shorter, whatever the
		// orientation. For example, if the longer side over main.divFactor rounds to 5 and the
		// shorter side over the cover, label and padding height rounds to 3, 15 rows are inserted.
		if (screenWidth >= screenHeight) {
			noOfCol = Math.round(screenWidth / main.divFactor);
			noOfRows = Math.round(screenHeight / (main.coverHeight + main.labelWidth+main.topPadding)); 
		} else {
			noOfCol = Math.round(screenHeight / main.divFactor);
			noOfRows = Math.round(screenWidth / (main.coverHeight + main.labelWidth+main.topPadding)); 
		}
		maxCovers = noOfCol * noOfRows;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		for (int i = 0; i < maxCovers; i++) {
			db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) " +
					"values('','Empty','','thumb_blank',0,0,'','',0,'false',0,0,'','','','','')");
		}
		SylenexApplication.closeDatabase(db);
	}
}
