/*
 * Builds the main menu popup over the grid activity and dispatches taps on its labels.
 * createMenuList stacks an arrow, a top frame, a fixed-height white list and a bottom frame in a
 * right-aligned RelativeLayout. The layout is sized from SylenexGridActivity.popupWidth and
 * popupHeight and added over the activity's content. The labels live in a static array set by the
 * constructor and read by both the nested adapter and onItemClick. A tap hides this popup and the
 * activity's other lists, then reveals a prebuilt overlay, starts another screen, starts a cover
 * sync or opens the account list.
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
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * Initializing the Menu list.
 *
 */
public class MenuList implements OnItemClickListener {
	ListView menuList;
	/**
	 * Static, so constructing another MenuList swaps the labels for every adapter and click
	 * handler already in use.
	 */
	private static String[] data;
	public static menuAdapter adapter;
	/**
	 * Outer popup layout, assigned only after the whole view tree has been built and added.
	 */
	public RelativeLayout menulayout1;
	public static EditText ed;
	TextView listTitle;
	String prevSearchText;
	public static boolean download = true;
	public static int downloads = 0;
	CommonFunctions CommonFunctions;
	public SylenexGridActivity mShelvesActivity;

	/**
	 * Only stores references. createMenuList must be called before anything is shown.
	 */
	public MenuList(SylenexGridActivity sh, String[] y_data) {
		mShelvesActivity = sh;
		data = y_data;
		CommonFunctions = new CommonFunctions(sh);
	}

