/*
 * Downloads the store's cover bundle in the background while a progress dialog shows, then opens
 * the store grid. The request is a JSON object carrying the stored user credentials. It is
 * encrypted and posted as the form field content. A 200 reply is streamed to StoreCovers.zip,
 * unpacked into covers, and parsed into the database through ParseIssuePlists. Finally
 * covers/Flag.txt is written as a marker. Work runs only while the shared
 * StoreCoverInfo.firstInstallation is true, and errorFlag, set on the worker thread, decides in
 * onPostExecute whether the grid opens, the user is warned, or both.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.core.ParseIssuePlists;
import org.sylenex.com.library.core.main;

public class DownloadStoreData  extends AsyncTask<String, Integer, String>
{
	/**
	 * Bytes read so far, summed across reads to scale the progress bar.
	 */
	long progressStatus = 0;
	/**
	 * Static so LaunchStoreActivity.onStop can dismiss it; it is created in onPreExecute, so every
	 * method that dismisses or updates it needs that to have run.
	 */
	public static ProgressDialog mProgressDialog;
	/**
	 * Last percentage published, 0 to 100; reset together with progressStatus when the store is
	 * wiped.
	 */
	public static int progressValue = 0;
	ParseIssuePlists pip;
	SQLiteDatabase db;
	DownloadStoreData dcp;
	Activity activity;
	Context mContext;
	StoreCoverInfo store_info;
	ArrayList<NameValuePair> params;
	/**
	 * Set on the worker thread for any status other than 200 or 204 and for any exception;
	 * AsyncTask makes the value visible to onPostExecute.
	 */
	boolean errorFlag;
	SharedPreferences mPreferences;
	SylenexApplication app;
	String u_name;
	String u_pass;
	int responseCode = 0;
	String content = "";
	String enc;
	String PATH;
	String IssueId;
	AlertDialog alert;

	/**
	 * Number of cover cells that fit on one screen, computed in addBlankRecords.
	 */
	int maxCovers;
	/**
	 * The activity serves as both UI parent and Context, and its application must be a
	 * SylenexApplication. That application's current StoreCoverInfo is shared and written back in
	 * createAndUnzipCovers.
	 */
	public DownloadStoreData(Activity t, String PATH)
	{
		this.PATH = PATH;
		activity = t;
		mContext = t;
		dcp = this;
		app=((SylenexApplication)t.getApplicationContext());
		store_info=app.getCurrStoreInfo();
		// These preferences supply UserName and PassWord when the request is built.
		mPreferences = t.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		errorFlag = false;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			// A one-second pause before the request; an interrupt just ends the wait early.
			Thread.sleep(1000);
		} catch (InterruptedException e){
		}
		Log.i("store_info.firstInstallation", "=="+store_info.firstInstallation);
		// When firstInstallation is false nothing runs and errorFlag stays false, so onPostExecute
		// does nothing; the return value is never used.
		if(store_info.firstInstallation){
			createAndUnzipCovers();
		}
		return null;
	}

	/**
	 * Fills fixed keys from static SylenexApplication fields and from u_name and u_pass, so it
	 * must run after createAndUnzipCovers has read those. A JSONException is only printed, and the
	 * partly filled object is still returned.
	 */
	public JSONObject createJSON()
	{
		JSONObject parent = new JSONObject();

		try 
		{
			// add the pubid
			parent.put("qmagspublicationid", ""+SylenexApplication.pub_id);

			// add the issue id
			parent.put("iid", SylenexApplication.iid);

			// add the user array
			JSONArray userArray = new JSONArray();
			{
				JSONObject user = new JSONObject();
				// Prefixing with an empty string sends a null field as the text null instead of
				// dropping the key.
				user.put("nun", ""+u_name);
				user.put("npw", ""+u_pass);
				userArray.put(user);
			}
			parent.put("unlist", userArray);

			parent.put("RequestForResourceType", "InAppPurchaseStore");
			
			// add the mid
			parent.put("mid","");
			
			// add issue folder path
			parent.put("issuf","");

			parent.put("action", "StoreCovers");
			// osid (fixed)
			parent.put("osid", "2");

			// not newsstand (fixed)
			parent.put("isnewsstand", "0");

			// add the Application ID
			parent.put("appid",""+SylenexApplication.appID);

			// add unique ID
			parent.put("oid",""+SylenexApplication.UUID);

			parent.put("ver", ""+SylenexApplication.app_ver);
			// add the request ID
			parent.put("rqid", ""+CommonFunctions.updatereqId());
			parent.put("cmd", "StoreCovers");

			parent.put("uuid", "");
			// login type (fixed)
			parent.put("ut", "1");
			
			// toString(2) indents by two spaces; this copy stays in content, while the caller
			// encrypts the compact jsonobject.toString().
			content=parent.toString(2);
			Log.i("content", "CoverpagesJSON created");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return parent;

	}


	/**
	 * Runs on the worker thread. It reads the credentials, sends the encrypted request and handles
	 * the reply by status. It then writes the shared firstInstallation flag back for
	 * onPostExecute.
	 */
	public void createAndUnzipCovers()
	{
		try 
		{
			IssueId = "";
			// Missing preferences give empty strings, so the request is still sent.
			u_name = mPreferences.getString("UserName", "");
			u_pass = mPreferences.getString("PassWord", "");
			
			pip = new ParseIssuePlists(activity, PATH, IssueId);
			File file = new File(PATH);

			// firstInstallation is set false to avoid multiple calls of this task.
			store_info.firstInstallation=false;
			app.setCurrStoreInfo(store_info);

			JSONObject jsonobject=new JSONObject();

			jsonobject=createJSON();

			params = new ArrayList<NameValuePair>();

			// The whole JSON text is encrypted and sent as the single form field content.
			enc = CommonFunctions.Encrypt(jsonobject.toString(), CommonFunctions.SecretKey);

			AddParam("content", enc);

			HttpClient httpclient = new DefaultHttpClient(); 
			URI url = URI.create("https://content.magazine-host.example/5.1App/default.aspx?RequestForResourceType=InAppPurchaseStore");

			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params));

			HttpResponse response = httpclient.execute(httppost);
			responseCode=response.getStatusLine().getStatusCode();
			Log.i("responseCode="+responseCode, "responseCode");
			
			// The folder is made whatever the status, so it exists before the zip is written.
			if (!file.isDirectory()) 
			{
				Log.i("file path", "::"+file.getPath());
				file.mkdirs();
			}
	
			// A 200 reply carries the zip. A 204 reply only fills the bar to 100 and counts as
			// success. Any other status sets errorFlag.
			if(response.getStatusLine().getStatusCode() == 200)
    		{
				File outputFile = null;

				outputFile = new File(file, "StoreCovers.zip");

				Log.i("outputFile="+outputFile.getPath(), "::outputFile.exists()="+outputFile.exists());
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = response.getEntity().getContent();
				int total_size = (int) response.getEntity().getContentLength();

				byte[] buffer = new byte[16384];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) 
				{
					progressStatus += len1;
					// Update the progress bar
					publishProgress ((int) ((progressStatus * 80) / total_size));
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();
				String zipFile = PATH+"/StoreCovers.zip";
				String unzipLocation = PATH+"/covers";
				// The steps run in order: unzip, delete the zip, update the store table, then
				// parse the plists from covers. Flag.txt is made last, so it only exists once
				// every step has finished without an exception.
				unzipFile(zipFile, unzipLocation);
				File f = new File(PATH+"/StoreCovers.zip");
				f.delete();
				
				pip.updateDBForStore();

				pip.parseStorePlist(PATH+"/covers");

				new File(PATH+"/covers","Flag.txt").createNewFile();
    		}
    		else if (response.getStatusLine().getStatusCode() == 204)
    			publishProgress (100);
    		else
    			errorFlag = true;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			new File(PATH+"/Covers/Flag.txt");

			errorFlag = true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			errorFlag = true;
		}
		Log.i("errorFlag", ":: "+errorFlag);
		// Restored to true so onPostExecute's firstInstallation check passes; the false set above
		// only holds while the download runs.
		store_info.firstInstallation=true;
		app.setCurrStoreInfo(store_info);
	}

	/**
	 * Called from onPostExecute on error. If covers/Flag.txt remains from an earlier full download
	 * it only logs, and the stored store is kept. Otherwise it resets progress, deletes
	 * installationPath/Store and dismisses the dialog. It then shows a non-cancelable alert whose
	 * Ok finishes the activity.
	 */
	public void CleanAndDownloadAgain()
	{
		String path = SylenexApplication.installationPath;

		File f = new File(PATH+"/covers/Flag.txt");

		if(f.exists())
		{
			Log.i("came in", "safe error");
		}
		else
		{
			progressValue = 0;
			progressStatus = 0;
			File dir1 = new File(path+"/Store/");
			CommonFunctions.deleteDir(dir1);
			mProgressDialog.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Internet connection lost. Reset wifi connection. Click Ok to close the Application").setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
					activity.finish();
				}
			});

			alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Runs on the UI thread before the work, showing a horizontal 0 to 100 bar the user cannot
	 * cancel.
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		Log.i("came in", "onPreExecute");
	    mProgressDialog = new ProgressDialog(activity);
	    mProgressDialog.setMessage("Downloading Store...");
	    mProgressDialog.setIndeterminate(false);
	    mProgressDialog.setMax(100);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		// Each publishProgress call passes one int, so only values[0] is read.
		progressValue = values[0];
	    Log.d("progressValue", ":: "+progressValue);
	    mProgressDialog.setProgress(progressValue);
	}


	@Override
	protected void onPostExecute(String result)
	{
		Log.i("came in", "onPostExecute");
		
		// A failed download opens the store only over a stored one (covers/Flag.txt); else
		// CleanAndDownloadAgain tells the user on this screen.
		if(store_info.firstInstallation && (!errorFlag || new File(PATH+"/covers/Flag.txt").exists())){

			mProgressDialog.dismiss();
			
			// Add blank records to fill the store grid
			addBlankRecords();
			
			app.setPrevTime(System.currentTimeMillis());
			
			// The launching activity is finished before the grid starts, so it is not left
			// underneath.
			activity.finish();

			Intent sucess_intent = new Intent(mContext, StoreGridActivity.class);
			mContext.startActivity(sucess_intent);
		}

		// This runs after the success branch too: with errorFlag set and Flag.txt present, the
		// grid has already opened and CleanAndDownloadAgain only logs.
		if (errorFlag)
		{
			CleanAndDownloadAgain();
		}
	}
	
	
	/**
	 * Works out how many cover cells fit on the screen. If fewer placeholder rows titled Empty
	 * exist, it adds that many so the grid shows a full shelf.
	 */
	public void addBlankRecords()
	{
		// Long way to get width and height of window used in different platforms
		float width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		float height = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();

		// Adjust height on platforms above API level 11
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)				
			height = height +48;

		int noOfRows;
		int noOfCol;
		
		// The longer side always gives the columns, so the count is the same in both orientations.
		// For example, a 1280x800 screen with a divFactor of 200 gives round(1280/200) = 6
		// columns.
		if(width>=height)
		{
			noOfCol=Math.round(width/main.divFactor);
			noOfRows=Math.round(height/(main.coverHeight+main.labelWidth+main.topPadding));
		}
		else
		{			
			noOfCol=Math.round(height/main.divFactor);
			noOfRows=Math.round(width/(main.coverHeight+main.labelWidth+main.topPadding));
		}
		
		maxCovers=noOfCol*noOfRows;
		
		Log.i("DownloadCoverPages.noOfCol ", "is "+noOfCol);
		Log.i("DownloadCoverPages.noOfRows ", "is "+noOfRows);
		Log.i("maxCovers ", "is "+maxCovers);

		SQLiteDatabase db = SylenexApplication.openDatabase();
		String Query  = "SELECT IssueTitle FROM StoreForCovers"+" where IssueTitle='Empty'";

		Cursor c = db.rawQuery(Query, null);
		Log.i("empty records", "::"+c.getCount());

		// When any are missing, maxCovers rows are inserted, not just the shortfall. With
		// maxCovers 12 and 5 existing Empty rows, the loop still runs 12 times.
		if(maxCovers > c.getCount())
		{
			for(int i=0;i<maxCovers;i++){
				db.execSQL("insert or replace into StoreForCovers (IssueFolderPath, PublicationId,  IssueTitle,  EditionId, Price,  CoverImagePath, IssueDate, NumberOfPages, FileNameStr, TOC, Width,  Height, isPurchased, productid,subscription) values ('', "+SylenexApplication.pub_id+", 'Empty', 0, '', '', '', 0, '', 0, 0, 0, 'N', '', 'N')");
			}
		}
		c.close();
		SylenexApplication.closeDatabase(db);
	}
	
	/**
	 * params must already exist, as createAndUnzipCovers creates it before the first call.
	 */
	public void  AddParam(String key, String value)
	{
		params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Returns null when the folder is missing. Otherwise the array is as long as the folder
	 * listing, holding absolute paths where the name contains .jpg and null elsewhere; a.jpg and
	 * b.plist give [path/a.jpg, null].
	 */
	public String[] StoreFileNames(String unzipLocation)
	{
		String[] fileName = null;
			
		File f = new File(unzipLocation);
		
		if (f.exists() && f.isDirectory()) 
		{
			File[] fileArray = f.listFiles();
			
			fileName = new String[fileArray.length];
			
			for (int count=0; count<fileArray.length; count++)
			{
				if (fileArray[count].getName().contains(".jpg")) 
				{									
					fileName[count] = fileArray[count].getAbsolutePath();
					
				}
			}
		}
		return fileName;
	}
	
	/**
	 * Each entry is resolved against the canonical target folder and extracted only if it lands
	 * inside it; an entry named ../x resolves above the folder and is skipped with a warning.
	 * Errors are printed and rethrown, so createAndUnzipCovers sets errorFlag.
	 */
	private void unzipFile(String zipFilePath, String unzipLocation) throws ZipException, IOException
	{
		try 
		{
            ZipFile zipFile = new ZipFile(zipFilePath);
            String basePath = new File(unzipLocation).getCanonicalPath();
            List fileHeaders = zipFile.getFileHeaders();
            if (fileHeaders != null)
            {
                for (Object header : fileHeaders)
                {
                    FileHeader fileHeader = (FileHeader) header;
                    String entryPath = new File(basePath, fileHeader.getFileName()).getCanonicalPath();
                    // The separator suffix stops a sibling folder such as coversX from matching
                    // the covers prefix.
                    if (entryPath.startsWith(basePath + File.separator))
                    {
                        zipFile.extractFile(fileHeader, unzipLocation);
                    }
                    else
                    {
                        Log.w("unzipFile", "skipping entry " + fileHeader.getFileName());
                    }
                }
            }
       } 
       catch (ZipException e) 
       {
            e.printStackTrace();
            throw e;
       }
       catch (IOException e) 
       {
            e.printStackTrace();
            throw e;
       }
	}
}
