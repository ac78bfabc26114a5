/*
 * Builds a popup in code that lists the downloaded issues and lets the user delete one after
 * confirming. createDeleteList stacks an arrow, a top frame, a title, a ListView and a footer,
 * using RelativeLayout BELOW rules keyed on view ids. It adds the popup to the activity and then
 * fills the shared data vector from IssueInfo. Tapping a row opens a yes/no dialog. On yes,
 * deleteIssue removes the issue's page files and related database rows, clears its downloaded
 * flag, and refreshes the list, the shelf and the search results. adapter and data are static, so
 * every instance shares them.
 */
package org.sylenex.com.library.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.File;
import java.util.Vector;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DeleteList  implements OnItemClickListener {
	public RelativeLayout deletelayout1;
	 ListView deleteList;
	 String prevSearchText;
	  TextView listTitle;
  
    /**
     * Static: set only by createDeleteList, so it must run before searchDownloadedBooks, which
     * calls notifyDataSetChanged on it.
     */
    public static DeleteAdapter adapter;
 	public static Vector<DeleteListHolder> data;
    public static EditText ed;
    public static  boolean download=true;
    public static int downloads=0;
    public SylenexGridActivity mShelvesActivity;
    CommonFunctions CommonFunct;
	 


    
    /**
     * Replaces the shared static data with a new empty vector, so older adapters keep pointing at
     * the previous vector.
     */
    public DeleteList(SylenexGridActivity sh) {
	
	
		mShelvesActivity=sh;
		data=new Vector<DeleteListHolder>();
		CommonFunct = new CommonFunctions(mShelvesActivity);
		
	}

    /**
     * Must be called before searchDownloadedBooks or deleteIssue, because it creates listTitle and
     * adapter. Any failure is logged and the popup may be left half built.
     */
    public void createDeleteList(){
    	try{
    		
    		
    		RelativeLayout deletelayout = new RelativeLayout(mShelvesActivity);
    		
    		 android.widget.RelativeLayout.LayoutParams deletelayout_params=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 	RelativeLayout.LayoutParams.WRAP_CONTENT);
    		 deletelayout.setLayoutParams(deletelayout_params);
    		 deletelayout.setPadding(0,0,10,0);
         	deletelayout.setBackgroundColor(Color.TRANSPARENT);
         	
         	
        	RelativeLayout deletelayout2 = new RelativeLayout(mShelvesActivity);
    		// The inner panel is popupWidth wide and pinned to the right edge of the wrapping
    		// layout.
    		android.widget.RelativeLayout.LayoutParams deletelayout2_params=  new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, 	RelativeLayout.LayoutParams.WRAP_CONTENT);
    		deletelayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		
    		deletelayout2.setLayoutParams(deletelayout2_params);

    		deletelayout.addView(deletelayout2,deletelayout2_params);
         	
         	
         
         	/* Add Arrow Up ImageView */
         	
         	
         	android.widget.RelativeLayout.LayoutParams arrowUp_params=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Puts the arrow near the panel's right side; for example, popupWidth 400 with
			// delListMarginDiff 60 gives a left margin of 340.
			int marginLeft = SylenexGridActivity.popupWidth-main.delListMarginDiff;
			if(CommonFunct.calculateTabletDiagonal()<7){
				marginLeft =  SylenexGridActivity.popupWidth-50;
			}
		
			int marginTop = main.topMargin;
		
			arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
		  	// On diagonals under 7, the arrow is pinned 10 px from the right edge, and these
		  	// margins replace the left margin set above.
		  	if(CommonFunct.calculateTabletDiagonal()<7){
		  		arrowUp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		  		 arrowUp_params.setMargins(0, marginTop, 10, 0);
				
			}
		  	ImageView up = new ImageView(mShelvesActivity);
		  	up.setLayoutParams(arrowUp_params);
		  	up.setBackgroundResource(R.drawable.quickaction_arrow_up);
	    	deletelayout2.addView(up, arrowUp_params);
	    	// Ids 7, 8, 50 and 10 chain the BELOW rules: arrow, header, title, list, footer.
	    	// Changing an id here without changing the matching rule breaks the stacking.
	    	up.setId(7); 
	    	up.setOnClickListener(null);
	    	
        	
	    	/* Add Top frame */
    		  ImageView header = new ImageView(mShelvesActivity);
    		  android.widget.RelativeLayout.LayoutParams header_params=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		  header_params.addRule(RelativeLayout.BELOW, 7);
    		  header_params.setMargins(0, 0, 0, 0);
    		  header.setLayoutParams(header_params);
    		  header.setBackgroundResource(R.drawable.quickaction_top_frame);
	    	deletelayout2.addView(header, header_params);
	    	header.setId(8);
	    	
	    	header.setOnClickListener(null);

        	  /*Header title*/
        	  
        	android.widget.RelativeLayout.LayoutParams listTitle_params=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
  			listTitle = new TextView(mShelvesActivity);
  			listTitle_params.addRule(RelativeLayout.BELOW, 8);
  			listTitle_params.setMargins(0, 0, 0, 0);
  			listTitle.setLayoutParams(listTitle_params);
  			// Honeycomb and later get the larger title text.
  			if(SylenexGridActivity.android_version >= Build.VERSION_CODES.HONEYCOMB){
  				listTitle.setTextSize(20.0f);
  			}else{
  				listTitle.setTextSize(15.0f);
  			}
  			listTitle.setTextColor(Color.BLACK);
  			listTitle.setBackgroundColor(Color.WHITE);
	    	// searchDownloadedBooks replaces this text when no downloaded issue is found.
	    	listTitle.setText("Download issue list");
	    	listTitle.setPadding(10,0,0,0); 
	    	listTitle.setOnClickListener(null);
	    	deletelayout2.addView(listTitle, listTitle_params);
	    	  listTitle.setId(50);
	    	
	    	
	    	  /*Delete List*/
	    	
        	android.widget.RelativeLayout.LayoutParams delete_params=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 	SylenexGridActivity.popupHeight);
        	
        	deleteList = new ListView(mShelvesActivity); 
        	delete_params.addRule(RelativeLayout.BELOW, 50);
        	delete_params.setMargins(0, 0, 0, 0);
        	deleteList.setLayoutParams(delete_params);
        	deleteList.setCacheColorHint(Color.WHITE);
        	deleteList.setBackgroundColor(Color.WHITE);
        	

		  	

	    	
	    	// The adapter wraps the same data vector, so later add and remove calls show up after
	    	// notifyDataSetChanged.
	    	adapter=new DeleteAdapter(mShelvesActivity, data);
	    	
	    	deleteList.setAdapter(adapter); 
	    	deletelayout2.addView(deleteList, delete_params);
	    	deleteList.setId(10);
        	
        	/*Footer*/
 		  	ImageView footer = new ImageView(mShelvesActivity);
 		  	
 			android.widget.RelativeLayout.LayoutParams footer_params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 			footer_params.addRule(RelativeLayout.BELOW, 10);
 			footer_params.setMargins(0, 0, 0, 0);
 			footer.setLayoutParams(footer_params);
 		  	footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
 		  	footer.setOnClickListener(null);
 		  	deletelayout2.addView(footer,footer_params);
 		  	
 		  	
 		  	
 		  	// addContentView layers the popup over the activity's existing content; deletelayout1
 		  	// keeps a reference so callers can hide or remove it.
 		  	mShelvesActivity.addContentView(deletelayout, deletelayout_params);
         	deletelayout.setVisibility(View.VISIBLE);

     
 		  	deletelayout1 = deletelayout;
 		  	
 		  	

 		  	deleteList.setOnItemClickListener(this);

     	
        	// Runs last because it writes to adapter and listTitle, which exist only from this
        	// point on.
        	searchDownloadedBooks();
		
		
		
    	}catch(Exception e){
    		CommonFunct.CatchLog("DeleteList -  error in  DeleteList ", e);
    		
    	}
    	
    }

    
    
    /*Reading downloaded books*/
    
    public void searchDownloadedBooks(){
    	try{ 
    
   	SQLiteDatabase db = SylenexApplication.openDatabase(); 
	// Downloaded issues, newest IssueDate first; the columns are read back by index 0–3 in this
	// order.
	String rawSearchQuery = "SELECT IssueFolderPath,IssueTitle,CoverImagePath,NumberOfPages from IssueInfo where Isdownloaded = 1 order by IssueDate desc";
   	 Cursor cr =  db.rawQuery(rawSearchQuery, null);
   	// Before Honeycomb, the activity manages the cursor's lifecycle.
   	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
   	 mShelvesActivity.startManagingCursor(cr);
   	}
   	int c=0;
   	while (cr.moveToNext()) 
		{
   		DeleteListHolder sh = new DeleteListHolder();
   		sh.mIssueFolderName = cr.getString(0);
   		sh.mIssueTitle = cr.getString(1);
   		sh.mCoverImagePath = cr.getString(2);
   		sh.mNOP = cr.getInt(3);
   		 
   		  data.add(sh);
   		  c++;
   		// Refreshes the list after each row is added, not once at the end.
   		adapter.notifyDataSetChanged();
			
			
			
		}
   	
   	
   	SylenexApplication.closeDatabase(db);
   	// An empty result changes the title to tell the user there is nothing to delete.
   	if(data.size()<=0){
   		listTitle.setText("No Downloaded Items.");
   	}
   	
  
    	}catch(Exception e){
	    		CommonFunct.CatchLog("DeleteList -  error in  searchDownloadedBooks ", e);
	    		
	    	}
   	
   	
  }



	/**
	 * pos is captured as final for the dialog callback. The dialog cannot be dismissed with back,
	 * so the user must answer, and only "Yes" deletes.
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View v,final int pos,
			long arg3) {
		try{
			final AlertDialog.Builder builder = new AlertDialog.Builder(mShelvesActivity);
	        builder.setMessage("Do you really want to delete this Issue?")
	                .setCancelable(false)
	                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                    public void onClick(final DialogInterface dialog, final int id) {
	                    		
	                    	deleteIssue(pos);  
	                    	
	                    
	                    }
	                })
	                .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                    public void onClick(final DialogInterface dialog, final int id) {
	                         dialog.cancel();
	                    }
	                });
	        final AlertDialog alert = builder.create();
	        alert.show();
		}catch(Exception e){
			CommonFunct.CatchLog("DeleteList -  error in  onItemClick ", e);
			
		}

		
	}



	/**
	 * Logs an analytics event, deletes the issue's page folder, deletes its rows from the
	 * dependent tables keyed by IssueFolderPath, and resets Isdownloaded so the issue stays in
	 * IssueInfo as not downloaded. It then removes the row at pos, rebuilds the shelf and reruns
	 * the search. An exception partway through is logged and leaves data unchanged.
	 */
	private void deleteIssue(final int pos) {
		try{
		
			// pos indexes data, which keeps the query's order, so it still matches the tapped row
			// while the dialog is open.
			String folderPath = data.get(pos).mIssueFolderName;
			MyAnalytics.onEvent(mShelvesActivity, 1, "Bookshelf", "IssueDelete","BookShelf","edition_id", CommonFunctions.getEditionId(folderPath));
			SQLiteDatabase db = SylenexApplication.openDatabase();
			
			String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/"+folderPath, SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/Pages/"+folderPath, "testpath");
			File dir = new File(filePath);
			CommonFunctions.deleteDir(dir);
			String whereClause = "IssueFolderPath = ?";
			String[] whereValues = { folderPath };
			db.delete("IssueCopy", whereClause, whereValues);
			db.delete("PageTitle", whereClause, whereValues);
			db.delete("LinkInfo", whereClause, whereValues);
			// These two tables are checked first because deleting from a table that does not exist
			// raises an error.
			if(CommonFunctions.isTableExists(db, "PdfIssueInfo")){
				db.delete("PdfIssueInfo", whereClause, whereValues);
			}
			if(CommonFunctions.isTableExists(db, "Bookmarks")){
				db.delete("Bookmarks", whereClause, whereValues);
			}
			String _issueIsdownloadUpdateQuery = "update IssueInfo set Isdownloaded = 0 where IssueFolderPath=?";
	 		db.execSQL(_issueIsdownloadUpdateQuery, new Object[] { folderPath });
			SylenexApplication.closeDatabase(db);
			// Removed only after the database work succeeds, so a failure above leaves the row on
			// screen.
			data.remove(pos);
			adapter.notifyDataSetChanged();
			mShelvesActivity.setupViews();
			// The flag is set before the search reruns so the search list can tell the refresh
			// follows a deletion; the last search text is reused.
			OuterSearchList.deletedIssueSearch=true;
			SylenexGridActivity.searchList.searchRecords(OuterSearchList.tempSearch.searchText);
			
			
		}catch(Exception e){
			CommonFunct.CatchLog("DeleteList -  error in  deleteIssue ", e);
		}
	
	}
	/**
	 * One row from IssueInfo. mCoverImagePath forms part of the thumbnail file name, and mNOP is
	 * the page count.
	 */
	public class DeleteListHolder{
	
	public String mIssueFolderName;
	public String mIssueTitle;
	public String mCoverImagePath;
	public int mNOP;
	
}

    }
