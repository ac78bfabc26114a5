/*
 * Shows the login screen, sized to the device, and decides where the user goes next. onCreate
 * picks a layout from the screen diagonal and positions views from resource arrays. If credentials
 * are already stored in the CurrentUser preferences, it jumps straight to sucessfulLoginPage.
 * Otherwise the submit button or the enter key shows progress dialog 0 and starts a worker thread.
 * tryLogin posts an encrypted JSON request and stores the reply; in the testing framework,
 * onSubmit instead checks a publication and edition against a configured server and inserts a
 * placeholder issue row. Workers report back by posting string messages to one of three Handlers,
 * which close the dialog, show alerts or start the next activity, while the static isLocal flag
 * from the server spinner steers validateInputs, onSubmit and checkResponse.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
import org.sylenex.com.library.activity.LogTrace;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * Login screen.<br>
 * Checks the user name and password entered by the user against the server
 * before giving access to the downloaded issues.<br>
 * <p>
 * <b>Extends : Activity</b>
 */
public class validateUser extends Activity implements
		OnItemSelectedListener {
	/**
	 * Credential fields. tryLogin, forgotPassword and onSubmit read their text when the worker
	 * thread runs, not when the button is pressed.
	 */
	EditText etxt_user, etxt_pass;
	public Button submit, forgot, digi_sub, no_mem, viewSample, freeMagBtn,
			skip_btn, helpDesk;
	/**
	 * Reference to this activity, used where this would name an anonymous Handler or listener, for
	 * example as the context of AlertDialog.Builder and ParseIssuePlists.
	 */
	validateUser v;
	Spinner location_dropDown;
	public SharedPreferences mPreferences;
	/**
	 * Indented text of the last JSON built by createJSONForLogin; the request itself encrypts the
	 * compact toString form of the object.
	 */
	String content;
	String loginmessage = null;
	TextView title, email_label, pass_label, instruct_text, instruct_text0;
	/**
	 * params is used by forgotPassword and loginParams by tryLogin, and each is recreated per
	 * call. testParams is filled by the two-argument AddParam and recreated in checkResponse
	 * before use.
	 */
	private ArrayList<NameValuePair> params, loginParams;
	private ArrayList<NameValuePair> testParams;
	/**
	 * Input type of the user field, saved by hideKeyBoard and put back by the touch listener.
	 */
	int inputType;
	String pubId;
	CommonFunctions CommonFunct;
	String textColor, btnTextColor;
	SylenexApplication app;
	Thread loginThread, forgotPasswordThread, submitThread;
	Activity activity;
	ProgressDialog dialog;
	/**
	 * Credentials of the user last logged in, set by tryLogin and saveLoginDetails; they are
	 * static, so they outlive this activity and are shared by all its instances.
	 */
	public static String currentUserName;
	public static String currentPass;
	/**
	 * Smaller of the display width and height in pixels; it drives the title margin, the table
	 * width and the small-landscape widening.
	 */
	int mimScreenSize;
	int tableWidth;
	int orientation;
	/**
	 * True when the local server is chosen in the spinner. It is static, so its value persists
	 * between instances, which is why onCreate resets it.
	 */
	public static boolean isLocal;
	ImageView setting_btn;
	/**
	 * Last encrypted request payload produced by tryLogin or forgotPassword.
	 */
	String enc;

	/*
	 * Builds the login screen for the current screen size. If a user has
	 * already been stored, goes straight on to the library.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			v = this;
			// Resets the server choice to remote before the spinner is set up; onItemSelected
			// changes it afterwards.
			isLocal = false;

			CommonFunct = new CommonFunctions(this);
			app = (SylenexApplication) getApplicationContext();
			textColor = getResources().getString(R.string.loginTextColor);
			btnTextColor = getResources().getString(R.string.loginBtnTextColor);

			// Writes the log trace switch from resources on every start, so logtrace_settings
			// matches the resource value at each launch.
			SharedPreferences sharedPreferences = this.getSharedPreferences(
					"logtrace_settings", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor ed = sharedPreferences.edit();
			ed.putString("logtrace", getResources().getString(R.string.logTraceOn));
			ed.commit();
			
			// The layout is chosen from the diagonal in whole inches: for example 10 gives
			// login_new, 8 gives login_for_small_screens and 5 gives login_for_phone_screens. The
			// three ranges cover every value, so exactly one layout is set before any findViewById
			// call.
			int tabinInches = CommonFunct.calculateTabletDiagonal();

			if (tabinInches >= 9) {
				setContentView(R.layout.login_new);
			}
			if (tabinInches >= 7 && tabinInches < 9) {
				setContentView(R.layout.login_for_small_screens);
			}
			if (tabinInches < 7) {
				setContentView(R.layout.login_for_phone_screens);
			}
			
			orientation = getResources().getConfiguration().orientation;

			activity = this;
			// For a 1280 by 800 display this is 800, whatever the orientation.
			mimScreenSize = Math.min(getWindowManager().getDefaultDisplay()
					.getWidth(), getWindowManager().getDefaultDisplay()
					.getHeight());
			title = (TextView) findViewById(R.id.title);

			RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The margin depends on mimScreenSize and orientation, so both must be set before this
			// call.
			setTitlemargin(title_params, title);

			title.setLayoutParams(title_params);
			etxt_user = (EditText) findViewById(R.id.edit1);
			etxt_pass = (EditText) findViewById(R.id.edit2);
			etxt_pass.setTypeface(Typeface.DEFAULT);
			email_label = (TextView) findViewById(R.id.label1);
			pass_label = (TextView) findViewById(R.id.label2);
			forgot = (Button) findViewById(R.id.btn1);
			submit = (Button) findViewById(R.id.btn2);
			digi_sub = (Button) findViewById(R.id.btn3);
			no_mem = (Button) findViewById(R.id.btn4);
			instruct_text = (TextView) findViewById(R.id.inst);
			viewSample = (Button) findViewById(R.id.btn5);
			freeMagBtn = (Button) findViewById(R.id.btn6);
			setting_btn = (ImageView) findViewById(R.id.settings);
			skip_btn = (Button) findViewById(R.id.skip);
			helpDesk = (Button) findViewById(R.id.btn7);
			instruct_text0 = (TextView) findViewById(R.id.pre_inst);

			// The form takes 80 percent of the smaller side, for example 480 pixels when
			// mimScreenSize is 600; setTableWidth may widen it before innerLayout uses it.
			tableWidth = (int) (mimScreenSize * 0.80);
			setTableWidth();

			RelativeLayout ll = (RelativeLayout) findViewById(R.id.login_layout);
			CommonFunctions.setBackground(ll, orientation);

			RelativeLayout innerLayout = (RelativeLayout) findViewById(R.id.inner_relative);

			// The inner form is exactly tableWidth wide, sits below the title and is centred
			// horizontally.
			RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(
					tableWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			innerParams.addRule(RelativeLayout.BELOW, R.id.title);
			innerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			innerLayout.setLayoutParams(innerParams);

			// Must be loaded before checkLoginInfo reads it and before tryLogin or
			// saveLoginDetails write to it.
			mPreferences = getSharedPreferences("CurrentUser",
					Context.MODE_PRIVATE);

			// no stored login: wire up the submit button, otherwise open the
			// successful login page directly
			if (!checkLoginInfo()) {
				submit.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDialog(0);
						// In the testing framework the fields hold a publication and an edition,
						// so onSubmit replaces the account check. Either way the work runs on a
						// new thread, and the dialog shown above is closed later by a Handler or
						// by the worker.
						if (SylenexApplication.isTestingFramework.equals("yes")) {
							submitThread = new Thread() {
								@Override
								public void run() {

									onSubmit();

								}
							};
							submitThread.start();
						} else {
							loginThread = new Thread() {
								@Override
								public void run() {

									tryLogin();
								}
							};
							loginThread.start();
						}

					}
				});
			} else {
				String newInstallValue;
				// Flag.txt is looked for first under the old installation path, then under the
				// current one. Finding it in either passes newInstallation 0; finding neither
				// passes 1.
				File f = new File(SylenexApplication.old_installationPath
						+ "/Flag.txt");
				if (!f.exists()) {
					f = new File(SylenexApplication.installationPath
							+ "/Flag.txt");
				}

				if (f.exists()) {
					newInstallValue = "0";
				} else {
					newInstallValue = "1";
				}

				Intent intent = new Intent(getApplicationContext(),
						sucessfulLoginPage.class);
				intent.putExtra("newInstallation", newInstallValue);
				startActivity(intent);
				// finish closes the login screen once sucessfulLoginPage starts; onCreate still
				// continues below and wires the remaining listeners.
				finish();
			}

			// forgot button asks the server to mail the password to the user;
			// in the testing framework it opens the server settings instead
			forgot.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The dialog is shown for both branches; the testing branch removes it at once
					// before opening ServerSetting.
					showDialog(0);
					forgotPasswordThread = new Thread() {
						@Override
						public void run() {

							if (SylenexApplication.isTestingFramework
									.equals("yes")) {
								removeDialog(0);
								Intent i = new Intent(activity, ServerSetting.class);
								activity.startActivity(i);
							} else {
								forgotPassword();
							}

						}
					};
					forgotPasswordThread.start();

				}
			});

			// Both membership buttons open DigitalMember and differ only in the req extra: pd here
			// and sub below.
			digi_sub.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(activity, DigitalMember.class);
					i.putExtra("req", "pd");
					activity.startActivity(i);
				}
			});

			no_mem.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(activity, DigitalMember.class);
					i.putExtra("req", "sub");
					activity.startActivity(i);
				}
			});

			// log trace settings
			setting_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent i = new Intent(activity, LogTrace.class);
					activity.startActivity(i);
				}
			});

			/* submit on the enter key of the password field */
			etxt_pass.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(View paramView, int paramInt,
						KeyEvent paramKeyEvent) {
					// Only ACTION_DOWN is handled, so one press of enter starts one request rather
					// than two. Returning true consumes the enter key, while every other key
					// returns false and still types into the field.
					if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						switch (paramInt) {
						case KeyEvent.KEYCODE_ENTER:
							showDialog(0);
							if (SylenexApplication.isTestingFramework
									.equals("yes")) {
								submitThread = new Thread() {
									@Override
									public void run() {

										onSubmit();
									}
								};
								submitThread.start();
							} else {
								loginThread = new Thread() {
									@Override
									public void run() {

										tryLogin();
									}
								};
								loginThread.start();
							}

							return true;

						}
					}
					return false;

				}
			});

			/*
			 * opens the sample issue
			 */
			viewSample.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyAnalytics.onEvent(activity, 1, "Sample", "SampleView",
							"Login View", "pubid", SylenexApplication.pub_id);
					Intent i = new Intent(activity, ViewSampleActivity.class);
					activity.startActivity(i);
					// The login screen is finished, so leaving the sample does not land back on
					// this form.
					activity.finish();
				}
			});

			/*
			 * logs in with the free account and opens the free sample
			 */
			freeMagBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.i("freeMagBtn", "freeMagBtn");
					// The free account credentials come from resources and are stored just as a
					// real login stores them, so on the next start checkLoginInfo treats the user
					// as logged in.
					String userName = activity.getResources().getString(
							R.string.freeLogin);
					String password = activity.getResources().getString(
							R.string.freePassword);

					saveLoginDetails(userName, password);

					Intent i = new Intent(activity, FreeSampleActivity.class);
					activity.startActivity(i);
					activity.finish();
				}
			});

			/*
			 * opens the help desk contact page
			 */
			helpDesk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyAnalytics.onEvent(activity, 1, "Help", "HelpDeskContact",
							"Login View", "pubid", SylenexApplication.pub_id);
					// The Src extra tells ContactHelpDeskActivity it was opened from the login
					// screen.
					Intent i = new Intent(activity, ContactHelpDeskActivity.class);

					i.putExtra("Src", "Login");
					activity.startActivity(i);

				}
			});

			/*
			 * restore the input type once the user touches the field
			 */
			etxt_user.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Restores the type saved by hideKeyBoard. Returning false lets the touch
					// reach the field, so it still gains focus.
					etxt_user.setInputType(inputType);
					return false;
				}
			});
			// checkLoginInfo is asked again. With stored credentials the activity is already
			// finishing, so labels, visibility, sizes and colours are only applied when the form
			// stays on screen.
			if (!checkLoginInfo()) {
				String[] textSettings = getResources().getStringArray(
						R.array.component_labels);
				String[] visibilitySetting = getResources().getStringArray(
						R.array.component_visibility);
				setText(textSettings);
				setVisibility(visibilitySetting);

				setFontSize();
				setTextColor(textColor, btnTextColor);
			}
			/* call hideKeyboard() to disable keyboard */
			hideKeyBoard();

			location_dropDown = (Spinner) findViewById(R.id.spinner);

			// Spinner entries come from server_loc. Position 0 must be the local server and
			// position 1 the remote one, as onItemSelected assumes.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.server_loc,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			location_dropDown.setAdapter(adapter);
			location_dropDown.setOnItemSelectedListener(this);
			// gone in the layouts: only the testing framework picks a server
			if (SylenexApplication.isTestingFramework.equals("yes"))
				location_dropDown.setVisibility(View.VISIBLE);
			// Skip opens the library grid directly and leaves this screen open beneath it.
			skip_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, SylenexGridActivity.class);
					activity.startActivity(intent);

				}
			});
			MyAnalytics.onError(this, "Login View");

		} catch (Exception e) {
			// Any failure while building the screen is logged, and the rest of setup is skipped,
			// so listeners after the failing step stay unset.
			CommonFunct.CatchLog("ValidateUser class ", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyAnalytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page to analytics with the current orientation, turned into text by
		// appending an empty string.
		MyAnalytics.onPause(this, "Login View", "Login View", "Login View",
				"PageMode", SylenexApplication.getDeviceOrientation(this)
						+ "", SylenexApplication.pub_id);
	}

	/*
	 * server location: position 0 is the local server (no user field),
	 * position 1 the remote one
	 */
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
			long id) {
		// Hiding the user field in local mode matches validateInputs and checkResponse, which need
		// only the edition id there. Positions other than 0 and 1 leave everything unchanged.
		if (pos == 0) {
			isLocal = true;
			email_label.setVisibility(View.GONE);
			etxt_user.setVisibility(View.GONE);
		} else if (pos == 1) {
			isLocal = false;
			email_label.setVisibility(View.VISIBLE);
			etxt_user.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		/* DO NOTHING */
	}

	/*
	 * testing framework: the user field holds the publication id and the
	 * password field the edition id, checked against the configured server
	 */
	public void onSubmit() {
		try {
			// The user field is read as the publication id. It goes into the pubId field and, once
			// the inputs pass validation, into SylenexApplication.testPubId.
			pubId = etxt_user.getText().toString();
			String editionId = etxt_pass.getText().toString();

			if (validateInputs(pubId, editionId)) {
				SylenexApplication.testPubId = pubId;

				if (isLocal) {
					// A missing settings row gives null, which is reported as Local_null instead
					// of making a request. The local path passes a null pubId because only the
					// edition names the file.
					String getServerPath = getServerAddress(0);
					if (getServerPath == null) {
						Message myMessage = new Message();
						myMessage.obj = "Local_null";
						submitHandler.sendMessage(myMessage);
					} else {
						AddDummyDataToDatabase(null, editionId, 0);
					}
				} else {
					// The remote branch reports Remote_null when no remote path is stored, and
					// otherwise passes both ids on.
					String getServerPath = getServerAddress(1);
					if (getServerPath == null) {
						Message myMessage = new Message();
						myMessage.obj = "Remote_null";
						submitHandler.sendMessage(myMessage);
					} else {
						AddDummyDataToDatabase(pubId, editionId, 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the fields needed for the current mode are filled: local needs only the
	 * edition id, remote needs both. On failure it posts noEmpty to submitHandler itself, so
	 * callers just stop. For example, isLocal false with pubId 12 and an empty edition gives false
	 * and the empty-fields alert.
	 */
	public boolean validateInputs(String pubId, String editionId) {
		String mesg = "";
		if (isLocal) {
			if (editionId.equals("")) {
				mesg = "Fields should not be empty.";
			}
		} else {
			if (pubId.equals("") || editionId.equals("")) {
				mesg = "Fields should not be empty.";
			}
		}
		if (!mesg.equals("")) {
			Message myMessage = new Message();
			myMessage.obj = "noEmpty";
			submitHandler.sendMessage(myMessage);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Handles testing-framework outcomes on the activity's thread, so alerts can be shown from
	 * worker results. It always closes dialog 0 first. A string matching none of the four cases
	 * still shows an alert, just with no message.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeDialog(0);
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v);

			if (loginmsg.equals("noIssue")) {
				alertbox.setMessage("Issue Not Found");
			} else if (loginmsg.equals("noEmpty")) {
				alertbox.setMessage("Fields should not be empty.");
			} else if (loginmsg.equals("Local_null")) {
				alertbox.setMessage("Please Enter Local Server Settings.");
			} else if (loginmsg.equals("Remote_null")) {
				alertbox.setMessage("Please Enter Remote Server Settings.");
			}
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};

	/**
	 * Adds a placeholder IssueInfo row for the edition when the server answers 200, then opens the
	 * grid; any other status posts noIssue. Local rows get an _local suffix, so a local and a
	 * remote copy of edition 2041 become the separate rows 2041_local and 2041.
	 */
	public void AddDummyDataToDatabase(String pubId, String editionId,
			int destination_flag) {

		String IssueTitle = editionId;

		try {

			// checkResponse returns -1 on any error, which also falls through to the noIssue
			// branch.
			if (checkResponse(pubId, editionId) == 200) {

				if (destination_flag == 0)
					IssueTitle = editionId + "_local";

				SQLiteDatabase db;
				Cursor c;
				String q;
				db = SylenexApplication.openDatabase();
				q = "select IssueFolderPath from IssueInfo where IssueFolderPath=?";
				c = db.rawQuery(q, new String[] { IssueTitle });
				// The row is inserted only if no row with this folder path exists, so repeated
				// submits of the same edition add nothing. The other columns are fixed
				// placeholders, with Isdownloaded 0. A null pubId, as the local branch passes, is
				// stored as the text null by String.valueOf.
				if (c.getCount() == 0) {
					db.execSQL("insert or replace into IssueInfo "
							+ "(IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, "
							+ "NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, pubId) values("
							+ "?, ?, '17/06/2013', 'dummy',"
							+ " '0', '0', 'dummy', '01/01/11', 0, ?)",
							new Object[] { IssueTitle, IssueTitle,
									String.valueOf(pubId) });
				}
				// The dialog is removed here directly because the success path posts no message.
				removeDialog(0);
				Intent intent = new Intent(activity, SylenexGridActivity.class);
				activity.startActivity(intent);
				return;
			} else {
				Message myMessage = new Message();
				myMessage.obj = "noIssue";
				submitHandler.sendMessage(myMessage);
				return;
			}
		} catch (Exception e) {

			// A failure here is only logged; no message reaches submitHandler.
			CommonFunct.CatchLog("error in Validate User - AddDummyDataToDatabase", e);

		}
	}

	/**
	 * Builds the request for the chosen server and returns its HTTP status, or -1 if building or
	 * connecting throws. Remote requests go to the stored remote path with a fixed resource type,
	 * the app version, the publication id and the parameters added below. Local requests fetch a
	 * file named from the edition alone, so the stored local path must end with its own separator:
	 * that path plus edition 2041 ends in 2041__To__WithImageFullPDF.zip.
	 */
	public int checkResponse(String pubId, String editionId) {
		try {
			String finalUrl;
			if (!isLocal) {
				// testParams is recreated before the AddParam calls, because the two-argument
				// AddParam appends to whatever list the field holds.
				testParams = new ArrayList<NameValuePair>();

				String tempUrl = getServerAddress(1)
						+ "?RequestForResourceType=PdfPageRangePlistZip&osid=2&"
						+ "ver=" + SylenexApplication.app_ver
						+ "&SylenexPublicationId=" + pubId;

				// un and pw come from main.testLogin and main.testpassword, not from the fields on
				// this screen.
				AddParam("un", main.testLogin);
				AddParam("pw", main.testpassword);
				AddParam("cmd", "");
				AddParam("action", "");
				AddParam("uuid", SylenexApplication.UUID);
				AddParam("isfullpdf", "1");
				AddParam("withImage", "1");
				AddParam("applicationid", "");
				AddParam("SylenexPublicationId", pubId);
				AddParam("issuf", editionId);
				AddParam("cid", CommonFunctions.cid);

				// getCombineUrl turns the collected pairs into text appended to tempUrl, in the
				// order they were added above.
				finalUrl = tempUrl + CommonFunctions.getCombineUrl(testParams);
			} else {
				String localUrl = getServerAddress(0);
				finalUrl = localUrl + editionId + "__To__WithImageFullPDF.zip";

			}
			try {

				URL url = new URL(finalUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(true);
				c.setDoInput(true);
				c.connect();
				// Only the status code is used; the response body is never read.
				return c.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reports forgotPassword results on the activity's thread. Only correctUserName removes the
	 * progress dialog here and logs an analytics event with the typed user name; for the other
	 * outcomes the worker removes it.
	 */
	private Handler forgotPasswordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v);

			if (loginmsg.equals("correctUserName")) {
				removeDialog(0);
				alertbox.setMessage("Your password has been sent to your email id.");
				MyAnalytics.onEvent(activity, 1, "UserAccount", "ForgetPassword",
						"EditLoginView", "UserName", etxt_user.getText()
								.toString());
			} else if (loginmsg.equals("forgotAll")) {
				alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");

			} else if (loginmsg.equals("error")) {
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			}
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alert = alertbox.create();
			alert.show();

		}
	};

	/*
	 * returns the path stored in the server settings for the given type
	 * (0 local, 1 remote), or null if none is stored
	 */
	public String getServerAddress(int Type) {
		// If several rows share the type, the loop keeps the last one; with none, the result stays
		// null, which onSubmit reports as missing settings.
		String Servername = null;
		SQLiteDatabase db;
		db = SylenexApplication.openDatabase();
		String rawSearchQuery = "select Path from ServerSetting where Type="
				+ Type;
		Cursor cr = db.rawQuery(rawSearchQuery, null);
		while (cr.moveToNext()) {
			Servername = cr.getString(0);

		}
		return Servername;
	}

	/**
	 * Appends to testParams, so checkResponse must create the list first; the three-argument
	 * overload further down takes its target list explicitly.
	 */
	public void AddParam(String name, String value) {
		testParams.add(new BasicNameValuePair(name, value));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The menu is inflated from R.layout.menu; its log_id item opens LogTrace in
		// onOptionsItemSelected.
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.log_id) {
			startActivity(new Intent(this, LogTrace.class));
		}

		// Returns false even after handling log_id, so the event continues through normal menu
		// processing.
		return false;
	}

	/*
	 * stores the given credentials and adds the user to the database
	 */
	public void saveLoginDetails(String username, String password) {
		try {
			// Plain credentials go to the CurrentUser preferences, which checkLoginInfo reads on
			// the next start; the copies passed to checkAndAddUsers are encrypted with
			// CommonFunctions.SecretKey.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("UserName", username);
			editor.putString("PassWord", password);
			editor.commit();

			currentUserName = username;
			currentPass = password;

			// createDatabase runs before checkAndAddUsers and AddPrimaryUsers, the same order
			// tryLogin uses.
			ParseIssuePlists pip = new ParseIssuePlists(v);
			pip.createDatabase();

			CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(
					currentUserName, CommonFunctions.SecretKey),
					CommonFunctions.Encrypt(currentPass,
							CommonFunctions.SecretKey));
			// CommonFunctions.cid must parse as an integer; otherwise the NumberFormatException is
			// caught below and only printed.
			CommonFunctions.AddPrimaryUsers(Integer
					.parseInt(CommonFunctions.cid));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * disabling the keyboard on startup
	 */
	public void hideKeyBoard() {
		// The current type must be saved before it is replaced, because the touch listener puts it
		// back. TYPE_NULL stops the soft keyboard from opening by itself when the screen appears.
		inputType = etxt_user.getInputType();
		etxt_user.setInputType(InputType.TYPE_NULL);
	}

	/*
	 * method to set text of labels and buttons
	 */
	public void setText(String[] textSettings) {
		// Each index is bound to one view, so component_labels must hold at least 14 entries in
		// this order; a shorter array throws ArrayIndexOutOfBoundsException.
		title.setText(textSettings[0]);
		email_label.setText(textSettings[1]);
		etxt_user.setHint(textSettings[2]);
		pass_label.setText(textSettings[3]);
		etxt_pass.setHint(textSettings[4]);
		forgot.setText(textSettings[5]);
		submit.setText(textSettings[6]);
		digi_sub.setText(textSettings[7]);
		no_mem.setText(textSettings[8]);
		instruct_text.setText(textSettings[9]);
		viewSample.setText(textSettings[10]);
		freeMagBtn.setText(textSettings[11]);
		helpDesk.setText(textSettings[12]);
		instruct_text0.setText(textSettings[13]);
	}

	/*
	 * method to set the text colours of labels and buttons
	 */
	public void setTextColor(String color, String btnTextColor) {
		try {
			// Colour strings use Color.parseColor syntax such as #FFFFFF. An invalid one throws,
			// and the catch keeps the colours already set. The forgot button takes its colour from
			// its own resource.
			title.setTextColor(Color.parseColor(color));
			email_label.setTextColor(Color.parseColor(color));
			pass_label.setTextColor(Color.parseColor(color));
			instruct_text.setTextColor(Color.parseColor(color));
			instruct_text0.setTextColor(Color.parseColor(color));
			submit.setTextColor(Color.parseColor(btnTextColor));
			digi_sub.setTextColor(Color.parseColor(btnTextColor));
			forgot.setTextColor(Color.parseColor(getResources().getString(
					R.string.forgotBtnTextColor)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * method to set the visibility of labels and buttons
	 */
	public void setVisibility(String[] visibilitySetting) {

		// Each entry is parsed as a View visibility constant (0 visible, 4 invisible, 8 gone) in
		// the same index order as setText; a non-numeric entry throws NumberFormatException.
		title.setVisibility(Integer.parseInt(visibilitySetting[0]));
		email_label.setVisibility(Integer.parseInt(visibilitySetting[1]));
		etxt_user.setVisibility(Integer.parseInt(visibilitySetting[2]));
		pass_label.setVisibility(Integer.parseInt(visibilitySetting[3]));
		etxt_pass.setVisibility(Integer.parseInt(visibilitySetting[4]));
		forgot.setVisibility(Integer.parseInt(visibilitySetting[5]));
		submit.setVisibility(Integer.parseInt(visibilitySetting[6]));
		digi_sub.setVisibility(Integer.parseInt(visibilitySetting[7]));
		no_mem.setVisibility(Integer.parseInt(visibilitySetting[8]));
		instruct_text.setVisibility(Integer.parseInt(visibilitySetting[9]));
		viewSample.setVisibility(Integer.parseInt(visibilitySetting[10]));
		freeMagBtn.setVisibility(Integer.parseInt(visibilitySetting[11]));
		helpDesk.setVisibility(Integer.parseInt(visibilitySetting[12]));
		instruct_text0.setVisibility(Integer.parseInt(visibilitySetting[13]));

	}

	/*
	 * method sets the font size and button layout for different types of
	 * screens
	 */
	private void setFontSize() {
		// Sizes and positions are chosen by density bucket, and each per-button array gives a
		// width and a top margin. Placements are applied in order, so a later setButtons call on
		// the same button replaces the earlier one. That is how the GONE checks and the
		// small-screen block override the defaults.
		switch (getResources().getDisplayMetrics().densityDpi) {
		// Low density only shrinks text and does not reposition buttons, so the positions from the
		// layout file stay; instruct_text keeps its size.
		case DisplayMetrics.DENSITY_LOW:
			Log.i("device is", "low desity device");
			title.setTextSize(20);
			email_label.setTextSize(15);
			pass_label.setTextSize(15);
			etxt_user.setTextSize(13);
			etxt_pass.setTextSize(13);
			submit.setTextSize(10);
			forgot.setTextSize(10);
			digi_sub.setTextSize(10);
			no_mem.setTextSize(10);
			viewSample.setTextSize(10);
			freeMagBtn.setTextSize(10);
			helpDesk.setTextSize(10);

			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i("device is", "medium desity device");
			title.setTextSize(20);
			email_label.setTextSize(19);
			pass_label.setTextSize(19);
			etxt_user.setTextSize(15);
			etxt_pass.setTextSize(15);
			submit.setTextSize(18);
			forgot.setTextSize(18);
			digi_sub.setTextSize(18);
			no_mem.setTextSize(18);
			viewSample.setTextSize(18);
			freeMagBtn.setTextSize(18);
			instruct_text.setTextSize(20);
			helpDesk.setTextSize(18);
			instruct_text0.setTextSize(20);

			String[] btn3_settings_med = getResources().getStringArray(
					R.array.btn3_med);
			String[] btn4_settings_med = getResources().getStringArray(
					R.array.btn4_med);
			String[] btn5_settings_med = getResources().getStringArray(
					R.array.btn5_med);
			String[] btn6_settings_med = getResources().getStringArray(
					R.array.btn6_med);
			String[] btn7_settings_med = getResources().getStringArray(
					R.array.btn7_med);
			String[] inst_settings_med = getResources().getStringArray(
					R.array.inst_med);
			setButtons(btn3_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);

			// With no_mem hidden, digi_sub is centred instead of left aligned; the same check
			// below centres no_mem when digi_sub is hidden.
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn3_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}

			setButtons(btn4_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}
			// Rule 0 makes setTextView add no horizontal rule here.
			setTextView(inst_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);
			setButtons(btn5_settings_med, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_med, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_med, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);
			// Below 7 inches the two side-by-side buttons are stacked and centred: digi_sub stays
			// under inner_relative1 and no_mem moves under btn3.
			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);
				setButtons(btn3_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
				setButtons(btn4_settings_med, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);
				setTextView(inst_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);
				setButtons(btn5_settings_med, RelativeLayout.BELOW, R.id.inst,
						RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_med, RelativeLayout.BELOW, R.id.btn5,
						RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_med, RelativeLayout.BELOW, R.id.btn6,
						RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}
			break;

		// TV density uses the same high arrays as the high and default cases and leaves text sizes
		// as the layout sets them.
		case DisplayMetrics.DENSITY_TV:
			Log.i("device is", "Nexus 7");
			String[] btn3_settings_tv = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_tv = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_tv = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_tv = getResources().getStringArray(
					R.array.btn6_high);
			String[] btn7_settings_tv = getResources().getStringArray(
					R.array.btn7_high);
			String[] inst_settings_tv = getResources().getStringArray(
					R.array.inst_high);
			setButtons(btn3_settings_tv, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn3_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}
			setButtons(btn4_settings_tv, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}
			setTextView(inst_settings_tv, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);
			setButtons(btn5_settings_tv, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_tv, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_tv, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);
			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);
				setButtons(btn3_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
				setButtons(btn4_settings_tv, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);
				setTextView(inst_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);
				setButtons(btn5_settings_tv, RelativeLayout.BELOW, R.id.inst,
						RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_tv, RelativeLayout.BELOW, R.id.btn5,
						RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_tv, RelativeLayout.BELOW, R.id.btn6,
						RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}
			break;

		case DisplayMetrics.DENSITY_HIGH:
			Log.i("device is", "high desity device");
			// login_text_font must be an integer string; it sizes the title and both labels alike.
			int font_size = Integer.parseInt(getResources().getString(
					R.string.login_text_font));
			title.setTextSize(font_size);
			email_label.setTextSize(font_size);
			pass_label.setTextSize(font_size);
			String[] btn3_settings_high = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_high = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_high = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_high = getResources().getStringArray(
					R.array.btn6_high);
			String[] btn7_settings_high = getResources().getStringArray(
					R.array.btn7_high);
			String[] inst_settings_high = getResources().getStringArray(
					R.array.inst_high);
			setButtons(btn3_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);

			Log.i("visibility=" + no_mem.getVisibility()
					+ " RelativeLayout.GONE=" + RelativeLayout.GONE, "");
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				Log.i("validate user", "786");
				setButtons(btn3_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}

			setButtons(btn4_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);

			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}

			setTextView(inst_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);
			setButtons(btn5_settings_high, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_high, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_high, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);
			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);
				setButtons(btn3_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
				setButtons(btn4_settings_high, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);
				setTextView(inst_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);
				setButtons(btn5_settings_high, RelativeLayout.BELOW, R.id.inst,
						RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_high, RelativeLayout.BELOW, R.id.btn5,
						RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_high, RelativeLayout.BELOW, R.id.btn6,
						RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}
			break;

		// Any other density, including the buckets above high, falls here and uses the high
		// arrays.
		default:
			Log.i("device is", "default");
			String[] btn3_settings_default = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_default = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_default = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_default = getResources().getStringArray(
					R.array.btn6_high);
			String[] btn7_settings_default = getResources().getStringArray(
					R.array.btn7_high);
			String[] inst_settings_default = getResources().getStringArray(
					R.array.inst_high);
			setButtons(btn3_settings_default, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn3_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}
			setButtons(btn4_settings_default, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}
			setTextView(inst_settings_default, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);
			setButtons(btn5_settings_default, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_default, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_default, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);

			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);
				setButtons(btn3_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
				setButtons(btn4_settings_default, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);
				setTextView(inst_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);
				setButtons(btn5_settings_default, RelativeLayout.BELOW,
						R.id.inst, RelativeLayout.CENTER_HORIZONTAL,
						viewSample);
				setButtons(btn6_settings_default, RelativeLayout.BELOW,
						R.id.btn5, RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_default, RelativeLayout.BELOW,
						R.id.btn6, RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}

			break;
		}

	}

	/**
	 * Widens the form by 100 pixels on small landscape screens: a mimScreenSize of 600 gives 480,
	 * then 580, while 601 or portrait keeps the 80 percent value.
	 */
	private void setTableWidth() {
		if (mimScreenSize <= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tableWidth = tableWidth + 100;
		}
	}

	/**
	 * Takes the width from button_settings[0] and the top margin from [1], then adds one rule
	 * relative to id and one parent rule. Under the same small-landscape condition as
	 * setTableWidth the width grows by 50, so 200 becomes 250, but a width of WRAP_CONTENT, which
	 * is -2, is kept as it is.
	 */
	private void setButtons(String[] button_settings, int rule1, int id,
			int rule2, Button btn) {
		int buttonWidth = Integer.parseInt(button_settings[0]);
		if (mimScreenSize <= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE
				&& buttonWidth != RelativeLayout.LayoutParams.WRAP_CONTENT) {
			buttonWidth = buttonWidth + 50;
		}
		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(
				buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btn_params.setMargins(0, Integer.parseInt(button_settings[1]), 0, 0);
		btn_params.addRule(rule1, id);
		btn_params.addRule(rule2);
		btn.setLayoutParams(btn_params);
	}

	/**
	 * Works like setButtons but never widens; a rule2 of 0 adds no second rule.
	 */
	private void setTextView(String[] button_settings, int rule1, int id,
			int rule2, TextView txt) {
		RelativeLayout.LayoutParams txt_params = new RelativeLayout.LayoutParams(
				Integer.parseInt(button_settings[0]),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txt_params.setMargins(0, Integer.parseInt(button_settings[1]), 0, 0);
		txt_params.addRule(rule1, id);
		if (rule2 != 0)
			txt_params.addRule(rule2);
		txt.setLayoutParams(txt_params);
	}

	/**
	 * The top margin is a share of the smaller side: with mimScreenSize 800 it is 320 pixels in
	 * portrait and 200 otherwise. Portrait also indents the title by 10 pixels.
	 */
	private void setTitlemargin(RelativeLayout.LayoutParams title_params, TextView title) {
		Log.i("mimScreenSize=" + mimScreenSize, "test345");
		int portraitMargin = (int) (mimScreenSize * (0.40));
		int landscapeMargin = (int) (mimScreenSize * (0.25));

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			title_params.setMargins(0, portraitMargin, 0, 10);
			title.setPadding(10, 0, 0, 0);
		} else {
			title_params.setMargins(0, landscapeMargin, 0, 10);
			title.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Only id 0 exists: an indeterminate, cancelable progress dialog shown while a request runs.
	 * Because it is created through showDialog, removeDialog(0) closes and discards it, and the
	 * next showDialog builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait while Login...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}

	/**
	 * Called after a successful login when CommonFunctions.isSampleIssue reports the sample
	 * library. The rows are deleted and the database closed before cleanupDatabase runs.
	 */
	private void removeSampleLibrary() {
		// the sample's issues and blank covers; the user's cover download adds its own blanks
		SQLiteDatabase db = SylenexApplication.openDatabase();
		db.execSQL("delete from IssueInfo where IsviewSample='true'");
		SylenexApplication.closeDatabase(db);
		new ParseIssuePlists(v).cleanupDatabase();
	}

	/**
	 * Builds the login request from the typed fields and app-wide ids. rqid comes from
	 * CommonFunctions.updatereqId, so every call takes a new request id. Most values are turned
	 * into strings by appending an empty string, while iid and cid are put as they are.
	 */
	public JSONObject createJSONForLogin() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id + "");
			jsonObject.put("RequestForResourceType", "CheckUser");
			jsonObject.put("pw", etxt_pass.getText().toString() + "");
			jsonObject.put("action", "Login");
			jsonObject.put("osid", SylenexApplication.devid + "");
			jsonObject.put("appid", SylenexApplication.appID + "");
			jsonObject.put("oid", SylenexApplication.UUID + "");
			jsonObject.put("un", etxt_user.getText().toString() + "");
			jsonObject.put("ver", SylenexApplication.app_ver + "");
			jsonObject.put("cmd", "CheckLogin");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("ut", "0");
			content = jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/*
	 * posts the encrypted login request; on success stores the credentials
	 * and adds the user to the database
	 */
	public void tryLogin() {
		String username = etxt_user.getText().toString();
		String password = etxt_pass.getText().toString();

		// A fresh list on each call, so parameters from earlier attempts are not resent.
		loginParams = new ArrayList<NameValuePair>();
		JSONObject object = createJSONForLogin();
		try {

			// The whole JSON is encrypted with the shared key and sent as the single form field
			// content; the reply is decrypted with the same key below.
			enc = CommonFunctions.Encrypt(object.toString(),
					CommonFunctions.SecretKey);
			AddParam("content", enc, loginParams);

			HttpClient httpclient = new DefaultHttpClient();

			URI uri = URI
					.create("https://content.publisher.example/app/default.aspx?RequestForResourceType=CheckUser&osid=2");
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(loginParams));
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Lines are joined with the platform line separator, so the text passed to Decrypt is
			// the whole body with a separator after each line.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String res = sb.toString();
			String decrypted = CommonFunctions.Decrypt(res, CommonFunctions.SecretKey);
			Log.i("res=", "res=" + decrypted);
			// getString throws JSONException when response, ut or cid is missing. That lands in
			// the generic catch and shows the server error alert.
			JSONObject userObject = new JSONObject(decrypted);
			String responseCode = userObject.getString("response");
			String ut = userObject.getString("ut");
			String cid = userObject.getString("cid");
			CommonFunctions.cid = userObject.getString("cid");
			// The editor belongs to the CurrentUser file, so later puts on it still write there
			// after mPreferences is reloaded.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("response", responseCode);
			editor.putString("ut", ut);
			editor.putString("cid", cid);
			editor.commit();

			mPreferences = getSharedPreferences("CurrentUser",
					Context.MODE_PRIVATE);

			// Only response 1 counts as success, and the value is read back from the preferences
			// just committed; for example, 0 leads to FAILED.
			String res_val = mPreferences.getString("response", "");
			if (res_val.equals("1")) {
				editor.putString("UserName", username);
				editor.putString("PassWord", password);
				editor.putString("addAccount", "false");
				editor.commit();
				currentUserName = username;
				currentPass = password;

				ParseIssuePlists pip = new ParseIssuePlists(v);
				pip.createDatabase();
				/*
				 * call the checkAndAddUser function from CommonFunction to add
				 * new users to database.
				 */
				CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(
						username, CommonFunctions.SecretKey),
						CommonFunctions.Encrypt(password,
								CommonFunctions.SecretKey));
				CommonFunctions.AddPrimaryUsers(Integer
						.parseInt(CommonFunctions.cid));

				// The success message is posted without removing the dialog; handler removes it
				// before leaving the screen.
				Message myMessage = new Message();
				myMessage.obj = "SUCCESS";
				handler.sendMessage(myMessage);

			} else {
				Message myMessage = new Message();
				myMessage.obj = "FAILED";
				handler.sendMessage(myMessage);
				removeDialog(0);
			}

		} catch (final UnknownHostException ue) {
			ue.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "UnknownHostException";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("ValidateUser - with error=", ue);

		} catch (final SocketException se) {
			se.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "SocketException";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("ValidateUser - with error=", se);

		} catch (final Exception e) {
			e.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "Exception";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("ValidateUser - with error=", e);

		}
	}

	/**
	 * Reacts to tryLogin outcomes on the activity's thread. SUCCESS leaves the login screen with
	 * newInstallation 1; every failure shows an alert and keeps the form for another try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final String loginmsg = (String) msg.obj;

			if (loginmsg.equals("SUCCESS")) {
				removeDialog(0);
				CommonFunct.CatchLog(
						"Step 1 - ValidateUser.java: Sucessful Login", null);
				if (CommonFunctions.isSampleIssue()) {
					removeSampleLibrary();
				}
				Intent intent = new Intent(getApplicationContext(),
						sucessfulLoginPage.class);
				intent.putExtra("newInstallation", "1");
				startActivity(intent);
				finish();
			} else if (loginmsg.equals("FAILED")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("Invalid UserName or Password.\nPlease try with correct username and password.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("UnknownHostException")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("internet connection lost. please Check wifi settings.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("SocketException")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("internet connection lost. please Check wifi settings.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("Exception")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();
			}
		}
	};

	/*
	 * this method returns a map of the name/value pairs of a query string.
	 */
	public static Map<String, String> getQueryMap(String query) {
		// Splits a query such as a=1&b=2 into a map of a to 1 and b to 2. Each pair must contain
		// =, or index 1 is missing and ArrayIndexOutOfBoundsException is thrown. Text after a
		// second = is dropped, so a=b=c maps a to b, and a repeated name keeps its last value.
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String name = param.split("=")[0];
			String value = param.split("=")[1];
			map.put(name, value);

		}
		return map;
	}

	/*
	 * builds the JSON request for the forgot password call
	 */
	public JSONObject createJSONForforgotPassword() {
		// Carries much the same fields as the login request, but with cmd ForgotPwd, an empty pw,
		// empty uuid and mid, and no cid; qmagspublicationid is put as a raw value rather than a
		// string.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ForgetPassword");
			jsonObject.put("un", etxt_user.getText().toString() + "");
			jsonObject.put("pw", "");
			jsonObject.put("cmd", "ForgotPwd");
			jsonObject.put("action", "Login");
			jsonObject.put("uuid", "");
			jsonObject.put("mid", "");
			jsonObject.put("osid", SylenexApplication.devid + "");
			jsonObject.put("appid", SylenexApplication.appID + "");
			jsonObject.put("oid", SylenexApplication.UUID + "");
			jsonObject.put("ver", SylenexApplication.app_ver + "");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("ut", "0");

			jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/*
	 * below method is to set forgot password parameter to hit query to serves
	 * on clicking the forgot button
	 */
	public void forgotPassword() {
		String username = etxt_user.getText().toString();
		String password = etxt_pass.getText().toString();
		// Runs on the forgot-password worker; the outcome goes to forgotPasswordHandler as
		// correctUserName, forgotAll or error.
		HttpClient httpclient = new DefaultHttpClient();
		params = new ArrayList<NameValuePair>();
		try {
			JSONObject jsonObject = createJSONForforgotPassword();

			enc = CommonFunctions.Encrypt(jsonObject.toString(),
					CommonFunctions.SecretKey);

			// As in tryLogin, the request is a single encrypted content field, and the reply is
			// decrypted with the same key.
			AddParam("content", enc, params);

			URI uri = URI
					.create("https://content.publisher.example/app/default.aspx?RequestForResourceType=ForgetPassword&osid=2");
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String res = sb.toString();
			// decryption
			String decrypted = CommonFunctions.Decrypt(res, CommonFunctions.SecretKey);
			JSONObject userObject = new JSONObject(decrypted);

			String responseCode = userObject.getString("response");
			// Response 1 means the user name was accepted; anything else, for example 0, gives the
			// invalid user name alert.
			if (responseCode.equals("1")) {

				Message myMessage = new Message();
				myMessage.obj = "correctUserName";
				forgotPasswordHandler.sendMessage(myMessage);

			} else {

				// handler used to call a UI thread from another thread
				Message myMessage = new Message();
				myMessage.obj = "forgotAll";
				forgotPasswordHandler.sendMessage(myMessage);
				removeDialog(0);

			}
		} catch (Exception e) {

			// Any failure, whether network, decryption or a missing response key, is reported as
			// error.
			Message myMessage = new Message();
			myMessage.obj = "error";
			forgotPasswordHandler.sendMessage(myMessage);
			removeDialog(0);

		}
	}

	/*set key value for param*/
	public void AddParam(String name, String value, ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}

	/*
	 * true if a user name or password has already been stored
	 */
	private final boolean checkLoginInfo() {
		// Either key alone counts as logged in, so a stored user name without a password still
		// skips the form.
		boolean username_set = mPreferences.contains("UserName");
		boolean password_set = mPreferences.contains("PassWord");
		return username_set || password_set;
	}
}
