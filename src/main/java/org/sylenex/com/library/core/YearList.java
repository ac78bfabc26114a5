/*
 * Builds a floating year picker and lays it over the current SylenexGridActivity screen, then
 * reloads the shelf for the year the user taps. The constructor stores the year strings in a
 * static array that the static yearAdapter reads, so createYearList must run after construction
 * and before any tap. createYearList places an arrow, a header, the list and a footer in a
 * fixed-width container and sets itself as the list's click listener. onItemClick hides that
 * container, writes the chosen year into SylenexGridActivity's static fields and calls setupViews.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * class Yearlist
 * create the year list
 */

public class YearList implements AdapterView.OnItemClickListener{
	public static boolean download = true;
	public static int downloads=0;
	public static EditText ed;
	/**
	 * Static, so a new YearList replaces the array for every yearAdapter, including one already
	 * attached to a list.
	 */
	private static String[] data;
	/**
	 * Replaced on each createYearList call; the newest list's adapter is the one kept here.
	 */
	public static yearAdapter adapter;
	ListView yearList;
	TextView listTitle;
	String prevSearchText;
	CommonFunctions CommonFunctions;
	public SylenexGridActivity mShelvesActivity;
	/**
	 * Holds the outer container so onItemClick can hide it; null until createYearList finishes,
	 * and a tap before then throws inside onItemClick's try and is logged.
	 */
	public RelativeLayout yearlayout1;
	/*
	 * Constructor to initialize the object 
	 */

	public YearList(SylenexGridActivity mShelvesActivity, String[] data){
		this.mShelvesActivity = mShelvesActivity;
		// Written through the class name because the field is static and is shared with
		// yearAdapter.
		YearList.data = data;
		CommonFunctions = new CommonFunctions(mShelvesActivity);
	}

	/*
	 * function to create the year list dynamically
	 */
	public void createYearList(){
		try{
		// Define the RelativeLayout
		RelativeLayout yearlayout = new RelativeLayout(this.mShelvesActivity);
		RelativeLayout.LayoutParams yearlayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		yearlayout.setLayoutParams(yearlayout_params);
		yearlayout.setPadding(0, 0, 10, 0); // Left, top, right, bottom
		yearlayout.setBackgroundColor(Color.TRANSPARENT); // Transparent
		int layout_width = 180;
		// Comes from the toolbar config that main.onCreate loads; it stays 0 if main has not run
		// in this process.
		int marginLeft = main.yListLeftMargin;

		// On screens narrower than 600, the configured margin is ignored and 180 - 50 = 130 is
		// used instead.
		if(SylenexGridActivity.currentScreenWidth < 600){
			marginLeft = layout_width - 50;
		}
		// Layout to display the up arrow, border of the list and listview
		RelativeLayout yearlayout2 = new RelativeLayout(this.mShelvesActivity);
		RelativeLayout.LayoutParams yearlayout2_params = new RelativeLayout.LayoutParams(layout_width,RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(CommonFunctions.calculateTabletDiagonal() < 7){
			yearlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // align to the right on small screens
		}

		yearlayout2.setLayoutParams(yearlayout2_params);
		yearlayout.addView(yearlayout2,yearlayout2_params);

		// up arrow
		RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		int marginTop = main.topMargin;
		arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
		// Below a 7 diagonal the arrow aligns right with a 10 px right margin, so marginLeft from
		// above is overwritten and unused.
		if(CommonFunctions.calculateTabletDiagonal() < 7){
			arrowUp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowUp_params.setMargins(0, marginTop, 10, 0);
		}
		ImageView up  = new ImageView(this.mShelvesActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		yearlayout2.addView(up);
		// Ids 1, 2 and 3 chain the BELOW rules: the header sits under the arrow, the list under
		// the header and the footer under the list. Changing an id breaks that stacking.
		up.setId(1);
		up.setOnClickListener(null); 


		// Header of list 
		ImageView header= new ImageView(this.mShelvesActivity);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW,1); // getting the above id
		header_params.setMargins(10, 0, 0, 0); // Left, top, right, bottom
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		yearlayout2.addView(header);
		header.setId(2);
		header.setOnClickListener(null);

		// ListView
		RelativeLayout.LayoutParams yearList_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,250);
		yearList_params.setMargins(10, 0, 0, 0); // Left, top, right, bottom
		yearList_params.addRule(RelativeLayout.BELOW,2); // getting the above id
		yearList = new ListView(this.mShelvesActivity);
		yearList.setLayoutParams(yearList_params);
		yearList.setCacheColorHint(Color.TRANSPARENT); // Set the cache color hint to transparent

		yearList.setPadding(0, 0, 6, 0); // Left, top, right, bottom
		yearList.setBackgroundColor(Color.WHITE); // sets list view background white

		adapter = new yearAdapter(this.mShelvesActivity);
		yearList.setAdapter(adapter); // setting the adapter
		yearlayout2.addView(yearList,yearList_params);
		yearList.setId(3);

		// footer
		ImageView footer= new ImageView(this.mShelvesActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW,3);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		yearlayout2.addView(footer,footer_params);

		// add the container layout to the activity
		this.mShelvesActivity.addContentView(yearlayout, yearlayout_params);
		yearlayout.setVisibility(View.VISIBLE);

		this.yearlayout1 = yearlayout;	
		// Set last, so if any earlier step throws, the list gets no listener and yearlayout1 keeps
		// its old value.
		yearList.setOnItemClickListener(this);
	} catch (Exception e) {
		CommonFunctions.CatchLog("YearList -  error in  createYearList ", e);
	}
}


/*
 * when an item is selected the year list is hidden and the shelf is refreshed for that year
 */
@Override
public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	try{
	yearlayout1.setVisibility(View.GONE);
	SylenexGridActivity.yearflag = true;
	// position indexes the static array, which must still be the one the adapter showed when the
	// tap happened.
	SylenexGridActivity.currentYearSelected = data[position];
	// Only "All" gets two leading spaces in the label; real years are shown as they are.
	if(SylenexGridActivity.currentYearSelected .equals ("All"))
		SylenexGridActivity.yearText.setText("  "+SylenexGridActivity.currentYearSelected);
	else
		SylenexGridActivity.yearText.setText(SylenexGridActivity.currentYearSelected);
	MyAnalytics.onEvent(this.mShelvesActivity, 1, "ArchiveViewed", "ArchiveViewed", "BookShelf", "Archive Year selection", SylenexGridActivity.currentYearSelected);
	// Runs after the static year fields are set, so the rebuilt shelf sees the new selection.
	mShelvesActivity.setupViews();
	
	} catch (Exception e) {
		CommonFunctions.CatchLog("YearList -  error in  onItemClick ", e);
	}
}

/**
 * static class yearAdapter handles the list binding and manipulation of each view
 */
public static class yearAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public yearAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Reads the static array, so a null array throws here when the list asks for its size.
		return data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		// Every row reports id 0; onItemClick relies on position only.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its ViewHolder in its tag, which avoids inflating the
		// layout and calling findViewById again.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.year_adapter, null);
			holder = new ViewHolder();
			holder.textLine = (TextView) convertView.findViewById(R.id.textLine);
			convertView.setTag(holder); // Store the holder with the view
		} else {
			holder = (ViewHolder) convertView.getTag();
		}			

		holder.textLine.setText(data[position]);

		return convertView;
	}

	static class ViewHolder {
		TextView textLine;
	}


}


}
