/*
 * Builds the account popup as a stack of RelativeLayouts laid over the shelf activity, fills its
 * ListView from the local User table, and reacts to taps. getAccounts loads decrypted user names
 * into the static data vector shared with AccountAdapter and appends action rows. onItemClick
 * opens another activity, re-enters the list in change-primary mode, or, in that mode, starts a
 * worker thread that sends an encrypted change request. The worker reports back through handler,
 * which rebuilds the list on success or shows an alert. Each createAccountList call adds a fresh
 * overlay, and onItemClick hides the current one first.
 */
package org.sylenex.com.library.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Vector;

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
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.ParseIssuePlists;
import org.sylenex.com.library.core.main;

@SuppressWarnings("deprecation")
public class AccountList implements AdapterView.OnItemClickListener,TextView.OnEditorActionListener{
	 Thread t;
	 String enc;
	 public SylenexGridActivity mShelvesActivity;
	 public static String searchText;
	 private ArrayList<NameValuePair> params;
	 public static boolean deletedIssueSearch;
	 public RelativeLayout accountlayout1;
	 public static SylenexApplication app;
	 public static boolean IsSearchPage=false;
	 public static boolean download = true;
	 int List_Position;
	 ProgressDialog pd;
	 public static int downloads=0;
	 String prevSearchText;
	 public static EditText ed;
	 ListView accountList;
	  public static int[] myIntArray = new int[100]; 
	  /**
	   * Set by getAccounts to the decrypted name of the first row read, which the query's ordering
	   * makes the primary account.
	   */
	  public static String u_name;
	  public static String u_pass;
	  /**
	   * When true, getAccounts leaves out the action rows, so every row is a user and each
	   * position maps straight to a consumer ID.
	   */
	  boolean ChangePrimaryFlag=false;
	 /**
	  * Static and shared: the adapter holds this same vector, and each constructor call replaces
	  * it with a new empty one.
	  */
	 public static Vector<AccountHolder> data;
	 CommonFunctions commonFunctions;
	 ParseIssuePlists pip;
	  public static AccountAdapter adapter;
	TextView title;
	public AccountList(
			SylenexGridActivity sylenexGridActivity) {
		mShelvesActivity = sylenexGridActivity;
		app = (SylenexApplication) mShelvesActivity.getApplicationContext();
		data = new Vector<AccountHolder>();
		// Copies the current search text from the application's search info when this object is
		// created.
		searchText=app.getSearchInfo().searchText;
		deletedIssueSearch = false;
		commonFunctions = new CommonFunctions(sylenexGridActivity);	
		pip = new ParseIssuePlists(mShelvesActivity);
	}

