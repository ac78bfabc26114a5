/*
 * Builds one list row per queued issue download, showing a cover thumbnail, a status line, a
 * progress bar and, once finished, view and remove buttons. Each call to getView reads the cover
 * from disk, or a bundled placeholder in testing mode, and scales it to 100×120. It then sets the
 * row's widgets from the entry's flags. Row widgets are reused through a ViewHolder kept in the
 * view's tag. Each newly inflated holder is also added to a static vector that is passed to
 * DownloadListActivity.down and stored through setCurrDownload.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import java.util.Queue;
import java.util.Vector;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DownloadAdapter extends BaseAdapter
{
	private Activity activity;
	private Vector<SylenexGridActivity.QueueHolder> data;
	/**
	 * Static, so all adapter instances share it; each constructor call replaces it with an
	 * inflater from the newest activity.
	 */
	private static LayoutInflater inflater=null;
    ViewHolder mHolder;
    public ProgressBar mProgress;
    public int mProgressStatus = 0;
    public  Queue<SylenexGridActivity.QueueHolder> mPhotosQueue;
    SylenexGridActivity mShelvesActivity;
    public int count = 0;
    /**
     * Reset to an empty vector by each constructor, then grown by one holder per inflated row.
     * That follows how many views the list creates, not how many entries it shows.
     */
    public static Vector<ViewHolder> Qholder ;
    public static ViewHolder[] objArr;
    
    
    public DownloadAdapter(Activity a, Vector<SylenexGridActivity.QueueHolder> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Qholder = new Vector<ViewHolder>();
        
       }
    
     

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position rather than the QueueHolder, so callers must index data
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Every row field is set again on each call, because a recycled view still carries the
     * widgets' state from whichever entry it showed before.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	final ViewHolder holder;
        final SylenexGridActivity.QueueHolder qHolder = data.get(position);
        
        
        Bitmap bookCover = null;
        Bitmap smallCover = null;
        
        int width;
        int height;
        
        File thumbPlacer;
        InputStream stream;
        // Only the exact string "yes" selects the bundled unknown_cover image; any other value
        // reads the thumbnail file.
        if(SylenexApplication.isTestingFramework.equals("yes"))
        {
        	   bookCover = BitmapFactory.decodeResource(activity.getResources(),R.drawable.unknown_cover);
        }
        else
        {
        	// getCorrectPath is given two Thumb_<id>.jpg paths, one under the old installation
        	// path and one under installationPath/pub_id, plus a third argument, and its result is
        	// the file that is opened.
        	final String thumbPath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/covers/"+"Thumb_" + qHolder.mIssueThumbId + ".jpg", SylenexApplication.installationPath + "/" +SylenexApplication.pub_id+"/covers/"+"Thumb_" + qHolder.mIssueThumbId + ".jpg","testpath");
        	thumbPlacer = null;
            stream = null;
            
            thumbPlacer = new File(thumbPath);
        
            // If the file is absent or cannot be opened, bookCover stays null and the row's image
            // is cleared further down.
            if (thumbPlacer.exists()) 
            {
                try 
                {
                	stream = new FileInputStream(thumbPlacer);
                	bookCover = BitmapFactory.decodeStream(stream, null, null);
                	
                } 
                catch (FileNotFoundException e) 
                {
                    bookCover = null;
                }
                finally 
                {
                    // Runs in every case, including when the FileInputStream constructor threw and
                    // stream is still null.
                    IOUtilities.closeStream(stream);
                } 
            }
        
        }
      // A null cover leaves smallCover null; setImageBitmap(null) then removes any bitmap a
      // recycled row still shows.
      if (bookCover != null) 
      {
    	  width = 100;
          height = 120;
          smallCover = ImageUtilities.createBookCover(bookCover,width,height);
      }

        if (convertView == null)
        {
        	vi = inflater.inflate(R.layout.download_item, null);
        	
        	holder=new ViewHolder();
            holder.text=(TextView)vi.findViewById(R.id.text);;
            holder.image=(ImageView)vi.findViewById(R.id.image);
            holder.progressbar=(ProgressBar)vi.findViewById(R.id.progress_bar);
            holder.fileSize=(TextView)vi.findViewById(R.id.fileSize);
            holder.view = (ImageView)vi.findViewById(R.id.view);
            holder.remove = (ImageView)vi.findViewById(R.id.remove);
            vi.setTag(holder);
            
            // Added only when a row is first inflated, so a recycled view never appears twice in
            // the vector.
            Qholder.add(holder);
            
          
            DownloadListActivity.down.Qholder = Qholder;
            DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
            Log.i("Qhoder new ",""+ Qholder.size());
            // Counts inflations over this adapter's lifetime; nothing here resets it.
            count++;
        }
        else
            holder=(ViewHolder)vi.getTag();
        if(SylenexGridActivity.currentScreenWidth < 600)
        	 holder.text.setTextSize(12);
        
        if(qHolder.mComplete == true)
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nDownload Complete.");
        	holder.progressbar.setProgress(100);
        	holder.progressbar.setVisibility(View.INVISIBLE);
        	holder.view.setVisibility(View.VISIBLE);
        	holder.remove.setVisibility(View.VISIBLE);
        	
        	// The listeners capture this position, and a recycled view gets new listeners the next
        	// time it shows a finished entry.
        	final int pos = position;
        	holder.view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				
				public void onClick(View v) {
					SylenexGridActivity.downloadList.ItemClicked(pos);
					
				}
			});
        	
        	holder.remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				
				public void onClick(View v) {
					SylenexGridActivity.downloadList.updateData(pos);
					SylenexGridActivity.downloadList.updateListTitle();
				}
			});
        }
        else
        {
        	// A recycled row of a finished issue must not keep its buttons.
        	holder.view.setVisibility(View.GONE);
        	holder.remove.setVisibility(View.GONE);
        }
        
        // The size field is hidden and emptied first; only the active, incomplete state shows it
        // and sets its text again.
        holder.fileSize.setVisibility(View.GONE);
    	holder.fileSize.setText("");
        
        // The status checks that follow all run in order, so the last matching one sets the final
        // text. For example, mInternetError and mServerError both true end with the server message
        // and the progress bar set to GONE.
        if((qHolder.mIsActive == true)&&(qHolder.mComplete == false))
        {
        	
        	holder.text.setText(qHolder.mIssueTitle + "\nPages are downloading.");
        	holder.progressbar.setVisibility(View.VISIBLE);
        	// DownloadPdf.fileSize is a static value, so every active row shows the same size.
        	holder.fileSize.setText(DownloadPdf.fileSize+"MB");
        	holder.fileSize.setVisibility(View.VISIBLE);
        }
        
        if((qHolder.mIsActive == false) && (qHolder.mComplete == false)  )
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nIn Queue.");
        	holder.progressbar.setVisibility(View.INVISIBLE);
        	
        }
        	
        // The error flags are checked after the queue states on purpose, so an error message
        // replaces "Pages are downloading." or "In Queue."
        if(qHolder.mInternetError == true)
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nInternet connection lost.\nClick to Try again.");
        	holder.progressbar.setVisibility(View.VISIBLE);
        }
        
        if((qHolder.mZipError == true) || (qHolder.mParseError == true))
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nPdf file corrupt. please try after some time" + "\nclick to delete from list.");
        	holder.progressbar.setVisibility(View.GONE);
        }
        if(qHolder.mMemoryError == true)
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nLow Memory.\nDelete some data and Try again.");
        	holder.progressbar.setVisibility(View.GONE);
        }
        if(qHolder.mError == true)
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nError.\nTry again Later.");
        	holder.progressbar.setVisibility(View.VISIBLE);
        }
        if(qHolder.mServerError == true)
        {
        	holder.text.setText(qHolder.mIssueTitle + "\nServer not responding. please try after some time" + "\nclick to delete from list.");
        	holder.progressbar.setVisibility(View.GONE);
        }
        
        holder.image.setImageBitmap(smallCover);
       
        // Only the maximum is set here; the bar's progress value is set to 100 for completed
        // entries and is not changed for other rows in this method.
        holder.progressbar.setMax(100); 
    	
          
        return vi;
    }
   
      
    /**
     * Caches the six child views of one download_item row, so findViewById runs only when a row is
     * first inflated.
     */
    public static class ViewHolder{
    	public TextView text;
    	public ImageView image;
    	public ProgressBar progressbar;
        public TextView fileSize;
        public ImageView view;
        public ImageView remove;
    }
   
}
