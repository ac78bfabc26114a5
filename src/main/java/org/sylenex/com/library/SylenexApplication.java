/*
 * Sets process-wide static paths, identity and settings that the rest of the app reads directly,
 * and keeps per-process shared objects that any activity reaches through getApplicationContext().
 * attachBaseContext runs before any provider or activity exists, so db_Path and the other paths
 * are ready when they are first used. Database access goes through openDatabase and closeDatabase,
 * and each call opens a separate connection. The getters create the shared objects on first use,
 * so callers always get a non-null instance; the setters replace them.
 */
package org.sylenex.com.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.wbtech.ums.common.CommonUtil;

import java.io.File;

import org.sylenex.com.library.core.DownloadCoverInfo;
import org.sylenex.com.library.core.DownloadInfo;
import org.sylenex.com.library.core.SearchInfo;
import org.sylenex.com.library.store.StoreCoverInfo;

/**
 * The application object (named in the manifest). It holds the app-wide settings, the storage
 * paths and the state that outlives a single screen: the download queue, the last search, the
 * cover and store download guards.
 */
public class SylenexApplication extends Application {

	/**
	 * Settings. A run may set them before the app starts; they are compared with equals, so they
	 * must not be null.
	 */
	public static String isTestingFramework = "no";
	public static String isAnalytics = "false";
	public static String isFreeLogin = "false";

	/**
	 * Authority of provider.BooksProvider; the manifest declares the provider with exactly this.
	 * BooksProvider reads both values when its class is loaded.
	 */
	public static final String content_authority = "org.sylenex.com.library.provider.BooksProvider";
	public static final String content_uriPkgName = "Qmag";

	/**
	 * Storage paths and identity, set in attachBaseContext: content providers are created after it
	 * and before onCreate, and BooksProvider reads db_Path when its class is loaded.
	 * old_installationPath is the older root (Pages/, covers/ and the database file QmagData sit
	 * directly in it); installationPath is the current root, which keeps the issues under
	 * <pub_id>/Pages and <pub_id>/covers.
	 */
	public static String pub_id;
	public static String installationPath;
	public static String old_installationPath;
	public static String db_Path;
	public static String pkg_Name;
	public static String app_ver;
	public static String appID;
	public static String UUID;
	// Sent as "iid" in every request. Nothing in the code gives it a value, so it goes empty.
	public static String iid = "";
	// Sent as "osid": 2 is Android, as in the fixed "osid=2" of the request URLs.
	public static int devid = 2;
	// Only compared in an empty branch of HelpList.
	public static float deviceType;

	/**
	 * Runtime flags read elsewhere in the app; showHelpScreen makes the shelf's onCreate start
	 * LibraryHelp.
	 */
	public static boolean isSample = false;
	public static boolean isSampleVisited = false;
	public static boolean showHelpScreen = false;
	public static String testPubId = "";
	public static String ErrorLog = "false";

	/**
	 * Per-process shared state. Each getter below creates its object on first use, so setting one
	 * to null makes the next get return a fresh instance.
	 */
	private DownloadInfo currDownload;
	private SearchInfo searchInfo;
	private DownloadCoverInfo downloadCover;
	private StoreCoverInfo currStoreInfo;
	// true until a cover list has been downloaded or an earlier update found in this process.
	private boolean covers = true;
	private long prevTime;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// getExternalFilesDir returns null when external storage is not available, and then
		// everything goes under the internal files directory.
		File root = base.getExternalFilesDir(null);
		if (root == null)
			root = base.getFilesDir();

		pub_id = base.getResources().getString(R.string.pubId);
		// Example: with root /data/files and pub_id P, old_installationPath is /data/files/Qmag,
		// installationPath is /data/files/Qmag/P and db_Path is /data/files/Qmag/QmagData.
		old_installationPath = root.getAbsolutePath() + "/Qmag";
		installationPath = old_installationPath + "/" + pub_id;
		db_Path = old_installationPath + "/QmagData";

		pkg_Name = base.getPackageName();
		appID = pkg_Name;
		app_ver = CommonUtil.getCurVersion(base);

		// One id per installation, kept across starts.
		SharedPreferences prefs = base.getSharedPreferences("SylenexApplication", Context.MODE_PRIVATE);
		// An empty stored value means none has been saved yet. commit writes synchronously, so the
		// id is on disk before any provider or activity reads UUID.
		UUID = prefs.getString("UUID", "");
		if (UUID.equals("")) {
			UUID = java.util.UUID.randomUUID().toString();
			prefs.edit().putString("UUID", UUID).commit();
		}
	}

	/**
	 * Opens a new read/write connection to db_Path; the caller closes it. Returns null while the
	 * database file does not exist yet (ParseIssuePlists.createDatabase creates it).
	 */
	public static SQLiteDatabase openDatabase() {
		// Checked first because opening a missing file with OPEN_READWRITE and no CREATE flag
		// throws instead of creating it.
		if (!new File(db_Path).exists())
			return null;
		// Each call opens its own connection; callers such as getYears and isDownloaded close it
		// through closeDatabase.
		return SQLiteDatabase.openDatabase(db_Path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static void closeDatabase(SQLiteDatabase db) {
		// Accepts the null that openDatabase returns and connections that are already closed, so
		// callers can call it without checking.
		if (db != null && db.isOpen())
			db.close();
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
	 */
	public static int getDeviceOrientation(Context act) {
		return act.getResources().getConfiguration().orientation;
	}

	public DownloadInfo getCurrDownload() {
		if (currDownload == null)
			currDownload = new DownloadInfo();
		return currDownload;
	}

	public void setCurrDownload(DownloadInfo down) {
		currDownload = down;
	}

	public SearchInfo getSearchInfo() {
		if (searchInfo == null)
			searchInfo = new SearchInfo();
		return searchInfo;
	}

	public void setSearchInfo(SearchInfo info) {
		searchInfo = info;
	}

	public DownloadCoverInfo getDownloadCover() {
		if (downloadCover == null)
			downloadCover = new DownloadCoverInfo();
		return downloadCover;
	}

	public void setDownloadCover(DownloadCoverInfo dc) {
		downloadCover = dc;
	}

	public boolean getCovers() {
		return covers;
	}

	public void setCovers(boolean covers) {
		this.covers = covers;
	}

	public StoreCoverInfo getCurrStoreInfo() {
		if (currStoreInfo == null)
			currStoreInfo = new StoreCoverInfo(this);
		return currStoreInfo;
	}

	public void setCurrStoreInfo(StoreCoverInfo info) {
		currStoreInfo = info;
	}

	/**
	 * Time of the last store catalogue download (System.currentTimeMillis).
	 */
	public void setPrevTime(long time) {
		prevTime = time;
	}
}
