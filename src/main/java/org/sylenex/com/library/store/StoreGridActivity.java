/*
 * Runs the store screen: a toolbar whose library icon returns to SylenexGridActivity, and a
 * GridView sized from the display and from values in main, filled by a StoreBooksAdapter. onCreate
 * records the screen size, orientation and the current instance in static fields, then builds the
 * toolbar and the grid, which read those fields. Static fields expose the instance, grid and
 * adapter, and onDestroy clears them only while they still belong to this instance. A scroll
 * listener builds a short title-range label from the visible children and uses a shared Handler to
 * time a position popup and a cover-update message after a fling. onView shows a purchase
 * confirmation dialog.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.FastBitmapDrawable;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.main;

public class StoreGridActivity extends Activity {
	/**
	 * Static copies of the current grid and adapter, set in setupViews and cleared in onDestroy
	 * while this instance is still the stored one.
	 */
	public static GridView grid;
	public static StoreBooksAdapter adapter;
	public static StoreGridActivity mStoreActivity;
	/**
	 * Column count worked out in setupViews; landscape gets one column fewer than the width alone
	 * gives.
	 */
	public static int noOfCol;
	public static int orientation;
	private GridView mGrid;
	/**
	 * Delay in milliseconds before covers update after a fling ends; it is used only when
	 * mFingerUp is false, otherwise the delay is zero.
	 */
	private static final int DELAY_SHOW_BOOK_COVERS = 550;

	private static final int MESSAGE_UPDATE_BOOK_COVERS = 1;
	/**
	 * Milliseconds before the position popup is shown, and before a pending show is cancelled
	 * after the last fling scroll event.
	 */
	private static final int WINDOW_SHOW_DELAY = 600;
	private static final int WINDOW_DISMISS_DELAY = 600;
	/**
	 * Last scroll state reported, compared with the new one in onScrollStateChanged to detect the
	 * end of a fling.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private PopupWindow mPopup;
	private View mGridPosition;
	private TextView mGridPositionText;
	private boolean mFingerUp = true;
	public static int currentScreenWidth;
	public static int currentScreenHeight;
	public static int android_version;

	/**
	 * True from the end of a fling until the cover update, and cleared as soon as a new fling
	 * starts.
	 */
	private boolean mPendingCoversUpdate;
	private FastBitmapDrawable mDefaultCover;

	/**
	 * Created on the thread that builds the activity, so its messages and posted runnables run on
	 * that thread.
	 */
	private final Handler mScrollHandler = new ScrollHandler();
	public static boolean btnClicked = false;
	public static int noOfRows;
	String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		android_version = android.os.Build.VERSION.SDK_INT;
		setContentView(R.layout.bookshelf_layout);

		getWindow().setBackgroundDrawable(null);

		currentScreenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		currentScreenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Above Honeycomb the reported height gets 48 pixels added; setupViews repeats the same
		// step so both heights agree.
		if (android_version > android.os.Build.VERSION_CODES.HONEYCOMB)
			currentScreenHeight += 48;
		Log.i("Screen Width", "" + currentScreenWidth);
		Log.i("Screen Height", "" + currentScreenHeight);

		// Must be set before setupToolBar and setupViews, because closeStore and the error path in
		// setupViews go through this static field.
		mStoreActivity = this;

		// Read once here; setupViews uses it to pick the grid background and the column count.
		orientation = getResources().getConfiguration().orientation;

		setupToolBar();

		setupViews();

	}

	int getScrollState() {
		return mScrollState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the finished screen go, unless a newer store has taken the fields.
		if (mStoreActivity == this) {
			mStoreActivity = null;
			grid = null;
			adapter = null;
		}
	}

	/**
	 * Passes the cursor on only below Honeycomb; on later versions the call does nothing, so the
	 * caller must close the cursor itself.
	 */
	@Override
	@SuppressWarnings({ "deprecation" })
	public void startManagingCursor(Cursor c) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			super.startManagingCursor(c);
	}

	boolean isPendingCoversUpdate() {
		return mPendingCoversUpdate;
	}

	FastBitmapDrawable getDefaultCover() {
		return mDefaultCover;
	}

	/**
	 * Fills the three toolbar slots: the library icon on the left, the store name in the centre
	 * and the help icon on the right.
	 */
	public void setupToolBar() {
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.drawable.bg);
		LinearLayout leftBar = (LinearLayout) findViewById(R.id.ll1);
		LinearLayout centreBar = (LinearLayout) findViewById(R.id.ll2);
		LinearLayout rightBar = (LinearLayout) findViewById(R.id.ll3);

		// Padding in pixels: 5 above and below each icon, 10 to its right.
		int toBeYSpace = 5;
		int toBeXSpace = 10;

		ImageView library = new ImageView(this);
		library.setImageResource(R.drawable.library);
		library.setPadding(0, toBeYSpace, toBeXSpace, toBeYSpace);
		library.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeStore();
			}
		});

		ImageView syncBtn = new ImageView(this);
		syncBtn.setImageResource(R.drawable.sync);
		syncBtn.setPadding(0, toBeYSpace, toBeXSpace, toBeYSpace);
		syncBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		ImageView helpBtn = new ImageView(this);
		helpBtn.setImageResource(R.drawable.help);
		helpBtn.setPadding(0, toBeYSpace, toBeXSpace, toBeYSpace);
		helpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		int toBeTopPadding = 12;
		TextView IssueLabel = new TextView(this);
		float textSize = 17.0f;
		IssueLabel.setTextSize(textSize);
		IssueLabel.setText(R.string.store_name);
		IssueLabel.setPadding(0, toBeTopPadding, 0, toBeYSpace);
		IssueLabel.setTextColor(Color.WHITE);

		leftBar.addView(library);
		centreBar.addView(IssueLabel);
		rightBar.addView(helpBtn);
	}

	@Override
	public void onBackPressed() {
		Log.i("onBackPressed", "onBackPressed Called");
		closeStore();
	}

	/**
	 * Works through the static instance, so it acts on the stored store screen, and it fails if
	 * onDestroy has already cleared that field.
	 */
	private void closeStore() {
		Intent intent = new Intent(mStoreActivity, SylenexGridActivity.class);
		mStoreActivity.startActivity(intent);
		mStoreActivity.finish();
	}

	/**
	 * Reads the font size for the screen density from a string resource; Integer.parseInt throws
	 * NumberFormatException if that string is not a whole number. Any density other than low or
	 * medium uses the high value.
	 */
	private int setFontSize() {
		int fontSize;

		int DENSITY = getResources().getDisplayMetrics().densityDpi;
		switch (DENSITY) {
		case DisplayMetrics.DENSITY_HIGH:
			fontSize = Integer.parseInt(getResources().getString(
					R.string.allFontSize_high));
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			fontSize = Integer.parseInt(getResources().getString(
					R.string.allFontSize_med));
			break;
		case DisplayMetrics.DENSITY_LOW:
			fontSize = Integer.parseInt(getResources().getString(
					R.string.allFontSize_low));
			break;
		default:
			fontSize = Integer.parseInt(getResources().getString(
					R.string.allFontSize_high));
			break;
		}
		return fontSize;
	}

	public void setupViews() {
		try {

			float stage_width = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			float stage_height = this.getWindowManager().getDefaultDisplay()
					.getHeight();
			if (android_version > android.os.Build.VERSION_CODES.HONEYCOMB)
				stage_height += 48;

			// For example, a width of 800 with divFactor 160 gives 5 columns, and landscape then
			// drops that to 4. Rows are the height divided by one cell's height (cover + label +
			// top padding), rounded.
			noOfCol = Math.round(stage_width / main.divFactor);
			noOfRows = Math
					.round((stage_height / (main.coverHeight + main.labelWidth + main.topPadding)));

			mGrid = (GridView) findViewById(R.id.ImageGrid);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mGrid.setBackgroundResource(R.drawable.defaultportrait);
			} else {
				mGrid.setBackgroundResource(R.drawable.defaultlandscape);
				noOfCol = noOfCol - 1;
			}

			Log.i("Grid noOfCol " + noOfCol, "Grid noOfRows " + noOfRows);

			mGrid.setNumColumns(noOfCol);

			// Each column is one pixel wider than a cover.
			mGrid.setColumnWidth(main.coverWidth + 1);

			grid = mGrid;

			grid.setTextFilterEnabled(true);

			adapter = new StoreBooksAdapter(this);
			// The adapter supplies the placeholder cover, which getDefaultCover then returns.
			mDefaultCover = adapter.getDefaultCover();

			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new BookViewer());
			registerForContextMenu(grid);
		} catch (Exception e) {
			e.printStackTrace();
			mStoreActivity.finish();
		}
	}

	/**
	 * subscription must not be null, since equals is called on it. "Y" asks to buy the title as a
	 * whole, and any other value asks to buy one issue. Both buttons cancel the dialog, and
	 * setCancelable(false) stops the back key from closing it.
	 */
	public void onView(String coverTitle, String price, String subscription) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		String mess;

		if (subscription.equals("Y")) {
			mess = "Confirm Your In App\nPurchase\n\nDo you want to buy " + "\n"
					+ coverTitle + " for $" + price + "?\n";
		} else {
			mess = "Confirm Your In App\nPurchase\n\nDo you want to buy one"
					+ "\n" + coverTitle + " Issue for $" + price + "?\n";
		}
		builder.setMessage(mess)
				.setCancelable(false)
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {

							dialog.cancel();

						} catch (NullPointerException ne) {
							ne.printStackTrace();

						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// The message view is found only after show(), because the dialog builds its views when it
		// is shown; the text is then centred.
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * Creates the popup once and reuses it. It is shown centred on the grid only while the grid's
	 * window is visible.
	 */
	private void showPopup() {
		if (mPopup == null) {

			PopupWindow popup = new PopupWindow(this);

			popup.setFocusable(false);
			popup.setContentView(mGridPosition);
			popup.setWidth(LayoutParams.FILL_PARENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(null);

			mPopup = popup;
		}

		if (mGrid.getWindowVisibility() == View.VISIBLE) {
			mPopup.showAtLocation(mGrid, Gravity.CENTER, 0, 0);
		}
	}

	private class BookViewer implements AdapterView.OnItemClickListener {

		public BookViewer() {

		}

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

		}
	}

	private class ShelvesScrollManager implements AbsListView.OnScrollListener {
		private String mPreviousPrefix;

		private boolean mPopupWillShow;

		private final Runnable mShowPopup = new Runnable() {
			public void run() {
				showPopup();
			}
		};

		/**
		 * Cancels a show that is still waiting and clears the flag; a popup already on screen
		 * stays.
		 */
		private final Runnable mDismissPopup = new Runnable() {
			public void run() {
				mScrollHandler.removeCallbacks(mShowPopup);
				mPopupWillShow = false;
			}
		};

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A fling ending in any other state queues exactly one cover-update message, replacing
			// any earlier one. A new fling cancels the pending update.
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

				final Handler handler = mScrollHandler;
				final Message message = handler.obtainMessage(
						MESSAGE_UPDATE_BOOK_COVERS, StoreGridActivity.this);

				handler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
				handler.sendMessageDelayed(message, mFingerUp ? 0
						: DELAY_SHOW_BOOK_COVERS);
				mPendingCoversUpdate = true;

			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

				mPendingCoversUpdate = false;
				mScrollHandler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
			}

			// Going idle cancels any popup show that is still waiting.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mScrollHandler.removeCallbacks(mShowPopup);

				int childCount = view.getChildCount();
				for (int i = 0; i < childCount; i++) {

				}
			}

			mScrollState = scrollState;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The label is rebuilt only during a fling. For example, a first visible sortTitle of
			// "apple" and a last of "zebra" give "Ap - Ze", and a one-letter title "x" gives "X".
			// The builder's capacity of 7 fits the longest form, "Ab - Cd".
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				int childCount = view.getChildCount();
				if (childCount != 0) {
					StringBuilder buffer = new StringBuilder(7);

					{
						StoreBookViewHolder holder = (StoreBookViewHolder) view
								.getChildAt(0).getTag();
						String title = holder.sortTitle;
						title = title.substring(0, Math.min(title.length(), 2));
						if (title.length() == 2) {
							buffer.append(Character.toUpperCase(title
									.charAt(0)));
							buffer.append(title.charAt(1));
						} else {
							buffer.append(title.toUpperCase());
						}
					}

					if (childCount > 1) {
						buffer.append(" - ");
						StoreBookViewHolder holder = (StoreBookViewHolder) view
								.getChildAt(childCount - 1).getTag();
						String title = holder.sortTitle;
						title = title.substring(0, Math.min(title.length(), 2));
						if (title.length() == 2) {
							buffer.append(Character.toUpperCase(title
									.charAt(0)));
							buffer.append(title.charAt(1));
						} else {
							buffer.append(title.toUpperCase());
						}
					}

					String prefix = buffer.toString();
					final Handler scrollHandler = mScrollHandler;

					// A show is scheduled only if none is pending, the popup is not on screen and
					// the label differs from the previous one. The dismiss runnable is posted
					// again on every event, so it runs 600 ms after the last scroll.
					if (!mPopupWillShow
							&& (mPopup == null || !mPopup.isShowing())
							&& !prefix.equals(mPreviousPrefix)) {
						mPopupWillShow = true;

						final Runnable showPopup = mShowPopup;
						scrollHandler.removeCallbacks(showPopup);
						scrollHandler.postDelayed(showPopup,
								WINDOW_SHOW_DELAY);
					}
					mGridPositionText.setText(prefix);
					mPreviousPrefix = prefix;

					final Runnable dismissPopup = mDismissPopup;
					scrollHandler.removeCallbacks(dismissPopup);
					scrollHandler.postDelayed(dismissPopup,
							WINDOW_DISMISS_DELAY);
				}
			}
		}
	}

	/**
	 * Static, so it holds no hidden reference to the activity; the update message carries the
	 * activity as its obj.
	 */
	private static class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_BOOK_COVERS:

			}
		}
	}
}
