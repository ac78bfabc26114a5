/*
 * Builds a horizontal strip of page thumbnails for the open issue and turns a tap on one into a
 * page jump in the viewer. The constructor creates the root layout and then calls setThumbnail.
 * setThumbnail first fills the shared data vector from the database through searchThumb, then
 * builds the Gallery, gives it an ImageAdapter over that vector and adds it to the layout. The
 * gallery, layout and vector are static, so each new instance replaces the ones that other code
 * reaches through the class.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wbtech.ums.MyAnalytics;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;

public class ThumbControl extends LinearLayout{
	public static Gallery thumb;
	public static RelativeLayout mainlayout;
	ViewerActivity mActivity;
	Context context; 
	public static Vector<ThumbHolder> data;
	CommonFunctions CommonFunctions;
	RelativeLayout toolbar;
	public ThumbControl(Context context, ViewerActivity act) {    
		super(context);
		mActivity = act;
		CommonFunctions=new CommonFunctions(mActivity);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.BOTTOM);
		// The vector is created anew before setThumbnail runs, because searchThumb appends to it.
		// Without the reset, rows from an earlier instance would stay in this shared static
		// vector.
		data=new Vector<ThumbHolder>();
		// The root layout must exist before setThumbnail runs, because setThumbnail adds the
		// gallery to it.
		mainlayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		mainlayout.setLayoutParams(root_params);
		setThumbnail();
		addView(mainlayout);	
	}

	/**
	 * Appends one ThumbHolder per row (page number, file name and title) for the issue whose
	 * folder path equals ViewerActivity.pdfFolderName, in the order the database returns the rows.
	 * Any exception is logged, and the rows read so far stay in data.
	 */
	public void searchThumb(){
		try {
			String pdfname=ViewerActivity.pdfFolderName;
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String rawSearchQuery = "SELECT PageTitle.PageNo,FileNameStr,PageTitle.Title FROM IssueInfo INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueInfo.IssueFolderPath WHERE IssueInfo.IssueFolderPath=?";	
			Cursor cr = db.rawQuery(rawSearchQuery, new String[]{String.valueOf(pdfname)});
			// Before Honeycomb the cursor is also handed to the activity to manage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mActivity.startManagingCursor(cr);
			}
			while (cr.moveToNext()){
				ThumbHolder sh=new ThumbHolder();
				sh.mPageNo = cr.getInt(0);
				sh.mFileNameStr = cr.getString(1);
				sh.mPageTitle = cr.getString(2);

				data.add(sh);
			}
			cr.close();
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			CommonFunctions.CatchLog("ThumbControl -  error in  searchThumb ", e);
		}

	}

	public void setThumbnail(){
		try {
			searchThumb();
			RelativeLayout.LayoutParams gallerylayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			thumb=new Gallery(mActivity);
			thumb.setLayoutParams(gallerylayout_params);
			thumb.setSpacing(2);
			thumb.setPadding(0, 10,0, 0);
			// The adapter gets the same vector that searchThumb just filled, so gallery positions
			// follow the query's row order.
			thumb.setAdapter(new ImageAdapter(context,ViewerActivity.pdfFolderName,data));
			thumb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView parent, View v, final int position, long id) {
					if( (position -1) == -1 ){
				    	MyAnalytics.onEvent(ViewerActivity.act, 1, "Page Jump", "ThumbView", "Reading", "PageNo", ""+(position+1));
				    }else{
				    	MyAnalytics.onEvent(ViewerActivity.act, 1, "Page Jump", "ThumbView", "Reading", "PageNo", ""+(position - 1));
				    }
					 // An open HTML popup is closed and its media paused before the jump.
					 if(ViewerActivity.htmlPopup!=null && HtmlPopup.helpPopupLayout!=null){
				        ViewerActivity.htmlPopup.close_layout();
				        ViewerActivity.htmlPopup.pauseMediaPlayer();
				      }
				    // In landscape with PageMode 2, a tap is mapped to the first page of its
				    // two-page spread. Which parity counts as first depends on pageZero.
				    if(ViewerActivity.act.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && ViewerActivity.PageMode==2){
						Log.i("came in","two page landscape mode");
						Log.i("position",":: "+position);
						ViewerActivity.directPageFlag=false;
						PageViewToolbarControls.contentFlag = true;
						ViewerActivity.orientationFlag=false;
						if(ViewerActivity.pageZero==1){
							// With pageZero 1, odd positions step back one: position 3 goes to
							// page 2, while positions 4 and 0 stay as they are.
							if(position==0)
								ViewerActivityController.iContoller.goToPage(position,0,0);
							else if((position)%2!=0)
								ViewerActivityController.iContoller.goToPage(position-1,0,0);
							else
								ViewerActivityController.iContoller.goToPage(position,0,0);
						}else{
							// Otherwise, even positions other than 0 step back one: position 4
							// goes to page 3, while position 5 stays at 5.
							if(position==0)
								ViewerActivityController.iContoller.goToPage(position,0,0);
							else if((position)%2==0)
								ViewerActivityController.iContoller.goToPage(position-1,0,0);
							else
								ViewerActivityController.iContoller.goToPage(position,0,0);
						}	
					}else{
						Log.i("came in","else mode");
						// Portrait or single-page mode jumps straight to the tapped position.
						ViewerActivityController.iContoller.goToPage(position);
					}
				}
			});
			// The bottom rule is added after the params were first applied, so they are set again
			// to pin the gallery to the bottom of the root layout.
			gallerylayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			thumb.setLayoutParams(gallerylayout_params);
			thumb.setBackgroundColor(Color.BLACK);
			mainlayout.addView(thumb);
		} catch (Exception e) {
			CommonFunctions.CatchLog("ThumbControl -  error in  setThumbnail ", e);
		}
	}
	/**
	 * Holds one row of the thumbnail query. It is an inner, non-static class, so each holder is
	 * tied to a ThumbControl instance.
	 */
	public class ThumbHolder {
		public int mPageNo;
		public String mFileNameStr;
		public String mPageTitle;
	}

	/**
	 * Touches that the gallery does not take are not consumed here and pass back up to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
