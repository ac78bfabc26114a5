/*
 * Holds the authority, content URI and column names that InAppBooksProvider and its clients share
 * for the store's offers.
 */
package org.sylenex.com.library.store.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of InAppBooksProvider: the store's offers (table StoreForCovers).
 */
public final class InAppBooksStore {

	/**
	 * Builds CONTENT_URI and also registers the provider's UriMatcher, so the two always agree.
	 */
	public static final String AUTHORITY = "org.sylenex.com.library.store.provider.InAppBooksProvider";

	public static final class Book implements BaseColumns {
		/**
		 * StoreForCovers is the only path the provider matches. Any other path throws
		 * IllegalArgumentException.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/StoreForCovers");

		public static final String ISSUE_TITLE = "IssueTitle";
		public static final String COVER_IMAGE_PATH = "CoverImagePath";
		public static final String ISSUE_FOLDER_PATH = "IssueFolderPath";
		public static final String PRICE = "Price";
		public static final String SUBSCRIPTION = "subscription";
	}
}
