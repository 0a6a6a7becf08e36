/*
 * Runs the editor for one notepad cover or one page: toolbar buttons choose a working mode, and
 * each mode either sets the drawing mode of the NotepadPageView or slides in a menu for color,
 * stroke width or background. currentWorkingMode and previousValidWorkingMode let any closing menu
 * fall back to the last drawing tool. Start-up parameters come from the intent extras or the saved
 * instance state. restoreState loads the drawing from the database in onResume, and saveState
 * writes it back in onPause, on back and before a new page is started. exitWithoutSave stops those
 * writes once the page has been deleted.
 */
package com.lanvara.tabnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NotepadPage extends Activity
{
	/**
	 * The first five constants share their names with NotepadPageView.DrawingMode, which onCreate
	 * relies on through valueOf and setWorkingMode relies on through its switch; the three
	 * CHOOSING_ constants only open a menu and leave the view's drawing mode unchanged.
	 */
	public enum WorkingMode
	{
		SKETCHING, WRITING, SHAPING, ERASING, CHOOSING_COLOR, CHOOSING_STROKE, CHOOSING_BACKGROUND, SELECTING
	}

	/**
	 * pageMode decides which row saveState writes (notepad or page), which PaperType list
	 * backgroundIndex indexes, and whether the delete button is shown.
	 */
	public static final String PAGE_MODE_COVER = "COVER";
	public static final String PAGE_MODE_PAGE = "PAGE";
	private static final int STARTING_COLOR = Color.BLACK;
	private static final int STARTING_STROKE = 2;
	/**
	 * The color strip is split into COLORS.length equal slices from left to right, and slice i
	 * picks COLORS[i], so this order must match the strip image.
	 */
	private static final int COLORS[] =
	{ Color.RED, Color.BLUE, Color.GREEN, Color.parseColor("#ff8901"), Color.parseColor("#8f21d8"),
			Color.parseColor("#fb2d77"), Color.parseColor("#734c21"), Color.BLACK };
	/**
	 * Picked the same way as COLORS: slice i of the stroke strip selects STROKES[i].
	 */
	private static final int STROKES[] =
	{ 1, 2, 3, 5, 8, 12 };

	private String pageMode;
	/**
	 * notepadID and pageID use -1 for a row that does not exist yet; saveState inserts that row
	 * and then stores the new id here.
	 */
	private long notepadID;
	private long pageID;
	/**
	 * Indexes PaperType.coverTypes in cover mode and PaperType.paperTypes otherwise.
	 */
	private int backgroundIndex;
	/**
	 * lastBackgroundIndex, lastStrokeWidth and lastColor are notepad-level settings that
	 * restoreState reads in page mode; a new page starts with them.
	 */
	private int lastBackgroundIndex;
	private float lastStrokeWidth;
	private int lastColor;

	private ImageView buttonSelecting;
	private ImageView buttonWriting;
	private ImageView buttonSketching;
	private ImageView buttonShaping;
	private ImageView buttonErasing;

	private ImageView buttonColorPalette;
	private ImageView buttonColorChoice;

	private ImageView buttonStrokeWidth;
	private ImageView buttonStrokeChoice;

	private ImageView buttonBackground;

	private ImageView buttonUndo;
	private ImageView buttonDeletePage;

	private RelativeLayout menuColorChoice;
	private RelativeLayout menuStrokeChoice;
	private LinearLayout toolbar;
	private NotepadPageView paintView;
	private ImageView blackScreen;
	private LinearLayout menuBackground;
	private GridView listBackground;

	private WorkingMode currentWorkingMode = WorkingMode.SKETCHING;
	private WorkingMode previousWorkingMode = WorkingMode.SKETCHING;
	/**
	 * Holds the last of the five drawing modes that was left, so restoreLastWorkingMode can return
	 * to it when a menu closes; previousWorkingMode holds whichever mode came before the latest
	 * change.
	 */
	private WorkingMode previousValidWorkingMode = WorkingMode.SKETCHING;

	/**
	 * Set only after a confirmed delete, so the onPause that follows finish() does not write the
	 * deleted page back and no state is saved for it.
	 */
	private boolean exitWithoutSave = false;

	/**
	 * Binds the views and listeners and reads the page parameters; the drawing itself is loaded
	 * later by restoreState in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_detail);

		buttonSelecting = (ImageView) findViewById(R.id.btnSelecting);
		buttonWriting = (ImageView) findViewById(R.id.btnWriting);
		buttonSketching = (ImageView) findViewById(R.id.btnSketching);
		buttonShaping = (ImageView) findViewById(R.id.btnShaping);
		buttonErasing = (ImageView) findViewById(R.id.btnErasing);
		buttonColorPalette = (ImageView) findViewById(R.id.btnColorPalette);
		buttonColorChoice = (ImageView) findViewById(R.id.btnColorChoice);
		buttonStrokeWidth = (ImageView) findViewById(R.id.btnStrokeWidth);
		buttonStrokeChoice = (ImageView) findViewById(R.id.btnStrokeChoice);
		buttonBackground = (ImageView) findViewById(R.id.btnBackground);
		buttonUndo = (ImageView) findViewById(R.id.btnUndo);
		menuColorChoice = (RelativeLayout) findViewById(R.id.menuColorChoice);
		menuStrokeChoice = (RelativeLayout) findViewById(R.id.menuStrokeChoice);
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		paintView = (NotepadPageView) findViewById(R.id.paintView);
		blackScreen = (ImageView) findViewById(R.id.blackScreen);
		menuBackground = (LinearLayout) findViewById(R.id.menuBackground);
		listBackground = (GridView) findViewById(R.id.listBackground);
		buttonDeletePage = (ImageView) findViewById(R.id.btnDeletePage);

		// Set the onClick listeners for all the buttons
		buttonSelecting.setOnClickListener(mSelectingListener);
		buttonWriting.setOnClickListener(mWritingListener);
		buttonSketching.setOnClickListener(mSketchingListener);
		buttonShaping.setOnClickListener(mShapingListener);
		buttonErasing.setOnClickListener(mErasingListener);
		buttonColorPalette.setOnClickListener(mColorPaletteListener);
		buttonColorChoice.setOnTouchListener(mColorChoiceListener);
		buttonStrokeWidth.setOnClickListener(mStrokeWidthListener);
		buttonStrokeChoice.setOnTouchListener(mStrokeChoiceListener);
		buttonBackground.setOnClickListener(mBackgroundListener);
		
		exitWithoutSave = false;

		// Code for undo button
		buttonUndo.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// The hot icon shows while the button is pressed, and the undo runs only on
				// ACTION_UP.
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					buttonUndo.setImageResource(R.drawable.icon_undo_hot);
					break;
				case MotionEvent.ACTION_UP:
					buttonUndo.setImageResource(R.drawable.icon_undo);
					paintView.performUndo();
					break;
				}
				// Returning true claims the gesture, which is what lets the later ACTION_UP reach
				// this listener.
				return true;
			}
		});
		
		// Same press-and-release pattern as undo; the delete itself waits for the confirmation
		// dialog.
		buttonDeletePage.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					buttonDeletePage.setImageResource(R.drawable.icon_delete_page_hot);
					break;
				case MotionEvent.ACTION_UP:
					buttonDeletePage.setImageResource(R.drawable.icon_delete_page);
					deletePage();
					break;
				}
				return true;
			}

		});

		listBackground.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// position indexes the same list that showMenuBackground gave the adapter, chosen
				// by the same pageMode test.
				backgroundIndex = position;
				if (PAGE_MODE_COVER.equals(pageMode))
				{
					paintView.setPaperType(PaperType.coverTypes.get(backgroundIndex));
				}
				else
				{
					paintView.setPaperType(PaperType.paperTypes.get(backgroundIndex));
				}
				paintView.invalidate();
				// The current mode is CHOOSING_BACKGROUND here, so this closes the menu and
				// returns to the last drawing tool.
				restoreLastWorkingMode();
			}
		});

		// Load parameters
		backgroundIndex = 0;
		// A recreated activity takes the state it saved, a new one its intent's extras.
		Bundle extras = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		// Bundle getters return 0 or null for keys that are absent; in page mode restoreState
		// reads the three last* values again from the notepad row.
		pageMode = extras.getString("PageMode");
		notepadID = extras.getLong("NotepadID");
		pageID = extras.getLong("PageID");
		backgroundIndex = extras.getInt("BackgroundIndex");
		lastBackgroundIndex = extras.getInt("LastBackgroundIndex");
		lastStrokeWidth = extras.getFloat("LastStrokeWidth");
		lastColor = extras.getInt("LastColor");
		// The extra holds an ordinal of NotepadPageView.DrawingMode, so reordering that enum
		// changes which mode is restored. The working mode of the same name follows it.
		setWorkingMode(WorkingMode.valueOf(NotepadPageView.DrawingMode.values()[extras.getInt("DrawingMode")].name()));
		paintView.setFlattenZoomRect(extras.getString("ZoomRect"));

		// A cover cannot be deleted from here; restoreState hides the button again on every
		// resume.
		if (PAGE_MODE_COVER.equals(pageMode))
		{
			buttonDeletePage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.notepadpagedetail_menu, menu);
		return true;
	}

	/**
	 * saveState must run before pageID is reset, otherwise the current drawing would be stored as
	 * the new page. With pageID -1 and PAGE mode, restoreState takes its new-page branch:
	 * lastBackgroundIndex, last stroke and last color. The new page gets its row on the next
	 * saveState.
	 */
	private void createNewPage()
	{
		saveState();
		pageID = -1;
		pageMode = PAGE_MODE_PAGE;
		paintView.clearPage();
		restoreState();
		paintView.resetView();
	}

	/**
	 * Asks for confirmation; on Yes the page row is removed, exitWithoutSave is set and the
	 * activity finishes, while No just closes the dialog.
	 */
	private void deletePage()
	{
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);

		confirmationDialogBuilder.setMessage("Do you really want to delete this page?").setCancelable(false);

		confirmationDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Remove the page, since it will not be saved again
				DbAdapter adapter = new DbAdapter(NotepadPage.this);
				adapter.open();
				adapter.deleteNotepadPage(pageID);
				adapter.close();
				exitWithoutSave = true;
				NotepadPage.this.finish();
			}
		});
		confirmationDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		AlertDialog alert = confirmationDialogBuilder.create();
		alert.setTitle("Confirmation");
		alert.setIcon(R.drawable.icon_delete_page);
		alert.show();
	}

	/**
	 * Renders the whole page to a bitmap, writes it to a file named from pageID and passes that
	 * path to Utils.email. With pageID 42 the full build writes /sdcard/tabnotes42.png, and the
	 * trial build writes /sdcard/tabnotes42.jpg.
	 */
	private void sendPage()
	{
		try
		{
			Bitmap page = paintView.getFullPage();
			// Create the file to send
			List<String> filePaths = new ArrayList<String>(1);

			if (Utils.TRIAL_VERSION)
			{
				filePaths.add("/sdcard/tabnotes" + pageID + ".jpg");
			}
			else
			{
				filePaths.add("/sdcard/tabnotes" + pageID + ".png");
			}

			OutputStream stream = new FileOutputStream(filePaths.get(0));
			try
			{
				if (Utils.TRIAL_VERSION)
				{
					// JPEG at quality 20 in trial builds; PNG is lossless, so the 80 passed below
					// has no effect on the output.
					page.compress(Bitmap.CompressFormat.JPEG, 20, stream);
				}
				else
				{
					page.compress(Bitmap.CompressFormat.PNG, 80, stream);
				}
			}
			finally
			{
				// Runs even if compress throws, so the bitmap is released and the file stream
				// closed on both paths.
				page.recycle();
				stream.close();
			}
			System.gc();

			Utils.email(this, "", "", "TabNotes", "Here is the page from your TabNotes notepad", filePaths);
		}
		catch (Exception e)
		{
			Utils.displayAlert(this, "Error", e.getMessage());
		}
	}

	/**
	 * The confirmed clear only empties the view; the database changes at the next saveState.
	 */
	private void clearPage()
	{
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);

		confirmationDialogBuilder.setMessage("Do you really want to clear this page?").setCancelable(false);

		confirmationDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				paintView.clearPage();
			}
		});
		confirmationDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		AlertDialog alert = confirmationDialogBuilder.create();
		alert.setTitle("Confirmation");
		alert.setIcon(R.drawable.menu_clear);
		alert.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.about:
			Utils.displayAboutDialog(this);
			break;
		case R.id.undo:
			paintView.performUndo();
			break;
		case R.id.clear_page:
			clearPage();
			break;
		case R.id.new_page:
			createNewPage();
			break;
		case R.id.send:
			sendPage();
			break;
		case R.id.delete:
			deletePage();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	// save our state
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save the state only if the page was not deleted
		if (!exitWithoutSave)
		{
			outState.putSerializable("PageMode", pageMode);
			outState.putSerializable("NotepadID", notepadID);
			outState.putSerializable("PageID", pageID);
			outState.putSerializable("BackgroundIndex", backgroundIndex);
			outState.putSerializable("DrawingMode", paintView.getDrawingMode().ordinal());
			outState.putSerializable("ZoomRect", paintView.getFlattenZoomRect());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		paintView.destroyDrawingCache();
		paintView.recycle();
		System.gc();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		saveState();
	}

	@Override
	public void onBackPressed()
	{
		saveState();
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putLong("notepadID", notepadID);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		restoreState();
	}

	/**
	 * There are four cases: a new cover is inserted, an existing cover is updated, a new page is
	 * inserted, an existing page is updated. An id is taken only when the insert returns a
	 * positive value, so after a failed insert the id stays -1 and the next save tries to insert
	 * again.
	 */
	private void saveState()
	{
		// Do nothing if the activity is exiting without saving
		if (!exitWithoutSave)
		{
			// Get the paint path
			Bitmap coverBackground = null;
			// The path bytes and thumbnail are taken before the database is opened;
			// coverBackground stays null in every branch.
			byte[] path = paintView.getPath();
			Bitmap thumbnail = paintView.getThumbnail();

			DbAdapter db = new DbAdapter(this);
			db.open();

			if (PAGE_MODE_COVER.equals(pageMode))
			{
				// Save the cover with the database
				if (notepadID == -1)
				{
					long newNotepadID = db.insertNotepad("test", coverBackground, path, thumbnail, backgroundIndex);
					if (newNotepadID > 0)
					{
						// Store the new ID
						notepadID = newNotepadID;
					}
				}
				else
				{
					db.updateNotepad(notepadID, "test", coverBackground, path, thumbnail, backgroundIndex);
				}
			}
			else
			{
				// Save the notepad page with the database
				if (pageID == -1)
				{
					// Create a new page in the database
					long newPageID = db.insertNotepadPage(notepadID, 3, coverBackground, path, thumbnail,
							backgroundIndex, paintView.getCurrentStrokeWidth(), paintView.getCurrentColor());
					if (newPageID > 0)
					{
						// Store the new ID
						pageID = newPageID;
					}
				}
				else
				{
					db.updateNotepadPage(notepadID, pageID, coverBackground, path, thumbnail, backgroundIndex,
							paintView.getCurrentStrokeWidth(), paintView.getCurrentColor());
				}
			}
			db.close();

			// The thumbnail is needed only for the database write and is released right after it.
			thumbnail.recycle();
		}
	}

	/**
	 * Stroke and color are reset to the defaults first, so the cover branches keep them. In page
	 * mode the notepad row supplies the last settings, and then either the page row (existing
	 * page) or those last settings (new page) set paper, path, stroke and color.
	 */
	private void restoreState()
	{
		// Get the state stored in the database and assign it to the paint view
		DbAdapter db = new DbAdapter(this);
		db.open();

		paintView.setColor(STARTING_COLOR);
		paintView.setStrokeWidth(STARTING_STROKE);

		// Restore the drawing
		Cursor notepadPage;
		if (PAGE_MODE_COVER.equals(pageMode))
		{
			if (notepadID != -1)
			{
				notepadPage = db.getNotepad(notepadID);
				backgroundIndex = notepadPage.getInt(notepadPage.getColumnIndex("background_index"));
				paintView.setPaperType(PaperType.coverTypes.get(backgroundIndex));
				paintView
						.setPath(notepadPage.getBlob(notepadPage.getColumnIndex("path")));
				notepadPage.close();
			}
			else
			{
				// A cover not yet in the database starts on the first cover type.
				backgroundIndex = 0;
				paintView.setPaperType(PaperType.coverTypes.get(backgroundIndex));
			}
		}
		else if (PAGE_MODE_PAGE.equals(pageMode))
		{
			notepadPage = db.getNotepad(notepadID);
			// store last sketch parameters
			lastBackgroundIndex = notepadPage.getInt(notepadPage.getColumnIndex("last_background_index"));
			lastStrokeWidth = notepadPage.getFloat(notepadPage.getColumnIndex("last_stroke_width"));
			lastColor = notepadPage.getInt(notepadPage.getColumnIndex("last_color"));

			// Use the defaults when no stroke or color was stored
			if (lastStrokeWidth == 0)
			{
				lastStrokeWidth = STARTING_STROKE;
			}
			if (lastColor == 0)
			{
				lastColor = STARTING_COLOR;
			}
			notepadPage.close();

			if (pageID != -1)
			{
				notepadPage = db.getNotepadPage(pageID);
				backgroundIndex = notepadPage.getInt(notepadPage.getColumnIndex("background_index"));
				paintView.setPaperType(PaperType.paperTypes.get(backgroundIndex));
				paintView.setPath(db.getNotepadPagePath(pageID));
				paintView.setStrokeWidth(lastStrokeWidth);
				paintView.setColor(lastColor);
				notepadPage.close();
			}
			else
			{
				// New page
				backgroundIndex = lastBackgroundIndex;
				paintView.setPaperType(PaperType.paperTypes.get(backgroundIndex));
				paintView.setStrokeWidth(lastStrokeWidth);
				paintView.setColor(lastColor);
			}
		}
		db.close();

		if (PAGE_MODE_COVER.equals(pageMode))
		{
			buttonDeletePage.setVisibility(View.GONE);
		}

		// Show the first tutorial message for the paper part
		Utils.displayTutorialDialog(this, Utils.TUTORIAL_TOOLS, mToolsDialogListener);
	}

	// ===============================================================================
	// Listeners
	// ===============================================================================
	private OnClickListener mSelectingListener = new OnClickListener()
	{
		// Each tool button listener below only changes the working mode, some also showing a
		// tutorial dialog for that tool.
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.SELECTING);
			Utils.displayTutorialDialog(NotepadPage.this, Utils.TUTORIAL_SELECTION);
		}
	};

	private OnClickListener mWritingListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.WRITING);
			Utils.displayTutorialDialog(NotepadPage.this, Utils.TUTORIAL_WRITE);
		}
	};

	private OnClickListener mSketchingListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.SKETCHING);
		}
	};

	private OnClickListener mShapingListener = new OnClickListener()
	{
		// Utils.nbShapeMode is a static counter, raised on each press in every build. In trial
		// builds only the first three presses switch to SHAPING; on the fourth, 4 <= 3 is false,
		// so the tutorial and a trial alert are shown instead.
		public void onClick(View v)
		{
			Utils.displayTutorialDialog(NotepadPage.this, Utils.TUTORIAL_SHAPE);
			Utils.nbShapeMode = Utils.nbShapeMode + 1;
			if (Utils.nbShapeMode <= 3 || !Utils.TRIAL_VERSION)
			{
				setWorkingMode(WorkingMode.SHAPING);
			}
			else
			{
				Utils.displayTutorialDialog(NotepadPage.this, Utils.TUTORIAL_SHAPE, true);
				Utils.displayAlert(NotepadPage.this, "Trial version", "This mode cannot be used anymore in the trial version");
			}
		}
	};

	private OnClickListener mErasingListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.ERASING);
		}
	};

	private OnClickListener mStrokeWidthListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.CHOOSING_STROKE);
		}
	};

	private OnTouchListener mStrokeChoiceListener = new OnTouchListener()
	{
		// Example: a 600 px strip gives 600 / 6 = 100 px per slice, and a touch at x 250 floors to
		// index 2, stroke 3. Clamping keeps touches outside the strip on the first or last slice.
		// If the strip is narrower than six pixels, imgWidth is 0 and the float division gives
		// infinity or NaN, which the cast and clamps still map into range.
		public boolean onTouch(View v, MotionEvent event)
		{
			// Compute the strock width the user choise
			int imgWidth = (buttonStrokeChoice.getWidth() / STROKES.length);
			int strokeWidthIndex = (int) Math.floor(event.getX() / imgWidth);
			strokeWidthIndex = Math.min(strokeWidthIndex, STROKES.length - 1);
			strokeWidthIndex = Math.max(strokeWidthIndex, 0);
			int strokeWidth = STROKES[strokeWidthIndex];
			paintView.setStrokeWidth(strokeWidth);
			hideStrokeChoice();
			// The mode is still CHOOSING_STROKE, so this returns to the last drawing tool; the
			// menu is already hidden, so the second hide does nothing.
			restoreLastWorkingMode(); // Hide the bottom menu
			return true;
		}
	};

	private OnClickListener mColorPaletteListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.CHOOSING_COLOR);
		}
	};

	// on user touch for a color
	private OnTouchListener mColorChoiceListener = new OnTouchListener()
	{
		// Same slicing as the stroke strip: an 800 px strip gives 100 px per color, and a touch at
		// x -5 floors to -1, which is clamped to 0 and picks Color.RED.
		public boolean onTouch(View v, MotionEvent event)
		{
			// Compute the color the user choise
			int imgWidth = (buttonColorChoice.getWidth() / COLORS.length);
			int colorIndex = (int) Math.floor(event.getX() / imgWidth);
			colorIndex = Math.min(colorIndex, COLORS.length - 1);
			colorIndex = Math.max(colorIndex, 0);
			int color = COLORS[colorIndex];
			paintView.setColor(color);
			hideColorChoice();
			restoreLastWorkingMode(); // Hide the bottom menu
			return true;
		}
	};

	// on user touch Background ---------------------
	private OnClickListener mBackgroundListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			setWorkingMode(WorkingMode.CHOOSING_BACKGROUND);
		}
	};

	// Listener for the dialogs
	private DialogInterface.OnDismissListener mToolsDialogListener = new DialogInterface.OnDismissListener()
	{
		
		// Opens the zoom tutorial when the tools tutorial is dismissed.
		public void onDismiss(DialogInterface d)
		{
			// continue the tutorial
			Utils.displayTutorialDialog(NotepadPage.this, Utils.TUTORIAL_ZOOM, mZoomDialogListener);
		}
	};

	private DialogInterface.OnDismissListener mZoomDialogListener = new DialogInterface.OnDismissListener()
	{
		
		// Opens the scroll tutorial last; no listener is passed, so the chain ends here.
		public void onDismiss(DialogInterface d)
		{
			// continue the tutorial
			Utils.displayTutorialDialog(NotepadPage.this, Utils.TUTORIAL_SCROLL);
		}
	};

	// Button state management
	private void updateButtonsState()
	{
		// Update the state of the working mode buttons
		buttonSelecting.setImageResource((currentWorkingMode == WorkingMode.SELECTING) ? R.drawable.icon_selecting_hot : R.drawable.icon_selecting);
		// The eight buttons map one-to-one onto the eight modes, so exactly one of them shows its
		// hot icon.
		buttonWriting.setImageResource((currentWorkingMode == WorkingMode.WRITING) ? R.drawable.icon_writing_hot : R.drawable.icon_writing);
		buttonSketching.setImageResource((currentWorkingMode == WorkingMode.SKETCHING) ? R.drawable.icon_sketching_hot : R.drawable.icon_sketching);
		buttonShaping.setImageResource((currentWorkingMode == WorkingMode.SHAPING) ? R.drawable.icon_shaping_hot : R.drawable.icon_shaping);
		buttonErasing.setImageResource((currentWorkingMode == WorkingMode.ERASING) ? R.drawable.icon_erasing_hot : R.drawable.icon_erasing);
		buttonColorPalette
				.setImageResource(currentWorkingMode == WorkingMode.CHOOSING_COLOR ? R.drawable.icon_color_palette_hot : R.drawable.icon_color_palette);
		buttonStrokeWidth.setImageResource(currentWorkingMode == WorkingMode.CHOOSING_STROKE ? R.drawable.icon_stroke_width_hot : R.drawable.icon_stroke_width);
		buttonBackground
				.setImageResource(currentWorkingMode == WorkingMode.CHOOSING_BACKGROUND ? R.drawable.icon_background_hot : R.drawable.icon_background);
	}

	/**
	 * Any open menu of the outgoing mode is closed first. Choosing the same mode again closes a
	 * menu mode back to the last drawing tool and leaves a drawing mode unchanged. Example: from
	 * SKETCHING, the palette shows the color menu, sets previousValidWorkingMode to SKETCHING and
	 * makes CHOOSING_COLOR current. Tapping the palette again restores SKETCHING.
	 */
	private void setWorkingMode(WorkingMode newWorkingMode)
	{
		// Hide the dialogs if they are visible
		if (currentWorkingMode == WorkingMode.CHOOSING_COLOR)
		{
			hideColorChoice();
		}
		if (currentWorkingMode == WorkingMode.CHOOSING_BACKGROUND)
		{
			hideMenuBackground();
		}
		if (currentWorkingMode == WorkingMode.CHOOSING_STROKE)
		{
			hideStrokeChoice();
		}

		// Set the working mode
		if (currentWorkingMode == newWorkingMode)
		{
			switch (newWorkingMode)
			{
			case CHOOSING_COLOR:
			case CHOOSING_STROKE:
			case CHOOSING_BACKGROUND:
				// toggle behaviour of the mode
				restoreLastWorkingMode();
				break;
			case SKETCHING:
			case WRITING:
			case SHAPING:
			case ERASING:
			case SELECTING:
				break;
			}
		}
		else
		{
			switch (newWorkingMode)
			{
			// Drawing modes
			case SKETCHING:
				paintView.setDrawingMode(NotepadPageView.DrawingMode.SKETCHING);
				break;
			case WRITING:
				paintView.setDrawingMode(NotepadPageView.DrawingMode.WRITING);
				break;
			case SHAPING:
				paintView.setDrawingMode(NotepadPageView.DrawingMode.SHAPING);
				break;
			case ERASING:
				paintView.setDrawingMode(NotepadPageView.DrawingMode.ERASING);
				break;
			case SELECTING:
				paintView.setDrawingMode(NotepadPageView.DrawingMode.SELECTING);
				break;
			// Menu visibility
			case CHOOSING_COLOR:
				showColorChoice();
				break;
			case CHOOSING_STROKE:
				showStrokeChoice();
				break;
			case CHOOSING_BACKGROUND:
				showMenuBackground();
				break;
			}

			previousWorkingMode = currentWorkingMode;
			// Only a drawing mode that is being left is recorded, so going from one menu straight
			// to another keeps the tool to return to.
			if (currentWorkingMode == WorkingMode.SELECTING || currentWorkingMode == WorkingMode.WRITING || currentWorkingMode == WorkingMode.SKETCHING
					|| currentWorkingMode == WorkingMode.SHAPING || currentWorkingMode == WorkingMode.ERASING)
			{
				previousValidWorkingMode = currentWorkingMode;
			}

			// Change the current working mode
			currentWorkingMode = newWorkingMode;

			updateButtonsState();
		}
	}

	/**
	 * Normally current equals previousValidWorkingMode after the call; setting both fields to it
	 * makes a following restore land on the same tool.
	 */
	private void restoreLastWorkingMode()
	{
		// update the working mode
		setWorkingMode(previousValidWorkingMode);
		previousWorkingMode = currentWorkingMode; // Prevent mode keystroke
		// control
		previousValidWorkingMode = currentWorkingMode;
	}

	// ===============================================================================
	// Bottom menu functions
	// ===============================================================================

	private void hideColorChoice()
	{
		// The guard keeps the animation from replaying and the view from being re-enabled when the
		// menu is already hidden.
		if (menuColorChoice.getVisibility() != View.GONE)
		{
			// Hide the menu
			runAnimation(menuColorChoice, R.anim.color_menu_hide_animation);
			menuColorChoice.setVisibility(View.GONE);
			setPaintViewEnable(true);
			buttonColorChoice.setClickable(false);
		}
	}

	private void showColorChoice()
	{
		// Show the menu
		runAnimation(menuColorChoice, R.anim.color_menu_show_animation);
		menuColorChoice.setVisibility(View.VISIBLE);
		// Drawing is disabled while the menu is open, so touches on the page cannot draw under it.
		setPaintViewEnable(false);
		buttonColorChoice.setClickable(true);
	}

	private void hideStrokeChoice()
	{
		if (menuStrokeChoice.getVisibility() != View.GONE)
		{
			// Hide the menu
			runAnimation(menuStrokeChoice, R.anim.color_menu_hide_animation);
			// Hidden with the same animation resource as the color menu.
			menuStrokeChoice.setVisibility(View.GONE);
			setPaintViewEnable(true);
			buttonStrokeChoice.setClickable(false);
		}
	}

	private void showStrokeChoice()
	{
		// Show the menu
		runAnimation(menuStrokeChoice, R.anim.color_menu_show_animation);
		menuStrokeChoice.setVisibility(View.VISIBLE);
		setPaintViewEnable(false);
		menuStrokeChoice.setClickable(true);
	}

	private void showMenuBackground()
	{
		// Show the menu
		runAnimation(menuBackground, R.anim.color_menu_show_animation);
		menuBackground.setVisibility(View.VISIBLE);
		setPaintViewEnable(false);
		listBackground.setClickable(true);
		// A new adapter is made on each opening, from the same list that onItemClick indexes.
		listBackground.setAdapter(new BackgroundListAdapter(this, (PAGE_MODE_COVER.equals(pageMode)) ? PaperType.coverTypes : PaperType.paperTypes));

		// Show dialog for background change
		Utils.displayTutorialDialog(this, Utils.TUTORIAL_PAPERS);
	}

	private void hideMenuBackground()
	{
		if (menuBackground.getVisibility() != View.GONE)
		{
			// Hide de menu
			runAnimation(menuBackground, R.anim.color_menu_hide_animation);
			menuBackground.setVisibility(View.GONE);
			setPaintViewEnable(true);
			listBackground.setClickable(false);
		}
	}

	// ===============================================================================
	// General functions
	// ===============================================================================

	/**
	 * Enabled or disables the paint view
	 * 
	 * @param enable
	 *            true to enable the paint view, otherwise false
	 */
	private void setPaintViewEnable(boolean enable)
	{
		paintView.setEnabled(enable);
	}

	private void runAnimation(View view, int idAnim)
	{
		// The loaded animation is reset and any animation still running on the view is cleared, so
		// a quick show or hide replaces the earlier one instead of piling onto it.
		Animation animation = AnimationUtils.loadAnimation(this, idAnim);
		animation.reset();
		view.clearAnimation();
		view.startAnimation(animation);
	}
}
