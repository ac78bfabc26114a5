/*
 * Runs the first-install download as a background task. It posts an encrypted JSON request,
 * streams the returned zip into the install folder while driving a 0–100 progress dialog, unpacks
 * the zip, deletes the archive and leaves an InstallFlag.txt marker. The DownloadCover object held
 * by the application gates the work: doInBackground runs only while firstInstallation is true, and
 * onPostExecute reads the same flag to decide whether to dismiss the dialog, report errors and
 * upgrade an older database. Control always moves on to validateUser afterwards, and
 * addBlankRecords later pads IssueInfo when addEmpty was set here.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;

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

/**
 * The task takes String inputs (the new-installation value and the install path), publishes
 * Integer percentages from 0 to 100, and always returns a null String.
 */
public class AppDownloader extends AsyncTask< String, Integer, String>
{
 Activity at;
 String PATH;
 AppDownloader dcp;
 public SharedPreferences mPreferences;

 private final Context mContext;
 /**
  * Holds the last percentage handed to the dialog; it is static, so every instance shares it.
  */
 public static int progressValue = 0;
 /**
  * Counts bytes read so far. It is a long, so progressStatus * 80 cannot overflow int on large
  * downloads.
  */
 public static long progressStatus = 0;
 String enc,content;
 SQLiteDatabase db;  
 private ArrayList<NameValuePair> params;
 /**
  * Set by any response other than 200 or 204, or by any exception; onPostExecute reads it to show
  * the error toast.
  */
 boolean errorFlag;
 int responseCode = 0;
 boolean loadBehind = false;
 String prevUpdate = "";
 String cmd = "";
 public static String newInstallationUpdate;
 public static boolean unzipErr,dbErr; 
 ParseIssuePlists pip;  
 String coverReqUrl;
 public static AlertDialog alert;  
 public static ProgressDialog  mProgressDialog; 
 public static String IssueId;
 public static SylenexApplication app;
 public static DownloadCoverInfo dc ;	 
 public static CommonFunctions CommonFunct;
 String TestMsg = "Step 1 - Downloading";
 public static String u_name, u_pass;
 boolean parsingFlag = false;
 /**
  * Grid capacity (columns × rows) computed by addBlankRecords, which also uses it as the number of
  * placeholder rows.
  */
 public static int maxCovers;
     
