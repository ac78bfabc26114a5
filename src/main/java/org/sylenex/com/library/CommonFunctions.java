/*
 * Static helpers for an Android app, built around one Activity reference that the constructor
 * stores and that later calls use for preferences, resources, the soft keyboard and a debug log
 * file. They cover screen size, query-string building, storage and directory checks, AES string
 * encryption with a shared key, counters kept in the "CurrentUser" preferences, and reads and
 * writes on the User, PrimaryAccount and IssueInfo tables opened through SylenexApplication. The
 * constructor must run before any method that uses act, or that method throws
 * NullPointerException. getConsumerDetails fills the static ut and cid, and checkAndAddUsers reads
 * cid, so that order matters.
 */
package org.sylenex.com.library;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sylenex.com.library.core.ParseIssuePlists;
import org.sylenex.com.library.core.main;

public class CommonFunctions{
	/**
	 * Shared by all instances and static methods; each constructor call replaces it.
	 */
	static Activity act=null;
	public static String SecretKey="fcKEwkyszE3HyiUVVVaJn9ZTsvPAcbv9ccysCZDBzVRLagCFn86JovJ7ix/AiDipbpTXkjVFwP7u";
	
	/**
	 * descryptMyword replaces this with a new array sized to its input on every call.
	 */
	static int[] myIntArray=new int[3];
	/**
	 * Filled by getConsumerDetails from preferences; empty string when the key is absent.
	 */
	public static String ut;
	public static String cid;
	
	public CommonFunctions(Activity activity) {
		          
		this.act=activity;

	}
	/**
	 * Converts each axis to inches with its own dpi, since xdpi and ydpi can differ, then rounds
	 * the diagonal. For example, 1280x800 pixels at 160 dpi gives 8 by 5 inches, sqrt(89) is about
	 * 9.43, and the result is 9.
	 */
	public int calculateTabletDiagonal()
	{

		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float widthInInches = metrics.widthPixels / metrics.xdpi;
		float heightInInches = metrics.heightPixels / metrics.ydpi;
		return (int)Math.round(Math.sqrt((widthInInches * widthInInches) + (heightInInches * heightInInches)));
	}

