/*
 * Downloads one magazine issue as a zip, unpacks it into the issue folder, parses its plist files
 * and records it as downloaded, all as an AsyncTask driven by a shared download queue. The
 * background step asks the server for the issue with an encrypted JSON request, then either
 * follows a 302 reply whose body is an encrypted download URL or streams a 200 reply body straight
 * to disk. Success or failure is written as flags on the current queue item in
 * DownloadListActivity.down, and onPostExecute reads those flags on the UI thread to refresh the
 * lists and, on success, start the next queued issue. A wake lock taken in onPreExecute is
 * released in onPostExecute.
 */
package org.sylenex.com.library.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Queue;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.emdev.utils.android.AndroidVersion;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.BooksAdapter;
import org.sylenex.com.library.activity.FastBitmapDrawable;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * One instance handles one issue; the static progress and size fields are shared by all instances,
 * so only one download is expected to run at a time.
 */
public class DownloadPdf extends AsyncTask<String, Integer, String> {
	int d;
	/**
	 * Last percentage passed to onProgressUpdate, reset to 0 in onPostExecute.
	 */
	public static int progressValue = 0;
	public static View mDropView;
	public SharedPreferences mPreferences;

	DownloadAdapter.ViewHolder viewHolder;

	boolean visible = false;
	/**
	 * Running byte count across the whole stream; it is static and only reset in onPostExecute, so
	 * a new task started after a path that skips that reset would begin above zero.
	 */
	public static long progressStatus = 0;
	/**
	 * Hides the list view when clicked.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			list.setVisibility(View.INVISIBLE);
		}
	};
	public static Queue<SylenexGridActivity.QueueHolder> mPhotosQueue;
	FastBitmapDrawable mDefaultCover;
	/**
	 * Static helper replaced by every constructor call, so all instances log through the most
	 * recently built one.
	 */
	public static CommonFunctions CommonFunct;
	ParseIssuePlists issuePlistParser;
	String mCoverId, mCoverTitle;
	private ArrayList<NameValuePair> params;
	String content;
	String encryptedContent;
	/**
	 * Size of the current download in megabytes, shown next to the progress bar.
	 */
	public static float fileSize;
	ListView list;

	String[] bookArr;
	String[] bookIds;
	SQLiteDatabase db;
	SylenexGridActivity mShelvesActivity;
	String u_name, u_pass;
	String PATH, IssueId;
	SylenexGridActivity activity;
	PowerManager.WakeLock wakeLock;
	DownloadListActivity listActivity;

	/**
	 * Stores the issue id, target folder and cover data; the "CurrentUser" preferences opened here
	 * supply fallback credentials in setUserNamePassword.
	 */
	public DownloadPdf(SylenexGridActivity t, String IssueId, String PATH,
			String coverId, String coverTitle) {
		this.IssueId = IssueId;
		this.PATH = PATH;
		activity = t;
		this.mCoverId = coverId;
		this.mCoverTitle = coverTitle;
		mShelvesActivity = t;
		CommonFunct = new CommonFunctions(t);
		mPreferences = t.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		
		// Records an analytics event for the download, keyed by the edition id derived from the
		// issue id.
		MyAnalytics.onEvent(t, 1, 
				"Bookshelf", "IssueDownLoad", "Bookshelf", "edition_id", CommonFunctions.getEditionId(IssueId));

	}

	/**
	 * Expects three parameters: issue folder name, target path and the isCDN flag placed in the
	 * request; it waits five seconds before starting, and an interruption of that wait is ignored.
	 */
	@Override
	protected String doInBackground(String... parameters) {

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}

		createAndUnzipIssue(parameters[0], parameters[1],
				parameters[2]);

