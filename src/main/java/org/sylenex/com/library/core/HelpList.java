/*
 * Builds a quick-action style popup over the grid activity and handles taps on it. The popup is a
 * RelativeLayout stacking an arrow, a top frame, a white list of text labels and a bottom frame,
 * and it is added on top of the activity's existing content. The constructor stores the labels in
 * a static array that the click handler and the nested adapter both read, so createHelpList must
 * run after construction, and the array is shared by every instance. A tap hides the popup and
 * then picks an action by comparing the tapped label with fixed strings. Each action either starts
 * another screen or calls back into SylenexGridActivity.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.LogTrace;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * Initializing the Help list.
 *
 */
public class HelpList implements OnItemClickListener {
	ListView helpList;
	/**
	 * Static, so each new HelpList replaces the labels that every existing adapter and click
	 * handler read. Row count and tap dispatch both follow the most recently constructed instance.
	 */
	private static String[] data;
	/**
	 * Holds the adapter made by the latest createHelpList call on any instance.
	 */
	public static helpAdapter adapter;
	/**
	 * Outer popup layout, assigned near the end of createHelpList. onItemClick hides it, and
	 * SylenexGridActivity reaches it through its own helpList reference.
	 */
	public RelativeLayout helplayout1;
	public static EditText ed;
	TextView listTitle;
	String prevSearchText;
	public static boolean download = true;
	public static int downloads=0;
	CommonFunctions CommonFunctions;
	public SylenexGridActivity mShelvesActivity;

	/**
	 * Only stores references. No views exist until createHelpList is called.
	 */
	public HelpList(SylenexGridActivity sh, String[] y_data) {
		mShelvesActivity = sh;
		data = y_data;
		CommonFunctions = new CommonFunctions(sh);
	}

