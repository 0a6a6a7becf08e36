package com.lanvara.tabnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Shows one image with an OK button. When a url is given, tapping the image opens it in a browser.
 */
public class TutorialDialog extends Dialog {

	private Button buttonOk;
	private ImageView imageAbout;
	private String url = null;
	
	/**
	 * Constructor for the Dialog.
	 * @param activity owner activity
	 * @param image drawable shown in the dialog
	 */
	public TutorialDialog(Activity activity, int image) {
		this(activity, image, null);
	}
	
	/**
	 * Constructor for the Dialog.
	 * @param activity owner activity
	 * @param image drawable shown in the dialog
	 * @param url address opened when the image is clicked, or null
	 */
	public TutorialDialog(Activity activity, int image, String url) {
		super(activity);
		setOwnerActivity(activity);
        setContentView(R.layout.dialog_tutorial);
        setTitle("About TabNotes");
        
        buttonOk = (Button)findViewById(R.id.buttonOk);
        imageAbout = (ImageView)findViewById(R.id.imageAbout);
        // Set as the background, so the drawable is stretched to the view's bounds.
        imageAbout.setBackgroundResource(image);
        
        this.url = url;
        
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	closeDialog();
            }
        });
        
        // With no url the image gets no click listener.
        if (url != null) {
	        imageAbout.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	visitWebSite();
	            }
	        });
        }
	}
	
	private void closeDialog() {
		// cancel() also notifies any cancel listener set on this dialog, which dismiss() would
		// not.
		cancel();
	}
	
	private void visitWebSite() {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Uri.parse does not validate the string. startActivity throws ActivityNotFoundException
        // if no installed app handles the view intent.
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
	}
}