	/**
	 * Joins the pairs into name=value text with values URL-encoded as UTF-8, and the result always
	 * starts with "&". An empty list gives "". If a null value makes the encoder throw, the
	 * exception is caught and the text built so far is returned.
	 */
	public static String getCombineUrl(ArrayList<NameValuePair> nameValuePairs)
	{
		String urlPresent = "";
		try
		{
			if (!nameValuePairs.isEmpty()) {
				urlPresent = urlPresent+"&";
				String param = "";
				for (NameValuePair nv:nameValuePairs)
				{

					param = nv.getName() + "=" + URLEncoder.encode(nv.getValue(),"UTF-8");

					// Only the leading "&" is present before the first pair, so length 1 marks it.
					// For example, [a=1, b=2] gives "&a=1" and then "&a=1&b=2".
					if (urlPresent.length() > 1)
					{
						{
							urlPresent += "&" + param;
						}
					}
					else
					{
						urlPresent += param;
					}
				}
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return urlPresent;
}
	/**
	 * Orientation 1 selects the portrait image, and any other value selects landscape.
	 */
	public static void setBackground(RelativeLayout ll,int orientation)
	{
		if(orientation==1)
		{
			ll.setBackgroundResource(R.drawable.defaultportrait);
		}
		else
		{
			ll.setBackgroundResource(R.drawable.defaultlandscape);
		}
	}
	/**
	 * Reads the private "CurrentUser" preferences into the static ut and cid. Run it before
	 * checkAndAddUsers, which stores cid.
	 */
	public void getConsumerDetails(){
		SharedPreferences mPreferences=act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);					
		ut=mPreferences.getString("ut", "");
		cid=mPreferences.getString("cid", "");
		Log.i("ut="+ut,"cid="+cid);
	}

	/**
	 * Makes the same orientation choice as the RelativeLayout overload.
	 */
	public static void setBackground(LinearLayout ll,int orientation)
	{
		if(orientation==1)
		{
			ll.setBackgroundResource(R.drawable.defaultportrait);
		}
		else
		{
			ll.setBackgroundResource(R.drawable.defaultlandscape);
		}
	}


   

	/**
	 * Deletes children depth-first because File.delete removes only empty directories. It stops at
	 * the first child that fails and returns false, leaving the rest in place. A plain file skips
	 * the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) 
	{
		if (dir.isDirectory()) 
		{
			String[] children = dir.list();
			boolean success=false;
			for (int i=0; i<children.length; i++) 
			{

				success = deleteDir(new File(dir, children[i]));
				if (!success)
					return false;
			}
			
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Returns false for a null name or a null or closed database. Otherwise it counts
	 * sqlite_master rows with type 'table', so a view or index with the same name does not count.
	 * The name is bound as a parameter and needs no escaping.
	 */
	public static boolean isTableExists(SQLiteDatabase db, String tableName) 
	{
		if (tableName == null || db == null || !db.isOpen()) 
		{
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName });
		if (!cursor.moveToFirst()) 
		{

			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}

	/**
	 * Picks a fixed mount path by API level, the external_sd path below Honeycomb and /mnt/sdcard
	 * otherwise. It returns free megabytes there, or 0 when anything fails.
	 */
	public static float checkFreeMemory()
	{
		float available = 0.0f;
		try
		{
			main.CommonFunctions.CatchLog("checkFreeMemory", null);
			String FilePath = "";
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				FilePath = "/mnt/sdcard/external_sd";
			else
				FilePath = "/mnt/sdcard";
			File extrdir = new File(FilePath);
			available = megabytesAvailable(extrdir);
		}
		catch (Exception e) 
		{
			main.CommonFunctions.CatchLog("CommonFunct - error in checkFreeMemory==", e);
		}
		return available;
	}

	/**
	 * Multiplies block size by available blocks as longs, so large volumes don't overflow int,
	 * then divides by 1048576. For example, 4096-byte blocks times 262144 blocks is 1073741824
	 * bytes, or 1024.0. Returns 0 on failure.
	 */
	@SuppressWarnings("deprecation")
	private static float megabytesAvailable(File file) 
	{
		float availablespace = 0;
		try
		{
			StatFs stat = new StatFs(file.getPath());
			long bytesAvailable = (long) stat.getBlockSize()
					* (long) stat.getAvailableBlocks();
			availablespace = bytesAvailable / (float) (1024 * 1024);
		}
		catch (Exception e) 
		{
			main.CommonFunctions.CatchLog("CommonFunct - error in checkFreeMemory==", e);
		}
		return availablespace;

	}

	/**
	 * Rereads the "logtrace" preference on every call, default "false", and keeps it in
	 * SylenexApplication.ErrorLog. Only the exact string "true" makes it append msg, plus e's
	 * stack trace when e is non-null, to Log_<MagName>.txt on external storage. Being synchronized
	 * keeps calls through the same instance from interleaving.
	 */
	public synchronized void CatchLog(String msg,Exception e)
	{
		try{
			SharedPreferences sp = act.getSharedPreferences("logtrace_settings",Activity.MODE_WORLD_READABLE);
			sp.edit();
			SylenexApplication.ErrorLog = sp.getString("logtrace","false");
			Log.i("values of sp is Robin  :: " + SylenexApplication.ErrorLog,"ErrorLogTest"+ Environment.getExternalStorageDirectory() + act.getResources().getString(R.string.MagName) + ".txt");
			if(SylenexApplication.ErrorLog.equals("true")){
				File file = new File(Environment.getExternalStorageDirectory() +"/Log_"+ act.getResources().getString(R.string.MagName) + ".txt");
				if (!file.exists())
				{
					file.createNewFile();
				}
				if( e!=null)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					msg = msg +errors.toString();
				}
				FileWriter fileWritter = new FileWriter(file,true);
				BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
				// Each message is written with a leading newline, so the file begins with an empty
				// line.
				bufferWritter.write("\n" +msg );
				bufferWritter.close();
			}
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();

		}
	}

