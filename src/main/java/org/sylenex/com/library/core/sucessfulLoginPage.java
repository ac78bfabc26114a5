/*
 * Shows the login-success screen with an orientation-dependent background, then starts the
 * DownloadCoverPages task with the "newInstallation" extra and the installation path. onStop
 * dismisses that task's static progress dialog and alert, so they do not outlive the screen.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

/**
 * sucessful login activity
 *
 */
public class sucessfulLoginPage extends Activity{

	CommonFunctions commonFunctions;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		try{
			commonFunctions = new CommonFunctions(this);

			setContentView(R.layout.sucessful_login);
			LinearLayout ll 	= (LinearLayout) findViewById(R.id.Login_sucess);
			int orientation 	= this.getResources().getConfiguration().orientation;
			// The capitalised name refers to the class here, not the lowercase field, so
			// setBackground is called statically.
			CommonFunctions.setBackground(ll,orientation);
			String PATH = SylenexApplication.installationPath+"/";


			Log.i("File Path=="+PATH, "path");
			// getExtras() returns null when the activity starts without extras; the exception is
			// caught and the download never starts.
			String newInstallation=getIntent().getExtras().getString("newInstallation");

			// Cleared before the task starts, so the download runs as a non-sample session.
			SylenexApplication.isSample = false;
			Log.i("installation="+PATH,"test11");
			DownloadCoverPages dcp= new DownloadCoverPages(this , newInstallation , PATH);
			dcp.execute(newInstallation,PATH);


		} catch (Exception e) {
			commonFunctions.CatchLog("sucessfulLoginPage -  error in  sucessfulLoginPage ", e);
		}
	}

	/**
	 * ACTIVITY ONSTOP ()
	 * dismisses the download dialogs
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Both static fields are null-checked because the task may not have created the dialog or
		// the alert yet.
		if(DownloadCoverPages.mProgressDialog != null){
			DownloadCoverPages.mProgressDialog.dismiss();
		}

		if(DownloadCoverPages.alert!=null){

			DownloadCoverPages.alert.dismiss();
		}
	}

}
