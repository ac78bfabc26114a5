/*
 * Feeds a grid of book covers from the books content provider, newest issue first, and lets the
 * grid be filtered by title. The constructor runs the query, scales the blank default cover and
 * builds the LIKE selection. newView inflates each cell and stores its views in a BookViewHolder
 * tag. bindView then fills that holder from the current cursor row, loading the cover through
 * getCovers unless the activity is flinging or has a cover update pending. Filtering goes through
 * runQuery, and changeCursor hands a new cursor to the adapter after the activity stops managing
 * the old one.
 */
package org.sylenex.com.library.activity;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.melrodex.ui.viewer.views.SearchControls;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.provider.BooksStore;

public class BooksAdapter extends CursorAdapter implements FilterQueryProvider {
	private SylenexGridActivity mActivity;
	private LayoutInflater mInflater;
	private FastBitmapDrawable mDefaultCover;
	
	private String mSelection;
	/**
	 * Holds the two LIKE arguments for mSelection; the same array is reused and overwritten by
	 * each runQuery call.
	 */
	private String[] mArguments2 = new String[2];
	
	private int mTitleIndex;
	int count = 0;
	String coverSize = "";
	private Bitmap tempBitmap;
	private Bitmap mDefaultCoverBitmap;
	/**
	 * Static and reassigned during bindView, so it holds the title of the row bound most recently.
	 */
	public static String localBookId;
	
	
	/**
	 * bindView reads these columns by position (1 title, 2 cover name, 3 folder path, 4 download
	 * flag, 5 page count), so reordering this array changes what each cell shows.
	 */
	public static final String[] PROJECTION_IDS_AND_TITLE = new String[] {
        "_id",
        "IssueTitle", 
        "CoverImagePath",
		"IssueFolderPath",
		"Isdownloaded",
		"NumberOfPages"
    };
	 
