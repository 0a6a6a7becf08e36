/*
 * Reads every notepad from the database once, when the adapter is constructed, into an in-memory
 * list of id and thumbnail pairs, and builds grid cells from that list. Nothing in the adapter
 * reloads the list, so notepads added or deleted later appear only in a newly built adapter. Each
 * cell is a padded image view that shows the stored thumbnail.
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

/**
 * Loads every notepad's id and stored thumbnail in the constructor, in cursor order, so grid
 * positions index the list directly.
 */
public class NotepadListAdapter extends BaseAdapter {

	private class Notepad {
		public long id;
		public Bitmap thumbnail;
	}

	private Context mContext;
	private ArrayList<Notepad> cacheNotepads = new ArrayList<Notepad>();

	public NotepadListAdapter(Context c) {
		mContext = c;

		DbAdapter dbAdapter = new DbAdapter(mContext);
		dbAdapter.open();
		Cursor cursor = dbAdapter.getAllNotepads();
		// With no rows the cursor is already after the last row once moveToFirst has run, so the
		// loop does not run and the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Notepad notepad = new Notepad();
			notepad.id = cursor.getLong(cursor.getColumnIndex("_id"));
			notepad.thumbnail = ImageUtil.getBitmapFromBlob(cursor, "thumbnail");
			cacheNotepads.add(notepad);
			cursor.moveToNext();
		}
		cursor.close();
		dbAdapter.close();
	}

	public int getCount() {
		return cacheNotepads.size();
	}

	public Object getItem(int position) {
		return cacheNotepads.get(position);
	}

	public long getItemId(int position) {
		// This is the notepad's row id, not its position, so click listeners that receive the item
		// id get the database key.
		return cacheNotepads.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// The cell is 150 by 250 pixels, and FIT_CENTER scales the thumbnail to fit inside the
			// 8-pixel padding.
			imageView.setLayoutParams(new AbsListView.LayoutParams(150, 250));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(8, 8, 8, 8);
		}
		imageView.setImageBitmap(cacheNotepads.get(position).thumbnail);
		return imageView;
	}
}
