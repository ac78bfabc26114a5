/*
 * Builds a search popup over a grid activity and fills its result list from one of two sources: a
 * SQL LIKE query against the local page-text database, or an HTTP POST to an online archive whose
 * JSON reply is parsed on a worker thread. The views, the current result vector, the adapter and
 * the search text are held in static fields, and every completed search writes its results and
 * text back into the application's search info so that a later instance can restore them.
 * createSearchList must run after the constructor and before any search method, because those
 * methods use the buttons, text box, list and labels it creates. An online search finishes by
 * sending a message to the handler, which swaps in the new results on the handler's thread.
 */
package org.sylenex.com.library.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.melrodex.ui.viewer.ViewerActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * Implements the list's item-click callback so that one handler opens either a local issue page or
 * an online result, depending on searchType.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("NewApi")
public class OuterSearchList implements OnItemClickListener, OnEditorActionListener {

	public Button search;
	public Button searchOnline;
	boolean onlineSearch;
	boolean deviceSearch;
	/**
	 * Static, so a newly built instance replaces the text box that earlier instances and the click
	 * handlers read.
	 */
	public static EditText ed;
	ListView searchList;
	public RelativeLayout searchlayout1;
	ProgressBar searchbar;


	/**
	 * Points at whichever vector is currently shown: deviceData, onlineData or the restored
	 * SearchData. Readers must re-read it after each search, because searches reassign it.
	 */
	public static Vector<SearchHolder> data;
	public static SearchAdapter adapter;

	String prevSearchText;
	ArrayList<NameValuePair> params;
	Thread searchThread;

	public static boolean download = true;
	public static int downloads = 0;
	public static boolean IsSearchPage = false;

	public SylenexGridActivity mShelvesActivity;

	/**
	 * Reassigned from the application in createSearchList, then mutated by both search paths and
	 * handed back through app.setSearchInfo.
	 */
	public static SearchInfo tempSearch;
	TextView noResult;
	public static SylenexApplication app;

	static public String searchText;
	/**
	 * When set, the next search of either kind first clears prevSearchText and then resets this
	 * flag to false.
	 */
	public static boolean deletedIssueSearch;
	/**
	 * Either "offline" or "online"; onItemClick uses it to decide how a tapped row is opened.
	 */
	public static String searchType;
	
	CommonFunctions commonFunctions;

	/**
	 * Restores the last saved result vector and search text from the application, so the popup can
	 * reopen showing the previous search.
	 */
	public OuterSearchList(SylenexGridActivity sh) {
		mShelvesActivity = sh;
		app = (SylenexApplication) mShelvesActivity.getApplicationContext();
		data = app.getSearchInfo().SearchData;
		searchText = app.getSearchInfo().searchText;
		deletedIssueSearch = false;
		commonFunctions = new CommonFunctions(sh);
	}

