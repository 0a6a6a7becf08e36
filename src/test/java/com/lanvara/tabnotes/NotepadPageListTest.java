/*
 * Tests the page list of one notepad: cell 0 is the cover and later cells are pages, a new page
 * takes the paper, colour and width last used, the trial allows five cells, and deleting a notepad
 * needs a confirmation and removes its pages as well.
 */
package com.lanvara.tabnotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class NotepadPageListTest extends AppTest {

	/**
	 * Leaves the editor the way Back does, then pauses and resumes the list so that it runs its
	 * resume again, as when the editor closes in the app.
	 */
	static void closePage(ActivityController<NotepadPage> editor, ActivityController<NotepadPageList> pages) {
		editor.get().onBackPressed();
		editor.pause().stop().destroy();
		pages.pause().resume();
	}

	@Test
	public void aNotepadShowsItsCoverThenItsPagesAndOpensEachCell() {
		ActivityController<NotepadList> list = launch();
		long notepadId = createNotepad(list);
		shadowOf(list.get()).clearNextStartedActivities();
		// Tapping the notepad on the list opens its page list.
		tapCell(list.get(), R.id.gridview, 0);
		ActivityController<NotepadPageList> pages = follow(list.get(), NotepadPageList.class);
		closePage(newPage(pages), pages);
		// The cover plus the one new page.
		assertEquals(2, ((GridView) pages.get().findViewById(R.id.gridview)).getAdapter().getCount());

		tapCell(pages.get(), R.id.gridview, 0);
		Intent cover = shadowOf(pages.get()).getNextStartedActivity();
		assertEquals("COVER", cover.getStringExtra("PageMode"));
		// For the cover cell, PageID carries the notepad's own id.
		assertEquals(notepadId, cover.getLongExtra("PageID", -1));
		tapCell(pages.get(), R.id.gridview, 1);
		Intent page = shadowOf(pages.get()).getNextStartedActivity();
		assertEquals("PAGE", page.getStringExtra("PageMode"));
		assertEquals(notepadId, page.getLongExtra("NotepadID", -1));
		assertEquals(count(pages.get(), "select _id from page"), page.getLongExtra("PageID", -1));
	}

	@Test
	public void aNewPageTakesTheLastPaperAndPenAndTheTrialStopsAtFiveCells() {
		ActivityController<NotepadPageList> pages = notepad();
		ActivityController<NotepadPage> editor = newPage(pages);
		click(editor, R.id.btnBackground);
		tapCell(editor.get(), R.id.listBackground, 3);
		click(editor, R.id.btnStrokeWidth);
		View widths = editor.get().findViewById(R.id.btnStrokeChoice);
		// A touch at the right end of the width strip picks its last slot, which gives width 12
		// below; x 1 on the colour strip picks the first slot, red.
		widths.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, widths.getWidth() - 1, 5));
		click(editor, R.id.btnColorPalette);
		editor.get().findViewById(R.id.btnColorChoice).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 5));
		closePage(editor, pages);

		ActivityController<NotepadPage> next = newPage(pages);
		assertEquals(12f, paintView(next.get()).getCurrentStrokeWidth(), 0);
		assertEquals(Color.RED, paintView(next.get()).getCurrentColor());
		closePage(next, pages);
		// The first page and the new one both use paper 3.
		assertEquals(2, count(pages.get(), "select count(*) from page where background_index = ?", "3"));

		// Two more pages make five cells with the cover, so a sixth is refused.
		closePage(newPage(pages), pages);
		closePage(newPage(pages), pages);
		shadowOf(pages.get()).clearNextStartedActivities();
		shadowOf(pages.get()).clickMenuItem(R.id.new_page);
		assertNull(shadowOf(pages.get()).getNextStartedActivity());
		assertEquals("Trial version", shadowOf(alert()).getTitle());
	}

	@Test
	public void deletingANotepadAsksFirstThenRemovesItsPages() {
		ActivityController<NotepadPageList> pages = notepad();
		closePage(newPage(pages), pages);
		press(pages.get().findViewById(R.id.btnDeleteNotepad));
		// Answering No leaves the notepad in place.
		answer("No");
		assertEquals(1, count(pages.get(), "select count(*) from notepad"));
		press(pages.get().findViewById(R.id.btnDeleteNotepad));
		answer("Yes");
		assertTrue(pages.get().isFinishing());
		assertEquals(0, count(pages.get(), "select count(*) from notepad"));
		// Its pages are gone as well.
		assertEquals(0, count(pages.get(), "select count(*) from page"));
	}
}
