/*
 * Describes a paper or cover texture: its full-size and thumbnail drawables, the rectangle where
 * writing is allowed and the spacing between lines. Two static lists, 12 paper types and 5 cover
 * types, are filled once when the class loads, and each entry is one shared instance. Callers
 * should call adaptPaperToDensity before using getWritableArea, whose rectangle is all zeros until
 * then. getLineSpacing works without it and is scaled by the last density given, which starts at
 * 1.0.
 */
package com.lanvara.tabnotes;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class PaperType {

	public static final ArrayList<PaperType> paperTypes = new ArrayList<PaperType>();
	public static final ArrayList<PaperType> coverTypes = new ArrayList<PaperType>();
	
	private int mResourceId; // ID of the paper and page texture (actual size)
	private int mThumbnailId; // ID of the paper and page texture (thumbnail size)
	private String mPaperTypeName; // Name of this paper type
	
	private Rect mWritableArea; // Coordinates of the writable rectangle on the paper
	private Rect mWritableAreaWithDensity = new Rect(); // Writable area with display density taken into account
	private double density = 1.0;
	private int mLineSpacing; // Spacing in pixel, between two lines of this paper
	
	// Static part of the class: statically initialize two ArrayList to hold paper and cover types
	static {
		paperTypes.add(new PaperType("Test", R.drawable.paper_with_red_margins, R.drawable.paper_with_red_margins_thum, new Rect(125, 113, 747, 1000), 39));
		paperTypes.add(new PaperType("Test", R.drawable.paper_portrait_notepad, R.drawable.paper_portrait_notepad_thum, new Rect(56, 110, 594, 870), 50));
		paperTypes.add(new PaperType("Test", R.drawable.paper_black_spiral_notebook, R.drawable.paper_black_spiral_notebook_thumb, new Rect(100, 53, 733, 963), 46));
		paperTypes.add(new PaperType("Test", R.drawable.paper_typical_french_study, R.drawable.paper_typical_french_study_, new Rect(154, 63, 699, 930), 27));
		paperTypes.add(new PaperType("Test", R.drawable.paper_weekly_planning, R.drawable.paper_weekly_planning_thumb, new Rect(115, 32, 632, 985), 40));
		paperTypes.add(new PaperType("Test", R.drawable.paper_contact, R.drawable.paper_contact_thumb, new Rect(68, 161, 647, 951), 22));
		paperTypes.add(new PaperType("Test", R.drawable.paper_crumble, R.drawable.paper_crumble_thumb, new Rect(80, 46, 700, 938), 31));
		paperTypes.add(new PaperType("Test", R.drawable.paper_monthly_view, R.drawable.paper_monthly_view_thumb, new Rect(45, 55, 645, 944), 28));
		paperTypes.add(new PaperType("Test", R.drawable.paper_music_old_style, R.drawable.paper_music_old_style_thumb, new Rect(121, 73, 695, 894), 60));
		paperTypes.add(new PaperType("Test", R.drawable.paper_old_parchment, R.drawable.paper_old_parchment_thumb, new Rect(58, 77, 663, 965), 50));
		paperTypes.add(new PaperType("Test", R.drawable.paper_to_do_list, R.drawable.paper_to_do_list_thumb, new Rect(193, 280, 616, 851), 60));
		paperTypes.add(new PaperType("Test", R.drawable.paper_used_notebook, R.drawable.paper_used_notebook_thumb, new Rect(74, 65, 753, 948), 45));
		
		coverTypes.add(new PaperType("Test", R.drawable.cover_hard_notebook_blue, R.drawable.cover_hard_notebook_blue_th, new Rect(254, 216, 557, 707), 150));
		coverTypes.add(new PaperType("Test", R.drawable.cover_green_folder, R.drawable.cover_green_folder_thumb, new Rect(146, 263, 488, 442), 56));
		coverTypes.add(new PaperType("Test", R.drawable.cover_red_notebook, R.drawable.cover_red_notebook_thumb, new Rect(146, 205, 431, 816), 150));
		coverTypes.add(new PaperType("Test", R.drawable.cover_old_notebook, R.drawable.cover_old_notebook_thumb, new Rect(280, 366, 643, 632), 70));
		coverTypes.add(new PaperType("Test", R.drawable.cover_scrapbook, R.drawable.cover_scrapbook_thumb, new Rect(137, 462, 635, 786), 66));
	}
	
    /**
     * Stores neither the Rect nor the Point, so mWritableArea stays null here; every static entry
     * uses the five-argument constructor instead.
     */
    public PaperType(String paperTypeName, int resourceId, int thumbnailId, Rect writableArea, Point writabledAreaZoom, int lineSpacing) {  
        mResourceId = resourceId;
        mThumbnailId = thumbnailId;
        mPaperTypeName = paperTypeName;
        mLineSpacing = lineSpacing;
    }
    
    public PaperType(String paperTypeName, int resourceId, int thumbnailId, Rect writableArea, int lineSpacing) {  
        mResourceId = resourceId;
        mThumbnailId = thumbnailId;
        mPaperTypeName = paperTypeName;
        mWritableArea = writableArea;
        mLineSpacing = lineSpacing;
    }
    
    public void adaptPaperToDensity(double density) {
    	this.density = density;
    	// The density must be stored first, because getLineSpacing reads it and so the
    	// half-spacing offset is scaled too. Left and top move out by half a line, while right and
    	// bottom are only scaled. Example, first paper at density 1.5: spacing (int)58.5 = 58,
    	// half 29; left (int)187.5 - 29 = 158, top (int)169.5 - 29 = 140, right 1120, bottom 1500.
    	mWritableAreaWithDensity.left = (int)(mWritableArea.left * density) - getLineSpacing() / 2;
    	mWritableAreaWithDensity.right = (int)(mWritableArea.right * density);
    	mWritableAreaWithDensity.top = (int)(mWritableArea.top * density) - getLineSpacing() / 2;
    	mWritableAreaWithDensity.bottom = (int)(mWritableArea.bottom * density);
    }
    
    public boolean isIdentical(PaperType obj) {
    	// Only the full-size drawable id is compared; the names are all the same, and thumbnails
    	// and areas are ignored.
    	return mResourceId == obj.getResourceId();
    }
    
    public int getResourceId() {
    	return mResourceId;
    }
    
    public int getThumbnailId() {
    	return mThumbnailId;
    }
    
    public String getPaperTypeName() {
    	return mPaperTypeName;
    }
    
    public Rect getWritableArea() {
    	// Returns the internal Rect itself, so a caller holding it sees later adaptPaperToDensity
    	// results, and any change it makes alters this paper type for all users.
    	return mWritableAreaWithDensity;
    }
    
    public int getLineSpacing() {
    	// Truncates toward zero, so 39 at density 1.5 gives 58.
    	return (int)(mLineSpacing * density);
    }
    
}
