/*
 * Builds the black bottom bar of the PDF viewer, holding a back-toggle arrow, a page label and an
 * add-notes button, inside a full-size RelativeLayout that other views reach through static
 * fields. The constructor loads the issue's IssueInfo row first, so the static folder names and
 * the page count NOP are set before the bar is built. PageNoList reads folderName and
 * folderNameString from here, so this class must be constructed before it. updatePageText keeps a
 * two-entry history of shown page numbers in the "togglePage" preferences, and togglePage reads
 * that history to jump between the last two pages.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melrodex.core.PageIndex;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class PageBottomToolbarControls extends LinearLayout
{
	ViewerActivity activity;
	Context context;
	
	RelativeLayout toolbar;
	/**
	 * Static handles let other views and static methods reach the bar and the label; each new
	 * instance overwrites them.
	 */
	public static RelativeLayout mainlayout;
	public static TextView pageNo;
	public static PdfMenuList pdfmenuList;
	/**
	 * Set by getfolderNameStr from the IssueInfo row of the open issue; they keep their earlier
	 * values when no row matches.
	 */
	public static String folderName, folderNameString;
	/**
	 * Page count as text, shown after the slash in the page label.
	 */
	public static String NOP;
	public static ViewerActivity viewerActivity;
	public static boolean contentFlag;
	CommonFunctions mCommonFunctions;
	
	/**
	 * Shared "togglePage" store holding the prevPage and currPage keys; PageNoList opens the same
	 * file.
	 */
	public static SharedPreferences mPreferences;
	
	public PageBottomToolbarControls(Context context, ViewerActivity activity)
	{
		super(context);
		this.activity = activity;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.BOTTOM);
		
		this.context = context;		
		viewerActivity =activity;		
		mCommonFunctions = new CommonFunctions(activity);
		mainlayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mainlayout.setLayoutParams(root_params);	
		mPreferences = activity.getSharedPreferences("togglePage", Context.MODE_PRIVATE);
		// setToolBar calls getfolderNameStr first, so NOP and the folder names are loaded before
		// the bar is added.
		setToolBar();
		addView(mainlayout);
				
	}
	
	public void setToolBar()
	{
		getfolderNameStr();		
		toolbar = new RelativeLayout(context);
		RelativeLayout.LayoutParams toolbar_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		toolbar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		toolbar.setLayoutParams(toolbar_params);
		toolbar.setBackgroundColor(Color.BLACK);			
		
		ImageView arrow = new ImageView(context);
		RelativeLayout.LayoutParams arrow_params = new RelativeLayout.LayoutParams(80,30);
		arrow_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		arrow_params.setMargins(10, 10, 10, 10);
		arrow.setLayoutParams(arrow_params);
		arrow.setPadding(0, 10, 0, 0);
		arrow.setImageResource(R.drawable.left_arrow);
		// This fixed id is what the page label's RIGHT_OF rule refers to, placing the label beside
		// the arrow.
		arrow.setId(2016);		
		Log.i("CurrentPage="+ViewerActivity.currentPageIndex, "777");
		arrow.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				togglePage();
			}
		});			
				
		pageNo = new TextView(context);
		RelativeLayout.LayoutParams pageNo_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pageNo_params.addRule(RelativeLayout.RIGHT_OF,2016);
		pageNo_params.setMargins(10, 10, 10, 10);
		pageNo.setLayoutParams(pageNo_params);
		pageNo.setPadding(0, 5, 5, 5);
		// Tapping the label hides the top popups, then shows or hides the page list popup.
		pageNo.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{							
				PageViewToolbarControls.hideAllPopups();
				ViewEffects.toggleControlsWithoutAnimation(PageNoList.pageNolayout);				
			}
		});		
		
			
		toolbar.addView(arrow);
		toolbar.addView(pageNo);
		
		
		//*************** Add Annotations ***************/
		ImageView btnAddNotes = new ImageView(context);
		RelativeLayout.LayoutParams btnAddNotes_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnAddNotes_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnAddNotes.setLayoutParams(btnAddNotes_params);
		btnAddNotes.setPadding(5, 5, 5, 5);
		btnAddNotes.setImageResource(R.drawable.add_notes);		
		btnAddNotes.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				PageViewToolbarControls.hideAllPopups();
				// Decides between the note list and the empty form before the notes popup is
				// toggled.
				checkAndShowLayout();
				ViewEffects.toggleControlsWithoutAnimation(AddNotesLayout.addNoteslayout);				
			}
		});		
		
		toolbar.addView(btnAddNotes);
						
		// In Android, setting a listener makes the view clickable, so taps on empty parts of the
		// bar are consumed there and do nothing.
		toolbar.setOnClickListener(null);
		mainlayout.addView(toolbar);		
	}
			
	/**
	 * Static, so any view can close both bottom popups without animation.
	 */
	public static void hideAllBottomPopups()
	{
		ViewEffects.hideWithoutAnimation(PageNoList.pageNolayout);		
		ViewEffects.hideWithoutAnimation(AddNotesLayout.addNoteslayout);			
	}
	public void getfolderNameStr()
	{					
		SQLiteDatabase db=SylenexApplication.openDatabase();	
		String rawSearchQuery = "select IssueFolderPath, FileNameStr, NumberOfPages from IssueInfo where IssueFolderPath=?" ;			
		Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(ViewerActivity.pdfFolderName) });
		// Below Honeycomb the activity also manages the cursor; it is still closed explicitly
		// after the loop.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			activity.startManagingCursor(cr);
		// Each matching row overwrites all three statics, so if there are duplicates the last row
		// wins.
		while(cr.moveToNext())
		{			
			folderName = cr.getString(0);
			folderNameString = cr.getString(1);
			NOP = cr.getString(2);
		}
		cr.close();
		SylenexApplication.closeDatabase(db);
	}
	
	public void togglePage()
	{		
		Log.i("prevPage"+mPreferences.getInt("prevPage", 2), "777");
		Log.i("currPage"+mPreferences.getInt("currPage", 2), "777");
		
		//in Two Page mode, based on the latest sharepref entry page can be accessed
		if(ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ViewerActivity.PageMode == 2)
		{
			// If the shown page is the latest recorded one, go back to the previous one; otherwise
			// return to the latest.
			if(ViewerActivityController.currentPageNo == mPreferences.getInt("currPage", 2))
			{
				int prev = mPreferences.getInt("prevPage", 2 );
				ViewerActivityController.iContoller.goToPage(prev-2,0,0);
				
			}
			else
			{
				int curr = mPreferences.getInt("currPage", 2 );
				Log.i("current page="+curr, "121121");
				ViewerActivityController.iContoller.goToPage(curr-2, 0,0);
			}
		}
		else	//in single page mode...
		{
			if(ViewerActivityController.currentPageNo == mPreferences.getInt("currPage",2))
				ViewerActivityController.iContoller.goToPage(mPreferences.getInt("prevPage",2)-1);
			else
				ViewerActivityController.iContoller.goToPage(mPreferences.getInt("currPage",2 ) -1);
		}		
	}
		
	/**
	 * The row is looked up through ViewerActivityController.shownIndex.viewIndex, so
	 * PageNoList.data must already hold that index. The label reads as "Page <title>/<NOP>".
	 */
	public static void updatePageText(PageIndex shownIndex)
	{
		Log.i("v="+ViewerActivityController.shownIndex.viewIndex, "778");
		PageNoList.PageNoHolder pageNoHolder = PageNoList.data.get(ViewerActivityController.shownIndex.viewIndex);
		Log.i("actual page no="+pageNoHolder.mPageTitle, "778");
		pageNo.setText("Page " + pageNoHolder.mPageTitle + "/" + NOP);
		SharedPreferences.Editor editor = mPreferences.edit();
		
		// The -1 defaults detect an empty history. On the first call both keys get the same page;
		// after that the old currPage moves into prevPage. Example: stored 4 and 5 with new page 7
		// gives prevPage 5 and currPage 7.
		int prevPageValue  = mPreferences.getInt("prevPage", -1);
		int currentPageValue  = mPreferences.getInt("currPage", -1);
		
		if(prevPageValue == -1 && currentPageValue == -1 )
		{
			editor.putInt("prevPage", pageNoHolder.mPageNo);
			editor.putInt("currPage", pageNoHolder.mPageNo);
		}
		else
		{
			editor.putInt("prevPage", mPreferences.getInt("currPage", 1));
			editor.putInt("currPage", pageNoHolder.mPageNo);
		}		
		// commit writes the pair before returning, so the log lines and later togglePage calls
		// read the new values.
		editor.commit();
		Log.i("prev Page="+mPreferences.getInt("prevPage", -1), "777");
		Log.i("curr Page="+mPreferences.getInt("currPage", -1), "777");
	}
	
	/***********	Add Annotations	***************/
	public void checkAndShowLayout()
	{				
		SQLiteDatabase db=SylenexApplication.openDatabase();	
		// One or more notes on the current page of this issue opens the note list; none opens the
		// empty add form.
		String rawSearchQuery = "select * from UserNotes where IssueFolderPath=? and PageNo=?";			
		Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(ViewerActivity.pdfFolderName), String.valueOf(ViewerActivityController.currentPageNo) });		
		// Only whether the count is zero matters; no row is read.
		if(cr.getCount()>=1)
		{
			AddNotesLayout.showNoteList();
		}
		else
		{
			AddNotesLayout.showAddNotes(false);
		}
		cr.close();
		SylenexApplication.closeDatabase(db);		
	}
}
