/*
 * Adapter for the page list, where each row shows "Pg - " plus a PageTitle title and a thumbnail
 * read from disk. Its static data vector is the one PageNoList fills, so getCount follows that
 * vector's size. getView builds a file name from the image path prefix, a zero-padded page number
 * and ".jpg". When the file exists, getView decodes it and passes it to
 * ImageUtilities.createBookCover with 75 and 90. Rows are reused through ViewHolder tags.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;

public class PageNoListAdapter extends BaseAdapter
{
	/**
	 * Static and replaced by each new adapter.
	 */
	public static Vector<PageNoList.PageNoHolder> data;
	private static LayoutInflater inflater=null;	
	private Context mContext;
	String imgpath;
	int width,height,fontSize;
	
	public PageNoListAdapter(Context context, String mFolderPath, String mFolderPathStr, String mImgPath, Vector<PageNoList.PageNoHolder> mData)
	{		
		mContext = context;		
		imgpath = mImgPath;
		Log.i("imgpath="+imgpath,"777");
		data=mData;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the holder.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public static class ViewHolder
	{		
		public ImageView image;
		public TextView pg_no;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View vi = convertView;
		PageNoList.PageNoHolder pageNoHolder = data.get(position);
		
		int currPg = pageNoHolder.mPageNo;
		String pageNoString;
		// Pads to four digits: 7 becomes 0007, 42 becomes 0042 and 512 becomes 0512. From 1000 up
		// a single zero is still added, so 1234 becomes 01234.
		if(currPg<=9)
		{
			pageNoString = "000"+currPg;
		}
		else if(currPg>9 && currPg<=99)
			pageNoString = "00"+currPg;
		else
			pageNoString = "0"+currPg;
		
		File thumbFile = new File(imgpath + pageNoString + ".jpg");
		Bitmap tempBitmap = null ;
		// A missing file leaves tempBitmap null and the row shows no image. The file is decoded on
		// every getView call, including for recycled rows.
		if(thumbFile.exists())
		{							
			InputStream fileInputStream = null;
			try
			{
				fileInputStream = new FileInputStream(thumbFile);				
				tempBitmap = ImageUtilities.createBookCover(BitmapFactory.decodeStream(fileInputStream,null, null), 75, 90);
			} catch (FileNotFoundException e) {
			}
			finally
			{
				IOUtilities.closeStream(fileInputStream);
			}			
		}
		
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.page_no_list_item, null);		    		    
		    holder = new ViewHolder();
		    
		    holder.pg_no = (TextView)vi.findViewById(R.id.page_no_text);
		    holder.image=(ImageView)vi.findViewById(R.id.page_image);
		    
		    // Only runs when a row is first inflated.
		    setLayoutValues();
		    LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(width, height);		    
		    holder.image.setLayoutParams(img_params);	
		    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    holder.image.setPadding(0, 0, 8, 0);  
		    
		    vi.setTag(holder);
		}
		else
			holder=(ViewHolder)vi.getTag();		
		
		// fontSize is set when the first row is inflated and is reused for recycled rows.
		holder.pg_no.setTextColor(Color.BLACK);		
		holder.pg_no.setTextSize(fontSize);		
		holder.pg_no.setText("Pg - "+ pageNoHolder.mPageTitle);
		
		holder.image.setImageBitmap(tempBitmap);
		
		return vi;		
	}
	
	public void setLayoutValues()
	{		
		// Low, medium and high densities get a 50 by 60 image and text size 20; any other density
		// value gets 90 by 120 and size 15.
		switch(mContext.getResources().getDisplayMetrics().densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				width = 50;
				height = 60;
				fontSize = 20;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				width = 50;
				height = 60;
				fontSize = 20;
				break;			
			case DisplayMetrics.DENSITY_HIGH:
				width = 50;
				height = 60;
				fontSize = 20;
				break;
			default :
				width = 90;
				height = 120;
				fontSize = 15;
				break;			
		}				
	}
}