	/**
	 * Returns the text size for the account list, based on the screen density.
	 */
    public int setFontSize(){
   	 // Defaults to 15, so high density and any density not listed, such as xhigh, get 15; medium,
   	 // low and TV get 18. It sizes both the popup title and each adapter row.
   	 int fontSize = 15;
   	 DisplayMetrics metrics = mShelvesActivity.getResources().getDisplayMetrics();
   	    switch(metrics.densityDpi){
   	        case DisplayMetrics.DENSITY_HIGH:
   	            fontSize = 15;
   	            break;
   	        case DisplayMetrics.DENSITY_MEDIUM:
   	            fontSize = 18;
   	            break;
   	        case DisplayMetrics.DENSITY_LOW:
   	        	fontSize = 18;
   	            break;
   	        case DisplayMetrics.DENSITY_TV:
   	         	fontSize = 18;
   	             break;    
   	    }
   	    return fontSize;
    }
	  /**
	   * Loads data first, then builds the view tree: arrow (id 15), header frame (16), white title
	   * bar (2014), list (18) and footer, each placed with BELOW rules on those ids, plus white
	   * side lines beside the list. Any exception is logged through CommonFunctions.CatchLog and
	   * ends the build.
	   */
	  public void createAccountList() {
			try{
				getAccounts();
				RelativeLayout accountlayout = new RelativeLayout(mShelvesActivity);
				RelativeLayout.LayoutParams accountlayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				accountlayout.setLayoutParams(accountlayout_params);
				accountlayout.setPadding(0, 0, 10, 0);
				accountlayout.setBackgroundColor(Color.TRANSPARENT);


				RelativeLayout accountlayout2 = new RelativeLayout(mShelvesActivity);
				RelativeLayout.LayoutParams accountlayout2_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
				accountlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				// On screens under 7 inches diagonally the popup also gets a right-alignment rule,
				// and the arrow below moves to the right edge with a 10 px right margin.
				if(commonFunctions.calculateTabletDiagonal() < 7){
					accountlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

				accountlayout2_params.topMargin=main.topMargin;
				accountlayout2.setLayoutParams(accountlayout2_params);
				accountlayout.addView(accountlayout2, accountlayout2_params);

				RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Otherwise the arrow is offset from the left: with delListMarginDiff at 100 it
				// sits 70 px in.
				int marginLeft = main.delListMarginDiff-30;
				arrowUp_params.setMargins(marginLeft, 0, 0, 0);

				if(commonFunctions.calculateTabletDiagonal() < 7){
					arrowUp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					arrowUp_params.setMargins(0, 0, 10, 0);
				}

				int topMargin = main.topMargin;
				ImageView up = new ImageView(mShelvesActivity);
				up.setLayoutParams(arrowUp_params);
				up.setBackgroundResource(R.drawable.quickaction_arrow_up);
				accountlayout2.addView(up,arrowUp_params);
				up.setId(15);
				up.setOnClickListener(null);


				RelativeLayout accountlayout3 = new RelativeLayout(mShelvesActivity);
				RelativeLayout.LayoutParams accountlayout3_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
				accountlayout3_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				accountlayout3_params.addRule(RelativeLayout.BELOW,15);
				accountlayout3.setLayoutParams(accountlayout3_params);
				accountlayout2.addView(accountlayout3,accountlayout3_params);

				accountlayout3.setBackgroundResource(R.drawable.rounded_gray_shape);


				ImageView header = new ImageView(mShelvesActivity);
				RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				header_params.addRule(RelativeLayout.BELOW,15);
				header_params.setMargins(0, 0, 0, 0);
				header.setLayoutParams(header_params);
				header.setBackgroundResource(R.drawable.quickaction_top_frame);
				accountlayout3.addView(header, header_params);
				header.setId(16);
				header.setOnClickListener(null);


				RelativeLayout accountlayout4 = new RelativeLayout(mShelvesActivity);
				RelativeLayout.LayoutParams accountlayout4_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
				accountlayout4_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				accountlayout4_params.addRule(RelativeLayout.BELOW,16);
				accountlayout4.setLayoutParams(accountlayout4_params);
				accountlayout3.addView(accountlayout4, accountlayout4_params);
				accountlayout4.setBackgroundColor(Color.WHITE);
				
				RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				title = new TextView(mShelvesActivity);
				title.setLayoutParams(title_params);
				title.setTextSize(setFontSize());
				title.setTextColor(Color.BLACK);
				title.setOnClickListener(null);
				title.setPadding(20, 10, 0, 10);
				title.setText("Account");
				title.setId(2013);
				accountlayout4.addView(title, title_params);
				accountlayout4.setId(2014);

				// The list height is popupHeight less 56: with popupHeight 400 the list is 344
				// tall.
				RelativeLayout.LayoutParams search_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				SylenexGridActivity.popupHeight-56);
				search_params.setMargins(5, 10, 10, 10);
				search_params.addRule(RelativeLayout.BELOW,2014);
				accountList = new ListView(mShelvesActivity);
				accountList.setLayoutParams(search_params);
				accountList.setPadding(10, 0, 0, 0);
				accountList.setCacheColorHint(Color.WHITE);
				accountList.setBackgroundColor(Color.parseColor("#CFCFCF"));
				accountList.setDivider(null);
				accountList.setDividerHeight(5);
				// A new adapter over the same static data is made on each build, and the static
				// adapter field is the one onItemClick notifies.
				adapter =new AccountAdapter(mShelvesActivity, data);
				accountList.setAdapter(adapter);
				accountlayout3.addView(accountList, search_params);
				accountList.setId(18);

				ImageView left_line = new ImageView(mShelvesActivity);
				RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(6,SylenexGridActivity.popupHeight + 15);
				left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				left_params.addRule(RelativeLayout.BELOW,16);
				left_params.setMargins(0, 0, 0, 0);
				left_line.setLayoutParams(left_params);
				left_line.setBackgroundColor(Color.WHITE);
				accountlayout3.addView(left_line, left_params);

				ImageView right_line = new ImageView(mShelvesActivity);
				RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(6,SylenexGridActivity.popupHeight + 15);
				right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				right_params.addRule(RelativeLayout.BELOW,16);
				right_params.setMargins(0, 0, 0, 0);
				right_line.setLayoutParams(right_params);
				right_line.setBackgroundColor(Color.WHITE);
				accountlayout3.addView(right_line, right_params);

				ImageView footer = new ImageView(mShelvesActivity);
				RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				footer_params.addRule(RelativeLayout.BELOW,18);
				footer_params.setMargins(0, 0, 0, 0);
				footer.setLayoutParams(footer_params);
				footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
				footer.setOnClickListener(null);
				accountlayout3.addView(footer, footer_params);

				// Added on top of the activity's existing content rather than replacing it.
				// accountlayout1 keeps this newest overlay so onItemClick can hide it.
				mShelvesActivity.addContentView(accountlayout, accountlayout_params);
				accountlayout.setVisibility(View.VISIBLE);
				accountlayout1=accountlayout;

				accountList.setOnItemClickListener(this);
			}catch( Exception e) {
				e.printStackTrace();
				commonFunctions.CatchLog("OuteraccountList -  error in  createaccountList ",e);
			}
			
		}
	  /**
	   * Reads every user joined to PrimaryAccount and sorted by PrimaryAccount.ConsumerID
	   * descending. Users without a PrimaryAccount row get NULL there, which SQLite sorts last in
	   * descending order, so the primary user comes first. Names are decrypted with the shared key
	   * before display.
	   */
	  private void getAccounts() {
					SQLiteDatabase db = SylenexApplication.openDatabase();
					String	q = "SELECT  User.UserName,User.ConsumerID FROM User " + 
							" LEFT JOIN PrimaryAccount on PrimaryAccount.ConsumerID=User.ConsumerID order by  PrimaryAccount.ConsumerID desc";
					Cursor c =db.rawQuery(q, null);
					int cnt=0;
					
					 while (c.moveToNext()){
						 AccountHolder ac =null;
						try {
							ac = new AccountHolder(CommonFunctions.Decrypt(c.getString(0),CommonFunctions.SecretKey), "", c.getInt(1));
							if(cnt==0) u_name=ac.u_name;
							Log.i("ConsumerID","ConsumerID=="+c.getInt(1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						 data.add(ac);
						 cnt++;
					 }
					 // Outside change-primary mode an ADD Account row is appended, plus Change
					 // Primary Account only when at least two users exist: three users give five
					 // rows, one user gives two.
					 if(!ChangePrimaryFlag){
						 data.add(new AccountHolder("ADD Account", "", 0));
						 if(cnt>=2){
							 data.add(new AccountHolder("Change Primary Account", "", 0));
						 }
					 }
					 c.close();
					 SylenexApplication.closeDatabase(db);			
	}

	/**
	 * Dispatches on the tapped row's u_name and checks the action labels before ChangePrimaryFlag.
	 * In normal mode a user row opens ChangePasswordActivity with that row's consumer ID; in
	 * change-primary mode it picks the new primary. The popup is hidden first in every case.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		try{
			accountlayout1.setVisibility(View.INVISIBLE);
			AccountHolder ac=data.get(pos);

			String u_name=ac.u_name;

			if(u_name.contains("ADD Account")){
				Intent i=new Intent(mShelvesActivity,AddAccountActivity.class);
				mShelvesActivity.startActivity(i);
			}else if(u_name.contains("Change Primary Account")){
				// The vector is cleared and the adapter notified before the rebuild, because
				// getAccounts appends to the same vector. The rebuild runs with the flag set and
				// so lists users only.
				ChangePrimaryFlag=true;
				data.removeAllElements();
				 adapter.notifyDataSetChanged();
				createAccountList();
			}else if(ChangePrimaryFlag){	

				// The flag is reset before the request so that the SUCCESS rebuild shows the
				// action rows again. Clearing data leaves AccountAdapter.consumerIds untouched, so
				// the worker still reads the ID recorded for the tapped row.
				data.removeAllElements();
				 adapter.notifyDataSetChanged();

				ChangePrimaryFlag=false;
				// Kept in a field because the anonymous thread reads it after this method returns.
				List_Position=pos;
				pd = new ProgressDialog(mShelvesActivity);
				pd.setTitle("Processing...");
				pd.setMessage("Please wait.");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
				// The network request runs on this worker thread, and its outcome returns to the
				// UI through handler.
				t = new Thread() {
					public void run() {
						tryChangePrimaryAccount(AccountAdapter.consumerIds[List_Position]);
					}
				};
				t.start();
			}else{
				Intent i=new Intent(mShelvesActivity,ChangePasswordActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("cid", AccountAdapter.consumerIds[pos]);
				i.putExtras(bundle);
				mShelvesActivity.startActivity(i);
			}
		}catch( Exception e) {
			commonFunctions.CatchLog("OuteraccountList -  error in  onItemClick ",e);
		}

	}
	
	
	/**
	 * Appends one form field. tryChangePrimaryAccount uses it for its single content field.
	 */
	public void AddParam(String name, String value,ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}
	
	  /**
	   * Runs on the worker thread started in onItemClick. It encrypts the request JSON, posts it
	   * as the form field content, reads the whole body, decrypts it and reads the response field.
	   * A value of 1 records cid as primary locally and posts SUCCESS; any other value posts
	   * FAILED. Any exception, including a decrypt or parse failure, posts Exception, and every
	   * path dismisses the progress dialog first.
	   */
	  public void tryChangePrimaryAccount(int  cid ) {
		  
			params = new  ArrayList<NameValuePair>();
				JSONObject returnjsonObject = new JSONObject();
				try {
					returnjsonObject = createJSONForChangePrimaryAccount(cid);
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
					enc = CommonFunctions.Encrypt(returnjsonObject.toString(),CommonFunctions.SecretKey);
					AddParam("content", enc, params);
					HttpClient httpclient = new DefaultHttpClient();
					URI uri = URI.create("https://content.magazine-host.example/5.1ReaderApp/default.aspx?RequestForResourceType=ChangeUserInGroup");
					HttpPost httppost = new HttpPost(uri);
					httppost.setEntity(new UrlEncodedFormEntity(params));
				  HttpResponse response = httpclient.execute(httppost);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// readLine strips line endings, so each line gets the platform separator
					// appended before the whole body is decrypted.
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						sb.append(line + NL);	
					}
					in.close();
					String res = sb.toString();
					res = CommonFunctions.Decrypt(res.toString(), CommonFunctions.SecretKey);
					Log.i("res=", "res="+res);
					JSONObject userObject = new JSONObject(res);
					String responseCode =  userObject.getString("response");

					if(responseCode.equals("1")){
						CommonFunctions.AddPrimaryUsers(cid);
						if (pd != null) {
							pd.dismiss();
						}
						Message myMessage = new Message();
						myMessage.obj ="SUCCESS";
						handler.sendMessage(myMessage);
						// The analytics event is sent only after the SUCCESS message has been
						// queued.
						MyAnalytics.onEvent(mShelvesActivity, 1, "Bookshelf", "UserAccount", "ChangePrUser", "UserName", CommonFunctions.getUserName(cid));
					}else{
						if (pd != null) {
							pd.dismiss();
						}
						Message myMessage = new Message();
						myMessage.obj ="FAILED";
						handler.sendMessage(myMessage);
					}


				} catch (Exception e) {
					e.printStackTrace();
					if (pd != null) {
						pd.dismiss();
					}
					Message myMessage = new Message();
					myMessage.obj ="Exception";
					handler.sendMessage(myMessage);
				}



	  }

	  /**
		 * method to create the Request Header for ChangePrimaryAccount
		 * @param cid consumer ID for which the password is used
		 * @return JSONObject with Change Primary All fields.
		 * @throws Exception to catch exception.
		 */
		 public JSONObject createJSONForChangePrimaryAccount(int  cid) throws Exception {
				// mid and primary_un are sent empty, un and pw come from CommonFunctions for cid,
				// and cid_list carries every ConsumerID in the User table as strings. A
				// JSONException keeps the fields put so far and still returns the object; database
				// errors propagate to tryChangePrimaryAccount.
				JSONObject jsonObject = new JSONObject();
				try {		
				jsonObject.put("un", ""+CommonFunctions.getUserName(cid));
				jsonObject.put("mid", "");
				jsonObject.put("iid", SylenexApplication.iid);
				jsonObject.put("pw", "" + CommonFunctions.getMyWords(cid));
				jsonObject.put("primary_un","");
				jsonObject.put("oid", ""+SylenexApplication.UUID);
				jsonObject.put("appid",""+SylenexApplication.appID);
				jsonObject.put("rqid", ""+CommonFunctions.updatereqId());
				JSONArray jsonArray = new JSONArray();
				SQLiteDatabase db = SylenexApplication.openDatabase();
				String	q = "select ConsumerID from User";				
				Cursor c =db.rawQuery(q, null);
				 while (c.moveToNext()){
					 jsonArray.put(c.getString(0));
				 }
				 c.close();
				 SylenexApplication.closeDatabase(db);		
				jsonObject.put("cid_list", jsonArray);		
				} catch (JSONException e) {
					e.printStackTrace();
				}		
						
				return jsonObject;
			}

	  
	  /**
	   * An inner class, so each instance needs an enclosing AccountList. Action rows use
	   * consumerID 0 and an empty detail text.
	   */
	  public class AccountHolder{
			
			 public String u_name;
		 public String detailTxt;
			 int consumerID;
			 public AccountHolder(String name,String detail, int cid){
				 u_name=name;
				 detailTxt=detail;
				 consumerID=cid;
			 }
		}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that constructed this AccountList. msg.obj carries one of SUCCESS, FAILED or
	 * Exception.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String loginmsg=(String) msg.obj;
			if(loginmsg.equals("SUCCESS")){
				// Rebuilds the popup in normal mode, since the flag was cleared before the
				// request.
				createAccountList();
			}else if(loginmsg.equals("FAILED")){
				// By this point the list was already cleared and hidden, and only an alert is
				// shown, with no rebuild.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(mShelvesActivity);
				alertbox.setMessage("Invalid UserName or Password.\nPlease try with correct username and password.");
				alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {

					}    				  
				});
				AlertDialog alert = alertbox.create();
				alert.show();
			}else if(loginmsg.equals("Exception")){
				AlertDialog.Builder alertbox = new AlertDialog.Builder(mShelvesActivity);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {

					}    				  
				});
				AlertDialog alert = alertbox.create();
				alert.show();
			}

		}

	};

	/**
	 * Returning false leaves editor actions to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