	/**
	 * Every call adds another popup to the activity. Exceptions abort the build and are logged.
	 */
	public void createMenuList() {
		try {
			RelativeLayout menulayout = new RelativeLayout(mShelvesActivity);
			LayoutParams menulayout_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			menulayout.setLayoutParams(menulayout_params);
			menulayout.setPadding(0, 0, 10, 0);
			menulayout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout menulayout2 = new RelativeLayout(mShelvesActivity);
			LayoutParams menulayout2_params = new LayoutParams(
					SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
			// The panel is popupWidth wide and always aligned to the overlay's right edge, with no
			// screen-size or diagonal branches.
			menulayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			menulayout2.setLayoutParams(menulayout2_params);
			menulayout.addView(menulayout2, menulayout2_params);

			LayoutParams arrowUp_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The arrow's left edge sits 50 px in from the panel's right edge and 40 px from the
			// top. With a popupWidth of 300, its left margin is 250.
			int marginLeft=SylenexGridActivity.popupWidth - 50;
			int marginTop=40;
			arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);

			ImageView up = new ImageView(mShelvesActivity);
			up.setLayoutParams(arrowUp_params);
			up.setBackgroundResource(R.drawable.quickaction_arrow_up);
			menulayout2.addView(up);
			// Ids 19, 20 and 21 chain arrow, header, list and footer through BELOW rules. They
			// must stay unique within menulayout2.
			up.setId(19);

			ImageView header = new ImageView(mShelvesActivity);
			LayoutParams header_params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			header_params.addRule(RelativeLayout.BELOW, 19);
			header_params.setMargins(10, 0, 0, 0);
			header.setLayoutParams(header_params);
			header.setBackgroundResource(R.drawable.quickaction_top_frame);
			menulayout2.addView(header);
			header.setId(20);

			LayoutParams menuList_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, SylenexGridActivity.popupHeight - 30);
			menuList_params.setMargins(10, 0, 0, 0);
			menuList_params.addRule(RelativeLayout.BELOW, 20);
			menuList = new ListView(mShelvesActivity);
			menuList.setLayoutParams(menuList_params);
			// A transparent hint turns off the scrolling cache color, so the white rows do not
			// flash while scrolling.
			menuList.setCacheColorHint(Color.TRANSPARENT);
			menuList.setBackgroundColor(Color.WHITE);
			// The adapter reads the static data array rather than receiving the labels.
			adapter = new menuAdapter(mShelvesActivity);
			menuList.setAdapter(adapter);		
			menulayout2.addView(menuList, menuList_params);
			menuList.setId(21);

			ImageView footer = new ImageView(mShelvesActivity);
			LayoutParams footer_params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			footer_params.addRule(RelativeLayout.BELOW, 21);
			footer_params.setMargins(10, 0, 0, 0);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
			menulayout2.addView(footer, footer_params);

			// Adds the popup as an extra layer over the activity's current content.
			mShelvesActivity.addContentView(menulayout, menulayout_params);
			menulayout.setVisibility(View.VISIBLE);

			menulayout1 = menulayout;

			menuList.setOnItemClickListener(this);

		} catch (Exception e) {
			CommonFunctions.CatchLog("MenuList -  error in  createMenuList ", e);
		}
	}

	/**
	 * pos indexes the static data array. Labels match only by exact, case-sensitive equality, and
	 * an unmatched label just closes the menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View v, int pos, long arg3) {
		try {
			// This popup is hidden first, and hideAllLists runs before any overlay is revealed, so
			// the overlay chosen below is the last visibility change made.
			menulayout1.setVisibility(View.GONE);
			SylenexGridActivity.menuflag = true;
			SylenexGridActivity.hideAllLists();
			//when sort option is clicked
			if (data[pos].equals("Sort")) {
				
				
				// Sort, Delete, Download and Search each reveal a prebuilt overlay and clear its
				// flag. That overlay must already exist on SylenexGridActivity, or the tap only logs
				// an exception.
				SylenexGridActivity.yearList.yearlayout1.setVisibility(View.VISIBLE);
				
				SylenexGridActivity.yearflag = false;
			}
			else if (data[pos].equals("Sync")) {
				// Sync builds the installation path with a trailing slash and passes the same
				// string to both the SyncCovers constructor and execute.
				String PATH = SylenexApplication.installationPath + "/";				
				SyncCovers sc = new SyncCovers(mShelvesActivity,PATH);
				sc.execute(PATH);
				
			}
			else if (data[pos].equals("Help")) {
				
				// Logs the same analytics event as the Help entry in HelpList before opening the
				// help screen.
				MyAnalytics.onEvent(mShelvesActivity, 1, "Help", "HelpView","BookShelf", "", "");
				
				Intent intent = new Intent(mShelvesActivity, LibraryHelp.class);
				mShelvesActivity.startActivity(intent);
			}
			//when delete option is clicked
			else if (data[pos].equals("Delete")) {				
				SylenexGridActivity.deleteList.deletelayout1.setVisibility(View.VISIBLE);
				SylenexGridActivity.deleteflag = false;	
			}
			//when download option is clicked
			else if (data[pos].equals("Download")) {
				SylenexGridActivity.downloadList.gallerylayout1.setVisibility(View.VISIBLE);
				SylenexGridActivity.showflag = false;
			} 
			//when search option is clicked
			else if (data[pos].equals("Search")) {			
				SylenexGridActivity.searchList.searchlayout1.setVisibility(View.VISIBLE);
				SylenexGridActivity.searchflag = false;					
			}
			else if (data[pos].equals("Account")) {
				// The account list opens through a static call on SylenexGridActivity.
				SylenexGridActivity.callAccountList();
			} else if (data[pos].equals("Contact Help Desk")) {
			// The publisher id goes into the analytics event, and the Src extra is set to Menu.
			MyAnalytics.onEvent(mShelvesActivity, 1, "Help", "HelpDeskContact","Bookshelf", "pubid", SylenexApplication.pub_id);
			Intent i = new Intent(mShelvesActivity, ContactHelpDeskActivity.class);
			i.putExtra("Src", "Menu");
			mShelvesActivity.startActivity(i);
			} 			
		} catch (Exception e) {
			// A missing overlay or any other failure in a branch ends up here and is only logged.
			CommonFunctions.CatchLog("MenuList -  error in  onItemClick ", e);
		}

	}

	/**
	 * Supplies one row per label from the static data array, using the year_adapter row layout and
	 * its textLine view.
	 */
	public static class menuAdapter extends BaseAdapter {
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
		public menuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Return count of the data.
		 *
		 * @return count of the data
		 */
		public int getCount() {
			// The row count follows whichever MenuList last set the static array.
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
			// A view is inflated only when the list has none to recycle. Its holder, kept in the
			// tag, saves the findViewById lookup on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_adapter, null);

				holder = new ViewHolder();
				holder.textLine = (TextView) convertView
						.findViewById(R.id.textLine);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set on every call so a recycled row drops its old label.
			holder.textLine.setText(data[position]);

			return convertView;
		}

	}

}
