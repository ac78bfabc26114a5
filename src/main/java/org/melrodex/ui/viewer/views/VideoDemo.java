/*
 * Plays the video named by the "video_url" extra in a VideoView with standard media controls,
 * behind a loading dialog that stays up until the player is prepared or fails. Playback starts
 * only in onPrepared. On stop, the video's duration is stored in HtmlPopup.WB.fullScreenTime and
 * the viewer's HTML popup is closed through its JavaScript interface.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class VideoDemo extends Activity {
	VideoView myVideoView;
	String SrcPath;
	private static ProgressDialog progressDialog;
	CommonFunctions CommonFunctions;
	int currTime;
	  /** Called when the activity is first created. */
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        try {
				CommonFunctions=new CommonFunctions(this);
		        setContentView(R.layout.video_player_final);
		        // The dialog is static and is dismissed in onPrepared, onError or onDestroy.
		        progressDialog = ProgressDialog.show(VideoDemo.this, "", "Loading...", true);
		        Bundle extra = getIntent().getExtras();
		        SrcPath =	extra.getString("video_url");
		        currTime=extra.getInt("currTime");
		        // With devid 3, an HLS playlist path becomes an MP4 path: "a/clip/prog_index.m3u8"
		        // becomes "a/clip.mp4".
		        if(SylenexApplication.devid==3){
		            SrcPath = SrcPath.replace("/prog_index.m3u8", ".mp4");
		        }else{
		        	// Every other device gets the reverse. replace changes each "mp4" in the
		        	// string, so "a/clip.mp4" becomes "a/clip.m3u8".
		        	SrcPath = SrcPath.replace("mp4","m3u8");
		        }
	        myVideoView = (VideoView)findViewById(R.id.myvideoview);
	        myVideoView.setVideoURI(Uri.parse(SrcPath));
	        
	        myVideoView.setMediaController(new MediaController(this));
	        myVideoView.requestFocus();
			Log.i("start","start");
	        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i("dismiss","dismiss");
					progressDialog.dismiss();
					// Starting here rather than right after setVideoURI means playback begins only
					// once the video is ready, with the dialog already gone.
					myVideoView.start();
				}
			});
	        // A video that cannot be prepared takes the dialog down too; false keeps the player's own
	        // error message.
	        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressDialog.dismiss();
					return false;
				}
			});
			} catch (Exception e) {
				// A failure anywhere above, such as a missing extras bundle, is only logged. The
				// activity stays on its layout, and the dialog stays up if it was already shown.
				CommonFunctions.CatchLog("VideoDemo -  error in  onCreate ", e);
			}
	    }

	  	@Override
	  	protected void onStop() {
	  		super.onStop();
	  		// getDuration gives the video's full length, not the point reached.
	  		HtmlPopup.WB.fullScreenTime=myVideoView.getDuration();
	  		Log.i("HtmlPopup.WB.fullScreenTime="+HtmlPopup.WB.fullScreenTime,"::"+myVideoView.getBufferPercentage());
	  		ViewerActivity.htmlPopup.myJavaScriptInterface.closePopup();
	  		  
	  	}

	  	@Override
	  	protected void onDestroy() {
	  		super.onDestroy();
	  		// Left before the video was prepared, the dialog is still up.
	  		if (progressDialog!=null)
	  			progressDialog.dismiss();
	  	}
}
