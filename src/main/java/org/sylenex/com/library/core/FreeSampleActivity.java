/*
 * Shows the successful-login layout, with a background matched to the current orientation. It then
 * starts a DownloadCoverPages task under the installation path, telling it whether this is a new
 * installation. Any failure during setup is logged through CommonFunctions.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.io.File;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class FreeSampleActivity extends Activity{
	
	CommonFunctions commonFunctions;
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		try{
		
		    commonFunctions= new CommonFunctions(this);
			setContentView(R.layout.sucessful_login);
			LinearLayout ll = (LinearLayout)findViewById(R.id.Login_sucess);
			
	    	// The background is chosen from the orientation at creation time.
	    	int orientation = getResources().getConfiguration().orientation;
	    	CommonFunctions.setBackground(ll, orientation);
			
			String PATH=SylenexApplication.installationPath+"/";
			
			// A missing Flag.txt marks a new installation ("1"), otherwise "0". The same
			// value goes to the task's constructor and to execute.
			String newInstallation="";
	    	if(!new File(PATH+"Flag.txt").exists())
	    			newInstallation="1";
	    	else
	    			newInstallation="0";
	    	
	    	DownloadCoverPages dcp = new DownloadCoverPages(this,newInstallation,PATH);
			// The path is the installation path with a trailing slash, the same folder checked for
			// Flag.txt.
			dcp.execute(newInstallation,PATH);
		}
		catch(Exception e)
		{
			commonFunctions.CatchLog("FreeSampleActivity -  error in  FreeSampleActivity ",e);
		}
	
    }
	
}
