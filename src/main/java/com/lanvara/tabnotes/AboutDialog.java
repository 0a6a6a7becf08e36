/*
 * Shows a dialog built from the about layout and owned by the given activity. Its OK button
 * cancels the dialog, and tapping its image opens a web page in a browser through an ACTION_VIEW
 * intent.
 */
package com.lanvara.tabnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AboutDialog extends Dialog {
	
    /** Global variables. */
	private Button buttonOk;
	private ImageView imageAbout;
	
	public AboutDialog(Activity activity) 
	{
		super(activity);
		
		setOwnerActivity(activity);
		
		setContentView(R.layout.dialog_about);
		
		setTitle("About TabNotes");
		
		buttonOk = (Button) findViewById(R.id.buttonOk);
		imageAbout = (ImageView) findViewById(R.id.imageAbout);
		
		buttonOk.setOnClickListener(new View.OnClickListener()
   		 {
              public void onClick(View v)
              {
              	closeDialog();
              }
   		 });
		
		imageAbout.setOnClickListener(new View.OnClickListener()
    	 {
           public void onClick(View v)
           {
        	   visitLanvaRa();
           }
    	 });
	}
	
	private void closeDialog()
	{
        this.cancel();
	}
	
	/**
	 * Starts the intent from the dialog's context; if no installed app can view the address,
	 * startActivity throws ActivityNotFoundException.
	 */
	private void visitLanvaRa()
	{
		 Intent i = new Intent();
		 i.setAction(Intent.ACTION_VIEW);
		 i.addCategory(Intent.CATEGORY_BROWSABLE);
		 i.setData(Uri.parse("http://www.notes-studio.example"));
		 getContext().startActivity(i);
	}
}
