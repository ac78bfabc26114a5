/*
 * Shows a centered form for changing the password of the account picked by the launching intent's
 * "cid" extra, and also sends a forgotten-password request for that same user name. Clicking done,
 * or pressing Enter in the confirm field, shows progress dialog 0 and starts a worker thread
 * running chnagePassword; the forgot button does the same with forgotPassword. Each worker builds
 * a JSON request from the form and from shared app values, encrypts it with
 * CommonFunctions.SecretKey, posts it as the single form field "content", decrypts the reply and
 * reads its "response" value. The outcome goes as a string tag in a Message to handler or
 * forgotPasswordHandler, which show an alert on the UI thread.
 */
package org.sylenex.com.library.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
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
import org.sylenex.com.library.core.main;

public class ChangePasswordActivity extends Activity{
	/**
	 * Refers to this activity so the anonymous listeners and handlers can use it as a Context and
	 * finish it.
	 */
	ChangePasswordActivity act;
	/**
	 * Created by onCreateDialog for id 0; showDialog(0) before a request and removeDialog(0) after
	 * it bracket every network call.
	 */
	ProgressDialog dialog;
	EditText etxt_login,etxt_oldPass,etxt_newPass,etxt_confPass;
	Button acc_forgotpass,acc_cancel,acc_done;
	TextView acc_title;
	public SharedPreferences mPreferences;
	String src;
	int inputType;
	/**
	 * Each click or Enter press starts a new thread and stores it here, so repeated presses run
	 * several requests and the field keeps only the latest.
	 */
	Thread changeThread,forgotThread;
	