     /**
      * Stores the application, its DownloadCover and a CommonFunctions helper in static fields, so
      * later instances overwrite what earlier ones set.
      */
     public AppDownloader(Activity t,String newInstallation, String PATH) 
     {
       this.PATH=PATH;  
   	  at=t;      
   	  mContext= t;      	
   	  dcp = this;
   	  app = (SylenexApplication) t.getApplicationContext();
   	  dc = app.getDownloadCover();
   	  mPreferences = t.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
   	  errorFlag = false;  
   	  unzipErr = false;
   	CommonFunct  = new CommonFunctions(t);
   	  dbErr = false;
     }

    
	@Override
	protected String doInBackground(String... params) 
	{

		try {
			// Waits one second before any network work; an interrupt just ends the wait early.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		// params[0] is the new-installation value and params[1] the target folder; AppInstaller
		// passes "1" and its installation path.
		if(dc.firstInstallation)
		createAndUnzipCovers(params[0],params[1]);	
		
		return null;
	}
	
	
	/**
	 * Credentials and edition are sent empty and newinstallation is fixed at "1". The indented
	 * text kept in content is only logged. If a put throws, the partly filled object is still
	 * returned.
	 */
	public JSONObject createJSONForFirstInstallation()
	{		
		JSONObject covJSONObj = new JSONObject();
		
		try {
			covJSONObj.put("qmagspublicationid", ""+SylenexApplication.pub_id);
			covJSONObj.put("newinstallation", "1");
			covJSONObj.put("prevUpdate", "");
			covJSONObj.put("Action", "SinglePub");
			covJSONObj.put("iid", SylenexApplication.iid);			
			covJSONObj.put("un", "");
			covJSONObj.put("pw", "");
			covJSONObj.put("mid", "");
			covJSONObj.put("osid", ""+ SylenexApplication.devid);
			covJSONObj.put("isnewsstand", "0");
			covJSONObj.put("appid", ""+ SylenexApplication.appID);
			covJSONObj.put("oid", ""+ SylenexApplication.UUID);
			covJSONObj.put("editionid", "");
			covJSONObj.put("cmd", "NewsstandInstallation"); 
			covJSONObj.put("ver", ""+ SylenexApplication.app_ver);
			covJSONObj.put("rqid", ""+ CommonFunctions.updatereqId());
			covJSONObj.put("uuid", "");
			
			content = covJSONObj.toString(2);
			
			Log.i("content" + u_name,"CoverpagesJSON=" + content);			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return covJSONObj;
	}	
	
	public void createAndUnzipCovers(String newInstallation,String mPath) {
		try {
			
			newInstallationUpdate=newInstallation;
			Log.i("newInstallation=" + newInstallation, "newInstallation");	
			coverReqUrl="https://content.publisher.example/5.1App/default.aspx?RequestForResourceType=InstallationPlistZip&osid=2";
			PATH=mPath;
			boolean databaseFlag = false;
			File file = new File(PATH);
			
				// The flag is cleared only while the request runs; the finally block always sets
				// it back to true, whatever the outcome.
				dc.firstInstallation = false;
				app.setDownloadCover(dc);
				
				JSONObject returnjsonObject = createJSONForFirstInstallation();
				
				pip = new ParseIssuePlists(at, PATH, IssueId);

				params = new ArrayList<NameValuePair>(); 
				// The compact toString() form is encrypted, not the indented text in content.
				enc = CommonFunctions.Encrypt(returnjsonObject.toString(),CommonFunctions.SecretKey);
					
				AddParam("osid", "2");
				AddParam("content", enc);

				HttpClient httpclient = new DefaultHttpClient();
				URI uri = URI.create(coverReqUrl);
				HttpPost httppost = new HttpPost(uri);
				// The body is form-encoded with two fields, osid and content; params must be
				// created before AddParam is called.
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);

				// Check the status code returned by the server.
				responseCode = response.getStatusLine().getStatusCode();
				Log.i("responseCode=" + responseCode, "responseCode");

				// The folder is created after the response arrives but before the zip is written;
				// databaseFlag records that it had to be made fresh.
				if (!file.isDirectory()) {
					file.mkdirs();
					databaseFlag = true;
				}

				// if server is giving data
				if (response.getStatusLine().getStatusCode() == 200) {
					app.setCovers(false);
					// Download the zip file; the download fills the first 80% of the progress bar.
					File outputFile = new File(file, "CoversPlistZip.zip");
					FileOutputStream fos = new FileOutputStream(outputFile);
					InputStream is = response.getEntity().getContent();
					// When the server sends no length, getContentLength gives -1, so no progress
					// is published during the copy and the bar jumps straight to 81.
					int length = (int) response.getEntity().getContentLength();
					progressStatus = 0;
					byte[] buffer = new byte[16 * 1024];
					while (true) {
						int len = is.read(buffer);
						if (len == -1) {
							break;
						}

						progressStatus = progressStatus + len;
						if (length > 0)
							publishProgress((int) ((progressStatus * 80) / length));
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();

					CommonFunct.CatchLog("Step 5 - DownloadCoverPages - Downloading finished now extracting",null);
					
					this.TestMsg = "Downloading Completed Now Extracting";
					String zipFile = PATH + "/CoversPlistZip.zip";
					String unzipLocation = PATH;

					// Extracts into the same folder that holds the archive, so the zip has to be
					// deleted afterwards.
					unzipFile(zipFile, unzipLocation);

					CommonFunct.CatchLog("Step 8 - DownloadCoverPages - extracting Done now deleting zip file",null);
					publishProgress(81);
					File delFile = new File(PATH + "/CoversPlistZip.zip");

					delFile.delete();
					
					CommonFunct.CatchLog( "Step 9 - DownloadCoverPages - zip file deleted", null);

					// A freshly created folder only adds a log entry; no database work happens
					// here.
					if (databaseFlag) 
					{						
						CommonFunct.CatchLog("Step 10 -  DownloadCoverPages - database creation function call",null);												
					}
					
					CommonFunct.CatchLog("Step 13 - DownloadCoverPages - Adding data to DB function call",null);
					publishProgress(100); 							
					parsingFlag = true; 							
					 							
					// AppInstaller checks this marker. It is written only on a 200, so a 204 or an
					// error leads to a new request on the next launch.
					new File(PATH, "InstallFlag.txt").createNewFile();
				} else if (response.getStatusLine().getStatusCode() == 204) {
					publishProgress(100);
					parsingFlag = true;
					CommonFunct.CatchLog("DownloadCoverPages - No new data ResponseCode=204",null);
				}

				else {
					errorFlag = true;

					CommonFunct.CatchLog("DownloadCoverPages - General errorflag=" + errorFlag, null);
					
				}

		} catch (UnknownHostException u) {
			u.printStackTrace();
			errorFlag = true;

		} catch (Exception e) {
			e.printStackTrace();
			errorFlag = true;
			CommonFunct.CatchLog("DownloadCoverPages - Exception=",e);
		} finally {
			// Restoring the flag means onPostExecute takes its first-install branch even after a
			// failure.
			dc.firstInstallation = true;
			app.setDownloadCover(dc);
		}
	}
	@Override
	protected void onPreExecute() 
	{		
		super.onPreExecute();
		
		 mProgressDialog 	= new ProgressDialog(at);
		 mProgressDialog.setMessage("Installing App....");
		 mProgressDialog.setIndeterminate(false);
	     // A maximum of 100 matches the 0–100 scale used by publishProgress.
	     mProgressDialog.setMax(100);
	     mProgressDialog.setCancelable(false);
	     mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     
	     // The stored "reqId" is reset to 0 before the background request is built.
	     SharedPreferences.Editor editor = mPreferences.edit();
		 editor.putInt("reqId",0);		
		 editor.commit();  
		// The dialog appears only under the same condition that lets doInBackground download.
		if(dc.firstInstallation) mProgressDialog.show();
	}   
		
	@Override
	  protected void onProgressUpdate(Integer... values) 
	 {
	        super.onProgressUpdate(values);
	        try
	        {
	        	progressValue=values[0];
	        	mProgressDialog.setProgress(progressValue);
	        }
	        catch(Exception e)
	        {
	        	CommonFunct.CatchLog("DownloadCoverPages -onProgressUpdate Error == ",e);	
	        }
	        
	 }
	 
	 @Override
	 protected void onPostExecute(String b) 
	 {
		try
	      {
			 Log.i ("dc.firstInstallation","dc.firstInstallationkaka");
			 
			
			 // This is true here because createAndUnzipCovers restores the flag in its finally
			 // block.
			 if(dc.firstInstallation){
				 
				 mProgressDialog.dismiss();
				 if(errorFlag)
					 Toast.makeText(at.getApplicationContext(), "Error installing Application.", Toast.LENGTH_LONG).show();
				 // Setting addEmpty tells addBlankRecords to insert placeholder rows the next time
				 // it runs.
				 dc.addEmpty = true;
				 app.setDownloadCover(dc);
				
				 // The database is upgraded only when data from an older installation path is
				 // present.
				 File data_File = new File(SylenexApplication.old_installationPath + "/QmagData");
				 
				 if(data_File.exists())
			     alterTables();     
			 }
			 
		  	 // The app navigates to validateUser and closes this activity whether or not the
		  	 // install succeeded.
		  	 Intent intent = new Intent(at.getApplicationContext(), validateUser.class);
		  	 at.startActivity(intent);
			 at.finish();
	      }
	      catch(Exception e)
	      {
	    	  CommonFunct.CatchLog("DownloadCoverPages - onPostExecute Error == ",e);
	      }
	}
	
	/**
	 * Opens, or creates, the database at db_Path. Missing tables are added with IF NOT EXISTS and
	 * new columns through addColumn, so running it again does not fail.
	 */
	public void alterTables(){
		
		SQLiteDatabase db = at.openOrCreateDatabase(SylenexApplication.db_Path,SQLiteDatabase.CREATE_IF_NECESSARY,null);
		    	  
		db.execSQL("CREATE TABLE IF NOT EXISTS UserIssue (EditionId INTEGER,  PublicationId INTEGER,  ConsumerID INTEGER)");
	 	db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo (cid INTEGER,  PublicationId INTEGER,  CreatedDate DATETIME,  Email VARCHAR(50))");   
	 	addColumn(db, "ALTER TABLE Bookmarks ADD PublicationId INTEGER");
	 	addColumn(db, "ALTER TABLE IssueCopy ADD PublicationId INTEGER");
	 	addColumn(db, "ALTER TABLE PageTitle ADD PublicationId INTEGER");
    	addColumn(db, "ALTER TABLE LinkInfo ADD PublicationId INTEGER");
    	  
    	addColumn(db, "ALTER TABLE IssueInfo ADD IsviewSample VARCHAR(50)");
    	addColumn(db, "ALTER TABLE IssueInfo ADD EditionId INTEGER");
    	addColumn(db, "ALTER TABLE IssueInfo ADD PublicationId INTEGER");
    	addColumn(db, "ALTER TABLE IssueInfo ADD ProductID VARCHAR(50)");
    	addColumn(db, "ALTER TABLE IssueInfo ADD Price VARCHAR(10)");
    	addColumn(db, "ALTER TABLE IssueInfo ADD IssueType VARCHAR(10)");
    	addColumn(db, "ALTER TABLE IssueInfo ADD Width INTEGER");
    	addColumn(db, "ALTER TABLE IssueInfo ADD Height INTEGER");  
    	db.execSQL("CREATE TABLE IF NOT EXISTS PrimaryAccount (PublicationId INTEGER,  ConsumerID INTEGER,  CreatedDate DATETIME) ");
    	db.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");		
    	db.execSQL("CREATE TABLE IF NOT EXISTS DownloadErrorLog (EditionId INTEGER primary key, PublicationId INTEGER, ErrorLog VARCHAR(100), NoOfTries INTEGER, IsCDN VARCHAR(50))");
    	db.execSQL("CREATE TABLE IF NOT EXISTS WebFavourites (cid INTEGER, PublicationId INTEGER, IssueFolderPath VARCHAR(50),Link VARCHAR(500), Title VARCHAR(500), CreatedDate DATETIME)");
	 	  
    	db.close();
    	     	  
	}

	/* the column may be there already (a database made by ParseIssuePlists, or an earlier run) */
	private void addColumn(SQLiteDatabase db, String alter){
		try {
			// Adding a column that already exists makes SQLite throw; the error is logged and the
			// upgrade moves on to the next statement.
			db.execSQL(alter);
		} catch (SQLiteException e) {
			Log.i("alterTables", e.getMessage());
		}
	}


	
	public void addBlankRecords(){
		
		CommonFunct.CatchLog(				
				"DownloadCoverPages - addBlankRecords stated", null);
		
		// Uses the raw display size of the current orientation to size the cover grid.
		float screenWidth = at.getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = at.getWindowManager().getDefaultDisplay().getHeight();
		
		// On API levels above Honeycomb, 48 is added to the height before the grid is computed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
			screenHeight = screenHeight + 48;
		
	int numberOfColumns = 0;
	int numberOfRows = 0;
	
	
	 // In landscape the wider side sets the columns; in portrait the axes are swapped, so the grid
	 // is always laid out along the longer side.
	 if (screenWidth >= screenHeight) {
		 numberOfColumns = Math.round(screenWidth/main.divFactor);
		 numberOfRows  = Math.round(screenHeight/(main.coverHeight+main.labelWidth+main.topPadding));
	 }
		 
	 else {
		
		 numberOfColumns = Math.round(screenHeight/main.divFactor);
		 numberOfRows = Math.round(screenWidth/(main.coverHeight+main.labelWidth+main.topPadding));
	 	 }

	 
	 maxCovers = numberOfColumns * numberOfRows;
	
	 // Rows are inserted only once per addEmpty request; the flag is cleared and saved back
	 // afterwards.
	 if(dc.addEmpty)
	 {
	 
		 SQLiteDatabase db = SylenexApplication.openDatabase();

		 		// Runs the same fixed insert maxCovers times, each creating an 'Empty' row with
		 		// cover 'thumb_blank'.
		 		for(int i=0; i < maxCovers; i++) 	
		 		{
		 			db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values('','Empty','','thumb_blank',0,0,'','',0,'false',0,0,'','','','','')");

		 		}
		 		
		 		SylenexApplication.closeDatabase(db);
		 		
		 		dc.addEmpty = false;
		 		
		 		app.setDownloadCover(dc);
	 }
	 
	CommonFunct.CatchLog(				
				"DownloadCoverPages - addBlankRecords ended", null);
	
	
	}
	
	public void AddParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name,value));
	}
	
	/**
	 * Returns null when the location is missing or not a directory. Otherwise the array has one
	 * slot per entry, holding the absolute path for names containing ".jpg" and null for the rest.
	 */
	public String[] StoreFileNames(String unzipLocation)
	{
       
        String[] fileName = null;
		
		File f = new File(unzipLocation);
		
		if (f.exists() && f.isDirectory() ) {
 
			File[] files = f.listFiles();
			fileName = new String[files.length];
			
			 
	        for(int i = 0; i < files.length; i++)
	        {
	            if(files[i].getName().contains(".jpg"))
		        	fileName[i]= files[i].getAbsolutePath();
	        }
		}
		
		return fileName;
	}

	
	/**
	 * Delegates extraction to DecompressCovers, which runs on the calling background thread.
	 */
	private void unzipFile(String zipFile, String unzipLocation)
	{
        DecompressCovers d = new DecompressCovers(zipFile, unzipLocation);
        d.unzip();
	}

}
