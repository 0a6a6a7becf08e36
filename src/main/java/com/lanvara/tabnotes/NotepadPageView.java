/*
 * Shows one notepad page, takes touch input on it and turns that input into strokes held as
 * ExtendedPath objects. Every touch is mapped from view to page coordinates through offsetX,
 * offsetY and scaleFactor, which applyZoom sets and two-finger gestures change. One-finger touches
 * go to draw, erase or select according to the drawing mode. The stroke list is saved and restored
 * as a Java-serialized byte array through getPath and setPath. drawPage renders the paper and the
 * strokes both on screen and into a full-size bitmap. setPaperType has to run before drawing,
 * because onDraw, getFullPage and writing mode all need the paper and its type.
 */
package com.lanvara.tabnotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The page that is drawn on: the paper bitmap and the strokes over it, zoomed and panned. Page
 * coordinates are the pixels of the paper bitmap; a view point is page * scaleFactor + offset.
 */
public class NotepadPageView extends View
{
	/**
	 * NotepadPage stores and restores the mode by its ordinal, so this order must stay.
	 */
	public enum DrawingMode
	{
		SKETCHING, WRITING, SHAPING, ERASING, SELECTING
	}

	/* Size of the current paper; ExtendedPath drops points outside 0..maxX, 0..maxY. */
	public static int maxX;
	public static int maxY;

	/* View pixels per page pixel. */
	private static float scaleFactor = 1;

	/**
	 * View position of the page point (0, 0), in view pixels.
	 */
	private float offsetX, offsetY;
	/* Page area to show once the view has a size; null fits the whole page. */
	private Rect zoomRect;
	/**
	 * Midpoint of the two fingers at the previous two-finger event, used to pan by how far it
	 * moves.
	 */
	private float lastMidX, lastMidY;
	/**
	 * Set when a second finger lands and cleared only by the next first-finger ACTION_DOWN, so the
	 * events left over from a pinch draw nothing.
	 */
	private boolean multiTouch;

	private PaperType paperType;
	private Bitmap paper;

	private ArrayList<ExtendedPath> paths = new ArrayList<ExtendedPath>();
	private ExtendedPath currentPath;
	/**
	 * True while the finger is outside the writable area. Coming back in then starts a new
	 * sub-path instead of a line across the gap.
	 */
	private boolean penUp;
	private ExtendedPath selectionPath;
	/**
	 * True when the current touch began inside the closed lasso, so its moves shift the selected
	 * ink.
	 */
	private boolean dragging;
	/**
	 * Page position of the previous selecting event; drag deltas are measured from it.
	 */
	private float lastX, lastY;

	private DrawingMode drawingMode = DrawingMode.SKETCHING;
	private int currentColor = Color.BLACK;
	private float currentStrokeWidth = 2;

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;

