/*
 * Shows the stored notepads in a grid and starts the screens that open or create them. The grid's
 * adapter is rebuilt in every onResume, so notepads added or removed elsewhere appear on return,
 * and createNewNotepad reads that adapter's count to apply the trial limit. Creating a notepad
 * starts NotepadPage in cover mode with -1 ids and request code 1. When that screen finishes with
 * RESULT_OK and a notepad id other than -1, onActivityResult opens that notepad's page list.
 */
package com.lanvara.tabnotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class NotepadList extends Activity {

	// Private variables
	private GridView gridview;
	private NotepadListAdapter adapter;

	private ImageView buttonCreateNotepad;

	// - global variables initialization - //
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_notepads);

		buttonCreateNotepad = (ImageView) findViewById(R.id.btnCreateNotepad);

		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setDrawingCacheEnabled(false);

		buttonCreateNotepad.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN is what makes the view receive the matching
				// ACTION_UP, where the normal icon comes back and the notepad is created; other
				// actions leave the icon as it is.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					buttonCreateNotepad
							.setImageResource(R.drawable.icon_create_notepad_hot);
					break;
				case MotionEvent.ACTION_UP:
					buttonCreateNotepad
							.setImageResource(R.drawable.icon_create_notepad);

					createNewNotepad();

					break;
				}

				return true;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Takes the notepad id from the adapter rather than from the click's id argument.
				openNotepad(adapter.getItemId(position));
			}
		});
	}

	// --- open a notepad --- //
	private void openNotepad(long currentNotepadId) {
		Intent i = new Intent(NotepadList.this, NotepadPageList.class);
		Bundle b = new Bundle();
		b.putLong("NotepadID", currentNotepadId);
		i.putExtras(b);

		NotepadList.this.startActivity(i);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	// --- Create new notepad button listener --- //
	private View.OnClickListener mCreateNotepadListener = new View.OnClickListener() {
		// Starts the same cover-mode page as createNewNotepad but without a request code, so
		// onActivityResult never runs for it and no trial check applies.
		public void onClick(View v) {
			Intent i = new Intent(NotepadList.this, NotepadPage.class);
			Bundle b = new Bundle();
			b.putString("PageMode", "COVER");
			b.putLong("NotepadID", -1);
			b.putLong("PageID", -1);
			i.putExtras(b);
			NotepadList.this.startActivity(i);
		}
	};

	// --- create the switch to the new notepad activity --- //
	private void createNewNotepad() {
		// With the trial flag set, a grid holding two or more notepads (a count above 1) blocks
		// creation, so a third cannot be made here.
		if (Utils.TRIAL_VERSION && adapter.getCount() > 1) {
			Utils.displayAlert(this, "Trial version",
					"No more than 2 notepad can be created with the trial version");
		} else {
			Intent i = new Intent(NotepadList.this, NotepadPage.class);
			Bundle b = new Bundle();
			b.putString("PageMode", "COVER");
			b.putLong("NotepadID", -1);
			b.putLong("PageID", -1);
			i.putExtras(b);
			startActivityForResult(i, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// An id of -1 leaves the list as it is instead of opening a page list.
				long currentNotepadId = intent.getExtras().getLong("notepadID");
				if (currentNotepadId != -1)
					openNotepad(currentNotepadId);
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notepadlist_menu, menu);
		return true;
	}

	// --- Switch on and off menu items --- //
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_notepad:
			createNewNotepad();

			return true;
		case R.id.about:
			Utils.displayAboutDialog(this);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// --- onResume --- //
	protected void onResume() {
		super.onResume();

		refreshList();
	}

	// --- onPause --- //
	protected void onPause() {
		super.onPause();
	}

	// --- force Grid View to refresh --- //
	private void refreshList() {
		adapter = new NotepadListAdapter(this);

		gridview.setAdapter(adapter);

		// Clearing the flag after the trial warning stops it from reappearing on later resumes
		// while the flag stays false; the full version shows the welcome tutorial dialog instead.
		if (Utils.TRIAL_VERSION && Utils.WARNING_TRIAL_DISPLAY) {
			Utils.displayTutorialDialog(this, Utils.WARNING_TRIAL,
					true);
			Utils.WARNING_TRIAL_DISPLAY = false;
		} else {
			if (!Utils.TRIAL_VERSION)
				Utils.displayTutorialDialog(this, Utils.WELCOME);
		}
	}
}
