/*
 * Search popup built as a vertical stack: an arrow, a text box with a go button, a no-result line
 * and a result list, each as wide as ViewerActivity.popupWidth. searchRecords adds one LIKE
 * condition per word against IssueCopy, fills data, refreshes the adapter and switches between the
 * list and the no-result line. It also registers or clears this view as the controller's
 * searchPage. The statics m_edit and s_control let ViewerActivity run a search passed in the
 * intent before the user types anything.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

/**
 * Search box of the viewer: finds the pages of the open issue whose text (IssueCopy.PageCopy)
 * holds every word typed, goes to the first and lists them all; tapping a row goes to that page.
 * s_control is this view; it starts hidden and the toolbar toggles it.
 */
public class SearchControls extends LinearLayout implements AdapterView.OnItemClickListener {

	public static SearchControls s_control;
	public static EditText m_edit;

	ViewerActivity mActivity;
	ListView resultList;
	TextView noResult;
	Vector<SearchHolder> data = new Vector<SearchHolder>();
	ArrayAdapter<SearchHolder> adapter;

	public SearchControls(Context context, ViewerActivity activity) {
		super(context);
		mActivity = activity;
		setOrientation(VERTICAL);
		// Published before the child views are built; each new SearchControls replaces the last
		// one in this static.
		s_control = this;

		ImageView up = new ImageView(context);
		LinearLayout.LayoutParams up_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A left margin of popupWidth minus 50 puts the arrow near the right end of the popup,
		// below main.topMargin.
		up_params.setMargins(ViewerActivity.popupWidth - 50, main.topMargin, 0, 0);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		addView(up, up_params);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(HORIZONTAL);
		box.setBackgroundColor(Color.WHITE);
		m_edit = new EditText(context);
		m_edit.setSingleLine(true);
		m_edit.setTextColor(Color.BLACK);
		m_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		m_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter key reports both its down and its up; search once.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					search();
				// Returns true even for the ignored up event, so the editor does not handle it
				// further.
				return true;
			}
		});
		// Zero width with weight 1 lets the text box take all the width left beside the go button.
		box.addView(m_edit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView go = new ImageView(context);
		go.setImageResource(R.drawable.search);
		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		box.addView(go, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(box, new LinearLayout.LayoutParams(ViewerActivity.popupWidth, LayoutParams.WRAP_CONTENT));

		noResult = new TextView(context);
		noResult.setBackgroundColor(Color.WHITE);
		noResult.setTextColor(Color.BLACK);
		noResult.setPadding(10, 10, 10, 10);
		noResult.setVisibility(View.GONE);
		addView(noResult, new LinearLayout.LayoutParams(ViewerActivity.popupWidth, LayoutParams.WRAP_CONTENT));

		resultList = new ListView(context);
		resultList.setBackgroundColor(Color.WHITE);
		resultList.setCacheColorHint(Color.WHITE);
		// Resource id 0 is never inflated, because getView builds its own rows.
		adapter = new ArrayAdapter<SearchHolder>(context, 0, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
				row.setTextColor(Color.BLACK);
				row.setPadding(10, 10, 10, 10);
				// The title falls back to the page number, so an untitled page 7 reads "Page 7".
				row.setText("Page " + getItem(position).mPageTitle);
				return row;
			}
		};
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		resultList.setVisibility(View.GONE);
		addView(resultList, new LinearLayout.LayoutParams(ViewerActivity.popupWidth, ViewerActivity.popupHeight));

		setVisibility(View.GONE);
	}

	public void hideKeyBoard() {
		InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(m_edit.getWindowToken(), 0);
	}

	/** Searches the typed text and goes to the first page found. */
	void search() {
		hideKeyBoard();
		searchRecords(m_edit.getText().toString());
		// With no match the page stays where it is.
		if (data.size() > 0)
			ViewerActivityController.iContoller.goToPage(data.get(0).mPageNo - 1);
	}

	/** Lists the pages of the open issue whose text holds every word of text, in page order. */
	public void searchRecords(String text) {
		data.removeAllElements();
		// Surrounding spaces are trimmed and runs of whitespace split once, e.g. " red  car "
		// gives red and car.
		String[] words = text.trim().split("\\s+");
		// Blank text runs no query: the list is emptied and the no-result line shows.
		if (text.trim().length() > 0) {
			// The left join keeps pages without a PageTitle row; their title comes back null.
			String query = "select IssueCopy.PageNo, PageTitle.Title from IssueCopy left join PageTitle on PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath and PageTitle.PageNo = IssueCopy.PageNo where IssueCopy.IssueFolderPath=?";
			String[] args = new String[words.length + 1];
			args[0] = String.valueOf(ViewerActivity.pdfFolderName);
			for (int i = 0; i < words.length; i++) {
				// Each word adds its own LIKE, so every word must occur, in any order; e.g. two
				// words give PageCopy like %red% and PageCopy like %car%.
				query += " and IssueCopy.PageCopy like ?";
				// The words go in as bound arguments, so quotes need no escaping, but a typed % or
				// _ still acts as a wildcard.
				args[i + 1] = "%" + words[i] + "%";
			}
			query += " order by IssueCopy.PageNo";
			SQLiteDatabase db = SylenexApplication.openDatabase();
			Cursor cr = db.rawQuery(query, args);
			while (cr.moveToNext()) {
				SearchHolder sh = new SearchHolder();
				sh.mPageNo = cr.getInt(0);
				sh.mPageTitle = cr.isNull(1) ? String.valueOf(sh.mPageNo) : cr.getString(1);
				data.add(sh);
			}
			cr.close();
			SylenexApplication.closeDatabase(db);
		}
		adapter.notifyDataSetChanged();
		resultList.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
		noResult.setText("No result found for \"" + text + "\".");
		noResult.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
		// Registers this view as the active search only when something was found.
		ViewerActivityController.vController.searchPage = data.size() > 0 ? this : null;
	}

	/** Clears the search text and the pages found. */
	public void clearHighlights() {
		m_edit.setText("");
		// Clearing data without the adapter notice below would leave the list showing stale rows.
		data.removeAllElements();
		adapter.notifyDataSetChanged();
		resultList.setVisibility(View.GONE);
		noResult.setVisibility(View.GONE);
		ViewerActivityController.vController.searchPage = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyBoard();
		setVisibility(View.GONE);
		ViewerActivityController.iContoller.goToPage(data.get(position).mPageNo - 1);
	}

	public class SearchHolder {
		/**
		 * 1-based PageNo from IssueCopy; mPageTitle is the PageTitle title or, without one, this
		 * number as text.
		 */
		public int mPageNo;
		public String mPageTitle;
	}
}
