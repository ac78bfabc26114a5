/*
 * Shows a popup form, sized from the screen width, where the user enters an email-style login and
 * password to add an account or to ask for a forgotten password. Each button tap, or Enter in the
 * password field, shows progress dialog 0 and starts a worker thread. That thread validates the
 * input, builds a JSON request, encrypts it with CommonFunctions.Encrypt and SecretKey, posts it
 * as the form field "content", then decrypts and parses the reply. Outcomes return to the UI
 * thread as string tags in Message.obj, which two Handlers turn into alerts or, on success, a
 * switch to sucessfulLoginPage.
 */
package org.sylenex.com.library.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.sylenex.com.library.core.sucessfulLoginPage;

/**
 * Every network call runs on a worker thread started from a listener, and every UI change is made
 * in a Handler bound to the main thread.
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class AddAccountActivity extends Activity 
{
	Button acc_cancel;
	TextView acc_title;
	EditText acc_login,acc_pass;
	Button acc_done;
	Button acc_forgot;
	ProgressDialog dialog;
	/**
	 * Holds the most recently started worker; each submit overwrites it with a new thread and
	 * nothing waits on it.
	 */
	Thread t;
	public SharedPreferences mPreferences;
	CommonFunctions CommonFunct; 
	/**
	 * Refers to this activity so anonymous listeners and handlers can finish it or use it as a
	 * dialog context.
	 */
	AddAccountActivity act;
	
	/**
	 * Form pairs for the request in progress; each request method replaces the list before
	 * AddParam fills it, so pairs never carry over between requests.
	 */
	private ArrayList<NameValuePair> params;
    int inputType;
    /**
     * content receives the two-space-indented JSON text built by createJSONForAddAccount.
     */
    String content,src;
    /**
     * Encrypted JSON text of the latest request, written by whichever request method ran last.
     */
    String enc; 
	/**
	 * this method is refering to add_account.xml.
	 */
  
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_account);
        act = this;
        CommonFunct = new CommonFunctions(this);
        src=""; 
        // Private preferences file that SendHelpDeskRequest marks with addAccount=true after a
        // successful add.
        mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);

        RelativeLayout acc_rl1 = (RelativeLayout)findViewById(R.id.acc1_rlMain);
        // Both sizes come from the screen width and are truncated by the int cast, e.g. width 800
        // gives popupWidth 680 and margintop 240.
        int popupWidth = (int)(main.mimScreenWidth*.85);
        int margintop =(int)( main.mimScreenWidth*.3);
        Log.i("popupWidth","=="+popupWidth);
        RelativeLayout.LayoutParams acc_rl_params = new RelativeLayout.LayoutParams(popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        acc_rl_params.setMargins(0, margintop, 0, 0);
        acc_rl1.setLayoutParams(acc_rl_params);
        
        acc_cancel = (Button)findViewById(R.id.acc1_cancel);
        acc_title = (TextView)findViewById(R.id.acc1_title);
        acc_login = (EditText)findViewById(R.id.acc1_ed1);
        acc_pass = (EditText)findViewById(R.id.acc1_ed2);
        acc_done = (Button)findViewById(R.id.acc1_done);
        acc_forgot = (Button)findViewById(R.id.acc1_forgot);
       // Hides the title when the popup is 350 px or narrower; 412 * 0.85 = 350.2 truncates to
       // 350, so screen widths up to 412 hide it.
       if(popupWidth<=350)
       acc_title.setVisibility(View.GONE);
        // Replaces the layout's title text whenever calculateTabletDiagonal returns less than 7.
        if(CommonFunct.calculateTabletDiagonal()<7)
        	acc_title.setText("New Account");
        acc_cancel.setOnClickListener(new View.OnClickListener() 
        {    	
        	
			@Override
			public void onClick(View v) 
			{
				act.finish();
			}
		});
        acc_done.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// The first showDialog(0) builds the spinner through onCreateDialog; validation
				// and the network call then run on a new thread so the UI thread is not blocked.
				showDialog(0);
				t  = new Thread()
				{
					public void run()
					{
						checkValidate();
					}
				};
				t.start();
			}
		});
        
        acc_forgot.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// Uses the same progress dialog id as Done, so the spinner reads "Adding
				// Account..." during the password request too.
				showDialog(0);
        		t  = new Thread()
        		{
        			public void run()
        			{
        				forgotPassword();
        			}
        		};
        		t.start();
        		
			
			}
		});
        
        acc_pass.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean isHandled=false;
				// Reacting only to ACTION_DOWN keeps one Enter press from submitting twice, once
				// on press and once on release.
				if (event.getAction() == KeyEvent.ACTION_DOWN) 
				{
		            switch (keyCode) 
		            {
			            case KeyEvent.KEYCODE_ENTER  :	
			            	showDialog(0);
			        		t  = new Thread()
			        		{
			        			public void run()
			        			{
			        				checkValidate();
			        			}
			        		};
			        		t.start();
			        		// Only Enter is consumed; any other key returns false so the field
			        		// still handles normal typing.
			        		isHandled = true;
			        		break;
		            }
		         
				}
				return isHandled;
			}
		});

	}
    
	
    
    /**
     * Created during field initialisation on the UI thread, so it runs there. It maps the three
     * tags from forgotPassword to alert texts, and the isFinishing check stops an alert being
     * built for a closing activity.
     */
    private Handler forgotPasswordHandler = new Handler() 
    {
    	public void handleMessage(Message msg)  
    	{
    		if(isFinishing())
    			return;
    		String loginmsg = (String)msg.obj;
        	AlertDialog.Builder alertbox = 
        			new AlertDialog.Builder(act);
        	 // A tag other than the three handled here would show an alert with only the Ok
        	 // button.
        	 if(loginmsg.equals("correctUserName"))
         	{
         		removeDialog(0);
         		alertbox.setMessage("Your password has been sent to your email id.");   
         	}
      
          else if(loginmsg.equals("forgotAll"))
          {
        	removeDialog(0);
     		alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");   
         	
          }
          else if(loginmsg.equals("error"))
          {
        	  removeDialog(0);
          	alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");   
         
          }
            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) 
                {

                }
            });
            AlertDialog alert = alertbox.create();
            alert.show();
    	}
    };

    @Override
    protected void onStop() 
    {
    	super.onStop();
    }
    /**
     * Builds the forgot-password request from the current field text, the password included. cid
     * is whatever SendHelpDeskRequest last stored, and rqid is a fresh value from updatereqId on
     * every call. If a put throws, the partly filled object is still returned.
     */
    public JSONObject createJSONForforgotPassword()
    {
     	JSONObject jsonObject = null;
 		String userName = acc_login.getText().toString();
 		String password = acc_pass.getText().toString();	
 		jsonObject = new JSONObject();
 		try 
 		{ 			 			 			            		        
         //adding actions key and value
 			jsonObject.put("iid", SylenexApplication.iid); 
 			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);	
 			jsonObject.put("RequestForResourceType", "ForgetPassword");	
         	jsonObject.put("un", ""+userName);
         	jsonObject.put("pw", ""+password);
         	jsonObject.put("cmd", "ForgotPwd");         
         	jsonObject.put("action", "Login");      
     	
         	jsonObject.put("uuid", "");
         	jsonObject.put("cid", CommonFunctions.cid);
         	jsonObject.put("osid", "2");
         	jsonObject.put("appid",""+SylenexApplication.appID); 
         	jsonObject.put("oid",""+SylenexApplication.UUID);
         	jsonObject.put("ver",""+SylenexApplication.app_ver);
         	jsonObject.put("rqid",""+CommonFunctions.updatereqId());
         	jsonObject.put("publication_id",""+SylenexApplication.pub_id);
         	jsonObject.put("ut", "0");
     } catch (JSONException e) 
     {
         e.printStackTrace();
     }
 		return jsonObject;
    }
    
   

    /**
     * Runs on the worker thread. Any failure in the inner block, such as the network, decryption,
     * JSON parsing or a missing "response" key, is reported as "error", and a reply of "1" is the
     * only value treated as success.
     */
    public void forgotPassword()
    {

    	try 
    	{

    		HttpClient httpclient = new DefaultHttpClient();
    		params = new ArrayList<NameValuePair>();
    		try 
    		{
    			 
    			// Records the analytics event with the entered username before anything is sent,
    			// so it is logged even when the request later fails.
    			MyAnalytics.onEvent(SylenexGridActivity.mShelvesActivity,1,"UserAccount","ForgetPassword","EditLoginView","UserName",acc_login.getText().toString());
    			JSONObject json = new JSONObject();
    			json=createJSONForforgotPassword();
    			// The StrictMode policy applies only to the calling worker thread, and penaltyLog
    			// only writes violations to the log.
    			StrictMode.ThreadPolicy policy = new StrictMode.
    					ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().
    					penaltyLog().build(); 
    			StrictMode.setThreadPolicy(policy); 
    			enc = CommonFunctions.Encrypt(json.toString(), CommonFunctions.SecretKey);
    			AddParam("content", enc,params);
    			
    	
    			
    			URI uri = URI.create("https://content.magazines.example/5.1App/default.aspx?RequestForResourceType=ForgetPassword&osid=2");
 				HttpPost httppost = new HttpPost(uri);
 				httppost.setEntity(new UrlEncodedFormEntity(params));
 				HttpResponse response = httpclient.execute(httppost);  				
 				BufferedReader in = new BufferedReader(new 
 						InputStreamReader(response.getEntity().getContent()));
 				StringBuffer sb = new StringBuffer("");
 				String line = "";
 				// Every line read gets the platform line separator appended, so the whole body,
 				// trailing separator included, is decrypted as one string.
 				String NL = System.getProperty("line.separator");
 				while ((line = in.readLine()) != null) 
 				{
 					sb.append(line + NL);	
 				}
 				
 				in.close();
 				String res = CommonFunctions.Decrypt(sb.toString(),
 						CommonFunctions.SecretKey);
 				Log.i("res="+res,"res="+res);
 				JSONObject userObject = new JSONObject(res);
 				// getString throws when "response" is absent, which sends control to the catch and
 				// shows the connection-error alert.
 				String responseCode = userObject.getString("response");
 				
 				if(responseCode.equals("1"))
 				{
 		         	Message myMessage=new Message();
 		        	myMessage.obj = "correctUserName";
 		        	forgotPasswordHandler.sendMessage(myMessage);    				    				

 				}
 				else 
 				{
 					Message myMessage=new Message();
		        	myMessage.obj = "forgotAll";
		        	forgotPasswordHandler.sendMessage(myMessage); 
		        	// Removes the progress dialog directly as well as through the handler that the
		        	// message reaches.
		        	removeDialog(0);
 				}
    		}
    		catch(Exception e)
    		{
    			Message myMessage=new Message();
            	myMessage.obj = "error";
            	forgotPasswordHandler.sendMessage(myMessage);
            	removeDialog(0);
    		}

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    }

    /*
     * checking validation for userName and password 
     */
    private void checkValidate() 
    {
		// Input is not trimmed, so a field holding only a space counts as filled and goes on to
		// the email check.
		if(acc_pass.getText().toString().equals("") || acc_login.getText().toString().equals(""))
		{
			Message myMessage=new Message();
        	myMessage.obj = "EMPTY";
        	handler.sendMessage(myMessage);

		}
		else
		{
		
			String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
			String email1 = acc_login.getText().toString();
			Boolean b = email1.matches(EMAIL_REGEX);
			if(b != true) 
			{
				Message myMessage=new Message();
	        	myMessage.obj = "Invalid";
	        	handler.sendMessage(myMessage); 
				
			}
			else
			{
				SendHelpDeskRequest();
			}
		}
	}
    /**
     * Sends the add-account request and reports "SUCCESS", "FAILED" or "Exception" to handler. On
     * success it also sets the addAccount preference and stores both credentials, each encrypted
     * with SecretKey, through checkAndAddUsers.
     */
    @SuppressLint("NewApi")
	@TargetApi(9)
    public void SendHelpDeskRequest() 
    {
		params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
			json=createJSONForAddAccount();

		try
		{

			StrictMode.ThreadPolicy policy = new StrictMode.
					ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().
					penaltyLog().build(); 
			StrictMode.setThreadPolicy(policy); 
			enc = CommonFunctions.Encrypt(json.toString(), CommonFunctions.SecretKey);
			Log.i("encrypted conetnt="+enc,"test345");
			AddParam("content", enc,params);
			
			HttpClient httpclient = new DefaultHttpClient();
				URI uri = URI.create("https://content.magazines.example/5.1App/default.aspx?RequestForResourceType=CheckUser");

			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);


			BufferedReader in = new BufferedReader(new 
					InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) 
			{
				sb.append(line + NL);	
			}

			in.close();
			String result = sb.toString();
			Log.i ("decrypted result="+result,"test345");
			String res = CommonFunctions.Decrypt(result.toString(),
					CommonFunctions.SecretKey);
			Log.i("res=","res="+res);
			JSONObject userObject = new JSONObject(res);
			
 				String responseCode = userObject.getString("response");
 				// cid is read before the response code is checked, so it is updated even on a
 				// failed add, and a reply without "cid" throws and is reported as "Exception".
 				CommonFunctions.cid = userObject.getString("cid");
 				Log.i("responseCode="+responseCode,"test345");
 				if(responseCode.equals("1"))
				{
 					
		         	Message myMessage=new Message();
		        	myMessage.obj = "SUCCESS";
		        	// The SUCCESS message is queued before the preference and user-list writes
		        	// below, so the UI thread may start the next screen while they are still
		        	// running.
		        	handler.sendMessage(myMessage);  
		        	SharedPreferences.Editor mEditor=mPreferences.edit();
		        	mEditor.putString("addAccount", "true"); 
		        	mEditor.commit();
				
				          
					CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(acc_login.getText().toString(), CommonFunctions.SecretKey),CommonFunctions.Encrypt(acc_pass.getText().toString(), CommonFunctions.SecretKey));

				}
				else 
				{
		        	Message myMessage=new Message();
		        	myMessage.obj = "FAILED";
		        	handler.sendMessage(myMessage);   
					
				}
			

		} catch (Exception e) 
		{
			e.printStackTrace();
			Message myMessage=new Message();
        	myMessage.obj = "Exception";
        	handler.sendMessage(myMessage); 
		}    	
    	
    }
	 /**
	  * Bound to the UI thread like forgotPasswordHandler, and handles the five tags sent by
	  * checkValidate and SendHelpDeskRequest.
	  */
	 private Handler handler = new Handler() 
	 {
	    	public void handleMessage(Message msg)  
	    	{
	    		if(isFinishing())
	    			return;
	    		
	    		String loginmsg = (String)msg.obj;
	        	AlertDialog.Builder alertbox = 
						new AlertDialog.Builder(AddAccountActivity.this);
	        	// Removes the spinner before any branch, and removeDialog drops the cached dialog
	        	// too, so the next showDialog(0) builds a new one.
	        	removeDialog(0);
	        	
	        		if(loginmsg.equals("SUCCESS"))
	        		{
		        		MyAnalytics.onEvent(act,1,"Bookshelf","UserAccount","AccountCreate","UserName",acc_login.getText().toString());
       				 // On success it opens the next screen with newInstallation set to "1" and
       				 // finishes this form, so Back does not return here.
       				 Intent i=new Intent(getApplicationContext(),sucessfulLoginPage.class);
       				 i.putExtra("newInstallation", "1");
       				 startActivity(i);
       				 finish();
	        		}
	        		else if(loginmsg.equals("EMPTY"))
	        		{
		        		alertbox.setMessage("Please fill all the details.");
		        		AlertDialog alert = alertbox.create();
		                alert.show();
	        		}
	        		else if(loginmsg.equals("FAILED"))
	        		{
	        			
		        		alertbox.setMessage("Account not added. please try again");
		        		AlertDialog alert = alertbox.create();
		                alert.show();

	        		}
	        		else if(loginmsg.equals("Invalid"))
	        		{
		        		alertbox.setMessage("Invalid Email ID");
		        		AlertDialog alert = alertbox.create();
		                alert.show();

	        		}
	        		else if(loginmsg.equals("Exception"))
	        		{
		        		alertbox.setMessage("Server not responding or internet connection lost. please check connection and try after sometime.");
		        		AlertDialog alert = alertbox.create();
		                alert.show();

	        		}
	            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface arg0, int arg1) 
	                {

	                }
	            });
	    	}
	    };
	    
		/* filling all the data in json object in json format*/
	    public JSONObject createJSONForAddAccount()
	    {
	    	JSONObject jsonObject = new JSONObject();
	        try 
	        { 			 			 			
	        	
        			jsonObject.put("qmagspublicationid", ""+SylenexApplication.pub_id);
                	jsonObject.put("iid", SylenexApplication.iid);
                	jsonObject.put("mid", "");
                
                	jsonObject.put("RequestForResourceType", "AddUserInGroup");
                
                	jsonObject.put("un", ""+acc_login.getText().toString());
                	jsonObject.put("pw", ""+acc_pass.getText().toString());
                	jsonObject.put("action", "ValidateAndAddUserInGroup");
                	
                	jsonObject.put("osid", "2");
                	jsonObject.put("appid",""+SylenexApplication.appID);
                	jsonObject.put("oid",""+SylenexApplication.UUID);
                	jsonObject.put("ver",""+SylenexApplication.app_ver);
                	
                	jsonObject.put("cmd", "AddUserInGroup");
                 	jsonObject.put("rqid",""+CommonFunctions.updatereqId());
                 	jsonObject.put("primary_un",""+AccountList.u_name);
                 	jsonObject.put("publication_id",""+SylenexApplication.pub_id);
                	jsonObject.put("uuid", "");
                	jsonObject.put("ut", "0");

                
	           		content=jsonObject.toString(2);
	     } catch (JSONException e) 
	     {
	         e.printStackTrace();
	     }
	        return jsonObject;
	 
	    }
     
	    
	   
	    
	    /**
	     * Adds a name/value pair to the form parameters.
	     */
	    public void AddParam(String name,String value,ArrayList<NameValuePair> params)
     {
         // Appends to the given list with no duplicate check, so repeated names become separate
         // form fields.
         params.add(new BasicNameValuePair(name,value));
     }
	
	    /**
	     * Only id 0 yields a dialog. Since it is cancelable, Back dismisses the spinner while the
	     * worker thread keeps running and later sends its message anyway.
	     */
	    protected Dialog onCreateDialog(int id) 
	    {

	        switch (id) {
	        case 0:
	        	   dialog = new ProgressDialog(this);
	               dialog.setMessage("Adding Account..."); 
	               dialog.setIndeterminate(true);
	               dialog.setCancelable(true);
	        	return dialog;
	        	
	        default:
	            return null;
	        }

	    }
	    /**
	     * Both request builders read these fields, so clearing them before a submit would lead
	     * checkValidate to the "EMPTY" alert.
	     */
	    private void clearAllFields() 
		{
			acc_pass.setText("");
			acc_login.setText("");
		}
	    
}
