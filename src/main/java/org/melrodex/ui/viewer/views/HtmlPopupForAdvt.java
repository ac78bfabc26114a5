/*
 * Shows an HTML advert in a web view that slides in over the viewer, next to a tapped link.
 * createHtmlPopup works out the popup's width, margins and height from the orientation, the page
 * number (1 or 2 in landscape) and the link position. It then tears down any advert already on
 * screen, builds a transparent outer RelativeLayout around a sized inner one holding the web view,
 * adds it over the activity and animates it in from the chosen side. The activity, outer layout,
 * web view and last link position are static, so every instance, including the one the bridge
 * builds, acts on the same popup. MyJavaScriptInterface is the bridge the page's script uses to
 * close, reload, jump pages or move the popup.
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
import android.widget.VideoView;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.emdev.utils.android.AndroidVersion;
import org.sylenex.com.library.CommonFunctions;

public class HtmlPopupForAdvt 
{
	private Handler mHandler = new Handler();
	/**
	 * Each constructor call replaces this static, so it always holds the activity of the most
	 * recent instance.
	 */
	public static Activity PdfActivity;
	public MyJavaScriptInterface myJavaScriptInterface;
	public static RelativeLayout helpPopupLayout;
	RelativeLayout helpPopupLayout2;
	CommonFunctions CommonFunctions;
	VideoView myVideoView;
	public static int localWidth;
	public static int localHeight;
	public static int localPageNo;
	public static int localx;
	public static int localy;
	public static String localFilePath;
	public static HTML5WebViewForAdvt WB;
	int layoutWidth;
	int layoutHeight;
	/**
	 * Horizontal shift added to the landscape side tests and margins; it is zero whenever the view
	 * is zoomed.
	 */
	public int page_l_diff;
	String animType;
	RelativeLayout.LayoutParams WebView_params;
	RelativeLayout.LayoutParams helpPopupLayout2_params;
	int PIC_WIDTH;
	int leftMargin ;
	int rightMargin ;
	int topMargin ;
	/**
	 * Set by setCord and read by adjustVideoPopup to move the inner layout vertically.
	 */
	public int cordX,cordY;
	int CoordY;
	int popupheight;
	int rule;

	public HtmlPopupForAdvt(Activity sh) 
	{
		PdfActivity = sh;
		CommonFunctions = new CommonFunctions(sh);
	}

	public void createHtmlPopup(int x, int y, int r_width, int r_height,int page_No, String FilePath) 
	{
		try
		{
		    // At unzoomed scale the link offset from HScrollController is applied to the margins;
		    // at any other zoom it is ignored.
		    if(AbstractViewController.zoomf==1.0)
			{
				page_l_diff		=	HScrollController.link_ldiff;
			}
			else
			{
				page_l_diff		=	0;
			}
			// An earlier advert is hidden, its media paused, and it is taken out of the content view
			// with its web view destroyed.
			if(helpPopupLayout!=null)
			{			
				close_layout();
				pauseMediaPlayer();
				if(helpPopupLayout.getParent()!=null)
				{
					((ViewGroup) helpPopupLayout.getParent()).removeView(helpPopupLayout);
				}
				WB.destroy();
			}
			localx=x;
			localy=y;
			popupheight = r_height;
			localFilePath=FilePath;

			Log.i("version="+android.os.Build.VERSION.SDK_INT+" AndroidVersion.VERSION="+AndroidVersion.VERSION,"test11");

			// In portrait the popup is 60% of the view width. A link in the right half puts the
			// popup's right edge at x, so it slides from the right. With viewWidth 1000 and x 700,
			// the width is 600 and leftMargin is 100; otherwise the popup starts at r_width.
			if(PdfActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				layoutWidth = (int) (MuPdfPage.viewWidth * 0.6);
				if(x>MuPdfPage.viewWidth/2)
				{
					leftMargin	 = x-layoutWidth;
				if(AbstractViewController.LinkTypeRef == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					leftMargin = 0;
				}
					animType = "right";
				}
				else
				{
					leftMargin	 = r_width;
					animType = "left";
				}
				// A link taller than the view caps the popup to the space below y; otherwise the
				// height wraps the web content.
				if(r_height>MuPdfPage.viewHeight)
				{
					layoutHeight = MuPdfPage.viewHeight - y ;
				}
				else
				{
					layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}

				rightMargin	 =0;
				topMargin	 = SurfaceView.statusBarHeight + y;
			}
			else
			{
				// Landscape page 1 uses 85% of the view width. The right-half test is shifted by
				// page_l_diff, and on the left side the right margin doubles that shift.
				if (page_No==1) 
				{
					layoutWidth = (int) (MuPdfPage.viewWidth * 0.85);
					if(x>(MuPdfPage.viewWidth/2)+page_l_diff)
					{	
						leftMargin	 = x-layoutWidth;
						rightMargin	 = 0;
						if(SurfaceView.LinkTypeRef == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						{
							leftMargin = 0;
						}
						animType = "right";
					}
					else
					{
						Log.i("First Page Left Side","First Page Left Side"+SurfaceView.LinkTypeRef);

						leftMargin	 = page_l_diff;
						rightMargin	 = page_l_diff*2;

						if(SurfaceView.LinkTypeRef == 4 || SurfaceView.LinkTypeRef == 18)
						{
							Log.i("SurfaceView.LinkTypeRef == 4","SurfaceView.LinkTypeRef == 4");
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							{
								leftMargin = 0;
							}				
						}
						animType = "left";

					}
					topMargin	 = y-30;
					if(r_height>MuPdfPage.viewHeight)
					{
						layoutHeight = MuPdfPage.viewHeight - y ;
					}
					else
					{
						layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
					}

				}
				else if(page_No==2)
				{
					layoutWidth = (int) (MuPdfPage.viewWidth * 0.85);

					if(x<(MuPdfPage.viewWidth+page_l_diff)+(MuPdfPage.viewWidth/2))
					{
						leftMargin = (MuPdfPage.viewWidth)+page_l_diff+20;
						
						if(SurfaceView.LinkTypeRef == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						{
							leftMargin = 0;
						}
						animType = "left";
					}
					else
					{
						leftMargin	 = page_l_diff*2;
						if(SurfaceView.LinkTypeRef == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						{
							leftMargin = 0;
						}
						animType = "right";
					}
					topMargin	 = y-10;
					rightMargin	 = 0;
					CoordY		=	y;
					layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
					// CoordY is raised by the overflow and the height is fixed to the view. With
					// viewHeight 1000, y 700 and r_height 600, Diff is 100, CoordY becomes 600 and
					// layoutHeight 1000.
					if(CoordY>MuPdfPage.viewHeight/2)
					{
						if(r_height>MuPdfPage.viewHeight/2)
						{
							float Diff = r_height-(MuPdfPage.viewHeight/2);
							CoordY	=	(int)(CoordY-Diff);
							layoutHeight = MuPdfPage.viewHeight;
						}
					}
					else
					{
						if(r_height>MuPdfPage.viewHeight)
						{
							float Diff = r_height-(MuPdfPage.viewHeight );
							CoordY	=	(int)(CoordY-Diff);
							layoutHeight = MuPdfPage.viewHeight;
						}
					}

				} 
			}         

			helpPopupLayout = new RelativeLayout(PdfActivity);
			RelativeLayout.LayoutParams helpPopupLayout_params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpPopupLayout.setLayoutParams(helpPopupLayout_params);
			helpPopupLayout.setPadding(0, 0, 0, 0);
			helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);

			helpPopupLayout2 = new RelativeLayout(PdfActivity);

			helpPopupLayout2_params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);

			// On API 15 and later this sets leftMargin to 0 whatever the branches above chose.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				leftMargin = 0;
			}

			helpPopupLayout2_params.leftMargin = leftMargin;			
			// The extra 40 is not stored in topMargin; adjustVideoPopup measures its own offsets
			// from the stored value.
			helpPopupLayout2_params.topMargin = topMargin+40;			
			helpPopupLayout2_params.rightMargin = rightMargin;						
			helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);			
			helpPopupLayout.addView(helpPopupLayout2,helpPopupLayout2_params);


			WebView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			WebView_params.setMargins(0, 0, 0, 0);
			WebView_params.addRule(RelativeLayout.BELOW, 61);
			WB =  new HTML5WebViewForAdvt(PdfActivity);			
			WB.setId(62);

			WebSettings webSettings = WB.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setUseWideViewPort(true);

			// The advert is a local file loaded with the query osid=2; closeVideoPopup reloads
			// exactly this URL to reset it.
			WB.loadUrl("file:///"+FilePath+"?osid=2");	

			myJavaScriptInterface = new MyJavaScriptInterface(PdfActivity);
			// Below API 17 the advert's script could reach every public method of the bridge
			// object, getClass() among them, so it gets no bridge there.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				WB.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");			
			}
			helpPopupLayout2.addView(WB,WebView_params);
			// The outer layout is layered over the activity's content; the next createHtmlPopup
			// call detaches it from that parent before building a new one.
			PdfActivity.addContentView(helpPopupLayout,helpPopupLayout_params);
			helpPopupLayout.setVisibility(View.VISIBLE);
			if(animType.equals("right"))
			{
				inFromRightAnimation();
			}else
			{
				inFromLeftAnimation();
			}

		}
		catch (Exception e) 
		{
			CommonFunctions.CatchLog("HtmlPopup -  error in  Constructor ",e );
		}
	}

	private void animate(WebView wb) 
	{      

		Animation mAnimation =  AnimationUtils.loadAnimation(PdfActivity, android.R.anim.slide_in_left);
		wb.startAnimation(mAnimation); 
	}

	/**
	 * Slides the web view from one parent width to the right back to its place over 500 ms,
	 * speeding up as it goes.
	 */
	private void inFromRightAnimation() 
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		WB.startAnimation(inFromRight); 
	}

	/**
	 * Builds and returns the slide-out animation without starting it.
	 */
	private Animation outToLeftAnimation() 
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private void inFromLeftAnimation() 
	{
		Animation inFromLeft = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, -1.0f,Animation.RELATIVE_TO_PARENT,0.0f ,Animation.RELATIVE_TO_PARENT,
				0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		WB.startAnimation(inFromLeft); 

	}

	/**
	 * Unlike the other animations, this one moves by absolute pixels (400 to 1200) and hides the
	 * layout as soon as it starts.
	 */
	private void outToRightAnimation() 
	{
		Animation outtoRight = new TranslateAnimation( 400.0f,1200.0f,0.0f,0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		helpPopupLayout.startAnimation(outtoRight);
		helpPopupLayout.setVisibility(RelativeLayout.INVISIBLE);

	}

	/**
	 * Only hides the popup; it stays attached and its page keeps running until the next
	 * createHtmlPopup removes it and destroys the web view.
	 */
	public void close_layout() 
	{
		try
		{
			if(helpPopupLayout!=null)
			{
				helpPopupLayout.setVisibility(RelativeLayout.INVISIBLE);
			}
		} 
		catch (Exception e) 
		{
			CommonFunctions.CatchLog("HtmlPopup -  error in  close_layout ",e );
		}
	}

	/**
	 * Rebuilds the popup from the static position and file path of the last call and shows it.
	 */
	public void createpopup()
	{
		try
		{
			createHtmlPopup(localx, localy,localWidth,localHeight,localPageNo,localFilePath);
			helpPopupLayout.setVisibility(RelativeLayout.VISIBLE);
		} 
		catch (Exception e) 
		{
			CommonFunctions.CatchLog("HtmlPopup -  error in  createpopup ",e );
		}
	}

	/**
	 * Calls the page's own pauseMediaPlayer script function. WB must already exist, which holds
	 * whenever helpPopupLayout is set, because both are built in the same call.
	 */
	public void pauseMediaPlayer()
	{
		Log.i("came in","pauseMediaPlayer");
		WB.loadUrl("javascript:pauseMediaPlayer();");		
	}
	public void setCord(int mCordX,int mCordY)
	{
		cordX = mCordX;
		cordY = mCordY;
	
		Log.i("cordX="+cordX+"cordY="+cordY,"test11");
	}
	/**
	 * Every method acts on the outer popup's statics and fields. The constructor also builds
	 * another HtmlPopupForAdvt, which reassigns the static activity to c.
	 */
	public class MyJavaScriptInterface 
	{

		Activity mContext;
		HtmlPopupForAdvt pop;
		MyJavaScriptInterface(Activity c) 
		{
			mContext = c;
			pop = new HtmlPopupForAdvt(c);
		}

		// The page's script calls these methods off the UI thread, so the view work is posted to it.
		public void setPopRect(String json)
		{			
			PdfActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			WB.loadUrl("javascript:setPopRect();");		
				}});
			Log.i("Alex json","Alex json"+json);
		}

		public void closePopup()
		{
			PdfActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			close_layout();
				}});
		}

		public void closeVideoPopup()
		{
			PdfActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			try
			{
				WB.loadUrl("file:///"+localFilePath+"?osid=2");
			}
			catch (Exception e) 
			{
				CommonFunctions.CatchLog("HtmlPopup -  error in  closeVideoPopup ",e );
			}
				}});
		}

		/**
		 * Runs on the calling thread and only records the URL on the web view.
		 */
		public void storeUrl(String url) 
		{
			WB.videoUrl = url;
		}

		public void getseekTime()
		{
			PdfActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			WB.loadUrl("javascript:getPopRect();");		
				}});
		}

		public void storedTime(float t) 
		{    		
			Log.i("Current Time:: "+t,"Test");
		}

		/**
		 * A non-numeric pageNo throws here, before anything is posted to the UI thread.
		 */
		public void jumpPage(String pageNo) 
		{
			final int position = Integer.parseInt(pageNo) + 2;

			PdfActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if(ViewerActivity.act.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && ViewerActivity.PageMode==2)
					{



						Log.i("came in","two page landscape mode");
						Log.i("position",":: "+position);
						ViewerActivity.directPageFlag = false;
						PageViewToolbarControls.contentFlag = true;
						ViewerActivity.orientationFlag = false;

						// pageZero sets which parity starts a two-page spread. With pageZero 1,
						// pageNo "5" gives position 7, which is odd, so the viewer goes to 6. With
						// pageZero 0, pageNo "4" gives 6, which is even, so it goes to 5.
						if(ViewerActivity.pageZero==1)
						{

							if(position==0)
								ViewerActivityController.iContoller.goToPage(position,0.0f,0.0f);
							else if(position%2!=0)
							{	
								ViewerActivityController.iContoller.goToPage(position - 1,0.0f,0.0f);
							}
							else
								ViewerActivityController.iContoller.goToPage(position,0.0f,0.0f);
						}
						else
						{

							if(position==0)
								ViewerActivityController.iContoller.goToPage(position,0.0f,0.0f);
							else if(position%2==0)
							{	
								ViewerActivityController.iContoller.goToPage(position - 1,0.0f,0.0f);
							}
							else
								ViewerActivityController.iContoller.goToPage(position,0.0f,0.0f);
						}
					}
					else
					{
						ViewerActivityController.iContoller.goToPage(position);
					}
				
					// Posts another runnable that hides the popup after the navigation has been
					// requested.
					closePopup();
				}});
			
		}
		
		/**
		 * Mutates the inner layout's params object in place, so the new top margin applies at that
		 * layout's next layout pass. With viewHeight 1000, cordY 700 and popupheight 300, the sum
		 * passes the halfway mark of 500 and topMargin becomes 400.
		 */
		public void adjustVideoPopup()
		{
			Log.i("came in","adjustVideoPopup");
			Log.i("CoordY="+CoordY+"ht="+MuPdfPage.viewHeight/2,"test11");
			Log.i("popupheight="+popupheight+"localy="+localy,"test11");
			int halfViewht = MuPdfPage.viewHeight/2;
	
			if(cordY>halfViewht)
			{
				if(cordY+popupheight>halfViewht)
				{
					helpPopupLayout2_params.topMargin = cordY-popupheight;	
				}
				else
				{												
					helpPopupLayout2_params.topMargin = cordY;
				}
			}
			else
			{
				// In the upper half the popup sits 80 px above its creation position. A cordY of
				// 150 or less restores the creation position instead.
				helpPopupLayout2_params.topMargin = topMargin-40;
				
				if(cordY<=150)
				{
					helpPopupLayout2_params.topMargin = topMargin+40;
				}
				
			}		

										
		}
		
	}
}
