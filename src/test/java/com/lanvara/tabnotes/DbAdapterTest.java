/*
 * Tests DbAdapter against data it did not create itself: a version 5 schema written by hand that
 * must be upgraded, and a path blob large enough to be read in several pieces. Both tests go
 * through DbAdapter and then check the results with plain SQLite or on the notepad list screen.
 */
package com.lanvara.tabnotes;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.GridView;

import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DbAdapterTest extends AppTest {

	@Test
	public void aVersion5DatabaseGetsTheTutorialTableAndLastColumnsAndIsBackedUp() {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath(DbAdapter.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Version 5 tables are built by hand without the tutorial table or the last-colour column,
		// with one row in each.
		v5.execSQL("create table notepad (_id integer primary key autoincrement, title text not null, cover blob null, thumbnail blob null, path blob null, background_index int not null);");
		v5.execSQL("create table page (_id integer primary key autoincrement, notepad_id integer not null, page_number integer not null, content blob null, thumbnail blob null, path blob null, background_index int not null, foreign key (notepad_id) references notepad(_id) on delete cascade);");
		v5.execSQL("insert into notepad (title, background_index) values (?, ?)", new Object[] { "old", 1 });
		v5.execSQL("insert into page (notepad_id, page_number, background_index) values (?, ?, ?)", new Object[] { 1, 3, 2 });
		// Marked as version 5 so that opening through DbAdapter upgrades it; the assertions below
		// expect version 6.
		v5.setVersion(5);
		v5.close();

		DbAdapter db = new DbAdapter(context).open();
		Cursor notepad = db.getNotepad(1);
		// An upgraded row has the new column but no value in it.
		assertTrue(notepad.isNull(notepad.getColumnIndexOrThrow(DbAdapter.NOTEPAD_LAST_COLOR)));
		notepad.close();
		assertTrue(db.insertTutorial(Utils.TUTORIAL_SCROLL) > 0);
		db.close();

		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(6, upgraded.getVersion());
		// The old rows must also appear in notepad_back and page_back with their values.
		assertEquals(1, DatabaseUtils.longForQuery(upgraded, "select count(*) from notepad_back where title = ? and background_index = ?", new String[] { "old", "1" }));
		assertEquals(1, DatabaseUtils.longForQuery(upgraded, "select count(*) from page_back where background_index = ?", new String[] { "2" }));
		upgraded.close();
		// The upgraded notepad still appears on the list screen.
		GridView grid = (GridView) launch().get().findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void aPathOfSeveralChunksIsReadWhole() {
		// Just over 1.2 million random bytes, so reading them back takes several chunks; the fixed
		// seed gives the same data on every run.
		byte[] path = new byte[1200001];
		new Random(7).nextBytes(path);
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		long notepad = db.insertNotepad("test", null, new byte[0], null, 0);
		long page = db.insertNotepadPage(notepad, 3, null, path, null, 0, 2, Color.BLACK);
		assertArrayEquals(path, db.getNotepadPagePath(page));
		db.close();
	}
}
