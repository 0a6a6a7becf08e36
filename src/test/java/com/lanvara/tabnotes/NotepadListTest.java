/*
 * Tests the notepad list screen: the first launch with its trial warning, creating notepads
 * through the cover editor, the trial limit of two notepads, the About dialog on every screen, and
 * tutorials being remembered in the database. Each test starts from an empty app and builds its
 * notepads with createNotepad, so the database contents are known.
 */
package com.lanvara.tabnotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class NotepadListTest extends AppTest {

	@Test
	public void launchShowsSavedNotepadsAndTheTrialWarningOnce() {
		ActivityController<NotepadList> list = launch();
		// The first launch shows a tutorial dialog at once.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialDialog);
		createNotepad(list);

		// Counts the dialogs shown so far, because a second launch in the same process must add
		// none.
		int shown = ShadowDialog.getShownDialogs().size();
		NotepadList again = launch().get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		GridView grid = (GridView) again.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()).getBitmap();
		// The stored thumbnail is 150 pixels wide, the same as a grid cell.
		assertEquals(150, thumbnail.getWidth());
	}

	@Test
	public void createOpensAnEmptyCoverAndTheTrialRefusesAThirdNotepad() {
		ActivityController<NotepadList> list = launch();
		press(list.get().findViewById(R.id.btnCreateNotepad));
		ShadowActivity.IntentForResult started = shadowOf(list.get()).getNextStartedActivityForResult();
		// The cover is requested with code 1 and ids of -1, since nothing has been saved yet.
		assertEquals(1, started.requestCode);
		assertEquals("COVER", started.intent.getStringExtra("PageMode"));
		assertEquals(-1, started.intent.getLongExtra("NotepadID", 0));
		assertEquals(-1, started.intent.getLongExtra("PageID", 0));

		createNotepad(list);
		createNotepad(list);
		shadowOf(list.get()).clearNextStartedActivities();
		// With two notepads, the menu route to a new notepad is also refused: nothing starts, a
		// Trial version alert appears and the count stays at two.
		shadowOf(list.get()).clickMenuItem(R.id.new_notepad);
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		assertEquals("Trial version", shadowOf(alert()).getTitle());
		assertEquals(2, count(list.get(), "select count(*) from notepad"));
	}

	@Test
	public void aCoverIsChosenDrawnKeptAndItsPageListOpens() {
		ActivityController<NotepadList> list = launch();
		press(list.get().findViewById(R.id.btnCreateNotepad));
		Intent request = shadowOf(list.get()).peekNextStartedActivityForResult().intent;
		ActivityController<NotepadPage> cover = follow(list.get(), NotepadPage.class);
		cover.get().findViewById(R.id.btnBackground).performClick();
		GridView covers = (GridView) cover.get().findViewById(R.id.listBackground);
		assertEquals(PaperType.coverTypes.size(), covers.getAdapter().getCount());
		// Cell 2 picks the third cover, so the saved background_index below must be 2.
		tapCell(cover.get(), R.id.listBackground, 2);
		stroke(paintView(cover.get()), 300, 300, 400, 400);
		cover.get().onBackPressed();
		cover.pause().stop().destroy();

		assertEquals(1, count(list.get(), "select count(*) from notepad where background_index = ? and thumbnail is not null", "2"));
		// A stored path longer than 100 bytes shows that the stroke was serialized and saved.
		assertTrue(count(list.get(), "select length(path) from notepad") > 100);
		shadowOf(list.get()).receiveResult(request, shadowOf(cover.get()).getResultCode(), shadowOf(cover.get()).getResultIntent());
		Intent pageList = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(NotepadPageList.class.getName(), pageList.getComponent().getClassName());
		// The result makes the list open the page list of the new notepad, identified by its row
		// id.
		assertEquals(count(list.get(), "select _id from notepad"), pageList.getLongExtra("NotepadID", -1));
	}

	@Test
	public void aboutOpensOnEveryScreenAndItsPictureOpensTheSite() {
		ActivityController<NotepadList> list = launch();
		createNotepad(list);
		ActivityController<NotepadPageList> pages = follow(list.get(), NotepadPageList.class);
		ActivityController<NotepadPage> editor = newPage(pages);
		for (Activity screen : new Activity[] { list.get(), pages.get(), editor.get() }) {
			shadowOf(screen).clickMenuItem(R.id.about);
			Dialog about = ShadowDialog.getLatestDialog();
			assertTrue(about instanceof AboutDialog);
			about.findViewById(R.id.imageAbout).performClick();
			Intent browser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			// The About picture opens a web page through a view intent.
			assertEquals("http", browser.getData().getScheme());
			about.findViewById(R.id.buttonOk).performClick();
			assertFalse(about.isShowing());
		}
	}

	/**
	 * Checks that the latest dialog is showing, closes it, and returns the drawable it displayed,
	 * so tests can check which tutorial came up and in what order.
	 */
	static int tutorial() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int image = shadowOf(dialog.findViewById(R.id.imageAbout).getBackground()).getCreatedFromResId();
		dialog.findViewById(R.id.buttonOk).performClick();
		ShadowLooper.idleMainLooper();
		return image;
	}

	@Test
	public void eachTutorialShowsOnceAndIsRememberedInTheDatabase() throws Exception {
		ActivityController<NotepadList> list = launch();
		// Tutorials appear in a fixed order: the trial warning on the list, then tools, pinch and
		// scroll when the editor opens, and handwriting on the first switch to writing mode.
		assertEquals(R.drawable.design_warning_trial, tutorial());
		press(list.get().findViewById(R.id.btnCreateNotepad));
		ActivityController<NotepadPage> cover = follow(list.get(), NotepadPage.class);
		assertEquals(R.drawable.design_tutorial_tools, tutorial());
		assertEquals(R.drawable.design_tutorial_pinch, tutorial());
		assertEquals(R.drawable.design_tutorial_scroll, tutorial());
		click(cover, R.id.btnWriting);
		assertEquals(R.drawable.design_tutorial_handwrite, tutorial());
		click(cover, R.id.btnSketching);
		click(cover, R.id.btnWriting);
		// Switching to writing mode a second time shows no new tutorial.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// newProcess clears the in-memory counters, so in this second run only what the database
		// stored keeps the editor tutorials from showing again.
		newProcess();
		list = launch();
		assertEquals(R.drawable.design_warning_trial, tutorial());
		press(list.get().findViewById(R.id.btnCreateNotepad));
		follow(list.get(), NotepadPage.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, count(list.get(), "select count(*) from tutorial"));
	}
}
