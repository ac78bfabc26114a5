/*
 * Feeds the store grid from the store content provider, one cell per row sorted by _id, and
 * filters rows by title. newView builds a cell with its StoreBookViewHolder. bindView fills it,
 * loading the cover from the store covers folder unless the grid is flinging or covers are
 * pending, and wires the buy button to StoreGridActivity.onView. Rows titled Empty are drawn as
 * blank shelf slots, and filtering reruns the provider query through runQuery.
 */
package org.sylenex.com.library.store;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.FastBitmapDrawable;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.store.provider.InAppBooksStore;

public class StoreBooksAdapter extends CursorAdapter implements FilterQueryProvider 
{
	private final StoreGridActivity mActivity;
	private final LayoutInflater mInflater;
	private final int mTitleIndex;
	
	private final Bitmap mDefaultCoverBitmap;
	private final Bitmap tempBitmap;
	private final FastBitmapDrawable mDefaultCover;
	
	private final String mSelection;

	/**
	 * Reused by every filtered query, with both slots set to the same pattern.
	 */
	private final String[] mArguments2 = new String[2];
	public static final String[] PROJECTION_IDS_AND_TITLE = new String[] 
	{
		"_id", 
		"IssueTitle", 
		"CoverImagePath", 
		"IssueFolderPath",
		"Price",
		"subscription"
	};

	/**
	 * Static and overwritten on every bind, so it holds the title of the last bound cell.
	 */
	public static String localBookId;
	int count = 0;
	String coverSize = "";
	/**
	 * Row count taken at construction; it is not updated when the cursor changes.
	 */
	public int totalCovers;

	/**
	 * Cover image box of 75% of main.coverWidth by 70% of main.coverHeight, so 200x300 gives
	 * 150x210.
	 */
	private int store_cover_w;
	private int store_cover_h;
	String path = "";


	public StoreBooksAdapter(StoreGridActivity activity) 
	{
		// managedQuery ties the cursor to the activity's lifecycle, and true lets the adapter
		// requery when the content changes.
		super(activity, activity.managedQuery(InAppBooksStore.Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, null, null, "_id"), true);

		Cursor c = getCursor();
		totalCovers = c.getCount();
		Log.i("c.getCount()="+c.getCount(), "test345");
		
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);

		mTitleIndex = c.getColumnIndexOrThrow("IssueTitle");

		store_cover_w=(int)(main.coverWidth*0.75);
		store_cover_h=(int)(main.coverHeight*0.70);
		
		mDefaultCoverBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.thumb_blank);
		tempBitmap = ImageUtilities.createBookCover(mDefaultCoverBitmap, main.coverWidth, main.coverHeight);
		mDefaultCover = new FastBitmapDrawable(tempBitmap);
		
		final StringBuilder selection = new StringBuilder();
		selection.append("IssueTitle");
		selection.append(" LIKE ? OR ");
		selection.append("IssueTitle");
		selection.append(" LIKE ?");
		mSelection = selection.toString();
		setFilterQueryProvider(this);
		
		path = SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/store/covers/";
	}

	FastBitmapDrawable getDefaultCover() 
	{
		return mDefaultCover;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		final View view = mInflater.inflate(R.layout.store_grid_layout, null);
		final StoreBookViewHolder holder = new StoreBookViewHolder();
		holder.title = (TextView) view.findViewById(R.id.store_Coverlabel);

		holder.coverImage = (ImageView) view.findViewById(R.id.store_coverIcon);
		ViewGroup.LayoutParams lp1 = holder.coverImage.getLayoutParams();
		lp1.width = store_cover_w;
		lp1.height = store_cover_h;

		holder.price = (TextView) view.findViewById(R.id.store_price);
		holder.buy_btn = (ImageView) view.findViewById(R.id.buy_button);
		
		view.setBackgroundResource(R.drawable.shelf_panel);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) 
	{
		final StoreBookViewHolder holder = (StoreBookViewHolder) view.getTag();

		// Indices follow PROJECTION_IDS_AND_TITLE: 1 IssueTitle, 2 CoverImagePath, 3
		// IssueFolderPath, 4 Price, 5 subscription. The title also serves as the book ID.
		String bookId = c.getString(1);
		String coverImage = c.getString(2);
		String IssueFolderPath = c.getString(3);
		String price = c.getString(4);
		String subscription = c.getString(5);
		
		// Placeholder rows get the blank cover name, so getCovers falls back to the default image.
		if(bookId.equals("Empty"))
		{
			bookId = "Empty";
			coverImage = "thumb_blank";
			IssueFolderPath = "SAMPLE0109";
			price = "";
		}

		holder.bookId = bookId;
		localBookId = bookId;
		holder.coverId = coverImage;
		holder.folderPath = IssueFolderPath;

		// Load the cover now unless the grid is flinging or covers are pending
		final StoreGridActivity activity = mActivity;
		// When loading is deferred, queryCover is set and the image view keeps whatever it showed
		// last.
		if (activity.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && !activity.isPendingCoversUpdate()) 
		{
			holder.coverImage.setImageBitmap(getCovers(coverImage, subscription));
			holder.title.setBackgroundResource(R.drawable.labelbgwood);
			holder.queryCover = false;
		}
		else
		{
			holder.queryCover = true;
		}
		
		final String b_id = bookId;
		final String store_price = price;
		final String subscript = subscription;
		
		holder.buy_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mActivity.onView(b_id, store_price, subscript);
			}
		});
		
		// Cells are recycled, so visibility is reset on each bind; otherwise a cell last used for
		// an Empty row would keep its cover and buttons hidden.
		holder.title.setVisibility(View.VISIBLE);
		holder.coverImage.setVisibility(View.VISIBLE);
		holder.price.setVisibility(View.VISIBLE);
		holder.buy_btn.setVisibility(View.VISIBLE);
		
		if(bookId.equals("Empty"))
		{
			holder.title.setBackgroundResource(R.drawable.labelbgwood_blank);
			holder.coverImage.setVisibility(View.INVISIBLE);
			holder.coverImage.setOnClickListener(null);
			holder.price.setVisibility(View.GONE);
			holder.buy_btn.setVisibility(View.GONE);
		}
		
		final CharArrayBuffer buffer = holder.buffer;
		c.copyStringToBuffer(mTitleIndex, buffer);
		final int size = buffer.sizeCopied;

		// An empty title copies zero chars, which leaves the label's text and style from its last
		// use.
		if (size != 0) 
		{
			holder.title.setPadding(5, 5, 5, 5);
			holder.title.setTextColor(Color.BLACK);
			holder.title.setTextSize(setFontSize());
			
			if(bookId.equals("Empty")){
				holder.title.setText("");
			}
			else
			{
				holder.title.setText(bookId);
			}
		}
		
		holder.price.setText("$"+price);	
	}

	/**
	 * Medium and low densities get 15; high and every other density get 13.
	 */
	private int setFontSize(){
		int dpi = mActivity.getResources().getDisplayMetrics().densityDpi;		
		int fontSize = 13;
		switch (dpi)
		{
			case DisplayMetrics.DENSITY_HIGH:
				fontSize = 13;
				break;

			case DisplayMetrics.DENSITY_MEDIUM:
				fontSize = 15;
				break;

			case DisplayMetrics.DENSITY_LOW:
				fontSize = 15;
				break;

			default:
				fontSize = 13;
				break;
		}
		return fontSize;
	}


	/**
	 * The file name depends on the row kind, all under path. With subscription Y the image name is
	 * used as is, thumb_blank becomes thumb_blank.png, and anything else, such as 1234, becomes
	 * Thumb_1234.jpg. The decoded image is redrawn at store_cover_w by store_cover_h+10 and the
	 * source is recycled. A missing file gives null, except thumb_blank, which is built from the
	 * default cover resource.
	 */
	public Bitmap getCovers(String c_img, String subscription)
	{
		String fineName;
		File file;
		if(subscription.equals("Y"))
		{
			fineName = c_img;
			file = new File(path+fineName);
		}
		else
		{
			if(c_img.equals("thumb_blank"))
			{
				fineName = c_img +".png";
				file = new File(path+fineName);
			}
			else
			{
				fineName = "Thumb_"+c_img +".jpg";
				file = new File(path+fineName);
			}
		}
		InputStream stream = null;
		Bitmap localBitmap = null;
		Bitmap tempBitmap = null;

		int bitmapWidth = store_cover_w;
		int bitmapHeight = store_cover_h+10;

		if (file.exists())
		{
			try 
			{
				stream = new FileInputStream(file);
				localBitmap = BitmapFactory.decodeStream(stream, null, null);

				tempBitmap = ImageUtilities.createBookCover(localBitmap, bitmapWidth, bitmapHeight);
				if (localBitmap != null)
					localBitmap.recycle();
			}
			catch (FileNotFoundException e)
			{
				return tempBitmap;	
			}
			finally
			{
				IOUtilities.closeStream(stream);
			}
		}		
		else
		{
			if(c_img.equals("thumb_blank"))
			{
				try 
				{
					tempBitmap = ImageUtilities.createBookCover(mDefaultCoverBitmap, bitmapWidth, bitmapHeight);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return tempBitmap;
	}
	
	/**
	 * The activity stops managing the old cursor before super replaces and closes it, so the
	 * activity does not later requery or close it.
	 */
	@Override
	public void changeCursor(Cursor cursor) 
	{
		final Cursor oldCursor = getCursor();
		if (oldCursor != null)
			mActivity.stopManagingCursor(oldCursor);
		super.changeCursor(cursor);
	}

	/**
	 * Null or empty text lists every row. Otherwise the text is wrapped as %text%, so Mar becomes
	 * %Mar%, and matched with LIKE anywhere in IssueTitle.
	 */
	@Override
	public Cursor runQuery(CharSequence constraint)
	{
		Cursor cursor;

		if (constraint == null || constraint.length() == 0)
		{
			cursor = mActivity.managedQuery(InAppBooksStore.Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, null, null, "_id");
		}
		else
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append('%').append(constraint).append('%');
			String pattern = buffer.toString();
			
			String[] arguments2 = mArguments2;
			arguments2[1] = pattern;
			arguments2[0] = pattern;

			cursor = mActivity.managedQuery(InAppBooksStore.Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, mSelection, arguments2, "_id");
		}

		return cursor;
	}
}
