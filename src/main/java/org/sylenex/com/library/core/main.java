/*
 * Runs once as an entry activity and then hands control to AppInstaller. It sets up analytics and
 * reports an upgrade when the stored "app_ver" differs from the running version. It loads layout
 * numbers from two string-array resources into static fields that other classes read, such as
 * YearList's margins. It moves an old database file and Covers folder to new locations, builds a
 * database with blank rows in testing-framework mode, and reads the test credentials. Everything
 * sits in one try, so a failure at any step skips the remaining steps, including starting
 * AppInstaller.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.wbtech.ums.MyAnalytics;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.common.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.R;

/**
 * MAIN CLASS
 * LOADS THE LAYOUT SETTINGS, MOVES THE OLD DATABASE AND COVERS TO THE INSTALLATION PATH,
 * CREATES THE ISSUE PLIST DATABASE IN THE TESTING FRAMEWORK AND STARTS THE INSTALLER
 * 
 */
public class main extends Activity {

	/**
	 * These static values stay 0 until onCreate parses the resource arrays.
	 */
	public static int yListLeftMargin;
	public static int topMargin;
	public static int topPadding;
	public static int coverWidth;
	public static int coverHeight;
	public static int labelWidth;
	public static int divFactor;
	public static int heightDiff;
	public static int mimScreenWidth;
	public static int hListMarginDiff;
	public static int delListMarginDiff;
	public static int downListMarginDiff;
	public static int searchListMarginDiff;
	public static int bk_mrg;
	public static int share_mrg;
	public static CommonFunctions CommonFunctions;
	public static String	testLogin;
	public static String testpassword;
	public SharedPreferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			CommonFunctions = new CommonFunctions(this);

			CommonFunctions.getConsumerDetails();
			MyAnalytics.setBaseURL();
			MyAnalytics.setDefaultReportPolicy(this, 0);
			UmsAgent.uploadLog(this);
			MyAnalytics.postClientData(this);
			MyAnalytics.onError(this,"Login View");
			Log.i("onCreate", "zzz");
			mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
			String app_version = mPreferences.getString("app_ver", "0");
			Log.i("app_version="+app_version, "zzz");
			// "0" is the default for a missing key, so on first run the current version is stored
			// with no upgrade event. A different stored version triggers appUpgrade and is then
			// overwritten. An equal version does nothing.
			if(app_version.equals("0")){
				Log.i("came in if", "zzz");
				// save app version to the CurrentUser preference
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("app_ver", CommonUtil.getCurVersion(this));
				editor.commit();     
			}else if(!app_version.equals(CommonUtil.getCurVersion(this))){
				Log.i("came in else", "zzz");
				UmsAgent.appUpgrade(this);
				// save app version to the CurrentUser preference
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("app_ver", CommonUtil.getCurVersion(this));
				editor.commit();  
				MyAnalytics.onPause(this, "AppUpgrade", "pubid", SylenexApplication.pub_id, "PageMode", SylenexApplication.getDeviceOrientation(this)+"", SylenexApplication.pub_id);
			}

			String[] bigscreen = getResources().getStringArray(R.array.big_screen);	

			// Array order is fixed: indexes 0 to 5 must be integer strings, or parseInt or
			// indexing throws and the rest of onCreate is skipped.
			coverWidth=Integer.parseInt(bigscreen[0]);
			coverHeight=Integer.parseInt(bigscreen[1]);		
			labelWidth=Integer.parseInt(bigscreen[2]);
			topPadding=Integer.parseInt(bigscreen[3]);
			divFactor=Integer.parseInt(bigscreen[4]);
			heightDiff=Integer.parseInt(bigscreen[5]); 

			String[] toolbarValues = getResources().getStringArray(R.array.toolbar_conf_array);	

			// The toolbar array needs at least 8 integer entries in this order; YearList reads
			// topMargin and yListLeftMargin.
			topMargin=Integer.parseInt(toolbarValues[0]);
			yListLeftMargin=Integer.parseInt(toolbarValues[1]);
			hListMarginDiff=Integer.parseInt(toolbarValues[2]);
			delListMarginDiff=Integer.parseInt(toolbarValues[3]);
			downListMarginDiff=Integer.parseInt(toolbarValues[4]);
			searchListMarginDiff=Integer.parseInt(toolbarValues[5]);
			bk_mrg=Integer.parseInt(toolbarValues[6]);
			share_mrg=Integer.parseInt(toolbarValues[7]);

			// The shorter display side, so the value does not change with orientation.
			mimScreenWidth = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

			String old_db="/data/data/"+SylenexApplication.pkg_Name+"/databases/Qmag.db";

			File fd_old=new File(old_db);
			// Migration happens only when the old file exists in the app's private databases
			// folder. moveFile copies it into old_installationPath as QmagData and deletes the
			// source, then moveFolder moves the Covers folder.
			if(fd_old.exists()){

				moveFile("/data/data/"+SylenexApplication.pkg_Name+"/databases/", "Qmag.db", SylenexApplication.old_installationPath+"/");

				Log.i("Database Copied", "Database Copied");

				File oldDb=new File(SylenexApplication.old_installationPath+"/"+"Qmag.db");
				File newDb=new File(SylenexApplication.old_installationPath+"/"+"QmagData");
				oldDb.renameTo(newDb);
				moveFolder();
			}else
			{
				new File(SylenexApplication.installationPath+"/"+"Covers").isDirectory();
			}

