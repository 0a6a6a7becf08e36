/*
 * Shows one notepad as a grid whose first cell is its cover and whose other cells are its pages,
 * and sends each action to a NotepadPage screen or to the database. onCreate reads the notepad id
 * from the launching intent and wires the two image buttons and the grid. onResume then builds a
 * fresh NotepadPageListAdapter, so the adapter field is set only after the first resume. Creating
 * a page, from the button or the menu, goes through createNewPage. Deleting goes through
 * deleteNotepad's confirmation dialog, which removes the notepad row and closes the screen.
 */
package com.lanvara.tabnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class NotepadPageList extends Activity {

	private ImageView buttonCreatePage, buttonDeleteNotepad;
	
	private GridView gridview;
	private NotepadPageListAdapter adapter;
	
	private long notepadID;
	
	private View.OnClickListener mCreatePageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Creation of new page
			Intent i = new Intent(NotepadPageList.this, NotepadPage.class);
			Bundle b = new Bundle();
			b.putString("PageMode", "PAGE");
			b.putLong("NotepadID", notepadID);
			b.putLong("PageID", -1);
			i.putExtras(b);
			startActivity(i);
		}
	};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_pages);

        buttonCreatePage = (ImageView)findViewById(R.id.btnCreatePage);
        buttonDeleteNotepad = (ImageView)findViewById(R.id.btnDeleteNotepad);
        gridview = (GridView)findViewById(R.id.gridview);
        gridview.setDrawingCacheEnabled(false);
        
        // The launching intent must carry extras, because getExtras() returns null without them; a
        // missing NotepadID key yields 0.
        notepadID = getIntent().getExtras().getLong("NotepadID");
        
        buttonCreatePage.setOnTouchListener(new View.OnTouchListener() {
			// Swaps to the hot image on press and back on release, and acts only on ACTION_UP;
			// returning true claims the whole gesture, which lets the later ACTION_UP reach this
			// listener.
			public boolean onTouch(View v, MotionEvent e) {
		        switch (e.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	/* hot version */
					buttonCreatePage.setImageResource(R.drawable.icon_create_page_hot);
					break;
		        case MotionEvent.ACTION_UP:
		        	buttonCreatePage.setImageResource(R.drawable.icon_create_page);
		        	createNewPage();
			        break;
		        }
				return true;
			}
		});
        
        buttonDeleteNotepad.setOnTouchListener(new View.OnTouchListener() {
			// Same press-and-release pattern as the create button, but the action only opens a
			// confirmation dialog before anything is removed.
			public boolean onTouch(View v, MotionEvent e) {
		        switch (e.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	/* hot version */
					buttonDeleteNotepad.setImageResource(R.drawable.icon_delete_notepad_hot);
					break;
		        case MotionEvent.ACTION_UP:
		        	buttonDeleteNotepad.setImageResource(R.drawable.icon_delete_notepad);
		        	deleteNotepad();
			        break;
		        }
				return true;
			}
		});
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Opening of the selected cover or page
    			Intent i = new Intent(NotepadPageList.this, NotepadPage.class);
    			Bundle b = new Bundle();
    			// Position 0 is the cover, so it opens in COVER mode with the notepad's own id as
    			// PageID; later positions pass PAGE and the page's row id.
    			b.putString("PageMode", adapter.getItemType(position));
    			b.putLong("NotepadID", notepadID);
    			b.putLong("PageID", adapter.getItemId(position));
    			i.putExtras(b);
    			startActivity(i);
    			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }
    
    private void createNewPage() {
    	// In trial version, no more than 5 pages can be created.
    	if (Utils.TRIAL_VERSION && adapter.getCount() > 4)
    		Utils.displayAlert(NotepadPageList.this, "Trial version", "No more than 5 pages can be created within a notepad with the trial version");
    	else {
        	Intent i = new Intent(NotepadPageList.this, NotepadPage.class);
			Bundle b = new Bundle();
			// PageID -1 stands where a grid click passes a stored row id.
			b.putString("PageMode", "PAGE");
			b.putLong("NotepadID", notepadID);
			b.putLong("PageID", -1);
			i.putExtras(b);
			startActivity(i);	
    	}    		
    }
    
    private void deleteNotepad() {
    	AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so back presses and outside touches don't dismiss it; only Yes or No
		// closes it.
		confirmationDialogBuilder.setMessage("Do you really want to delete this notepad?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens a database connection just for the delete, then finishes the
						// activity because the notepad it shows is gone.
						DbAdapter dbAdapter = new DbAdapter(NotepadPageList.this);
						dbAdapter.open();
						dbAdapter.deleteNotepad(notepadID);
						dbAdapter.close();
						
						NotepadPageList.this.finish();
					}
					})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
					});
		AlertDialog alert = confirmationDialogBuilder.create();
		alert.setTitle("Confirmation");
		alert.setIcon(R.drawable.icon_delete_notepad);
		alert.show();	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notepadpages_menu, menu);
    	
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case R.id.send:
        	Utils.displayAlert(this, "Developer busy", "This feature is not yet implemented");
        	break;
        case R.id.new_page:
        	createNewPage();
            break;
        case R.id.delete:
        	deleteNotepad();
        	break;
        case R.id.about:
        	Utils.displayAboutDialog(this);
        	break;
        default:
            return super.onOptionsItemSelected(item);
	    }
        return true;
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		// Rebuilds the adapter on each resume, which creates the first adapter and picks up
		// database changes made while another screen was in front.
		refreshList();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
    }
    
    /**
	 * Rebuilds the adapter from the database and attaches it to the grid.
	 */
	private void refreshList() {
		adapter = new NotepadPageListAdapter(this, notepadID);
	    gridview.setAdapter(adapter);
    }
}
