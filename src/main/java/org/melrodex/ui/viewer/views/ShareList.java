/*
 * Builds the share popup as a RelativeLayout held in the static menulayout, with an arrow on top
 * and a single row below it. Tapping the row hides the popup and reads the issue title from
 * IssueInfo. It then sends that title, joined to the bottom toolbar's page text, as plain text
 * through the share chooser.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

/**
 * Popup of the share button: one row that shares the issue title and the page on screen through
 * the system's share chooser. menulayout starts hidden and the toolbar toggles it.
 */
public class ShareList extends LinearLayout {

	public static RelativeLayout menulayout;

	ViewerActivity mActivity;

	public ShareList(Context context, ViewerActivity activity) {
		super(context);
		mActivity = activity;
		menulayout = new RelativeLayout(context);
		menulayout.setPadding(0, 0, 10, 0);

		ImageView up = new ImageView(context);
		RelativeLayout.LayoutParams up_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed popupWidth minus main.share_mrg from the left, with the same top margin,
		// main.topMargin, as the search popup's arrow.
		up_params.setMargins(ViewerActivity.popupWidth - main.share_mrg, main.topMargin, 0, 0);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		// The id lets the row attach under the arrow with RelativeLayout.BELOW.
		up.setId(121);
		menulayout.addView(up, up_params);

		TextView row = new TextView(context);
		RelativeLayout.LayoutParams row_params = new RelativeLayout.LayoutParams(ViewerActivity.popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		row_params.addRule(RelativeLayout.BELOW, 121);
		row.setBackgroundColor(Color.WHITE);
		row.setTextColor(Color.BLACK);
		row.setPadding(10, 10, 10, 10);
		row.setText("Share this page");
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden before the chooser opens, so the popup is gone when the user comes back.
				menulayout.setVisibility(View.GONE);
				sharePage();
			}
		});
		menulayout.addView(row, row_params);

		menulayout.setVisibility(View.GONE);
		addView(menulayout);
	}

	void sharePage() {
		String title = "";
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor cr = db.rawQuery("select IssueTitle from IssueInfo where IssueFolderPath=?", new String[] { String.valueOf(ViewerActivity.pdfFolderName) });
		if (cr.moveToFirst())
			title = cr.getString(0);
		cr.close();
		SylenexApplication.closeDatabase(db);

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The page part is whatever the bottom toolbar's pageNo view shows right now, e.g. "Spring
		// Issue, Page 5" when it reads "Page 5".
		send.putExtra(Intent.EXTRA_TEXT, title + ", " + PageBottomToolbarControls.pageNo.getText());
		// The chooser, titled "Share", offers every app that accepts ACTION_SEND plain text.
		mActivity.startActivity(Intent.createChooser(send, "Share"));
	}
}