	public int totalCovers;
	SylenexGridActivity act;
	int extraCover;
	/**
	 * Runs a managed query over all books, newest IssueDate first, with auto-requery on; failures
	 * in the body are logged and swallowed, leaving later fields unset.
	 */
	public BooksAdapter(SylenexGridActivity activity) {
		  super(activity,activity.managedQuery(BooksStore.Book.CONTENT_URI,PROJECTION_IDS_AND_TITLE,null,null,"IssueDate desc"),true);
		  try
		     {
			  
			  act=activity;
		
			  main.CommonFunctions.CatchLog("Step 31 - BooksAdapter -  Getting Books data", null);	
		      
		       Cursor c =getCursor();
		      
		       // 1 when the book count is odd, 0 when even; for 7 books extraCover is 1 and
		       // totalCovers 7.
		       extraCover = c.getCount() % 2;
		       totalCovers = c.getCount();
		       main.CommonFunctions.CatchLog("Step 32 - BooksAdapter - Total Covers ="+totalCovers, null);	
			
		       mActivity = activity;
			   mInflater = LayoutInflater.from(activity); 
			   
			   mTitleIndex = c.getColumnIndexOrThrow("IssueTitle"); 
			   
			  // cache default cover
			   mDefaultCoverBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.thumb_blank);
	           // Scaled once here to the grid's cover size, so the default drawable is built once
	           // rather than per cell.
	           tempBitmap=ImageUtilities.createBookCover(mDefaultCoverBitmap, main.coverWidth, main.coverHeight );
	           mDefaultCover = new FastBitmapDrawable(tempBitmap);	
			
			   // Builds "IssueTitle LIKE ? OR IssueTitle LIKE ?"; runQuery fills both placeholders
			   // with the same pattern.
			   StringBuilder where = new StringBuilder();
			   where.append("IssueTitle");
			   where.append(" LIKE ? OR ");
			   where.append("IssueTitle");
			   where.append(" LIKE ?");
				mSelection = where.toString();
				// Registers this adapter as its own filter, so filter requests end up in runQuery.
				setFilterQueryProvider(this);
		     }
		   catch (Exception e) {
			   main.CommonFunctions.CatchLog("BooksAdapter - error in books Adpter==", e);
		       }
		 
		 }

		FastBitmapDrawable getDefaultCover() {
		  return mDefaultCover;
		 }
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		 View view =null;
		   try
		      {
		           view = mInflater.inflate(R.layout.grid_layout, null);
			   
			   BookViewHolder holder = new BookViewHolder();
			   holder.title = (TextView) view.findViewById(R.id.Coverlabel);
			   holder.coverImage = (ImageView) view.findViewById(R.id.coverIcon);
			   // The cover view is sized from the shared main dimensions: full cover width, and
			   // cover height less heightDiff.
			   holder.coverImage.getLayoutParams().width = main.coverWidth;
			   holder.coverImage.getLayoutParams().height = main.coverHeight-main.heightDiff;
			   holder.noOfPages = (TextView) view.findViewById(R.id.pages);
			   holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
			   view.setBackgroundResource(R.drawable.shelf_panel);
			   
			   // A tap on the cell closes the search keyboard, if the search field exists, and all
			   // open lists; errors are only printed.
			   view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						
						Log.i("grid", "clicked");
						try
						{
							if(SearchControls.m_edit!=null){
								CommonFunctions.hideSearchKeyboard(SearchControls.m_edit);
								
						      }
							SylenexGridActivity.hideAllLists();
								
									// hide the keyboard and close any open lists
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
					}
				});
			  
			   // The holder tag is what bindView reads back; on any failure above, newView returns
			   // null instead of a partly built view.
			   view.setTag(holder);
		
	
		      } catch (Exception e) {
			   main.CommonFunctions.CatchLog("BooksAdapter - error in newView==", e);
			   view = null;
		      }
		
		
		  return view;
		}

		@Override //binds each grid cell with the book data from the cursor
		public void bindView(View view, Context context, Cursor cursor) {
		 
			try
		      {
		    String coverImage;
		    String IssueFolderPath;
		    int IsDwonloaded;
		    
			BookViewHolder holder = (BookViewHolder) view.getTag();
			// Column 1 is IssueTitle, so bookId holds the title, which is also what the label and
			// the click handler receive.
			String bookId=cursor.getString(1);
			coverImage = cursor.getString(2);
			IssueFolderPath=cursor.getString(3);
			// A row titled "Empty" is drawn with the thumb_blank cover and a fixed folder path;
			// later steps blank its label and hide its page count and download icon.
			if(bookId.equals("Empty")){
				bookId="Empty";
				coverImage="thumb_blank";
				IssueFolderPath="IEEESM0109";
			}
			
			// Column 4 must be numeric text; anything else throws NumberFormatException, which the
			// outer catch logs, leaving the rest of this cell unbound.
			IsDwonloaded = Integer.parseInt(cursor.getString(4));
			holder.bookId = bookId;
			localBookId=bookId;
			holder.coverId = coverImage;
			holder.folderPath=IssueFolderPath;
			holder.IsDownladed = IsDwonloaded;
			holder.pages = cursor.getString(5);
			
			 SylenexGridActivity activity = mActivity;
             // Covers are decoded only when the grid is not flinging and no cover update is
             // pending; otherwise queryCover marks the holder so its cover can be loaded later,
             // and the recycled view keeps its previous image meanwhile.
             if (activity.getScrollState() != OnScrollListener.SCROLL_STATE_FLING && !activity.isPendingCoversUpdate()) {
                     holder.coverImage.setImageBitmap(getCovers(coverImage)) ;
                     holder.title.setBackgroundResource(R.drawable.labelbgwood);
                     holder.noOfPages.setText("Pages " + cursor.getString(5));
                     holder.queryCover = false;
                 } else {
                     holder.queryCover = true;
                 }
			 
			 // Captured as finals, as the anonymous listener requires, so each cover click opens
			 // this row's folder, cover and title.
			 final String mIssueFolderPath=IssueFolderPath;
			 final String mCoverImage=coverImage;
			 final String b_id=bookId;
			 
			 holder.coverImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				 			mActivity.onView(mIssueFolderPath,mCoverImage,b_id);
					}
				});
			
			 // Visibility is reset on every bind because views are recycled; a view last used for
			 // an "Empty" row would otherwise keep its icons hidden.
			 holder.noOfPages.setVisibility(View.VISIBLE);
			 holder.downloadIcon.setVisibility(View.VISIBLE);
			 
			if(bookId.equals("Empty")){
	        	holder.title.setBackgroundResource(R.drawable.labelbgwood_blank);
	        	holder.noOfPages.setVisibility(View.GONE);
	        	holder.downloadIcon.setVisibility(View.GONE);
	        	
	        	// Replaces the open-book listener set above, so tapping a blank cover only hides
	        	// the keyboard and lists.
	        	holder.coverImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CommonFunctions.hideSoftKeyboard(mActivity);
						SylenexGridActivity.hideAllLists();
					}
				});
			}
			
			CharArrayBuffer buffer = holder.buffer;
			// The title is copied into the holder's buffer only to test its length; when it is
			// empty the label keeps its previous text and colour.
			cursor.copyStringToBuffer(mTitleIndex, buffer);
			
			int size = buffer.sizeCopied;
			if (size != 0) 
			{
				holder.title.setPadding(5, 5, 5, 5);
				// Downloaded books (flag 1) get white text and no download icon; any other value
				// keeps the icon and uses black text.
				if (holder.IsDownladed == 1) 
				{
					holder.title.setTextColor(Color.WHITE);
					holder.downloadIcon.setVisibility(View.GONE);
				}
				else
					holder.title.setTextColor(Color.BLACK);
					
				if(bookId.equals("Empty"))
				holder.title.setText("");
				else
				 holder.title.setText(bookId);
				
					
			}
		       } catch (Exception e) {
			   main.CommonFunctions.CatchLog("BooksAdapter - error in bindView==", e);
		       }
		}	
		/**
		 * Returns a cover bitmap scaled to main.coverWidth by main.coverHeight, or null when no
		 * source image is found or decoding fails.
		 */
		public Bitmap getCovers(String c_img){
			
			 Bitmap bitmap_cover=null;
					 String c_image;
					 Bitmap resize_bitmap=null;

					String src_img=c_img;
					
					
					  // Outside the testing framework the name maps to a file: "thumb_blank"
					  // becomes "thumb_blank.png", any other name such as "ABC" becomes
					  // "Thumb_ABC.jpg", looked up in the publication's covers folder.
					  if (SylenexApplication.isTestingFramework.equals("no"))
					   {
						  if(src_img.equals("thumb_blank"))
						  {
							  c_image=src_img+".png";
							  
						  }
						  else
				    		  c_image="Thumb_"+src_img+".jpg";
						  
						  // getCorrectPath receives the same relative cover path under both the
						  // old and the current installation path.
						  String coverPath = CommonFunctions.getCorrectPath(
					    		  SylenexApplication.old_installationPath+"/"+SylenexApplication.pub_id+"/covers/"+c_image,
					    		  SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/covers/"+c_image,"test");
						  File coverFile = new File(coverPath);
					   
					    if(coverFile.exists())
					       {
					        InputStream cover_bmp = null;
					        try {
					        cover_bmp = new FileInputStream(coverFile);
					        } catch (FileNotFoundException e) {
					        e.printStackTrace();
					        }
					        
					       	   bitmap_cover = BitmapFactory.decodeStream(cover_bmp,null, null);
				       	   IOUtilities.closeStream(cover_bmp);

					      }
						 
					   }
					  else
						{
						  // Under the testing framework no file is read: the blank name yields no
						  // bitmap and any other name the bundled unknown_cover image.
						  if(src_img.equals("thumb_blank"))
						   {
						    bitmap_cover=null;
						   }
						  else
						    {
							  bitmap_cover = BitmapFactory.decodeResource(act.getResources(), R.drawable.unknown_cover);

						    }
						 }
						 
						if(bitmap_cover!=null)
						{
							InputStream bitmap_cover_tmp=null;
							try
							{
									
						 
								int height =bitmap_cover.getHeight();
				    			int width = bitmap_cover.getWidth();
								 
									int r_w;
									 	
									 if(width>=main.coverWidth){
										 r_w=main.coverWidth;
										             }
									 else
										 r_w=bitmap_cover.getWidth();
										
									 int r_h;
									 if(height>=main.coverHeight){
										 r_h=main.coverHeight;
									 }
									 else{
										 r_h=bitmap_cover.getHeight();
									 
									 }
									 
									 // createBookCover produces the sized copy, after which the
									 // decoded original is recycled to free its pixels; on an
									 // exception the method returns whatever was built so far,
									 // possibly null.
									 resize_bitmap=ImageUtilities.createBookCover(bitmap_cover, main.coverWidth, main.coverHeight );	
									
									 
									 bitmap_cover.recycle();
								  
								 
							}
							catch (Exception e) {
								 return resize_bitmap;
							
							} 
							finally{
								  IOUtilities.closeStream(bitmap_cover_tmp);
								
									
							 		}
								
								
						 }
					  return resize_bitmap;
		 }
		
		@Override
		 public void changeCursor(Cursor cursor) {
		  // The old cursor is released from the activity's management first because
		  // CursorAdapter.changeCursor closes it, and a managed cursor would otherwise still be
		  // requeried or closed by the activity lifecycle.
		  Cursor old = getCursor();
		  if (old != null) {
				  mActivity.stopManagingCursor(old);
			  }
			  
		  super.changeCursor(cursor);
		}
		
		/*
		 * Generates a cursor of the searched string
		 * This function is called when user is searching for the book
		 */
		@Override
		public Cursor runQuery(CharSequence constraint) {
			Cursor cursor;
			// A null or empty constraint returns the full list, with the same projection and order
			// as the constructor's query.
			if (constraint == null || constraint.length() == 0) {
				cursor = mActivity.managedQuery(BooksStore.Book.CONTENT_URI,
				                PROJECTION_IDS_AND_TITLE, null, null, "IssueDate desc");
			} else {
				StringBuilder buffer = new StringBuilder(); //create a string buffer 
				buffer.append('%'); //Appending % in the beginning
				buffer.append(constraint); //appending the string be searched for
				buffer.append('%'); //Appending % at the end
				final String argument = buffer.toString(); //converting the string 
				// Both placeholders get the same pattern, so a search for "ocean" becomes
				// "%ocean%" and matches titles containing it anywhere, newest IssueDate first.
				mArguments2[1] =  argument;
				mArguments2[0] = mArguments2[1];
				cursor = mActivity.managedQuery(BooksStore.Book.CONTENT_URI,
						PROJECTION_IDS_AND_TITLE, mSelection, mArguments2, "IssueDate desc");
			}
			return cursor;
		}
}
