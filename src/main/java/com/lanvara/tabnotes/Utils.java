/*
 * Static helpers for sending email with file attachments and for showing alert, about and tutorial
 * dialogs. Every tutorial overload funnels into the four-argument displayTutorialDialog, which on
 * its first call loads the ids of tutorials already seen from DbAdapter into a static array. After
 * that, each tutorial is shown only once unless forced, and its first showing is recorded both in
 * that array and in the database, so the state lasts for the process and across launches.
 */
package com.lanvara.tabnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	public static final int HELP_LIST_NOTEPADS = 0;
	public static final int HELP_LIST_PAGES = 1;

	public static final int TUTORIAL_ZOOM = 0;
	public static final int TUTORIAL_SCROLL = 1;
	public static final int TUTORIAL_WRITE = 2;
	public static final int TUTORIAL_SHAPE = 3;
	public static final int TUTORIAL_TOOLS = 4;
	public static final int TUTORIAL_PAPERS = 5;
	public static final int WARNING_TRIAL = 6;
	public static final int WELCOME = 7;
	public static final int TUTORIAL_SELECTION = 8;

	/**
	 * Sizes the seen-tutorial cache, so every tutorial id passed in or stored in the database must
	 * be from 0 to 8.
	 */
	private static final int TUTORIAL_LAST = 9;

	public static boolean TRIAL_VERSION = true;
	public static boolean WARNING_TRIAL_DISPLAY = true;

	public static int nbShapeMode = 0;

	/**
	 * Indexed by tutorial id, where 1 means already shown and 0 means not yet shown; it stays null
	 * until the first tutorial call fills it from the database.
	 */
	private static int[] tutorialDisplayed = null;

	public static void email(Context context, String emailTo, String emailCC, String subject, String emailText,
			List<String> filePaths) {

		// need to "send multiple" to get more than one attachment
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { emailCC });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
		// Each path becomes a file Uri, and the whole list goes into EXTRA_STREAM so several
		// attachments travel in one intent.
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String file : filePaths) {
			final File fileIn = new File(file);
			final Uri u = Uri.fromFile(fileIn);
			uris.add(u);
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// The chooser lets the user pick which installed app sends the message.
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	public static void displayAlert(Context context, String title, String message) {
		displayAlert(context, title, message, null);
	}

	public static void displayAlert(Context context, String title, String message,
			DialogInterface.OnDismissListener onDismissListener) {
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(context);
		// Not cancelable, so only the OK button closes the dialog; its cancel() also dismisses it,
		// which fires any dismiss listener set below.
		confirmationDialogBuilder.setMessage(message).setCancelable(false);
		confirmationDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = confirmationDialogBuilder.create();
		alert.setTitle(title);
		if (onDismissListener != null) {
			alert.setOnDismissListener(onDismissListener);
		}
		alert.show();
	}

	public static void displayHelp(Activity context, int helpId) {

	}

	public static void displayAboutDialog(Activity context) {
		AboutDialog dialog = new AboutDialog(context);
		dialog.show();
	}

	public static void displayTutorialDialog(Activity context, int tutorialId) {
		displayTutorialDialog(context, tutorialId, null, false);
	}

	public static void displayTutorialDialog(Activity context, DialogInterface.OnDismissListener onDismiss,
			int tutorialId) {
		displayTutorialDialog(context, tutorialId, onDismiss, false);
	}

	public static void displayTutorialDialog(Activity context, int tutorialId, boolean force) {
		displayTutorialDialog(context, tutorialId, null, force);
	}

	public static void displayTutorialDialog(Activity context, int tutorialId, DialogInterface.OnDismissListener onDismiss) {
		displayTutorialDialog(context, tutorialId, onDismiss, false);
	}

	public static void displayTutorialDialog(Activity context, int tutorialId, DialogInterface.OnDismissListener onDismiss, boolean force) {
		// Loads the cache only once, marking each stored _id row as seen.
		if (tutorialDisplayed == null) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			tutorialDisplayed = new int[TUTORIAL_LAST];
			Cursor tutorialCursor = db.getAllTutorials();
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and no tutorial counts as seen.
			tutorialCursor.moveToFirst();
			while (!tutorialCursor.isAfterLast()) {
				tutorialDisplayed[tutorialCursor.getInt(tutorialCursor.getColumnIndex("_id"))] = 1;
				tutorialCursor.moveToNext();
			}
			tutorialCursor.close();
			db.close();
		}
		// With force set, a tutorial is shown again even if it was already seen.
		if (tutorialDisplayed[tutorialId] == 0 || force) {
			int resource = -1;
			switch (tutorialId) {
			case TUTORIAL_ZOOM:
				resource = R.drawable.design_tutorial_pinch;
				break;
			case TUTORIAL_SCROLL:
				resource = R.drawable.design_tutorial_scroll;
				break;
			case TUTORIAL_WRITE:
				resource = R.drawable.design_tutorial_handwrite;
				break;
			case TUTORIAL_SHAPE:
				resource = R.drawable.design_tutorial_shape;
				break;
			case TUTORIAL_TOOLS:
				resource = R.drawable.design_tutorial_tools;
				break;
			case TUTORIAL_PAPERS:
				resource = R.drawable.design_tutorial_papers;
				break;
			case WARNING_TRIAL:
				resource = R.drawable.design_warning_trial;
				break;
			case WELCOME:
				resource = R.drawable.design_welcome;
				break;
			case TUTORIAL_SELECTION:
				resource = R.drawable.design_tutorial_selection;
				break;
			default:
				break;
			}
			TutorialDialog dialog = new TutorialDialog(context, resource);
			if (onDismiss != null) {
				dialog.setOnDismissListener(onDismiss);
			}
			dialog.show();
			// Records only the first showing, so forced repeats add no duplicate database rows;
			// the array is updated first so later calls skip the database.
			if (tutorialDisplayed[tutorialId] == 0) {
				tutorialDisplayed[tutorialId] = 1;
				DbAdapter db = new DbAdapter(context);
				db.open();
				db.insertTutorial(tutorialId);
				db.close();
			}
		}
	}

}
