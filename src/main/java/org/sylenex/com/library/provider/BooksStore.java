/*
 * Defines the content URI and column names that clients use to read the library's issues through
 * BooksProvider. The URI joins the application's content authority to the Qmag path.
 */
package org.sylenex.com.library.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import org.sylenex.com.library.SylenexApplication;

/**
 * Contract of BooksProvider: the library's issues (table IssueInfo).
 */
public final class BooksStore {

	/**
	 * Implementing BaseColumns adds the standard _ID and _COUNT column names beside the ones
	 * declared here.
	 */
	public static final class Book implements BaseColumns {
		// "Qmag" is the path BooksProvider matches for the list of issues.
		public static final Uri CONTENT_URI = Uri.parse("content://" + SylenexApplication.content_authority + "/Qmag");

		public static final String ISSUE_TITLE = "IssueTitle";
		public static final String COVER_IMAGE_PATH = "CoverImagePath";
		public static final String ISSUE_FOLDER_PATH = "IssueFolderPath";
		public static final String IS_DOWNLOADED = "Isdownloaded";
		public static final String NUMBER_OF_PAGES = "NumberOfPages";
		public static final String ISSUE_DATE = "IssueDate";
	}
}
