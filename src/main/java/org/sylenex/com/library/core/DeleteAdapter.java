/*
 * Supplies the rows for the downloaded-issue list: each row shows a title, a page count, a
 * thumbnail cover and a delete button. getView looks up the issue's thumbnail on disk, or uses a
 * placeholder resource when the testing flag is "yes", scales it to a book cover and fills a
 * recycled ViewHolder. The data vector is shared with DeleteList, which adds and removes items and
 * then calls notifyDataSetChanged.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DeleteAdapter extends BaseAdapter {
	
	private Activity activity;
	private Vector<DeleteList.DeleteListHolder> data ;
	/**
	 * Static, so every construction replaces the inflater shared by all instances with one from
	 * the newest activity.
	 */
	private static LayoutInflater inflater = null;
    SylenexGridActivity mShelvesActivity;
    public ProgressBar mProgress;
    public int mProgressStatus = 0;
    public int count = 0;
    ViewHolder mHolder;
    
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById; deleteIcon is
	 * never assigned here.
	 */
	public static class ViewHolder {
		public  TextView title;
		public  TextView NoOfPages;
		public ImageView coverImage;
		public ImageView deleteIcon;
		public ImageView deleteBtn;
	    
	    
	}
	public DeleteAdapter(Activity act, Vector<DeleteList.DeleteListHolder> items) { 
		activity = act;
		data = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public int getCount() {
		return data.size();
	}
	/**
	 * Returns the position, not the holder; callers look the item up in data themselves.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		
		final DeleteList.DeleteListHolder rd = data.get(position);
		// The bitmap is decoded and scaled again on every call, including calls for recycled rows,
		// on the calling thread.
		Bitmap localBitmap = null;
		Bitmap tempBitmap = null;
		if(SylenexApplication.isTestingFramework.equals("yes")){
			localBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unknown_cover);
		}else{
			// getCorrectPath chooses between the older installation location and the
			// publication-specific one; both end in covers/Thumb_<mCoverImagePath>.jpg.
			final String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/covers/"+"Thumb_" + rd.mCoverImagePath + ".jpg", SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/covers/"+"Thumb_" + rd.mCoverImagePath + ".jpg","testpath");
			File file = new File(filePath);
			if (file.exists()){
				InputStream stream = null;
				try {
					stream = new FileInputStream(file);
					localBitmap = BitmapFactory.decodeStream(stream, null, null);
					
				} catch (FileNotFoundException e) {
					// A missing cover is not an error; the item is shown without one.
					
				} finally {
					IOUtilities.closeStream(stream);
				}
			} 
		}
		// When the file is missing or cannot be decoded, tempBitmap stays null and
		// setImageBitmap(null) clears the image a recycled row was showing.
		if (localBitmap != null) {
			tempBitmap = ImageUtilities.createBookCover(localBitmap, 100, 120);

		}
		ViewHolder holder;
		
		
		
		// Views are inflated only when there is no recycled row; otherwise the cached holder is
		// reused.
		if(convertView==null) {
			vi = inflater.inflate(R.layout.delete_item, null);
			holder = new ViewHolder();

			holder.title = (TextView)vi.findViewById(R.id.titleText);
			holder.NoOfPages = (TextView)vi.findViewById(R.id.pageNoText);
			holder.coverImage = (ImageView)vi.findViewById(R.id.DeleteImage);
			holder.deleteBtn = (ImageView)vi.findViewById(R.id.deleteBtn);
			vi.setTag(holder);
			
		}else{
			holder = (ViewHolder)vi.getTag();
			
		}

		holder.title.setTextColor(Color.BLACK); 
		holder.title.setText(rd.mIssueTitle);
	  
		  // For mNOP = 24 the row reads "24 pages."
		  String NoOfPages = rd.mNOP+"";
		  
		  holder.NoOfPages.setTextSize(10.0f);
		  
	    holder.NoOfPages.setText(NoOfPages+" pages.");
	    
	    
	    holder.coverImage.setImageBitmap(tempBitmap);
	    
		holder.deleteBtn.setImageResource(R.drawable.delete_button);
		return vi;
	}
	
	

}
