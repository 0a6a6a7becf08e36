/*
 * Tests the page editor from end to end: saving strokes on pause and Back, writing, shaping,
 * erasing, lasso selection, undo, the colour and width strips, paper choice, clearing, new and
 * deleted pages, sending as a JPEG, and two-finger zoom and pan that survive recreation. Touches
 * are given in page coordinates through stroke, and results are read back from the serialized
 * stroke list, so the checks see what would be saved. Each test starts with a fresh notepad and
 * page.
 */
package com.lanvara.tabnotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class NotepadPageTest extends AppTest {

	/** A new page of a new notepad, open in the editor. */
	static ActivityController<NotepadPage> editor() {
		return newPage(notepad());
	}

	/**
	 * Reads point index of stroke number stroke from the serialized form.
	 */
	static ExtendedPath.PathComponent point(NotepadPageView view, int stroke, int index) throws Exception {
		return strokes(view).get(stroke).getPathComponents().get(index);
	}

	@Test
	public void strokesAreSavedOnPauseAndBackAndComeBackWithTheirThumbnail() throws Exception {
		ActivityController<NotepadPageList> pages = notepad();
		ActivityController<NotepadPage> editor = newPage(pages);
		stroke(paintView(editor.get()), 100, 100, 400, 300, 700, 500);
		// Pausing alone saves, so the page row exists before the editor is left.
		editor.pause();
		assertEquals(1, count(editor.get(), "select count(*) from page"));
		editor.resume();
		stroke(paintView(editor.get()), 100, 800, 700, 800);
		editor.get().onBackPressed();
		editor.pause().stop().destroy();
		// Still one row, so the second save updated the page instead of adding another.
		assertEquals(1, count(editor.get(), "select count(*) from page"));

		pages.pause().resume();
		tapCell(pages.get(), R.id.gridview, 1);
		NotepadPageView reopened = paintView(follow(pages.get(), NotepadPage.class).get());
		assertEquals(2, strokes(reopened).size());
		// The third point of the first stroke is still at x 700, so positions survive saving and
		// reloading.
		assertEquals(700f, point(reopened, 0, 2).x, 0);

		GridView grid = (GridView) pages.get().findViewById(R.id.gridview);
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(1, null, grid)).getDrawable()).getBitmap();
		// The corner pixel is taken as the paper colour, and any other colour anywhere means ink
		// reached the thumbnail.
		int paper = thumbnail.getPixel(2, 2);
		boolean ink = false;
		for (int x = 0; x < thumbnail.getWidth(); x++)
			for (int y = 0; y < thumbnail.getHeight(); y++)
				ink |= thumbnail.getPixel(x, y) != paper;
		assertTrue(ink);
	}

	@Test
	public void writingKeepsInkInsideTheWritableArea() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		click(editor, R.id.btnWriting);
		NotepadPageView view = paintView(editor.get());
		// The stroke leaves the writable area and comes back, and only the 3 points that lie
		// inside it must be kept.
		stroke(view, 50, 200, 150, 200, 300, 200, 400, 500, 400, 1040, 500, 1040);
		Rect writable = PaperType.paperTypes.get(0).getWritableArea();
		ArrayList<ExtendedPath.PathComponent> taken = strokes(view).get(0).getPathComponents();
		assertEquals(3, taken.size());
		for (ExtendedPath.PathComponent p : taken)
			assertTrue(writable.contains((int) p.x, (int) p.y));
	}

	@Test
	public void shapingStraightensAStrokeAndTheTrialRefusesTheFourthUse() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		click(editor, R.id.btnShaping);
		// A zigzag close to y 100; after shaping, every point must sit exactly at y 100.
		stroke(view, 100, 100, 200, 106, 300, 96, 400, 104, 500, 100);
		for (ExtendedPath.PathComponent p : strokes(view).get(0).getPathComponents())
			assertEquals(100f, p.y, 0);
		// A second shaped stroke goes out along y 300 and comes back near it, and it is kept as a
		// separate stroke.
		stroke(view, 100, 300, 200, 300, 300, 300, 400, 300, 300, 302, 200, 302, 104, 302);
		assertEquals(2, strokes(view).size());

		// The first click on shaping was use 1, so this loop makes uses 2 to 4; the fourth is
		// refused with the trial alert and the view stays in sketching mode.
		for (int use = 2; use <= 4; use++) {
			click(editor, R.id.btnSketching);
			click(editor, R.id.btnShaping);
		}
		assertEquals("Trial version", shadowOf(alert()).getTitle());
		assertEquals(NotepadPageView.DrawingMode.SKETCHING, view.getDrawingMode());
	}

	@Test
	public void erasingRemovesOnlyTheInkItPasses() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		stroke(view, 100, 100, 200, 100, 300, 100);
		stroke(view, 100, 500, 300, 500);
		click(editor, R.id.btnErasing);
		// The eraser drags along y 100 across the first stroke only, so the stroke at y 500 must
		// be the only one left.
		stroke(view, 80, 100, 130, 100, 180, 100, 230, 100, 280, 100, 320, 100);
		assertEquals(1, strokes(view).size());
		assertEquals(500f, point(view, 0, 0).y, 0);
	}

	@Test
	public void aLassoSelectsInkThatIsDraggedAndSaved() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		stroke(view, 100, 100, 200, 100, 300, 100);
		stroke(view, 100, 600, 300, 600);
		click(editor, R.id.btnSelecting);
		// Sixteen points: the top edge runs along y 50 from x 50 to 350, and the bottom edge comes
		// back along y 150. Together they close a box around the first stroke but not around the
		// one at y 600.
		float[] lasso = new float[32];
		for (int i = 0; i < 8; i++) {
			lasso[2 * i] = 50 + 300 * i / 7f;
			lasso[2 * i + 1] = 50;
			lasso[30 - 2 * i] = 50 + 300 * i / 7f;
			lasso[31 - 2 * i] = 150;
		}
		stroke(view, lasso);
		// (200, 120) is inside the box, so this drags the selection by (50, 50). The first
		// stroke's start moves to (150, 150) and the lasso to x 100 to 400.
		stroke(view, 200, 120, 250, 170);
		float[] halves = new float[42];
		for (int i = 0; i < 21; i++) {
			halves[2 * i] = 300 + i / 2f;
			halves[2 * i + 1] = 150;
		}
		// Twenty half-pixel moves from x 300, which is inside the moved lasso, must add up to a
		// 10-pixel drag, taking the start to x 160.
		stroke(view, halves);
		// x 405 is inside the lasso only because the lasso moved with the selection; this adds
		// another 10, so the start ends at 170.
		stroke(view, 405, 150, 415, 150);
		// Going through a pause and resume before checking the points.
		editor.pause().resume();
		assertEquals(170f, point(view, 0, 0).x, 0.01);
		assertEquals(150f, point(view, 0, 2).y, 0);
		// The stroke outside the lasso never moved.
		assertEquals(600f, point(view, 1, 0).y, 0);
	}

	@Test
	public void undoRemovesTheLastStroke() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		stroke(view, 100, 100, 300, 100);
		stroke(view, 100, 500, 300, 500);
		// The undo button and the undo menu item each remove one whole stroke, the latest first.
		press(editor.get().findViewById(R.id.btnUndo));
		assertEquals(1, strokes(view).size());
		assertEquals(100f, point(view, 0, 0).y, 0);
		shadowOf(editor.get()).clickMenuItem(R.id.undo);
		assertEquals(0, strokes(view).size());
	}

	@Test
	public void theStripsSetColourAndWidthBySlotAndClose() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		click(editor, R.id.btnColorPalette);
		View colours = editor.get().findViewById(R.id.btnColorChoice);
		// 1.5 eighths of the strip's width is the middle of its second slot if the strip is taken
		// as eight equal slots; that slot gives blue, and choosing it closes the strip.
		colours.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, colours.getWidth() * 1.5f / 8, 5));
		assertEquals(View.GONE, editor.get().findViewById(R.id.menuColorChoice).getVisibility());
		click(editor, R.id.btnStrokeWidth);
		View widths = editor.get().findViewById(R.id.btnStrokeChoice);
		// 4.5 sixths of the width is the middle of the fifth of six slots, which gives width 8.
		widths.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, widths.getWidth() * 4.5f / 6, 5));
		assertEquals(View.GONE, editor.get().findViewById(R.id.menuStrokeChoice).getVisibility());
		stroke(view, 100, 100, 300, 100);
		assertEquals(Color.BLUE, strokes(view).get(0).getColor());
		assertEquals(8f, strokes(view).get(0).getStroke(), 0);
	}

	@Test
	public void aPaperChosenInTheGridIsShownAndSaved() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		click(editor, R.id.btnBackground);
		GridView papers = (GridView) editor.get().findViewById(R.id.listBackground);
		assertEquals(PaperType.paperTypes.size(), papers.getAdapter().getCount());
		tapCell(editor.get(), R.id.listBackground, 2);
		editor.pause().resume();
		assertEquals(1, count(editor.get(), "select count(*) from page where background_index = ?", "2"));
		Bitmap paper = BitmapFactory.decodeResource(editor.get().getResources(), PaperType.paperTypes.get(2).getResourceId());
		// The page bitmap's corner pixel matches the chosen paper's, so the new paper is actually
		// drawn.
		assertEquals(paper.getPixel(5, 5), paintView(editor.get()).getFullPage().getPixel(5, 5));
	}

	@Test
	public void clearingAsksFirst() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		stroke(view, 100, 100, 300, 100);
		shadowOf(editor.get()).clickMenuItem(R.id.clear_page);
		answer("No");
		assertEquals(1, strokes(view).size());
		shadowOf(editor.get()).clickMenuItem(R.id.clear_page);
		answer("Yes");
		assertEquals(0, strokes(view).size());
	}

	@Test
	public void aNewPageFromTheEditorSavesTheCurrentOne() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		stroke(view, 100, 100, 300, 100);
		shadowOf(editor.get()).clickMenuItem(R.id.new_page);
		// The new-page menu item first saves the stroke to the current page, then opens an empty
		// page in the same editor; the next pause saves that second page as well.
		assertTrue(count(editor.get(), "select length(path) from page") > 100);
		assertEquals(0, strokes(view).size());
		editor.pause();
		assertEquals(2, count(editor.get(), "select count(*) from page"));
	}

	@Test
	public void aDeletedPageIsNotSavedAgain() {
		ActivityController<NotepadPage> editor = editor();
		// Saved once so that there is a row to delete.
		editor.pause().resume();
		press(editor.get().findViewById(R.id.btnDeletePage));
		answer("Yes");
		assertTrue(editor.get().isFinishing());
		editor.pause().stop().destroy();
		// Deleting and then closing must not save the page again.
		assertEquals(0, count(editor.get(), "select count(*) from page"));
	}

	@Test
	public void sendingWritesAJpegAndAttachesItOrShowsTheError() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		editor.pause().resume();
		// The file name includes the page's row id.
		File jpeg = new File("/sdcard/tabnotes" + count(editor.get(), "select _id from page") + ".jpg");
		shadowOf(editor.get()).clickMenuItem(R.id.send);
		try (FileInputStream in = new FileInputStream(jpeg)) {
			assertEquals(0xFF, in.read());
			// 0xFF 0xD8 is the JPEG start-of-image marker.
			assertEquals(0xD8, in.read());
		}
		Intent chooser = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose stream is the file just written.
		assertEquals(Uri.fromFile(jpeg), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

		// A directory in place of the file makes the write fail, which must show an Error alert;
		// the finally block removes the directory so other tests are not affected.
		assertTrue(jpeg.delete() && jpeg.mkdir());
		try {
			shadowOf(editor.get()).clickMenuItem(R.id.send);
			assertEquals("Error", shadowOf(alert()).getTitle());
		} finally {
			jpeg.delete();
		}
	}

	/**
	 * Builds a two-pointer touchscreen event with finger pointers 0 and 1 at (x0, y) and (x1, y).
	 */
	static MotionEvent fingers(int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = (i == 0) ? x0 : x1;
			coords[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** A second finger joins the first at (300, 500); both spread apart by 2 * spread, then move by dx. */
	static void pinch(NotepadPageView view, float spread, float dx) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 500));
		// Pointer index 1 goes into the action bits, which is how Android encodes which pointer
		// went down.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500, 500));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300 - spread * step / 10 + dx * step / 10, 500 + spread * step / 10 + dx * step / 10, 500));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300 - spread + dx, 500 + spread + dx, 500));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 300 - spread + dx, 500));
	}

	@Test
	public void twoFingersZoomAndPanAndANewPageFitsAgain() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		NotepadPageView view = paintView(editor.get());
		String fitted = view.getFlattenZoomRect();
		float fit = NotepadPageView.getScaleFactor();
		pinch(view, 100, 0);
		// Doubling the finger distance must zoom to more than 1.5 times the fitted scale, and the
		// pinch must leave no stroke behind.
		assertTrue(NotepadPageView.getScaleFactor() > 1.5f * fit);
		assertEquals(0, strokes(view).size());
		Rect zoomed = Rect.unflattenFromString(view.getFlattenZoomRect());
		// The visible width must equal the view width divided by the scale, allowing 2 pixels for
		// rounding.
		assertEquals(view.getWidth() / NotepadPageView.getScaleFactor(), zoomed.width(), 2);

		pinch(view, 0, 100);
		Rect panned = Rect.unflattenFromString(view.getFlattenZoomRect());
		// Moving both fingers 100 view pixels to the right brings page area 100 / scale further to
		// the left into view.
		assertEquals(zoomed.left - 100 / NotepadPageView.getScaleFactor(), panned.left, 2);
		shadowOf(editor.get()).clickMenuItem(R.id.new_page);
		// A new page fits the whole page again.
		assertEquals(fitted, view.getFlattenZoomRect());
	}

	@Test
	public void aRecreatedEditorKeepsItsPageModeAndZoom() throws Exception {
		ActivityController<NotepadPage> editor = editor();
		stroke(paintView(editor.get()), 100, 100, 300, 100);
		click(editor, R.id.btnWriting);
		pinch(paintView(editor.get()), 100, 0);
		String zoom = paintView(editor.get()).getFlattenZoomRect();
		// Recreation must keep the stroke, writing mode and zoom; sketching can then be chosen
		// again, and a pause still saves only one page row.
		editor.recreate();
		ShadowLooper.idleMainLooper();
		NotepadPageView view = paintView(editor.get());
		assertEquals(1, strokes(view).size());
		assertEquals(NotepadPageView.DrawingMode.WRITING, view.getDrawingMode());
		assertEquals(zoom, view.getFlattenZoomRect());
		click(editor, R.id.btnSketching);
		assertEquals(NotepadPageView.DrawingMode.SKETCHING, view.getDrawingMode());
		editor.pause();
		assertEquals(1, count(editor.get(), "select count(*) from page"));
	}
}