		return null;
	}

	/**
	 * u_name and u_pass must be set before this is called, because they are copied into the
	 * request here. The pretty-printed JSON (indent 2) is also kept in content. On a JSONException
	 * the partly filled object is still returned.
	 */
	public JSONObject createJSON(String isCDN) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			jsonObject.put("mid", "1");
			jsonObject.put("action", "SingleIssueDownload");
			jsonObject.put("osid", "" + SylenexApplication.devid);
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "2");
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("cmd", "IssueDownload");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("uuid", "" + SylenexApplication.UUID);
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("ut", "0");
			jsonObject.put("issuf", "" + IssueId);
			jsonObject.put("withImage", "1");
			jsonObject.put("stpg", "");
			jsonObject.put("etpg", "");
			jsonObject.put("editionid", "");
			jsonObject.put("isfullpdf", "1");
			jsonObject.put("iscdn", isCDN);
			jsonObject.put("isnewsstand", "0");

			Log.i("u_name==" + this.u_name, "test345");
			jsonObject.put("un", this.u_name);
			jsonObject.put("pw", this.u_pass);
			this.content = jsonObject.toString(2);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	
	/**
	 * Runs on the background thread. Every outcome is reported through flags on the current queue
	 * item (DownloadListActivity.down.data at index down.downloads) and never by return value or
	 * thrown exception.
	 */
	public void createAndUnzipIssue(String mIssueId, String mPath,
			String isCDN) {
		try {

			CommonFunct
					.CatchLog(
							"createAndUnzipIssue DownloadPdf -  downloading start called ",
							null);

			String zipPath = null;

			issuePlistParser = new ParseIssuePlists(activity, PATH, IssueId);
			this.params = new ArrayList<NameValuePair>();

			if (SylenexApplication.isTestingFramework.equals("yes")) {
				// A local test id such as "123_local" is split to "123", and the zip path becomes
				// the local server path plus "123__To__WithImageFullPDF.zip".
				if (IssueId.contains("_local")) {
					String[] str = IssueId.split("_local");
					String localIssueId = str[0];
					String localUrl = getServerAddress(0);
					zipPath = localUrl + localIssueId + "__To__WithImageFullPDF.zip";
				} else {
					String temp_url;
					temp_url = this.getServerAddress(1)
							+ "?RequestForResourceType=PdfPageRangePlistZip&osid=2&"
							+ "ver=" + SylenexApplication.app_ver
							+ "&SylenexPublicationId="
							+ SylenexApplication.testPubId;

					AddParam("un", main.testLogin);
					AddParam("pw", main.testpassword);
					AddParam("cmd", "");
					AddParam("action", "");
					AddParam("uuid", SylenexApplication.UUID);
					AddParam("isfullpdf", "1");
					AddParam("withImage", "1");
					AddParam("applicationid", "");
					AddParam("issuf", IssueId);
					AddParam("cid", CommonFunctions.cid);
					temp_url = temp_url + CommonFunctions.getCombineUrl(params);

				}
			}

			Log.i("SylenexApplication.isSample=" + SylenexApplication.isSample,
					"test345");
			// Sample builds use fixed credentials from resources; otherwise they are looked up by
			// the numeric edition id, so a non-numeric edition id throws here and ends in the
			// general error branch.
			if (SylenexApplication.isSample) {
				this.u_name = this.activity.getResources()
						.getString(R.string.sampleLogin);
				this.u_pass = this.activity.getResources().getString(
						R.string.samplePassword);
			} else {
				int editionid = Integer
						.parseInt(CommonFunctions.getEditionId(mIssueId));
				setUserNamePassword(editionid);
			}

			Log.i("u_name=" + this.u_name, "test345");

			// Resetting the list drops any parameters added in the test branch, so the POST
			// carries only the encrypted "content" field.
			this.params = new ArrayList<NameValuePair>();
			// add your data
			JSONObject returnjsonObject = createJSON(isCDN);
			
			this.encryptedContent = CommonFunctions.Encrypt(returnjsonObject.toString(), CommonFunctions.SecretKey);

			AddParam("content", this.encryptedContent);

			HttpClient httpclient = new DefaultHttpClient();
			URI uri = URI
					.create("https://content.magazine.example/5.1App/default.aspx?RequestForResourceType=PdfPageRangePlistZip&osid=2");
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(this.params));
			HttpParams httpParams = httpclient.getParams();
			// Redirects are turned off so a 302 reaches the code below, where its body is read as
			// the encrypted download URL.
			HttpClientParams.setRedirecting(httpParams, false);
			Log.i("hi", "test30");
			HttpResponse response = httpclient.execute(httppost);
			Log.i("response=" + response.getStatusLine().getStatusCode(),
					"test301=");
			// 302 means the body holds an encrypted URL; the zip is then fetched from that URL
			// with a separate GET.
			if (response.getStatusLine().getStatusCode() == 302) {
				String line = "";
				String result = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				// when response comes
				result = sb.toString();
				Log.i("result=" + result, "test 20=" + result);
				String cdnUrl = CommonFunctions.Decrypt(result,
						CommonFunctions.SecretKey);
				Log.i("cdnUrl=", "cdnUrl=" + cdnUrl);
				// check cdn
				HttpURLConnection c = (HttpURLConnection) new URL(cdnUrl)
						.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				Log.d("response code :: ", "" + c.getResponseCode());
				Log.i("c.getContent().toString()",
						":: " + c.getContent().toString());
				Log.i("c.getContentLength()", ":: " + c.getContentLength());
				// Bytes converted to megabytes, e.g. 5,242,880 / 1,048,576 = 5.0.
				fileSize = c.getContentLength() / (1024.0f * 1024.0f);
				Log.i("fileSize=" + fileSize, "fileSize");
				// Accepts a 200 reply, or a reply with no status code (-1) that still reports a
				// positive length; otherwise nothing is written and no flag is set.
				if (c.getResponseCode() == 200
						|| (c.getContentLength() > 0 && c.getResponseCode() == -1)) {
					CommonFunct.CatchLog(
							"DownloadPdf -  downloading zip started ", null);

					File filePath = new File(PATH);

					// Creates the issue folder if needed before the zip file is opened inside it.
					filePath.mkdirs();
					File outputFile = new File(filePath, mIssueId
							+ "__To__WithImageFullPDF.zip");

					FileOutputStream fos = new FileOutputStream(outputFile);

					InputStream is = c.getInputStream();

					int total = c.getContentLength();

					byte[] buffer = new byte[16384];
					int len1 = 0;
					while ((len1 = is.read(buffer)) != -1) {
						progressStatus += len1;
						// Progress is scaled to 0..80 of the bar, e.g. 5,000,000 of 10,000,000
						// bytes gives 40.
						publishProgress((int) ((progressStatus * 80) / total));
						fos.write(buffer, 0, len1);
					}
					fos.close();
					is.close();
					CommonFunct.CatchLog(
							"DownloadPdf -  downloading zip completed ", null);

					// The path rebuilt here names the same file just written, so unzipFile reads
					// the downloaded zip.
					zipPath = PATH + "/" + mIssueId
							+ "__To__WithImageFullPDF.zip";
					String unzipLocation = PATH;
					unzipFile(zipPath, unzipLocation, mIssueId, issuePlistParser);
				}
				Log.d("zip download ", "complete");

			} else if (response.getStatusLine().getStatusCode() == 200) {

				CommonFunct.CatchLog(
						"DownloadPdf -  downloading zip started ", null);

				File filePath = new File(PATH);

				filePath.mkdirs();
				File outputFile = new File(filePath, mIssueId
						+ "__To__WithImageFullPDF.zip");

				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = response.getEntity().getContent();

				// The entity length is cast to int; it is the divisor of the progress formula
				// below.
				int total = (int) response.getEntity().getContentLength();

				byte[] buffer = new byte[16384];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					progressStatus += len1;
					publishProgress((int) ((progressStatus * 80) / total));
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();
				CommonFunct.CatchLog(
						"DownloadPdf -  downloading zip completed ", null);

				zipPath = PATH + "/" + mIssueId
						+ "__To__WithImageFullPDF.zip";
				String unzipLocation = PATH;
				unzipFile(zipPath, unzipLocation, mIssueId, issuePlistParser);
				Log.d("zip download ", "complete");
			}else if ((response.getStatusLine().getStatusCode() == 204)) {
				// zip cannot be downloaded
			} else {
				// Any other status counts as a server error: the partial folder and its database
				// rows are removed and the progress is zeroed.
				CommonFunct.CatchLog(
						"DownloadPdf -  Server not responding ", null);
				deleteIssueFolder(mIssueId);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mServerError = true;
				DownloadListActivity.down.progress = 0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			}

		} catch (UnknownHostException ue) {
			CommonFunct.CatchLog("DownloadPdf -  UnknownHostException ", ue);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mInternetError = true;
			deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		} catch (SocketException se) {
			CommonFunct.CatchLog("DownloadPdf -  SocketException ", se);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mInternetError = true;
			deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		} catch (Exception e) {
			e.printStackTrace();
			// When free memory is under 2048 the failure is flagged as a memory error, otherwise
			// as a general error; either way the partial issue is removed.
			if (CommonFunctions.checkFreeMemory() < 2048) {

				CommonFunct.CatchLog("DownloadPdf -  Exception - memory Issue",
						e);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError = true;
			} else {
				CommonFunct.CatchLog(
						"DownloadPdf -  Global Exception", e);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError = true;
			}
			deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}

		// Logged on every path, including after a caught failure.
		CommonFunct
				.CatchLog(
						"createAndUnzipIssue DownloadPdf -  completed",
						null);

	}

	/**
	 * Takes the first user that owns the edition and decrypts the stored name and password. With
	 * no matching row the empty strings are decrypted; if anything throws, the saved preference
	 * values are used instead.
	 */
	private void setUserNamePassword(int editionid) {
		SQLiteDatabase db = null;
		Cursor c = null;
		String uname = "", upass = "";
		try {
			db = SylenexApplication.openDatabase();
			String query = "select User.UserName, User.MyWords from UserIssue inner join User on UserIssue.ConsumerId== User.ConsumerId where EditionId='"
					+ editionid + "' limit 1";

			c = db.rawQuery(query, null);
			Log.i("c.getCount()=" + c.getCount(), "test786");
			if (c.getCount() >= 1) {
				while (c.moveToNext()) {
					uname = c.getString(0);
					upass = c.getString(1);

				}
			}

			Log.i("uname=" + uname, "test786");

			this.u_name = CommonFunctions.Decrypt(uname,
					CommonFunctions.SecretKey);
			this.u_pass = CommonFunctions.Decrypt(upass,
					CommonFunctions.SecretKey);

			Log.i("u_name=" + this.u_name, "test786");
			Log.i("u_name=" + this.u_name, "test786");
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to the stored credentials
			this.u_name = mPreferences.getString("UserName", "");
			this.u_pass = mPreferences.getString("PassWord", "");
		}

		// Cursor and database are closed after the try so they are released whether or not the
		// lookup failed.
		if (c != null)
			c.close();
		SylenexApplication.closeDatabase(db);
	}

	/**
	 * Returns the Path of the last ServerSetting row with the given Type, or null when there is
	 * none.
	 */
	public String getServerAddress(int Type) {
		String Servername = null;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		String rawSearchQuery = "select Path from ServerSetting where Type="
				+ Type;
		Cursor cr = db.rawQuery(rawSearchQuery, null);
		while (cr.moveToNext()) {

			Servername = cr.getString(0);
		}
		return Servername;
	}

	/**
	 * Deletes the issue folder under installationPath/pub_id/Pages and clears its rows from the
	 * copy, page title and link tables (and PdfIssueInfo when that table exists), then marks the
	 * issue as not downloaded. When the folder does not exist the database is left untouched.
	 * Errors are only logged.
	 */
	public static void deleteIssueFolder(String folderName) {
		String folderPath = folderName;
		try {
			File dir = new File(SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/"
					+ folderPath);
			if (dir.exists()) {
				SQLiteDatabase db = SylenexApplication.openDatabase();
				CommonFunctions.deleteDir(dir);
				String where = "IssueFolderPath = ?";
				String[] whereArgs = { folderPath };
				db.delete("IssueCopy", where, whereArgs);
				db.delete("PageTitle", where, whereArgs);
				db.delete("LinkInfo", where, whereArgs);
				if (CommonFunctions.isTableExists(db, "PdfIssueInfo")) {
					db.delete("PdfIssueInfo", where, whereArgs);

				}

				String updateQuery = "update IssueInfo set Isdownloaded = 0 where IssueFolderPath=?";
				db.execSQL(updateQuery, new Object[] { folderPath });
				SylenexApplication.closeDatabase(db);

			}
		} catch (Exception e) {
			main.CommonFunctions.CatchLog(
					"DownloadPdf error in deleteIssueFolder", e);
		}
	}

	/**
	 * Takes a screen-dim wake lock so the device stays awake during the download; onPostExecute
	 * releases it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			CommonFunct.CatchLog("came onPreExecute satrt",
					null);
			PowerManager powerManager = (PowerManager) activity
					.getApplicationContext().getSystemService(
							Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "running");
			wakeLock.acquire();

			CommonFunct.CatchLog("came onPreExecute end",
					null);
		} catch (Exception e) {
			CommonFunct.CatchLog(
					"DownloadPdf error in onPreExecute", e);
		}
	}

	
	/**
	 * Runs on the UI thread; the row for the current queue index is null when it is not on screen,
	 * in which case only progressValue is updated.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
		progressValue = values[0];
		DownloadAdapter.ViewHolder row = DownloadListActivity.row(DownloadListActivity.app.getCurrDownload().downloads);
		if (row != null) {
			row.progressbar.setProgress(progressValue);
			row.fileSize.setText("" + fileSize + "MB");
		}
	}

	/**
	 * Reads the current item's flags set in the background step. On success it refreshes the
	 * delete list and shelf grid, decrements downloadCount, advances the downloads index and
	 * starts the next queued issue; on any error it only refreshes the download list, so the queue
	 * stops at the failed item.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPostExecute(String b) {
		try {
			CommonFunct.CatchLog("DownloadPdf onPostExecute strat",
					null);

			// mComplete is set only by unzipFile after parsing and the database update succeeded.
			if (DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mComplete) {

				DeleteList.data.removeAllElements();

				SylenexGridActivity.deleteList.searchDownloadedBooks();
				DeleteList.adapter.notifyDataSetChanged();

				BooksAdapter adapter = new BooksAdapter(
						mShelvesActivity);
				SylenexGridActivity.grid.setAdapter(adapter);

				DownloadListActivity.down.progress = 0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);

				DownloadListActivity.data = DownloadListActivity.app.getCurrDownload().data;
				SylenexGridActivity.downloadList.updateAdapter(DownloadListActivity.data);

				DownloadListActivity.down.downloadCount = DownloadListActivity.down.downloadCount - 1;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);

				// Advancing the index makes the next queue entry the current one for all code that
				// reads data at down.downloads.
				DownloadListActivity.down.downloads = DownloadListActivity.down.downloads + 1;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
				progressValue = 0;
				progressStatus = 0;

				if (DownloadListActivity.app.getCurrDownload().downloadCount > 0) {
					SylenexGridActivity.QueueHolder q = DownloadListActivity.app.getCurrDownload().data
							.get(DownloadListActivity.app.getCurrDownload().downloads);
					
					// Marks the next item active before its task starts so the list shows it as in
					// progress.
					DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mIsActive = true;
					DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
					
					String PATH = SylenexApplication.installationPath + "/"
							+ SylenexApplication.pub_id + "/Pages/"
							+ q.mIssueFolderName;

					DownloadPdf dpf = new DownloadPdf(
								activity, q.mIssueFolderName, PATH,
								q.mIssueThumbId, q.mIssueTitle);
					 // Up to API 10 execute already runs tasks in parallel; later versions run
					 // execute serially, so the thread pool executor is named explicitly.
					 if(AndroidVersion.VERSION <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					 // The third parameter "1" is the isCDN flag sent in the request.
					 dpf.execute(new String[] { q.mIssueFolderName, PATH, "1" });
					 } else {
						 dpf.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[] { q.mIssueFolderName, PATH, "1" });
					 } // isCdn
					
				} else {
					// No items left, so the counter is pinned at zero.
					DownloadListActivity.down.downloadCount = 0;
					DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
				}
			} else if (DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError ||
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mInternetError ||
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError) {
				DownloadListActivity.data = DownloadListActivity.app.getCurrDownload().data;

				progressValue = 0;
				progressStatus = 0;
				SylenexGridActivity.downloadList.updateAdapter(DownloadListActivity.data);
			} else if (DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mServerError || 
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mZipError || 
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError) {
				DownloadListActivity.data = DownloadListActivity.app.getCurrDownload().data;

				progressValue = 0;
				progressStatus = 0;
				SylenexGridActivity.downloadList.updateAdapter(DownloadListActivity.data);
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			}
			// Reached on every branch, including the 204 case where no flag was set.
			wakeLock.release();
			CommonFunct.CatchLog("DownloadPdf onPostExecute end",
					null);
		} catch (Exception e) {
			CommonFunct.CatchLog(
					"DownloadPdf error in onPostExecute", e);
		}
	}

	/**
	 * params must already be created, which createAndUnzipIssue does before any call.
	 */
	public void AddParam(String name, String value) {

		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Checks every entry before extracting anything, then extracts, deletes the zip and parses the
	 * plists. The issue is marked complete only when parsing leaves mParseError unset; a zip
	 * failure sets mZipError, other failures set memory or general errors, and every failure
	 * removes the issue folder.
	 */
	private void unzipFile(String zipFilePath, String unzipLocation,
			String IssueId, ParseIssuePlists pip) {
		try {

			ZipFile zipFile = new ZipFile(zipFilePath);

			// Encrypted archives are opened with a fixed password built into the code.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword("ewlNAcn7QI9mySVePG"
						+ "0gIjQyMTk5NjcyNiI7Cgkib3JpZ2luY"
						+ "WwtdHJhbnNhY3Rpb24taWQiID0gIj"
						+ "EwMDAwMDAwMDE2Mjk1MTIiOwoJInB"
						+ "1cmNoYXNlLWRhdG");
			}
			File baseDir = new File(unzipLocation).getCanonicalFile();
			String basePath = baseDir.getPath();
			// The trailing separator stops a sibling folder from passing the prefix test, e.g.
			// base ".../Pages/12/" does not match ".../Pages/123/x".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// An entry such as "../x" resolves to the parent of the base folder, fails the prefix
			// test and aborts the whole extraction with a ZipException before any file is written.
			for (Object header : zipFile.getFileHeaders()) {
				String entryName = ((FileHeader) header).getFileName();
				File target = new File(baseDir, entryName).getCanonicalFile();
				if (!target.equals(baseDir)
						&& !target.getPath().startsWith(basePath)) {
					throw new ZipException("Entry outside extraction folder: "
							+ entryName);
				}
			}
			zipFile.extractAll(unzipLocation);

			Log.d("Unzip ", "complete");
			// The zip is removed once extracted, so only the unpacked files stay in the issue
			// folder.
			File del = new File(zipFilePath);
			if (del.exists()) {
				del.delete();
			}

			main.CommonFunctions.CatchLog(
					"DecompressPdf -  zip file deleted ", null);

			// The parser is expected to set mParseError on the current queue item, which is
			// checked right after.
			pip.checkAndParsePlistFiles();
			if (!DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError) {
				main.CommonFunctions
						.CatchLog(
								"DecompressPdf -  Downloading issue completed ready to read ",
								null);

				updateDatabase();
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mComplete = true;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
				// The empty marker file is created only after the database update, so its presence
				// means the issue finished this whole path.
				File completeFlagFile = new File(unzipLocation, "completeFlag.txt");
				completeFlagFile.createNewFile();

			} 
			
			// Checked separately from the success branch, so a parse error always removes the
			// folder and zeroes progress.
			if (DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError) {

				main.CommonFunctions
						.CatchLog(
								"DecompressPdf -  Error in parsing ",
								null);
				deleteIssueFolder(IssueId);
				DownloadListActivity.down.progress = 0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);

			}
		} catch (ZipException ze) {
			Log.i("ZipException", "ZipException");
			main.CommonFunctions
					.CatchLog(
							"DecompressPdf -  Error in ZipException ",
							ze);
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mZipError = true;
			deleteIssueFolder(IssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		} catch (Exception e) {

			Log.i("Exception", "Exception");
			Log.d("log_tag 1", "Error: " + e);

			if (CommonFunctions.checkFreeMemory() < 2048) {

				main.CommonFunctions
						.CatchLog(
								"DecompressPdf -  Exception  -  memory issue ",
								e);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError = true;
			} else {
				main.CommonFunctions
						.CatchLog(
								"DecompressPdf -  global Exception",
								e);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError = true;
			}
			deleteIssueFolder(IssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}

	}

	/**
	 * Marks the issue downloaded with today's date. Failures are only logged, so the caller still
	 * marks the download complete.
	 */
	private void updateDatabase() {


		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			Cursor c;
			Calendar currentDate = Calendar.getInstance();
			int month = currentDate.get(Calendar.MONTH);
			int year = currentDate.get(Calendar.YEAR) - 1900;
			int day = currentDate.get(Calendar.DAY_OF_MONTH);
			// The deprecated java.sql.Date constructor takes the year minus 1900 and a zero-based
			// month, which is why the year is offset and MONTH is passed as is; toString gives
			// yyyy-mm-dd.
			java.sql.Date downloadDate = new java.sql.Date(year, month, day);

			String updateQuery = "update IssueInfo set Isdownloaded = 1, DownloadDate=? where IssueFolderPath=?";
			db.execSQL(updateQuery, new Object[] { downloadDate.toString(), IssueId });



            // Test builds also copy the thumbnail prefix, table-of-contents value and page count
            // into IssueInfo.
            if(SylenexApplication.isTestingFramework.equals("yes")){
                String fileNameStr=getFileNameStr(IssueId);
                Log.i("ss="+fileNameStr,"test15");
                String query1="SELECT * FROM PdfIssueInfo where IssueFolderPath=?";
                c=db.rawQuery(query1,new String[] { IssueId });
                int toc=0,NOP=0;
                while (c.moveToNext()) {

                    // Columns 4 and 5 of PdfIssueInfo are read as toc and page count; the last
                    // matching row wins, and both stay 0 when there is none.
                    toc= Integer.parseInt(c.getString(4));
                    NOP= Integer.parseInt(c.getString(5));

                }

                Log.i("toc="+toc+" NOP="+NOP,"test15");
                c.close();
                String updateQuery1 = "update IssueInfo set FileNameStr =?, TOC="+toc+", NumberOfPages="+NOP+" where IssueFolderPath=?";
                db.execSQL(updateQuery1, new Object[] { fileNameStr, IssueId });


            }
            SylenexApplication.closeDatabase(db);


		} catch (Exception e) {
			main.CommonFunctions.CatchLog(
					"DecompressPdf -  Exception in updateDatabase", e);
		}

	}

    /**
     * Returns the first two underscore-separated parts of a .jpg name in the issue's thumb folder,
     * with trailing underscores, e.g. "abc_12_3.jpg" gives "abc_12_". Only the first two directory
     * entries are examined and the last .jpg among them is used; an empty string is returned when
     * the folder does not exist.
     */
    private String getFileNameStr(String mIssueFolderName) {
        String file_name="",act_file_name="", pdfPath =SylenexApplication.installationPath + "/Pages/"+mIssueFolderName+"/thumb/", ThumbsUrl_name = "";

        File f1 = new File(pdfPath);
        if (f1.isDirectory()) {
            File f = new File(pdfPath);

            File[] children = f.listFiles();
            for(int i=0;i<2;i++) {

                if(children[i].getName().contains(".jpg")) {
                    file_name=children[i].getAbsolutePath();
                    act_file_name=children[i].getName();
                }

            }
            Log.i("File name::"+file_name,"actual_path :: "+pdfPath);

            ThumbsUrl_name=act_file_name.split("_")[0]+"_"+act_file_name.split("_")[1]+"_";
            main.CommonFunctions.CatchLog("1="+file_name, null);
            main.CommonFunctions.CatchLog("2="+act_file_name, null);
            return ThumbsUrl_name;
        }
        return ThumbsUrl_name;
    }

}
