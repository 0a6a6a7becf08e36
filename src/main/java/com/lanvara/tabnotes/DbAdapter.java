/*
 * Stores notepads, their pages and a list of tutorial numbers in an SQLite database, opened
 * through a nested SQLiteOpenHelper that creates or upgrades the schema. Callers construct the
 * adapter, call open() before any other method, since every query uses the database handle that
 * open() fills, and call close() when done. Notepad and page images arrive as Bitmaps and are kept
 * as PNG blobs through ImageUtil, while stroke paths are raw byte arrays. Adding or saving a page
 * also writes that page's background index, stroke width and colour back onto its notepad row,
 * which getNotepad later returns.
 */
package com.lanvara.tabnotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Database access helper class. Defines the basic CRUD operations for
 * notepads, pages and tutorials, returning Cursors for queries.
 */

public class DbAdapter {

	// Debugging
	private static final String TAG = "DBAdapter";
	
	public static final String DATABASE_NAME = "TabNotes";
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 6;
	
	public static final String TABLE_NOTEPAD = "notepad";

	public static final String NOTEPAD_ID = "_id";
	public static final String NOTEPAD_TITLE = "title";
	public static final String NOTEPAD_COVER = "cover";
	public static final String NOTEPAD_THUMBNAIL = "thumbnail";
	public static final String NOTEPAD_PATH = "path";
	public static final String NOTEPAD_BACKGROUND_INDEX = "background_index";
	public static final String NOTEPAD_LAST_BACKGROUND_INDEX = "last_background_index";
	public static final String NOTEPAD_LAST_STROKE_WIDTH = "last_stroke_width";
	public static final String NOTEPAD_LAST_COLOR = "last_color";

	public static final String TABLE_PAGE = "page";

	public static final String PAGE_ID = "_id";
	public static final String PAGE_NOTEPAD_ID = "notepad_id";
	public static final String PAGE_NUMBER = "page_number";
	public static final String PAGE_CONTENT = "content";
	public static final String PAGE_THUMBNAIL = "thumbnail";
	public static final String PAGE_PATH = "path";
	public static final String PAGE_BACKGROUND_INDEX = "background_index";

	public static final String TABLE_TUTORIAL = "tutorial";

	public static final String TUTORIAL_ID = "_id";

	public static final String PATH_LENGTH = "path_length";
	/**
	 * Returns the path length plus nine SUBSTR columns of up to 500000 characters each, one
	 * starting every 500000; the page id must be appended to the trailing where clause.
	 */
	public static final String SQL_RAW_QUERY_FOR_PATH = "SELECT LENGTH(path) as path_length, SUBSTR(path,0,500000) AS partial1, SUBSTR(path,500000,500000) AS partial2, SUBSTR(path,1000000,500000) AS partial3, SUBSTR(path,1500000,500000) AS partial4, SUBSTR(path,2000000,500000) AS partial5, SUBSTR(path,2500000,500000) AS partial6, SUBSTR(path,3000000,500000) AS partial7, SUBSTR(path,3500000,500000) AS partial8, SUBSTR(path,4000000,500000) AS partial9 From page where _id=";
	/**
	 * getNotepadPagePath appends the page id to this query to learn how many bytes to allocate
	 * before it reads the path in slices.
	 */
	public static final String SQL_RAW_QUERY_FOR_PATH_LENGTH = "SELECT LENGTH(path) as path_length From page where _id=";

