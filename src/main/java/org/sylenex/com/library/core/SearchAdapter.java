/*
 * Feeds a search results list: each entry of the results vector becomes a row with a page
 * thumbnail, a title line and a text excerpt. getView reads the entry at the requested position.
 * The static OuterSearchList.searchType, checked on every call, decides whether the thumbnail
 * comes through the ImageLoader or is decoded from a file on storage.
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
import org.sylenex.com.library.activity.ImageLoader;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class SearchAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static, so all adapters share it; each constructor replaces it with one obtained from the
	 * newest activity.
	 */
	private static LayoutInflater inflater = null;
	SylenexGridActivity mShelvesActivity;
	private Vector<OuterSearchList.SearchHolder> data;
	ViewHolder mHolder;
	public ProgressBar mProgress;
	public int mProgressStatus = 0;
	public int count = 0;
	public ImageLoader imageLoader;
	
	/**
	 * Constructor to initialize the instance variables
	 * @param a - Activity object
	 * @param results - search results to display
	 */
	public SearchAdapter(Activity a, Vector<OuterSearchList.SearchHolder> results) {

		activity = a;
		data = results;
		
		inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Creates the search result row: page thumbnail, title and a short text excerpt.
	 * Online results load the thumbnail through the image loader, device results read it from storage.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		OuterSearchList.SearchHolder rd = data.get(position);
		int rd_pageNo=rd.mPageNo;
		// A fresh row is inflated only when the list has no view to recycle; the holder stored as
		// its tag lets recycled rows skip the findViewById lookups.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.search_item, null);

			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.text);
			holder.detailText = (TextView) vi.findViewById(R.id.DetailText);
			holder.image = (ImageView) vi.findViewById(R.id.image);
			
			vi.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) vi.getTag();
		if(OuterSearchList.searchType.equals("online")){
			imageLoader.DisplayImage(rd.mFileNameStr, holder.image);
		}else{
		String pageNo = "",tempBitmapPath="",miniPath="",sdcardPath="";
		Bitmap tempBitmap=null;
		// Pads the page number to four digits for the thumbnail file name: 7 becomes 0007, 42
		// becomes 0042 and 123 becomes 0123. From 1000 up a single zero is prefixed, so 1234
		// becomes 01234.
		if (rd_pageNo <= 9) {
			pageNo = "000" + rd_pageNo;
		} else if (rd_pageNo > 9 && rd_pageNo <= 99) {
			pageNo = "00" + rd_pageNo;
		} else {
			pageNo = "0" + rd_pageNo;
		}
		// Builds two candidate thumbnail paths, one under the older installation path and one
		// under the current path plus publication id; getCorrectPath receives both, and the file
		// read is its result.
		tempBitmapPath = SylenexApplication.old_installationPath + "/Pages/" + rd.mIssueFolderName+"/"+"thumb/"+rd.mFileNameStr+pageNo+".jpg";
		miniPath = SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/Pages/"+rd.mIssueFolderName+"/"+"thumb/"+rd.mFileNameStr+pageNo+".jpg";
		sdcardPath = CommonFunctions.getCorrectPath(tempBitmapPath, miniPath, "testpath");
		File file = new File(sdcardPath);
		if(file.exists()){
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				tempBitmap = BitmapFactory.decodeStream(is, null, null);
				tempBitmap = ImageUtilities.createBookCover(tempBitmap, 75,90);
			} catch (FileNotFoundException e) {
				
			}finally{
				IOUtilities.closeStream(is);
			}
		}
		// tempBitmap stays null when the file is missing or cannot be opened, which clears any
		// image left on a recycled row.
		holder.image.setImageBitmap(tempBitmap);
		}
		holder.text.setTextColor(Color.BLACK);
		
		// Titles containing COVER are shown as they are; others get a Page prefix, so title 12 in
		// issue Spring reads Page 12 - Spring.
		if(rd.mPageTitle.contains("COVER")){
			holder.text.setText(rd.mPageTitle +" - "+rd.mIssueTitle);
		}else{
			holder.text.setText("Page " + rd.mPageTitle +" - "+rd.mIssueTitle);
		}
		
		String pageText = "";
		// At most 50 characters are shown: a 120-character text is cut to 50, and a 30-character
		// one is shown whole.
		if(rd.mPageText.length()>=50){
			pageText = rd.mPageText.substring(0, 50);
		}else{
			pageText = rd.mPageText;
		}
		holder.detailText.setTextSize(10);
		holder.detailText.setText(pageText);
		
		return vi;
	}

	public static class ViewHolder {
		public TextView text;
		public TextView detailText;
		public ImageView image;

	}
}
