/*
 * Binds the account rows held by AccountList to list items inflated from the account_item layout,
 * reusing a recycled row's views through a ViewHolder stored as the view's tag. While rendering,
 * it records each row's consumer ID in the shared static consumerIds array, which
 * AccountList.onItemClick later reads by position, so an ID exists only for rows that have been
 * drawn.
 */
package org.sylenex.com.library.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Vector;

import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class AccountAdapter extends BaseAdapter{
	
	/** Public non-final variable for progressbar status. */
	public int mProgressStatus = 0;
	public int count = 0;
	/** Public non-final variable for progressbar. */
	public ProgressBar mProgress;
	private Activity activity;
	private Vector<AccountList.AccountHolder> data;
	private static LayoutInflater inflater=null;
	/**
	 * Indexed by list position, written in getView and read by AccountList. Action rows such as
	 * ADD Account record 0.
	 */
	public static int[] consumerIds = new int[100]; 
	SylenexGridActivity mShelvesActivity;
	ViewHolder mHolder;
	
	/**
	 * Constructor for this adapter.
	 * @param a get Activity.
	 * @param d get array data.
	 */
	public AccountAdapter(Activity a, Vector<AccountList.AccountHolder> d) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AccountHolder. AccountList.onItemClick reads the
		// holder from its own data vector by position instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi =convertView;
		
		final AccountList.AccountHolder rd = data.get(position);
            ViewHolder holder;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.account_item, null); 
                holder = new ViewHolder();
                holder.acc_title=(TextView)vi.findViewById(R.id.acc_title);
                holder.detailText=(TextView)vi.findViewById(R.id.DetailText);
                holder.right_arrow=(ImageView)vi.findViewById(R.id.right_arrow);
                vi.setTag(holder);
                vi.setBackgroundResource(R.drawable.white_rounded_background);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            holder.acc_title.setTextColor(Color.BLACK);
            holder.acc_title.setTextSize(SylenexGridActivity.accountList.setFontSize());
			holder.acc_title.setText(rd.u_name);
			consumerIds[position]=rd.consumerID;
			holder.detailText.setTextColor(Color.GRAY);
			holder.detailText.setText(rd.detailTxt);
			
			 // Hidden first because a recycled row may still show the arrow from an action row.
			 // Only the two action rows turn it back on.
			 holder.right_arrow.setVisibility(View.GONE);
			 if(holder.acc_title.getText().equals("ADD Account") || holder.acc_title.getText().equals("Change Primary Account")){
				 holder.right_arrow.setVisibility(View.VISIBLE);
			 }
			 // getAccounts sorts the primary account first, so row 0's detail text is replaced
			 // with the primary label.
			 if(position==0){
				 holder.detailText.setText("primary account");
			 }
		return vi;
	}
    
    public static class ViewHolder { 
        public TextView acc_title;
        public ImageView right_arrow;
        public TextView detailText;
    }
}