	/**
	 * Each call builds a fresh popup and adds it to the activity, so two calls stack two overlays
	 * and leave helplayout1 pointing at the newer one. Any exception stops the build where it
	 * occurred and is only logged.
	 */
	public void createHelpList() {
		try {
			RelativeLayout helplayout = new RelativeLayout(mShelvesActivity);
			LayoutParams helplayout_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			helplayout.setLayoutParams(helplayout_params);
			helplayout.setPadding(0, 0, 10, 0);
			helplayout.setBackgroundColor(Color.TRANSPARENT);
			// The default panel width is 320 px, and the arrow's left offset is that width minus
			// main.hListMarginDiff. Below a 600 px screen width the panel becomes popupWidth + 30
			// and the arrow sits 50 px in from the panel's right edge. For example, a popupWidth
			// of 250 gives a 280 px panel with the arrow at 230.
			int layout_width = 320;
			int marginLeft=layout_width-main.hListMarginDiff;
			if (SylenexGridActivity.currentScreenWidth < 600){
				layout_width = SylenexGridActivity.popupWidth + 30;
				marginLeft=layout_width - 50;
			}

			RelativeLayout helplayout2 = new RelativeLayout(mShelvesActivity);
			LayoutParams helplayout2_params = new LayoutParams(layout_width,
					LayoutParams.WRAP_CONTENT);
			// On devices whose diagonal is under 7, the panel hugs the right edge of the overlay.
			if(CommonFunctions.calculateTabletDiagonal() < 7){
				helplayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			helplayout2.setLayoutParams(helplayout2_params);
			helplayout.addView(helplayout2, helplayout2_params);

			LayoutParams arrowUp_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int marginTop=main.topMargin;
			arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
			
			// setMargins replaces the left offset set just above. On these devices the arrow is
			// therefore pinned to the right with a 10 px gap, lining up with the right-aligned
			// panel.
			if(CommonFunctions.calculateTabletDiagonal() < 7){
				arrowUp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				arrowUp_params.setMargins(0, marginTop, 10, 0);
			}

			ImageView up = new ImageView(mShelvesActivity);
			up.setLayoutParams(arrowUp_params);
			up.setBackgroundResource(R.drawable.quickaction_arrow_up);
			helplayout2.addView(up);
			// Ids 4, 5 and 6 chain the rows: the header sits BELOW 4, the list BELOW 5 and the
			// footer BELOW 6. RelativeLayout resolves these rules at layout time, so an id may be
			// set after addView, but each id must stay unique within helplayout2.
			up.setId(4);
			// Passing null still marks the view clickable, so taps on the arrow and frames are
			// consumed by the popup instead of reaching views beneath it.
			up.setOnClickListener(null);

			ImageView header = new ImageView(mShelvesActivity);
			LayoutParams header_params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			header_params.addRule(RelativeLayout.BELOW, 4);
			header_params.setMargins(10, 0, 0, 0);
			header.setLayoutParams(header_params);
			header.setBackgroundResource(R.drawable.quickaction_top_frame);
			helplayout2.addView(header);
			header.setId(5);
			header.setOnClickListener(null);

			if (SylenexApplication.deviceType == 0.0f) {
			}

			LayoutParams helpList_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			helpList_params.setMargins(10, 0, 0, 0);
			helpList_params.addRule(RelativeLayout.BELOW, 5);
			helpList = new ListView(mShelvesActivity);
			helpList.setLayoutParams(helpList_params);
			// A transparent hint turns off the scrolling cache color, so the white rows do not
			// flash another color while scrolling.
			helpList.setCacheColorHint(Color.TRANSPARENT);
			helpList.setBackgroundColor(Color.WHITE);
			// The adapter takes no labels; it reads the static data array directly.
			adapter = new helpAdapter(mShelvesActivity);
			helpList.setAdapter(adapter);
			helplayout2.addView(helpList, helpList_params);
			helpList.setId(6);

			ImageView footer = new ImageView(mShelvesActivity);
			LayoutParams footer_params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			footer_params.addRule(RelativeLayout.BELOW, 6);
			footer_params.setMargins(10, 0, 0, 0);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
			footer.setOnClickListener(null);
			helplayout2.addView(footer, footer_params);

			// addContentView layers the popup above the current content rather than replacing it.
			mShelvesActivity.addContentView(helplayout, helplayout_params);
			helplayout.setVisibility(View.VISIBLE);

			helplayout1 = helplayout;

			// The listener is attached last, once the list is in the view tree.
			helpList.setOnItemClickListener(this);

		} catch (Exception e) {
			CommonFunctions.CatchLog("HelpList -  error in  createHelpList ", e);
		}
	}

	/**
	 * pos indexes the static data array, the same array the adapter draws rows from. Labels are
	 * matched by exact, case-sensitive comparison.
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View v, int pos, long arg3) {
		try {
			// The popup closes on every tap, even for labels with no branch.
			helplayout1.setVisibility(View.GONE);
			// Set on every tap, whichever label was chosen.
			SylenexGridActivity.helpflag = true;
			if (data[pos].equals("Help")) {
				// Only the Help branch clears helpPopupflag.
				SylenexGridActivity.helpPopupflag = false;
				
				// The popup held in SylenexGridActivity.helpList is hidden too, and it need not be
				// this instance.
				SylenexGridActivity.helpList.helplayout1.setVisibility(View.GONE);
				SylenexGridActivity.helpflag = true;

				MyAnalytics.onEvent(mShelvesActivity, 1, "Help", "HelpView","BookShelf", "", "");
				
				Intent intent = new Intent(mShelvesActivity, LibraryHelp.class);
				mShelvesActivity.startActivity(intent);
			} else if (data[pos].equals("Login")) {
				// Login starts validateUser and then finishes the grid activity, so Back does not
				// return to it. No other branch here finishes the activity.
				Intent intent = new Intent(mShelvesActivity, validateUser.class);
				mShelvesActivity.startActivity(intent);
				mShelvesActivity.finish();
			}
			else if (data[pos].equals("Settings")) {
				Intent intent = new Intent(mShelvesActivity, LogTrace.class);
				mShelvesActivity.startActivity(intent);
			} else if (data[pos].equals("Contact Help Desk")) {		
				// The analytics event carries the publisher id from SylenexApplication, and the
				// screen is started with the Src extra set to Menu.
				MyAnalytics.onEvent(mShelvesActivity, 1, "Help", "HelpDeskContact","Bookshelf", "pubid", SylenexApplication.pub_id);
				Intent i = new Intent(mShelvesActivity, ContactHelpDeskActivity.class);
				i.putExtra("Src", "Menu");
				mShelvesActivity.startActivity(i);
			} 
			else if (data[pos].equals("Account")) {			 
				// Account opens through a static call on SylenexGridActivity rather than a new
				// Intent.
				SylenexGridActivity.callAccountList();				
			} 			
		} catch (Exception e) {
			// Failures from any branch, including a missing popup, are logged here and not
			// rethrown.
			CommonFunctions.CatchLog("HelpList -  error in  onItemClick ", e);
		}
	}

	/**
	 * Supplies one row per label from the static data array, shown in the textLine view of the
	 * year_adapter layout.
	 */
	public static class helpAdapter extends BaseAdapter {
		/**
		 * The Class ViewHolder.
		 */
		static class ViewHolder {
			TextView textLine;
		}

		private LayoutInflater mInflater;

		/**
		 * The Constructor.
		 *
		 * @param context
		 *            The context
		 */
		public helpAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Return count of the data.
		 *
		 * @return count of the data
		 */
		public int getCount() {
			// An empty array shows no rows.
			return data.length;
		}

		/**
		 * Return Item.
		 *
		 * @param position
		 *            The item position
		 * @return Object item
		 */
		public Object getItem(int position) {
			return data[position];
		}

		/**
		 * Return Item id.
		 *
		 * @param position
		 *            The item position
		 * @return long item id
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Defines Item content.
		 *
		 * @param position
		 *            The item position
		 * @param convertView
		 *            The view
		 * @param parent
		 *            The parent view
		 * @return View
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new view is inflated only when the list has none to reuse, and
			// the holder saved in its tag avoids repeating findViewById.
			if (convertView == null) {
				// Inflated without a parent, so the ListView applies its own row layout params
				// when it adds the row.
				convertView = mInflater.inflate(R.layout.year_adapter, null);

				holder = new ViewHolder();
				holder.textLine = (TextView) convertView
						.findViewById(R.id.textLine);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The text is set on every call because a recycled row still shows its previous label.
			holder.textLine.setText(data[position]);

			return convertView;
		}

	}

}
