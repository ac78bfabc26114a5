/*
 * Builds the page-list popup that the bottom bar's label opens. It is a white ListView of page
 * titles, framed by a header, a footer and a down arrow, inside the static pageNolayout that other
 * views show or hide. The constructor sizes the popup from ViewerActivity.popupWidth and
 * popupHeight, creates the shared data vector, then calls createPageNoList. That method builds the
 * views and fills data from the PageTitle table through searchRecords. The thumbnail path and the
 * query both depend on PageBottomToolbarControls.folderName. Tapping a row hides the popup and
 * turns the row position into a goToPage call, which is shifted onto an even or odd index in
 * landscape two-page mode.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class PageNoList extends LinearLayout implements AdapterView.OnItemClickListener
{	
	Context context;
	int popWidth, popHeight;
	ListView pageNoList;
	String imgPath;
	public ViewerActivity mActivity;	
	RelativeLayout.LayoutParams pageNolayout_params;
	public static RelativeLayout pageNolayout;
	public static RelativeLayout.LayoutParams pageNolayout2_params;
	public static PageNoListAdapter adapter;
	/**
	 * Shared by reference with PageNoListAdapter and read by
	 * PageBottomToolbarControls.updatePageText; each new PageNoList replaces it with an empty
	 * vector.
	 */
	public static Vector<PageNoHolder> data;
	public static String NOP;
	
	public SharedPreferences mPreferences;
	
	public PageNoList(Context context,ViewerActivity activity)
	{
		super(context);				
		this.context = context;
		mActivity = activity;		
		
		pageNolayout = new RelativeLayout(mActivity);
		pageNolayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		pageNolayout.setLayoutParams(pageNolayout_params);
		pageNolayout.setPadding(10, 0, 0, 40);
		pageNolayout.setBackgroundColor(Color.TRANSPARENT); 
		
		// The popup is 70% of popupWidth wide and the list is 140% of popupHeight tall. Example:
		// popupWidth 400 and popupHeight 300 give 280 and 420.
		popWidth= (int)(ViewerActivity.popupWidth - ViewerActivity.popupWidth*0.3);
		popHeight= (int)(ViewerActivity.popupHeight+ ViewerActivity.popupHeight*0.4);
		
		mPreferences = activity.getSharedPreferences("togglePage", Context.MODE_PRIVATE);
		
		// Must exist before createPageNoList passes it to the adapter.
		data = new Vector<PageNoHolder>();
		createPageNoList();
	}
				
	public void createPageNoList()
	{
		Log.i("popWidth="+popWidth+" popHeight="+popHeight, "777");				
		
		// Inner column of fixed width popWidth; the header, list, footer and arrow are stacked
		// using BELOW rules on ids 211, 212 and 214.
		RelativeLayout pageNolayout2 = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams pageNolayout2_params = new RelativeLayout.LayoutParams(popWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		pageNolayout2_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pageNolayout2.setLayoutParams(pageNolayout2_params);	
		pageNolayout.addView(pageNolayout2, pageNolayout2_params);	
		
		ImageView header = new ImageView(mActivity);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		header_params.setMargins(0, 0, 0, 0);
		header.setLayoutParams(header_params);	     
    	header.setBackgroundResource(R.drawable.quickaction_top_frame);	    	
		pageNolayout2.addView(header, header_params);
		header.setId(211);
		
		//Dead click
		header.setOnClickListener(null);
		
				
		// CommonFunctions.getCorrectPath resolves the thumb directory from two candidate paths, an
		// old installation layout and a per-publication one.
		String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath+"/Pages/"+PageBottomToolbarControls.folderName+"/thumb/",
	                SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/Pages/"+PageBottomToolbarControls.folderName+"/"+"thumb/",
	                "testpath");
		// Thumbnail prefix made of the directory plus the issue's file name string; the adapter
		// appends a zero-padded page number and ".jpg".
		imgPath = filePath +"/"+PageBottomToolbarControls.folderNameString;
		Log.i("testtest:"+imgPath, "456456");
		
		pageNoList = new ListView(mActivity);
		RelativeLayout.LayoutParams pageList_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, popHeight);	
		pageList_params.addRule(RelativeLayout.BELOW, 211);
		pageNoList.setLayoutParams(pageList_params);
		adapter=new PageNoListAdapter(context, PageBottomToolbarControls.folderName, PageBottomToolbarControls.folderNameString, imgPath, data);		
		pageNoList.setAdapter(adapter);
		pageNoList.setCacheColorHint(Color.WHITE);
		pageNoList.setBackgroundColor(Color.WHITE);		
		pageNolayout2.addView(pageNoList);
		pageNoList.setId(212);
	
		ImageView footer = new ImageView(mActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW,212);
		footer_params.setMargins(0, 0, 0, 0);
		footer.setLayoutParams(footer_params);	     
    	
		//Dead click
		footer.setOnClickListener(null);
		
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);	    	
		pageNolayout2.addView(footer, footer_params);
		footer.setId(214);
		
		ImageView arrowDown = new ImageView(mActivity);
		RelativeLayout.LayoutParams arrowDown_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrowDown_params.setMargins(50, 0, 0, 0);
		arrowDown_params.addRule(RelativeLayout.BELOW, 214);	
		arrowDown.setLayoutParams(arrowDown_params);
		arrowDown.setBackgroundResource(R.drawable.quickaction_arrow_down);	    	
		pageNolayout2.addView(arrowDown, arrowDown_params);
		
		//Dead click
		arrowDown.setOnClickListener(null);
				
		Log.i("before","Invisible");
		// Starts hidden; the page label's click handler toggles it.
		pageNolayout.setVisibility(View.GONE);
		Log.i("after","Invisible");
		pageNoList.setOnItemClickListener(this);
		
		addView(pageNolayout);
		
		// Runs after the adapter is attached, so each added row can notify it.
		searchRecords();
	}
		
	public void searchRecords()
	{				
		SQLiteDatabase db=SylenexApplication.openDatabase();	
		String rawSearchQuery = "select PageNo, Title from PageTitle where IssueFolderPath=?" ;			
		Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(PageBottomToolbarControls.folderName) });
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			mActivity.startManagingCursor(cr);
		// Rows are appended in cursor order, so list position i is the i-th PageTitle row
		// returned; the adapter is notified once per row.
		while(cr.moveToNext())
		{
			PageNoHolder pageNoHolder = new PageNoHolder();
			pageNoHolder.mPageNo =  cr.getInt(0);
			pageNoHolder.mPageTitle = cr.getString(1);
			data.add(pageNoHolder);
			adapter.notifyDataSetChanged();
		}
		Log.i("cr lenght "+cr.getCount(),"data lenght " +data.size());
		cr.close();
		SylenexApplication.closeDatabase(db);
	}
	
	/**
	 * One PageTitle row: the numeric page number used for thumbnails and history, and the title
	 * that is displayed.
	 */
	public class PageNoHolder
	{
		public int mPageNo;
		public String mPageTitle;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{		
		pageNolayout.setVisibility(View.GONE);
		if(ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ViewerActivity.PageMode == 2)
		{
			Log.i("came in", "two page landscape mode");		
			ViewerActivity.directPageFlag = false;
			PageViewToolbarControls.contentFlag = true;
			ViewerActivity.orientationFlag = false;
			
			// Position 0 is passed unchanged. When pageZero is 1, odd positions drop by one to an
			// even index; otherwise even positions drop by one to an odd index. Example: pageZero
			// 1 and position 5 give goToPage(4); any other pageZero with position 4 gives
			// goToPage(3).
			if(ViewerActivity.pageZero==1)
			{
				if(position==0)
				{
					ViewerActivityController.iContoller.goToPage(position,0,0);
				}
				else if(position % 2 != 0)
				{
					ViewerActivityController.iContoller.goToPage(position-1,0,0);
				}
				else
					ViewerActivityController.iContoller.goToPage(position,0,0);				
			}
			else
			{
				if(position==0)
				{
					ViewerActivityController.iContoller.goToPage(position,0,0);					
				}
				else if(position % 2 == 0)
				{
					ViewerActivityController.iContoller.goToPage(position-1,0,0);
				}
				else
					ViewerActivityController.iContoller.goToPage(position,0,0);	
			}
		}
		else
		{			
			Log.i("came in", "else mode");
			// Outside two-page landscape, the list position is used directly as the page index.
			ViewerActivityController.iContoller.goToPage(position);			
		}
	}
}