			if(SylenexApplication.isTestingFramework.equals("yes")){
				File db = new File(SylenexApplication.db_Path);	
				// Only in testing mode and only when no database file exists yet, so later
				// launches skip this block.
				if(!db.exists()) {

					File file1 = new File(SylenexApplication.old_installationPath);
					// mkdir creates a single level, so the parent of old_installationPath must
					// already exist.
					if(!file1.isDirectory())
						file1.mkdir();

					ParseIssuePlists parseIssue = new ParseIssuePlists(this);
					parseIssue.createDatabase();
					// Writes IssueInfo rows, so it runs after createDatabase.
					addBlankRecords();
				}
			}

			testLogin=getResources().getString(R.string.testLogin);
			testpassword=getResources().getString(R.string.testPassword);

			// Creating an intent to start the installation path activity
			Intent intent = new Intent(getApplicationContext(), AppInstaller.class);
			startActivity(intent);
			// finish removes this activity, so pressing back in the installer does not return
			// here.
			finish();
		} catch (Exception e) {
			CommonFunctions.CatchLog("Exception in Main class ", e);
		}
	}

	private void moveFolder() { 

		try {

			File srcDir = new File(SylenexApplication.old_installationPath+"/"+"Covers");
			File destDir =new File(SylenexApplication.installationPath+"/"+"Covers");

			// The source is deleted only after the copy succeeds. If copyDirectory throws, the old
			// Covers folder is kept.
			FileUtils.copyDirectory(srcDir, destDir);

			FileUtils.deleteDirectory(srcDir);
		} catch (Exception e) {
			e.printStackTrace();
			CommonFunctions.CatchLog("Exception in moving folder in main class ", e);
		}
	}

	/*
	 * Function to move the files in old directory to new directory
	 */
	private void moveFile(String inputPath, String inputFile, String outputPath) {

		// Starting at null lets the finally block close only the streams that were actually
		// opened.
		InputStream in = null;
		OutputStream out = null;

		try {

			//create output directory if it doesn't exist
			File dir = new File (outputPath); 
			if (!dir.exists())
			{
				dir.mkdirs();
			}

			in = new FileInputStream(inputPath+inputFile);        
			// The output name is always QmagData, whatever inputFile is.
			out = new FileOutputStream(outputPath+"/"+"QmagData");

			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at end of file. Only read bytes are written, because the last chunk
			// is usually shorter than 1024.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Each stream is set to null after closing, so the finally block does not close it a
			// second time.
			in.close();
			in = null;
			//write the output file (You have now copied the file)
			out.flush();
			out.close();
			out = null;
			// The source is deleted only after a full copy and close. Any exception above leaves
			// the original file in place.
			new File(inputPath+inputFile).delete();        
		}  

		catch (FileNotFoundException fnfe1) {
			CommonFunctions.CatchLog("FileNotFoundException in Main class ", fnfe1);
		}

		catch (Exception e) {
			CommonFunctions.CatchLog("moveFile() Exception in Main class ", e);
		}
		finally {
			IOUtilities.closeStream(in);
			IOUtilities.closeStream(out);
		}

	}

	/**
	 * function to add some blank covers to the database
	 */
	public void addBlankRecords(){
		// CatchLog is called with a null exception here to log plain progress messages.
		CommonFunctions.CatchLog("DownloadCoverPages - addBlankRecords stated", null);
		int buttonHeight=0; 

		float newScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		float	newScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Above HONEYCOMB, 48 px is added to the reported height before the grid is sized.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ){
			buttonHeight=48;
		}
		newScreenHeight+=buttonHeight;

		// Columns = long side / divFactor and rows = short side / (coverHeight + labelWidth +
		// topPadding). For example, 1280 x 800 with divFactor 200 and a row of 250 gives
		// round(6.4) = 6 by round(3.2) = 3, so 18 rows are inserted.
		if(newScreenWidth>=newScreenHeight){ 
			int horizCover = Math.round(newScreenWidth/divFactor);
			int yCover = Math.round(newScreenHeight/(coverHeight+labelWidth+topPadding));

			// number of blank covers needed to fill the grid
			int	maxCovers = horizCover * yCover;
			SQLiteDatabase db = SylenexApplication.openDatabase();	
			for(int i=0;i< maxCovers; i++){
				// Each pass writes a placeholder row titled 'Empty' with cover 'thumb_blank' and
				// Isdownloaded 0.
				db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded) values"+
						"('','Empty','','thumb_blank',0,0,'','',0)");
			}
			SylenexApplication.closeDatabase(db);
		}else{
			// In portrait the axes swap: the height sets the column count and the width sets the
			// row count.
			int horizCover = Math.round(newScreenHeight/divFactor);
			int yCover = Math.round(newScreenWidth/(coverHeight+labelWidth+topPadding));

			// number of blank covers needed to fill the grid
			int	maxCovers = horizCover * yCover;
			SQLiteDatabase db = SylenexApplication.openDatabase();
			for(int i=0;i< maxCovers; i++){
				db.execSQL("insert or replace into IssueInfo " +
						"(IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, " +
						"TOC, FileNameStr, DownloadDate, Isdownloaded) values" +
						"('','Empty','','thumb_blank',0,0,'','',0)");
			}
			// Not in a finally block, so an execSQL failure propagates to onCreate's catch before
			// this close runs.
			SylenexApplication.closeDatabase(db);

		}
		CommonFunctions.CatchLog("DownloadCoverPages - addBlankRecords ended", null);
	}

}
