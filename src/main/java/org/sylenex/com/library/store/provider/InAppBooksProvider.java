/*
 * Serves read-only queries over the StoreForCovers table through the Android content resolver. A
 * static UriMatcher accepts only the collection URI built from InAppBooksStore.AUTHORITY. On the
 * first query, query opens a shared SQLiteDatabase through SylenexApplication.openDatabase,
 * reopening it if it was closed. It then runs the caller's projection, selection and sort through
 * an SQLiteQueryBuilder and registers the request URI for change notifications. Insert, delete and
 * update always throw, so this provider never changes the table.
 */
package org.sylenex.com.library.store.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.sylenex.com.library.SylenexApplication;

/**
 * Read-only provider over the store table StoreForCovers, which DownloadStoreData fills. The
 * connection is opened at the first query (the database may not exist when the provider is
 * created) and kept for the cursors handed out.
 */
public class InAppBooksProvider extends ContentProvider {

	/**
	 * Match code for the whole-table URI. Any unregistered URI matches NO_MATCH (-1) and is
	 * rejected with IllegalArgumentException.
	 */
	private static final int OFFERS = 1;
	private static final UriMatcher URI_MATCHER;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(InAppBooksStore.AUTHORITY, "StoreForCovers", OFFERS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (URI_MATCHER.match(uri) != OFFERS)
			throw new IllegalArgumentException("Unknown URI " + uri);

		// The lock stops two concurrent first queries from both opening a connection. The handle
		// is replaced if it has been closed since it was opened.
		synchronized (this) {
			if (db == null || !db.isOpen())
				db = SylenexApplication.openDatabase();
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("StoreForCovers");
		// groupBy and having are null, so the selection arguments bind into the WHERE clause only
		// and rows come back ungrouped.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// With the request URI registered, a notifyChange on that URI reaches this cursor's
		// observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		if (URI_MATCHER.match(uri) != OFFERS)
			throw new IllegalArgumentException("Unknown URI " + uri);
		// Returns a directory type because the only URI served stands for the whole table, not a
		// single row.
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.org.sylenex.provider.StoreForCovers";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The store is read-only: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The store is read-only: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The store is read-only: " + uri);
	}
}
