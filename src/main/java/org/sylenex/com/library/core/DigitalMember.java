/*
 * Activity that shows a purchase page in a WebView, with a back button that finishes it.
 * Publication "128" gets a different address that carries the request type from the "req" extra;
 * every other publication passes its id as publication_id. HelloWebViewClient keeps link
 * navigation inside the WebView.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class DigitalMember extends Activity {
    /** Called when the activity is first created. */
	ImageView back_btn;
	Activity activity;
	WebView web;
	CommonFunctions commonFunctions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        commonFunctions = new CommonFunctions( DigitalMember.this);
        setContentView(R.layout.digital_member);
        activity=this;
        back_btn=(ImageView)findViewById(R.id.digi_mem);
        back_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				activity.finish();
			}
		});
        
        web=(WebView)findViewById(R.id.digi_web);
        // Read for every publication. If the intent has no extras this throws, the catch below
        // logs it, and no page is loaded.
        String reqtype=getIntent().getExtras().getString("req");
        String url;
        if(SylenexApplication.pub_id.equals("128")){
        	 url="http://www.magazines.example/droid/buy?pubid=128&osid=2&req="+reqtype;
        }else{
        	 url="http://www.magazines.example/iPad/buy/?publication_id="+SylenexApplication.pub_id;
        	
        }
        Log.i("url::: ", ":: "+url);
        web.loadUrl(url);
        web.setWebViewClient(new HelloWebViewClient());
        }catch(Exception e){
        	commonFunctions.CatchLog("DigitalMember -  error in  DigitalMember ", e);
        	
        }
    }
    
    
    public class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps navigation inside this WebView rather
            // than handing it to another app.
            view.loadUrl(url);
            return true;
        }
   
    }
}
