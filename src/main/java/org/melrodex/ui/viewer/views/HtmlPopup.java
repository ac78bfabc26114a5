/*
 * Shows an HTML file in a web view that floats over the PDF viewer next to a tapped link, and lets
 * the page's JavaScript call back into the app. createHtmlPopup removes any earlier popup, then
 * sizes and places an inner layout from the link position, the screen orientation and the page
 * number. It loads the file into a WebView and slides it in from the side the popup was aligned
 * to. The outer layout, the web view, the activity and the last position and file path are static,
 * so every instance and the script bridge act on the single latest popup. The bridge hides or
 * reloads the popup, jumps to pages and sends analytics events, posting view work to the UI
 * thread, while adjustVideoPopup reads the coordinates last given to setCord.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.wbtech.ums.MyAnalytics;

import java.util.HashMap;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.emdev.utils.android.AndroidVersion;
import org.sylenex.com.library.CommonFunctions;

public class HtmlPopup {
	/**
	 * Static, so any new HtmlPopup, including the one the script bridge builds, sees and replaces
	 * the popup another instance created.
	 */
	public static RelativeLayout helpPopupLayout;
	RelativeLayout.LayoutParams helpPopupLayout2_params,WebView_params;
	public static Activity PdfActivity;
	/**
	 * Position, size, page and file of the last popup, which createpopup rebuilds from; only
	 * localx, localy and localFilePath are assigned in this class, so the others keep whatever was
	 * stored from outside (0 by default).
	 */
	public static int localPageNo,localWidth,localHeight,localx,localy;
	public static String localFilePath;
	/**
	 * Layout values computed by createHtmlPopup; as instance fields, a landscape call with a
	 * pageNo other than 1 or 2 keeps the size, margins and slide side from this instance's
	 * previous call.
	 */
	int leftMargin=0,topMargin=0,rightMargin=0,CoordY,layoutWidth,layoutHeight,PIC_WIDTH,rule,popupheight;
	String animType;
	RelativeLayout helpPopupLayout2;
	VideoView myVideoView;
	/**
	 * cordX and cordY come from setCord; page_l_diff is the horizontal offset used when placing
	 * the popup in landscape.
	 */
	public int page_l_diff,cordX,cordY;
	CommonFunctions CommonFunctions;
	public MyJavaScriptInterface myJavaScriptInterface;
	/**
	 * The one web view every method and the script bridge talk to; it is null until the first
	 * createHtmlPopup.
	 */
	public static HTML5WebView WB;
	private Handler mHandler = new Handler();
	
	/**
	 * The activity goes into a static field, so the most recently constructed instance decides
	 * which activity all instances use.
	 */
	public HtmlPopup(Activity sh){
		PdfActivity=sh;
		CommonFunctions=new CommonFunctions(PdfActivity);	
	}


