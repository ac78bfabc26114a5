/*
 * Downloads and installs the library's cover data as an Android AsyncTask. onPreExecute sets up a
 * progress dialog and, when an earlier install left Flag.txt behind, reopens the grid screen at
 * once while the work runs behind it. doInBackground calls createAndUnzipCovers, which posts an
 * encrypted JSON request, saves the returned zip under PATH, unzips it and fills the database
 * through ParseIssuePlists. It records the outcome in parsingFlag, errorFlag and responseCode,
 * which onPostExecute reads together with loadBehind to choose the next screen. Many fields are
 * static, so the dialog, progress and error state are shared with other code and are overwritten
 * by each new instance.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DownloadCoverPages extends AsyncTask<String, Integer, String> {

	/**
	 * Set true only after covers were parsed on a 200, on a 204, or on a lookup failure when
	 * Flag.txt already exists; onPostExecute leaves the current screen alone while it stays false.
	 */
	boolean parsingFlag = false;
	/**
	 * Set when the server answers with anything other than 200 or 204, or when the request or
	 * processing throws.
	 */
	boolean errorFlag;
	String coverReqUrl;
	public SharedPreferences mPreferences;
	/**
	 * Stays 0 if no response arrives; onPostExecute refreshes an already open grid only when this
	 * is 200.
	 */
	int responseCode = 0;
	String PATH;
	/**
	 * Static so that onProgressUpdate and other code reach the same dialog; onPreExecute builds it
	 * for a 0 to 100 range.
	 */
	public static ProgressDialog mProgressDialog;
	public static int progressValue = 0;

	public static String IssueId;

	public static AlertDialog alert;
	private final Context mContext;
	private ArrayList<NameValuePair> params;
	SQLiteDatabase db;
	String enc;
	public static SylenexApplication app;
	public static DownloadCoverInfo dc;
	Activity at;
	/**
	 * unzipErr and dbErr are reset by the constructor and read by CleanAndDownloadAgain to choose
	 * its error text.
	 */
	public static boolean unzipErr;
	public static CommonFunctions CommonFunct;
	public static boolean dbErr;
	/* in case of mobile update */
	boolean loadBehind = false;
	/**
	 * "1" selects the AllCovers request in createJSON; createAndUnzipCovers assigns it before
	 * createJSON runs, and that order is required.
	 */
	public static String newInstallationUpdate;
	/**
	 * Holds the last line of one of the previous-update files and is sent as prevUpdate; it stays
	 * empty when neither file exists.
	 */
	String prevUpdate = "";
	String cmd = "";

	/* cover progress bar value variable */
	public static long progressStatus = 0;
	DownloadCoverPages dcp;
	String TestMsg = "Step 1 - Downloading";
	ParseIssuePlists pip;

	/**
	 * Number of placeholder covers that addBlankRecords inserts, columns times rows.
	 */
	public static int maxCovers;
	
	String content;
	String u_name;
	String u_pass;
	
	

	/**
	 * Takes the application's shared DownloadCoverInfo and the CurrentUser preferences, and clears
	 * the static error flags, so a new instance always starts with unzipErr and dbErr false.
	 */
	public DownloadCoverPages(Activity t, String newInstallation, String PATH) {
		this.PATH = PATH;
		this.at = t;
		this.mContext = t;
		this.dcp = this;
		app = ((SylenexApplication) t.getApplicationContext());
		dc = app.getDownloadCover();
		mPreferences = t.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		errorFlag = false;
		unzipErr = false;
		CommonFunct = new CommonFunctions(t);
		dbErr = false;
	}

	@Override
	protected String doInBackground(String... parameters) {

		/*
		 * Method 1 get TOC and all covers. parameters[0] is 1 - if newInstalled
		 * 0 - old installtion. parameters[1] is PATH
		 */

		try {

			// A one second pause before any work; an interruption is ignored and the task carries
			// on.
			Thread.sleep(1000);

		} catch (InterruptedException e) {
		}

		// parameters[0] is "1" for a new installation or "0" for an update, and parameters[1] is
		// the target directory. Nothing runs unless firstInstallation is set, and
		// createAndUnzipCovers restores it to true when it finishes.
		if (dc.firstInstallation) {
			createAndUnzipCovers(parameters[0], parameters[1]);
		}

		return null;
	}



	/**
	 * Builds the request body in one of two shapes. With newInstallationUpdate "1" it asks for all
	 * covers (action Purchased, istoc 1, cmd AllCovers); otherwise it asks for new deliveries
	 * (action AllPub, cmd CheckNewDelivery) and sends prevUpdate. A JSONException is only printed,
	 * so the object comes back holding whatever keys were added before the failure.
	 */
	public JSONObject createJSON() {
		content = "";
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("qmagspublicationid", ""+SylenexApplication.pub_id);
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("unlist", CommonFunctions.getUserArray());
			jsonObject.put("mid", "");
			jsonObject.put("uuid", "");
			jsonObject.put("osid", ""+SylenexApplication.devid);
			jsonObject.put("isnewsstand","0");
			jsonObject.put("appid", ""+SylenexApplication.appID);
			jsonObject.put("oid", ""+SylenexApplication.UUID);
			jsonObject.put("ver", ""+SylenexApplication.app_ver);
			jsonObject.put("rqid", ""+CommonFunctions.updatereqId());
			if (newInstallationUpdate.equals("1")) {
				jsonObject.put("action","Purchased");
				jsonObject.put("istoc", "1");
				jsonObject.put("cmd", "AllCovers");
			} else {
				jsonObject.put("action","AllPub");
				jsonObject.put("cmd", "CheckNewDelivery");
				jsonObject.put("prevUpdate", prevUpdate);
				jsonObject.put("issuf", "");
				
			}
			jsonObject.put("ut", "0");
			

			// content keeps an indented copy, but the request encrypts the compact toString() of
			// the returned object.
			content = jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/* to create Db and download covers and toc and store in a location */

	public void createAndUnzipCovers(String newInstallation, String mPath) {

		// Sends the request, then branches on the status: 200 installs new data, 204 means nothing
		// new, and anything else is an error. Exceptions set the flags in the same way, and the
		// trailing block always runs afterwards.
		try {

			Log.i("createAndUnzipCovers", "createAndUnzipCovers");
			// Stored statically before createJSON is called, because createJSON reads it.
			newInstallationUpdate = newInstallation;

			CommonFunct.CatchLog("Step 3 - createAndUnzipCovers createAndUnzipCovers",
					null);
			Log.i("newInstallation=" + newInstallation, "newInstallation");

			coverReqUrl = "https://content.example/app/default.aspx?RequestForResourceType=CoversPlistZip&osid=2";

			IssueId = "";
			PATH = mPath;
			boolean databaseFlag = false;

			final File myDir = new File(PATH);
			// Cleared while this run is in progress and set back to true in the trailing block,
			// whatever the outcome.
			dc.firstInstallation = false;
			app.setDownloadCover(dc);

			u_name = mPreferences.getString("UserName", "");
			u_pass = mPreferences.getString("PassWord", "");
			

			/*
			 * In case of mobile update: Check if previous updates have already
			 * been downloaded
			 */

			if (newInstallation.equals("0")) {
				// Only for an update ("0"). The releases file is checked first and wins if both
				// exist. Only its last line is kept: for lines "a" then "b", prevUpdate becomes
				// "b".
				File previousUpdateReleases = new File(PATH
						+ "/CoverPrevUpdateForNewReleases.txt");

				File previousUpdateInstallation = new File(PATH
						+ "/CoverPrevUpdateForNewInstallation.txt");

				if (previousUpdateReleases.exists()) {
					// Clearing the covers flag here means a later 204 answer will not rebuild the
					// database.
					app.setCovers(false);

					FileInputStream fs = new FileInputStream(PATH
							+ "/CoverPrevUpdateForNewReleases.txt");
					DataInputStream in = new DataInputStream(fs);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in));
					String strLine;
					while ((strLine = br.readLine()) != null) {
						prevUpdate = strLine;
					}
					in.close();
					fs.close();

					cmd = "CheckNewDelivery";

				} else if (previousUpdateInstallation.exists()) {
					app.setCovers(false);
					FileInputStream fs = new FileInputStream(PATH
							+ "/CoverPrevUpdateForNewInstallation.txt");
					DataInputStream in = new DataInputStream(fs);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in));
					String strLine;
					while ((strLine = br.readLine()) != null) {
						prevUpdate = strLine;
					}
					in.close();
					fs.close();

					cmd = "CheckNewDelivery";

				}

			}
			Log.i("prevUpdate=" + prevUpdate, "prevUpdate");

			
			
			// Both stored credentials are encrypted with CommonFunctions.SecretKey before being
			// passed on; this runs before createJSON adds CommonFunctions.getUserArray() as
			// unlist.
			CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(u_name,CommonFunctions.SecretKey),
					CommonFunctions.Encrypt(u_pass,CommonFunctions.SecretKey));
			JSONObject returnjsonObject = createJSON();

			// Built with the empty IssueId set above; later used for createDatabase and
			// parseCoverPlist.
			pip = new ParseIssuePlists(at, PATH, IssueId);
			/* POST REQUEST */

			params = new ArrayList<NameValuePair>();
			
			// The whole JSON is encrypted and sent as the single form field "content".
			enc = CommonFunctions.Encrypt(returnjsonObject.toString(),CommonFunctions.SecretKey);

			AddParam("content",enc);

			HttpClient httpclient = new DefaultHttpClient();

			URI uri = URI.create(coverReqUrl);

			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);

			responseCode = response.getStatusLine().getStatusCode();
			Log.i("responseCode=" + responseCode, "responseCode");
			// The target directory is created only after the response arrives and before the zip
			// is written into it.
			if (!myDir.isDirectory()) {
				myDir.mkdirs();
			}

			File f = new File(SylenexApplication.db_Path);

			// Records whether the database file is missing before anything here creates it; only
			// in that case does createDatabase run later.
			if (!f.exists()) {
				databaseFlag = true;
			}

			if (response.getStatusLine().getStatusCode() == 200) {

				CommonFunct
						.CatchLog(
								"Step 4 - DownloadCoverPages - Downloading started",
								null);
				/* complete download in one cycle */
				app.setCovers(false);
				File outputFile = new File(myDir, "CoversPlistZip.zip");
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = response.getEntity().getContent();
				// getContentLength() can be negative when the size is unknown; then no download
				// progress is published and the bar jumps straight to 81.
				int length = (int) response.getEntity().getContentLength();
				progressStatus = 0;
				byte[] buffer = new byte[16384];
				int len;
				while ((len = is.read(buffer)) != -1) {
					progressStatus += len;
					/* download-80%, extract and creat db-20% */
					if (length > 0)
						publishProgress((int) ((progressStatus * 80) / length));
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
				CommonFunct
						.CatchLog(
								"Step 5 - DownloadCoverPages - Downloading finished now extracting",
								null);
				TestMsg = "Downloading Completed Now Extracting";

				unzipFile(PATH + "/CoversPlistZip.zip", PATH);

				CommonFunct
						.CatchLog(
								"Step 8 - DownloadCoverPages - extracting Done now deleting zip file",
								null);
				// 81 marks the end of extraction; the remaining range covers database work.
				publishProgress(81);

				File checkFile = new File(PATH + "/CoversPlistZip.zip");

				// The zip is removed once extracted; the result of delete() is not checked.
				checkFile.delete();
				CommonFunct
						.CatchLog(
								"Step 9 - DownloadCoverPages - zip file deleted",
								null);

				if (databaseFlag) {
					/* create database*/
					CommonFunct
							.CatchLog(
									"Step 10 -  DownloadCoverPages - database creation function call",
									null);
					pip.createDatabase();
				}
												
				CommonFunct
						.CatchLog(
								"Step 13 - DownloadCoverPages - Adding data to DB function call",
								null);
				// Runs whether or not the database was just created, filling it from the extracted
				// cover plist.
				pip.parseCoverPlist();
				publishProgress(100);
				parsingFlag = true;

				// Flag.txt marks a completed install. onPreExecute, CleanAndDownloadAgain and the
				// lookup-failure handler all test for it; createNewFile leaves an existing file as
				// it is.
				File flagFile = new File(PATH, "Flag.txt");
				flagFile.createNewFile();

			}

			// get all pubs if there are no new data to be downloaded.

			else if (response.getStatusLine().getStatusCode() == 204) {
				// 204 means no new data, so progress jumps to 100.
				publishProgress(100);

				// The database is rebuilt only if the covers flag is still set; reading a
				// previous-update file clears it.
				if (app.getCovers()) {
					pip.createDatabase();
					pip.parseCoverPlist();
					app.setCovers(false);
				}

				parsingFlag = true;
				CommonFunct
						.CatchLog(
								"DownloadCoverPages - No new data ResponseCode=204",
								null);
			} else {

				// Example: a 500 answer lands here, parsingFlag stays false, and onPostExecute
				// opens nothing.
				errorFlag = true;
				CommonFunct.CatchLog(
						"DownloadCoverPages - General errorflag=" + errorFlag,
						null);
			}

		}

		catch (UnknownHostException e) {
			e.printStackTrace();
			// Offline with an earlier completed install: this counts as success, so the existing
			// library can still be shown.
			if (new File(PATH + "/Flag.txt").exists()) {
				parsingFlag = true;
			} else {
				errorFlag = true;
			}

			CommonFunct.CatchLog(
					"DownloadCoverPages - UnknownHostException=", e);

		}
		catch (Exception e) {
			e.printStackTrace();
			errorFlag = true;
			CommonFunct.CatchLog("DownloadCoverPages - Exception=", e);
		}

		try {

			// Restores the flag that onPostExecute and the next doInBackground check.
			dc.firstInstallation = true;
			app.setDownloadCover(dc);

			CommonFunct.CatchLog("step 18 - DownloadCoverPages - Do in backgorund done sucessfully",
							null);
		} catch (Exception e) {
			e.printStackTrace();
			CommonFunct.CatchLog("DownloadCoverPages - Exception=", e);
		}
	}

	/**
	 * Acts only when Flag.txt is missing under PATH, and then deletes
	 * SylenexApplication.installationPath. The message is picked in order: free memory below 1024,
	 * then unzipErr, then dbErr, then generic text. Example: with enough memory and both unzipErr
	 * and dbErr set, the user sees "Zip file corrupt.".
	 */
	public void CleanAndDownloadAgain() {

		try {
			CommonFunct
					.CatchLog(
							"Step 20 - DownloadCoverPages - CleanAndDownloadAgain started",
							null);

			String path = SylenexApplication.installationPath;

			/*
			 * check for the flag.txt
			 */
			File flagFile = new File(PATH + "/Flag.txt");

			if (flagFile.exists()) {
				CommonFunct
						.CatchLog(
								"Step 21 - DownloadCoverPages - flag.txt exists no need to delete folder",
								null);
			} else {
				CommonFunct
						.CatchLog(
								"Step 22 - DownloadCoverPages - flag.txt not exists so need to delete folder",
								null);

				String mess = "Error installing Application.";

				if (CommonFunctions.checkFreeMemory() < 1024f) {
					mess = "Low Memory on Device. Please remove some data and try again.";
				} else if (unzipErr) {
					mess = "Zip file corrupt.";
				} else if (dbErr) {
					mess = "Database Error.";
				}

				// Progress counters are reset so that a later run starts from zero.
				progressValue = 0;
				progressStatus = 0;

				final File dir = new File(path);
				CommonFunctions.deleteDir(dir);
				// The dialog cannot be cancelled; its only button finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(at);
				builder.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										at.finish();
									}
								});
				alert = builder.create();
				alert.show();

			}

			CommonFunct
					.CatchLog(
							"Step 23 - DownloadCoverPages - CleanAndDownloadAgain ended without error",
							null);

		} catch (Exception ex) {

			CommonFunct
					.CatchLog(
							"DownloadCoverPages - CleanAndDownloadAgain ended without error=",
							ex);
		}
	}

	/**
	 * Runs before doInBackground. When firstInstallation is set it makes sure the helper tables
	 * exist, then chooses between showing the progress dialog and reopening the existing library.
	 * The early path needs addAccount to be "false" (or unset) and Flag.txt to exist under
	 * installationPath.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			
			mProgressDialog = new ProgressDialog(at);
			mProgressDialog.setMessage("Downloading library...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			CommonFunct.CatchLog("Step 2 - DownloadCoverPages pre started",
					null);

			Log.i("dc.firstInstallation=" + dc.firstInstallation, "test786");

			if (dc.firstInstallation) {
				databaseTemp();
				Log.i("mPreferences.getString="
						+ mPreferences.getString("addAccount", "false"),
						"test786");
				if (mPreferences.getString("addAccount", "false").equals(
						"false")) {

					File f1 = new File(SylenexApplication.installationPath
							+ "/Flag.txt");

					Log.i("f1.exists()=" + f1.exists(), "test786");

					if (f1.exists()) {
						mProgressDialog.hide();

						/*
						 * in case of mobile update. Load the previous library
						 * until the update download and extraction is complete.
						 * Close the current activity and load the current one.
						 */
						loadBehind = true;

						// The current activity is finished before database clean-up and the start
						// of SylenexGridActivity.
						at.finish();

						SQLiteDatabase db1 = null;
						try {
							db1 = SylenexApplication
									.openDatabase();

							// Keeps only the highest _ID for each non-empty IssueFolderPath.
							// Example: two rows for path X with _ID 3 and 7 lose row 3;
							// placeholder rows with an empty path are never touched.
							String Query = "DELETE FROM IssueInfo WHERE  IssueFolderPath<>'' and _ID NOT IN(SELECT MAX(_ID) FROM IssueInfo  GROUP BY IssueFolderPath)";
							db1.execSQL(Query);

							SylenexApplication
									.closeDatabase(db1);

						} catch (Exception e) {
							e.printStackTrace();
							SylenexApplication
									.closeDatabase(db1);
						}

						try {

							db = SylenexApplication.openDatabase();

							// Runs only when PdfIssueInfo is missing. The table is created, then
							// each downloaded issue row whose IssueInfo.plist exists under
							// old_installationPath/Pages/<second column> is parsed into it.
							if (!CommonFunctions.isTableExists(db, "PdfIssueInfo")) {

								db.execSQL("CREATE TABLE IF NOT EXISTS PdfIssueInfo (PubId INTEGER, IssueFolderPath VARCHAR(50), QmagPubId INTEGER, EditionId INTEGER, TOC INTEGER, NumberOfPages INTEGER, Page0 INTEGER, ShowPage0InP INTEGER, ShowPage0InL INTEGER, NoOfToolbars INTEGER, PageMode INTEGER, ToolbarPos INTEGER)");
								String query = "SELECT * FROM IssueInfo where Isdownloaded=1";

								Cursor c = db.rawQuery(query, null);

								// Replaces pip with a parser bound to the open database, reusing
								// its IssueId for each row.
								pip = new ParseIssuePlists(at, db);
								while (c.moveToNext()) {
									pip.IssueId = c.getString(1);

									File file = new File(SylenexApplication.old_installationPath
											+ "/Pages/" + c.getString(1)
											+ "/IssueInfo.plist");

									if (file.exists()) {

										pip.parseIssueInfoPlist(SylenexApplication.old_installationPath
												+ "/Pages/"
												+ c.getString(1)
												+ "/IssueInfo.plist");
									}

								}

								// close cursor
								c.close();
							}

							SylenexApplication.closeDatabase(db);

						} catch (Exception e) {
							SylenexApplication.closeDatabase(db);
							CommonFunct
									.CatchLog(
											"DownloadCoverPages - Error in Pre exeute  function==",
											e);
						}

						// The early reopen skips the help screen; a fresh install in onPostExecute
						// turns it on.
						SylenexApplication.showHelpScreen = false;

						final Intent intent = new Intent(mContext,
								SylenexGridActivity.class);
						mContext.startActivity(intent);

					} else {
						mProgressDialog.show();
					}

				} else {
					mProgressDialog.show();
				}
			} else {
				mProgressDialog.show();
			}

			CommonFunct.CatchLog("DownloadCoverPages pre end", null);
		} catch (Exception e) {
			SylenexApplication.closeDatabase(db);
			CommonFunct.CatchLog(
					"DownloadCoverPages - Error in Pre exeute  function Global==",
					e);
		}
	}

	/**
	 * Runs on the UI thread with the percentage from publishProgress, keeping a static copy in
	 * progressValue.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		try {
			progressValue = values[0];
			mProgressDialog.setProgress(progressValue);
		} catch (Exception e) {
			CommonFunct.CatchLog(
					"DownloadCoverPages -onProgressUpdate Error == ", e);
		}
	}


	
	
	/**
	 * Creates four helper tables if they are missing; it is safe to call on every run because of
	 * IF NOT EXISTS.
	 */
	public void databaseTemp(){
		
		db = SylenexApplication.openDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS PrimaryAccount (PublicationId INTEGER,  ConsumerID INTEGER,  CreatedDate DATETIME) ");

		db.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS DownloadErrorLog (EditionId INTEGER primary key, PublicationId INTEGER, ErrorLog VARCHAR(100), NoOfTries INTEGER, IsCDN VARCHAR(50))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS WebFavourites (cid INTEGER, PublicationId INTEGER, IssueFolderPath VARCHAR(50),Link VARCHAR(500), Title VARCHAR(500), CreatedDate DATETIME)");
		
		db.close();	
	}

	/**
	 * Runs after doInBackground and only acts while firstInstallation is true. A fresh install
	 * (parsingFlag set, loadBehind false) adds placeholders when allowed and starts the grid with
	 * help. An update behind the reopened grid refreshes that grid only on a 200. A 204 while
	 * loading behind does nothing more.
	 */
	@Override
	protected void onPostExecute(String result) {

		try {

			CommonFunct.CatchLog("Step 19 - DownloadCoverPages - onPostExecute stated",null);



			if (dc.firstInstallation) {
				mProgressDialog.dismiss();

				ParseIssuePlists p = new ParseIssuePlists(at);

				p.updateParseCoverPlistData(SylenexApplication.installationPath
						+ "/IssueInfo.plist");

				
				p.parserConsumerList();
				
				Log.i("parsingFlag=" + parsingFlag + " !loadBehind="
						+ !loadBehind, "test345");

				if (parsingFlag && !loadBehind) {

					dc.addEmpty = true;
					app.setDownloadCover(dc);

					// add blank records.
					if (mPreferences.getString("addAccount", "").equals("false")
							|| SylenexApplication.isFreeLogin.equals("true")) {
						addBlankRecords();
					}

					SylenexApplication.showHelpScreen = true;

					at.finish();
					final Intent intent = new Intent(mContext,
							SylenexGridActivity.class);
					mContext.startActivity(intent);

				} else if (parsingFlag && loadBehind && responseCode == 200) {

					try {
						// Reaches the grid through a static field; any failure is only printed.
						SylenexGridActivity.mShelvesActivity.setupViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			if (!errorFlag && !dbErr) {
			}

			CommonFunct.CatchLog("Step 24 - DownloadCoverPages - onPostExecute ended",
					null);

			
			// A "true" addAccount is reset to "false" after every run, so the next launch takes
			// the normal path; commit() writes it synchronously.
			if (mPreferences.getString("addAccount", "").equals("true")) {
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("addAccount", "false");
				editor.commit();
			}

		} catch (Exception e) {
			CommonFunct.CatchLog("DownloadCoverPages - onPostExecute Error == ",
					e);
		}
		
		
		
	}

	public void killProcess() {

		// Ends every running process whose name matches SylenexApplication.pkg_Name, ignoring
		// case.
		final ActivityManager am = (ActivityManager) at
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		for (int i = 0; i < pids.size(); i++) {
			final ActivityManager.RunningAppProcessInfo info = pids.get(i);
			if (info.processName.equalsIgnoreCase(SylenexApplication.pkg_Name)) {
				int pid = info.pid;
				android.os.Process.killProcess(pid);
			}
		}

	}

	/*
	 * * Add blank record so that gird view can be loaded till the point the real
	 * covers get downloaded. This fucntionality is to just ease downloading
	 * process so user can go inside the app and Have looksie.
	 */

	public void addBlankRecords() {

		try {

			CommonFunct.CatchLog(
					"DownloadCoverPages - addBlankRecords stated", null);

			// Sizes a grid from the raw display size, adding 48 to the height on versions above
			// Honeycomb. The longer side divided by main.divFactor gives columns, and the shorter
			// side divided by the cover, label and padding sum gives rows. Example: 800 by 432
			// becomes 800 by 480; if divFactor were 160 and the sum 240, that gives 5 columns, 2
			// rows and 10 covers.
			float screenWidth = at.getWindowManager().getDefaultDisplay()
					.getWidth();
			float screenHeight = at.getWindowManager().getDefaultDisplay()
					.getHeight();

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				// add action and menu bar here
				screenHeight = screenHeight + 48;
			}

			int noOfCol;
			int noOfRows;

			if (screenWidth >= screenHeight) {
				noOfCol = Math.round(screenWidth / main.divFactor);
				noOfRows = Math.round(screenHeight
						/ (main.coverHeight + main.labelWidth + main.topPadding));

			} else {

				noOfCol = Math.round(screenHeight / main.divFactor);
				noOfRows = Math.round(screenWidth
						/ (main.coverHeight + main.labelWidth + main.topPadding));
			}

			maxCovers = noOfCol * noOfRows;

			SQLiteDatabase db;
			// Inserts only while dc.addEmpty is true, which onPostExecute sets just before; it is
			// cleared afterwards, so a second call adds nothing. Each row is an Empty placeholder
			// with the thumb_blank image and an empty folder path.
			if (dc.addEmpty) {
				db = SylenexApplication.openDatabase();
				for (int i = 0; i < maxCovers; i++) {
					db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values('','Empty','','thumb_blank',0,0,'','',0,'false',0,0,'','','','','')");
				}

				SylenexApplication.closeDatabase(db);
				dc.addEmpty = false;
				app.setDownloadCover(dc);
			}
			CommonFunct.CatchLog("DownloadCoverPages - addBlankRecords ended",
					null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// adds a post parameter to the cover request
	public void AddParam(String name, String value) {
		// params must already exist; createAndUnzipCovers creates the list just before adding
		// "content".
		params.add(new BasicNameValuePair(name, value));
	}

	/* Method to store file names and paths in a array */
	public String[] StoreFileNames(String unzipLocation) {

		// Returns null when the path is missing or is not a directory. Otherwise the array has one
		// slot per child, and only names containing ".jpg" are filled. Example: a.jpg and b.txt
		// give [full path of a.jpg, null].
		File f = new File(unzipLocation);
		String[] fileName = null;

		if (f.exists()) {
			if (f.isDirectory()) {
				File[] children = f.listFiles();

				fileName = new String[children.length];

				for (int i = 0; i < children.length; i++) {
					if (children[i].getName().contains(".jpg")) {
						fileName[i] = children[i].getAbsolutePath();
					}
				}
			}
		}

		return fileName;
	}

	// for unzipping the cover images zip file
	private void unzipFile(String zipFile, String unzipLocation) {
		// Extraction is handed to DecompressCovers, writing into unzipLocation.
		DecompressCovers d = new DecompressCovers(zipFile, unzipLocation);
		d.unzip();
	}
}
