package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import org.melrodex.core.AbstractViewController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

/**
 * Plays the "video_url" extra with media controls. It shows no dialog of its own, but dismisses
 * loading dialogs opened elsewhere once playback moves.
 */
public class VideoActivityForNonHtml extends Activity {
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
		        // Missing extras or a missing "video_url" throw below. The exception is logged,
		        // and the layout stays up with nothing playing.
		        Bundle extra = getIntent().getExtras();
		        SrcPath =	extra.getString("video_url");
		        // When devid is 3, an HLS playlist path becomes an mp4 path:
		        // "a/clip/prog_index.m3u8" becomes "a/clip.mp4".
		        if(SylenexApplication.devid==3){
		            SrcPath = SrcPath.replace("/prog_index.m3u8", ".mp4");
		        }
		      Log.i("video url="+SrcPath,"777");
	        myVideoView = (VideoView)findViewById(R.id.myvideoview);
	        myVideoView.setVideoURI(Uri.parse(SrcPath));
	        
	        myVideoView.setMediaController(new MediaController(this));
	        myVideoView.requestFocus();
	        new myAsync().execute();
	        Log.i("start","start");
			} catch (Exception e) {
				CommonFunctions.CatchLog("VideoDemo -  error in  onCreate ", e);
			}
	    }

	  	@Override
	  	protected void onStop() {
	  		super.onStop();
	  		  
	  	}

	  	@Override
	  	protected void onDestroy() {
	  		super.onDestroy();
	  		// A video that failed or was left before it played leaves the viewer's dialog up.
	  		if (AbstractViewController.dialog!=null)
	  			AbstractViewController.dialog.dismiss();
	  	}
	  	
	  	// Starts playback and polls the position until it passes 100 ms, then the loading dialogs are dismissed
	  	private class myAsync extends AsyncTask<Void, Integer, Void>{

	  		int duration=0,current=0;
	  		volatile boolean failed;
				@Override
				protected Void doInBackground(Void... params) {
					// The video view is started and given its listeners on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						myVideoView.start();
						   myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								
								@Override
								public void onPrepared(MediaPlayer mp) {
									duration=myVideoView.getDuration();
								}
							});
						   // A video that cannot be played ends the loop below; false keeps the
						   // player's own error message.
						   myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									failed=true;
									return false;
								}
							});
						}
					});
							// At least one position is always published, one every 100 ms. The loop
							// ends on the first reading above 100 ms, when the video fails or when the
							// player is left.
							do{
							current=myVideoView.getCurrentPosition();
								Log.i("current="+current,"788");
							publishProgress(current);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								break;
							}
							}
							while(current<=100 && !failed && !isFinishing());
						
					return null;
				}
				
	  			@Override
	  			protected void onProgressUpdate(Integer... values) {
	  				super.onProgressUpdate(values);
	  				Log.i("values[0]="+values[0],"777");
	  				// The viewer's dialog waits for a position above 0. SurfaceView.loadingDialog is
	  				// dismissed on every update, including a first reading of 0.
	  				if(values[0]>0){
						if (AbstractViewController.dialog!=null) {
							AbstractViewController.dialog.dismiss();
						}
	  				}
  					if (SurfaceView.loadingDialog!=null)
						SurfaceView.loadingDialog.dismiss();
	  			}
	  		
	  	}
}
