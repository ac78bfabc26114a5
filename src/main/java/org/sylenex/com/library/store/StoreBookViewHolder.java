/*
 * Holds one store grid cell's views and row values; newView attaches it with setTag and bindView
 * reuses it.
 */
package org.sylenex.com.library.store;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.TextView;

class StoreBookViewHolder 
{
	TextView title;
	TextView dummyTitle;
	TextView price;
	ImageView coverImage;
	ImageView buy_btn;
	final CharArrayBuffer buffer = new CharArrayBuffer(64);
	String bookId;
	String coverId;
	boolean queryCover;
	String folderPath;
	String pages;
	String sortTitle;
}
