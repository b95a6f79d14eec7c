/*
 * Runs a full-screen car-mode player screen that keeps the display on, shows what is playing, and
 * offers previous, next, volume and play controls. Setup in onCreate happens only once the
 * framework reports itself initialised, and the first init-feed station is chosen if nothing is
 * current yet. The screen observes the current station feed only between onResume and onPause. It
 * redraws through updateNowPlaying and updateStationBranding when that feed changes, when an
 * on-demand audio event arrives, or when a button is pressed. Every view choice branches on the
 * on-demand playlist: when it is empty the screen is in live radio mode, driven by StationManager;
 * otherwise the playlist index picks the item, controls and branding.
 */
package com.bratebex.listen.controller.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.HomeFragment;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.utils.Log;

import java.util.Observable;

public class CarModeActivity extends ListenActivity {
	/**
	 * Set in initToolbar; updateStationBranding recolours it on every toolbar layout change and on
	 * every tint().
	 */
	private Toolbar tlbMain;

	public void onCreate(Bundle savedInstanceState) {
		Log.d("onCreate()");

		super.onCreate(savedInstanceState);

		// Set the content of the activity
		setContentView(R.layout.activity_car_mode);

		// If the framework is not ready, only the layout is set: there is no toolbar, no immersive
		// mode, no keep-screen-on and no default station.
		if (app != null && listenApp != null && listenApp.frameworkInitialised) {
			hideSystemUI();

			// keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setTitle(listenApp.getLanguageString("access_car_mode_page"));

			// Google analytics
			AnalyticsManager.getInstance().sendPageView("/carmode/");

			initToolbar();

			// control resource ids
			pauseButtonResourceId = R.drawable.car_mode_pause;
			// These override the inherited icon ids so that later play, pause and stop button
			// updates use the car-mode drawables.
			stopButtonResourceId = R.drawable.car_mode_stop;
			playButtonResourceId = R.drawable.car_mode_play;

			// Play-button descriptions are chosen from the play state at this moment.
			setupLanguageStrings();

			// With no current station, the first station of the init feed is started so the screen
			// has something to show.
			if (((MainApplication) app).currentStation == null) {
				changeStation(listenApp.initFeed.stationItems.get(0), false);
			}
		}
	}