	private final Context context;
	private DatabaseHelper DBHelper;
	/**
	 * Stays null until open() runs, so calling any query or write before open() fails with a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	public DbAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when no database exists yet, so any schema change must also be added to
			// onUpgrade for databases that are already installed.
			db.execSQL("create table "
					+ TABLE_NOTEPAD
					+ " (_id integer primary key autoincrement, title text not null, cover blob null, thumbnail blob null, path blob null, background_index int not null, last_background_index int null, last_stroke_width float null, last_color int null);");
			db.execSQL("create table "
					+ TABLE_PAGE
					+ " (_id integer primary key autoincrement, notepad_id integer not null, page_number integer not null, content blob null, thumbnail blob null, path blob null, background_index int not null, foreign key (notepad_id) references notepad(_id) on delete cascade);");
			db.execSQL("create table " + TABLE_TUTORIAL
					+ " (_id integer primary key);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			 // Each step below probes for a table or column with a query and adds it only when the
			 // probe throws, so the same code works whichever older version the database comes
			 // from.
			 Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                    + newVersion + ", which will preserve all old data");
							
			 try
			 {
				// Check for the tutorial table
				db.rawQuery("select * from " + TABLE_TUTORIAL + " limit 1;", null).close();
			 }
			 catch(SQLiteException e) 
			 {
				// If the tutorial table doesn't exist create it
				db.execSQL("create table " + TABLE_TUTORIAL + " (_id integer primary key);");
			 }
			 
			 try
			 {
				// Check for the last_* columns of the notepad table
				db.rawQuery("select last_background_index from " + TABLE_NOTEPAD + " limit 1;", null).close();
			 }
			 catch(SQLiteException e) 
			 {
				// If the columns don't exist add them
				db.execSQL("alter table " + TABLE_NOTEPAD + " add last_background_index int null;");
				db.execSQL("alter table " + TABLE_NOTEPAD + " add last_stroke_width float null;");
				db.execSQL("alter table " + TABLE_NOTEPAD + " add last_color int null;");
				
			 } 
			 
			 // The notepad copy relies on select * lining up with the nine backup columns, which
			 // holds because the step above has already made sure the three last_* columns exist.
			 if (oldVersion <= 5 && newVersion >= 6)
			 {
				 // Copy the existing data into backup tables
				 db.execSQL("create table " + TABLE_NOTEPAD + "_back (_id integer primary key, title text not null, cover blob null, thumbnail blob null, path blob null, background_index int not null, last_background_index int null, last_stroke_width float null, last_color int null);");
				 // page_back repeats the page columns in the same order but without the foreign
				 // key, so rows copy over by position.
				 db.execSQL("create table " + TABLE_PAGE + "_back (_id integer primary key, notepad_id integer not null, page_number integer not null, content blob null, thumbnail blob null, path blob null, background_index int not null);");
				 db.execSQL("insert into " + TABLE_NOTEPAD + "_back " + "select * from " + TABLE_NOTEPAD + ";");
				 db.execSQL("insert into " + TABLE_PAGE + "_back " + "select * from " + TABLE_PAGE + ";");
			 }
		}
	}

	// --- open the database
	public DbAdapter open() throws SQLException {
		// getWritableDatabase creates or upgrades the database on first use, so onCreate or
		// onUpgrade runs inside this call.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// --- close the database
	public void close() {
		// Closes the helper's open database; calling open() again reopens it.
		DBHelper.close();
	}

	// ---retrieves all the tutorials---
	public Cursor getAllTutorials() {
		return db.query(TABLE_TUTORIAL, new String[] { TUTORIAL_ID }, null,
				null, null, null, null);
	}

	/**
	 * The tutorial number is the primary key, so inserting a number that is already present fails
	 * and db.insert returns -1.
	 */
	public long insertTutorial(int tutorialNumber) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TUTORIAL_ID, tutorialNumber);
		return db.insert(TABLE_TUTORIAL, null, initialValues);
	}

	/**
	 * Deletes every tutorial row and returns how many rows were removed, not a row id.
	 */
	public long resetAllTutorials() {
		return db.delete(TABLE_TUTORIAL, null, null);
	}

	// ---insert a notepad into the database---
	public long insertNotepad(String title, Bitmap cover, byte[] path,
			Bitmap thumbnail, int bgIndex) {
		// A null bitmap is stored as SQL NULL because ImageUtil returns null for it. The last_*
		// columns stay NULL until a page is inserted or updated. Returns the new row id, or -1
		// when the insert fails, for example with a null title.
		ContentValues initialValues = new ContentValues();
		initialValues.put(NOTEPAD_TITLE, title);
		initialValues.put(NOTEPAD_COVER,
				ImageUtil.getBitmapAsByteArray(cover));
		initialValues.put(NOTEPAD_THUMBNAIL,
				ImageUtil.getBitmapAsByteArray(thumbnail));
		initialValues.put(NOTEPAD_PATH, path);
		initialValues.put(NOTEPAD_BACKGROUND_INDEX, bgIndex);
		return db.insert(TABLE_NOTEPAD, null, initialValues);
	}

	// ---deletes a particular notepad---
	public boolean deleteNotepad(long rowId) {

		// Returns true only when a row matched; with foreign keys on, the notepad's pages are
		// deleted by the cascade.
		return db.delete(TABLE_NOTEPAD, NOTEPAD_ID + "=" + rowId, null) > 0;
	}

	// ---update a particular notepad---
	public boolean updateNotepad(long rowId, String title, Bitmap cover, byte[] path,
			Bitmap thumbnail, int bgIndex) {

		// Replaces every listed column, so passing a null bitmap or path clears that stored value
		// instead of keeping it.
		ContentValues args = new ContentValues();
		args.put(NOTEPAD_TITLE, title);
		args.put(NOTEPAD_COVER, ImageUtil.getBitmapAsByteArray(cover));
		args.put(NOTEPAD_THUMBNAIL,
				ImageUtil.getBitmapAsByteArray(thumbnail));
		args.put(NOTEPAD_PATH, path);
		args.put(NOTEPAD_BACKGROUND_INDEX, bgIndex);
		return db.update(TABLE_NOTEPAD, args, NOTEPAD_ID + "=" + rowId, null) > 0;
	}

	// ---retrieves all the notepads---
	public Cursor getAllNotepads() {

		// Leaves out the last_* columns, which only getNotepad returns.
		return db.query(TABLE_NOTEPAD, new String[] { NOTEPAD_ID, NOTEPAD_TITLE,
				NOTEPAD_COVER, NOTEPAD_THUMBNAIL, NOTEPAD_PATH, NOTEPAD_BACKGROUND_INDEX },
				null, null, null, null, null);
	}

	// ---retrieves a particular notepad---
	public Cursor getNotepad(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, TABLE_NOTEPAD, new String[] { NOTEPAD_ID,
				NOTEPAD_TITLE, NOTEPAD_COVER, NOTEPAD_THUMBNAIL, NOTEPAD_PATH, NOTEPAD_BACKGROUND_INDEX,
				NOTEPAD_LAST_BACKGROUND_INDEX, NOTEPAD_LAST_STROKE_WIDTH, NOTEPAD_LAST_COLOR }, NOTEPAD_ID + "="
				+ rowId, null, null, null, null, null);

		// Moving to the first row lets callers read columns at once; for an unknown id the cursor
		// is empty and moveToFirst returns false, so callers must check before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// --- get the keys of pages corresponding to a given notepad --- //
	public Cursor getNotepadPages(long notepadId) throws SQLException {
		// Returns every page of the notepad in no stated order and leaves out the path column,
		// which getNotepadPagePath reads separately.
		Cursor mCursor = db.query(true, TABLE_PAGE, new String[] { PAGE_ID,
				PAGE_NOTEPAD_ID, PAGE_NUMBER, PAGE_CONTENT, PAGE_THUMBNAIL, PAGE_BACKGROUND_INDEX },
				PAGE_NOTEPAD_ID + "=" + notepadId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// --- get the keys of a particular page --- //
	public Cursor getNotepadPage(long pageId) throws SQLException {
		// Uses the same columns as getNotepadPages but filters on the page's own id.
		Cursor mCursor = db.query(true, TABLE_PAGE, new String[] { PAGE_ID,
				PAGE_NOTEPAD_ID, PAGE_NUMBER, PAGE_CONTENT, PAGE_THUMBNAIL, PAGE_BACKGROUND_INDEX },
				PAGE_ID + "=" + pageId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// --- get the path values from a particular page, read in 500000-byte chunks --- //
	public byte[] getNotepadPagePath(long pageId) throws SQLException {
			
			byte[] fullData = null;
		
	    	// Works in two stages: this query gives the blob length in bytes, then the loop
	    	// fetches SUBSTR slices of the path and copies them end to end into one array.
	    	Cursor mCursor = db.rawQuery(SQL_RAW_QUERY_FOR_PATH_LENGTH + pageId, null);
	    	
	    	if (mCursor != null)
	    	{
	    		 // For an id that matches no row, moveToFirst fails and getInt throws, so callers
	    		 // should pass only ids of existing pages.
	    		 mCursor.moveToFirst();
	    		 
	    		 int fullDataLength = mCursor.getInt(mCursor.getColumnIndex(PATH_LENGTH));
	    		 fullData = new byte[fullDataLength];
	    		 
	    		 mCursor.close();
	    		 
	    		 // For a 1,200,000-byte path, chunks is 2.4 and nbRead becomes 2, so the loop runs
	    		 // for i = 0, 1 and 2 with starting offsets 0, 500000 and 1000000.
	    		 double chunks = fullDataLength/500000D;
	    		 
	    		 int nbRead = (int) Math.floor(chunks);
	    		 byte[] partialData;
	    		 int nbWritten = 0;
	    		 
	    		 for(int i = 0; i <= nbRead; i++)
	    		 {
	    			 String partialQuery = "SELECT SUBSTR(" + PAGE_PATH + ","+(500000*i)+",500000) AS partial From page where _id="+pageId;
	    			 
	    			 mCursor = db.rawQuery(partialQuery, null);
	    			 mCursor.moveToFirst();
	    			 partialData = mCursor.getBlob(0);
	    			 mCursor.close();
	    			 
	    			 // nbWritten advances by each slice's actual length, so a slice shorter than
	    			 // 500000, such as the last one, lands right after the previous one.
	    			 System.arraycopy(partialData, 0, fullData, nbWritten, partialData.length);
	    			 
	    			 nbWritten += partialData.length;
	    		 }
	    		 
	    		 // Close the cursor
	    		 mCursor.close();
	    		
	    	}
	    	
	    	return fullData;
	}
	
	

	// ---insert a page into the database---
	public long insertNotepadPage(long notepadId, int pageNumber, Bitmap content,
			byte[] path, Bitmap thumbnail, int bgIndex, float strokeWidth, int strokeColor) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PAGE_NOTEPAD_ID, notepadId);
		initialValues.put(PAGE_NUMBER, pageNumber);
		initialValues.put(PAGE_CONTENT, ImageUtil
				.getBitmapAsByteArray(content));
		initialValues.put(PAGE_THUMBNAIL,
				ImageUtil.getBitmapAsByteArray(thumbnail));
		initialValues.put(PAGE_PATH, path);
		initialValues.put(PAGE_BACKGROUND_INDEX, bgIndex);
		// Holds the new page id, or -1 on failure; the notepad update below runs either way.
		long pageId = db.insert(TABLE_PAGE, null, initialValues);
		
		// Records this page's background, stroke width and colour on the parent notepad so that
		// getNotepad can hand them back as the last used settings; the result of this update is
		// ignored.
		ContentValues notepadInitialValues = new ContentValues();
		notepadInitialValues.put(NOTEPAD_LAST_BACKGROUND_INDEX, bgIndex);
		notepadInitialValues.put(NOTEPAD_LAST_STROKE_WIDTH, strokeWidth);
		notepadInitialValues.put(NOTEPAD_LAST_COLOR, strokeColor);
		db.update(TABLE_NOTEPAD, notepadInitialValues, NOTEPAD_ID + "=" + notepadId, null);
		
		return pageId;
	}
	
	// ---deletes a particular page---
	public boolean deleteNotepadPage(long rowId) {

		// Removes a single page; the remaining pages keep their page_number values.
		return db.delete(TABLE_PAGE, PAGE_ID + "=" + rowId, null) > 0;
	}
	
	public boolean updateNotepadPage(long notepadId, long pageId, Bitmap content,
			byte[] path, Bitmap thumbnail, int bgIndex, float strokeWidth, int strokeColor) {

		ContentValues args = new ContentValues();
		args.put(PAGE_CONTENT, ImageUtil
				.getBitmapAsByteArray(content));
		args.put(PAGE_THUMBNAIL,
				ImageUtil.getBitmapAsByteArray(thumbnail));
		args.put(PAGE_PATH,	path);
		args.put(PAGE_BACKGROUND_INDEX, bgIndex);
		// success reflects only the page update; the notepad's last_* columns are written
		// afterwards whether or not the page row matched.
		boolean success = db.update(TABLE_PAGE, args, PAGE_ID + "=" + pageId, null) > 0;
		
		ContentValues notepadArgs = new ContentValues();
		notepadArgs.put(NOTEPAD_LAST_BACKGROUND_INDEX, bgIndex);
		notepadArgs.put(NOTEPAD_LAST_STROKE_WIDTH, strokeWidth);
		notepadArgs.put(NOTEPAD_LAST_COLOR, strokeColor);
		db.update(TABLE_NOTEPAD, notepadArgs, NOTEPAD_ID + "=" + notepadId, null);
		
		return success;
	}
}