	/**
	 * Builds the whole popup in code and adds it on top of the activity's content. Views are
	 * linked by the fixed ids given to setId, which the RelativeLayout BELOW rules refer to, so
	 * each id must stay unique within the popup and match the rules that name it. The rules are
	 * resolved during layout, so giving a view its id after addView still works.
	 */
	@SuppressLint("ResourceAsColor")
	public void createSearchList() {
		try {

			searchType = "offline";
			RelativeLayout.LayoutParams arrowUp_params;
			RelativeLayout.LayoutParams header_params;
			RelativeLayout.LayoutParams listTitle_params;

			RelativeLayout.LayoutParams search_params;

			RelativeLayout.LayoutParams noresult_layout;
			// //// Search layout definition////////

			RelativeLayout.LayoutParams searchlayout_params;
			RelativeLayout searchlayout;
			RelativeLayout searchlayout2;
			RelativeLayout searchlayout3;
			RelativeLayout.LayoutParams searchlayout2_params;
			RelativeLayout.LayoutParams searchlayout3_params;

			RelativeLayout.LayoutParams ed_params;
			RelativeLayout.LayoutParams searchBoxLayout_params;
			RelativeLayout.LayoutParams formLayout_params;

			RelativeLayout.LayoutParams bar_params;

			RelativeLayout.LayoutParams searchBtn_params;
			RelativeLayout.LayoutParams searchBtnOnline_params;

			// /////////////////////////
			searchlayout = new RelativeLayout(mShelvesActivity);
			searchlayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			searchlayout.setLayoutParams(searchlayout_params);
			searchlayout.setPadding(0, 0, 10, 0);
			searchlayout.setBackgroundColor(Color.TRANSPARENT);

			searchlayout2 = new RelativeLayout(mShelvesActivity);
			searchlayout2_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
			searchlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			searchlayout2.setLayoutParams(searchlayout2_params);
			searchlayout.addView(searchlayout2, searchlayout2_params);

			arrowUp_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Puts the arrow image near the right edge of the popup, offset from popupWidth by a
			// margin taken from main.
			int marginLeft = (SylenexGridActivity.popupWidth - main.searchListMarginDiff);
			int marginTop = main.topMargin;
			arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
			ImageView up = new ImageView(mShelvesActivity);
			up.setLayoutParams(arrowUp_params);
			up.setBackgroundResource(R.drawable.quickaction_arrow_up);
			searchlayout2.addView(up, arrowUp_params);
			up.setId(15);
			// Passing a null listener still marks the view clickable, so taps on the popup's frame
			// are consumed and do not reach the grid underneath.
			up.setOnClickListener(null);

			header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			header_params.addRule(RelativeLayout.BELOW, 15);
			header_params.setMargins(0, 0, 0, 0);

			ImageView header = new ImageView(mShelvesActivity);
			header.setLayoutParams(header_params);
			header.setBackgroundResource(R.drawable.quickaction_top_frame);
			searchlayout2.addView(header, header_params);
			header.setId(16);
			header.setOnClickListener(null);

			formLayout_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			formLayout_params.addRule(RelativeLayout.BELOW, 16);
			formLayout_params.setMargins(0, 0, 0, 0);

			RelativeLayout formLayout = new RelativeLayout(mShelvesActivity);
			formLayout.setLayoutParams(formLayout_params);
			formLayout.setBackgroundColor(Color.WHITE);
			formLayout.setOnClickListener(null);

			// List Title
			listTitle_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			TextView listTitle = new TextView(mShelvesActivity);
			listTitle_params.setMargins(0, 0, 0, 5);
			listTitle.setLayoutParams(listTitle_params);

			// Uses a larger title size on Honeycomb and later, and 15 on older versions.
			if (SylenexGridActivity.android_version >= Build.VERSION_CODES.HONEYCOMB) {
				listTitle.setTextSize(20);
			} else {
				listTitle.setTextSize(15);
			}
			listTitle.setTextColor(Color.BLACK);
			listTitle.setBackgroundColor(Color.WHITE);
			listTitle.setText("Search Result Page");
			listTitle.setPadding(10, 0, 0, 0);
			formLayout.addView(listTitle, listTitle_params);
			listTitle.setId(53);
			listTitle.setOnClickListener(null);

			RelativeLayout searchBoxLayout = new RelativeLayout(mShelvesActivity);
			searchBoxLayout_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			searchBoxLayout_params.setMargins(2, 0, 2, 0);

			searchBoxLayout.setBackgroundColor(Color.parseColor("#CFCFCF"));
			searchBoxLayout_params.addRule(RelativeLayout.BELOW, 53);
			searchBoxLayout.setLayoutParams(searchBoxLayout_params);
			searchBoxLayout.setPadding(0, 5, 0, 8);
			searchBoxLayout.setId(2010);

			ed_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			ed_params.setMargins(10, 5, 10, 20);

			ed = new EditText(mShelvesActivity);
			ed.setTextColor(Color.BLACK);
			ed.setFocusable(true);
			ed.setTextSize(12);
			ed.setHint("Search");
			// Prefills the box with the restored search text, so reopening the popup shows the
			// previous query.
			ed.setText(searchText);
			ed.setInputType(InputType.TYPE_CLASS_TEXT);
			ed.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			ed.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
			ed.setBackgroundResource(R.drawable.rounded_edit_text);
			ed.setLayoutParams(ed_params);
			searchBoxLayout.addView(ed, ed_params);

			formLayout.addView(searchBoxLayout, searchBoxLayout_params);

			// The two buttons share the popup width. For a popupWidth of 400, the Device button is
			// 400/2-20 = 180 wide and the Online Archive button is 400/2 = 200 wide, each with 10
			// on both sides.
			searchBtn_params = new RelativeLayout.LayoutParams((SylenexGridActivity.popupWidth / 2 - 20), LayoutParams.WRAP_CONTENT);
			searchBtn_params.addRule(RelativeLayout.BELOW, 2010);
			searchBtn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			searchBtn_params.setMargins(10, 0, 10, 0);

			search = new Button(mShelvesActivity);
			search.setLayoutParams(searchBtn_params);
			search.setId(2002);
			search.setText("Device");
			search.setBackgroundResource(R.drawable.rounded_search_enable);
			formLayout.addView(search, searchBtn_params);

			searchBtnOnline_params = new RelativeLayout.LayoutParams((SylenexGridActivity.popupWidth / 2), LayoutParams.WRAP_CONTENT);
			searchBtnOnline_params.addRule(RelativeLayout.BELOW, 2010);
			searchBtnOnline_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			searchBtnOnline_params.setMargins(10, 0, 10, 0);

			searchOnline = new Button(mShelvesActivity);
			searchOnline.setLayoutParams(searchBtnOnline_params);
			searchOnline.setId(2004);
			searchOnline.setText("Online Archive");
			searchOnline.setBackgroundResource(R.drawable.rounded_search1_disable);
			formLayout.addView(searchOnline, searchBtnOnline_params);

			searchlayout2.addView(formLayout, formLayout_params);
			formLayout.setId(17);

			search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deviceSearch();
				}
			});

			// Sets searchType before the search starts, because archiveSearch itself does not set
			// it and onItemClick depends on it.
			searchOnline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchType = "online";
					archiveSearch();
				}
			});

			searchlayout3 = new RelativeLayout(mShelvesActivity);
			searchlayout3_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
			searchlayout3_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			searchlayout3_params.addRule(RelativeLayout.BELOW, 17);

			searchlayout3.setLayoutParams(searchlayout3_params);
			searchlayout2.addView(searchlayout3, searchlayout3_params);

			searchlayout3.setId(2015);

			// The spinner starts invisible and is added after the list, so it draws above the
			// list; archiveSearch shows it and the handler hides it.
			searchbar = new ProgressBar(mShelvesActivity, null, android.R.attr.progressBarStyle);
			bar_params = new RelativeLayout.LayoutParams(50, 50);
			bar_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			searchbar.setLayoutParams(bar_params);
			searchbar.bringToFront();
			searchbar.setIndeterminate(true);
			mShelvesActivity.setProgressBarVisibility(false);
			searchbar.setVisibility(View.INVISIBLE);

			/// search list//////
			// /set adaptor for search list

			search_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ((SylenexGridActivity.popupHeight) - 56));
			search_params.setMargins(0, 0, 0, 0);
			search_params.addRule(RelativeLayout.BELOW, 17);

			searchList = new ListView(mShelvesActivity);
			searchList.setLayoutParams(search_params);
			searchList.setCacheColorHint(Color.WHITE);
			searchList.setBackgroundColor(Color.WHITE);
			/////////////////////////////////////////////
			tempSearch = app.getSearchInfo();
			// Selects the result vector that matches searchType, so the adapter starts with the
			// last results of that mode.
			if(searchType.equals("offline"))
				data = tempSearch.deviceData;
			else
				data = tempSearch.onlineData;
			
			adapter = new SearchAdapter(mShelvesActivity, data);
			searchList.setAdapter(adapter);
			searchlayout3.addView(searchList, search_params);
			searchList.setId(18);

			searchlayout3.addView(searchbar);

			// ///no result layout////////
			noresult_layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			noresult_layout.addRule(RelativeLayout.BELOW, 17);
			noresult_layout.setMargins(20, 0, 0, 10);

			noResult = new TextView(mShelvesActivity);
			noResult.setLayoutParams(noresult_layout);
			noResult.setTextSize(15);
			noResult.setTextColor(Color.BLACK);
			noResult.setVisibility(View.GONE);
			noResult.setOnClickListener(null);
			// Added without its own params argument, so it keeps the BELOW-17 params set above and
			// appears under the form when a search returns nothing.
			searchlayout2.addView(noResult);
			// ///////////////////////
			RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The bottom frame sits under the results container (2015), so it moves down as the
			// list grows.
			footer_params.addRule(RelativeLayout.BELOW, 2015);
			footer_params.setMargins(0, 0, 0, 0);

			ImageView footer = new ImageView(mShelvesActivity);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
			footer.setOnClickListener(null);
			searchlayout2.addView(footer, footer_params);

			mShelvesActivity.addContentView(searchlayout, searchlayout_params);
			searchlayout.setVisibility(View.VISIBLE);
			// Keeps the root of the popup so other code can show or hide it later.
			searchlayout1 = searchlayout;
			
			
			//show search list on item click
			//search list item on click listner
			searchList.setOnItemClickListener(this);
			
			//for onscreen keyboard search button click listner
			ed.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
					boolean handled = false;
					// Only the soft keyboard's Search action starts a device search; any other
					// action returns false, so the default handling applies.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						deviceSearch(); 					
						handled = true;
					}
					return handled;
				}
			});
			
			//for hardware keyboard enter key listner
			ed.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
				    // Reacts only to key-down, so one Enter press runs a single search rather than
				    // also running one on key-up. Returning true consumes the Enter key so it is
				    // not also typed into the box.
				    if(event.getAction() == KeyEvent.ACTION_DOWN){
				        switch (keyCode){
				            case KeyEvent.KEYCODE_ENTER:
				            	deviceSearch();
				                return true;
				            default:
				                break;
				            }}
				    return false;
				}
				});
			
			// Reruns the restored query so the list shows fresh device results. An empty text
			// skips the query.
			if(!searchText.equals("")){
				searchRecords(searchText);
			}

		} catch(Exception e) {
			commonFunctions.CatchLog("OuterSearchList -  error in  createSearchList ", e);		
		}
	}

	/**
	 * Switches the popup to device mode, updates both button backgrounds, logs an analytics event
	 * with the query and hides the soft keyboard. An empty query clears the shown vector instead
	 * of running the LIKE query, which with "%%" would match every page.
	 */
	public void deviceSearch() {
		searchType = "offline";
		search.setBackgroundResource(R.drawable.rounded_search_enable);
		searchOnline.setBackgroundResource(R.drawable.rounded_search1_disable);
 		String searchText = ed.getText().toString();
		MyAnalytics.onEvent(mShelvesActivity, 1, "Search", "SerachOnDevice", "BookShelf", "searchtext", searchText);
		noResult.setVisibility(View.GONE);
		InputMethodManager in = (InputMethodManager) mShelvesActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(ed.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if(searchText.equals("")) {
			data.removeAllElements();
			adapter.notifyDataSetChanged();
		} else {
			searchRecords(searchText);
		}
	}

	/**
	 * Switches the popup to online mode and shows the spinner, then runs the network request on a
	 * new thread so the HTTP call stays off the calling thread. The query is read once into a
	 * final local, so the worker uses the text as it was when the button was pressed.
	 */
	public void archiveSearch() {
		search.setBackgroundResource(R.drawable.rounded_search_disable);
		searchOnline.setBackgroundResource(R.drawable.rounded_search1_enable);
 		final String searchText = ed.getText().toString();
		MyAnalytics.onEvent(mShelvesActivity, 1, "Search", "SerachOnline", "BookShelf", "searchtext", searchText);
		noResult.setVisibility(View.GONE);

		InputMethodManager in = (InputMethodManager) mShelvesActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(ed.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mShelvesActivity.setProgressBarVisibility(true);
		searchbar.setVisibility(View.VISIBLE);
		
		data.removeAllElements();
		// A new Vector, so the worker thread fills one that no shown adapter holds.
		tempSearch.onlineData = new Vector<SearchHolder>();
		adapter.notifyDataSetChanged();
		
		// A new thread is started for each press, and nothing here stops earlier ones. Whichever
		// thread finishes last has its results shown by the handler.
		searchThread = new Thread() {
    		public void run() {
				searchOnlineRecords(searchText);
    		}
		};
		searchThread.start();
	}

	/**
	 * Created when the field is initialised, so it uses the looper of the thread that constructs
	 * this object. It is the only place where the online results reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			data = tempSearch.onlineData;
			// Saves the online results and query into the application's search info, the same way
			// searchRecords saves device results.
			tempSearch.SearchData = tempSearch.onlineData;
			 tempSearch.searchText = ed.getText().toString();
			 app.setSearchInfo(tempSearch);

			prevSearchText = ed.getText().toString();
			if(tempSearch.onlineData.size() == 0) {
				noResult.setVisibility(View.VISIBLE);
				noResult.setText("No result found for \"" + ed.getText().toString() + "\".");
			}
			// A new adapter is built rather than just notifying the old one, because the worker
			// filled a fresh vector that the old adapter does not hold.
			adapter = new SearchAdapter(mShelvesActivity, data);
			searchList.setAdapter(adapter);
			
			onlineSearch = true;
			mShelvesActivity.setProgressBarVisibility(false);
			searchbar.setVisibility(View.INVISIBLE);
		}
				
	};


	/**
	 * Runs on the worker thread. It posts a form with the app id, a source tag, the query and a
	 * result count of 20, decodes the reply as a JSON array and appends each object to
	 * tempSearch.onlineData. It then signals the handler, which updates the views on the handler's
	 * thread.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public void searchOnlineRecords(String temp_search) {
		  
		try {
			if(deletedIssueSearch) {
				prevSearchText = "";
				deletedIssueSearch = false;
			}

			// A new list for each request, so parameters from an earlier search are not sent
			// again.
			params = new ArrayList<NameValuePair>();

			AddParam("aid", "" + CommonFunctions.getAID(mShelvesActivity));
			AddParam("src", "ipad");

			AddParam("searchkey", temp_search);
			AddParam("noofresult", "20");

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://archive.example/Search/");
			 httppost.setEntity(new UrlEncodedFormEntity(params));

				 HttpResponse response = httpclient.execute(httppost);
				 HttpEntity entity = response.getEntity();
				 Log.i("response=" + response.getStatusLine().getStatusCode(), "786");

				 InputStream is = entity.getContent();
				 String result = null;
				 try {
				 BufferedReader reader = new BufferedReader(
				 new InputStreamReader(is, "iso-8859-1"), 8);
				 StringBuilder sb = new StringBuilder();
				 String line = null;

				 while ((line = reader.readLine()) != null) {
				 sb.append(line + "\n");
				 }
				 is.close();

				 result = sb.toString();

				Log.i("result=" + result, "786");

				JSONArray arr = new JSONArray(result);

				 for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						addData(obj);
				 }							
				 } catch (Exception e) {
					 Log.e("log_tag", "Error converting result " + e.toString());
				 }					 
				Log.i("onlineData=" + tempSearch.onlineData.size(), "searchon");
				 
				// notify the UI thread that the online results are ready
				Message myMessage = new Message();         
				myMessage.obj = "SUCCESS";
				handler.sendMessage(myMessage);
			 
			 
		} catch(Exception e) {
			e.printStackTrace();
			commonFunctions.CatchLog("OuterSearchList -  error in  searchRecords ", e);		
		}	
	}

	 /**
	  * Maps one archive JSON object onto a SearchHolder. The result's Url is stored in
	  * mIssueFolderName, and onItemClick opens it as a web link in online mode. A missing key
	  * throws JSONException, and a non-numeric PgNo throws NumberFormatException; either one ends
	  * the caller's loop.
	  */
	 private void addData(JSONObject obj) throws JSONException {
		SearchHolder sh = new SearchHolder();
		sh.mPageNo = Integer.parseInt(obj.getString("PgNo"));
		sh.mIssueFolderName = obj.getString("Url");
		sh.mIssueTitle = obj.getString("IssueTitle");
		sh.mFileNameStr = obj.getString("ThumbImg");
		sh.mPageText = obj.getString("Descrp");
		sh.mPageTitle = obj.getString("PageTitle");
		tempSearch.onlineData.add(sh);
	 }
	 
	 
	 /**
	  * Appends to params, so it only works after searchOnlineRecords has created a new list for
	  * the current request.
	  */
	 public void AddParam(String name, String value) {
						params.add(new BasicNameValuePair(name, value));
	 }

	 /**
	  * One result row, used by both search modes. Being a non-static inner class, each instance
	  * keeps a reference to the OuterSearchList that created it.
	  */
	 public class SearchHolder{
		public int mPageNo;
		public String mIssueTitle;
		public String mPageTitle;
		public String mPageText;
		public String mIssueFolderName;
		public String mFileNameStr;
	 }

	/**
	 * Runs synchronously on the calling thread. It clears the shown vector and deviceData, then
	 * matches the query anywhere in a page's copy text through the joins of issue, copy and
	 * page-title tables. It stores the rows in deviceData, saves them with the query into the
	 * application's search info and rebuilds the adapter.
	 */
	public void searchRecords(String temp_search) {
		
		try {
			if(deletedIssueSearch) {
				prevSearchText = "";
				deletedIssueSearch = false;
			}
			Log.i("search","search");
			// Both clears are needed because data may point at a different vector, such as
			// onlineData or restored SearchData, than deviceData.
			data.removeAllElements();
			tempSearch.deviceData.removeAllElements();
			adapter.notifyDataSetChanged();

			final SQLiteDatabase db = SylenexApplication.openDatabase();
	
			final String rawSearchQuery = "SELECT PageTitle.PageNo ,IssueInfo.IssueFolderPath,IssueTitle,FileNameStr,PageCopy,PageTitle.Title FROM IssueInfo INNER JOIN IssueCopy ON IssueCopy.IssueFolderPath =IssueInfo.IssueFolderPath INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath AND PageTitle.PageNo = IssueCopy.PageNo WHERE IssueCopy.PageCopy LIKE ?";
	
			// The query is bound as a parameter and wrapped in wildcards. For example, "river"
			// becomes "%river%" and matches any page whose PageCopy contains river.
			final Cursor cr = db.rawQuery(rawSearchQuery, new String[] { "%" + temp_search + "%" });
			int c = 0;
			// Below Honeycomb, the activity takes over the cursor's lifecycle.
			if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mShelvesActivity.startManagingCursor(cr);
			}

			while (cr.moveToNext()) {
				SearchHolder sh = new SearchHolder(); 
				// Column indexes follow the SELECT order: page number, folder path, issue title,
				// file name, page copy, page title.
				sh.mPageNo = cr.getInt(0);
				sh.mIssueFolderName = cr.getString(1);
				sh.mIssueTitle = cr.getString(2);
				sh.mFileNameStr = cr.getString(3);
				sh.mPageText = cr.getString(4);
				sh.mPageTitle = cr.getString(5);
			
				tempSearch.deviceData.add(sh);
				c++;
			}

			Log.i("deviceData=" + tempSearch.deviceData.size(), "search");
			data = tempSearch.deviceData;
			tempSearch.SearchData = tempSearch.deviceData;
			tempSearch.searchText = temp_search;
			app.setSearchInfo(tempSearch);

			// Recorded so that deletedIssueSearch can later clear it before the next search.
			prevSearchText = temp_search;

			if(tempSearch.deviceData.size() == 0) {
				noResult.setVisibility(View.VISIBLE);
				noResult.setText("No result found for \"" + temp_search + "\".");
			}

			Log.i("data=" + data.size(), "search");
			adapter = new SearchAdapter(mShelvesActivity, data);
			searchList.setAdapter(adapter);

			// Closed only after the rows are copied into SearchHolder objects, so the list does
			// not depend on the open cursor.
			SylenexApplication.closeDatabase(db);
			deviceSearch = true;
		} catch(Exception e) {
			e.printStackTrace();
			commonFunctions.CatchLog("OuterSearchList -  error in  searchRecords ", e);		
		}
	}

	/**
	 * Reads the tapped row from data, so it relies on the same vector the current adapter was
	 * built from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// In device mode, it resolves the issue's Pages folder by passing both the older and
			// current installation paths to getCorrectPath. It then opens ViewerActivity with the
			// PDF's file URI, the folder name, the page number and the current query as extras.
			if(searchType.equals("offline")){
				// Set before the viewer starts, so other code can tell the viewer was opened from
				// search results.
				IsSearchPage = true;
				String folderPath = data.get(pos).mIssueFolderName;
				int PageNo = data.get(pos).mPageNo;
				String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/" + folderPath, (SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + folderPath) , "testpath");
				
				// open the last PDF found in the issue folder
				String fileName = "";
				File f = new File(filePath);
				File[] children = f.listFiles();
				for(int i=0;i<children.length;i++){
					if(children[i].getName().contains(".pdf"))
					fileName = children[i].getAbsolutePath();
					
				}
				
				Uri uri = Uri.parse("file://"+fileName);
				
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClass(mShelvesActivity, ViewerActivity.class);
				intent.putExtra("folderName", folderPath);
	
				intent.putExtra("MPageNo", PageNo);

				intent.putExtra("searchKey", ed.getText().toString());
				mShelvesActivity.startActivity(intent);
			} else {
				// In online mode, the stored Url is handed to whatever activity handles
				// ACTION_VIEW for it.
				String  url = data.get(pos).mIssueFolderName;
				
				Log.i("url=" + url, "search");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				mShelvesActivity.startActivity(i);
				
			}
		} catch(Exception e) {
			commonFunctions.CatchLog("OuterSearchList -  error in  onItemClick ", e);		
		}
	}
	
	/**
	 * Returns false, so the action is not consumed; the text box uses its own anonymous listener
	 * to start searches.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
