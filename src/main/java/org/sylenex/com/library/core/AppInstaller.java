/*
 * Launch screen that decides whether the first-install download is needed. If InstallFlag.txt is
 * missing from the installation folder, it starts AppDownloader, which opens validateUser itself
 * when done; otherwise it goes straight to validateUser and closes. Any setup exception is only
 * logged.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.io.File;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class AppInstaller extends Activity {

	CommonFunctions commonFunctions;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {

			commonFunctions = new CommonFunctions(this);

			setContentView(R.layout.sucessful_login);

			LinearLayout ll = (LinearLayout) findViewById(R.id.Login_sucess);

			int orientation = this.getResources().getConfiguration().orientation;

			CommonFunctions.setBackground(ll, orientation);

			// The trailing slash lets the marker name be joined directly, and AppDownloader writes
			// the marker into this same folder.
			String PATH = SylenexApplication.installationPath + "/";

			File file = new File(PATH + "InstallFlag.txt");

			if (!file.exists()) 
			{
				AppDownloader apd = new AppDownloader(this, "1", PATH);
				apd.execute("1", PATH);      
			}
			else
			{
				
				Intent intent = new Intent(getApplicationContext(), validateUser.class);
				
				startActivity(intent);
				
				finish();
			}

		} catch (Exception e) 
		{
			commonFunctions.CatchLog("FreeSampleActivity -  error in  FreeSampleActivity ",e);
		}
	}
}
