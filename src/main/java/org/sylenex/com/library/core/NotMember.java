/*
 * Shows a web page to users who are not members, with an image that closes the screen. onCreate
 * inflates the layout, sets its background from the current orientation, wires the back image to
 * finish the activity and loads a fixed page.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;

/**
 * Screen with a web page and a back button, shown to non-members.
 *
 */
public class NotMember extends Activity {
	WebView web;
	ImageView back_btn;
	Activity activity;
	int orientation;
	CommonFunctions commonFunctions;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			commonFunctions = new CommonFunctions(this);

			setContentView(R.layout.digital_member);
			orientation = getResources().getConfiguration().orientation;
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.digi_mem_layout);
			CommonFunctions.setBackground(ll,orientation);

			activity = this;
			back_btn = (ImageView) findViewById(R.id.digi_mem);
			back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Inside the anonymous listener, this would be the listener, so the saved
					// activity field is what gets finished.
					activity.finish();
				}
			});

			web = (WebView) findViewById(R.id.digi_web);
			web.loadUrl("http://www.google.com");
		} catch (Exception e) {
			// A failure anywhere in setup is logged, leaving the screen as far as it got.
			commonFunctions.CatchLog("NotMember -  error in  NotMember ", e);
		}
	}

}