	/**
	 * enc holds the most recent encrypted request body and is written by both worker methods.
	 */
	String content,enc;
	CommonFunctions CommonFunct;
	/**
	 * Filled from the consumer id in onCreate; if the lookup throws it stays null, and string
	 * concatenation then shows "null" in the login field.
	 */
	String UserName;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pass);
		act=this;
		CommonFunct = new CommonFunctions(act);
		src="";
		mPreferences  = getSharedPreferences("CurrentUser", MODE_PRIVATE);
		RelativeLayout acc_rl1 = (RelativeLayout)findViewById(R.id.acc1_rlMain);
		// The popup is 85% of main.mimScreenWidth wide and pushed down by 30% of that same width;
		// a width of 1000 gives an 850 px panel with a 300 px top margin.
		int popupWidth = (int) (main.mimScreenWidth * 0.85);
		int margintop=(int) (main.mimScreenWidth * 0.30);
		// The intent must carry extras or getExtras() returns null and this line throws; a missing
		// "cid" key yields 0.
		int ConsumerID=getIntent().getExtras().getInt("cid");
		Log.i("ConsumerID","ConsumerID=="+ConsumerID);
		try {
			UserName = CommonFunctions.getUserName(ConsumerID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("popupWidth", "==" + popupWidth);
		RelativeLayout.LayoutParams acc_rl_params = new RelativeLayout.LayoutParams(popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		acc_rl_params.setMargins(0, margintop, 0, 0);
		acc_rl1.setLayoutParams(acc_rl_params);
		etxt_login = (EditText) findViewById(R.id.acc1_ed1);
		etxt_oldPass = (EditText) findViewById(R.id.acc1_ed2);
		etxt_newPass = (EditText) findViewById(R.id.accnew_ed);
		etxt_confPass = (EditText) findViewById(R.id.accconf_ed);

		etxt_login.setText(""+UserName);
		acc_forgotpass = (Button) findViewById(R.id.acc_forgot);
		acc_cancel = (Button) findViewById(R.id.acc1_cancel);
		acc_done = (Button) findViewById(R.id.acc1_done);
		
		// With no key listener the user-name field cannot be typed into, so requests carry the
		// looked-up name.
		etxt_login.setKeyListener(null);
		etxt_oldPass.requestFocus();

		acc_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		// The progress dialog is shown before the thread starts so the user sees a pending request
		// while the network call runs off the UI thread.
		acc_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(0);
				changeThread = new Thread() {
					public void run() {
						chnagePassword();
					}
				};
				changeThread.start();
			}
		});
		acc_forgotpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(0);
				forgotThread = new Thread() {
					public void run() {
						forgotPassword();
					}
				};
				forgotThread.start();
		}			
		});
		// Enter in the confirm field acts like the done button; only ACTION_DOWN is handled so one
		// key press starts one request, and other keys return false so normal editing continues.
		etxt_confPass.setOnKeyListener(new EditText.OnKeyListener() {

			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean isEventHandled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						showDialog(0);
						changeThread = new Thread() {
							public void run() {
								chnagePassword();
							}
						};
						changeThread.start();
						isEventHandled = true;
						break;
					}
				}
				return isEventHandled;
			}
		});
	}
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch views.
	 * It maps the tags SUCCESS, FAILED, Exception and passMismatch to alert texts; any other tag
	 * still shows an alert, with no message and without removing the dialog.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// No alert is built once the activity is finishing, so a result arriving after the
			// user left is dropped.
			if (isFinishing())
				return;
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
			if (loginmsg.equals("SUCCESS")) {
				removeDialog(0);
				alertbox.setMessage("Password changed sucessfully.");
				cleaFields();
			}
			
			else if (loginmsg.equals("FAILED")) {
				removeDialog(0);
				alertbox.setMessage("Old password incorrect."
						+ "\n"
						+ "Please try with correct password.");
			} 
			else if (loginmsg.equals("Exception")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost."
						+ " please try after sometime.");
			}
			else if (loginmsg.equals("passMismatch")) {
				removeDialog(0);
				alertbox.setMessage("New password and confirm password are not same."
						+ "\nplease enter correctly.");
			}
			alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alert=alertbox.create();
			alert.show();
		}
	};
	/**
	 * Same pattern for forgot requests, with the tags correctUserName, forgotAll and error.
	 */
	private Handler forgotPasswordHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
			if (loginmsg.equals("correctUserName")) {
				removeDialog(0);
				// The analytics event is recorded only for a successful forgot request and carries
				// the user name as its value.
				MyAnalytics.onEvent(SylenexGridActivity.mShelvesActivity, 1, "UserAccount", 
						"ForgetPassword", "EditLoginView", "UserName", etxt_login.getText().toString());
				alertbox.setMessage("Your password has been sent to your email id.");
			}
			
			else if (loginmsg.equals("forgotAll")) {
				removeDialog(0);
				alertbox.setMessage("Invalid UserName."
						+ "\n"
						+ "Please try with correct username.");
			} 
			else if (loginmsg.equals("error")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost."
						+ " please try after sometime.");
			}
			alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alert=alertbox.create();
			alert.show();
		}
	};

	
	
	/**
	 * Each list holds the single "content" form field and is rebuilt on every request.
	 */
	private ArrayList<NameValuePair> params,changeParams;
	/**
	 * Runs on forgotThread. Any exception in the inner block, such as a network error, a decrypt
	 * failure or a reply without "response", becomes the "error" tag. Only a response of "1"
	 * counts as success; any other value, for example "0", becomes "forgotAll".
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void forgotPassword(){
		try {

			HttpClient httpclient = new DefaultHttpClient();
			params = new ArrayList<NameValuePair>();
			try {
				// The policy applies to this worker thread and only logs disk and network access,
				// so the request still goes ahead.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build();
				StrictMode.setThreadPolicy(policy);
				JSONObject jsonObject = new JSONObject();
				// The body is the JSON from createJSONForforgotPassword encrypted with the shared
				// key; the reply is decrypted below with that same key.
				enc = CommonFunctions.Encrypt(createJSONForforgotPassword().toString(), CommonFunctions.SecretKey);
				AddParam("content", enc,params);
				URI uri = URI.create("https://content.magazines.example/5.1App/default.aspx?RequestForResourceType=ForgetPassword&osid=2");
				HttpPost httppost = new HttpPost(uri);
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				// Reads the whole reply line by line, appending the platform line separator after
				// each line, so the text handed to Decrypt ends with a separator.
				StringBuffer sb = new StringBuffer("");
				String NL = System.getProperty("line.separator");
				while (true) {
					String line = in.readLine();
					if (line == null)
						break;
					sb.append(line + NL);
				}
				in.close();
				String res = CommonFunctions.Decrypt(sb.toString(), CommonFunctions.SecretKey);
				Log.i("res=" + res, "res=" + res);
				JSONObject userObject = new JSONObject(res);
				String responseCode = userObject.getString("response");

				if (responseCode.equals("1")) {
					Message myMessage = new Message();
					myMessage.obj = "correctUserName";
					forgotPasswordHandler.sendMessage(myMessage);
				} else {
					Message myMessage = new Message();
					myMessage.obj = "forgotAll";
					forgotPasswordHandler.sendMessage(myMessage);
					removeDialog(0);
				}
			} catch (Exception e) {
				Message myMessage = new Message();
				myMessage.obj = "error";
				forgotPasswordHandler.sendMessage(myMessage);
				removeDialog(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the forgot request from the user name, whatever is in the old-password field and
	 * fixed app identifiers; "rqid" calls updatereqId for each request. A JSONException is printed
	 * and the partly filled object is still returned.
	 */
	public JSONObject createJSONForforgotPassword(){
		String userName = etxt_login.getText().toString();
		String password = etxt_oldPass.getText().toString();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid",SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ForgetPassword");
			jsonObject.put("un", userName+"");
			jsonObject.put("pw", password+"");
			jsonObject.put("cmd","ForgotPwd");
			jsonObject.put("action", "Login");
			jsonObject.put("uuid", "");
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("osid", "2");
			jsonObject.put("appid",SylenexApplication.appID+"");
			jsonObject.put("oid",SylenexApplication.UUID+"");
			jsonObject.put("ver",SylenexApplication.app_ver+"");
			jsonObject.put("rqid", CommonFunctions.updatereqId()+"");
			jsonObject.put("publication_id", SylenexApplication.pub_id+"");
			jsonObject.put("ut", "0");
			// The request holds the password, so it is not written to the log.
			jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Has the same fields as the forgot request plus "npw", with the change-password command and
	 * action. The confirm field is not sent; chnagePassword checks it before building this.
	 */
	public JSONObject createJSONForchangePassword(){
		String userName = etxt_login.getText().toString();
		String oldPass = etxt_oldPass.getText().toString();
		String newPass = etxt_newPass.getText().toString();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid",SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ChangePassword");
			jsonObject.put("un", userName+"");
			jsonObject.put("pw", oldPass+"");
			jsonObject.put("npw",newPass+"");
			jsonObject.put("cmd","ChangePwd");
			jsonObject.put("action", "EditLoginInfo");
			jsonObject.put("uuid", "");
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("osid", "2");
			jsonObject.put("appid",SylenexApplication.appID+"");
			jsonObject.put("oid",SylenexApplication.UUID+"");
			jsonObject.put("ver",SylenexApplication.app_ver+"");
			jsonObject.put("rqid", CommonFunctions.updatereqId()+"");
			jsonObject.put("publication_id", SylenexApplication.pub_id+"");
			jsonObject.put("ut", "0");
			jsonObject.toString(2);
			Log.i("content", "test333" + content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Compares the new and confirm fields with exact equals, so case matters and spaces are not
	 * trimmed; on a mismatch it sends passMismatch without contacting the server, while two empty
	 * fields match and are sent. Otherwise it follows the same post and decrypt flow as
	 * forgotPassword: response "1" gives SUCCESS, any other value FAILED, and any exception sends
	 * Exception and is passed to CommonFunct.CatchLog.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void chnagePassword() {
		try {			
			String oldPass = etxt_oldPass.getText().toString();
			String newPass = etxt_newPass.getText().toString();
			String confPass = etxt_confPass.getText().toString();
			if(newPass.equals(confPass)){
				HttpClient httpclient = new DefaultHttpClient();
				changeParams = new ArrayList<NameValuePair>();
				try {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites().detectNetwork()
							.penaltyLog().build();
					StrictMode.setThreadPolicy(policy);
					JSONObject jsonObject = new JSONObject();
					enc = CommonFunctions.Encrypt(createJSONForchangePassword().toString(), CommonFunctions.SecretKey);
					AddParam("content", enc,changeParams);
					URI uri = URI.create("https://content.magazines.example/5.1App/default.aspx?RequestForResourceType=ChangePassword&osid=2");			
					HttpPost httppost = new HttpPost(uri);
					httppost.setEntity(new UrlEncodedFormEntity(changeParams));
					HttpResponse response = httpclient.execute(httppost);
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String NL = System.getProperty("line.separator");
					while (true) {
						String line = in.readLine();
						if (line == null)
							break;
						sb.append(line + NL);
					}
					in.close();
					String res = CommonFunctions.Decrypt(sb.toString(), CommonFunctions.SecretKey);
					Log.i("res=" + res, "res=" + res);
					JSONObject userObject = new JSONObject(res);
					String responseCode = userObject.getString("response");

					if (responseCode.equals("1")) {
						Message myMessage = new Message();
						myMessage.obj = "SUCCESS";
						handler.sendMessage(myMessage);
					} else {
						Message myMessage = new Message();
						myMessage.obj = "FAILED";
						handler.sendMessage(myMessage);
						removeDialog(0);
					}

				} catch (Exception e) {

					Message myMessage = new Message();
					myMessage.obj = "Exception";
					handler.sendMessage(myMessage);
					CommonFunct.CatchLog("ChangePassword -  error in  chnagePassword", e);
					removeDialog(0);
				}
			} else
			{
				Message myMessage = new Message();
				myMessage.obj = "passMismatch";
				handler.sendMessage(myMessage);
				removeDialog(0);
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("ChangePassword -  error in  chnagePassword global ", e);	
		}
	}

	/**
	 * Appends without checking names, so two calls with the same name would send a duplicate
	 * field; each request starts from a fresh list, so only one "content" is posted.
	 */
	public void AddParam(String name, String value,ArrayList<NameValuePair> param) {
		param.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Only id 0 is known; it is cancelable, so Back hides the spinner while the worker thread
	 * keeps running and its result still arrives as an alert.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Sending Request...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;

		default:
			return null;
		}
	}

	/**
	 * Called after a successful change so no passwords stay on screen; the user name is left as it
	 * is.
	 */
	public void cleaFields(){
		etxt_oldPass.setText("");
		etxt_newPass.setText("");
		etxt_confPass.setText("");
	}
}
