package com.lanvara.tabnotes;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Path extended to store all the path components inside an ArrayList.
 * Can be serialized because of the ArrayList used to store points.
 * This is used for the undo and erasure.
 */
public class ExtendedPath implements Serializable
{
	public enum PathComponentOperation {MoveTo, LineTo, AddCircle, QuadTo};
	/**
	 * This is an inner (non-static) class, so each component references its ExtendedPath.
	 * Serializing a component writes the enclosing path too.
	 */
	public class PathComponent implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private static final String STRING_SEPARATOR = " , ";
		
		public PathComponentOperation operation;
		
		public float x;
		public float y;
		public float radius;
	
		public PathComponent(PathComponentOperation o, float x, float y)
		{
			operation = o;
			this.x = x;
			this.y = y;
		}
		
		public PathComponent(PathComponentOperation o, float x, float y, float r)
		{
			operation = o;
			this.x = x;
			this.y = y;
			radius = r;
		}
		
		public String toString()
		{
			return operation.toString() + STRING_SEPARATOR +
						Float.toString(x) + STRING_SEPARATOR + 
						Float.toString(y);
		}
	}
	
	private static final long serialVersionUID = 1L;
	
	private static final int NB_POINTS_PER_SIDE = 40;
	private static final int NB_POINTS_FOR_CIRCLE = 100;

	/* The tolerance in pixels for which two points are considered too close to be added to the path. */
	private static final int TOUCH_TOLERANCE = 3;
	
	/* If the last key point is closer than this to the first one, the shape is closed. */
	private static final int SHAPE_DETECTION_THRESHOLD = 20;
	
	/* A path component closer than this to the erasing point is erased. */
	private static final double ERASING_DISTANCE = 10.0;
		
	/* How far a previous point must be from the new point to be used 
	 * as the direction when looking for key points. */
	private static final int SHAPE_DETECTION_MINIMUM_VECTOR_SIZE = 10;
	
	/* The angle dot product must be smaller than this to be detected as a key point. */
	private static final float SHAPE_DETECTION_ANGLE_THRESHOLD = 0.9f;
	
	/* The minimum distance between two key points. */
	private static final int SHAPE_DETECTION_MINIMUM_KEY_POINT_DISTANCE = 50;
	
	/* If length sides are different by this ratio or less, square or rectangle side lengths are identical. */
	private static final float SHAPE_IDENTICAL_SIDE_VARIATION_THRESHOLD = 0.2f;
	
	/* If In circle detection, the radius varies more than this ratio, then it is not a circle. */
	private static final float SHAPE_CIRCLE_VARIATION_THRESHOLD = 0.25f;
	
	/* The PathComponents making this path. */
	private ArrayList<PathComponent> pathComponents;
	
	private int color;
	private float stroke;
	
	/* The actual path, not serialized, and used for drawing. */
	private transient Path path;
	/**
	 * Transient fields come back null or false after deserialization, initializers included. Only
	 * path and selectedPoints are recreated on demand.
	 */
	private transient boolean validShape = true;
	private transient ArrayList<PathComponent> keyPoints;
	private transient PathComponent lastKeyPoint = null;
	private transient Point referenceVector;
	private transient Point currentVector;
	
	private float dx, dy;
	
	/* ArrayList of the points that are selected if a selection is made. */
	private transient ArrayList<PathComponent> selectedPoints;
	
	/* Used to determine if the selection needs cuts. */
	private transient boolean needCutSelection;
	
	/* Region used to determine if a point is inside the path. */
	private transient Region region;
	/* Bounds for inside region detection. */
	private transient Rect bounds;
		
	public ExtendedPath(float s, int c)
	{
		pathComponents = new ArrayList<PathComponent>();
		keyPoints = new ArrayList<PathComponent>();
		path = new Path();
		selectedPoints = new ArrayList<PathComponent>();
		referenceVector = new Point();
		currentVector = new Point();
		region = new Region();
		bounds = new Rect();
		needCutSelection = false;
		stroke = s;
		color = c;
	}
	
	/**
	 * Only the drawn Path is copied and pathComponents starts empty, so rebuildPath or undo on
	 * this object discards the copied drawing.
	 */
	public ExtendedPath(Path p, float s, int c)
	{
		pathComponents = new ArrayList<PathComponent>();
		keyPoints = new ArrayList<PathComponent>();
		path = new Path(p);
		selectedPoints = new ArrayList<PathComponent>();
		referenceVector = new Point();
		currentVector = new Point();
		region = new Region();
		bounds = new Rect();
		needCutSelection = false;
		stroke = s;
		color = c;
	}
	
	public ArrayList<PathComponent> getPathComponents()
	{
		return pathComponents;
	}
	
	private void checkKeyPoint(float scaleFactor, PathComponent newPoint)
	{
		PathComponent minusOne = null;
		// indexOf matches by identity, since PathComponent does not override equals. The loop
		// walks back to the nearest earlier point at least 10/scaleFactor away on either axis, so
		// jitter does not set the direction.
		int index = pathComponents.indexOf(newPoint) - 1;
		while(index >= 0 && minusOne == null)
		{
			PathComponent temp = pathComponents.get(index);
			if(Math.abs(newPoint.x - temp.x) >= SHAPE_DETECTION_MINIMUM_VECTOR_SIZE / scaleFactor || 
					Math.abs(newPoint.y - temp.y) >= SHAPE_DETECTION_MINIMUM_VECTOR_SIZE / scaleFactor)
				minusOne = temp;
			index--;
		}
		if(minusOne != null)
		{
			// Relies on lastKeyPoint set by detectShape from a leading MoveTo. If it is null, the
			// exception lands in detectShape's catch, which clears the path.
			referenceVector.set((int)(newPoint.x - lastKeyPoint.x), (int)(newPoint.y - lastKeyPoint.y));
			currentVector.set((int)(newPoint.x - minusOne.x), (int)(newPoint.y - minusOne.y));
			
			double referenceLength = Math.sqrt(referenceVector.x * referenceVector.x + referenceVector.y * referenceVector.y);
			double currentLength = Math.sqrt(currentVector.x * currentVector.x + currentVector.y * currentVector.y);
			float mult = currentVector.x * referenceVector.x + currentVector.y * referenceVector.y;
			
			// mult over both lengths is the cosine of the turn, so below 0.9 means a turn of more
			// than about 26 degrees. A zero-length vector gives 0/0, which is NaN and never
			// passes, so no key point is added.
			if(mult / (referenceLength * currentLength) < SHAPE_DETECTION_ANGLE_THRESHOLD)
			{
				if(referenceLength < SHAPE_DETECTION_MINIMUM_KEY_POINT_DISTANCE / scaleFactor)
				{
					validShape = false;
				}
				else
				{
					keyPoints.add(newPoint);
					lastKeyPoint = newPoint;
				}
			}
		}
		
	}
	
	/**
	 * Detect the type of shape made by the user.
	 * Identifies if there is one of those :
	 * - Circle
	 * - Square
	 * - Rectangle
	 * - Triangle
	 * The path is then rebuilt from the detected key points,
	 * or as a perfect circle if a circle is detected.
	 * @param scaleFactor the scale of the view at this moment
	 */
	public void detectShape(float scaleFactor)
	{
		// Any exception during detection, such as the division by zero on an empty path, ends in
		// the catch below, which clears the whole stroke.
		try
		{
			/* First, let's identity the key points: */
			/* The first point is always a key point. */
			int cx = 0;
			int cy = 0;
			int nb = 0;
			for(int i = 0; i < pathComponents.size(); i++)
			{
				PathComponent newPoint = pathComponents.get(i);
				if(i == 0 && newPoint.operation == PathComponentOperation.MoveTo)
				{
					keyPoints.add(newPoint);
					lastKeyPoint = newPoint;
				}
				else
				{
					checkKeyPoint(scaleFactor, newPoint);
				}
				cx += newPoint.x;
				cy += newPoint.y;
				nb++;
			}
			
			// On an empty path nb is zero, so the integer division throws and the catch clears the
			// path. cx and cy are ints and each += truncates, so the centroid is in whole pixels.
			cx /= nb;
			cy /= nb;
			
			float avg = 0;
			for(int i = 0; i < pathComponents.size(); i++)
			{
				avg += getDistanceFromPoint(cx, cy, pathComponents.get(i).x, pathComponents.get(i).y);
			}
			avg /= pathComponents.size();
			
			boolean circle = pathComponents.size() > 8 && keyPoints.size() > 4;
			for(int i = 0; i < pathComponents.size() && circle; i++)
			{
				// Every point must lie within 25% of the mean radius; with avg 100, each distance
				// must fall strictly between 75 and 125.
				circle = Math.abs(1 - (getDistanceFromPoint(cx, cy, pathComponents.get(i).x, pathComponents.get(i).y) / avg)) < SHAPE_CIRCLE_VARIATION_THRESHOLD;
			}
			
			if(circle)
			{
				/* This path is a circle. */
				/* Let's reset the path. */
				reset();
				// i runs to NB_POINTS_FOR_CIRCLE inclusive, so the last point lands at angle 2π,
				// back on the first. These lineTo calls store QuadTo components.
				for(int i = 0; i <= NB_POINTS_FOR_CIRCLE; i++)
				{
					double angle = i * Math.PI * 2 / NB_POINTS_FOR_CIRCLE;
					int cox = (int)(cx + Math.cos(angle) * avg);
					int coy = (int)(cy + Math.sin(angle) * avg);
					if(i == 0)
					{
						moveTo(cox, coy, true);
					}
					else
					{
						lineTo(cox, coy, true, true);
					}
				}
				lineTo(cx + avg, cy, true);
				return;
			}
			
			// A sharp turn too close to the last key point, found by checkKeyPoint, leaves no shape
			// to detect.
			boolean valid = validShape;
			boolean closedShape = false;
			boolean line = false, triangle = false, rectangle = false, square = false;
			
			if(keyPoints.size() != 0)
			{
				/* Add the last point to the key point. */
				PathComponent last = pathComponents.get(pathComponents.size() - 1);
				if(Math.abs(last.x - lastKeyPoint.x) >= SHAPE_DETECTION_MINIMUM_KEY_POINT_DISTANCE / scaleFactor || 
						Math.abs(last.y - lastKeyPoint.y) >= SHAPE_DETECTION_MINIMUM_KEY_POINT_DISTANCE / scaleFactor)
				{
					keyPoints.add(last);
					lastKeyPoint = last;
				}
				
				/* Now let's analyze the result. */
				if(keyPoints.size() != 1)
				{
					PathComponent start = keyPoints.get(0);
					PathComponent end = keyPoints.get(keyPoints.size() - 1);
					
					// The shape is closed when the end is within 20/scaleFactor of the start on
					// both axes.
					if(Math.abs(end.x - start.x) < SHAPE_DETECTION_THRESHOLD / scaleFactor && 
							Math.abs(end.y - start.y) < SHAPE_DETECTION_THRESHOLD / scaleFactor)
					{
						/* Make end perfectly equal to start. */
						end.x = start.x;
						end.y = start.y;
						closedShape = true;
						
						/* If the key points have only beginning and end at the same place, there is no shape to detect. */
						if(keyPoints.size() == 2)
							valid = false;
						
					}
					
					/* Calculate the length of sides, needed in many shape detection */
					double[] sideLengths = new double[keyPoints.size() - 1];
					double sideAverageLength = 0;
					
					if(valid && keyPoints.size() == 2)
					{
						/* This is a line. */
						line = true;
					}
					
					if(valid && closedShape && !line)
					{
						/* Calculate sides lengths. */
						for(int i = 1; i < keyPoints.size(); i++)
						{
							sideLengths[i - 1] = getDistanceFromPoint(keyPoints.get(i).x, keyPoints.get(i).y, keyPoints.get(i - 1).x, keyPoints.get(i - 1).y);
							sideAverageLength += sideLengths[i - 1];
						}
						// Always divides by 4, assuming a closed quadrilateral: five key points,
						// the last snapped onto the first.
						sideAverageLength /= 4;
						
						
						// Four closed key points are the start, two corners and an end snapped
						// onto the start, which makes three sides.
						if(keyPoints.size() == 4)
						{
							/* This is a triangle. */
							triangle = true;
						}
					}
					
					// Below, key points 0 to 3 and sides 0 to 3 are indexed. Three closed key points
					// (start, one corner, end) make no shape and keep the rebuilt outline.
					if(valid && closedShape && !line && !triangle && keyPoints.size() > 3)
					{
						/* Means this is a 4 sided closed shape with 4 angles. */
						double angle1 = Math.atan2(keyPoints.get(2).y - keyPoints.get(0).y, keyPoints.get(2).x - keyPoints.get(0).x) -
							Math.atan2(keyPoints.get(1).y - keyPoints.get(0).y, keyPoints.get(1).x - keyPoints.get(0).x);
						
						/* First, let's decide if this is a square or a rectangle. */
						boolean identicalSide = true;
						
						for(int i = 0; i < sideLengths.length && identicalSide; i++)
						{
							identicalSide = Math.abs(1 - sideLengths[i] / sideAverageLength) < SHAPE_IDENTICAL_SIDE_VARIATION_THRESHOLD;
						}
						
						if(identicalSide)
						{
							square = true;
							/* Let's make the square perfect by correct distance and angle. */
							keyPoints.get(1).x = keyPoints.get(0).x + (int)((keyPoints.get(1).x - keyPoints.get(0).x) / sideLengths[0] * sideAverageLength);
							keyPoints.get(1).y = keyPoints.get(0).y + (int)((keyPoints.get(1).y - keyPoints.get(0).y) / sideLengths[0] * sideAverageLength);
							
							if(Math.sin(angle1) <= 0)
							{
								// Corner 2 is corner 1 plus side 0 turned 90 degrees. With p0
								// (0,0) and p1 (100,0), this branch gives (100,-100) and the other
								// gives (100,100).
								keyPoints.get(2).x = keyPoints.get(1).x + (keyPoints.get(1).y - keyPoints.get(0).y);
								keyPoints.get(2).y = keyPoints.get(1).y - (keyPoints.get(1).x - keyPoints.get(0).x);
							}
							else
							{
								keyPoints.get(2).x = keyPoints.get(1).x - (keyPoints.get(1).y - keyPoints.get(0).y);
								keyPoints.get(2).y = keyPoints.get(1).y + (keyPoints.get(1).x - keyPoints.get(0).x);
							}
							
							// p3 = p2 + (p0 - p1) completes the parallelogram, giving (0,-100) in
							// the example above. The fifth key point already equals p0, so the
							// outline closes.
							keyPoints.get(3).x = keyPoints.get(2).x + (keyPoints.get(0).x - keyPoints.get(1).x);
							keyPoints.get(3).y = keyPoints.get(2).y + (keyPoints.get(0).y - keyPoints.get(1).y);
							
						}
						else
						{
							/* If this is indeed a rectangle, we want the equivalent sides to be of the same length. */
							identicalSide = Math.abs(1 - sideLengths[0] / sideLengths[2]) < SHAPE_IDENTICAL_SIDE_VARIATION_THRESHOLD;
							identicalSide = identicalSide && Math.abs(1 - sideLengths[1] / sideLengths[3]) < SHAPE_IDENTICAL_SIDE_VARIATION_THRESHOLD;
							
							if(identicalSide)
							{
								rectangle = true;
								
								if(Math.sin(angle1) <= 0)
								{
									// This is side 0's unit vector turned 90 degrees, scaled to
									// the drawn length of side 1.
									keyPoints.get(2).x = keyPoints.get(1).x + (int)((keyPoints.get(1).y - keyPoints.get(0).y) / sideLengths[0] * sideLengths[1]);
									keyPoints.get(2).y = keyPoints.get(1).y - (int)((keyPoints.get(1).x - keyPoints.get(0).x) / sideLengths[0] * sideLengths[1]);
								}
								else
								{
									keyPoints.get(2).x = keyPoints.get(1).x - (int)((keyPoints.get(1).y - keyPoints.get(0).y) / sideLengths[0] * sideLengths[1]);
									keyPoints.get(2).y = keyPoints.get(1).y + (int)((keyPoints.get(1).x - keyPoints.get(0).x) / sideLengths[0] * sideLengths[1]);
								}
								
								keyPoints.get(3).x = keyPoints.get(2).x + (keyPoints.get(0).x - keyPoints.get(1).x);
								keyPoints.get(3).y = keyPoints.get(2).y + (keyPoints.get(0).y - keyPoints.get(1).y);
							}
							
						}
					}
					
				}
				
			}
			/* Rebuild the path from the key points. */
			reset();
			for(int i = 0; i < keyPoints.size(); i++)
			{
				/* Each side is drawn with intermediate points. */
				if(i == 0)
				{
					moveTo(keyPoints.get(i).x, keyPoints.get(i).y, true);
				}
				else
				{
					// Each side becomes 40 straight steps, so a 200 px side gives 5 px steps.
					// Steps within the touch tolerance of the previous point are dropped.
					for(int j = 1; j <= NB_POINTS_PER_SIDE; j++)
						lineTo(keyPoints.get(i - 1).x + (keyPoints.get(i).x - keyPoints.get(i - 1).x) * j / NB_POINTS_PER_SIDE, keyPoints.get(i - 1).y + (keyPoints.get(i).y - keyPoints.get(i - 1).y) * j / NB_POINTS_PER_SIDE, true, false);
					
				}
			}
		}
		catch(Exception e)
		{
			/* Let's not detect a shape. Clear the path. */
			reset();
		}
		
	}
	
	/**
	 * Debug method to log the path
	 */
	public void logPath()
	{
		for(int i = 0; i < pathComponents.size(); i++)
			Log.w("PATH", pathComponents.get(i).toString());
	}

	/**
	 * Remove unnecessary MoveTo operations.
	 * A useless MoveTo is if it is at the same place as the previous operation or 
	 * MoveTo occurs two times consecutively.
	 */
	public void optimizePath()
	{
		// Walks backward, and wasMT tells whether the component after i is a MoveTo. It starts
		// true, so all trailing MoveTos are removed; in any other run of MoveTos only the last one
		// survives.
		boolean wasMT = true;
		for(int i = pathComponents.size() - 1; i >= 0; i--)
		{
			PathComponentOperation currentOperation = pathComponents.get(i).operation;
			if(wasMT && currentOperation == PathComponentOperation.MoveTo)
			{
				pathComponents.remove(i);
			}
			
			if(i < pathComponents.size() - 1)
			{
				/* Also remove a MoveTo not doing a move. */
				if(pathComponents.get(i + 1).x == pathComponents.get(i).x && pathComponents.get(i + 1).y == pathComponents.get(i).y && pathComponents.get(i + 1).operation == PathComponentOperation.MoveTo)
				{
					pathComponents.remove(i + 1);
				}
			}
			
			wasMT = currentOperation == PathComponentOperation.MoveTo;
		}
		
		/* If the path finals like that : 
		 * move x, y
		 * It also is considered an empty path.
		 */
		if(pathComponents.size() == 1 && pathComponents.get(0).operation == PathComponentOperation.MoveTo)
			pathComponents.clear();
	}
	
	/**
	 * Reset the path from the points ArrayList.
	 */
	public void rebuildPath()
	{
		// path is transient, so after deserialization it is null and is recreated here.
		if(path != null)
			path.reset();
		else
			path = new Path();
		
		/* Optimize the path before rebuilding. */
		optimizePath();
		
		PathComponent last = null;
		for(int i = 0; i < pathComponents.size(); i++)
		{
			PathComponent c = pathComponents.get(i);
			switch(c.operation)
			{
				case AddCircle:
					path.addCircle(c.x, c.y, c.radius, Path.Direction.CW);
					break;
				case LineTo:
					path.lineTo(c.x, c.y);
					break;
				case QuadTo:
					// Mirrors the Bezier step in lineTo, so each QuadTo depends on the component
					// before it. Reordering components changes the curve.
					path.quadTo(last.x, last.y, (last.x + c.x) / 2, (last.y + c.y) / 2);
					break;
				case MoveTo:
					path.moveTo(c.x, c.y);
					break;
			}
			
			last = c;
		}
	}
	
	/**
	 * Undo the last operations using the PathComponents ArrayList.
	 */
	public void undo()
	{
		/* Remove the trailing MoveTo operations. */
		int index = pathComponents.size() - 1;
		// Trailing MoveTos go first. Then the last run of one drawing operation is removed as one
		// step, stopping at the first component of another type.
		while(index >= 0 && pathComponents.get(index).operation == PathComponentOperation.MoveTo)
		{
			pathComponents.remove(index);
			index--;
		}
		
		if(pathComponents.size() > 0)
		{
			PathComponent lastPoint = pathComponents.get(pathComponents.size() - 1);
			switch(lastPoint.operation)
			{
				case MoveTo:
					/* Do nothing , Moves to should not be undone. */
					break;
				case AddCircle:
					pathComponents.remove(pathComponents.size() - 1);
					break;
				case LineTo:
					index = pathComponents.size() - 1;
					while(index >= 0 && pathComponents.get(index).operation == PathComponentOperation.LineTo)
					{
						pathComponents.remove(index);
						index--;
					}
					break;
				case QuadTo:
					index = pathComponents.size() - 1;
					while(index >= 0 && pathComponents.get(index).operation == PathComponentOperation.QuadTo)
					{
						pathComponents.remove(index);
						index--;
					}
					break;
			}
		}
		
		rebuildPath();
	}
	
	/**
	 * Clear all the path components and the drawn path.
	 */
	public void reset()
	{
		pathComponents.clear();
		path.reset();
	}
	
	private boolean isLastPointTooClose(PathComponent newPoint)
	{
		PathComponent lastPoint = pathComponents.get(pathComponents.size() - 1);
		dx = Math.abs(newPoint.x - lastPoint.x);
		dy = Math.abs(newPoint.y - lastPoint.y);
		// Both axes must be within 3 px divided by the view scale, which is 1.5 at scale 2. The
		// list must not be empty.
		return (dx <= TOUCH_TOLERANCE / NotepadPageView.getScaleFactor() && dy <= TOUCH_TOLERANCE / NotepadPageView.getScaleFactor());
	}
	
	private void updateRegionForInsideDetection()
	{
		RectF bs = new RectF();
		// The region is clipped to the truncated integer bounds. It is built only through
		// closePathShape, so until then contains returns false.
		path.computeBounds(bs, true);
		bounds.set((int) bs.left, (int) bs.top, (int) bs.right, (int) bs.bottom);
		region = new Region();
		region.setPath(path, new Region(bounds));
	}
	
	private void offsetRegionForInsideDetection(float dx, float dy)
	{
		// path has already moved by the exact amount; region and bounds are rebuilt from it, since
		// moving them in whole pixels would drop the fractional part of each offset.
		updateRegionForInsideDetection();
	}
	
	public Rect getBounds()
	{
		return new Rect(bounds);
	}
	
	public void closePathShape()
	{
		if(pathComponents.size() < 1)
			return;
		
		PathComponent firstPoint = pathComponents.get(0);
		// checkClosePoint is false, so the closing straight segment is kept even when the last
		// point is already near the first.
		lineTo(firstPoint.x, firstPoint.y, false, false);
		
		/* As the path for the entire shape is ready, calculate inner/outer region. */
		updateRegionForInsideDetection();
		
	}
	
	public boolean contains(float fx, float fy)
	{
		boolean result = region.contains((int) fx, (int) fy);
		Log.i("CONTAINS", "result=" + result);
		return result;
	}
	
	public void resetSelection()
	{
		if(selectedPoints == null)
			selectedPoints = new ArrayList<PathComponent>();
		else
			selectedPoints.clear();
	}
	
	public void setSelection(ExtendedPath selectionPath)
	{
		resetSelection();
		
		for(int i = 0; i < pathComponents.size(); i++)
		{
			// Tests against selectionPath's region, so selectionPath must have been closed with
			// closePathShape first.
			if(selectionPath.contains(pathComponents.get(i).x, pathComponents.get(i).y))
				selectedPoints.add(pathComponents.get(i));
		}
		
		needCutSelection = true;
	}
	
	public void offsetSelection(float dx, float dy)
	{	
		if(needCutSelection)
		{
			/* We must check all the PathComponents to see if there is a moveTo to inside and a LineTo to outside. */
			for(int i = 0; i < pathComponents.size() - 1; i++)
			{
				// contains matches by identity, so only components found by setSelection, plus
				// inserted midpoints, count as selected.
				if(selectedPoints.contains(pathComponents.get(i)) != selectedPoints.contains(pathComponents.get(i + 1)))
				{
					if(pathComponents.get(i + 1).operation != PathComponentOperation.MoveTo)
					{
						/* Cut the operation to go from outside to inside or inside to outside. */
						/* Calculate the middle of both points. */
						PointF middleP = new PointF((pathComponents.get(i).x + pathComponents.get(i + 1).x) / 2, (pathComponents.get(i).y + pathComponents.get(i + 1).y) / 2);
						
						PathComponent pic1 = new PathComponent(PathComponentOperation.LineTo, middleP.x, middleP.y);
						// A crossing segment is split at its midpoint into a LineTo ending there
						// and a MoveTo starting there. The half on the selected side gets its
						// midpoint added, so the two parts can move apart.
						PathComponent pic2 = new PathComponent(PathComponentOperation.MoveTo, middleP.x, middleP.y);
						/* Add those points to keep a continuous shape. */
						if(selectedPoints.contains(pathComponents.get(i)))
						{
							selectedPoints.add(pic1);
						} 
						else
						{
							selectedPoints.add(pic2);
						}
						pathComponents.add(i + 1, pic1);
						pathComponents.add(i + 2, pic2);
						// Skips the inserted pair, so the loop's i++ lands on the original i+1;
						// size() is reread as the list grows.
						i += 2;
					}
				}
			}
			
			needCutSelection = false;
		}
		
		/* Translate all the selected operations. */
		for(int i = 0; i < selectedPoints.size(); i++)
		{
			// These are the same objects as in pathComponents, so the stored path moves too.
			selectedPoints.get(i).x += dx;
			selectedPoints.get(i).y += dy;
		}
		
		rebuildPath();
	}
	
	/**
	 * Moves only the drawn path and the region; pathComponents keep their coordinates, so the next
	 * rebuildPath draws at the stored place.
	 */
	public void offset(float dx, float dy)
	{
		path.offset(dx, dy);
		offsetRegionForInsideDetection(dx, dy);
	}
	
	public void moveTo(float x, float y, boolean checkClosePoint)
	{

		if(x > NotepadPageView.maxX || x < 0 || y < 0 || y > NotepadPageView.maxY)
			return;
		
		/* Don't add the Move To point if it is the same as the last point. */
		if(pathComponents.size() > 0)
		{
			if(pathComponents.get(pathComponents.size() - 1).x == x && pathComponents.get(pathComponents.size() - 1).y == y)
				return;
		}
		
		PathComponent newPathComponent = new PathComponent(PathComponentOperation.MoveTo, x, y);
		
		if(pathComponents.size() > 0 && isLastPointTooClose(newPathComponent) && checkClosePoint)
			return;
		
		pathComponents.add(newPathComponent);
		path.moveTo(x, y);
	}
	
	public void lineTo(float x, float y, boolean checkClosePoint)
	{
		lineTo(x, y, checkClosePoint, true);
	}
	
	private void lineTo(float x, float y, boolean checkClosePoint, boolean useBezier)
	{
		if(x > NotepadPageView.maxX || x < 0 || y < 0 || y > NotepadPageView.maxY)
			return;
		
		PathComponent newPathComponent = new PathComponent(PathComponentOperation.LineTo, x, y);
		
		if(pathComponents.size() > 0)
		{
			PathComponent lastPathComponent = pathComponents.get(pathComponents.size() - 1);
			if(isLastPointTooClose(newPathComponent) && checkClosePoint)
				return;
			if(useBezier)
			{
				newPathComponent.operation = PathComponentOperation.QuadTo;
				// The stored point is the raw touch point, but the curve uses the previous point
				// as control and ends at the midpoint of the two. For example, last (0,0) and new
				// (10,0) draw to (5,0). rebuildPath must replay QuadTo the same way.
				path.quadTo(lastPathComponent.x, lastPathComponent.y, (lastPathComponent.x + newPathComponent.x) / 2, (lastPathComponent.y + newPathComponent.y) / 2);
				
			}
			else
			{
				path.lineTo(newPathComponent.x, newPathComponent.y);
			}
				
			
		}
		else
			path.lineTo(newPathComponent.x, newPathComponent.y);
		

		pathComponents.add(newPathComponent);
	}
	
	public void addCircle(float x, float y, float stroke, Path.Direction direction)
	{
		if(x > NotepadPageView.maxX || x < 0 || y < 0 || y > NotepadPageView.maxY)
			return;
		
		// stroke is stored as the radius, and rebuildPath always replays the circle clockwise.
		pathComponents.add(new PathComponent(PathComponentOperation.AddCircle, x, y, stroke));
		path.addCircle(x, y, stroke, direction);
		return;
	}
	
	/**
	 * Erase a point from the path.
	 * This method will decide if the point x,y has erased 
	 * a part of the path. If it has, it rebuilds the path.
	 * Else, nothing happens.
	 * @param x the x coordinate of the erasing point
	 * @param y the y coordinate of the erasing point
	 */
	public void erase(float x, float y)
	{	
		if(x > NotepadPageView.maxX || x < 0 || y < 0 || y > NotepadPageView.maxY)
			return;
		
		float lastX = -1;
		float lastY = -1;
		double newDist = 0;
		boolean pathHasErased = false;
		
		/* Check every component of the path.
		 * A component closer than ERASING_DISTANCE
		 * is turned into a MoveTo. */
		
		for(int i = 0; i < pathComponents.size(); i++)
		{	
			PathComponent pc = pathComponents.get(i);
			
			/* Let's calculate the distance between the point (x, y)
			 * and the current path component. */
			switch(pc.operation)
			{
			case MoveTo:
				// A distance equal to ERASING_DISTANCE fails the strict test below, so MoveTo
				// components are never erased.
				newDist = ERASING_DISTANCE;
				break;
			case AddCircle:
				newDist = getDistanceFromPoint(x, y, pc.x, pc.y);
				break;
			case LineTo:
			case QuadTo:
				newDist = getDistanceFromSegment(x, y, lastX, lastY, pc.x, pc.y);
				break;
			}
			
			if(newDist < ERASING_DISTANCE)
			{
				// An erased component becomes a MoveTo, breaking the stroke. lastX and lastY still
				// follow it, so the next segment is measured from its point.
				pc.operation = PathComponentOperation.MoveTo;
				pathHasErased = true;
			}
			
			lastX = pc.x;
			lastY = pc.y;
		}
		
		if(pathHasErased)
			rebuildPath();
	}
	
	public boolean isEmpty()
	{
		// optimizePath changes pathComponents but not path, so the result reflects the path as
		// last built.
		optimizePath();
		return path.isEmpty();
	}
	
	public Path getPath()
	{
		return path;
	}

	public float getStroke()
	{
		return stroke;
	}
	
	public int getColor()
	{
		return color;
	}
	
	private double getDistanceFromPoint(float ax, float ay, float bx, float by)
	{
		return Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
	}
	
	/**
	 * Calculate the distance between a segment and one point.
	 * @return the shortest distance between C and the segment [AB]
	 */
	private double getDistanceFromSegment(float cx, float cy, float ax, float ay, float bx, float by)
	{
		
		float r_numerator = (cx - ax) * (bx - ax) + (cy - ay) * (by - ay);
		float r_denomenator = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
		// r places the projection of C on line AB, with 0 at A and 1 at B. When A equals B it is
		// NaN, which fails the range test and falls back to the end distance.
		float r = r_numerator / r_denomenator;
		
		float px = ax + r * (bx - ax);
		float py = ay + r * (by - ay);
		
		// |s| times |AB| is the perpendicular distance. A(0,0), B(10,0), C(5,3) gives r 0.5, s
		// -0.3 and distance 3; C(15,0) gives r 1.5, so the distance to B, 5, is used.
		float s = ((ay - cy) * (bx - ax) - (ax - cx) * (by - ay) ) / r_denomenator;
		double distanceLine = Math.abs(s) * Math.sqrt(r_denomenator);

		double distanceSegment;
		
		/* Outside of the segment (or degenerate segment), use the closest end. */
		if(!(r >= 0 && r <= 1))
		{
			float dist1 = (cx - ax) * (cx - ax) + (cy - ay) * (cy - ay);
			float dist2 = (cx - bx) * (cx - bx) + (cy - by) * (cy - by);
			if(dist1 < dist2)
			{
				distanceSegment = Math.sqrt(dist1);
			}
			else
			{
				distanceSegment = Math.sqrt(dist2);
			}
		}
		else
		{
			distanceSegment = distanceLine;
		}
		
		return distanceSegment;
	}

}