	/**
	 * Returns null when the given path exists, so callers must check for null. Otherwise it
	 * returns Qmag/<pubId> under the app's external files directory.
	 */
	public static String ReplaceFolderPath(File Path)
	{
		String NewFolderPath = null;
		if (!Path.exists())
		{
			NewFolderPath = act.getExternalFilesDir(null)+"/Qmag/"+act.getResources().getString(R.string.pubId);
		}
		return NewFolderPath;
	}


	
	/**
	 * Checks new_path first, then old_path, then server_path, and returns the first that exists on
	 * disk, or "" when none does.
	 */
	public static String getCorrectPath(String old_path, String new_path, String server_path)
	{
		String Mid_Rectified_Path = "";
		
		File f_old = new File(old_path);
		File f_new = new File(new_path);
		File f_server = new File(server_path);
		
		if(f_new.exists())
		{
			Mid_Rectified_Path = new_path;
		}
		else if(f_old.exists())
		{
			Mid_Rectified_Path = old_path;
		}
		else if(f_server.exists())
		{
			Mid_Rectified_Path = server_path;
		}
		else
		{
			Mid_Rectified_Path = "";
		}
		
		return Mid_Rectified_Path;
	}



	/**
	 * Runs the key text through descryptMyword and copies its UTF-8 bytes into 16 bytes. Those
	 * bytes serve as both the AES-128 key and the CBC IV, matching Encrypt. Input is Base64 text
	 * and output is UTF-8. A wrong key or damaged input throws from doFinal.
	 */
	public static String Decrypt(String strToEncrypt,String mkey) throws Exception 
	{
		mkey=descryptMyword(mkey);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] keyBytes= new byte[16];
		byte[] b= mkey.getBytes("UTF-8");
		int len= b.length;
		// Longer keys are cut to their first 16 bytes, and shorter ones leave trailing zero bytes.
		// For example, a 10-byte key fills bytes 0 to 9, and bytes 10 to 15 stay zero.
		if (len > keyBytes.length) 
		{
			len = keyBytes.length;
		}
		System.arraycopy(b, 0, keyBytes, 0, len);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
		c.init(Cipher.DECRYPT_MODE,keySpec,ivSpec);
		byte[] results=c.doFinal(Base64.decode(strToEncrypt,Base64.DEFAULT));
		return new String(results,"UTF-8");
	}

	// Base64-decodes the value and shifts every character down by 26
	public static String descryptMyword(String myMyword)
	{


		try
		{
			// Only IOException from the UTF-8 conversion is caught here. Malformed Base64 makes
			// Base64.decode throw IllegalArgumentException, which reaches the caller.
			byte[] encryptedValue = Base64.decode(myMyword, Base64.DEFAULT);
			String test=new String(encryptedValue,"UTF-8");
			int i=0;
			int len=test.length();
			myIntArray=new int[len];
			StringBuilder newTe=new StringBuilder();
			for(char c:test.toCharArray())
			{
				myIntArray[i]=(int) c;
				// For example, code 100 becomes 74. Codes below 26 go negative, and the char cast
				// keeps the low 16 bits, so 10 becomes 65520.
				c=(char)(myIntArray[i]-26);
				newTe.append(c);
				i++;
			}

			Log.i("testkaka", "testfff");
			return newTe.toString();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached only after an IOException, and callers then get null.
		return null;

	}

	// Converts each char of the string to a single byte
	public static byte[] stringToBytesASCII(String str) 
	{
		// Keeps only the low 8 bits of each char, so codes above 255 lose data, and 233 becomes
		// byte -23.
		char[] buffer = str.toCharArray();
		byte[] b = new byte[buffer.length];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte) buffer[i];
		}
		return b;
	}

	/**
	 * Reads big-endian byte pairs, high byte first, as one char each, so {0x00,0x41,0x00,0x42}
	 * gives "AB". The shift halves the length, so an odd trailing byte is ignored. Masking with
	 * 0xFF stops negative bytes from sign-extending.
	 */
	public static String bytesToStringUTFCustom(byte[] bytes) 
	{
		char[] buffer = new char[bytes.length >> 1];
		for(int i = 0; i < buffer.length; i++) 
		{
			int bpos = i << 1;
			char c = (char)(((bytes[bpos]&0x00FF)<<8) + (bytes[bpos+1]&0x00FF));
			buffer[i] = c;
		}
		return new String(buffer);
	}

	/**
	 * Derives the key and IV exactly as Decrypt does, so output from one round-trips through the
	 * other. The ciphertext is returned as Base64 text.
	 */
	public static String Encrypt(String strToEncrypt,String mkey)throws Exception
	{
		mkey=descryptMyword(mkey);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] keyBytes= new byte[16];
		byte[] b= mkey.getBytes("UTF-8");
		int len= b.length;
		if (len > keyBytes.length)
		{
			len = keyBytes.length;
		}
		System.arraycopy(b, 0, keyBytes, 0, len);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
		c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] results = c.doFinal(strToEncrypt.getBytes("UTF-8"));
		BASE64Encoder myEncoder = new BASE64Encoder();
		return myEncoder.encode(results);
	}
	
	/**
	 * Returns true when at least one IssueInfo row has IsviewSample set to 'true'. It returns
	 * false when none does or the database could not be opened. Both branches close the cursor and
	 * database first.
	 */
	public static boolean isSampleIssue()
	{
		
		boolean result=true;
		SQLiteDatabase db=SylenexApplication.openDatabase();
		 if(db!=null)
		 {
			
			 String query = "select * from IssueInfo where IsviewSample='true'";
			 
			 Cursor c= db.rawQuery(query, null);
			 if(c.getCount()>=1)
			 {
				c.close();
				SylenexApplication.closeDatabase(db);
			 }
			 else
			 {
				 c.close();
					SylenexApplication.closeDatabase(db);
					
					result=false;
			 }
			
			
		 }
		 else
		 {
			
			 result=false;
		 }
		 
		 return result;
	}


	/**
	 * Clears highlights only when a search page exists, then hides the keyboard for the stored
	 * act.
	 */
	public static void clearSearchText()
	{

		{
			if(ViewerActivityController.vController.searchPage!=null)
			{
				ViewerActivityController.vController.searchPage.clearHighlights();
			}
			hideSoftKeyboard(act);
		}

	}

	/**
	 * Uses the decor view's window token, so the keyboard hides whichever view has focus.
	 */
	public static void hideSoftKeyboard(Activity activity) 
	{
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE);


		inputMethodManager.hideSoftInputFromWindow(
				activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
	 */
	public static void hideSearchKeyboard(EditText ed)
	{

		InputMethodManager in = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);    
		in.hideSoftInputFromWindow(ed.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Increments the stored "reqId" and returns the new value. The default is 1, so the first call
	 * returns 2. commit writes synchronously, so the next call sees the new value.
	 */
	public static int  updatereqId()
	{
		SharedPreferences mPreferences=act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
		int reqId=mPreferences.getInt("reqId", 1)+1;		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("reqId",reqId);
		editor.commit();
		return reqId;
	}
	/**
	 * "actId" defaults to 0, so the first call returns 1.
	 */
	public static int updateActivityId()
	{
		SharedPreferences mPreferences=act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
		
		int reqId=mPreferences.getInt("actId", 0)+1;		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("actId",reqId);
		editor.commit();
		
		Log.i("reqId="+reqId, "test345");
		
		return reqId;
	}
	
	/**
	 * Returns the next value updateActivityId would produce without storing it, so a stored 4
	 * gives 5.
	 */
	public static int getActivityId()
	{
		SharedPreferences mPreferences=act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
		Log.i("actId="+mPreferences.getInt("actId", 0), "test345");
		return mPreferences.getInt("actId", 0)+1;
		
	}
	
	/**
	 * Counts "evtId" the same way, starting from 0, so the first call returns 1.
	 */
	public static int updateEventId()
	{
		SharedPreferences mPreferences=act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
		int reqId=mPreferences.getInt("evtId", 0)+1;		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("evtId",reqId);
		editor.commit();
		return reqId;
	}

	/**
	 * Inserts a row only when no User row has this UserName. getUserName and getUserArray pass
	 * stored values through Decrypt, so pass Encrypt output here. If getConsumerDetails never ran,
	 * cid is null and "null" is stored as ConsumerID.
	 */
	public static void checkAndAddUsers(String u_name, String u_pass)
	{
		SQLiteDatabase db = null;
		db=SylenexApplication.openDatabase();
		String q = "select * from User where UserName=?";
		Cursor c= db.rawQuery(q, new String[] {String.valueOf(u_name)});
		if(c.getCount()==0)
		{

			db.execSQL("insert or replace into User(UserName, MyWords, UserAccountType, ConsumerID,  UserType,  CreatedDate,  LastModifiedDate,  AccessDate ) values (?, ?, 1, ?, 0, 01/01/2001, 01/01/2001, 01/01/2001)",
					new Object[] {String.valueOf(u_name), String.valueOf(u_pass), String.valueOf(cid)});
		}

		c.close();
		SylenexApplication.closeDatabase(db);

	}

	
	/**
	 * Keeps a single PrimaryAccount record: it inserts when the table is empty and otherwise
	 * updates ConsumerID on the row for SylenexApplication.pub_id. The int parameter shadows the
	 * static String cid.
	 */
	public static void AddPrimaryUsers(int cid)
	{
		SQLiteDatabase db = null;
		db=SylenexApplication.openDatabase();
		String q = "select * from PrimaryAccount";
		Cursor c= db.rawQuery(q, null);
		if(c.getCount()==0)
		{
			db.execSQL("insert or replace into PrimaryAccount(PublicationId, ConsumerID, CreatedDate) values ("+SylenexApplication.pub_id+", "+cid+",01/01/2001)");
		}else{
			db.execSQL("UPDATE PrimaryAccount SET  ConsumerID="+cid+" WHERE PublicationId="+SylenexApplication.pub_id);
		}

		c.close();
		SylenexApplication.closeDatabase(db);

	}
	
	
	/**
	 * Returns the decrypted UserName of the last matching row, or null when none matches. Decrypt
	 * failures propagate to the caller.
	 */
	public static String getUserName(int cid) throws Exception
	{
		SQLiteDatabase db = null;
		db=SylenexApplication.openDatabase();
		String q = "select UserName from User where ConsumerID="+cid;
		String userName = null;
		 Cursor c= db.rawQuery(q, null);
		 while (c.moveToNext()) {
			 userName = Decrypt(c.getString(0),SecretKey);
			
		   }
		 
		 c.close();
		SylenexApplication.closeDatabase(db);
		
		return userName;
	}
	/**
	 * Works like getUserName but reads and decrypts MyWords.
	 */
	public static String getMyWords(int cid) throws Exception
	{
		SQLiteDatabase db = null;
		db=SylenexApplication.openDatabase();
		String q = "select MyWords from User where ConsumerID="+cid;
		String MyWords = null;
		 Cursor c= db.rawQuery(q, null);
		 while (c.moveToNext()) {
			 MyWords = Decrypt(c.getString(0),SecretKey);
		   }
		 
		 c.close();
		SylenexApplication.closeDatabase(db);
		
		return MyWords;
	}
	
	/**
	 * Builds one {"nun", "npw"} object per User row from the decrypted name and MyWords. Any
	 * failure, including one undecryptable row, returns null rather than a partial array.
	 */
	public static JSONArray getUserArray()
	{
		try
		{
			SQLiteDatabase db = null;
			db=SylenexApplication.openDatabase();
			String q = "select UserName, MyWords from User";
			Cursor c= db.rawQuery(q, null);
			JSONArray array = new JSONArray();
			while (c.moveToNext()) {
				JSONObject userObject = new JSONObject();
				userObject.put("nun", ""+Decrypt(c.getString(0),SecretKey));
				userObject.put("npw", ""+Decrypt(c.getString(1),SecretKey));
				array.put(userObject);
			}

			 c.close();
			SylenexApplication.closeDatabase(db);
			
			return array;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns a one-element array [{"param": para1, "paramvalue": para2}], or null if building it
	 * throws.
	 */
	public static JSONArray getEventJsonArray(String para1,String para2)
	{
		JSONArray array;

		try
		{
			array= new JSONArray();
			JSONObject userObject = new JSONObject();

			userObject.put("param", para1);
			userObject.put("paramvalue", para2);
			
			array.put(userObject);

		} 

		catch (Exception e)
		{
			array=null;
			e.printStackTrace();
		}

		return array;
	}
	
	/**
	 * Puts the two param objects at indexes 0 and 1, in argument order, and returns null if
	 * building them throws.
	 */
	public static JSONArray getActivityJsonArray(String para1,String para2,String para3,String para4)
	{
		JSONArray array;

		try
		{
			array= new JSONArray();
			JSONObject userObject = new JSONObject();

			userObject.put("param", para1);
			userObject.put("paramvalue", para2);
			
			array.put(0, userObject);
			
			 userObject = new JSONObject();
			 userObject.put("param", para3);
			 userObject.put("paramvalue", para4);
			
			array.put(1, userObject);

		} 

		catch (Exception e)
		{
			array=null;
			e.printStackTrace();
		}

		return array;
	}
	
	
	/**
	 * Returns 1 when the file exists, and 0 when it doesn't or when the check throws anything.
	 */
	public static int isDeviceRooted()
	{
		try {
		    File file = new File("/system/app/Superuser.apk");
		    if (file.exists())
		    {
		    	return 1;
		    }
		} 
		catch (Throwable e) {} 
				
		return 0;
	}

	/**
	 * Returns the EditionId of the last IssueInfo row with this folder path, as text. It gives "0"
	 * when no row matches and "" when the database could not be opened.
	 */
	public static String getEditionId(String folderName)
	{
		SQLiteDatabase db = SylenexApplication.openDatabase();
		
		if(db!=null)
		{
			String query = "select EditionId from IssueInfo where IssueFolderPath=?";
			Cursor c= db.rawQuery(query, new String[] {String.valueOf(folderName)});
			int ed_id=0;
			while (c.moveToNext()) {
				ed_id = c.getInt(0);
			}
			c.close();
			SylenexApplication.closeDatabase(db);
			return ed_id+"";
		}
		else
		{
			return "";
		}
		
	}

	public static String getAID(Activity at)
	{
		return new ParseIssuePlists(at).parsePubInfo();
	}
	
	/**
	 * Returns ConsumerID from the last PrimaryAccount row, or 0 when the table is empty or the
	 * query fails.
	 */
	public static int getPrimaryUserCID()
	{
		int cid=0;
		try{
			SQLiteDatabase db=SylenexApplication.openDatabase();
			String query="select ConsumerID from PrimaryAccount";
			Cursor c= db.rawQuery(query, null);
			while (c.moveToNext()) 
			{
				cid=(c.getInt(0));
			}
			c.close();
			SylenexApplication.closeDatabase(db);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return cid;
	}


}
