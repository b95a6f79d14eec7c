/*
 * Shows one advert, passed in the launching intent under "ad", as an image (optionally with
 * streamed audio) or as a video, then closes itself once both the display timer and any playing
 * media have ended. Two flags carry that state: displayTimeFinished, set by the timer, by a link
 * click or by media completion, and avFinished, cleared only when a player is prepared and set
 * again on completion or error. Each end path calls finishOnCompletion, which finishes only when
 * both flags are true. Audio is fetched through the application's aimAdverts observable, which
 * calls update with a local file path that is then played.
 */
package com.renvolia.framework.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;
import com.renvolia.framework.model.okhttp3.AimAdvert;
import com.renvolia.framework.utils.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Observable;

public class AimAdvertActivity extends AimFragmentActivity implements MessageDialogFragment.MessageDialogListener {

	/**
	 * Used when the advert gives no display time, so the advert then stays up for 30 seconds.
	 */
	private static final int DEFAULT_DISPLAY_TIME_SECS = 30;
	
	private MainApplication app = (MainApplication)MainApplication.getInstance();
	private String linkUrl = null;
	private String advertId = null;
	
	/**
	 * Both flags must be true before finishOnCompletion closes the screen; avFinished starts true,
	 * so an advert with no audio or video waits only for its timer.
	 */
	private boolean displayTimeFinished = false;
	private boolean avFinished = true;
	
	private MediaPlayer mediaPlayer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
		
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_advert);
	    
	    Bundle extras = getIntent().getExtras();
	    if (extras != null && extras.containsKey("ad")) {
	    	AimAdvert adData = extras.getParcelable("ad");
			// The image takes priority: an advert with both image and video shows only the image,
			// and audio is requested only alongside an image.
			if (adData.hasImage()) {
				displayImage(adData);
				if (adData.hasAudio()) requestAudio(adData);
			}
			else if (adData.hasVideo()) {
				playVideo(adData);
			}

			// The display time is in seconds: for example "10" schedules the timer 10 * 1000 =
			// 10000 ms later, and a missing value gives 30 seconds.
			setAdvertTimer(adData.getDisplayTime() != null ? Integer.valueOf(adData.getDisplayTime()) : DEFAULT_DISPLAY_TIME_SECS);
			
			linkUrl = adData.getLinkUrl();
			advertId = adData.getId();
			
			app.analytics.sendAnalyticsAdvertAppear(advertId);
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1236 is the request code used when opening the link; the click already marked display
		// time finished, so returning here closes the advert unless audio or video is still
		// playing.
		if (requestCode == 1236) {
			finishOnCompletion();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }
	
	protected void initActionBar() {
	}
	
	public void onLinkButtonClickListener(View v) {
		Log.d("onLinkButtonClickListener ()");
		stopAdvertTimer();
		// Click analytics carry the current station's id, or "-1" when no station is set.
		if (((MainApplication)app).currentStation != null) app.analytics.sendAnalyticsAdvertClick(advertId, ((MainApplication)app).currentStation.getValue("id"));
		else app.analytics.sendAnalyticsAdvertClick(advertId, "-1");
		
		Intent aimIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
		startActivityForResult(aimIntent, 1236);
	}

	protected void setAdvertTimer(long time) {
		Log.d("setAdvertTimer(" + time + ")");
		// Any pending timer is removed first, so calling this again restarts the countdown rather
		// than adding a second one; a negative time schedules nothing, leaving display time to end
		// only by a link click or media completion.
		handler.removeCallbacks(onAdvertTimerTask);
		if (time >= 0) handler.postDelayed(onAdvertTimerTask, time * 1000);
	}

	private Runnable onAdvertTimerTask = new Runnable() {
		@Override
		public void run() {
			Log.d("onAdvertTimerTask()");
			displayTimeFinished = true;
			finishOnCompletion();
		}
	};
	
	protected void stopAdvertTimer() {
		Log.d("stopAdvertTimer()");
		// Marks display time as over as well as cancelling the timer, so closing then depends only
		// on the media flag.
		displayTimeFinished = true;
		handler.removeCallbacks(onAdvertTimerTask);
	}
	
//	========================================================================================================================================================
//	Image
	private void displayImage(AimAdvert adData) {
		Log.d("displayImage(" + adData.getImageUrl() + ")");
		ImageView iv = (ImageView)findViewById(R.id.imgAd);
		iv.setVisibility(View.VISIBLE);
		// The image is loaded off the UI thread; a failed download yields a null bitmap, which is
		// still set on the view and leaves it blank.
		new DownloadImageTask((ImageView)findViewById(R.id.imgAd)).execute(adData.getImageUrl());
	}
//	========================================================================================================================================================

	
//	========================================================================================================================================================
//	Audio
	private void requestAudio(AimAdvert adData) {
		Log.d("requestAudio(" + adData.getAudioUrl() + ")");
		// Registering before the request lets the notification carrying the cached path reach
		// update, which unregisters after the first notification.
		app.aimAdverts.addObserver(this);
		app.aimAdverts.requestAudio(adData.getAudioUrl());
	}

	private void playAudio(String filePath) {
		try {
			Log.d("playAudio(" + filePath + ")");
			mediaPlayer = createMediaPlayer();
			mediaPlayer.setDataSource(filePath);
			// Preparation is asynchronous and the prepared listener from createMediaPlayer starts
			// playback; an exception here is only printed, so avFinished stays true and the timer
			// alone closes the advert.
			mediaPlayer.prepareAsync();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
//	========================================================================================================================================================

	
//	========================================================================================================================================================
//	Video
	private void playVideo(AimAdvert adData) {
		Log.d("playVideo(" + adData.getVideoUrl() + ")");
		VideoView videoView = (VideoView)findViewById(R.id.vidBackground);
		if (videoView != null && adData.hasVideo()) {
			findViewById(R.id.lytVideoBackground).setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(adData.getVideoUrl()));

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("onError()");
					avFinished = true;
					finishOnCompletion();
					// Returning true marks the error as handled, so the completion listener is not
					// called as well; this listener closes the screen itself.
					return true;
				}
			});
			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.d("onPrepared()");
					// From here until completion or error, the timer alone can no longer close the
					// advert.
					avFinished = false;
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d("onCompletion()");
					avFinished = true;
					// Completion also ends display time, so a video shorter than its display time
					// closes as soon as it ends.
					stopAdvertTimer();
					finishOnCompletion();
				}
			});
			
			videoView.start();
		}
	}
