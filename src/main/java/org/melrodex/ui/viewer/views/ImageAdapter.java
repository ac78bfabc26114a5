/*
 * Supplies the thumbnail strip: each position becomes a TextView with the page title under a
 * thumbnail image read from the publication's thumb folder. The folder is resolved once in the
 * constructor. getView builds each file name from the holder's name prefix and a zero-padded page
 * number, scales the image to 112×150 and pads alternate items so pages pair up as
 * ViewerActivity.pageZero dictates.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	String imgpath;
	private Vector<ThumbControl.ThumbHolder> data;

	public ImageAdapter(Context c,String path,Vector<ThumbControl.ThumbHolder> v) {
		mContext = c;
		// getCorrectPath gets the thumb folder under the old installation path and the one under
		// the current per-publication path; whatever it returns becomes the prefix for every file
		// name.
		imgpath =CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath+"/Pages/"+path+"/thumb/", SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/Pages/"+path+"/thumb/","testpath");

		data = v;
	}

	public int getCount() {

		return data.size();
	}

	/**
	 * Returns the position itself, not the holder.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Ignores convertView and creates a new TextView and a newly scaled bitmap on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbControl.ThumbHolder rd = data.get(position);
		int pageNo = rd.mPageNo;


		// Pads to four digits, so 7 becomes "0007", 42 becomes "0042" and 123 becomes "0123"; page
		// 1000 and above gets five digits, such as "01000".
		String pageNoString;
		if(pageNo <=9)
		{
			pageNoString = "000"+pageNo;
		}
		else if(pageNo>9 && pageNo<=99)
		{
			pageNoString = "00"+pageNo;
		}
		else
		{		
			pageNoString = "0"+pageNo;
		}

		TextView tv = new TextView(mContext);
		Drawable dr = Drawable.createFromPath(imgpath+rd.mFileNameStr+pageNoString+".jpg"); 

		// A missing or unreadable thumbnail leaves the item with its title only.
		Drawable d = null;
		if(dr!=null)
		{
			Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();

			Log.i("getWidth==" +bitmap.getWidth(), "Height=="+ bitmap.getHeight());
			d = new BitmapDrawable(mContext.getResources(),Bitmap.createScaledBitmap(bitmap,112,150, true));
		}
		tv.setTextColor(Color.WHITE);
		tv.setText(rd.mPageTitle);
		tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tv.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);

		// The pageZero blocks below override this padding whenever pageZero is 0 or 1.
		if(ViewerActivity.PageMode==1)
		{
			tv.setPadding(0, 0, 9, 0);    				
		}

		// A 9 px right gap goes on the left page of each pair. With pageZero 1 that is the odd
		// positions, and with pageZero 0 the even ones.
		if(ViewerActivity.pageZero==1)
		{

			if(position%2==0)
			{
				tv.setPadding(0, 0, 0, 0);
			}
			else
				tv.setPadding(0, 0, 9, 0);				

		}
		if(ViewerActivity.pageZero==0)
		{

			if(position%2!=0)
			{
				tv.setPadding(0, 0, 0, 0);
			}
			else
				tv.setPadding(0, 0, 9, 0);

		}
		return tv;

	}
}