/*
 * Builds the html popup (a web view loading the given file) at the link position
 * and slides it in from the left or right side.
 */	
	public void createHtmlPopup(int x,int y,int link_width,int height,int pageNo,String FilePath){
	      try{
	   	   // Only at zoom exactly 1.0 is the link offset from the horizontal scroll controller
	   	   // used; any other zoom gives an offset of 0.
	   	   if (AbstractViewController.zoomf == 1.0) {
	   		   page_l_diff=HScrollController.link_ldiff;	
	   	   }
	   	   else{
	   		    page_l_diff=0;
	   	    }
	    	// An earlier popup is hidden and its media paused before the static fields are
	    	// overwritten, then taken out of the content view and its web view destroyed.
	    	if(helpPopupLayout!=null){
	    	    close_layout();
	    	    pauseMediaPlayer();
	    	    if(helpPopupLayout.getParent()!=null)((ViewGroup) helpPopupLayout.getParent()).removeView(helpPopupLayout);
	    	    WB.destroy();
	    	     }
	    	localx=x;localy=y;
	    	popupheight=height;
	    	localFilePath=FilePath;
	    	Log.i("version="+ Build.VERSION.SDK_INT+" AndroidVersion.VERSION="+AndroidVersion.VERSION, "test11");
	    	// Portrait
	    		 if(PdfActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
	    		     	 // Portrait uses 60% of the view width. A link in the right half puts the
	    		     	 // popup's right edge at x and slides it in from the right: viewWidth 1000
	    		     	 // and x 700 give width 600 and leftMargin 100. Otherwise the popup starts
	    		     	 // at link_width and slides in from the left.
	    		     	 layoutWidth=(int) (MuPdfPage.viewWidth*0.6);
	 		               if(x>MuPdfPage.viewWidth/2){
	 		            	    	 leftMargin=x-layoutWidth;
	 		            	    	 if(AbstractViewController.LinkTypeRef == 4 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)leftMargin=0;
	 		            	    	 animType="right";
	 		            	   }
	 		                else{
	 		                	    leftMargin=link_width;
	 		                	    animType="left";
	 		                    }
	 		              
	 		           
	 		           
	 		           // A popup taller than the view is capped to the space below y; otherwise
	 		           // the height wraps the page content.
	 		           if(height>MuPdfPage.viewHeight){
	 		        	   layoutHeight=MuPdfPage.viewHeight-y;
	 		           }
	 		           else layoutHeight=LayoutParams.WRAP_CONTENT;
	 		           		
	 		         rightMargin=0;
	 		         // Portrait shifts the popup down by the status bar height, while the
	 		         // landscape branches use fixed offsets instead.
	 		         topMargin=y+SurfaceView.statusBarHeight;
	 		      
	    	   }
	        //landscape
	    		
	    	else{
	        
	    	  if(pageNo==1){
	    		 
	    		  // First page in landscape uses 85% of the width, and the midpoint test is moved
	    		  // right by page_l_diff.
	    		  layoutWidth=(int) (MuPdfPage.viewWidth*0.85);
		           
	    		  if(x>(MuPdfPage.viewWidth/2)+page_l_diff){
		            	    	 leftMargin=x-layoutWidth;
		            	    	 rightMargin=0;
		            	    	 if(SurfaceView.LinkTypeRef == 4 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)leftMargin=0;
		            	    	 animType="right";
		            	   }
		                else{
		                	Log.i("First Page Left Side","First Page Left Side"+SurfaceView.LinkTypeRef); 
		                	    leftMargin=page_l_diff;
		                	    rightMargin=page_l_diff*2;
		                	    if(SurfaceView.LinkTypeRef == 4 || SurfaceView.LinkTypeRef == 18){
		                	    	Log.i("SurfaceView.LinkTypeRef == 4","SurfaceView.LinkTypeRef == 4");
		                	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)leftMargin=0;
		                	    }
		                	    animType="left";
		                    }
		              
		           
		          topMargin=y-30;
	           
		           if(height>MuPdfPage.viewHeight){
		        	   layoutHeight=MuPdfPage.viewHeight-y;
		           }
		           else layoutHeight=LayoutParams.WRAP_CONTENT;
		           
		    		 
	            }
	        else if(pageNo==2){
	        	
	        	layoutWidth=(int) (MuPdfPage.viewWidth*0.85);
	        	 
	        	// The second page lies right of the first, so x is tested against its midpoint:
	        	// with viewWidth 500 and page_l_diff 0 the threshold is 750, and x 600 gives
	        	// leftMargin 520 and a slide from the left.
	        	if(x<(MuPdfPage.viewWidth+page_l_diff)+(MuPdfPage.viewWidth/2)){
		            	    	 leftMargin=MuPdfPage.viewWidth+(page_l_diff+20);
		            	    	 if(SurfaceView.LinkTypeRef == 4 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)leftMargin=0;
		            	    	 animType="left";
		            	   }
		                else{
		                	    leftMargin=page_l_diff*2;
		                	    if(SurfaceView.LinkTypeRef == 4 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)leftMargin=0;
		                	    animType="right";
		                     }
		             
	            
	            topMargin=y-10;
	            rightMargin=0;
	            CoordY=y;
	            layoutHeight=LayoutParams.WRAP_CONTENT;
	          
	            // The height wraps the content unless the popup is too tall. In the lower half, a
	            // popup taller than half the view moves CoordY up by the overflow. Example:
	            // viewHeight 800, y 500, height 600 gives Diff 200, CoordY 300 and full view height.
	            if(CoordY>(MuPdfPage.viewHeight/2)){
	            	
	            	if(height>MuPdfPage.viewHeight/2){
	            		float Diff=height-(MuPdfPage.viewHeight/2);
	            		CoordY=CoordY-(int)Diff;
	            		layoutHeight=MuPdfPage.viewHeight;
	            	 }
		           
	            }
	            else if(height>MuPdfPage.viewHeight){
	            	 float Diff=height-MuPdfPage.viewHeight;
	            	 CoordY=CoordY-(int)Diff;
		        	 layoutHeight=MuPdfPage.viewHeight;
		           }
	        	
	        }
	    	}         
		           /* RelativeLayout helpPopupLayout*/
	            		helpPopupLayout=new RelativeLayout(PdfActivity);
		            	LayoutParams helpPopupLayout_params = new LayoutParams(
		    					LayoutParams.WRAP_CONTENT,
		    					LayoutParams.WRAP_CONTENT);
		            	helpPopupLayout.setLayoutParams(helpPopupLayout_params);
		            	helpPopupLayout.setPadding(0, 0, 0, 0);
		            	helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);
		
		           
		            /*RelativeLayout helpPopupLayout2*/    
		            		helpPopupLayout2=new RelativeLayout(PdfActivity);
	            		   	// The inner layout carries the computed size and margins; the outer
	            		   	// one only wraps it.
	            		   	helpPopupLayout2_params = new LayoutParams(
				    					layoutWidth,
				    					layoutHeight);
	            		   	// From API 15 on, leftMargin is set to 0 here whatever the branches
	            		   	// above chose, so their left margins only reach the layout on older
	            		   	// versions.
	            		   	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)leftMargin=0;
	            		   	helpPopupLayout2_params.leftMargin = leftMargin;
	            		   	helpPopupLayout2_params.topMargin= topMargin;
	            		   	helpPopupLayout2_params.rightMargin= rightMargin;
	            		   	helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
	            		   	helpPopupLayout.addView(helpPopupLayout2,helpPopupLayout2_params);
	            		   	
	            		   	//WebViewParams
	            		   	WebView_params = new RelativeLayout.LayoutParams (
				    					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	            		   	WebView_params.setMargins(0, 0, 0, 0);
	            		   	WebView_params.addRule(RelativeLayout.BELOW, 61);
	            		   	
	            		   	//WebView
	            		   	WB=new HTML5WebView(PdfActivity);
	            		   	WB.setId(62);
	            		   	
	            		   	
	            		   	 WebSettings webSettings = WB.getSettings();
	            		        // JavaScript is on because the page calls back through the
	            		        // AndroidFunction bridge added below and is itself called through
	            		        // javascript: URLs such as getseekTime and pauseMediaPlayer.
	            		        webSettings.setJavaScriptEnabled(true);
	            		        webSettings.setSupportZoom(false);
	            		        webSettings.setUseWideViewPort(true);
	         		         Log.i("FilePath="+FilePath, "test11");
	            		        // The file path is turned into a file URL, and the query string is
	            		        // handed to the page unchanged.
	            		        WB.loadUrl("file:///"+FilePath+"?osid=2");
	            		       
	            		   	// The bridge is kept in a field and exposed to the page's script under
	            		   	// the name AndroidFunction.
	            		   	WB.addJavascriptInterface(myJavaScriptInterface = new MyJavaScriptInterface(PdfActivity), "AndroidFunction");
	            		   	helpPopupLayout2.addView(WB,WebView_params);
	       	           
		      
		    
	            	// addContentView adds the layout on top of the activity's existing content
	            	// rather than replacing it, which is why an earlier popup has to be removed
	            	// explicitly at the start.
	            	PdfActivity.addContentView(helpPopupLayout, helpPopupLayout_params);
		            helpPopupLayout.setVisibility(View.VISIBLE);
		            
		            // animType was set by whichever placement branch ran, so the slide comes from
		            // the side the popup was aligned to.
		            if (animType.equals("right"))
		          	   inFromRightAnimation();
		            	
		            else
		               inFromLeftAnimation();
		            		
		      }
		catch (Exception e) {
	      	// Failures are only logged; if they happen after the first step, the earlier popup has
	      	// already been hidden, removed and destroyed.
	      	CommonFunctions.CatchLog("HtmlPopup -  error in  Constructor ", e);
		}
	}

