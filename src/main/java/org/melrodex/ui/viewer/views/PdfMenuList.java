/*
 * Builds a hidden popup menu for the viewer: a right-aligned frame holding an arrow, a header
 * image, a white ListView of six labels and a footer image. All of it sits inside the static
 * menulayout that the toolbar's menu button toggles. Tapping an item hides the menu and repeats
 * the matching toolbar action, calling PageViewToolbarControls, ViewEffects and the other popups'
 * static layouts. The nested menuAdapter serves the labels from the static data array, and
 * onItemClick dispatches by comparing the label at the tapped position, so labels and branches
 * must match.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.R;

public class PdfMenuList extends LinearLayout implements AdapterView.OnItemClickListener{
	
	public ViewerActivity mActivity;
	/**
	 * Static so other classes can toggle it; each new PdfMenuList replaces it, and createMenuList
	 * fills it and then hides it.
	 */
	public static RelativeLayout menulayout;
	
	RelativeLayout.LayoutParams menulayout_params;
	
	ListView menuList;
	TextView listTitle;
	public static menuAdapter adapter;
	
	public static boolean download = true;
	public static EditText ed;
	
	/**
	 * The order fixes the list positions. onItemClick matches these exact strings, so a label
	 * without a matching branch only closes the menu when tapped.
	 */
	private static String[] data = {"Library","Thumbnail","Bookmark","Contents","Search","Share"};

	public static int downloads = 0;
	
	 String prevSearchText;
	BookmarkList bookmarklist;
	
	/**
	 * Creates the popup menu for the given viewer activity.
	 * @param c the context
	 * @param sh the viewer activity
	 */
	public PdfMenuList(Context c,ViewerActivity sh){
		
		super(c);
		mActivity=sh;
		
		// menulayout must exist before createMenuList runs, since that method adds the frame into
		// it.
		menulayout=new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams menulayout_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		menulayout.setLayoutParams(menulayout_params);
		menulayout.setPadding(0, 0, 10, 0);
		menulayout.setBackgroundColor(Color.TRANSPARENT);
	createMenuList();
	}
	
	/**
	 * This method is used to create the menu items in the top tool bar
	 * and if any item is selected then it displays its corresponding option 
	 * that is available for pdf.
	 */
	public void createMenuList()
	{
		
		RelativeLayout menulayout2=new RelativeLayout(mActivity);
		// The frame is popupWidth wide and hugs the right edge, below the right-aligned menu
		// button.
		RelativeLayout.LayoutParams menulayout2_params=new RelativeLayout.LayoutParams(ViewerActivity.popupWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		
		menulayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		menulayout2.setLayoutParams(menulayout2_params);
		menulayout.addView(menulayout2, menulayout2_params);
		
		
		RelativeLayout.LayoutParams arrowUp_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// A left margin of popupWidth-50 puts the arrow 50 pixels short of the frame's right end;
		// with popupWidth 300 it starts at x 250, and the top margin is 40.
		arrowUp_params.setMargins(ViewerActivity.popupWidth-50, 40, 0, 0);
		ImageView up=new ImageView(mActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		menulayout2.addView(up);
		// IDs 19, 20 and 21 stack the arrow, header, list and footer vertically through BELOW
		// rules, so each ID must be set before the next view's rule is resolved at layout time.
		up.setId(19);
		
		ImageView header=new ImageView(mActivity);
		RelativeLayout.LayoutParams header_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW,19);
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		menulayout2.addView(header);
		header.setId(20);
		
		// The list is popupHeight minus 30 tall, and its 10-pixel left margin lines up with the
		// header and footer.
		RelativeLayout.LayoutParams menuList_params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,ViewerActivity.popupHeight-30);
		menuList_params.setMargins(10, 0, 0, 0);
		menuList_params.addRule(RelativeLayout.BELOW,20);
		
		menuList=new ListView(mActivity);
		menuList.setLayoutParams(menuList_params);
		menuList.setCacheColorHint(Color.TRANSPARENT);
		menuList.setBackgroundColor(Color.WHITE);
		adapter=new menuAdapter(mActivity);
		menuList.setAdapter(adapter);
		
		menulayout2.addView(menuList,menuList_params);
		menuList.setId(21);
		
		ImageView footer=new ImageView(mActivity);
		RelativeLayout.LayoutParams footer_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW,21);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		menulayout2.addView(footer,footer_params);

		addView(menulayout);
		// The menu starts hidden; it is shown only by toggles elsewhere.
		menulayout.setVisibility(View.GONE);
		
		menuList.setOnItemClickListener(this);
		
		
	}

	/**
	 * Hides the menu first, then acts on the tapped label. Library and Contents both run
	 * hideAllPopups, and Library closes through the toolbar's static viewerActivity, so a
	 * PageViewToolbarControls must already exist. Contents skips the HTML popup handling done by
	 * the toolbar's contents button. Share hides only the thumbnails and the search bar.
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View v, int pos, long arg3) {
     
		menulayout.setVisibility(View.GONE);
		if(data[pos].equals("Library")){
			PageViewToolbarControls.hideAllPopups();
			PageViewToolbarControls.viewerActivity.getController().closePdfActivity();
		}

		else if(data[pos].equals("Thumbnail")){
			SearchControls.s_control.hideKeyBoard();
			ViewEffects.hideWithoutAnimation(ShareList.menulayout);
			ViewEffects.toggleControls(ThumbControl.mainlayout);
		}else if(data[pos].equals("Bookmark")){
			SearchControls.s_control.hideKeyBoard();
			ViewEffects.toggleControlsWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			ViewEffects.hideWithoutAnimation(ShareList.menulayout);
		}else if(data[pos].equals("Search")){
			ViewEffects.toggleControlsWithoutAnimation(SearchControls.s_control);
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
			ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
			ViewEffects.hideWithoutAnimation(ShareList.menulayout);
			if (SearchControls.s_control.getVisibility() == View.GONE) {
				SearchControls.s_control.hideKeyBoard();
			}
		}else if(data[pos].equals("Contents")){
			PageViewToolbarControls.hideAllPopups();
			PageViewToolbarControls.getContentPage();
		}else if(data[pos].equals("Share")){
			ViewEffects.toggleControlsWithoutAnimation(ShareList.menulayout);
			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);
		}
		
	}
/**
 * Serves the labels in data order and reports 0 as every item ID. Rows are inflated from
 * year_adapter and reused through a ViewHolder tag, so findViewById runs once per row view.
 */
public static class menuAdapter extends BaseAdapter {
    
	private LayoutInflater mInflater;
    private Context context;
    public menuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }
	
    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return data[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.year_adapter, null);
            holder = new ViewHolder();
            holder.textLine = (TextView) convertView.findViewById(R.id.textLine);
        
            convertView.setTag(holder);
       
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
                // A reused row has its text replaced here on every bind, so it never shows a stale
                // label.
                holder.textLine.setText(data[position]);
    
            return convertView;
    }
    static class ViewHolder {
        TextView textLine;
        
    }

	}
}
