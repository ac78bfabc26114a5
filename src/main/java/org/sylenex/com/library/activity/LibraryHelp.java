/*
 * Shows a full-screen help image for the library screen, chosen by device size and orientation,
 * and closes it on a tap, the back key or a configuration change.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

/**
 * Help overlay for the library screen. The close button, a tap anywhere and the back key all clear
 * SylenexApplication.showHelpScreen before finishing.
 */
public class LibraryHelp extends Activity{
	
	/**
	 * Static handle to the running instance; the click listeners and the key handler finish
	 * through it.
	 */
	public static LibraryHelp act;
	public CommonFunctions CommonFunctions;
	int orientation;
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_help);
		act=this;
		// Built with this activity before setBackground runs, since setBackground calls
		// calculateTabletDiagonal on it.
		CommonFunctions = new CommonFunctions(this);
		RelativeLayout ll=(RelativeLayout)findViewById(R.id.library_help);
	    // Orientation is read once here; when onConfigurationChanged is delivered the screen
	    // finishes instead of picking a new image.
	    orientation = getResources().getConfiguration().orientation;
		setBackground(ll);
		Button close = (Button) findViewById(R.id.closeBtn);
		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				 SylenexApplication.showHelpScreen=false;
				 LibraryHelp.act.finish();
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				 SylenexApplication.showHelpScreen=false;
				 LibraryHelp.act.finish();
			}
		});
	
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("onConfigurationChanged","finish");
		// Unlike the other exits, this path leaves SylenexApplication.showHelpScreen unchanged.
		act.finish();
	}

/*
 * This function is called when user presses back button
 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if((keyCode == KeyEvent.KEYCODE_BACK)) 
		{  
			   Log.i("back","pressed");
				SylenexApplication.showHelpScreen=false;
				 act.finish();

		}
		// The event is still passed to the superclass after finish is requested.
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void setBackground(RelativeLayout ll){
		 // A diagonal value of 7 or more selects the tablet images, anything below selects the
		 // _mob ones; for example, a value of 10 in landscape gives help_library_land.
		 int tabletSize = CommonFunctions.calculateTabletDiagonal();
		    if(tabletSize>=7)
		    {
		    	if (orientation==Configuration.ORIENTATION_PORTRAIT) 
		    	{
		    		ll.setBackgroundResource(R.drawable.help_library_port); 
		    	}
		    	else
		    	{
		    		ll.setBackgroundResource(R.drawable.help_library_land);
		    	}
		    }
		    else
		    {
		    	if (orientation==Configuration.ORIENTATION_PORTRAIT) 
		    	{
		    		ll.setBackgroundResource(R.drawable.help_library_port_mob); 
		    	}
		    	else
		    	{
		    		ll.setBackgroundResource(R.drawable.help_library_land_mob);	
		    }
	
	}
 }
}