//	========================================================================================================================================================

	
//	========================================================================================================================================================
//	media player
	private MediaPlayer createMediaPlayer() {
		Log.d("createMediaPlayer ()");
		MediaPlayer mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("onError [" + what + "] with extra [" + extra + "]");
				avFinished = true;
				finishOnCompletion();
				// Returning false makes MediaPlayer also call the completion listener, which
				// releases the player, stops the timer and retries closing.
				return false;
			}
		});

		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.d("onInfo [" + what + "] with extra [" + extra + "]");
				return false;
			}
		});

		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.d("onBufferingUpdate (" + percent + "%)");
			}
		});

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Log.d("onPrepared ()");
				avFinished = false;
				mp.start();
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("onCompletion ()");
				avFinished = true;
				mp.reset();
				mp.release();
				stopAdvertTimer();
				finishOnCompletion();
			}
		});

		return mMediaPlayer;
	}
//	========================================================================================================================================================

	
//	========================================================================================================================================================
//	Observable
	@Override
	public void update(Observable observable, Object data) {
		// Only notifications from aimAdverts are handled; the observer is removed at once, so one
		// request leads to at most one playback.
		if (observable == app.aimAdverts) {
			Log.d("observable == app.aimAdverts");
			app.aimAdverts.deleteObserver(this);
			// A String payload is taken as the local path of the cached audio; any other payload
			// is logged and no audio plays, leaving avFinished true.
			if (data.getClass() == String.class) {
				String path = (String)data;
				Log.d("Audio path: " + path);
				playAudio(path);
			}
			else {
				Log.e("Failed to get audio path from cached file...");
			}
		}
	}
//	========================================================================================================================================================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, so the back key cannot close the advert before it finishes.
		return true;
	}
	
	private void finishOnCompletion() {
		if (avFinished && displayTimeFinished) {
			overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
			finish();
		}
	}

	/**
	 * Downloads one image URL on a background thread and sets the result on the given view in
	 * onPostExecute.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				// decodeStream returns null for data it cannot decode, and an exception also
				// leaves null, so onPostExecute may receive null.
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error: " + e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
