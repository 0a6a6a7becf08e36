/*
 * Shared base for the app's Robolectric tests, holding helpers that launch screens, follow the
 * intents they start, send synthetic touches, read stored strokes and query the database directly.
 * Tests chain these helpers the way a user moves through the app, from the notepad list to a cover
 * or page editor and back. Most helpers therefore expect the previous screen to have just started
 * the next one. Page coordinates are turned into view touches by reading back the visible page
 * area from the view.
 */
package com.lanvara.tabnotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app's screens the way a user reaches them, with a tablet-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public abstract class AppTest {

	/* Utils keeps tutorial and trial counters for a process: each test starts a fresh one. */
	@Before
	public void newProcess() throws Exception {
		// The tutorial field is private, so reflection clears it, and the trial counters are reset
		// too, so that in-memory state from one test does not reach the next.
		Field displayed = Utils.class.getDeclaredField("tutorialDisplayed");
		displayed.setAccessible(true);
		displayed.set(null, null);
		Utils.WARNING_TRIAL_DISPLAY = true;
		Utils.nbShapeMode = 0;
	}

	static ActivityController<NotepadList> launch() {
		// setup runs the activity through create, start and resume, so the list is showing along
		// with any dialog it opens at once.
		return Robolectric.buildActivity(NotepadList.class).setup();
	}

	/** Follows the intent that an activity just started, and starts that screen. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the activity started a different screen. The intent is consumed, so each follow
		// needs a new start.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static void press(View button) {
		// A down and up pair at (1, 1) inside the button, for buttons that act on touch events
		// rather than on click.
		button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		button.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
	}

	static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A one-finger stroke through the given page points (x, y, x, y, ...). */
	static void stroke(NotepadPageView view, float... page) {
		Rect r = Rect.unflattenFromString(view.getFlattenZoomRect());
		// Both axes share one scale factor, so the width ratio also serves for y; the rect is
		// rounded, so the result is approximate.
		float scale = view.getWidth() / (float) r.width();
		for (int i = 0; i < page.length; i += 2) {
			int action = (i == 0) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// The inverse of getFlattenZoomRect: view = (page - left) * scale. With left 100 and
			// scale 2, page x 300 becomes view x 400.
			view.dispatchTouchEvent(event(action, (page[i] - r.left) * scale, (page[i + 1] - r.top) * scale));
		}
		int n = page.length;
		// The lift repeats the last point, so it adds no new segment.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, (page[n - 2] - r.left) * scale, (page[n - 1] - r.top) * scale));
	}

	/** The strokes as the page would store them. */
	@SuppressWarnings("unchecked")
	static ArrayList<ExtendedPath> strokes(NotepadPageView view) throws Exception {
		// Reads back through getPath, so the test sees exactly what a save would store.
		return (ArrayList<ExtendedPath>) new ObjectInputStream(new ByteArrayInputStream(view.getPath())).readObject();
	}

	static NotepadPageView paintView(Activity editor) {
		return (NotepadPageView) editor.findViewById(R.id.paintView);
	}

	static void tapCell(Activity screen, int viewId, int position) {
		GridView grid = (GridView) screen.findViewById(viewId);
		// performItemClick needs a cell view, and a fresh one from the adapter serves. The looper
		// is then idled so that posted work finishes before the test asserts.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(String button) {
		AlertDialog alert = alert();
		// Any label other than Yes presses the negative button.
		alert.getButton(button.equals("Yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Creates a notepad as a user does: the create button, a stroke on the cover, then Back. */
	static long createNotepad(ActivityController<NotepadList> list) {
		press(list.get().findViewById(R.id.btnCreateNotepad));
		// Peeked, not consumed, so that follow can still take the intent and the result can later
		// go back to this same request.
		Intent request = shadowOf(list.get()).peekNextStartedActivityForResult().intent;
		// The list is paused as it would be while the editor covers it.
		list.pause();
		ActivityController<NotepadPage> cover = follow(list.get(), NotepadPage.class);
		stroke(paintView(cover.get()), 300, 300, 400, 400);
		// Back and then the full pause-to-destroy sequence are the normal way out of the editor;
		// its result is then handed back to the list below.
		cover.get().onBackPressed();
		cover.pause().stop().destroy();
		shadowOf(list.get()).receiveResult(request, shadowOf(cover.get()).getResultCode(), shadowOf(cover.get()).getResultIntent());
		list.resume();
		// Returns -1 if the cover sent back no id.
		return shadowOf(cover.get()).getResultIntent().getLongExtra("notepadID", -1);
	}

	/** A notepad with a saved cover, its page list open. */
	static ActivityController<NotepadPageList> notepad() {
		ActivityController<NotepadList> list = launch();
		createNotepad(list);
		return follow(list.get(), NotepadPageList.class);
	}

	static void click(ActivityController<? extends Activity> screen, int button) {
		screen.get().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens a new page of a notepad from its page list, through the create button. */
	static ActivityController<NotepadPage> newPage(ActivityController<NotepadPageList> pages) {
		press(pages.get().findViewById(R.id.btnCreatePage));
		return follow(pages.get(), NotepadPage.class);
	}

	static long count(Activity context, String sql, String... args) {
		// Opens the app's database file read-only on a separate connection, so counts see what the
		// app has written.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DbAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		long n = DatabaseUtils.longForQuery(db, sql, args);
		db.close();
		return n;
	}
}
