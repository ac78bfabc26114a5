/*
 * Shows a help-desk contact form sized to the screen. It checks the name, email and message on a
 * worker thread and posts them to a server as one encrypted form field. The Send button and the
 * Enter key on the message field both show progress dialog 0 and start the same worker. That
 * worker runs checkValidate and, when the input passes, SendHelpDeskRequest. Results reach the UI
 * thread only as string codes in Message.obj, which handler turns into an alert;
 * createJSONForHelpDesk builds the request body from the form fields, the stored user name and
 * app-wide values.
 */
package org.sylenex.com.library.core;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class ContactHelpDeskActivity extends Activity {
	Button acc_cancel,acc_send;
	TextView acc_title;
    /**
     * Preferences file "CurrentUser"; only its "UserName" key is read, to fill primary_un for
     * requests that do not come from the login screen.
     */
    public SharedPreferences mPreferences;
	EditText acc_name,acc_email,acc_mesg;
    Thread sendThread;
    /**
     * content keeps an indented copy of the last request JSON and is only logged; encryptedContent
     * holds the cipher text actually posted.
     */
    String content,encryptedContent;
    ProgressDialog dialog;
    private ArrayList<NameValuePair> params;
    /**
     * Holds this activity so the anonymous cancel listener can finish it.
     */
    ContactHelpDeskActivity activity;
    int inputType;
    CommonFunctions CommonFunct;
    /**
     * Value of the "Src" extra; "Login" selects the request shape with no user name and no
     * cid_list.
     */
    String src;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_help_desk);
		activity = this;
		CommonFunct = new CommonFunctions(this);
	    Bundle extras;
		extras=getIntent().getExtras();  
		// The launching intent must carry extras with a "Src" string, because src is later
		// compared with equals.
		src=extras.getString("Src");
		mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
		
		RelativeLayout popupLayout =(RelativeLayout)findViewById(R.id.acc_rlMain);
		// Both values derive from the shared screen width: a width of 400 gives a 340-pixel popup
		// and a top margin of 120.
		int popupWidth=(int)(main.mimScreenWidth*0.85);
		int margintop=(int)(main.mimScreenWidth*0.3);
		Log.i("popupWidth", "=="+popupWidth);
		RelativeLayout.LayoutParams acc_rl_params =  new RelativeLayout.LayoutParams(popupWidth,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
		acc_rl_params.setMargins(0, margintop, 0, 0);
		popupLayout.setLayoutParams(acc_rl_params);

		
		acc_cancel=(Button)findViewById(R.id.acc_cancel);
		acc_send=(Button)findViewById(R.id.acc_send);
		acc_title=(TextView)findViewById(R.id.acc_title);
		acc_name=(EditText)findViewById(R.id.acc_ed1);
        acc_email=(EditText)findViewById(R.id.acc_ed2);
        acc_mesg=(EditText)findViewById(R.id.acc_mess_area);
        
        // The title is hidden for popups of 350 or less, e.g. 400 × 0.85 = 340 hides it, while 480
        // × 0.85 = 408 keeps it.
        if(popupWidth<=350){
        	acc_title.setVisibility(View.GONE);
        }
        
		acc_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A worker already started is not stopped; its result is dropped by the
				// isFinishing check in handler.
				activity.finish();				
			}
		});

		acc_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress dialog 0 is shown before the thread starts. handler removes it when any
				// status message arrives while the screen is open, so every path through
				// checkValidate must send exactly one message.
				showDialog(0);
			 	sendThread = new Thread() {
			 		public void run() {
			 			checkValidate();
			 		}
			 	};
			 	sendThread.start();
			    }});	
    
		// Enter on the message field sends the form like the Send button; only key-down is
		// handled, so one press starts one worker.
		acc_mesg.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {

               if (event.getAction() == KeyEvent.ACTION_DOWN) {

                   switch (keyCode) {
                   case KeyEvent.KEYCODE_ENTER:
                	   showDialog(0);
                      sendThread = new Thread() {
        			 		public void run() {
        			 			
        			 			checkValidate();
           			
        			 		}
        			 	};
        			 	sendThread.start();
                      // Returning true consumes Enter, so no newline is added to the message;
                      // every other key returns false and is typed normally.
                      return true;
                   default:
                      break;
                   }
               }
               return false;
            }
         });
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void checkValidate() {
		String EMAIL_REGEX ="^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
		// All three fields must be non-empty; whitespace-only text counts as filled.
		if(!acc_email.getText().toString().equals("") && !acc_name.getText().toString().equals("")  && !acc_mesg.getText().toString().equals("")){
			String email=acc_email.getText().toString();
	        Boolean isValidEmail = email.matches(EMAIL_REGEX);
	        if(isValidEmail==false)
			{
	        	 Message myMessage=new Message();
				 myMessage.obj="Invalid";
				 handler.sendMessage(myMessage);	        
			}
	        else{
	        	SendHelpDeskRequest();
	        }
			
		}
		else{
			 Message myMessage=new Message();
			 myMessage.obj="EMPTY";
			 handler.sendMessage(myMessage);	
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there even
	 * though the messages come from the worker thread.
	 */
	private Handler handler = new Handler(){
		  @Override
		  public void handleMessage(Message msg) {
			    // Once the activity is closing, results are ignored, so no alert is built on a
			    // window that is going away.
			    if(isFinishing())
			    	return;
		   
			    String loginmsg = (String) msg.obj;
				AlertDialog.Builder alertbox=new AlertDialog.Builder(ContactHelpDeskActivity.this);
				
			    // removeDialog discards the cached progress dialog, so the next showDialog(0)
			    // creates a fresh one through onCreateDialog.
			    ContactHelpDeskActivity.this.removeDialog(0);
				// Only success clears the form; every failure code leaves the typed text in place
				// for a retry.
				if(loginmsg.equals("SUCCESS")){
						alertbox.setMessage("Request Sent Successfully.");
						clearAllFields();
				}
				else if(loginmsg.equals("EMPTY")){
						alertbox.setMessage("Please fill all the details.");
				}
				else if(loginmsg.equals("FAILED")){
						alertbox.setMessage("Request Sending failed. please try again");
				}
				else if(loginmsg.equals("Invalid")){
						alertbox.setMessage("Invalid Email ID");
				}
				else if(loginmsg.equals("Exception")){
					alertbox.setMessage("Server not responding or internet connection lost. please check connection and try after sometime.");
				}
				
				// The button adds no action beyond the dialog's own dismissal.
				alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						
					}
				});

				AlertDialog alert = alertbox.create();
				alert.show();
		  }
		 };
		 
		 /**
		  * Runs on the worker thread: encrypts the JSON body, posts it as form field "content",
		  * then decrypts the reply and reads its "response" value to choose SUCCESS or FAILED.
		  */
		 public void SendHelpDeskRequest()
		 {
			   
				  params = new ArrayList<NameValuePair>();
				  JSONObject userObject= new JSONObject();
				  userObject=createJSONForHelpDesk();
				try {
					encryptedContent=CommonFunctions.Encrypt(userObject.toString(), CommonFunctions.SecretKey);
					Log.i("encrypted conetnt="+encryptedContent, "test345");
					AddParam("content",encryptedContent,params);
					HttpClient httpclient = new DefaultHttpClient();
					String requestFor = "ContactHelpDesk";
					
					String 	URL = "http://content.publisher.example/5.1App/default.aspx?RequestForResourceType=" + requestFor;
							
					URI uri = URI.create(URL);
					HttpPost httppost = new HttpPost(uri);
							httppost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse response = httpclient.execute(httppost);
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line="";
					String NL = System.getProperty("line.separator");
					// Each line gets the platform line separator appended, so the text passed to
					// Decrypt ends with a trailing separator.
					while ((line = in.readLine()) != null) {
					sb.append(line + NL);
					}
					in.close();
					String result = sb.toString();
					Log.i("decrypted result="+result, "test345");
					String res=CommonFunctions.Decrypt(result.toString(),CommonFunctions.SecretKey);
					Log.i("res=", "res="+res);
					JSONObject responseObject = new JSONObject(res);
					String responseCode = responseObject.getString("response");
					Log.i("responseCode="+responseCode, "test345");
					// Only the exact string "1" counts as success; any other value, including "0"
					// or an empty string, reports FAILED.
					if(responseCode.equals("1")){
						Message myMessage=new Message();
						 myMessage.obj="SUCCESS";
						 handler.sendMessage(myMessage);
					}
					else{
						Message myMessage=new Message();
						 myMessage.obj="FAILED";
						 handler.sendMessage(myMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message myMessage=new Message();
					 myMessage.obj="Exception";
					 handler.sendMessage(myMessage);
				}
		  }

	/**
	 * The top-level fields come from app-wide values and the stored user; the user's text goes
	 * into a nested "Msg" object with FromEmail, UserMsg and FromName.
	 */
	public  JSONObject createJSONForHelpDesk(){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", ""+SylenexApplication.pub_id);
			jsonObject.put("mid", "");
			jsonObject.put("uuid", "");
			jsonObject.put("os_ver", ""+Build.VERSION.RELEASE);
			jsonObject.put("action", "ContactHelpDesk");
			jsonObject.put("osid", ""+SylenexApplication.devid);
			jsonObject.put("isnewsstand", "0");
			jsonObject.put("appid", ""+SylenexApplication.appID);
			jsonObject.put("ver", ""+SylenexApplication.app_ver);
			jsonObject.put("oid", ""+SylenexApplication.UUID);
			jsonObject.put("cmd", "ContactHelpDesk");
			jsonObject.put("rqid",""+CommonFunctions.updatereqId());
			// Requests from the login screen or while a sample issue is active are sent
			// anonymously: empty primary_un and Src forced to "Login".
			if(src.equals("Login") || CommonFunctions.isSampleIssue()==true){
				jsonObject.put("primary_un","");
				jsonObject.put("Src", "Login");
			}
			else{
				 String u_name=mPreferences.getString("UserName","");
				 jsonObject.put("primary_un",u_name);
				 jsonObject.put("Src", ""+src);
				 JSONArray cid_list=new JSONArray();
				 // cid_list always holds exactly one element, the shared cid.
				 cid_list.put(CommonFunctions.cid);
				 jsonObject.put("cid_list", cid_list);
			}
			JSONObject msgObject=new JSONObject();
			msgObject.put("FromEmail", acc_email.getText().toString());
			msgObject.put("UserMsg", acc_mesg.getText().toString());
			msgObject.put("FromName", acc_name.getText().toString());
			jsonObject.put("Msg", msgObject);
			// toString(2) can itself throw JSONException, which is why it sits inside the try.
			content=jsonObject.toString(2);
			Log.i("content=","content="+content);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// After a JSONException the partly filled object is still returned and sent.
		return jsonObject;
	}
		
	public void AddParam(String name,String value, ArrayList<NameValuePair> params) {
		  params.add(new BasicNameValuePair(name, value));
		 }
		 
	/**
	 * Only id 0, the sending progress dialog, is known; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

	    switch(id) {
	    
	    case 0:
	    	dialog = new ProgressDialog(this);      
	        dialog.setMessage("Sending Request...");
	        dialog.setIndeterminate(true);
	        // Back can dismiss the progress dialog, but the worker keeps running and its alert
	        // still appears.
	        dialog.setCancelable(true);   
	        return dialog;            
	    default:
	        return null;
	    }
	    
	}
	
	private void clearAllFields(){
		acc_email.setText("");
		acc_name.setText("");
		acc_mesg.setText("");
	}	
}
