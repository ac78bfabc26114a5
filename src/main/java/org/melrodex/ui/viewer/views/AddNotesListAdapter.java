/*
 * Turns the shared Vector of note rows into list rows showing the page title, the start of the
 * note and a thumbnail read from disk. The thumbnail path joins the install path, the issue
 * folder, the file name prefix and a zero-padded page number. Rows are recycled through a
 * ViewHolder kept in the view tag. The thumbnail size and title font come from the screen density
 * when a row is first inflated. data and inflater are static, so every instance reads the list
 * given to the last constructed adapter.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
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

public class AddNotesListAdapter extends BaseAdapter
{
	/**
	 * Same Vector instance that AddNotesLayout fills, so its changes appear after
	 * notifyDataSetChanged.
	 */
	public static Vector<AddNotesLayout.PageNoHolder> data;
	private static LayoutInflater inflater = null;
	private Context mContext;
	int height,width,fontSize;
	String imgpath;
	
	public AddNotesListAdapter(Context context, Vector<AddNotesLayout.PageNoHolder> mData)
	{
		mContext=context;
		data= mData;
		AddNotesListAdapter.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}
	
	public static class ViewHolder{
		public TextView pg_no;
		public ImageView image;
		public TextView notesText;
	}
	
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * The thumbnail is decoded on every call, before the row view is reused or inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		
		AddNotesLayout.PageNoHolder pageHolder = data.get(position);
		int curr_page = pageHolder.mPageNo;
		String pageNoString;
		// Pads the page number to at least four digits. For example, 7 becomes 0007, 42 becomes
		// 0042 and 123 becomes 0123, while 0 and below take the first branch.
		if (curr_page <= 9)
		{
			pageNoString = "000" + curr_page;
		}
		else if (curr_page > 9 && curr_page <= 99)
		{
			pageNoString = "00" + curr_page;
		}
		else
		{
			pageNoString = "0" + curr_page;
		}
		// Two candidate paths are built: one under the old installation path and one under the
		// current path plus the publication id. CommonFunctions.getCorrectPath returns the one
		// that is opened.
		String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath+"/Pages/"+pageHolder.mIssueFolderName+"/"+"thumb/"+pageHolder.mFileNameStr+pageNoString+".jpg",
				SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/Pages/"+pageHolder.mIssueFolderName+"/"+"thumb/"+pageHolder.mFileNameStr+pageNoString+".jpg", "test");
		File file = new File(filePath);
		Bitmap tempBitmap = null;
		// If the file is missing or cannot be opened, tempBitmap stays null, and the row's image
		// is set to null below, clearing any thumbnail left in a recycled view.
		if (file.exists())
		{
			InputStream stream = null;
			try
			{
				stream = new FileInputStream(file);
				tempBitmap = ImageUtilities.createBookCover(BitmapFactory.decodeStream(stream, null, null), 75, 90);
			}
			catch (FileNotFoundException e)
			{
			}
			finally
			{
				IOUtilities.closeStream(stream);
			}
		}
		
		ViewHolder holder;
		// Only new views are inflated and sized. Recycled ones keep their holder and image layout
		// from the tag.
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.add_notes_item, null);
			holder = new ViewHolder();
			holder.pg_no = (TextView)vi.findViewById(R.id.page_title);
			holder.notesText = (TextView)vi.findViewById(R.id.noteText);
			holder.image = (ImageView)vi.findViewById(R.id.note_image);
			// Runs before the first setTextSize below, so fontSize is set by the time any row uses
			// it.
			setLayoutValues();
			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(width, height);
			holder.image.setLayoutParams(img_params);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setPadding(0,0,8,0);
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder)vi.getTag();
		
		holder.pg_no.setTextColor(Color.BLACK);
		holder.pg_no.setTextSize(fontSize);
		holder.pg_no.setText("Pg: "+pageHolder.mPageTitle);
		String detailText = "";
		// Notes longer than 50 characters are cut to their first 50. An 80-character note shows
		// 50, and a 30-character note shows whole.
		if (pageHolder.mNotes.length() > 50)
		{
			detailText = pageHolder.mNotes.substring(0, 50);
		} else
			detailText = pageHolder.mNotes;
		
		holder.notesText.setTextSize(10);
		holder.notesText.setText(detailText);
		holder.image.setImageBitmap(tempBitmap);
		
		return vi;
	}

	/**
	 * Low, medium and high density all give 50 by 60 with font size 20. Any other density gives 90
	 * by 120 with font size 15.
	 */
	public void setLayoutValues() {
		switch (mContext.getResources().getDisplayMetrics().densityDpi) {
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

		default:
			width = 90;
			height = 120;
			fontSize = 15;
		break;
		
		}
	}
}
