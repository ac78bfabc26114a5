/*
 * Shows the login-success layout with an orientation-based background and starts the store
 * download for installationPath/pub_id/store. If the activity stops, it dismisses the download's
 * shared progress dialog.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class LaunchStoreActivity extends Activity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		System.gc();
		setContentView(R.layout.sucessful_login);
		
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.Login_sucess);
		int Orientation = getResources().getConfiguration().orientation;
		CommonFunctions.setBackground(ll,Orientation);
		
		// The same folder the store adapter reads cover images from.
		String PATH = SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/store";
		
		DownloadStoreData dcp = new DownloadStoreData(LaunchStoreActivity.this, PATH);
		dcp.execute();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// The dialog is static on DownloadStoreData and stays null until a download task's
		// onPreExecute has run.
		if (DownloadStoreData.mProgressDialog != null)
			DownloadStoreData.mProgressDialog.dismiss();
	}
}
