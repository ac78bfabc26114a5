/*
 * Turns each bookmark record in a shared vector into a list row with a page thumbnail, a title
 * line, up to 50 characters of page text and a remove button. getView builds a zero-padded
 * thumbnail file name from the page number, then loads and shapes the image from disk. It reuses
 * row views through a ViewHolder kept in the view tag. The remove button calls deleteBookmark,
 * which edits BookmarkList's static data vector and adapter and then deletes the matching
 * Bookmarks row from the database. The vector passed in is the same one BookmarkList fills, so its
 * changes show here after notifyDataSetChanged.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class BookmarkAdapter extends BaseAdapter {

    private ViewerActivity activity;
    /**
     * Held by reference, not copied, and read directly by getCount and getView; code that changes
     * it, as BookmarkList and deleteBookmark do, calls notifyDataSetChanged afterwards.
     */
    private Vector<BookmarkList.SearchHolder> data;
    private static LayoutInflater inflater = null;
    ViewHolder mHolder;
    public ProgressBar mProgress;
    public int mProgressStatus = 0;
    /**
     * Thumbnail size in pixels, set by setLayoutValues just before each newly inflated row's image
     * layout params are built.
     */
    int width,height;
    public int count=0;
    SylenexGridActivity mShelvesActivity;

    public BookmarkAdapter(ViewerActivity a,
            Vector<BookmarkList.SearchHolder> issuelist) {
        activity = a;
        data = issuelist;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the bookmark record; BookmarkList.onItemClick
        // reads the record from data instead.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	View vi = convertView;
		BookmarkList.SearchHolder rd = data.get(position);

		final int pos = position;
		final int pageNo = rd.mPageNo;
		final int pageNum= rd.mPageNo;
		final String folderName=rd.mIssueFolderName;

		String pNo;
		
		// Pads the page number to four digits for the thumbnail file name: 7 becomes "0007", 42
		// becomes "0042" and 123 becomes "0123".
		if (pageNo <= 9) {
			pNo = "000" + pageNo;
		} else if (pageNo > 9 && pageNo <= 99) {
			pNo = "00" + pageNo;
		} else {
			pNo = "0" + pageNo;
		}
		
		Bitmap tempBitmap=null;
		// Adding cover image for each item
  	    String path= CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath+"/Pages/" + rd.mIssueFolderName
    					+ "/" + "thumb/" + rd.mFileNameStr + pNo + ".jpg",SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/Pages/" + rd.mIssueFolderName
						+ "/" + "thumb/" + rd.mFileNameStr + pNo + ".jpg","test");
            // getCorrectPath receives two candidate thumbnail paths, one under
            // old_installationPath and one under installationPath plus pub_id, each ending in
            // thumb/, the file name prefix, the padded page and .jpg; only the returned path is
            // checked.
            File f = new File(path);
		
		// If the file is missing or cannot be opened, tempBitmap stays null and setImageBitmap
		// below clears the image, so a recycled row does not keep its old picture.
		if (f.exists()) {
			
			InputStream fls = null;
			try {
				fls = new FileInputStream(f);
				tempBitmap = ImageUtilities.createBookCover(BitmapFactory.decodeStream(fls, null, null), 75, 90);
			} catch (FileNotFoundException e) {
				
			} finally {
				// Closes the stream whether decoding succeeded or not.
				IOUtilities.closeStream(fls);			
			}
		}
		ViewHolder holder;
    	// A row is inflated only when no recycled view is offered; its child views and sizing are
    	// set once here and cached in the tag, so later binds skip the findViewById lookups.
    	if (convertView == null) {
            vi = inflater.inflate(R.layout.bookmark_item, null);
            
            holder = new ViewHolder();
            holder.text = (TextView) vi.findViewById(R.id.text);
            holder.detailText = (TextView) vi.findViewById(R.id.DetailText);
            holder.image = (ImageView) vi.findViewById(R.id.image);
            
            // Size the thumbnail according to the screen density
            setLayoutValues();
            
            LinearLayout.LayoutParams img_params=new LinearLayout.LayoutParams(width,height);
            holder.image.setLayoutParams(img_params);
            
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setPadding(0, 0, 8, 0);
            holder.remove= (ImageView)vi.findViewById(R.id.bookmark_remove);
            vi.setTag(holder);
    	} else {
    		holder = (ViewHolder) vi.getTag();
    	}
		holder.text.setTextColor(Color.BLACK);
		// Titles containing "COVER" (case-sensitive) are shown as they are; others get a "Page "
		// prefix, e.g. title 12 in issue X shows "Page 12 - X".
		if (rd.mPageTitle.contains("COVER")) {
			holder.text.setText(rd.mPageTitle +" - "+rd.mIssueTitle);
		} else {
			holder.text.setText("Page " + rd.mPageTitle+" - "+rd.mIssueTitle);
		}
		String detailText;
		// Cut to the first 50 characters; shorter text is shown whole.
		if(rd.mPageText.length() > 50){
			detailText=rd.mPageText.substring(0,50);
		}else{
			detailText=rd.mPageText;
		}
		holder.detailText.setTextSize(10f);
		holder.detailText.setText(detailText);
		
		holder.image.setImageBitmap(tempBitmap);
		// A new listener is set on every bind so pos, pageNum and folderName match the row now
		// shown, even on a recycled view.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Analytics receives the page number minus two before the bookmark is deleted.
				MyAnalytics.onEvent(ViewerActivity.act, 1, "Page", "BookMarkDelete", "Reading", "pageno", "" + (pageNum -2));
				deleteBookmark(pos, pageNum,folderName);
			}
		});
		
		return vi;
    	
    	}

    public static class ViewHolder {
        public TextView text;

        public TextView detailText;

        public ImageView image;

        public ImageView edit;
        
        public ImageView remove;
    }

	/**
	 * Width is always 90; height is 140 on high-density screens and 120 on low, medium and any
	 * other density.
	 */
	public void setLayoutValues() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		switch (metrics.densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	    	 width=90;
			 height=120;
	        break;
	        
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	 width=90;
			 height=120;
	        break;
	        
	    case DisplayMetrics.DENSITY_HIGH:
	    	 width=90;
			 height=140;
	        break;
	        
	    default:
	    	 width=90;
			 height=120;
	    }
	}
	
	/**
	 * Removes the row from the in-memory list and refreshes first, then deletes the database row
	 * matching both folder path and page number; a database failure is only printed, and the row
	 * stays gone from the list.
	 */
	public void deleteBookmark(int pos, int PNo, String folderName){
		
		// pos is the position captured when the row was bound; BookmarkList.data is the same
		// vector this adapter displays.
		BookmarkList.data.remove(pos);
    	BookmarkList.adapter.notifyDataSetChanged();
    	
    	try {
    	SQLiteDatabase db=SylenexApplication.openDatabase();
    	String del_bookmark="delete from Bookmarks where IssueFolderPath=? and PageNo=?";
    	db.execSQL(del_bookmark, new Object[] { String.valueOf(folderName), PNo });
    	SylenexApplication.closeDatabase(db);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
