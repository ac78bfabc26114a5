/*
 * Holds data only, with no behaviour. updateBookCovers reads coverId, bookId and pages from it and
 * clears queryCover once the cover is set.
 */
package org.sylenex.com.library.activity;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views and data of one shelf cell, kept as the cell's tag by BooksAdapter.
 */
class BookViewHolder {
	TextView title;
	ImageView coverImage;
	TextView noOfPages;
	ImageView downloadIcon;
	final CharArrayBuffer buffer = new CharArrayBuffer(64);
	String bookId;
	String coverId;
	String folderPath;
	int IsDownladed;
	String pages;
	boolean queryCover;
}
