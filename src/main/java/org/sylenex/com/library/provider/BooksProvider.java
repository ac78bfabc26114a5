/*
 * Serves rows of the IssueInfo table to the cover grid and pads them with placeholder rows titled
 * 'Empty' so that the grid's rows end up full. The static matcher sends the Qmag path to the whole
 * table and Qmag/<number> to one row, and query, insert and delete branch on that code. query
 * first counts the matching issue folders, works out the placeholder count and the row limit from
 * the grid's column and row counts, keeps them in instance fields, and then runs the final select.
 * Reads use the application's shared database handle, while insert and delete use the helper built
 * in onCreate.
 */
package org.sylenex.com.library.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class BooksProvider extends ContentProvider {
	private static final String DATABASE_NAME = SylenexApplication.db_Path;
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both values are read from the application class once, when this class loads, so the matcher
	 * registrations below use whatever authority was set at that moment.
	 */
	private static String AUTHORITY = SylenexApplication.content_authority;
	private static String URIPKGNAME = SylenexApplication.content_uriPkgName;

	// these are used to differentiate if you query all from uri or just one
	private static final int BOOKS = 2;
	private static final int BOOK_ID = 3;

	/**
	 * Static and shared by insert and delete; query sets it back to IssueInfo on every call.
	 */
	private static String tableName = "IssueInfo";
	
	private static final UriMatcher URI_MATCHER;
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Placeholder row count for the current grid; limit is real rows plus placeholders, and
	 * coverLimit is the same number as text, used as the SQL LIMIT.
	 */
	int P_emptyCovers;
	String coverLimit;
	int limit;
	/**
	 * Grid capacity, set only in query's BOOKS branch; setLimit reads whatever the last query
	 * left, which is 0 before any query.
	 */
	int maxCovers;

	static {
		Log.i("Authority:: " + AUTHORITY, "URI:: " + URIPKGNAME);
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "Qmag", BOOKS);
		// The # wildcard matches only a numeric segment, so a path like Qmag/abc gets NO_MATCH and
		// the methods below throw IllegalArgumentException.
		URI_MATCHER.addURI(AUTHORITY, "Qmag/#", BOOK_ID);
	}

	/**
	 * This class helps open and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS books");
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the file; the file opens on the first
		// getWritableDatabase call in insert or delete.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setStrict(true);
		 // Resets the shared fields so counts from an earlier call do not leak into this one; the
		 // BOOK_ID path relies on this to run with no limit and no placeholders.
		 P_emptyCovers=0;
		limit = 0;
		maxCovers=0;
		coverLimit ="";
		tableName = "IssueInfo";
		String selectedYear ="";
		SQLiteDatabase db;

		switch (URI_MATCHER.match(uri)) {
		case BOOKS:
			qb.setTables(tableName);
			db = SylenexApplication.openDatabase();
			coverLimit ="";
			// For example, 3 columns and 4 rows give 12 covers; 0 columns make the modulo below
			// throw ArithmeticException.
			maxCovers = SylenexGridActivity.noOfCol*SylenexGridActivity.noOfRows;
			Log.i("BooksProvider.noOfCol ","is "+SylenexGridActivity.noOfCol);
			Log.i("BooksProvider.noOfRows ","is "+SylenexGridActivity.noOfRows);
			Log.i("BooksProvider maxCovers ","is "+maxCovers);
			if(!SylenexGridActivity.currentYearSelected.trim().equals("All")){
				selectedYear =SylenexGridActivity.currentYearSelected;
				String subquery ="";
				// For sample or free-login users, every IssueInfo row dated in the chosen year is
				// counted. For other users, only distinct non-placeholder folders that join
				// UserIssue on edition and publication are counted.
				if(CommonFunctions.isSampleIssue() || SylenexApplication.isFreeLogin.equals("true")){				
					// For sample issues and free login
					subquery = "select IssueFolderPath from IssueInfo where "
							+ " strftime('%Y',IssueDate) ='"+ SylenexGridActivity.currentYearSelected +"'";
				}else{
					subquery ="SELECT Distinct IssueFolderPath FROM IssueInfo inner join UserIssue where "+
							"IssueInfo.EditionId=UserIssue.EditionId and "+
							" IssueInfo.PublicationId=UserIssue.PublicationId and "+
							"IssueInfo.IssueTitle !='Empty' and "+
							"strftime('%Y',IssueInfo.IssueDate) ='"+ SylenexGridActivity.currentYearSelected +"'";
				}
								Cursor c = db.rawQuery(subquery,null);	
				int records = c.getCount();
				// pad with empty covers so the grid is filled
				if(records>=maxCovers){					
					// Worked example with maxCovers 12 and 3 columns: 5 records give 7
					// placeholders and a limit of 12; 14 records give remainder 2, so 1
					// placeholder and a limit of 15; 15 records give 0 placeholders.
					int remainder = records % SylenexGridActivity.noOfCol;					
					if(remainder==0) P_emptyCovers =0;
					else{
						P_emptyCovers =SylenexGridActivity.noOfCol-remainder;
					}					
				}					
				
				else 
					P_emptyCovers = maxCovers - records ;
				
				 
				
				// coverLimit was cleared to an empty string, so appending the int gives plain text
				// such as "12".
				limit = P_emptyCovers +records;
				coverLimit +=limit;
				Log.i("c length 1",":: "+c.getCount());
				// Only free login filters through the builder; for other users the year filter is
				// written into the raw select further down.
				if(SylenexApplication.isFreeLogin.equals("true"))
					qb.appendWhere("strftime('%Y',IssueDate) = '"+SylenexGridActivity.currentYearSelected+"'"+" or "+"IssueTitle='Empty'");
				c.close();
			}
			else{
				
				// Any failure in this branch is only printed, so the fields keep whatever values
				// they had reached, possibly the reset values 0 and "".
				try{ selectedYear = "All";
				String subquery ="";
				if(CommonFunctions.isSampleIssue() || SylenexApplication.isFreeLogin.equals("true")){
					// For sample issues and free login
					subquery ="select IssueFolderPath from IssueInfo where"
							+ "  IssueTitle !='Empty'";
				}else{
					subquery ="SELECT Distinct IssueFolderPath FROM IssueInfo inner join UserIssue where "+
					"IssueInfo.EditionId=UserIssue.EditionId and "+
					"IssueInfo.PublicationId=UserIssue.PublicationId and "+
					"IssueInfo.IssueTitle !='Empty'";
				}
				Cursor c = db.rawQuery(subquery,null);	
				int records = c.getCount();
				if(records>=maxCovers){					
					int remainder = records % SylenexGridActivity.noOfCol;					
					if(remainder==0) P_emptyCovers =0;
					else{
						P_emptyCovers =SylenexGridActivity.noOfCol-remainder;
					}					
					
				}					
				
				else 
					P_emptyCovers = maxCovers - records ;
				
				limit = P_emptyCovers +records;
				coverLimit +=limit;
				Log.i("c length 2",":: "+c.getCount());
				c.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
				
			}
			
			// This handle is used only for the count; the final query opens the database again.
			SylenexApplication.closeDatabase(db);
			break;
		case BOOK_ID:
			qb.setTables(tableName);
			// The second path segment is the numeric id; no count is run, so the LIMIT stays
			// empty.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// The caller's sortOrder reaches only the builder path below; the raw selects set their
		// own IssueDate descending order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "IssueDate desc";
		} else {
			orderBy = sortOrder;
		}
		Log.i("coverLimit",":: "+coverLimit);
			
		boolean isSampleVisited = SylenexApplication.isSampleVisited;
		
		Log.i("coverLimit",":: "+coverLimit);
		
		db = SylenexApplication.openDatabase();
		Log.i("P_emptyCovers="+P_emptyCovers,"test345");
		Cursor c;
		// Free login and single-row requests use the builder with the caller's projection,
		// selection and limit. Every other request builds raw SQL that ignores the projection and
		// selection but still passes selectionArgs.
		if (SylenexApplication.isFreeLogin.equals("true") || URI_MATCHER.match(uri) == BOOK_ID){

            c = qb.query(	db, projection, selection, selectionArgs, null, null, orderBy,
                    coverLimit);

            // Only cursors from the builder path are registered, so notifyChange from insert or
            // delete reaches only those.
            c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		else{
            String q="";
			// Sample issues return the whole table, placeholders included, newest first and capped
			// at coverLimit.
			if(CommonFunctions.isSampleIssue())
				q = "select distinct _id, IssueTitle,CoverImagePath, IssueFolderPath,Isdownloaded,NumberOfPages,"
						+ "IssueDate from IssueInfo order by IssueDate desc limit "+ coverLimit;
			else{
				// Subscribed issues, filtered by year unless All is chosen, are followed by up to
				// P_emptyCovers placeholder rows through union all. For example, 5 issues and 7
				// placeholders give 12 rows, if the table holds at least 7 Empty rows.
				if (! selectedYear.equals("All"))
					q = "select distinct _id, IssueTitle,CoverImagePath, IssueFolderPath,Isdownloaded,NumberOfPages,IssueDate from"
							+ "(select _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages, IssueDate from  "
							+ "(SELECT _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages,IssueDate FROM IssueInfo inner join UserIssue where "+
							"IssueInfo.EditionId=UserIssue.EditionId and "+
							" IssueInfo.PublicationId=UserIssue.PublicationId and "+
							"IssueInfo.IssueTitle !='Empty' and "+
							"strftime('%Y',IssueInfo.IssueDate) ='"+selectedYear+"'"+
							" order by IssueInfo.IssueDate desc) ) union all "+
							 "select _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages, IssueDate from "
									+ " (select _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages,IssueDate from IssueInfo where "
									+ "IssueTitle='Empty' limit "+P_emptyCovers+")";
				else
					q = "select distinct _id, IssueTitle,CoverImagePath, IssueFolderPath,Isdownloaded,NumberOfPages,IssueDate from"
							+ "(select _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages, IssueDate from  "
							+ "(SELECT _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages,IssueDate FROM IssueInfo inner join UserIssue where "+
							"IssueInfo.EditionId=UserIssue.EditionId and "+
							" IssueInfo.PublicationId=UserIssue.PublicationId and "+
							"IssueInfo.IssueTitle !='Empty' order by IssueInfo.IssueDate desc) ) union all "+
							 "select _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages, IssueDate from "
									+ " (select _id,IssueTitle,CoverImagePath,IssueFolderPath,Isdownloaded,NumberOfPages,IssueDate from IssueInfo where "
									+ "IssueTitle='Empty' limit "+P_emptyCovers+")"; 
			}
			c = db.rawQuery(q, selectionArgs);
		}
		Log.i("c length 3",":: "+c.getCount());
		db.close();
		return c;
	}
	
	/**
	 * Recounts non-placeholder rows across the whole table, with no UserIssue join and no year
	 * filter, and updates the placeholder count and coverLimit from the last maxCovers. The next
	 * query resets these fields, so they hold only until then.
	 */
	public void setLimit(){
			
		// Clears the visited flag only when the application is not in sample mode.
		if(!SylenexApplication.isSample)
			SylenexApplication.isSampleVisited = false;
		coverLimit ="";
		
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String subquery="select IssueFolderPath from IssueInfo where  IssueTitle !='Empty'";
				Cursor c = db.rawQuery(subquery,null);	
				int records = c.getCount();
				// With maxCovers still 0 this branch always runs, so only the last grid row is
				// filled out to noOfCol.
				if(records>=maxCovers){					
					int remainder = records % SylenexGridActivity.noOfCol;					
					if(remainder==0) P_emptyCovers =0;
					else{
						P_emptyCovers =SylenexGridActivity.noOfCol-remainder;
					}					
					
				}					
				
				else 
					P_emptyCovers = maxCovers - records ;
				
				 
				
				limit = P_emptyCovers +records;
				coverLimit +=limit;
				Log.i("c length function",":: "+c.getCount());
			
				c.close();
				SylenexApplication.closeDatabase(db);
	}
		

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case BOOKS:
			// The collection path reports a directory type and the numeric path an item type; both
			// share the same vendor suffix.
			return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.org.sylenex.provider." + URIPKGNAME;
		case BOOK_ID:
			return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.org.sylenex.provider." + URIPKGNAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Inserts are accepted only on the collection path, not on a single-row path.
		if (URI_MATCHER.match(uri) != BOOKS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// IssueTitle is the null-column hack, so an empty values set still inserts a row with
		// IssueTitle null.
		long rowId = db.insert(tableName, "IssueTitle", values);
		// SQLiteDatabase.insert returns -1 on failure, and this check also treats a row id of 0 as
		// failure.
		if (rowId > 0) {
			// The returned row URI is built on BooksStore.Book.CONTENT_URI, while the change is
			// announced on the URI that was passed in.
			Uri bookUri = ContentUris.withAppendedId(BooksStore.Book.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return bookUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case BOOKS:
			count = db.delete(tableName, selection, selectionArgs);
			break;
		case BOOK_ID:
			// The id is combined with the caller's selection by AND; the parentheses keep any OR
			// in that selection inside its own group.
			String segment = uri.getPathSegments().get(1);
			count = db.delete(tableName,
					"_id=" + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Leaves the table unchanged and reports zero rows affected for every URI.
		return 0;
	}

}
