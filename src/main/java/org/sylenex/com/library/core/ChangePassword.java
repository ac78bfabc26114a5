/*
 * Runs a screen where the signed-in user can change their password or ask the server to send it by
 * email. onCreate chooses a layout from the screen diagonal, sizes and places the form, wires the
 * buttons and keys, and then applies label text and visibility from two string arrays. Submit,
 * Enter on the confirm field, and Forgot each show progress dialog 0 and start a worker thread.
 * That thread builds a JSON request, encrypts it with a shared key, posts it as the form field
 * "content", decrypts the reply and reads its "response" field. The result goes as a string token
 * in a Message to one of two Handlers, which close the progress dialog and show an alert.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChangePassword extends Activity{
	
	/**
	 * thisActivity and act are both set to this in onCreate; the Handlers use thisActivity as the
	 * alert context and the back arrow uses act to finish.
	 */
	ChangePassword thisActivity;
	/**
	 * Form body for the forgot request, rebuilt on every forgotPassword call.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Form body for the change request, rebuilt on every chnagePassword call after the passwords
	 * match.
	 */
	private ArrayList<NameValuePair> changeParams;
	EditText etxt_oldPass,etxt_newPass,etxt_confPass;
	/**
	 * Progress dialog built by onCreateDialog for id 0 and shared by both request flows.
	 */
	ProgressDialog dialog;	
	TextView u_Name;
	TextView oldPass_label,newPass_label,confPass_label,main_label,forgot_label;
	Button submit,cancel,forgot;
	/**
	 * The "CurrentUser" preferences: UserName is read from it in onCreate, and PassWord is written
	 * to it after a successful change.
	 */
	public SharedPreferences mPreferences;
	String userName;
	String loginmessage = null;
	/**
	 * orientation, mimScreenSize and tableWidth are computed once in onCreate and then read by
	 * setTableWidth and setTitlemargin, so those methods must run after them.
	 */
	int orientation;
	int mimScreenSize;
	int tableWidth;
	/**
	 * Input type of the old-password field, saved by hideKeyBoard and restored by its touch
	 * listener.
	 */
	int inputType;
	/**
	 * Static, so other code can read them without this instance; set only after the server reports
	 * a successful change.
	 */
	public static String 	currentUserName;
	public static String 	currentPass;
	ImageView back;
	Activity       act;
	CommonFunctions commonFunctions;
	/**
	 * Encrypted body of the latest request; each request overwrites it.
	 */
	String enc;
	String content;
	/**
	 * A new Thread object is created on every trigger, so these hold only the most recently
	 * started request.
	 */
	Thread  changePasswordThread;
	Thread  forgotPasswordThread;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// All setup is in one try, so an exception at any step is logged and the remaining steps
		// are skipped, leaving later widgets unwired.
		try{
		commonFunctions=new CommonFunctions(this);	
		// The diagonal picks one of three layouts: 9 or more uses the tablet layout, 7 up to 9 the
		// small-screen layout, and below 7 the phone layout; for example 8 gives
		// change_password_for_small_screens. setContentView must come before every findViewById
		// below.
		int screenSizeForUI=commonFunctions.calculateTabletDiagonal();
		if(screenSizeForUI>=9)
			setContentView(R.layout.change_password);
		if(screenSizeForUI>=7&& screenSizeForUI<9)
			setContentView(R.layout.change_password_for_small_screens);
		if(screenSizeForUI<7)
			setContentView(R.layout.change_password_for_phone_screens);
		orientation                    = this.getResources().getConfiguration().orientation;
		thisActivity                   =this;
		act                            =this;
		// Uses the smaller of the display width and height in pixels, so the value is the same in
		// either orientation.
		mimScreenSize                  =(Math.min((this.getWindowManager().getDefaultDisplay().getWidth())
				,(this.getWindowManager().getDefaultDisplay().getHeight())));
	    // The form is 90% of that size, and any result above 540 becomes 580; for example a
	    // smaller side of 800 gives 720 and then 580, while 600 gives 540, which stays.
	    tableWidth    =(int) (mimScreenSize*0.90);  
	    if (tableWidth > 540)
			tableWidth    = 580;	
		// Must run after tableWidth and orientation are set; for example a smaller side of 480 in
		// landscape gives 432 plus 80, which is 512.
		setTableWidth();
		RelativeLayout mainLayout         = (RelativeLayout) findViewById(R.id.changePass_layout);
		CommonFunctions.setBackground(mainLayout, orientation);
		RelativeLayout innerLayout = (RelativeLayout) findViewById(R.id.c_inner_relative);
		// Replaces the inner form's XML params with the computed width, placed below the back
		// arrow and centred horizontally.
		RelativeLayout.LayoutParams innerLayout_params = new RelativeLayout.LayoutParams(tableWidth,LayoutParams.WRAP_CONTENT);
		innerLayout_params.addRule( RelativeLayout.BELOW,R.id.backward);
		innerLayout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		innerLayout.setLayoutParams(innerLayout_params);
		mPreferences                   =this.getSharedPreferences("CurrentUser", MODE_PRIVATE);
		// Falls back to "" when no name is saved; this name is shown in the greeting and sent as
		// "un" in both requests.
		userName                       =mPreferences.getString("UserName", "");
		main_label                     =(TextView)findViewById(R.id.main_label);
		RelativeLayout.LayoutParams main_label_params=
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		main_label_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Depends on mimScreenSize and orientation computed above for the title's top margin.
		setTitlemargin(main_label_params);
		main_label.setLayoutParams(main_label_params);
		
		u_Name                         = (TextView) findViewById(R.id.login_name);
		oldPass_label                  = (TextView) findViewById(R.id.old_p_title);
		newPass_label                  = (TextView) findViewById(R.id.new_p_title);
		confPass_label                 = (TextView) findViewById(R.id.conf_p_title);
				
		etxt_oldPass                   = (EditText) findViewById(R.id.txt_oldPass); 
		// Each password field keeps the default typeface and masks its characters through a
		// PasswordTransformationMethod.
		etxt_oldPass.setTypeface(Typeface.DEFAULT);
		etxt_oldPass.setTransformationMethod(new PasswordTransformationMethod());
		
		etxt_newPass                   = (EditText) findViewById(R.id.txt_newPass);	
		etxt_newPass.setTypeface(Typeface.DEFAULT);
		etxt_newPass.setTransformationMethod(new PasswordTransformationMethod());
				
		etxt_confPass                  = (EditText) findViewById(R.id.txt_confPass);	
		etxt_confPass.setTypeface(Typeface.DEFAULT);
		etxt_confPass.setTransformationMethod(new PasswordTransformationMethod());
		
		forgot_label                   =(TextView)findViewById(R.id.forgot_label);			
		
		submit                         = (Button) findViewById(R.id.btn_submit);		
		
			submit.setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) {
				// The progress dialog is shown on the UI thread first, and the network call then
				// runs on a separate thread so the blocking HTTP request does not freeze the
				// screen. Each click starts another thread, so repeated clicks send parallel
				// requests.
				showDialog(0);
				changePasswordThread = new Thread() {
					public void run() {
						chnagePassword();
					}
				};
				changePasswordThread.start();			
			}					
		});
		cancel                         = (Button) findViewById(R.id.btn_cancel);		
		
			cancel.setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) {
					// Cancel only empties the three password fields; the screen stays open.
					cleaFields();}});
					
		forgot                          = (Button) findViewById(R.id.btn_forgot1);		
		
			forgot.setOnClickListener(new View.OnClickListener() 
			{	public void onClick(View v) {
					// Reuses the same dialog id 0 as the change flow, so only one progress dialog
					// exists at a time.
					showDialog(0);
					forgotPasswordThread = new Thread() {
						public void run() {
							forgotPassword();
						}
					};
					forgotPasswordThread.start();					
					}});
		
			 back = (ImageView) findViewById(R.id.backward);
			 back.setOnClickListener(new View.OnClickListener() 
				{	public void onClick(View v) {	
					act.finish();
					}});	 
			
			etxt_confPass.setOnKeyListener(new View.OnKeyListener() {
				
				// Only key-down of Enter starts the change flow, the same as Submit, and returns
				// true to consume the key. Every other key and every key-up returns false and goes
				// to the field's normal handling.
				public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				     boolean handledEvent = false;
			         if (event.getAction() == KeyEvent.ACTION_DOWN) {
			        	 
			            switch(keyCode) {
			                case (KeyEvent.KEYCODE_ENTER):			                	
			                	showDialog(0);
			    				changePasswordThread = new Thread() {
			    					public void run() {
			    						chnagePassword();
			    					}
			    				};
			    				changePasswordThread.start();	
			    				handledEvent = true;
			    				break;

			                default:
			                    break;
			            }
			        }			       
			         return handledEvent;
			        }
			    });
			etxt_oldPass.setOnTouchListener(new View.OnTouchListener() {
				
				
				public boolean onTouch(View v, MotionEvent event) {
					// Puts back the input type that hideKeyBoard saved, so the soft keyboard can
					// appear once the user touches the field. Returning false lets normal touch
					// handling, such as focus and cursor placement, still run.
					etxt_oldPass.setInputType(inputType);
					return false;
				}
			});
	    // Both arrays must hold 12 entries in the index order used by setText and setVisibility.
	    String[] textSettings=getResources().getStringArray(R.array.change_pass_labels);
	    String[] visibilitySetting=getResources().getStringArray(R.array.change_pass_visibility);
	    setFontSize();
	    setText(textSettings);
	    setVisibility(visibilitySetting);
	    // Runs last so that the saved input type is the one the field had after all other setup.
	    hideKeyBoard();
		}catch(Exception e){
			commonFunctions.CatchLog("ChangePassword -  error in  ChangePassword",e);}
  }
	public void hideKeyBoard()
	{
		// Saves the current type before setting TYPE_NULL, which stops the keyboard from opening
		// on its own; a second call before any touch would save TYPE_NULL and leave the keyboard
		// off.
		inputType=etxt_oldPass.getInputType();
	    etxt_oldPass.setInputType(InputType.TYPE_NULL); 
	}
	
	public void setText(String[] textSettings)
	{
		try{
		// Shows the greeting label and the user name on one line, and on diagonals below 7
		// replaces it with an indented label and the name on a second line. An array shorter than
		// 12 entries throws here or later, which is caught and logged, and the widgets after that
		// index keep their layout text.
		u_Name.setText(textSettings[0]+" "+userName);
			if(commonFunctions.calculateTabletDiagonal()<7)
			u_Name.setText("         "+textSettings[0]+"\n"+userName);
			oldPass_label.setText(textSettings[1]);
			etxt_oldPass.setHint(textSettings[2]);
			newPass_label.setText(textSettings[3]);
			etxt_newPass.setHint(textSettings[4]);
			confPass_label.setText(textSettings[5]);
			etxt_confPass.setHint(textSettings[6]);
			submit.setText(textSettings[7]);
			cancel.setText(textSettings[8]);
			forgot.setText(textSettings[9]);
			main_label.setText(textSettings[10]);
			forgot_label.setText(textSettings[11]);
			}catch(Exception e){
			commonFunctions.CatchLog("ChangePassword -  error in  setText",e);}
	}
	public void setVisibility(String[] visibilitySetting)
	{
		try{
		// Each entry is parsed as an int and passed straight to setVisibility, so it must be a
		// View visibility value such as 0 (VISIBLE), 4 (INVISIBLE) or 8 (GONE). A non-numeric
		// entry stops the remaining widgets at their XML visibility.
		u_Name.setVisibility(Integer.parseInt(visibilitySetting[0]));
		oldPass_label.setVisibility(Integer.parseInt(visibilitySetting[1]));
		etxt_oldPass.setVisibility(Integer.parseInt(visibilitySetting[2]));
		newPass_label.setVisibility(Integer.parseInt(visibilitySetting[3]));
		etxt_newPass.setVisibility(Integer.parseInt(visibilitySetting[4]));
		confPass_label.setVisibility(Integer.parseInt(visibilitySetting[5]));
		etxt_confPass.setVisibility(Integer.parseInt(visibilitySetting[6]));
		submit.setVisibility(Integer.parseInt(visibilitySetting[7]));
		cancel.setVisibility(Integer.parseInt(visibilitySetting[8]));
		forgot.setVisibility(Integer.parseInt(visibilitySetting[9]));
		main_label.setVisibility(Integer.parseInt(visibilitySetting[10]));
		forgot_label.setVisibility(Integer.parseInt(visibilitySetting[11]));
		}catch(Exception e){
			commonFunctions.CatchLog("ChangePassword -  error in  setVisibility",e);}
	}
	
	
	private void setFontSize() 
	{		 
		try{
		DisplayMetrics dm               = getResources().getDisplayMetrics();
		// Sizes are chosen by density bucket and set in sp. Densities with no case, such as xhigh,
		// keep the sizes from the layout.
		switch (dm.densityDpi) 
		{  
            case DisplayMetrics.DENSITY_LOW:                	
                    // smallest size                                      
            	u_Name.setTextSize(15);
        		oldPass_label.setTextSize(15);
        		newPass_label.setTextSize(13);
        		confPass_label.setTextSize(13); 
        		main_label.setTextSize(20);
				forgot_label.setTextSize(20);				
        		
            	etxt_oldPass.setTextSize(10);
            	etxt_newPass.setTextSize(10);
            	etxt_confPass.setTextSize(10);            	
            	submit.setTextSize(10);
            	cancel.setTextSize(10);
            	forgot.setTextSize(10);
                break;  
            case DisplayMetrics.DENSITY_MEDIUM:                	
                       
            	  oldPass_label.setTextSize(20);
        		  newPass_label.setTextSize(20);
        		  confPass_label.setTextSize(20);
        		  u_Name.setTextSize(25);
        		  main_label.setTextSize(30);
            	  forgot_label.setTextSize(30);
        		
            	etxt_oldPass.setTextSize(18);
            	etxt_newPass.setTextSize(18);
            	etxt_confPass.setTextSize(18);
            	submit.setTextSize(20);
            	cancel.setTextSize(20);
            	forgot.setTextSize(20);
            	
            	// The label width is stored as a string resource and parsed to pixels. The first
            	// label is anchored below inner_layout1 with no second rule, and each later label
            	// goes below the previous edit field and is aligned to the parent's left.
            	String labelWidth_med = thisActivity.getResources().getString(R.string.labelWidth_med);
        		int textViewWidth_med=Integer.parseInt(labelWidth_med);
        		setTextView(textViewWidth_med,oldPass_label,RelativeLayout.BELOW,0,R.id.inner_layout1);
        		setTextView(textViewWidth_med,newPass_label,RelativeLayout.BELOW,RelativeLayout.ALIGN_PARENT_LEFT,R.id.txt_oldPass);
        		setTextView(textViewWidth_med,confPass_label,RelativeLayout.BELOW,RelativeLayout.ALIGN_PARENT_LEFT,R.id.txt_newPass);
        	    // On medium-density screens below 7 inches, these values override the ones just
        	    // set, with smaller text and labels re-laid without ALIGN_PARENT_LEFT.
        	    if(commonFunctions.calculateTabletDiagonal()<7)
        	    {
        	    	u_Name.setTextSize(20);
        	    	main_label.setTextSize(20);
        			forgot_label.setTextSize(20);
        				
        	    	etxt_oldPass.setTextSize(15);
        	    	etxt_newPass.setTextSize(15);
        	    	etxt_confPass.setTextSize(15);
        	    	setTextView(textViewWidth_med,oldPass_label,RelativeLayout.BELOW,0,R.id.inner_layout1);
               		setTextView(textViewWidth_med,newPass_label,RelativeLayout.BELOW,0,R.id.txt_oldPass);
               		setTextView(textViewWidth_med,confPass_label,RelativeLayout.BELOW,0,R.id.txt_newPass);
        	    }
                break;          
            // At high density only the titles and the edit fields are resized; the greeting, field
            // labels and buttons keep their layout sizes.
            case DisplayMetrics.DENSITY_HIGH:              	
            	main_label.setTextSize(18);
            	forgot_label.setTextSize(18);
            	
            	etxt_oldPass.setTextSize(13);
            	etxt_newPass.setTextSize(13); 
            	etxt_confPass.setTextSize(13); 
            	
            	String labelWidth_high = thisActivity.getResources().getString(R.string.labelWidth_high);
        		int textViewWidth_high =Integer.parseInt(labelWidth_high);
        		setTextView(textViewWidth_high,oldPass_label,RelativeLayout.BELOW,0,R.id.inner_layout1);
        		setTextView(textViewWidth_high,newPass_label,RelativeLayout.BELOW,RelativeLayout.ALIGN_PARENT_LEFT,R.id.txt_oldPass);
        		setTextView(textViewWidth_high,confPass_label,RelativeLayout.BELOW,RelativeLayout.ALIGN_PARENT_LEFT,R.id.txt_newPass);
                break;        
            default:    
            	break;}
	}catch(Exception e){
		commonFunctions.CatchLog("ChangePassword -  error in  setFontSize",e);}
	}
	/**
	 * Replaces txt's layout params with a fixed width and wrapped height, so any margins or rules
	 * from the XML are dropped. rule1 is anchored to id, and rule2 is added as a standalone rule
	 * unless it is 0, which means no second rule.
	 */
	private void setTextView(int width,TextView txt,int rule1,int rule2,int id)
	{try{
		 RelativeLayout.LayoutParams txt_params = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		 txt_params.addRule(rule1,id);
		 if(rule2!=0)
		 txt_params.addRule(rule2);
		 txt.setLayoutParams(txt_params);}catch(Exception e){
				commonFunctions.CatchLog("ChangePassword -  error in  setTextView",e);}
	}

	private void setTitlemargin(RelativeLayout.LayoutParams title_params) {
		try{
		// The title's top margin is 35% of the smaller screen side in portrait and 25% otherwise,
		// with a bottom margin of 10 px; for example 480 gives 168 in portrait and 120 in
		// landscape.
		int portraitMargin      =(int)(mimScreenSize *.35);
		int landscapeMargin       =(int)(mimScreenSize*.25);
		if(orientation                     ==Configuration.ORIENTATION_PORTRAIT)
		title_params.setMargins(0,portraitMargin ,0,10);
		else
			title_params.setMargins(0,landscapeMargin,0,10);
	}catch(Exception e){
		commonFunctions.CatchLog("ChangePassword -  error in  setTitlemargin",e);}
	}

	private void setTableWidth() {

		// Widens the form by 80 px only when in landscape and the smaller side is 600 px or less.
		if(mimScreenSize<=600&&orientation==Configuration.ORIENTATION_LANDSCAPE)
		tableWidth   +=80;
		}
	public void cleaFields()
	{
		etxt_oldPass.setText("");
		etxt_newPass.setText("");
		etxt_confPass.setText("");
	}
	/**
	 * Only id 0 builds a dialog, and every other id returns null. Because the dialog is
	 * cancelable, Back can dismiss it, but the worker thread keeps running and its Handler still
	 * shows the alert.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		switch(id)
		{     case        0: 
			dialog        = new ProgressDialog(this);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		return null;
	}
	
	/**
	 * Reads the old and new password straight from the views at call time. Most values are
	 * prefixed with "" so they are sent as strings. updatereqId is called once per request to fill
	 * "rqid". If a put throws JSONException, the trace is printed and the object is returned with
	 * only the keys added before the failure.
	 */
	public JSONObject createJSONForchangePassword()
	{
		EditText etxt_oldPass             = (EditText) findViewById(R.id.txt_oldPass);
		String oldPass                    = etxt_oldPass.getText().toString();
    	EditText etxt_newPass             = (EditText) findViewById(R.id.txt_newPass);
    	String newPass                    = etxt_newPass.getText().toString();
		JSONObject jsonObject             = new JSONObject();
		try {
			 jsonObject.put("iid",SylenexApplication.iid);
			 jsonObject.put("qmagspublicationid",SylenexApplication.pub_id);
			 jsonObject.put("RequestForResourceType","ChangePassword");
			 jsonObject.put("un", "" +userName);
			 jsonObject.put("pw", "" +oldPass);
			 jsonObject.put("npw","" +newPass);
			 jsonObject.put("cmd","ChangePwd");
			 jsonObject.put("action","EditLoginInfo");
			 jsonObject.put("uuid","");
			 jsonObject.put("cid",CommonFunctions.cid);
			 jsonObject.put("osid", "" + SylenexApplication.devid);
			 jsonObject.put("appid","" +SylenexApplication.appID);
             jsonObject.put("oid", "" +SylenexApplication.UUID);
			 jsonObject.put("ver","" +SylenexApplication.app_ver);
			 jsonObject.put("rqid","" + CommonFunctions.updatereqId());
			 jsonObject.put("publication_id","" + SylenexApplication.pub_id);
			 jsonObject.put("ut", "0");
				    
			 jsonObject.toString(2);
			 Log.i("content","test333"+content);
		} catch (JSONException e) {			
			e.printStackTrace();
		}

		return jsonObject;
	}
	/**
	 * Runs on the worker thread and logs an analytics event first. The new and confirm passwords
	 * must match exactly, including case, and two empty fields also count as a match. A mismatch
	 * sends "passMismatch" without any network call.
	 */
	public void chnagePassword()
	{
		
		try{
			MyAnalytics.onEvent(SylenexGridActivity.mShelvesActivity, 1, "UserAccount", "ChangePassword", "EditLoginView","UserName", userName );
		EditText etxt_oldPass             = (EditText) findViewById(R.id.txt_oldPass);
		String oldPass                    = etxt_oldPass.getText().toString();
    	EditText etxt_newPass             = (EditText) findViewById(R.id.txt_newPass);
    	String newPass                    = etxt_newPass.getText().toString();
    	EditText etxt_confPass            = (EditText) findViewById(R.id.txt_confPass);
    	String confPass                   = etxt_confPass.getText().toString();

    	String url;
    	if(newPass.equals(confPass))
		{
			HttpClient httpclient         = new DefaultHttpClient();
			changeParams                  = new ArrayList<NameValuePair>() ;
			try {
				
				JSONObject jsonObject         = new JSONObject();
				jsonObject                    = createJSONForchangePassword();
				// The whole JSON text is encrypted with the shared key and sent as the single form
				// field "content"; the resource type is also repeated in the URL query.
				enc =CommonFunctions.Encrypt(jsonObject.toString(), CommonFunctions.SecretKey);
				
				AddParam("content", enc, changeParams);
				
				httpclient                    = new DefaultHttpClient();
				url                           = "https://content.magazines.example/5.1App/default.aspx?RequestForResourceType=ChangePassword&osid=2";
				URI uri                       = URI.create(url);
				HttpPost httppost             = new HttpPost(uri);
				httppost.setEntity (new UrlEncodedFormEntity(changeParams));
				HttpResponse response         = httpclient.execute(httppost);
					
				// Reads the whole reply line by line and appends the platform line separator after
				// each line, so the text ends with a separator; the full string is then decrypted.
				BufferedReader in             = new BufferedReader(new InputStreamReader( response.getEntity().getContent()));
				StringBuffer sb               = new StringBuffer("");
													    String line           = ""; 
					    String NL             = System.getProperty("line.separator");
					    
					    while ((line          = in.readLine()) != null) {
				          sb.append(line + NL);
				    }
				
				    in.close();
				    String res                = sb.toString();
				    
					String deResponse         = CommonFunctions.Decrypt(res.toString(), CommonFunctions.SecretKey);
					Log.i("res="+deResponse,"res="+deResponse);		
				    JSONObject userObject     = null;
				    userObject                = new JSONObject(deResponse);
			
			
					// "1" means success and any other value means FAILED. A missing "response" key
					// or undecryptable text throws and goes to the "Exception" path.
					String responseCode       = userObject.getString("response");
				
					if(responseCode.equals("1"))
					{
						// On success the new password is saved under PassWord and the static
						// fields are updated before SUCCESS is posted. The failure paths also call
						// removeDialog here, in addition to the Handler's own call.
						SharedPreferences.Editor editor=mPreferences.edit();
						editor.putString("PassWord",newPass);
						editor.commit(); 	
						currentUserName	            = userName;
						currentPass             = newPass;					
						Message myMessage=new Message();
						myMessage.obj="SUCCESS";
						handler.sendMessage(myMessage);					
					}
					else
					{
						Message myMessage=new Message();
						myMessage.obj="FAILED";
						handler.sendMessage(myMessage);
						removeDialog(0);
					}
		} catch (Exception e) {
						
						Message myMessage=new Message();
						myMessage.obj="Exception";
						handler.sendMessage(myMessage);
						commonFunctions.CatchLog("ChangePassword -  error in  chnagePassword", e);
						removeDialog(0);
					}
		}
		else
		{
			Message myMessage=new Message();
			myMessage.obj="passMismatch";
			handler.sendMessage(myMessage);
			removeDialog(0);
		}

		}catch(Exception e){
			commonFunctions.CatchLog("ChangePassword -  error in  chnagePassword global ",e);}
	}
	
	/**
	 * Created as a field initializer, so it is tied to the looper of the thread that builds the
	 * activity, and its messages run there. It skips everything once the activity is finishing.
	 * Each token maps to one alert text, and only SUCCESS clears the fields; an unknown token
	 * would show an alert with no message.
	 */
	private Handler handler                   = new Handler()      
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 if(isFinishing())
			 	return;
			 String loginmsg                  = (String) msg.obj;
			 AlertDialog.Builder alertbox     = new AlertDialog.Builder(thisActivity);
			if(loginmsg.equals("SUCCESS"))
			{
				removeDialog(0);
				alertbox.setMessage("Password changed sucessfully.");
				cleaFields();
			}else if(loginmsg.equals("FAILED"))
				{
					removeDialog(0);
					alertbox.setMessage("Old password incorrect.\nPlease try with correct password.");
				}else if(loginmsg.equals("Exception"))
					{
					removeDialog(0);
					alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
					}else if(loginmsg.equals("passMismatch"))
							{
							removeDialog(0);
							alertbox.setMessage("New password and confirm password are not same.\nplease enter correctly.");
							}
			alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface arg0, int arg1) 
				{}
			});
			
			AlertDialog alert = alertbox.create();
			alert.show();
		}
	}; 
	
	/**
	 * Sends the old-password field's current text as "pw", with "ForgotPwd" and "Login" as the
	 * command and action, and "osid" fixed at "2". JSONException handling is the same as in the
	 * change request.
	 */
	public JSONObject createJSONForforgotPassword()
	{
		EditText etxt_pass                = (EditText) findViewById(R.id.txt_oldPass);
		String password                   = etxt_pass.getText().toString();
		
		JSONObject jsonObject             = new JSONObject();
		try {			
			 jsonObject.put("iid",SylenexApplication.iid);
			 jsonObject.put("qmagspublicationid",SylenexApplication.pub_id);
			 jsonObject.put("RequestForResourceType","ForgetPassword");
			 jsonObject.put("un", "" +userName);
			 jsonObject.put("pw", "" +password);
			 jsonObject.put("cmd","ForgotPwd");
			 jsonObject.put("action","Login");
			 jsonObject.put("uuid","");
			 jsonObject.put("cid",CommonFunctions.cid);
			 jsonObject.put("osid", "2");
			 jsonObject.put("appid","" +SylenexApplication.appID);
			 jsonObject.put("oid", "" +SylenexApplication.UUID);
			 jsonObject.put("ver","" +SylenexApplication.app_ver);
			 jsonObject.put("rqid",""+CommonFunctions.updatereqId());
			 jsonObject.put("publication_id","" + SylenexApplication.pub_id);
			 jsonObject.put("ut", "0");
				    
			 jsonObject.toString(2);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		return jsonObject;
	}
	/**
	 * Runs on the worker thread. Unlike the change flow it checks no fields and always makes the
	 * network call.
	 */
	public void forgotPassword()
	{
		try{
			MyAnalytics.onEvent(SylenexGridActivity.mShelvesActivity, 1, "UserAccount", "ForgetPassword", "EditLoginView","UserName", userName );
		EditText etxt_pass             = (EditText) findViewById(R.id.txt_oldPass);
		String password                   = etxt_pass.getText().toString();
  
		String url;
		HttpClient httpclient         = new DefaultHttpClient();
		params                  = new ArrayList<NameValuePair>() ;
		try {
			
			JSONObject jsonObject         = new JSONObject();
			jsonObject                    = createJSONForforgotPassword();
			enc=CommonFunctions.Encrypt(jsonObject.toString(), CommonFunctions.SecretKey);
			
			
			AddParam("content", enc, params);
			httpclient                    = new DefaultHttpClient();
			url                           = "https://content.magazines.example/5.1App/default.aspx?RequestForResourceType=ForgetPassword&osid=2";
			URI uri                       = URI.create(url);
			HttpPost httppost             = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response         = httpclient.execute(httppost);
				
				BufferedReader in         = new BufferedReader(new InputStreamReader( response.getEntity().getContent()));
				StringBuffer sb           = new StringBuffer("");
			    String line               = "";  
				    String NL             = System.getProperty("line.separator");
				    while ((line          = in.readLine()) != null) {
				          sb.append(line + NL);
				    }
			
				    in.close();
				    String res            = sb.toString();
				   
					String deResponse     = CommonFunctions.Decrypt(res.toString(), CommonFunctions.SecretKey);
			    
					Log.i("res="+deResponse,"res="+deResponse);
				    JSONObject userObject = null;
				    userObject            = new JSONObject(deResponse);
			
			
				String responseCode       = userObject.getString("response");
			
				// "1" posts "correctUserName" and any other value posts "forgotAll". Parse or
				// network errors post "error".
				if(responseCode.equals("1"))
				{
					Message myMessage     = new Message();
					myMessage.obj         = "correctUserName";
					forgotPasswordHandler.sendMessage(myMessage);
					
				}else
				{
					Message myMessage     = new Message();
					myMessage.obj         = "forgotAll";
					forgotPasswordHandler.sendMessage(myMessage);
					removeDialog(0);
				}
			
		} catch (Exception e) {
					
					Message myMessage     = new Message();
					myMessage.obj         = "error";
					forgotPasswordHandler.sendMessage(myMessage);
					removeDialog(0);
					commonFunctions.CatchLog("ChangePassword -  error in  forgotPassword ", e);
				}

					}catch(Exception e){
						commonFunctions.CatchLog("ChangePassword -  error in  forgotPassword global ",e);}
	}
	/**
	 * Follows the same pattern as handler: it ignores messages while finishing, maps each token to
	 * an alert text and removes dialog 0 before showing the alert.
	 */
	private Handler forgotPasswordHandler = new Handler()      
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 if(isFinishing())
			 	return;
			 String loginmsg = (String) msg.obj;
			 AlertDialog.Builder alertbox = new AlertDialog.Builder(thisActivity);
			if(loginmsg.equals("correctUserName"))
			{
				removeDialog(0);
				alertbox.setMessage("Your password has been sent to your email id.");
				}else if(loginmsg.equals("forgotAll"))
				{
					removeDialog(0);
					alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");
					}else if(loginmsg.equals("error"))
					{
					removeDialog(0);
					alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
					}
			alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface arg0, int arg1) 
				{}
			});
			
			AlertDialog alert = alertbox.create();
			alert.show();			
		}
	}; 
	
	/**
	 * Appends one name/value pair to the given list, which UrlEncodedFormEntity later encodes as
	 * the form body.
	 */
	public void AddParam(String name, String value, ArrayList<NameValuePair> params) { 

		params.add(new BasicNameValuePair(name, value));
		} 
}
