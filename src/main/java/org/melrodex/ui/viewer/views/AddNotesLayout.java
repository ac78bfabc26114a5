/*
 * Builds a popup panel for writing, listing and deleting per-page notes of the open issue, stored
 * in the SQLite table UserNotes. The constructor makes sure the table exists, builds the view
 * tree, and loads the issue's notes into the shared data Vector, which the list adapter reads. The
 * panel switches between an editor mode (button, editor, save, delete) and a list mode through the
 * static showNoteList and showAddNotes. Picking a row records its page and position, so that save
 * and delete act on that note; otherwise save writes to the page being viewed. The widgets are
 * static, so they point at the views of the last instance whose createPageNoList ran, and the
 * static methods need that to have happened first.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class AddNotesLayout extends LinearLayout implements AdapterView.OnItemClickListener
{
	ListView pageNoList;
	RelativeLayout.LayoutParams addNoteslayout_params;
	/**
	 * Transparent outer wrapper for the whole popup. Its visibility shows or hides the panel, and
	 * it starts GONE.
	 */
	public static RelativeLayout addNoteslayout;
	public static RelativeLayout.LayoutParams addNoteslayout2_params;

	/**
	 * Page number and index in data of the row picked last. They only mean something while
	 * itemClicked is true.
	 */
	int mPageNo, itemPosition;
	/**
	 * Read once from ViewerActivity at construction. They set the width of the inner panels and
	 * the size of both the editor and the list.
	 */
	int popWidth, popHeight;
	String imgPath;
	/**
	 * True from picking a row until a save, a delete or a blank editor clears it. It decides which
	 * page saveNotes writes and whether delete touches the database.
	 */
	static boolean itemClicked;

	static EditText ed;
	static ImageView myNotes_btn, save_btn, delete_btn;
	static TextView title;

	public static String NOP;
	/**
	 * Note rows for the current issue. This same Vector instance is handed to the adapter, so
	 * changing it and then calling notifyDataSetChanged refreshes the list. Each full construction
	 * replaces it with a new Vector.
	 */
	public static Vector<PageNoHolder> data;
	public static AddNotesListAdapter adapter;
	static ListView noteList;

	public ViewerActivity mActivity;
	public SharedPreferences mPreferences;
	Context con;

	/**
	 * The order matters here. addNoteslayout and data must exist before createPageNoList adds
	 * views and builds the adapter, and the table must exist before that method ends by querying
	 * it in searchRecords.
	 */
	public AddNotesLayout(Context context, ViewerActivity activity)
	{
		super(context);
		con = context;
		mActivity = activity;
		addNoteslayout = new RelativeLayout(mActivity);
		addNoteslayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addNoteslayout.setLayoutParams(addNoteslayout_params);
		addNoteslayout.setPadding(10, 0, 0, 40);
		addNoteslayout.setBackgroundColor(Color.TRANSPARENT);
		popWidth = ViewerActivity.popupWidth;
		popHeight = ViewerActivity.popupHeight;
		mPreferences = activity.getSharedPreferences("togglePage", Context.MODE_PRIVATE);
		data = new Vector<PageNoHolder>();
		itemClicked = false;
		addNotesTable();
		createPageNoList();
	}

	/**
	 * Stores only the activity. No table, views or data are set up, and popWidth, popHeight and
	 * con keep their default values.
	 */
	public AddNotesLayout(ViewerActivity mActivity)
	{
		super(mActivity);
		this.mActivity = mActivity;
	}

	/**
	 * Builds addNoteslayout, which holds a right-aligned popWidth-wide column with a header (id
	 * 2017), the content panel (2018), a footer (2019) and a down arrow. The ids anchor the
	 * RelativeLayout BELOW and RIGHT_OF rules.
	 */
	public void createPageNoList()
	{
		Log.i("popWidth=" + popWidth + " popHeight=" + popHeight, "777");
		RelativeLayout addNoteslayout2 = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams addNoteslayout2_params = new RelativeLayout.LayoutParams(popWidth, LayoutParams.WRAP_CONTENT);
		addNoteslayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addNoteslayout2.setLayoutParams(addNoteslayout2_params);

		addNoteslayout.addView(addNoteslayout2, addNoteslayout2_params);

		ImageView header = new ImageView(mActivity);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.setMargins(0, 0, 0, 0);
		header.setLayoutParams(header_params);

		header.setBackgroundResource(R.drawable.quickaction_top_frame);

		addNoteslayout2.addView(header, header_params);
		// Rules refer to ids that RelativeLayout resolves when it lays out, so setting the id
		// after addView still works for the rule that places the content panel below it.
		header.setId(2017);

		/*
		 * Header will not perform any event. so null should be set
		 */
		header.setOnClickListener(null);

		// Editor mode and list mode share this grey panel, and visibility decides which children
		// show.
		RelativeLayout addNoteslayout3 = new RelativeLayout(mActivity);// this
																		// layout
																		// contain
																		// notes
																		// header
																		// and
																		// edit
																		// text
		RelativeLayout.LayoutParams addNoteslayout3_params = new RelativeLayout.LayoutParams(popWidth, LayoutParams.WRAP_CONTENT);
		addNoteslayout3_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addNoteslayout3_params.addRule(RelativeLayout.BELOW, 2017);
		
		addNoteslayout3.setLayoutParams(addNoteslayout3_params);
		
		addNoteslayout3.setBackgroundColor(Color.parseColor("#CFCFCF"));
		addNoteslayout3.setId(2018);
		addNoteslayout2.addView(addNoteslayout3, addNoteslayout3_params);

		RelativeLayout.LayoutParams myNote_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		myNote_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		myNote_params.setMargins(10, 7, 0, 5);

		myNotes_btn = new ImageView(mActivity);
		myNotes_btn.setLayoutParams(myNote_params);

		myNotes_btn.setBackgroundResource(R.drawable.mynotes);
		myNotes_btn.setId(2020);
		addNoteslayout3.addView(myNotes_btn, myNote_params);

		myNotes_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				showNoteList();
			}
		});

		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title_params.setMargins(15, 5, 0, 0);
		title_params.addRule(RelativeLayout.RIGHT_OF, 2020);

		title = new TextView(mActivity);
		title.setLayoutParams(title_params);
		title.setText("My Notes");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setId(2021);

		addNoteslayout3.addView(title, title_params);

		// The editor sits below the notes button and has the same popWidth by popHeight size as
		// the list, so the two modes can take the same place.
		RelativeLayout.LayoutParams ed_params = new RelativeLayout.LayoutParams(popWidth, popHeight);
		ed_params.setMargins(10, 5, 10, 10);
		ed_params.addRule(RelativeLayout.BELOW, 2020);

		ed = new EditText(mActivity);
		ed.setTextColor(Color.BLACK);
		ed.setFocusable(true);
		ed.setTextSize(12);
		ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ed.setGravity(Gravity.TOP);
		ed.setBackgroundResource(R.drawable.rounded_edit_text);
		ed.setLayoutParams(ed_params);
		addNoteslayout3.addView(ed, ed_params);
		ed.setId(2022);

		// The list sits below the title, which stays visible in both modes, and starts hidden.
		// addView without params uses the layout params set just before.
		RelativeLayout.LayoutParams noteList_params = new RelativeLayout.LayoutParams(popWidth, popHeight);
		noteList_params.addRule(RelativeLayout.BELOW, 2021);
		noteList = new ListView(mActivity);
		noteList.setLayoutParams(noteList_params);
		adapter = new AddNotesListAdapter(con, data);
		noteList.setAdapter(adapter);
		noteList.setCacheColorHint(Color.WHITE);
		noteList.setBackgroundColor(Color.WHITE);
		noteList.setVisibility(View.GONE);
		addNoteslayout3.addView(noteList);

		// The save and delete buttons sit below the editor (2022), one at each side, and are
		// hidden together with it in list mode.
		RelativeLayout.LayoutParams save_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		save_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		save_params.setMargins(10, 0, 0, 0);
		save_params.addRule(RelativeLayout.BELOW, 2022);

		save_btn = new ImageView(mActivity);
		save_btn.setLayoutParams(save_params);

		save_btn.setBackgroundResource(R.drawable.save);
		save_btn.setPadding(0,0,0,5);
		save_btn.setId(2023);
		addNoteslayout3.addView(save_btn, save_params);

		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				MyAnalytics.onEvent(ViewerActivity.act, 1, "Page", "Add Note", "Reading", "PageNo", String.valueOf(ViewerActivityController.currentPageNo-2));
				saveNotes();
			}
		});

		RelativeLayout.LayoutParams delete_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		delete_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		delete_params.setMargins(0, 0, 10, 0);
		delete_params.addRule(RelativeLayout.BELOW, 2022);

		delete_btn = new ImageView(mActivity);
		delete_btn.setLayoutParams(delete_params);

		delete_btn.setBackgroundResource(R.drawable.delete_notes);
		delete_btn.setPadding(0, 0, 0, 5);
		delete_btn.setId(2024);
		addNoteslayout3.addView(delete_btn, delete_params);

		delete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				deleteAndUpdateNoteList();
			}
		});

		// The footer closes the column below the content panel. The arrow sits under the footer,
		// 50 px from the right edge.
		ImageView footer = new ImageView(mActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 2018);
		footer_params.setMargins(0, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setOnClickListener(null);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		addNoteslayout2.addView(footer, footer_params);
		footer.setId(2019);

		ImageView down = new ImageView(mActivity);
		RelativeLayout.LayoutParams arrowDown_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginRight = 50;

		arrowDown_params.setMargins(0, 0, marginRight, 0);
		arrowDown_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowDown_params.addRule(RelativeLayout.BELOW, 2019);
		down.setLayoutParams(arrowDown_params);
		down.setBackgroundResource(R.drawable.quickaction_arrow_down);
		addNoteslayout2.addView(down, arrowDown_params);

		/*
		 * Down arrow will not perform any event hence set to NULL.
		 */
		down.setOnClickListener(null);

		Log.i("before", "Invisible");
		addNoteslayout.setVisibility(View.GONE);
		Log.i("after", "Invisible");

		/*
		 * For NoteList List
		 */
		noteList.setOnItemClickListener(this);

		addView(addNoteslayout);
		// Runs after the adapter has been created, because searchRecords calls
		// adapter.notifyDataSetChanged.
		searchRecords();
	}

	/**
	 * The target page is the picked row's page when itemClicked is set, otherwise
	 * ViewerActivityController.currentPageNo. Example: with a row for page 12 picked while page 30
	 * is shown, the text is stored for page 12. The next save goes to the current page unless
	 * another row is picked. After writing, it reloads the rows and switches to the list.
	 */
	private void saveNotes()
	{
		Log.i("saveNotes", "saveNotes");
		int pageNo;
		String query;
		
		SQLiteDatabase db = SylenexApplication.openDatabase();
		if (itemClicked == true) {
			pageNo = mPageNo;
			itemClicked = false;
		} else {
			pageNo = ViewerActivityController.currentPageNo;
		}
		
		// Conflicts on the (IssueFolderPath, PageNo) key replace the whole row, so saving again
		// for a page overwrites its note, cid and PublicationId.
		query = "insert or replace into UserNotes(PageNo,cid, PublicationId, IssueFolderPath, Note) values(?, ?, ?, ?, ?)";

		db.execSQL(query, new Object[] { pageNo, CommonFunctions.getPrimaryUserCID(), SylenexApplication.pub_id,
				ViewerActivity.pdfFolderName, ed.getText().toString() });
		SylenexApplication.closeDatabase(db);

		searchRecords();
		showNoteList();
	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table and its rows as they are, so this runs
	 * on every construction.
	 */
	private void addNotesTable()
	{
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// An issue's folder and page number are the key, so the table keeps one note per page of
		// each issue; the insert or replace in saveNotes overwrites an earlier note on that page.
		db.execSQL("CREATE TABLE IF NOT EXISTS UserNotes(PageNo INTEGER, cid INTEGER, PublicationId INTEGER,  IssueFolderPath VARCHAR(50), Note VARCHAR(5000), PRIMARY KEY(IssueFolderPath, PageNo))");
		SylenexApplication.closeDatabase(db);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// position indexes data directly. This holds because the adapter counts and reads from this
		// same Vector.
		PageNoHolder pageHolder = data.get(position);
		// Passing true leaves ed and itemClicked untouched. The row's text and page are loaded
		// next, so a later save rewrites this page and a delete removes this row.
		showAddNotes(true);
		ed.setText(pageHolder.mNotes);
		itemClicked = true;
		mPageNo = pageHolder.mPageNo;
		itemPosition = position;
	}

	/**
	 * One result row of searchRecords, filled from cursor columns 0 to 4. As an inner class, each
	 * instance belongs to an AddNotesLayout.
	 */
	public class PageNoHolder
	{
		public String mNotes;
		public int mPageNo;
		public String mIssueFolderName, mFileNameStr, mPageTitle;

	}

	/**
	 * The title stays visible, while the editor controls give way to the list.
	 */
	public static void showNoteList()
	{
		myNotes_btn.setVisibility(View.GONE);
		ed.setVisibility(View.GONE);
		save_btn.setVisibility(View.GONE);
		delete_btn.setVisibility(View.GONE);
		noteList.setVisibility(View.VISIBLE);
	}

	/**
	 * With false the editor is cleared for a new note, which no picked row stands behind. With
	 * true the caller fills it in.
	 */
	public static void showAddNotes(boolean isFromNoteList)
	{
		// Clearing itemClicked means a save from this blank editor goes to the page being viewed,
		// not to an earlier picked row.
		if (isFromNoteList == false)
		{
			ed.setText("");
			itemClicked = false;
		}
		myNotes_btn.setVisibility(View.VISIBLE);
		ed.setVisibility(View.VISIBLE);
		save_btn.setVisibility(View.VISIBLE);
		delete_btn.setVisibility(View.VISIBLE);
		noteList.setVisibility(View.GONE);
	}

	/**
	 * data is emptied and the adapter notified first, so a reload never leaves old rows beside new
	 * ones.
	 */
	public void searchRecords() {
		data.removeAllElements();

		adapter.notifyDataSetChanged();
		SQLiteDatabase db = SylenexApplication.openDatabase();

		// Inner joins list a note only when its folder and page also have IssueInfo, IssueCopy and
		// PageTitle rows. A saved note without them is stored but not shown. The column order
		// matches the cursor indexes 0 to 4 read below.
		String rawSearchQuery = "SELECT UserNotes.PageNo,UserNotes.Note,IssueInfo.IssueFolderPath,FileNameStr,PageTitle.Title FROM IssueInfo INNER JOIN IssueCopy ON IssueCopy.IssueFolderPath =IssueInfo.IssueFolderPath INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath AND PageTitle.PageNo = IssueCopy.PageNo INNER JOIN UserNotes ON UserNotes.IssueFolderPath =IssueCopy.IssueFolderPath AND UserNotes.PageNo = IssueCopy.PageNo WHERE UserNotes.IssueFolderPath=?";

		Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(ViewerActivity.pdfFolderName) });
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) // This code for those devices run on
										// lower version then honeycomb.
		{
			mActivity.startManagingCursor(cr);
		}

		while (cr.moveToNext())
		{
			PageNoHolder pageHolder = new PageNoHolder();
			pageHolder.mPageNo = cr.getInt(0);
			pageHolder.mNotes = cr.getString(1);
			pageHolder.mIssueFolderName = cr.getString(2);
			pageHolder.mFileNameStr = cr.getString(3);
			pageHolder.mPageTitle = cr.getString(4);
			data.add(pageHolder);
			adapter.notifyDataSetChanged();
		}
		Log.i("cr lenght " + cr.getCount(), "data lenght " + data.size());
		// The cursor is closed before the database it came from.
		cr.close();
		SylenexApplication.closeDatabase(db);
	}

	private void deleteAndUpdateNoteList()
	{
		// With no picked row the editor holds a note that was never saved, which is only cleared.
		if (itemClicked == false)
		{
			ed.setText("");
			return;
		}
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// itemPosition is the row last picked in onItemClick. The database row is deleted first
		// and the in-memory entry second, and the adapter is then notified. The pick is then
		// cleared.
		String q = "delete from UserNotes where IssueFolderPath=? and PageNo=?";
		// itemPosition is read here before data.remove shifts the later rows down.
		db.execSQL(q, new Object[] { ViewerActivity.pdfFolderName, data.get(itemPosition).mPageNo });
		SylenexApplication.closeDatabase(db);
		data.remove(itemPosition);
		itemClicked = false;
		adapter.notifyDataSetChanged();
		showNoteList();
	}
}