	@Override
	public void onPause() {
		// Observing stops while the screen is hidden, so update() does not redraw an off-screen
		// activity; exceptions are swallowed so that super.onPause still runs.
		try {
			if (listenApp != null && listenApp.currentStationFeed != null) {
				listenApp.currentStationFeed.deleteObserver(this);
			}
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Mirrors onPause; refresh() here only logs.
		try {
			if (listenApp != null && listenApp.currentStationFeed != null) {
				listenApp.currentStationFeed.addObserver(this);
			}

			refresh();
		} catch (Exception e) {
		}

		// thisActivity is the context used by the Glide loads in updateNowPlaying and
		// updateToolbarLogo.
		thisActivity = this;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate's immersive mode and keep-screen-on. This runs even if onCreate skipped
		// them.
		super.onDestroy();

		// show status bar again
		showSystemUI();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Plain IMMERSIVE lets the bars come back when the user swipes or when a dialog takes
		// focus, so hiding is applied again each time focus returns.
		super.onWindowFocusChanged(hasFocus);

		// When the window gains focus, hide the system UI.
		if (hasFocus) {
			hideSystemUI();
		}
	}

	/**
	 * Makes the toolbar the action bar, with an empty title and a white close icon in place of the
	 * up arrow; that icon reaches close() through onOptionsItemSelected.
	 */
	private void initToolbar() {
		tlbMain = (Toolbar) findViewById(R.id.tlbMain);

		// Reapplies colour and logo on every toolbar layout, including the first one after
		// creation, once the views exist.
		tlbMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				updateStationBranding();
			}
		});

		// Starting colour only; updateStationBranding may replace it with an on-demand item's
		// station colour.
		tlbMain.setBackgroundColor(listenApp.getCurrentStationColor());

		setSupportActionBar(tlbMain);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setSubtitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);

			Drawable upArrow = getResources().getDrawable(R.drawable.close_toolbar);
			// SRC_IN keeps the icon's shape and paints every visible pixel white.
			upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
			actionBar.setHomeAsUpIndicator(upArrow);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first prevents duplicate items when the menu is inflated again.
		menu.clear();
		getMenuInflater().inflate(R.menu.car_mode_menu, menu);

		initCastButton(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			close();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to close(), the same path as the toolbar close icon, instead of the
		// default finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In live radio mode this steps the station through StationManager, then redraws this screen,
	 * its branding and the home screen if it exists. In on-demand mode it only asks listenApp for
	 * the previous item and does not redraw here.
	 */
	public void onPreviousButtonListener(View btnPrevious) {
		if (listenApp.playlist.size() == 0) {
			StationManager.getInstance().previous();
			updateNowPlaying();
			tint();
			if (HomeFragment.getInstance() != null) {
				HomeFragment.getInstance().refresh();
			}
		} else {
			listenApp.previousOnDemand();
		}
	}

	/**
	 * Same as onPreviousButtonListener but moving forward.
	 */
	public void onNextButtonListener(View btnNext) {
		if (listenApp.playlist.size() == 0) {
			StationManager.getInstance().next();
			updateNowPlaying();
			tint();
			if (HomeFragment.getInstance() != null) {
				HomeFragment.getInstance().refresh();
			}
		} else {
			listenApp.nextOnDemand();
		}
	}

	/**
	 * The music stream volume is read again on each press, so hardware-key changes are respected.
	 * The volume stops at 0: a press at 3 sets 2, a press at 0 does nothing. Flags 0 means the
	 * system volume panel is not shown.
	 */
	public void onVolumeDownButtonListener(View btnVolumeDown) {
		currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume > 0) {
			currentVolume = currentVolume - 1;
			app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
	}

	/**
	 * Steps up by one, up to the stream maximum; with a maximum of 15, a press at 14 sets 15 and a
	 * press at 15 does nothing.
	 */
	public void onVolumeUpButtonListener(View btnVolumeUp) {
		currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume < app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			currentVolume = currentVolume + 1;
			app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
	}

	/**
	 * Posts all view work to the UI thread, because this is also reached from feed updates and
	 * audio callbacks.
	 */
	public void updateNowPlaying() {
		Log.d("NOWP updateNowPlaying()");
		runOnUiThread(new Runnable() {
			public void run() {
				ImageView imgNowPlaying = (ImageView) findViewById(R.id.imgNowPlaying);
				TextView txtNowPlaying = (TextView) findViewById(R.id.txtNowPlaying);
				ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
				ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);

				// Live radio: HLS stations get the seekable control row and others the plain row;
				// previous and next show only if the station supports them.
				if (listenApp.playlist.size() == 0) {
					lytControls.findViewById(R.id.lytRadioSeekableControls).setVisibility(StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE);
					lytControls.findViewById(R.id.lytRadioControls).setVisibility(StationManager.getInstance().isHls() ? View.GONE : View.VISIBLE);
					lytControls.findViewById(R.id.lytRadioSeekableControls).setVisibility(StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE);
					lytControls.findViewById(R.id.lytPodcastControls).setVisibility(View.GONE);
					btnPrevious.setVisibility(listenApp.isCurrentStationNextPreviousSupported() ? View.VISIBLE : View.GONE);
					btnNext.setVisibility(listenApp.isCurrentStationNextPreviousSupported() ? View.VISIBLE : View.GONE);

					Log.d("NOWP listenApp.isPlaying(): " + listenApp.isPlaying());
					// App stations are looked up in the app stations feed instead; either lookup
					// may give null, which is handled below.
					StationListItem stationListItem = listenApp.currentStationFeed.getStationListItem(listenApp.currentStation.getId());
					if (listenApp.isCurrentStationAppStation()) {
						stationListItem = listenApp.appStationsFeed.getStationListItem(listenApp.currentStation.getId());
					}

					// Priority for image and text: the now-playing event first, then the station
					// list item's show, then the station's hero image and name.
					NowPlayingItem nowPlayingItem = listenApp.getNowPlayingItem();

					if (nowPlayingItem != null) {
						String eventImage = nowPlayingItem.eventImageUrl;

						try {
							if (eventImage != null) {
								GlideApp.with(thisActivity).load(nowPlayingItem.eventImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
							} else {
								GlideApp.with(thisActivity).load(listenApp.currentStation.getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
							}
						} catch (Exception e) {
						}

						// Track info is shown only when both title and artist are non-empty;
						// otherwise the station name is shown.
						if (nowPlayingItem.eventSongTitle != null && !nowPlayingItem.eventSongTitle.isEmpty() && nowPlayingItem.eventSongArtist != null && !nowPlayingItem.eventSongArtist.isEmpty()) {
							txtNowPlaying.setText(nowPlayingItem.getTrackInfo(listenApp.getLanguageString("by")));
						} else {
							txtNowPlaying.setText(listenApp.currentStation.getName());
						}
					} else if (stationListItem != null) {
						if (stationListItem.getShowImageUrl() != null) {
							try {
								GlideApp.with(thisActivity).load(stationListItem.getShowImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
							} catch (Exception e) {
							}

							txtNowPlaying.setText(stationListItem.getShowInfo());
						} else {
							try {
								GlideApp.with(thisActivity).load(listenApp.currentStation.getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
							} catch (Exception e) {
							}

							txtNowPlaying.setText(listenApp.currentStation.getName());
						}
					} else {
						try {
							GlideApp.with(CarModeActivity.this).load(listenApp.currentStation.getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
						} catch (Exception e) {
						}

						txtNowPlaying.setText(listenApp.currentStation.getName());
					}
				} else {
					// On-demand: the radio rows are hidden and the podcast row is shown. Previous
					// hides at index 0 and next hides on the last item; with 3 items at index 2,
					// only previous shows.
					lytControls.findViewById(R.id.lytRadioSeekableControls).setVisibility(View.GONE);
					lytControls.findViewById(R.id.lytRadioControls).setVisibility(View.GONE);

					findViewById(R.id.lytPodcastControls).setVisibility(View.VISIBLE);

					int currentIdx = listenApp.getOnDemandPlaylistIdx();
					Log.d("CAR currentPlaylistIdx: " + currentIdx);

					btnPrevious.setVisibility(currentIdx > 0 ? View.VISIBLE : View.GONE);
					btnNext.setVisibility(currentIdx >= (listenApp.playlist.size() - 1) ? View.GONE : View.VISIBLE);

					// The cast assumes every playlist entry is an AudibleOnDemandItem.
					AudibleOnDemandItem currentOnDemand = (AudibleOnDemandItem) listenApp.playlist.get(currentIdx);

					if (currentOnDemand != null) {
						Log.d("currentOnDemand.type: " + currentOnDemand.type);
						String eventImage = currentOnDemand.imageUrl;

						String showImage = currentOnDemand.imageUrl;
						try {
							if (showImage != null) {
								GlideApp.with(thisActivity).load(eventImage).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
							} else {
								// With no item image, the hero image of the station named by the
								// global config value deepLinkDefaultStation for the base app id
								// is used.
								GlideApp.with(thisActivity).load(listenApp.initFeed.getStation(listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation")).getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgNowPlaying);
							}
						} catch (Exception e) {
						}

						txtNowPlaying.setText(currentOnDemand.title);
						Log.d("CAR currentOnDemand.title: " + currentOnDemand.title);
					}
				}

				// Runs on both the radio and on-demand paths, so the play button always matches
				// the current on-demand state.
				updatePlayStopButton(listenApp.getCurrentOnDemandState());
			}
		});
	}

	private void updateToolbarLogo(String url) {
		try {
			// An exception while starting the load is swallowed, so branding carries on with the
			// old logo.
			GlideApp.with(thisActivity).load(url).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) CarModeActivity.this.findViewById(R.id.imgStation));
		} catch (Exception e) {
		}
	}

	/**
	 * Picks one colour and header logo and applies them to the toolbar, root and controls. Live
	 * radio uses the current station's logo, or the app header logo if there is no station, with
	 * the current station background colour. On-demand uses the item's station colour and logo
	 * when its stationCode is in the init feed; otherwise it uses the app background colour with
	 * the app header logo.
	 */
	private void updateStationBranding() {
		if (listenApp != null) {
			listenApp.setCurrentStationInfo();

			int color = listenApp.getCurrentStationBackgroundColor();
			String logoUrl = listenApp.getHeaderLogoUrl();
			if (listenApp.playlist.size() == 0) {
				if (listenApp.currentStation != null) {
					logoUrl = listenApp.currentStation.getHeaderLogoUrl();
				} else {
					logoUrl = listenApp.getHeaderLogoUrl();
				}
			} else {
				// Reads playlistIdx, which audioEventReceived copies from the player before it
				// calls tint().
				AudibleOnDemandItem onDemand = (AudibleOnDemandItem) listenApp.playlist.get(listenApp.playlistIdx);
				if (onDemand.stationCode != null) {
					if (listenApp.initFeed.containsStation(onDemand.stationCode)) {
						StationItem onDemandStation = listenApp.initFeed.getStation(onDemand.stationCode);
						color = listenApp.getStationColor(onDemandStation.getId());
						logoUrl = listenApp.getStationHeaderLogoUrl(onDemandStation.getId());
					} else {
						color = listenApp.getAppBackgroundColor();
					}
				} else {
					color = listenApp.getAppBackgroundColor();
				}
			}

			updateToolbarLogo(logoUrl);
			tlbMain.setBackgroundColor(color);

			// Failures colouring the root or the controls are ignored; the toolbar is already done
			// by this point.
			try {
				CarModeActivity.this.findViewById(R.id.root).setBackground(new ColorDrawable(color));
				lytControls.setBackgroundColor(color);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Live play buttons read "stop" while playing and "play" otherwise; the podcast button reads
	 * "pause" while on-demand audio is playing or paused.
	 */
	private void setupLanguageStrings() {
		if (app.isPlaying()) {
			findViewById(R.id.btnPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_stop_button"));
			findViewById(R.id.btnRadioPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_stop_button"));
		} else {
			findViewById(R.id.btnPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_play_button"));
			findViewById(R.id.btnRadioPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_play_button"));
		}

		if (app.isOnDemandPlaying() || app.isOnDemandPaused()) {
			findViewById(R.id.btnPodcastPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_pause_button"));
		} else {
			findViewById(R.id.btnPodcastPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_play_button"));
		}

		findViewById(R.id.btnVolumeUp).setContentDescription(listenApp.getLanguageString("access_volume_up_button"));
		findViewById(R.id.btnVolumeDown).setContentDescription(listenApp.getLanguageString("access_volume_down_button"));
		findViewById(R.id.btnPrevious).setContentDescription(listenApp.getLanguageString("access_now_playing_previous_station_button"));
		findViewById(R.id.btnNext).setContentDescription(listenApp.getLanguageString("access_now_playing_next_station_button"));
	}

	/**
	 * Only logs; onResume calls it.
	 */
	public void refresh() {
		Log.d("refresh()");
	}

	/************************************************************
	 * Observer methods
	 *************************************************************/
	public void update(Observable observable, Object data) {
		// The superclass handles the update first. A current station feed change redraws only in
		// live radio mode, because on-demand text never comes from that feed.
		Log.d("update()");
		super.update(observable, data);

		if (observable == listenApp.currentStationFeed) {
			Log.d("SHA observable == listenApp.currentStationFeed");
			if (listenApp.playlist.size() == 0) {
				updateNowPlaying();
			}
		}
	}

	@Override
	public void audioEventReceived(AudioEvent event) {
		super.audioEventReceived(event);

		// Only NEXT and BUFFERING redraw. The player's index is copied into playlistIdx first, so
		// updateNowPlaying and the branding reached through tint() show the new item.
		if (event.type == AudioEvent.AudioType.ON_DEMAND) {
			switch (event.state) {
			case NEXT:
			case BUFFERING:
				runOnUiThread(new Runnable() {
					public void run() {
						listenApp.playlistIdx = app.getOnDemandPlaylistIdx();
						updateNowPlaying();
						tint();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the inherited tint, then station colour and logo.
	 */
	protected void tint() {
		Log.d("tint()");
		super.tint();

		updateStationBranding();
	}

	/**
	 * Non-sticky immersive mode: bars hidden by this call come back on a swipe and stay until
	 * onWindowFocusChanged hides them again.
	 */
	private void hideSystemUI() {
		// Set the IMMERSIVE flag.
		getWindow().getDecorView().setSystemUiVisibility(
				// Set the content to appear under the system bars so that the
				// content doesn't resize when the system bars hide and show.
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						// Hide the nav bar and status bar
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	// Shows the system bars by removing all the flags
	// except for the ones that make the content appear under the bars.
	private void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
