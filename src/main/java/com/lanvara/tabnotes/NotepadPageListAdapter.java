/*
 * Loads a notepad's cover and all its pages from the database once, in the constructor, into an
 * in-memory list of id, type and thumbnail, and serves the grid from that list. Index 0 holds the
 * cover, typed COVER with the notepad id; later indices hold pages typed PAGE with their row ids,
 * in the order the pages cursor returns them. No later query is made, so changes need a new
 * adapter.
 */
package com.lanvara.tabnotes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class NotepadPageListAdapter extends BaseAdapter {
	
	private class Page {
		public long id;
		public Bitmap thumbnail;
		public String type;
	}
	
	private Context mContext;
	private Page currentPage;
	private ArrayList<Page> cachePages = new ArrayList<Page>();
	
	public NotepadPageListAdapter(Context c, long notepadID) {
		mContext = c;
		
		DbAdapter dbAdapter = new DbAdapter(mContext);
		Cursor cursor;
		dbAdapter.open();
		
		// Get the notepad cover from the database, then its pages
    	cursor = dbAdapter.getNotepad(notepadID);
    	// If the notepad row is missing, the list stays empty and the pages are never queried; the
    	// close after this block then releases the notepad cursor.
    	if (cursor.moveToFirst()) {
    		currentPage = new Page();
    		currentPage.id = notepadID;
    		currentPage.type = "COVER";
    		currentPage.thumbnail = ImageUtil.getBitmapFromBlob(cursor, "thumbnail");
    		cachePages.add(currentPage);
    		cursor.close();

    		cursor = dbAdapter.getNotepadPages(notepadID);
    		
    		// On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
    		// nothing.
    		cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	currentPage = new Page();
		    	currentPage.id = cursor.getLong(cursor.getColumnIndex("_id"));
		    	currentPage.type = "PAGE";
		    	currentPage.thumbnail = ImageUtil.getBitmapFromBlob(cursor, "thumbnail");
		    	cachePages.add(currentPage);
		    	cursor.moveToNext();
		    }
    	}
    	cursor.close();
    	dbAdapter.close();
    }

    public int getCount() {
        return cachePages.size();
    }

    public Object getItem(int position) {
        return cachePages.get(position);
    }

    public long getItemId(int position) {
        return cachePages.get(position).id;
    }
    
    public String getItemType(int position) {
        return cachePages.get(position).type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // Size and padding are raw pixels, not scaled by display density; a recycled view
            // keeps these settings and only gets a new bitmap.
            imageView.setLayoutParams(new AbsListView.LayoutParams(150, 250));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        
        imageView.setImageBitmap(cachePages.get(position).thumbnail);
        
        return imageView;
    }

}
