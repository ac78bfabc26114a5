/*
 * Builds the viewer's top toolbar as a horizontal LinearLayout that holds one transparent
 * RelativeLayout, into which setToolBar places image buttons and an issue title. On screens of
 * seven inches or more it adds the library, thumbnail, share, search, contents and bookmark
 * buttons and the title. Smaller screens get only a menu button, which toggles the PdfMenuList
 * popup. Each button toggles its own popup and hides the others through ViewEffects and the static
 * layouts of the sibling popup classes. getBookTitle and getContentPage read IssueInfo rows keyed
 * by ViewerActivity.pdfFolderName. getContentPage and PdfMenuList's Library item go through the
 * static viewerActivity, so a toolbar must be constructed before they run.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class PageViewToolbarControls extends LinearLayout
		{

	 Context context;
	RelativeLayout toolbar; 
	/**
	 * Assigned in every constructor call and used by the catch blocks of the static methods for
	 * logging.
	 */
	static CommonFunctions CommonFunctions;
	 /**
	  * The constructor resets it to false, and getContentPage sets it to true only when it jumps
	  * in landscape two-page mode.
	  */
	 public static boolean contentFlag ;  
	 
	 public static PdfMenuList pdfmenuList;
	 
	 /**
	  * Root layout of the most recently constructed toolbar; each constructor call replaces it.
	  */
	 public static RelativeLayout mainlayout;
	 
	/**
	 * Set by the constructor and read by getContentPage and by PdfMenuList's Library item, so both
	 * need a toolbar to have been built first.
	 */
	public static ViewerActivity viewerActivity;
	
	 CommonFunctions mCommonFunctions;
    @SuppressWarnings("deprecation")
	public PageViewToolbarControls(Context context,ViewerActivity act) {
        super(context);
		// Any exception during construction is only logged, leaving a partly built or empty
		// toolbar instead of failing the activity.
		try {
			CommonFunctions = new CommonFunctions(act);
			
			setOrientation(HORIZONTAL);
			setGravity(Gravity.TOP);
			
			this.context = context;
			viewerActivity=act;
			PageViewToolbarControls.contentFlag = false;
		    mCommonFunctions = new CommonFunctions(act);
			
			mainlayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			mainlayout.setLayoutParams(root_params);
			mainlayout.setBackgroundColor(Color.TRANSPARENT);
			// setToolBar adds its toolbar into mainlayout, so mainlayout has to exist before this
			// call.
			setToolBar();
			
			addView(mainlayout);
		} catch (Exception e) {
			CommonFunctions.CatchLog("PageViewToolbarControls -  error in  Constructor ", e);
		}
		}
    /**
     * Creates the toolbar RelativeLayout and its buttons, chooses which ones to add from the
     * diagonal screen size, then attaches the toolbar to mainlayout; calling it again adds a
     * second toolbar to the same mainlayout.
     */
    @SuppressWarnings("deprecation")
	public void setToolBar(){
    
    
  try {
    toolbar = new RelativeLayout(context);
	RelativeLayout.LayoutParams toolbar_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	toolbar.setLayoutParams(toolbar_params);
	toolbar.setBackgroundResource(R.drawable.bg);
    
	ImageView btnlibrary = new ImageView(context);
	RelativeLayout.LayoutParams btnlibrary_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	btnlibrary_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	btnlibrary.setLayoutParams(btnlibrary_params);
	// The IDs chain the positions: thumbnail sits RIGHT_OF 101 and share RIGHT_OF 102 from the
	// left edge, while contents sits LEFT_OF 104 and bookmark LEFT_OF 105 from the right edge.
	btnlibrary.setId(101);
	
    btnlibrary.setPadding(5, 5, 5, 5);
	
	btnlibrary.setImageResource(R.drawable.library);
	
	btnlibrary.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Popups are hidden before the controller closes the viewer.
			hideAllPopups();
			viewerActivity.getController().closePdfActivity();
			
			
		}

	});
	  // Screens of 7 inches and more show the full toolbar; smaller ones only get the menu button
	  if (mCommonFunctions.calculateTabletDiagonal()>=7) {	
	toolbar.addView(btnlibrary);}
	
	ImageView btnthumb = new ImageView(context);
	RelativeLayout.LayoutParams btnthumb_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	btnthumb_params.addRule(RelativeLayout.RIGHT_OF, 101);
	btnthumb.setLayoutParams(btnthumb_params);
	btnthumb.setId(102);
	btnthumb.setImageResource(R.drawable.thumb);
	
    btnthumb.setPadding(5, 5, 5, 5);
	
	btnthumb.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			SearchControls.s_control.hideKeyBoard();
			// The thumbnail strip toggles with animation, while the other popups, including the
			// bottom toolbar's, are hidden instantly.
			ViewEffects.toggleControls(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(ShareList.menulayout);
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			PageBottomToolbarControls.hideAllBottomPopups();
			
			
		}
});
	  if (mCommonFunctions.calculateTabletDiagonal()>=7) {
	toolbar.addView(btnthumb);}
	
	
	ImageView btnShare = new ImageView(context);
	RelativeLayout.LayoutParams btnShare_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	btnShare_params.addRule(RelativeLayout.RIGHT_OF, 102);
	btnShare.setLayoutParams(btnShare_params);
	btnShare.setId(110);
	btnShare.setImageResource(R.drawable.share_toolbar);
    btnShare.setPadding(5, 5, 5, 5);
	
	btnShare.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			SearchControls.s_control.hideKeyBoard();
			
			PageBottomToolbarControls.hideAllBottomPopups();
			// Share uses its own toggle variant, and unlike the thumbnail button it also hides the
			// search bar itself.
			ViewEffects.toggleControlsForShare(ShareList.menulayout);
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
		 	ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);

		}
	});
	  if (mCommonFunctions.calculateTabletDiagonal()>=7) {
	toolbar.addView(btnShare);}
	
	 
	ImageView btnSearch = new ImageView(context);
	RelativeLayout.LayoutParams btnSearch_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	btnSearch_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	btnSearch.setLayoutParams(btnSearch_params);
	btnSearch.setId(104);
	btnSearch.setImageResource(R.drawable.search);

    btnSearch.setPadding(5, 5, 5, 5);
	
	btnSearch.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
		    PageBottomToolbarControls.hideAllBottomPopups();
		    
			
			ViewEffects.toggleControlsWithoutAnimation(SearchControls.s_control);
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			// Search was toggled above, so this check is true only when this tap closed the search
			// bar, and only then is the keyboard dismissed.
			if (SearchControls.s_control.getVisibility() == View.GONE) {
				SearchControls.s_control.hideKeyBoard();
			}
			
		}
	});
	  if (mCommonFunctions.calculateTabletDiagonal()>=7) {		
	toolbar.addView(btnSearch);}
	
	ImageView btnToc = new ImageView(context);
	RelativeLayout.LayoutParams btnToc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	btnToc_params.addRule(RelativeLayout.LEFT_OF, 104);
	btnToc.setLayoutParams(btnToc_params);
	btnToc.setId(105);
	btnToc.setImageResource(R.drawable.contents);
	btnToc.setPadding(5, 5, 5, 5);
	
	
	btnToc.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			SurfaceView.flag_link=true;
			
			hideAllPopups();
			
			PageBottomToolbarControls.hideAllBottomPopups();
			// The HTML popup is closed and its media paused only when both the popup object and
			// its layout exist.
			if(ViewerActivity.htmlPopup!=null && HtmlPopup.helpPopupLayout!=null )
			{
				ViewerActivity.htmlPopup.close_layout();
				ViewerActivity.htmlPopup.pauseMediaPlayer();
			
			}
			// Jumps to the stored contents page; getContentPage does the landscape spread
			// arithmetic.
			getContentPage();
		}
	});
	  if (mCommonFunctions.calculateTabletDiagonal()>=7) {		
	toolbar.addView(btnToc);}
	

	
	ImageView btnBookmark = new ImageView(context);
	RelativeLayout.LayoutParams btnBookmark_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	btnBookmark_params.addRule(RelativeLayout.LEFT_OF, 105);
	btnBookmark.setLayoutParams(btnBookmark_params);
	btnBookmark.setId(106);
	btnBookmark.setImageResource(R.drawable.bookmark);
	btnBookmark.setPadding(5, 5, 5, 5);
	
	btnBookmark.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SearchControls.s_control.hideKeyBoard();
			PageBottomToolbarControls.hideAllBottomPopups();
			ViewEffects.toggleControlsWithoutAnimation(BookmarkList.searchlayout);
			// The share list goes through hideForShare, while the other popups use the plain
			// instant hide.
			ViewEffects.hideForShare(ShareList.menulayout);
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);
		 	ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);

		
		}
	});
	  if (mCommonFunctions.calculateTabletDiagonal()>=7) {		
	toolbar.addView(btnBookmark);}
	
    
	
	
	
	 // The menu button is built on every screen, but its layout params are set and it is added
	 // only below seven inches, where it stands in for the six buttons.
	 ImageView moreBtn = new ImageView(context);
     moreBtn.setImageResource(R.drawable.menu);
     
     moreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("menu","clicked");
				SearchControls.s_control.hideKeyBoard();
				PageBottomToolbarControls.hideAllBottomPopups();
				ViewEffects.toggleControlsWithoutAnimation(PdfMenuList.menulayout);
				ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
				ViewEffects.hideWithoutAnimation(SearchControls.s_control);
				ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
				ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
				ViewEffects.hideWithoutAnimation(ShareList.menulayout);
			
			}
		});
     if (mCommonFunctions.calculateTabletDiagonal()<7) {		
     RelativeLayout.LayoutParams btnMore_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	 btnMore_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	 moreBtn.setLayoutParams(btnMore_params);
     toolbar.addView(moreBtn);}

	 
	 // The title is read from the database even on small screens, where the view is then not
	 // added.
	 TextView title = new TextView(context);
	 RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	 title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	 title.setLayoutParams(title_params);
	 title.setPadding(5, 5, 5, 5);
	 title.setText(getBookTitle());
	 title.setTextSize(16);
	 if (mCommonFunctions.calculateTabletDiagonal()>=7) {	
	 toolbar.addView(title);}
	
	
	// setOnClickListener marks the view clickable even with a null listener, so taps on empty
	// toolbar space are consumed here instead of reaching the page beneath.
	toolbar.setOnClickListener(null);
	
	
	mainlayout.addView(toolbar);
	
	
    } catch (Exception e) {
		CommonFunctions.CatchLog("PageViewToolbarControls -  error in  setToolBar ", e);
	}
	}

	/**
	 * Returns a short label built from the IssueTitle of the current issue. When several rows
	 * match, the last one wins; when none match, the result is Book. Any exception also yields
	 * Book, including a title shorter than four characters, where the substring start goes
	 * negative. Example: Summer Special gives Sum and cial, so the label is Sum cial.
	 */
	public String getBookTitle()
	{
		String title="Book" ;
		
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			
			String query="select IssueTitle from IssueInfo where IssueFolderPath=?";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(ViewerActivity.pdfFolderName) });
	        while (cursor.moveToNext()){
	        	
	        	// Shortened title: first three characters and last four characters of the issue title
	        	String year=cursor.getString(0).substring(cursor.getString(0).length() - 4, cursor.getString(0).length());
	        	String month=cursor.getString(0).substring(0,3);
	        	title=month+" "+year;
	          
	        }
	        cursor.close();
			SylenexApplication.closeDatabase(db);
			return title;
			
		} catch (Exception e) {
			CommonFunctions.CatchLog("PageViewToolbarControls -  error in  getBookTitle ", e);
		}
		return "Book";
		
	}
	  /**
	   * Returning false declines touches that reach this layout itself, so it never takes a
	   * gesture outside its children; the clickable toolbar inside still consumes taps on its own
	   * area.
	   */
	  @Override
	   public boolean onTouchEvent(MotionEvent e) {
		  return false;
	  }
	
	/**
	 * Hides every popup instantly and dismisses the search keyboard; an exception at any step is
	 * only logged and skips the steps after it.
	 */
	public static void hideAllPopups() {
		
		try {
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);
			ViewEffects.hideWithoutAnimation(PdfMenuList.menulayout);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			ViewEffects.hideForShare(ShareList.menulayout);
			ViewEffects.hideWithoutAnimation(PageNoList.pageNolayout);
			ViewEffects.hideWithoutAnimation(AddNotesLayout.addNoteslayout);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			ViewEffects.hideWithoutAnimation(ShareList.menulayout);
			SearchControls.s_control.hideKeyBoard();
		} catch (Exception e) {
			CommonFunctions.CatchLog("PageViewToolbarControls -  error in  hideAllPopups ", e);
		}
	}
	/**
	 * Same hides as hideAllPopups, except that the thumbnail strip is left as it is, the share
	 * control is hidden once and the share list goes only through hideForShare.
	 */
	public static void hideAllPopupsOnScroll() {
		
		try {
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);
			ViewEffects.hideWithoutAnimation(PdfMenuList.menulayout);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			ViewEffects.hideForShare(ShareList.menulayout);
			ViewEffects.hideWithoutAnimation(PageNoList.pageNolayout);
			ViewEffects.hideWithoutAnimation(AddNotesLayout.addNoteslayout);
			SearchControls.s_control.hideKeyBoard();
		} catch (Exception e) {
			CommonFunctions.CatchLog("PageViewToolbarControls -  error in  hideAllPopups ", e);
		}
	}
	
	
	
	/**
	 * Reads the TOC page number stored for the current issue and jumps there through
	 * ViewerActivityController.iContoller. When several rows match, the last value wins; when none
	 * match, pageno stays 0.
	 */
	public static void getContentPage() {
		try {	
			int pageno=0;
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String rawSearchQuery = "select TOC from IssueInfo where IssueFolderPath=?";
			Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(ViewerActivity.pdfFolderName) });
			
				// startManagingCursor is used only below Honeycomb; on the normal path the cursor
				// is also closed explicitly further down.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					viewerActivity.startManagingCursor(cr);
				while (cr.moveToNext()){
					pageno = cr.getInt(0);
				}
				
			   // Landscape two-page mode: jump to the spread that contains the contents page
			   if(ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ViewerActivity.PageMode == 2)
			   {
				  contentFlag = true;
				  ViewerActivity.orientationFlag = false;
				  Log.i("pageno "+pageno,"ViewerActivity.pageZero "+ViewerActivity.pageZero);
				     
				        // With pageZero 0, a TOC of 1 or an even TOC goes to pageno-1 and any
				        // other odd TOC to pageno-2: TOC 4 gives 3, TOC 5 gives 3, TOC 1 gives 0.
				        if(ViewerActivity.pageZero==0)
				        {
				        	if(pageno%2==0 || pageno==1){
				        		ViewerActivityController.iContoller.goToPage(pageno-1,0,0);
				        	}
				        	else
				        		ViewerActivityController.iContoller.goToPage(pageno-2,0,0);
				        }
				        else
				        {
				        	
				        	// Otherwise the target is the even number at or below pageno: TOC 5
				        	// gives 4 and TOC 4 gives 4.
				        	if(pageno%2!=0){
				        		ViewerActivityController.iContoller.goToPage(pageno-1,0,0);
				        	}
				        	else
				        		ViewerActivityController.iContoller.goToPage(pageno,0,0);
				        }
			   }
			   else{
			    // Outside landscape two-page mode the stored number is passed minus one, so TOC 5
			    // gives 4 and a missing row gives -1.
			    ViewerActivityController.iContoller.goToPage(pageno-1,0,0);
			   }
			   
			  cr.close();
			  SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			CommonFunctions.CatchLog("PageViewToolbarControls -  error in  getContentPage ", e);
		}
					
		}
	
	
	}
