/*
 * Refreshes cover metadata in the background. A progress dialog is shown first; the background
 * step waits one second and calls UpdateCovers; afterwards the dialog is dismissed and the shelf
 * rebuilt if the server answered 200. UpdateCovers reads an update marker from a text file and the
 * newest issue folder from IssueInfo, then posts an encrypted JSON request. It saves and unpacks
 * the returned zip into the same folder and hands it to ParseIssuePlists. The dialog and
 * CommonFunctions helper are static, so each new task replaces them.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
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
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class SyncCovers extends AsyncTask<String, Integer, String>
{ 
	
	
	public static ProgressDialog dialog;
	ParseIssuePlists pip;
	String PATH,enc,u_name,u_pass,content;
	/**
	 * Set only after download, unzip and plist parsing all finish; any exception in UpdateCovers
	 * leaves it false.
	 */
	public boolean updated=false;
	/**
	 * Set as soon as the server answers, so onPostExecute refreshes the shelf on a 200 even if
	 * saving, unzipping or parsing then failed; it stays 0 when the request itself throws.
	 */
	int responseCode = 0;
	String cmd="";
	String prevUpdate="";
	Activity activity;
	SQLiteDatabase db;
	public SharedPreferences mPreferences;
	private ArrayList<NameValuePair> params;
	public static CommonFunctions commonFunctions;
	
	public SyncCovers(Activity a, String target) 
	{
		activity = a;
		updated=false;
		mPreferences = a.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		commonFunctions = new CommonFunctions(a);
		
	}
	@Override
	protected String doInBackground(String... params) {
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			
		}
		// Only the first argument is used, as the folder that holds the marker files and receives
		// the download.
		UpdateCovers(params[0]);
		return null;
	}
	
	
	public void UpdateCovers(String mPath) {

		try{
			commonFunctions.CatchLog("SyncCovers -  UpdateCovers start", null);
			String LatestIssueId = "";
		PATH=mPath;
		File newReleasesFile = new File(PATH+"/CoverPrevUpdateForNewReleases.txt");
		File newInstallationFile = new File(PATH+"/CoverPrevUpdateForNewInstallation.txt");
		
    	// The new-releases marker takes precedence, and the installation marker is read only when
    	// it is absent. Each loop keeps overwriting prevUpdate, so the file's last line is the
    	// value sent; with neither file present, prevUpdate stays empty.
    	if(newReleasesFile.exists()){
    		
    	    FileInputStream fs= new FileInputStream(PATH+"/CoverPrevUpdateForNewReleases.txt");
    	    DataInputStream in = new DataInputStream(fs);
    	    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    	    String strLine;
    	    while ((strLine = br.readLine()) != null)   {
    	          prevUpdate = strLine;
    	    }
    	    in.close();fs.close();
    	    cmd = "CheckNewDelivery";
    	}	
    	else if(newInstallationFile.exists())
    	{	    
    	   
    	    
    	    FileInputStream fs= new FileInputStream(PATH+"/CoverPrevUpdateForNewInstallation.txt");
    	    DataInputStream in = new DataInputStream(fs);
    	    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    	    String strLine;
    	    while ((strLine = br.readLine()) != null)   {
    	          prevUpdate = strLine;
    	    }
    	    in.close();fs.close();
    	    cmd = "CheckNewDelivery";
    	}
		//get Latest issue id
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	try{
    		db = SylenexApplication.openDatabase();
			// Newest issue by IssueDate. On an empty table getString throws, the catch closes the
			// cursor and database, and LatestIssueId stays empty.
			String getLatestCover = "SELECT IssueFolderPath FROM IssueInfo order by IssueDate desc limit 1";
			cr = db.rawQuery(getLatestCover, null);
			cr.moveToFirst();
			LatestIssueId = cr.getString(0);
			
			cr.close();
			SylenexApplication.closeDatabase(db);
    	}catch(Exception e){
    		e.printStackTrace();
    		if(cr!=null) cr.close();
    		SylenexApplication.closeDatabase(db);
    	}
		
    	PATH=mPath;
		pip = new ParseIssuePlists(activity,PATH,LatestIssueId);
		
		// Sample mode uses the bundled sample credentials; otherwise the stored user's are used,
		// defaulting to empty strings.
		if (SylenexApplication.isSample) {
			u_name = activity.getResources().getString(R.string.sampleLogin);
			u_pass = activity.getResources().getString(R.string.samplePassword);

		} else{
			u_name = mPreferences.getString("UserName", "");
			u_pass = mPreferences.getString("PassWord", "");
		}
		
				params = new ArrayList<NameValuePair>();
				JSONObject jsonObject;
				
				jsonObject = new JSONObject();
				jsonObject = createJSON();
				
				// The compact JSON string, not the indented one logged by createJSON, is encrypted
				// with CommonFunctions.SecretKey and sent as the single form field content.
				enc = CommonFunctions.Encrypt(jsonObject.toString(), CommonFunctions.SecretKey);
				AddParam("content",enc);
			
				// HttpPost to request the covers plist zip
				
				HttpClient httpclient = new DefaultHttpClient();
				URI uri = URI.create("https://content.example/5.1App/default.aspx?RequestForResourceType=CoversPlistZip&osid=2");
				HttpPost httppost = new HttpPost(uri);
				
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost); 
				responseCode = response.getStatusLine().getStatusCode();
				Log.i("response code :: ","code"+response.getStatusLine().getStatusCode());
				Log.i("response content :: ", "content"+response.getEntity().getContentLength());
				
				// Check response code , If it is 200 then prepare sync Covers Meta Data 
				if(response.getStatusLine().getStatusCode()==200) {
					
					commonFunctions.CatchLog("SyncCovers -  Dwonloading start", null);
					File outputFile = new File(PATH, "CoversPlistZip.zip");
					
					FileOutputStream fos = new FileOutputStream(outputFile);
					
					InputStream is = response.getEntity().getContent();
					
					// Copies the body to CoversPlistZip.zip in 8 KB chunks until read returns -1.
					byte[] buffer = new byte[8*1024];
			        for (int len; (len = is.read(buffer)) != -1; ){
			            fos.write(buffer, 0, len);
			           
			        }
			        fos.close();
			        is.close();
			        commonFunctions.CatchLog("SyncCovers -  Dwonloading end", null);
			        String zipFile = PATH + "/CoversPlistZip.zip";
					String unzipLocation = PATH;
					
					// Unpacks into the same folder; the zip is then deleted before
					// ParseIssuePlists parses the synced covers.
					unzipFile(zipFile, unzipLocation);
					
					 File file = new File(PATH + "/CoversPlistZip.zip");
					 file.delete();
					 commonFunctions.CatchLog("SyncCovers -  zip deleted", null);
					 pip.parseSyncCoverPlist();
					  
					  updated=true;
					  commonFunctions.CatchLog("SyncCovers -  UpdateCovers end", null);
				}
		}catch(Exception e) {
			// Any failure, whether network or file, is logged through CatchLog, and the task still
			// finishes normally.
			commonFunctions.CatchLog("SyncCovers -  Error in UpdateCovers", e);
		}
	}
	
	/**
	 * Builds the request body from application-wide values plus prevUpdate, so UpdateCovers must
	 * read the marker file before calling it; cmd is always CheckNewDelivery here. A JSONException
	 * is printed and the partly filled object is returned.
	 */
	public JSONObject createJSON() {
		Log.i("came in json", "came in json");
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("qmagspublicationid", ""+SylenexApplication.pub_id);
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("unlist", CommonFunctions.getUserArray());
			jsonObject.put("mid", "");
			jsonObject.put("issuf", "");
			jsonObject.put("uuid", "");
			jsonObject.put("action", "AllPub");	
			jsonObject.put("osid", "2");
			jsonObject.put("isnewsstand", "0");
			jsonObject.put("oid", ""+SylenexApplication.UUID);
			jsonObject.put("ver", ""+SylenexApplication.app_ver);
			jsonObject.put("rqid", ""+CommonFunctions.updatereqId());
			jsonObject.put("cmd","CheckNewDelivery");
			jsonObject.put("prevUpdate",prevUpdate);
			jsonObject.put("ut","0");
			jsonObject.put("appid",""+SylenexApplication.appID);
			
			// Indented copy used only for the log line.
			content = jsonObject.toString(2);
			Log.i("content", "CoverpagesJSONFor Sync="+content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(activity, "", "Updating books...", true);
		
	}
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
       
	}
	
	@Override
	protected void onPostExecute(String b) {
		 if(dialog!=null){
			 dialog.dismiss();
		 }
		 // Rebuilds the shelf through the static grid activity reference; if that throws, the
		 // error is printed and nothing else happens.
		 if(responseCode == 200) {
			 
	         try{
					SylenexGridActivity.mShelvesActivity.setupViews();
			 }catch(Exception e){
				 e.printStackTrace();
			 }
                
		 }
     }
	
	// Add Parameters to the HttpPost
	public void AddParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name, value));
	}
	
	// Unzip a Zip file
	private void unzipFile(String zipFile, String unzipLocation)
	{
		// Extraction is delegated to DecompressSyncCovers with the zip path and target folder.
		DecompressSyncCovers d = new DecompressSyncCovers(zipFile, unzipLocation);
		d.unzip();
	}
	
}
