/*
 * Supplies a grid with one thumbnail per paper type, reusing recycled image views; the list passed
 * in is kept as given rather than copied, so any change to it changes what the grid shows.
 */
package com.lanvara.tabnotes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Thumbnails of the papers or covers that NotepadPage offers; position i is entry i of the list.
 */
public class BackgroundListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PaperType> mPaperTypes;

	public BackgroundListAdapter(Context c, ArrayList<PaperType> paperTypes) {
		mContext = c;
		mPaperTypes = paperTypes;
	}

	public int getCount() {
		return mPaperTypes.size();
	}

	public Object getItem(int position) {
		return mPaperTypes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has its size and scale type, so only its image is set again
		// below.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// The 150 by 200 cell is in raw pixels and is not scaled for screen density.
			imageView.setLayoutParams(new AbsListView.LayoutParams(150, 200));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(mPaperTypes.get(position).getThumbnailId());
		return imageView;
	}
}
