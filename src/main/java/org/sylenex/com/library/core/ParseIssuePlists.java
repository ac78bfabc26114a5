/*
 * Loads property-list files into the app's SQLite tables: the issue catalogue (IssueInfo),
 * per-issue page text, page titles, link rectangles and PDF settings, consumer-to-edition access
 * rows and store offers. Public entry points such as parseCoverPlist, checkAndParsePlistFiles and
 * parseStorePlist open the shared db field through openDataBase, check that each plist exists,
 * hand its path to a record parser and then close db. The record parsers write through db without
 * opening it, so they rely on an earlier open or on the db passed to a constructor. Tables are
 * created by createDatabase, updateDBForStore, createUserTable and, for PdfIssueInfo, by
 * checkAndParsePlistFiles. Progress is reported by writing the static progress fields of
 * DownloadCoverPages, DownloadPdf and DownloadStoreData.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.store.DownloadStoreData;

public class ParseIssuePlists {
	/**
	 * Stored by every constructor and used only by createDatabase, which needs it for
	 * openOrCreateDatabase.
	 */
	Activity activity;
	/**
	 * StorePath always ends in "/" so file names can be appended directly. IssueId is written as
	 * IssueFolderPath by the page, title, link and PDF-info parsers. Only the three-argument
	 * constructor sets either field.
	 */
	String StorePath, IssueId;
	DownloadCoverInfo d_info;
	SylenexApplication app;
	/**
	 * Shared handle for all SQL in this class; openDataBase overwrites it, so a handle given to
	 * the constructor lasts only until the next public entry point opens its own.
	 */
	SQLiteDatabase db;

	/**
	 * This is the form checkAndParsePlistFiles needs, since it reads both StorePath and IssueId;
	 * it also takes the application object and its cover-download info from the activity.
	 */
	public ParseIssuePlists(Activity at, String PATH, String IssueId) {
		activity = at;
		StorePath = PATH + "/";
		this.IssueId = IssueId;
		app = (SylenexApplication) at.getApplicationContext();
		d_info = app.getDownloadCover();
	}

	/**
	 * Leaves db, StorePath and IssueId unset, which is enough for createDatabase and for entry
	 * points that open db themselves.
	 */
	public ParseIssuePlists(Activity at) {
		activity = at;
	}
	
	/**
	 * Lets a caller that already holds an open database run the record parsers, which do not open
	 * db, directly.
	 */
	public ParseIssuePlists(Activity at, SQLiteDatabase db) {
		activity = at;
		this.db = db;
	}

	/**
	 * Uses its own local handle from openOrCreateDatabase on SylenexApplication.db_Path instead of
	 * the db field, and closes it before returning. Any failure is logged, and the remaining
	 * CREATE statements are skipped.
	 */
	public void createDatabase() {
		SQLiteDatabase Ldb;
		try {
			Ldb = activity.openOrCreateDatabase(SylenexApplication.db_Path,
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// create table in database if not exists
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS IssueCopy (IssueFolderPath VARCHAR(50), PageNo INTEGER, PageCopy Text, PublicationId INTEGER)");
			// Because every statement uses IF NOT EXISTS, an existing table keeps its old columns,
			// so changing a schema here does not change installed databases. The inserts in this
			// class write EditionId, Price, Width and the other columns of the second IssueInfo
			// form, so the testing framework's form has them too, plus its own pubId.
			if (SylenexApplication.isTestingFramework.equals("yes")) {
				Ldb.execSQL("CREATE TABLE IF NOT EXISTS IssueInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, IssueFolderPath VARCHAR(50), IssueTitle VARCHAR(50), IssueDate DATETIME,"
						+ "CoverImagePath VARCHAR(500), NumberOfPages INTEGER, TOC INTEGER, FileNameStr VARCHAR(50), DownloadDate DATETIME, Isdownloaded INTEGER, pubId VARCHAR(50), IsviewSample VARCHAR(50), EditionId INTEGER, PublicationId INTEGER, ProductID VARCHAR(50), Price VARCHAR(10), IssueType VARCHAR(10), Width INTEGER, Height INTEGER)");
			} else {
				Ldb.execSQL("CREATE TABLE IF NOT EXISTS IssueInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, IssueFolderPath VARCHAR(50), IssueTitle VARCHAR(50), IssueDate DATETIME,"
						+ "CoverImagePath VARCHAR(500), NumberOfPages INTEGER, TOC INTEGER, FileNameStr VARCHAR(50), DownloadDate DATETIME, Isdownloaded INTEGER, IsviewSample VARCHAR(50), EditionId INTEGER, PublicationId INTEGER, ProductID VARCHAR(50), Price VARCHAR(10), IssueType VARCHAR(10), Width INTEGER, Height INTEGER)");
			}
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS PageTitle (IssueFolderPath VARCHAR(50), PageNo INTEGER, Title Text, PublicationId INTEGER)");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks (IssueFolderPath VARCHAR(50), PageNo INTEGER,PublicationId INTEGER)");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS ServerSetting(Type VARCHAR(50),Servername VARCHAR(50), Path VARCHAR(100))");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS UserIssue (EditionId INTEGER,  PublicationId INTEGER,  ConsumerID INTEGER)");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS UserInfo (cid INTEGER,  PublicationId INTEGER,  CreatedDate DATETIME,  Email VARCHAR(50))");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS PrimaryAccount (PublicationId INTEGER,  ConsumerID INTEGER,  CreatedDate DATETIME) ");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS DownloadErrorLog (EditionId INTEGER primary key, PublicationId INTEGER, ErrorLog VARCHAR(100), NoOfTries INTEGER, IsCDN VARCHAR(50))");
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS WebFavourites (cid INTEGER, PublicationId INTEGER, IssueFolderPath VARCHAR(50),Link VARCHAR(500), Title VARCHAR(500), CreatedDate DATETIME)");
			// When pub_id is "128", LinkInfo has no Pop* columns; parseLinkInfoPlist makes the
			// same check and omits those columns for that publication.
			if (SylenexApplication.pub_id.equals("128")) {
				Ldb.execSQL("CREATE TABLE IF NOT EXISTS LinkInfo (IssueFolderPath VARCHAR(50), PageNo INTEGER, LinkType INTEGER, LinkTitle VARCHAR(100), LinkUrl VARCHAR(100), Height DOUBLE, Width DOUBLE, X DOUBLE, Y DOUBLE,PublicationId INTEGER)");
			} else {
				Ldb.execSQL("CREATE TABLE IF NOT EXISTS LinkInfo (IssueFolderPath VARCHAR(50), PageNo INTEGER, LinkType INTEGER, LinkTitle VARCHAR(100), LinkUrl VARCHAR(100), Height DOUBLE, Width DOUBLE, X DOUBLE, Y DOUBLE, PopHeight DOUBLE, PopWidth DOUBLE, PopX DOUBLE, PopY DOUBLE,PublicationId INTEGER)");
			}
			// close database reference
			Ldb.close();
		} catch (Exception e) {
			main.CommonFunctions.CatchLog("ParseIssuePlists - Error in createDatabase function==", e);
		}

	}
	/*
	 * delete from IssueInfo where IssueTitle='Empty'
	 */

	public void cleanupDatabase() {
		// There is no try block here, so an exception from execSQL reaches the caller and
		// closeDataBase is then not called.
		openDataBase();
		db.execSQL("delete from IssueInfo where IssueTitle='Empty'");
		closeDataBase();
	}

	public void parseCoverPlist() {
		main.CommonFunctions.CatchLog("ParseCoverPlist - start", null);
		Log.i("ParseCoverPlist", "inside parseCoverPlist()");
		try {
			openDataBase();

			String plistPath;
			// newInstallationUpdate equal to "1" selects the full IssueInfo.plist; any other value
			// selects the new-releases list.
			if (DownloadCoverPages.newInstallationUpdate.equals("1")) {
				plistPath = SylenexApplication.installationPath
						+ "/IssueInfo.plist";
			} else {
				plistPath = SylenexApplication.installationPath
						+ "/IssueInfoForNewReleases.plist";
			}
			File f = new File(plistPath);
			// parseCoverPlistData reads a plist only when getCovers() is false, so with covers on,
			// the call with an empty path just runs parserConsumerList and sets progress to 100.
			if (DownloadCoverPages.app.getCovers()) {
				parseCoverPlistData("");
			}
			if (f.exists()) {
				parseCoverPlistData(plistPath);
			}

			closeDataBase();

			main.CommonFunctions.CatchLog("ParseCoverPlist - end", null);
			Log.i("ParseCoverPlist", "parseCoverPlist() All Done");
		} catch (Exception e) {
			e.printStackTrace();
			// dbErr is the shared flag DownloadCoverPages checks after parsing; it is also set by
			// parseCoverPlistData on its own failures.
			DownloadCoverPages.dbErr = true;
			main.CommonFunctions.CatchLog("ParseIssuePlists - Error in parseCoverPlist function==", e);
		}

	}
	
	public void parseDefaultAndSamplePlist() {
		Log.i("ParseCoverPlist", "inside parseCoverPlist()");
		try {
			openDataBase();

			// Rows are inserted only in sample mode and only for records marked as sample issues;
			// see parseSampleCoverPlistData.
			String plistPath = SylenexApplication.installationPath + "/DefaultAndSamplePlist.plist";			
			File f = new File(plistPath);
			
			if (f.exists()) {
				parseSampleCoverPlistData(plistPath);
			}

			closeDataBase();

			Log.i("ParseCoverPlist", "parseCoverPlist() All Done");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the AID value from PubInfo.plist under the current pub_id folder. It returns an
	 * empty string when the file is missing or has no AID, and null when opening or checking the
	 * file throws.
	 */
	public String parsePubInfo() {
		String pub_id = "";
		try {
			openDataBase();
			String plistPath = SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/PubInfo.plist";
			File f = new File(plistPath);
			if (f.exists()) {
				pub_id = parseIssuePubInfo(plistPath);
			}
			closeDataBase();
			Log.i("ParseCoverPlist", "parseCoverPlist() All Done");
		} catch (Exception e) {
			e.printStackTrace();
			pub_id = null;
		}
		return pub_id;
	}

	/**
	 * Used by SyncCovers; it reads only the new-releases list and logs failures through
	 * SyncCovers.commonFunctions instead of setting dbErr.
	 */
	public void parseSyncCoverPlist() {// syncing
		try {

			openDataBase();

			String plistPath = SylenexApplication.installationPath
					+ "/IssueInfoForNewReleases.plist";
			File f = new File(plistPath);
			if (f.exists()) {
				parseSyncCoverPlistData(plistPath);
			}

			closeDataBase();

		} catch (Exception e) {
			SyncCovers.commonFunctions
					.CatchLog(
							"ParseIssuePlists - Error in parseSyncCoverPlist function==",
							e);
		}

	}

	public void checkAndParsePlistFiles() {
		try {
					
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist checkAndParsePlistFiles start", null);
			openDataBase();
			// The table is created only when missing, so PdfIssueInfo keeps whatever columns it
			// was first created with.
			if(!CommonFunctions.isTableExists(db,"PdfIssueInfo")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS PdfIssueInfo (PubId INTEGER, IssueFolderPath VARCHAR(50), QmagPubId INTEGER, EditionId INTEGER, TOC INTEGER, NumberOfPages INTEGER, Page0 INTEGER, ShowPage0InP INTEGER, ShowPage0InL INTEGER, NoOfToolbars INTEGER, PageMode INTEGER, ToolbarPos INTEGER)");
			}
			
			// split("_local")[0] keeps the text before the first "_local", so the IssueId
			// "abc_local" looks for "abc_PagesText.plist", while an id without that suffix is used
			// whole. The rows themselves are stored under the full IssueId.
			File f1 = new File(StorePath+IssueId.split("_local")[0]+"_PagesText.plist");
			File f2 = new File(StorePath+"ImageInfo.plist");
			File f3 = new File(StorePath+IssueId.split("_local")[0]+"_LinkInfo_Width_985.plist");
			File f4 = new File(StorePath+"IssueInfo.plist");
			if (f1.exists()) {
				parsePageTextPlist(StorePath+IssueId.split("_local")[0]+"_PagesText.plist");
				// Each parsed file adds a fixed share to the download progress (page text 10,
				// image info 5, links 5). The bar is then pushed to 100 whether or not the files
				// were present.
				DownloadPdf.progressValue+=10;
				DownloadListActivity.showProgress(DownloadPdf.progressValue);
			}
			if (f2.exists()) {
				parseImageInfoPlist(StorePath+"ImageInfo.plist");
				DownloadPdf.progressValue+=5;
				DownloadListActivity.showProgress(DownloadPdf.progressValue);
			}
			if (f3.exists()) {
				parseLinkInfoPlist(StorePath+IssueId.split("_local")[0]+"_LinkInfo_Width_985.plist");
				DownloadPdf.progressValue+=5;
				DownloadListActivity.showProgress(DownloadPdf.progressValue);
			}
			if (f4.exists()) {
				parseIssueInfoPlist(StorePath+"IssueInfo.plist");
			}
			
			if (DownloadPdf.progressValue < 100) {
				DownloadPdf.progressValue = 100;
				DownloadListActivity.showProgress(DownloadPdf.progressValue);
			}
			closeDataBase();
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist checkAndParsePlistFiles end ", null);
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist error in checkAndParsePlistFiles", e);
			// On failure, the current download entry is marked with mParseError, and the download
			// object is handed back to the application so the flag is visible to other screens.
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}		
	}

	/**
	 * Inserts one IssueInfo row per plist record whose IssueFolderPath is not already stored,
	 * advances the cover-download progress about 20 points across the records, and then loads the
	 * consumer list. A missing key or a non-numeric number field throws, which ends the loop and
	 * sets dbErr, leaving the rows already inserted in place.
	 */
	public void parseCoverPlistData(String plistPath) {
		Log.i("ParseIssuePlist", "inside parseCoverPlistData(....)");
		try {

			main.CommonFunctions
					.CatchLog(
							"Step 15 - ParseIssuePlists - Plist exist now parsing it",
							null);

			int i, j;
			if (!DownloadCoverPages.app.getCovers()) {
				@SuppressWarnings("unchecked")
				List<Object> properties = (List<Object>) Plist.load(plistPath);
				int dictCounts = properties.size();
				float Local = 0;
				for (i = 0, j = 0; i < dictCounts; i++) {
					Object record = properties.get(i);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> arr = (HashMap<String, Object>) record;
					String IssueTitle = arr.get("IssueTitle").toString();
					int NumberOfPages = Integer.parseInt(arr
							.get("NumberOfPages").toString());
					String FileNameStr = arr.get("FileNameStr").toString();
					String CoverImagePath = arr.get("CoverImagePath").toString();
					String IssueFolderPath = arr.get("IssueFolderPath")
							.toString();
					int TOC = Integer.parseInt(arr.get("TOC").toString());
					int EditionId = Integer.parseInt(arr.get("SylenexEditionId").toString());
					int PublicationId = Integer.parseInt(arr.get("SylenexPubId").toString());
					String ProductID = arr.get("productid").toString();
					String Price = arr.get("Price").toString();
					String IssueType = arr.get("IssueType").toString();
					int Width = Integer.parseInt(arr.get("Width").toString());
					int Height = Integer.parseInt(arr.get("Height").toString());

					String IssueDateString = arr.get("IssueDate").toString();
					// A date that fails to parse comes back null, and String.valueOf then stores
					// the text "null" as IssueDate.
					Date IssueDate = getSqlDate(IssueDateString);

					// IssueInfo's only key is the autoincrement _id, so "insert or replace" never
					// replaces an existing row; this lookup is what keeps one row per
					// IssueFolderPath.
					String q = "select IssueFolderPath from IssueInfo where IssueFolderPath=?";
					Cursor c = db.rawQuery(q, new String[] { IssueFolderPath });
					if (c.getCount() == 0) {
						// New rows get a fixed DownloadDate literal, Isdownloaded 0 and
						// IsviewSample 'false'. The numeric ids and sizes are concatenated into
						// the SQL, while every text value is bound through a ? parameter.
						db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values(?, ?, ?, ?, ?, ?, ?, '01/01/11', 0 ,'false'," + EditionId
								       + " ," + PublicationId + ", ?, ?, ?, " + Width + ", " + Height + " )",
								new Object[] { IssueFolderPath, IssueTitle, String.valueOf(IssueDate), CoverImagePath,
										String.valueOf(NumberOfPages), String.valueOf(TOC), FileNameStr, ProductID, Price, IssueType });
					}
					c.close();

					// Local grows by 20/dictCounts per record, and progress advances only when its
					// integer part rises by exactly one. For example, 40 records add 0.5 each, so
					// every second record adds one point, about 20 in total. With fewer than 20
					// records the integer part can jump by two or more, and the counter then stops
					// advancing.
					Local += (float) (20) / (dictCounts);
					if ((int) Local == 0) {
						j = (int) Local;
					}
					
					if ((int) Local == j+1) {
						if ((int) Local != j) {
							DownloadCoverPages.progressValue++;
							j = (int) Local;
						}	
					}
					DownloadCoverPages.mProgressDialog
							.setProgress(DownloadCoverPages.progressValue);

				}

			}
			// Runs even when the cover loop was skipped, so consumer access rows are refreshed on
			// every call.
			parserConsumerList();

			// The bar is forced to 100 at the end because the stepped increments above rarely
			// reach it.
			if (DownloadCoverPages.progressValue < 100) {
				DownloadCoverPages.progressValue = 100;
				DownloadCoverPages.mProgressDialog
						.setProgress(DownloadCoverPages.progressValue);
			}
			main.CommonFunctions
					.CatchLog(
							"Step 16 - ParseIssuePlists - parsing and adding to db done without error",
							null);

		} catch (Exception e) {
			e.printStackTrace();
			DownloadCoverPages.dbErr = true;
			main.CommonFunctions.CatchLog("ParseIssuePlists - Error in inserting data==", e);
		}

	}
	
	/**
	 * Reads PubInfo.plist as a single dictionary rather than a list of records. If AID is missing,
	 * toString throws before the assignment, so the method returns an empty string.
	 */
	public String parseIssuePubInfo(String plistPath) {
		Log.i("parseIssuePubInfo", "inside parseIssuePubInfo(....)");

		int dictCounts = 0;
		String pub_id = "";
		try {
			
			main.CommonFunctions.CatchLog("Step 15 - parseIssuePubInfo - Plist exist now parsing it",null);
			@SuppressWarnings("unchecked")
			Map<String, Object> properties = (Map<String, Object>) Plist.loadDict(plistPath);
			dictCounts = properties.size();
			Log.d("records", dictCounts + "");
			 pub_id = properties.get("AID").toString();
		} catch (Exception e) {
			e.printStackTrace();
			main.CommonFunctions.CatchLog("parseIssuePubInfo - Error in inserting data==",e);
		}
		return pub_id;
	
	}

	/*
	 * Updates the publication id and edition id of the issues already stored in IssueInfo
	 */
	public void updateParseCoverPlistData(String plistPath) {
		Log.i("ParseIssuePlist", "inside parseCoverPlistData(....)");
		SQLiteDatabase Ldb = null;
		try {
			// Uses a local handle instead of db, so it can run while db is open elsewhere in this
			// object.
			Ldb = SylenexApplication.openDatabase();
			main.CommonFunctions
					.CatchLog(
							"Step 15 - ParseIssuePlists - Plist exist now parsing it",
							null);

			int i;
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);

			int dictCounts = properties.size();
			for (i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				// Every field is parsed as in the insert path, even though only EditionId and
				// PublicationId are written, so a record missing any of these keys aborts the
				// remaining updates.
				String IssueTitle = arr.get("IssueTitle").toString();
				int NumberOfPages = Integer.parseInt(arr
						.get("NumberOfPages").toString());
				String FileNameStr = arr.get("FileNameStr").toString();
				String CoverImagePath = arr.get("CoverImagePath").toString();
				String IssueFolderPath = arr.get("IssueFolderPath").toString();
				int TOC = Integer.parseInt(arr.get("TOC").toString());

				int EditionId = Integer.parseInt(arr.get("SylenexEditionId")
						.toString());
				int PublicationId = Integer.parseInt(arr.get("SylenexPubId")
						.toString());
				String ProductID = arr.get("productid").toString();
				String Price = arr.get("Price").toString();
				String IssueType = arr.get("IssueType").toString();
				int Width = Integer.parseInt(arr.get("Width").toString());
				int Height = Integer.parseInt(arr.get("Height").toString());

				String IssueDateString = arr.get("IssueDate").toString();
				Date IssueDate = getSqlDate(IssueDateString);

				// Only rows already keyed by IssueFolderPath are changed; records whose folder
				// path is not in IssueInfo update nothing.
				Ldb.execSQL("update  IssueInfo set PublicationId="
						+ PublicationId + ", EditionId=" + EditionId
						+ " where IssueFolderPath=?", new Object[] { IssueFolderPath });
			}

			Ldb.close();

		} catch (Exception e) {
			e.printStackTrace();
			SylenexApplication.closeDatabase(Ldb);
			main.CommonFunctions.CatchLog(
					"ParseIssuePlists - Error in inserting data==", e);
		}

	}

	/**
	 * Unlike the other cover parsers, the price is read from "EditionPrice", and whether an issue
	 * is a sample is read from "isSampleIssue".
	 */
	public void parseSampleCoverPlistData(String plistPath) {
		Log.i("ParseIssuePlist", "inside parseCoverPlistData(....)");
		try {
			
			main.CommonFunctions.CatchLog("Step 15 - ParseIssuePlists - Plist exist now parsing it",null);
			int i;
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				String IssueTitle = arr.get("IssueTitle").toString();
				int NumberOfPages = Integer.parseInt(arr.get("NumberOfPages").toString());
			    String FileNameStr = arr.get("FileNameStr").toString();
				String CoverImagePath = arr.get("CoverImagePath").toString();
				String IssueFolderPath = arr.get("IssueFolderPath").toString();
				int TOC = Integer.parseInt(arr.get("TOC").toString());
				String IsviewSample = arr.get("isSampleIssue").toString();
				int EditionId = Integer.parseInt(arr.get("SylenexEditionId").toString());
				int PublicationId = Integer.parseInt(arr.get("SylenexPubId").toString());
				String ProductID = arr.get("productid").toString();
				String Price = arr.get("EditionPrice").toString();
				String IssueType = arr.get("IssueType").toString();
				int Width = Integer.parseInt(arr.get("Width").toString());
				int Height = Integer.parseInt(arr.get("Height").toString());

				String IssueDateString = arr.get("IssueDate").toString();
				Date IssueDate = getSqlDate(IssueDateString);

				String q = "select IssueFolderPath from IssueInfo where IssueFolderPath=?";
				Cursor c = db.rawQuery(q, new String[] { IssueFolderPath });
				if (c.getCount() == 0) {
					Log.i("ParseIssuePlist", "Data Inserting into table IssueInfo");
					// Inserts happen only when the app runs in sample mode and the record's flag
					// is exactly the string "true"; such rows get IsviewSample 'true'.
					if (SylenexApplication.isSample) {
						if (IsviewSample.equals("true")) {
							db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values("
									+ "?, ?, ?, ?, ?, ?, ?"
									+ ", '01/01/11', 0 ,'true'," + EditionId + " ," + PublicationId + ", ?, ?, ?, " + Width + ", " + Height
									+ " )",
									new Object[] { IssueFolderPath, IssueTitle, String.valueOf(IssueDate), CoverImagePath,
											String.valueOf(NumberOfPages), String.valueOf(TOC), FileNameStr, ProductID, Price, IssueType });
						}
					}
				}
				c.close();
			}
			main.CommonFunctions.CatchLog("Step 16 - ParseIssuePlists - parsing and adding to db done without error",null);
		} catch (Exception e) {
			e.printStackTrace();
			main.CommonFunctions.CatchLog("ParseIssuePlists - Error in inserting data==",e);
		}
	}

	// parses the consumer list of each publication and edition into UserIssue
	public void parserConsumerList() {

		try {
			Log.i("parserConsumerList", "test345");
			String path = SylenexApplication.installationPath+"/ConsumerPlist.plist";
			File f = new File(path);
			if (!f.exists())
				return;

			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(path);
			int dictCounts = properties.size();
			Log.i("dictCounts=" + dictCounts, "test345");
			for (int i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				Set<String> set1 = arr.keySet();
				for (int j = 0; j < set1.toArray().length; j++) {
					String pubId = set1.toArray()[j].toString();
					Log.i("pubId=" + pubId, "test345");
					Object record1 = arr.get(pubId);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> arr1 = (HashMap<String, Object>) record1;
					Set<String> set2 = arr1.keySet();
					for (int k = 0; k < set2.toArray().length; k++) {
						String editionId = set2.toArray()[k].toString();
						Log.i("editionId=" + editionId, "test345");
						Object record2 = arr1.get(editionId);
						@SuppressWarnings("unchecked")
						HashMap<String, Object> arr2 = (HashMap<String, Object>) record2;
						Object cosumerList = arr2.get("ConsumerID ");
						@SuppressWarnings("unchecked")
						ArrayList<String> c_list = (ArrayList<String>) cosumerList;
						for (int l = 0; l < c_list.size(); l++) {
							Log.i("cosumerList=" + c_list.get(l).toString(),
									"test345");
							// Both dictionary keys and every consumer entry must be integer text;
							// Integer.parseInt throws otherwise, and the whole walk stops.
							int pubid = Integer.parseInt(pubId);
							int editionid = Integer.parseInt(editionId);
							int c_id = Integer.parseInt(c_list.get(l)
									.toString());
							// The values are quoted, but the INTEGER affinity of the UserIssue
							// columns makes SQLite compare them as numbers. UserIssue has no key,
							// so this lookup is what prevents duplicate triples.
							String q = "select EditionId from UserIssue where PublicationId='"
									+ pubid
									+ "' and ConsumerId='"
									+ c_id
									+ "' and EditionId='"
									+ editionid + "'";
							Cursor c = db.rawQuery(q, null);
							if (c.getCount() == 0) {
								db.execSQL("insert or replace into UserIssue(EditionId, PublicationId, ConsumerID) values("
										+ editionid
										+ ", "
										+ pubid
										+ ", "
										+ c_id + ")");
							}
							c.close();

						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Reads the same record layout as parseCoverPlistData without touching any progress dialog,
	 * then refreshes the consumer list. Errors go to SyncCovers' log.
	 */
	public void parseSyncCoverPlistData(String plistPath) {
		try {
			SyncCovers.commonFunctions
					.CatchLog(
							"ParseIssuePlists - parseSyncCoverPlistData started",
							null);

			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (int i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				String IssueTitle = arr.get("IssueTitle").toString();
				int NumberOfPages = Integer.parseInt(arr
						.get("NumberOfPages").toString());
				String FileNameStr = arr.get("FileNameStr").toString();
				String CoverImagePath = arr.get("CoverImagePath").toString();
				String IssueFolderPath = arr.get("IssueFolderPath").toString();
				int TOC = Integer.parseInt(arr.get("TOC").toString());
				int EditionId = Integer.parseInt(arr.get("SylenexEditionId")
						.toString());
				int PublicationId = Integer.parseInt(arr.get("SylenexPubId")
						.toString());
				String ProductID = arr.get("productid").toString();
				String Price = arr.get("Price").toString();
				String IssueType = arr.get("IssueType").toString();
				int Width = Integer.parseInt(arr.get("Width").toString());
				int Height = Integer.parseInt(arr.get("Height").toString());

				String IssueDateString = arr.get("IssueDate").toString();
				Date IssueDate = getSqlDate(IssueDateString);

				String q = "select IssueFolderPath from IssueInfo where IssueFolderPath=?";
				Cursor c = db.rawQuery(q, new String[] { IssueFolderPath });
				// A plain insert is enough here because the lookup just confirmed that no row has
				// this IssueFolderPath.
				if (c.getCount() == 0) {

					db.execSQL("insert into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values("
							+ "?, ?, ?, ?, ?, ?, ?"
							+ ", '01/01/11', 0 ,'false',"
							+ EditionId
							+ " ,"
							+ PublicationId
							+ ", ?, ?, ?, "
							+ Width
							+ ", " + Height + " )",
							new Object[] { IssueFolderPath, IssueTitle, String.valueOf(IssueDate), CoverImagePath,
									String.valueOf(NumberOfPages), String.valueOf(TOC), FileNameStr, ProductID, Price, IssueType });
				}
				c.close();
				SyncCovers.commonFunctions
				.CatchLog(
						"ParseIssuePlists - parseSyncCoverPlistData ended",
						null);
			}
			parserConsumerList();

		} catch (Exception e) {
			SyncCovers.commonFunctions
					.CatchLog(
							"ParseIssuePlists - Error in parseSyncCoverPlistData function==",
							e);
		}

	}

	/**
	 * Expects month-day-year separated by "-" and builds a java.sql.Date with the deprecated
	 * constructor, which takes year-1900 and a zero-based month. For example, month field 07
	 * becomes 6 and year field 2000 becomes 100. Any parse or index failure is printed and null is
	 * returned.
	 */
	private Date getSqlDate(String issueDateString) {
		Date date = null;
		try {
			Pattern pt = Pattern.compile("-");
			String[] dateArr = pt.split(issueDateString);
			int month = Integer.parseInt(dateArr[0]) - 1;
			int day = Integer.parseInt(dateArr[1]);
			int year = Integer.parseInt(dateArr[2]) - 1900;
			date = new Date(year, month, day);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return date;

	}

	/**
	 * Stores each page's text in IssueCopy under the current IssueId and the application's pub_id.
	 * IssueCopy has no key, so reparsing the same issue adds a second set of rows.
	 */
	public void parsePageTextPlist(String plistPath) {
		
		try {
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parsePageTextPlist start", null);
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (int i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				int PageNo = Integer.parseInt(arr.get("PageNo").toString());
				String pageText = arr.get("Text").toString();
				// pub_id is concatenated into the SQL unquoted, so it must be numeric text; the
				// page text is bound as a parameter because it can contain quotes.
				db.execSQL("insert or replace into IssueCopy(IssueFolderPath, PageNo, PageCopy, PublicationId) values (?, " +PageNo+ ", ?,"+SylenexApplication.pub_id+")",
						new Object[] { IssueId, pageText });
			}
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parsePageTextPlist end", null);
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist error in parsePageTextPlist", e);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);			
		}		
	}
	
	/**
	 * Each plist record's ImageIndex is stored as PageNo in PageTitle, so page titles are keyed by
	 * image index.
	 */
	public void parseImageInfoPlist(String plistPath) {
		
		try {
			
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parseImageInfoPlist start", null);
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (int i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				int ImageIndex = Integer.parseInt(arr.get("ImageIndex").toString());
				String ImageTitle = arr.get("Title").toString();
				db.execSQL("insert or replace into PageTitle(IssueFolderPath, PageNo, Title, PublicationId) values (?, " +ImageIndex+ ", ?, "+
				SylenexApplication.pub_id+")", new Object[] { IssueId, ImageTitle });
			}
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parseImageInfoPlist end", null);
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist error in parseImageInfoPlist", e);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}		
	}
	
	/**
	 * Stores the PDF reader settings for the issue in PdfIssueInfo under IssueId. NoOfToolbars
	 * defaults to 3 and PageMode to 2 when their keys are absent. ToolbarPos is never read from
	 * the plist, so it is always stored as 0.
	 */
	public void parseIssueInfoPlist(String plistPath) {

		try {
			
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parseIssueInfoPlist start", null);
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (int i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;
				int PubId = Integer.parseInt(arr.get("PubId").toString());
				int QmagPubId = Integer.parseInt(arr.get("QmagPubId").toString());
				int EditionId = Integer.parseInt(arr.get("EditionId").toString());
				int TOC = Integer.parseInt(arr.get("TOC").toString());
				int NumberOfPages = Integer.parseInt(arr.get("NumberOfPages").toString());
				int Page0 = Integer.parseInt(arr.get("Page0").toString());
				int ShowPage0InP = Integer.parseInt(arr.get("ShowPage0InP").toString());	
				int ShowPage0InL = Integer.parseInt(arr.get("ShowPage0InL").toString());
				int NoOfToolbars = 3, PageMode = 2, ToolbarPos = 0;
				if (arr.get("NoOfToolbars") != null)
						NoOfToolbars = Integer.parseInt(arr.get("NoOfToolbars").toString()); // if null then assign default value
				if (arr.get("PageMode") != null)
						PageMode = Integer.parseInt(arr.get("PageMode").toString());
					
				db.execSQL("insert or replace into PdfIssueInfo(PubId, IssueFolderPath, QmagPubId, EditionId, TOC, NumberOfPages, Page0, ShowPage0InP, ShowPage0InL,NoOfToolbars, PageMode, ToolbarPos) values ("+ PubId +", ?, " +QmagPubId+", " +EditionId+", " +TOC+", " +NumberOfPages+", " +
						Page0+", " +ShowPage0InP+", " +ShowPage0InL+", " +NoOfToolbars+", " +PageMode+", " +ToolbarPos+")", new Object[] { IssueId });
			}
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parseIssueInfoPlist end", null);
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist error in parseIssueInfoPlist", e);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);			
		}		
	}
	
	
	/**
	 * Walks a list of pages, each with a PageNo and a PageLinks list of link dictionaries, and
	 * stores one LinkInfo row per link with its Rect height, width, x and y. Titles and URLs are
	 * bound as parameters; the numbers are concatenated in.
	 */
	public void parseLinkInfoPlist(String plistPath) {
		
		try {
			
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parseLinkInfoPlist start", null);
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (int p = 0; p < dictCounts; p++) {
				Object mainDict = properties.get(p);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> subArr = (HashMap<String, Object>) mainDict;
				int PageNo = Integer.parseInt(subArr.get("PageNo").toString());
				@SuppressWarnings("unchecked")
				ArrayList<Object> pageLinks = (ArrayList<Object>)(subArr.get("PageLinks"));
				for (int i = 0; i < pageLinks.size(); i++) {
					Object innerArr = pageLinks.get(i);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> innerLocalDict = (HashMap<String, Object>) innerArr;
					int LinkType = Integer.parseInt(innerLocalDict.get("LinkType").toString());
					String LinkTitle = innerLocalDict.get("LinkTitle").toString();
					String LinkUrl = innerLocalDict.get("LinkUrl").toString();
					@SuppressWarnings("unchecked")
					HashMap<String, Object> innerRectDict = (HashMap<String, Object>)(innerLocalDict.get("Rect"));
					
					double Height, Width, X, Y;
					Height = Double.parseDouble(innerRectDict.get("Height").toString());
					Width = Double.parseDouble(innerRectDict.get("Width").toString());
					X = Double.parseDouble(innerRectDict.get("X").toString());
					Y = Double.parseDouble(innerRectDict.get("Y").toString());
					
					if (SylenexApplication.pub_id.equals("128")) { // for pub id 128 the pop rect is not stored in db
						db.execSQL("insert or replace into LinkInfo(IssueFolderPath, PageNo, LinkType, LinkTitle, LinkUrl, Height, Width, X, Y, PublicationId) values(?, " +
								PageNo + ", " +LinkType + ", ?, ?" + ", " +Height + ", " +Width+ ", " +X+ ", " +Y+ "," +SylenexApplication.pub_id+")",
								new Object[] { IssueId, LinkTitle, LinkUrl });
					} else {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> PopRect = (HashMap<String, Object>)(innerLocalDict.get("PopRect"));
						// The pop-up rectangle defaults to 1 on every side. containsValue(PopRect)
						// is true when PopRect was found among the link's values; when PopRect is
						// null it is true only if some other value is also null, and otherwise the
						// defaults are stored.
						double PopHeight=1, PopWidth=1, PopX=1, PopY=1;
						if (innerLocalDict.containsValue(PopRect)) {
							PopHeight = Double.parseDouble(PopRect.get("Height").toString());
							PopWidth = Double.parseDouble(PopRect.get("Width").toString());
							PopX = Double.parseDouble(PopRect.get("X").toString());
							PopY = Double.parseDouble(PopRect.get("Y").toString());
						}
							
						db.execSQL("insert or replace into LinkInfo(IssueFolderPath, PageNo, LinkType, LinkTitle, LinkUrl, Height, Width, X, Y,PopHeight, PopWidth, PopX, PopY, PublicationId) values(?, " +
								PageNo + ", " +LinkType + ", ?, ?" + ", " +Height + ", " +Width+ ", " +X+ ", " +Y+ "," +PopHeight+"," +PopWidth+"," +PopX+"," +PopY+ 
								"," + SylenexApplication.pub_id + ")", new Object[] { IssueId, LinkTitle, LinkUrl });
					}
					
				}						
			}				
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist parseLinkInfoPlist end", null);
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("ParseCoverPlist error in parseLinkInfoPlist", e);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);		
		}		
	}

	/**
	 * On failure, the error is only logged and db keeps its previous value, so the caller's
	 * following SQL runs on that handle or fails on null.
	 */
	private void openDataBase() {
		try {
			main.CommonFunctions.CatchLog("Step 14 - ParseIssuePlists - Opening database", null);
			db = SylenexApplication.openDatabase();
		} catch (Exception e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			main.CommonFunctions.CatchLog("ParseIssuePlists - Exception in opening database=", e);

		}
	}

	private void closeDataBase() {
		try {
			main.CommonFunctions.CatchLog("Step 17 - ParseIssuePlists - database closed", null);
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			main.CommonFunctions.CatchLog("ParseIssuePlists - Exception in close database=", e);
		}
	}

	/**
	 * There is no try block, so a failure to open or create reaches the caller, and the handle is
	 * left in db without being closed.
	 */
	public void updateDBForStore() {
		db = SylenexApplication.openDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS StoreForCovers (_id INTEGER PRIMARY KEY AUTOINCREMENT, IssueFolderPath VARCHAR(50), PublicationId INTEGER, IssueTitle VARCHAR(50), EditionId INTEGER,Price VARCHAR(30),  CoverImagePath VARCHAR(300), IssueDate DATETIME, NumberOfPages INTEGER, FileNameStr VARCHAR(50), TOC INTEGER,  Width INTEGER,  Height INTEGER,  isPurchased VARCHAR(5), productid VARCHAR(300), subscription VARCHAR(50))");
		db.execSQL("CREATE TABLE IF NOT EXISTS SubscriptionOffer (Price VARCHAR(10), PublicationId INTEGER, CoverImagePath VARCHAR(500), ProductID VARCHAR(50))");
		SylenexApplication.closeDatabase(db);

	}
	/**
	 * Uses the same User schema as createDatabase, so running either one first leaves the same
	 * table.
	 */
	public void createUserTable(){
		db = SylenexApplication.openDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");
		SylenexApplication.closeDatabase(db);
	}
	/**
	 * Subscription offers are parsed before issue offers; both write to StoreForCovers through db
	 * opened here. Each file is skipped when it is missing.
	 */
	public void parseStorePlist(String path) {

		try {
			openDataBase();
			String plistPath1 = path + "/SubscriptionOffer.plist";
			File f1 = new File(plistPath1);
			if (f1.exists()) {
				parseSubscriptionOfferPlist(plistPath1);
			}
			String plistPath = path + "/IssueOffer.plist";
			File f = new File(plistPath);

			if (f.exists()) {
				parseIssueOfferPlist(plistPath);
			}

			closeDataBase();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Inserts one StoreForCovers row per issue offer not already stored under its IssueFolderPath,
	 * and drives DownloadStoreData's progress bar using the same 20/dictCounts stepping as
	 * parseCoverPlistData before forcing it to 100. Failures are only printed, which leaves
	 * earlier rows in place.
	 */
	public void parseIssueOfferPlist(String plistPath) {
		try {
			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			float Local = 0;
			int i;
			int j = 0;

			for (i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;

				String IssueTitle = arr.get("IssueTitle").toString();
				String Price = arr.get("Price").toString();
				int NumberOfPages = Integer.parseInt(arr
						.get("NumberOfPages").toString());
				String FileNameStr = arr.get("FileNameStr").toString();
				String CoverImagePath = arr.get("CoverImagePath").toString();
				String IssueFolderPath = arr.get("IssueFolderPath").toString();
				String IssueDateString = arr.get("IssueDate").toString();
				// The store plist writes dates with "/" separators and a time part, so this uses
				// the store-specific parser instead of getSqlDate.
				Date IssueDate = getSqlDateForStore(IssueDateString);
				int SylenexEditionId = Integer.parseInt(arr.get("SylenexEditionId")
						.toString());
				int TOC = Integer.parseInt(arr.get("TOC").toString());
				int Width = Integer.parseInt(arr.get("Width").toString());
				int Height = Integer.parseInt(arr.get("Height").toString());
				String productid = arr.get("productid").toString();

				String q = "select IssueFolderPath from StoreForCovers where IssueFolderPath=?";
				Cursor c = db.rawQuery(q, new String[] { IssueFolderPath });
				if (c.getCount() == 0) {
					// PublicationId comes from SylenexApplication.pub_id, not from the plist, and is
					// inlined unquoted, so it must be numeric text. New issue offers start
					// unpurchased ('N') and are not subscriptions ('N').
					db.execSQL("insert or replace into StoreForCovers (IssueFolderPath, PublicationId,  IssueTitle,  EditionId, Price,  CoverImagePath, IssueDate, NumberOfPages, FileNameStr, TOC, Width,  Height, isPurchased, productid,subscription) values (?, "
							+ SylenexApplication.pub_id
							+ ", ?, "
							+ SylenexEditionId
							+ ", ?, ?, ?, "
							+ NumberOfPages
							+ ", ?, "
							+ TOC
							+ ", "
							+ Width
							+ ", "
							+ Height
							+ ", 'N', ?, 'N')",
							new Object[] { IssueFolderPath, IssueTitle, Price, CoverImagePath,
									String.valueOf(IssueDate), FileNameStr, productid });

				}
				c.close();
				Local += (float) (20) / (dictCounts);
				if ((int) Local == 0) {
					j = (int) Local;
				}
				
				if ((int) Local == j+1) {
					if ((int) Local != j) {
						DownloadStoreData.progressValue++;
						j = (int) Local;
					}
				}
				DownloadStoreData.mProgressDialog
						.setProgress(DownloadStoreData.progressValue);
			}
			if (DownloadStoreData.progressValue < 100) {
				DownloadStoreData.progressValue = 100;
				DownloadStoreData.mProgressDialog
						.setProgress(DownloadStoreData.progressValue);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Each subscription offer is stored in StoreForCovers under reused issue columns: the
	 * description (or "Sample" when empty) goes in IssueFolderPath, the title in IssueTitle,
	 * OfferId in EditionId and the subscription length in NumberOfPages. FileNameStr is set to
	 * 'subscription' and the subscription flag to 'Y'.
	 */
	public void parseSubscriptionOfferPlist(String plistPath) {
		try {

			@SuppressWarnings("unchecked")
			List<Object> properties = (List<Object>) Plist.load(plistPath);
			int dictCounts = properties.size();
			for (int i = 0; i < dictCounts; i++) {
				Object record = properties.get(i);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> arr = (HashMap<String, Object>) record;

				String title = arr.get("title").toString();
				String Price = arr.get("Price").toString();
				String description = arr.get("description").toString();
				int Sub_Length = Integer.parseInt(arr
						.get("subscription_length").toString());
				String CoverImagePath = arr.get("CoverImagePath").toString();
				int OfferId = Integer.parseInt(arr.get("OfferId")
						.toString());
				String productid = arr.get("productid").toString();
				if (description.equals("")) {
					description = "Sample";
				}
				// Offers are matched on productid rather than folder path, and the
				// SubscriptionOffer row is written inside the same check, so both tables gain an
				// offer only together.
				String q = "select IssueTitle from StoreForCovers where productid=?";
				Cursor c = db.rawQuery(q, new String[] { productid });
				if (c.getCount() == 0) {
					db.execSQL("insert or replace into StoreForCovers (IssueFolderPath, PublicationId,  IssueTitle,  EditionId, Price,  CoverImagePath, IssueDate, NumberOfPages, FileNameStr, TOC, Width,  Height, isPurchased, productid,subscription) values (?, "
							+ SylenexApplication.pub_id
							+ ", ?, ?, ?, ?, '', "
							+ Sub_Length
							+ ", 'subscription', 0, 0, 0, 'N', ?, 'Y')",
							new Object[] { description, title, String.valueOf(OfferId), Price,
									CoverImagePath, productid });
					db.execSQL("insert or replace into SubscriptionOffer (Price, PublicationId,  CoverImagePath, ProductID) values (?, "
							+ SylenexApplication.pub_id
							+ ", ?, ?)",
							new Object[] { Price, CoverImagePath, productid });

				}
				c.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits on "/" as month/day/year and strips a trailing " 12:00:00 AM" from the year. A part
	 * such as "2000 12:00:00 AM" gives year 100; a different time suffix leaves the year
	 * unparseable, so null is returned.
	 */
	private Date getSqlDateForStore(String issueDateString) {
		Date date = null;
		try {
			Pattern pt = Pattern.compile("/");
			String[] dateArr = pt.split(issueDateString);
			int month = Integer.parseInt(dateArr[0]) - 1;
			int day = Integer.parseInt(dateArr[1]);
			int year = Integer.parseInt(dateArr[2].split(" 12:00:00 AM")[0]) - 1900;
			date = new Date(year, month, day);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return date;
	}

}