	public NotepadPageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.GRAY);
		selectionPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Zoom around the fingers' focus, so the page point under it stays there.
				float factor = detector.getScaleFactor();
				// Example: focus at x 400, offsetX 100 and factor 2 give offsetX 400 - 300 * 2 =
				// -200. The page point at 300 / s then maps to 300 / s * 2s - 200 = 400, still
				// under the focus.
				offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * factor;
				offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * factor;
				scaleFactor *= factor;
				invalidate();
				return true;
			}
		});
	}

	public static float getScaleFactor()
	{
		return scaleFactor;
	}

	public void setPaperType(PaperType type)
	{
		// This is checked before the paper is replaced because only the first paper fits the page
		// to the view; a later paper change keeps the current zoom.
		boolean firstPaper = paper == null;
		if (paper != null)
			paper.recycle();
		paperType = type;
		paper = BitmapFactory.decodeResource(getResources(), type.getResourceId());
		type.adaptPaperToDensity(getResources().getDisplayMetrics().density);
		// maxX and maxY are static, so they hold the size of whichever view set its paper last.
		maxX = paper.getWidth();
		maxY = paper.getHeight();
		if (firstPaper)
			applyZoom();
	}

	public void setColor(int color)
	{
		currentColor = color;
	}

	public void setStrokeWidth(float width)
	{
		currentStrokeWidth = width;
	}

	public int getCurrentColor()
	{
		return currentColor;
	}

	public float getCurrentStrokeWidth()
	{
		return currentStrokeWidth;
	}

	public void setDrawingMode(DrawingMode mode)
	{
		drawingMode = mode;
		selectionPath = null;
		invalidate();
	}

	public DrawingMode getDrawingMode()
	{
		return drawingMode;
	}

	// ===============================================================================
	// Zoom
	// ===============================================================================

	public void resetView()
	{
		zoomRect = null;
		applyZoom();
	}

	public String getFlattenZoomRect()
	{
		// Applies page = (view - offset) / scaleFactor at the view's corners to get the visible
		// page area, rounded to whole pixels. For example, offsetX -200, scaleFactor 2 and width
		// 800 give left 100 and right 500.
		return new Rect(Math.round(-offsetX / scaleFactor), Math.round(-offsetY / scaleFactor),
				Math.round((getWidth() - offsetX) / scaleFactor), Math.round((getHeight() - offsetY) / scaleFactor)).flattenToString();
	}

	public void setFlattenZoomRect(String flattenRect)
	{
		// A null string leaves the current zoom as it is.
		if (flattenRect != null)
		{
			zoomRect = Rect.unflattenFromString(flattenRect);
			applyZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// applyZoom does nothing before the view has a size, so a zoom requested before layout is
		// applied here.
		applyZoom();
	}

	/* Shows zoomRect, or the whole page, centred in the view. */
	private void applyZoom()
	{
		// Before layout or before any paper there is nothing to fit; onSizeChanged and
		// setPaperType call this again later.
		if (getWidth() == 0 || paper == null)
			return;
		Rect r = (zoomRect != null) ? zoomRect : new Rect(0, 0, maxX, maxY);
		// The smaller ratio makes the whole rect fit. An 800 by 1280 view and a 1000 by 1000 rect
		// give 0.8, so the rect fills the width and leaves 480 spare pixels of height.
		scaleFactor = Math.min(getWidth() / (float) r.width(), getHeight() / (float) r.height());
		// This centres the spare space and shifts the page so that r.left lands at the margin;
		// with the example above, offsetY is 240 - r.top * 0.8.
		offsetX = (getWidth() - r.width() * scaleFactor) / 2 - r.left * scaleFactor;
		offsetY = (getHeight() - r.height() * scaleFactor) / 2 - r.top * scaleFactor;
		invalidate();
	}

	// ===============================================================================
	// Strokes
	// ===============================================================================

	public void performUndo()
	{
		if (paths.size() > 0)
		{
			// Only the last stroke is undone, and it is dropped from the list once its undo leaves
			// it empty.
			ExtendedPath last = paths.get(paths.size() - 1);
			last.undo();
			if (last.isEmpty())
				paths.remove(last);
			invalidate();
		}
	}

	public void clearPage()
	{
		paths.clear();
		selectionPath = null;
		invalidate();
	}

	public byte[] getPath()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// The whole list is serialized, so stored pages load only while ExtendedPath and its
			// components stay serializable with compatible fields.
			out.writeObject(paths);
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			// Writing to a byte array does not fail by itself, so an IOException here comes from
			// serializing a stroke; it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public void setPath(byte[] data)
	{
		// Starting from a fresh list means null or empty data clears the page.
		paths = new ArrayList<ExtendedPath>();
		selectionPath = null;
		if (data != null && data.length > 0)
		{
			try
			{
				paths = (ArrayList<ExtendedPath>) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
			}
			catch (Exception e)
			{
				// Data that does not deserialize to the list stops loading with an unchecked
				// exception.
				throw new RuntimeException(e);
			}
			// The drawn Path is transient: rebuild it from the stored components.
			for (ExtendedPath p : paths)
				p.rebuildPath();
		}
		invalidate();
	}

	public Bitmap getFullPage()
	{
		// The page is drawn at paper resolution with no zoom, so the result does not depend on the
		// view's size. It needs a paper to have been set.
		Bitmap page = Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888);
		drawPage(new Canvas(page));
		return page;
	}

	public Bitmap getThumbnail()
	{
		return ImageUtil.getThumbnail(getFullPage());
	}

	public void recycle()
	{
		if (paper != null)
			paper.recycle();
		paper = null;
	}

	private void drawPage(Canvas canvas)
	{
		// The paper is drawn first and the strokes after it in list order, so later strokes cover
		// earlier ones. The one shared Paint is given each stroke's colour and width in turn.
		canvas.drawBitmap(paper, 0, 0, null);
		for (ExtendedPath p : paths)
		{
			strokePaint.setColor(p.getColor());
			strokePaint.setStrokeWidth(p.getStroke());
			canvas.drawPath(p.getPath(), strokePaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (paper == null)
			return;
		// Translating and then scaling gives view = page * scaleFactor + offset for everything
		// drawn until restore, including the lasso.
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.scale(scaleFactor, scaleFactor);
		drawPage(canvas);
		if (selectionPath != null)
			canvas.drawPath(selectionPath.getPath(), selectionPaint);
		canvas.restore();
	}

	// ===============================================================================
	// Touch
	// ===============================================================================

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves the touches of a disabled view to other views.
		if (!isEnabled())
			return false;

		int action = event.getActionMasked();
		// Any event with two or more pointers goes to pan and zoom, and only pointers 0 and 1 set
		// the midpoint.
		if (event.getPointerCount() > 1)
		{
			// Two fingers: moving both pans, then a pinch zooms around them.
			float midX = (event.getX(0) + event.getX(1)) / 2;
			float midY = (event.getY(0) + event.getY(1)) / 2;
			if (action == MotionEvent.ACTION_POINTER_DOWN && !multiTouch)
			{
				// The first finger's stroke or lasso was the start of this gesture.
				multiTouch = true;
				paths.remove(currentPath);
				selectionPath = null;
			}
			else if (action == MotionEvent.ACTION_MOVE)
			{
				// Pans by how far the midpoint moved since the previous two-finger event. lastMid
				// is updated on every such event, including the pointer down, so the first move
				// starts from there.
				offsetX += midX - lastMidX;
				offsetY += midY - lastMidY;
			}
			lastMidX = midX;
			lastMidY = midY;
			// The scale detector runs after the pan, and its onScale changes the offsets again to
			// zoom about the focus.
			scaleDetector.onTouchEvent(event);
			invalidate();
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN)
			multiTouch = false;
		if (multiTouch)
			return true;

		// Converts view to page: with offsetX -200 and scaleFactor 2, a touch at x 400 is page x
		// 300.
		float x = (event.getX() - offsetX) / scaleFactor;
		float y = (event.getY() - offsetY) / scaleFactor;
		switch (drawingMode)
		{
		case ERASING:
			// Erasing acts on the down and on every move, but not on the lift.
			if (action != MotionEvent.ACTION_UP)
				erase(x, y);
			break;
		case SELECTING:
			select(action, x, y);
			break;
		default:
			draw(action, x, y);
			break;
		}
		invalidate();
		return true;
	}

	private void draw(int action, float x, float y)
	{
		// In writing mode only the paper's writable area takes ink.
		boolean inside = drawingMode != DrawingMode.WRITING || paperType.getWritableArea().contains((int) x, (int) y);
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// Every touch creates a stroke, even one that starts outside the writable area, so
			// moves have a path to add to. A stroke that stays empty is removed on the lift.
			currentPath = new ExtendedPath(currentStrokeWidth, currentColor);
			paths.add(currentPath);
			penUp = !inside;
			if (inside)
				currentPath.moveTo(x, y, false);
			break;
		case MotionEvent.ACTION_MOVE:
			// Entering the writable area from outside starts a new sub-path at this point rather
			// than joining across the edge.
			if (inside && penUp)
				currentPath.moveTo(x, y, false);
			else if (inside)
				currentPath.lineTo(x, y, true);
			penUp = !inside;
			break;
		case MotionEvent.ACTION_UP:
			ArrayList<ExtendedPath.PathComponent> components = currentPath.getPathComponents();
			// A single component means that only the down point was recorded.
			if (components.size() == 1)
			{
				// A touch that never moved leaves a dot.
				currentPath.addCircle(components.get(0).x, components.get(0).y, currentStrokeWidth / 2, Path.Direction.CW);
			}
			else if (drawingMode == DrawingMode.SHAPING)
			{
				currentPath.detectShape(getScaleFactor());
			}
			// A stroke that took no ink, such as a writing stroke drawn wholly outside the
			// writable area, is not kept.
			if (currentPath.isEmpty())
				paths.remove(currentPath);
			currentPath = null;
			break;
		}
	}

	private void erase(float x, float y)
	{
		// Walking backwards means removing an emptied stroke does not shift the indexes still to
		// visit.
		for (int i = paths.size() - 1; i >= 0; i--)
		{
			paths.get(i).erase(x, y);
			if (paths.get(i).isEmpty())
				paths.remove(i);
		}
	}

	private void select(int action, float x, float y)
	{
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// A touch inside the closed lasso drags the selection; anywhere else draws a new lasso.
			dragging = selectionPath != null && selectionPath.contains(x, y);
			if (!dragging)
			{
				// The lasso is also an ExtendedPath, gray and one pixel wide, and onDraw shows it
				// with the dashed selectionPaint.
				selectionPath = new ExtendedPath(1, Color.GRAY);
				selectionPath.moveTo(x, y, false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging)
			{
				// Each stroke moves only its selected part, by the change since the last event.
				// The lasso moves with it so it still encloses the ink for the next drag.
				for (ExtendedPath p : paths)
					p.offsetSelection(x - lastX, y - lastY);
				selectionPath.offset(x - lastX, y - lastY);
			}
			else
			{
				selectionPath.lineTo(x, y, true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging)
			{
				// The lasso is closed before it is passed to every stroke, so each stroke marks
				// what lies inside the closed shape.
				selectionPath.closePathShape();
				for (ExtendedPath p : paths)
					p.setSelection(selectionPath);
			}
			break;
		}
		// These are updated after every event, including the down, so the first drag move is
		// measured from the touch-down point.
		lastX = x;
		lastY = y;
	}
}