/*
 * left side animation
 */	
	private void animate(WebView WB) {
            // Uses the platform's slide_in_left resource on the given view rather than a
            // TranslateAnimation.
            Animation anim = AnimationUtils.loadAnimation(PdfActivity, android.R.anim.slide_in_left);
            WB.startAnimation(anim);
    }
	
/*
 * right side animation
 */
	private void inFromRightAnimation() {
		 
		// Starts one parent width to the right and ends at the view's own place with no vertical
		// move, over 500 ms with acceleration.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		WB.startAnimation(inFromRight);
		 
		}

/*
 * slide out to the left animation
 */		
	private Animation outToLeftAnimation() {
		 
		// Returns the animation instead of starting it; it runs from the current place to one
		// parent width left.
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
		}
	
	private void inFromLeftAnimation() {
		 
		// Mirror of the right-hand slide: starts one parent width to the left.
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		WB.startAnimation(inFromLeft);
		 
		}
	
	private void outToRightAnimation() {
		 
		// Uses absolute pixels, not parent-relative values, moving x from 400 to 1200; visibility
		// is set to INVISIBLE right after the start.
		Animation outtoRight = new TranslateAnimation(400,1200, 0, 0);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		helpPopupLayout.startAnimation(outtoRight);
		helpPopupLayout.setVisibility(View.INVISIBLE);
		}
	 
	/*
	 * this is used to close htmlpopup
	 */
	
	
	 public void close_layout() {
	   	  try{
		    if (helpPopupLayout!=null){
		    	// Only hides the popup; its views stay attached until the next createHtmlPopup
		    	// removes them.
		    	helpPopupLayout.setVisibility(View.INVISIBLE);
		    } 
	     }
	   	 catch (Exception e) {
		      	CommonFunctions.CatchLog("HtmlPopup -  error in  close_layout ", e);
			}
	   }
	
	 /**
	  * Its public methods are called from the page's script. WebView runs such calls off the UI
	  * thread, which is why the methods that touch a view post that work to runOnUiThread.
	  */
	 public class MyJavaScriptInterface {
	        Activity mContext;
	        HtmlPopup pop;
	   
	        /** Instantiate the interface and set the context */
	        MyJavaScriptInterface(Activity c) {
	            mContext = c;
	            // Builds a second HtmlPopup, which stores c in the static activity again; because
	            // the layout and web view are static, it shares them with the outer popup.
	            pop=new HtmlPopup(c);
	        }

	        public void closePopup(){
	        	// Hiding a view has to happen on the UI thread, so it is posted; the rest of this
	        	// method runs straight away on the calling thread.
	        	PdfActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close_layout();
					}
				});
	            HashMap<String, String> map = new HashMap<String, String>();
	            // getseekTime only posts a script call and nothing here waits for it, so the times
	            // read next need not reflect it.
	            getseekTime();
	            Log.i("WB.currTime="+WB.currTime, "WB.fullScreenTime="+WB.fullScreenTime);
	            int tempTime=0;
	            // Reports the larger of the two times, or 10 when both are 0; currTime 30 and
	            // fullScreenTime 45 report 45.
	            if(WB.currTime>=WB.fullScreenTime){tempTime=WB.currTime;}else{tempTime=WB.fullScreenTime;}
	           	if(tempTime==0)tempTime=10;
	            MyAnalytics.onEvent(ViewerActivity.act, 1, "Video", "Stop", "Reading", "Time", ""+tempTime);
	        }
	        
	        public void closeVideoPopup() {   // Called from the page's JavaScript
	        	PdfActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
	    		try{
	    			// Reloads the popup's file with the same URL form createHtmlPopup uses, which
	    			// starts the page over.
	    			WB.loadUrl("file:///"+localFilePath+"?osid=2");   
	    	
	    		}catch (Exception e) {
	    	      	CommonFunctions.CatchLog("HtmlPopup -  error in  closeVideoPopup ", e);
	    		}
					}
				});
	             
	         }

	        public void storeUrl(String url) {   // Called from the page's JavaScript
	    		// Kept on the web view so adjustVideoPopup can parse it later.
	    		WB.videoUrl=url;
	          }

	 	        public void getseekTime() {
	 	        	PdfActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
	 			// Asks the page to run its getseekTime function; any answer comes back through the
	 			// script, not as a return value.
	 			WB.loadUrl("javascript:getseekTime();");  
					}
				});
	 	        }

 	        public void storedTime(float time) {  // Called from the page's JavaScript
 			Log.i("Current Time:: "+time,"Test");
        }
	 		
	        public void jumpPage(String pageNo) {   // Called from the page's JavaScript
                 // The page number from the script is offset by 2, so "5" becomes 7; a non-numeric
                 // string makes parseInt throw NumberFormatException before anything is posted.
                 final int position = Integer.parseInt(pageNo) + 2;
		        MyAnalytics.onEvent(ViewerActivity.act, 1, "Page Jump", "TOC", "Reading", "PageNo", ""+position);


	        	PdfActivity.runOnUiThread(new Runnable() {
					
					
						@Override
						public void run() {
							 /* To Move into specific position */
							 if(ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						             && ViewerActivity.PageMode==2)
						      {
						    	  Log.i("came in","two page landscape mode");
						    	  Log.i("position",":: "+position);
						    		 ViewerActivity.directPageFlag=false;
						    		 PageViewToolbarControls.contentFlag=true;
						    		 ViewerActivity.orientationFlag=false;
						    		 // In two-page landscape the target is snapped to one page of
						    		 // a spread. With pageZero 1, odd positions step back one (7
						    		 // goes to 6); otherwise even positions do (6 goes to 5).
						    		 // Position 0 is kept as is.
						    		 if(ViewerActivity.pageZero==1)
										{
						    					
												if(position==0)
													ViewerActivityController.iContoller.goToPage(position,0,0);
												else if(position%2!=0)
													ViewerActivityController.iContoller.goToPage(position-1,0,0);
												else
													ViewerActivityController.iContoller.goToPage(position,0,0);
																
										}
										else
										{
											if(position==0)
												ViewerActivityController.iContoller.goToPage(position,0,0);
											else if(position%2==0)
												ViewerActivityController.iContoller.goToPage(position-1,0,0);
											else
												ViewerActivityController.iContoller.goToPage(position,0,0);
												
											
										}
								}
								else
								{
							
									ViewerActivityController.iContoller.goToPage(position);
											
								}	
							
							  // This already runs on the UI thread, so the popup is hidden at once
							  // and the jump also sends closePopup's video stop event.
							  closePopup();
							  								
						}
				});
	              
	        }
	 		
	        public void adjustVideoPopup() {   // Called from the page's JavaScript
            	Log.i("came in","adjustVideoPopup");
            	// Cuts the stored stream URL at the playlist name, keeps what follows the folder
            	// prefix and adds .mp4 for the analytics event. If the prefix is absent, index 1
            	// does not exist and ArrayIndexOutOfBoundsException is thrown; a null videoUrl
            	// throws NullPointerException.
            	String result=WB.videoUrl.split("/prog_index.m3u8")[0];
            	String output = result.split("http://media.example/CMG/"+ViewerActivity.pdfFolderName+"/")[1];
            	
					output=output+".mp4";
			        MyAnalytics.onEvent(ViewerActivity.act, 1, "Video", "Play", "Reading", "Url", ""+output);
					Log.i("CoordY="+CoordY+"ht="+(MuPdfPage.viewHeight/2), "test11");
					Log.i("popupheight="+popupheight+"localy="+localy, "test11");
					int halfViewht=(MuPdfPage.viewHeight/2);
	            
					// In the lower half the popup is lifted by its height: viewHeight 800, cordY
					// 500 and popupheight 300 give topMargin 200. In the upper half it moves 40
					// above the computed top margin, or 40 below it when cordY is 150 or less.
					if(cordY>halfViewht)
	            	{

	            		if(cordY+popupheight >halfViewht)
	            		{
	            			helpPopupLayout2_params.topMargin=cordY - popupheight;

	            		}
	            		else
	            			helpPopupLayout2_params.topMargin = cordY;

	            	}
	            	else
	            	{
	            		helpPopupLayout2_params.topMargin = topMargin-40;

	            		if(cordY<=150)
	            		{
	            			helpPopupLayout2_params.topMargin =topMargin+40 ;

	            		}
	            		
	            		
	            	}
	                
	        }
	       
	    }

	 	public void createpopup() {		
		
	 		try{
	 			
	 			// Rebuilds from the static fields, so it recreates the latest popup; the earlier
	 			// one is removed and destroyed inside createHtmlPopup.
	 			createHtmlPopup( localx, localy,
	 					localWidth, localHeight, localPageNo,localFilePath);
	 			helpPopupLayout.setVisibility(View.VISIBLE);
	 		}
	 		catch (Exception e) {
	 			CommonFunctions.CatchLog("HtmlPopup -  error in  createpopup ", e);
	 		}


	 	}

	
		public void pauseMediaPlayer() {
		 	Log.i("came in","pauseMediaPlayer");
		    // Calls the page's pauseMediaPlayer function, so WB must be non-null, as it is when
		    // createHtmlPopup calls this for an earlier popup.
		    WB.loadUrl("javascript:pauseMediaPlayer();");   
		 }

		
		/**
		 * Stores the coordinates adjustVideoPopup uses; until this runs, both are 0.
		 */
		public void setCord(int mCordX, int mCordY) {
			cordX=mCordX;
			cordY=mCordY;
			Log.i("cordX="+cordX+"cordY="+cordY, "test11");
		}
		
			
}
