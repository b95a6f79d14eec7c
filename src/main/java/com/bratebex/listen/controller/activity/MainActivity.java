/*
 * Runs the app's main screen: five tabs whose root fragments are swapped into one content frame,
 * with detail fragments pushed above them on the fragment back stack. Navigation state is kept in
 * two places that must stay in step: currentPage and tabBackStack hold the tab history, and the
 * FragmentManager stack holds an entry that setFragmentRoot adds under BACK_STACK_ROOT_TAG, with
 * child entries above it. onCreate builds the toolbar and nav bar, runs a chain of first-run and
 * promotional checks, and opens Home. consentReady then does the one pending autoplay or deep
 * link. Logout, init, audibles and premium-status feed results arrive through update(), which
 * passes view work to the UI thread.
 */
package com.bratebex.listen.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.transition.Fade;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.AlexaPromotionDialogFragment;
import com.bratebex.listen.controller.fragment.AllStationsFragment;
import com.bratebex.listen.controller.fragment.AudiblesFragment;
import com.bratebex.listen.controller.fragment.BrandFragment;
import com.bratebex.listen.controller.fragment.BrandMoreStationsFragment;
import com.bratebex.listen.controller.fragment.BrandShowsFragment;
import com.bratebex.listen.controller.fragment.BrowserFragment;
import com.bratebex.listen.controller.fragment.HomeFragment;
import com.bratebex.listen.controller.fragment.MigrationPromoDialogFragment;
import com.bratebex.listen.controller.fragment.MoreStationsFragment;
import com.bratebex.listen.controller.fragment.MyListFragment;
import com.bratebex.listen.controller.fragment.PowerManagementDialogFragment;
import com.bratebex.listen.controller.fragment.ProgressDialogFragment;
import com.bratebex.listen.controller.fragment.RateDialogFragment;
import com.bratebex.listen.controller.fragment.SearchFragment;
import com.bratebex.listen.controller.fragment.SettingsFragment;
import com.bratebex.listen.controller.fragment.ShowsFragment;
import com.bratebex.listen.controller.fragment.StationsFragment;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SourcepointManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.bratebex.listen.model.qualtrics.QualtricsManager;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.ChromecastMonitor;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.SerendipityManager;
import com.bratebex.listen.view.AnimationDrawableCallback;
import com.bratebex.listen.view.OnSwipeTouchListener;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

/**
 * Observer receives the feed callbacks in update(). RateDialogListener receives the three
 * rate-dialog buttons. ChromecastMonitorListener receives onChromecastTeardown.
 * SourcepointEventHandler supplies consentReady.
 */
public class MainActivity extends ListenActivity implements Observer, RateDialogFragment.RateDialogListener, ChromecastMonitor.ChromecastMonitorListener, SourcepointManager.SourcepointEventHandler {
	private static final String TAG = "MainActivity";
	/**
	 * Name of the back stack entry that setFragmentRoot adds for each tab root. Popping it with
	 * POP_BACK_STACK_INCLUSIVE also removes every child entry stacked above it.
	 */
	protected static final String BACK_STACK_ROOT_TAG = "root_fragment";

	/**
	 * Duration in milliseconds of the Fade transitions used by addFragmentOnTopWithFade and
	 * addFragmentOnTopShow.
	 */
	protected static final long FADE_DEFAULT_TIME = 300;
	protected static final long MOVE_DEFAULT_TIME = 1000;

	protected LinearLayout navMenu;
	protected Toolbar tlbMain;
	protected TextView txtMenuHome;
	protected TextView txtMenuStations;
	protected TextView txtMenuShows;
	protected TextView txtMenuLater;
	protected TextView txtMenuSettings;
	protected ImageView imgMenuHome;
	protected ImageView imgMenuStations;
	protected ImageView imgMenuShows;
	protected ImageView imgMenuLater;
	protected ImageView imgMenuSettings;

	/**
	 * The page values are also the left-to-right tab order. switchPage compares them to pick a
	 * slide direction. NO_PAGE means no tab has been shown yet, and handleDeepLink checks for it
	 * to tell that the app has not loaded.
	 */
	public static final int NO_PAGE = -1;
	public static final int HOME_PAGE = 0;
	public static final int STATIONS_PAGE = 1;
	public static final int SHOWS_PAGE = 2;
	public static final int LATER_PAGE = 3;
	public static final int SETTINGS_PAGE = 4;
	/**
	 * Tab currently shown. It starts at NO_PAGE so the first switchPage call always counts as a
	 * change.
	 */
	protected int currentPage = NO_PAGE;
	/**
	 * Tabs visited through switchPage with addToBackstack true. The back key pops it once the
	 * fragment stack is down to the tab root. A page is only pushed when it differs from
	 * currentPage, so Home, Stations, Home is possible but Home, Home is not.
	 */
	protected Stack<Integer> tabBackStack = new Stack<>();


	protected FragmentManager fragmentManager;
	protected ProgressDialogFragment loadingDialog;

	/**
	 * These two flags record that the GDPR banner or the play bar info panel is showing. After a
	 * child fragment has hidden those overlays, back navigation and closeFragmentOnTop use the
	 * flags to make them visible again.
	 */
	protected boolean gdprDialogDisplayed = false;
	protected boolean firstRunDialogDisplayed = false;
	/**
	 * When true, onKeyDown consumes the back key without navigating.
	 */
	protected boolean disableBack = false;


	/**
	 * Menu resource that onCreateOptionsMenu inflates. updateToolbar and updateToolbarParent
	 * change it, then call invalidateOptionsMenu so the menu is rebuilt.
	 */
	protected int toolbarMenuResourceId = R.menu.main_menu;
	/**
	 * Set at the end of onCreate and cleared the first time consentReady runs its UI block. Any
	 * later consentReady call therefore does not repeat the autoplay or deep link.
	 */
	private boolean autoplay = false;


	/**
	 * Delay passed to showPremiumDialog by both the first-run check and the PREMIUM deep link.
	 */
	protected static final int PREMIUM_DIALOG_DELAY_MS = 2000;
	/**
	 * 86,400,000 ms. checkRate divides elapsed milliseconds by this to get whole days.
	 */
	protected static final long DAY_IN_MS = 1000L * 60L * 60L * 24L;

	/**
	 * Feed owned by this activity for episode deep links. startFeed configures and starts it, and
	 * update() calls deepLinkHandleAudible when it reports.
	 */
	protected AudiblesFeed audiblesFeed = new AudiblesFeed();


	protected static MainActivity mainActivityInstance = null; // Reference to this Activity (not a memory leak!)
	/**
	 * Returns null before onCreate has finished setting up, or after onDestroy.
	 */
	public static MainActivity getMainActivityInstance() { return mainActivityInstance; }


	// Periodic memory logging
	protected Runnable startMemoryUpdateTask = new Runnable() {
		public void run() {
			if (listenApp != null) {
				listenApp.logAvailableMemory();
				setMemoryTimer();
			}
		}
	};
	/**
	 * Together with startMemoryUpdateTask this forms a loop: each run logs memory and re-arms the
	 * timer, as long as listenApp is non-null. Removing any pending callback first means that
	 * calls from onResume and from the runnable never leave two runs queued. The delay is 1000 *
	 * 10 = 10,000 ms.
	 */
	protected void setMemoryTimer() {
		handler.removeCallbacks(startMemoryUpdateTask);
		handler.postDelayed(startMemoryUpdateTask, 1000 * 10);
	}
	/**
	 * Called from onPause, so memory logging stops while the activity is in the background.
	 */
	protected void cancelMemoryTimer() {
		handler.removeCallbacks(startMemoryUpdateTask);
	}


	/**
	 * Runs only before the first run has been recorded (no "firstRun" setting) and only for the
	 * unity app. It looks up the configured default station id and, if initFeed knows that
	 * station, stores the id in locationSettings. If the station is unknown it only logs, and
	 * settings stay unchanged.
	 */
	void updateDefaultUnityStation() {
		Log.d("UNI", "updateDefaultUnityStation()");

		if (!app.settings.contains("firstRun") && listenApp.isUnityApp()) {
			String defaultStationId = listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation");
			Log.d("UNI", "deepLinkDefaultStation: " + defaultStationId);
			StationItem station = listenApp.initFeed.getStation(defaultStationId);
			if (station != null) {
				// The key is the station's root "id" attribute and the value is the configured
				// station id.
				listenApp.locationSettings.set(station.getRootAttribute("id"), defaultStationId);
				listenApp.locationSettings.save();
			} else {
				Log.e("UNI", "Can't find default station");
			}
		}
	}

	/**
	 * All setup depends on the framework being initialised; otherwise only the layout is set. If
	 * anything in the main try block throws, the framework is marked uninitialised and the
	 * activity finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("NET", "onCreate(MainActivity)");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (app != null && app.frameworkInitialised) {
			try {
				// A single non-breaking space keeps the action bar title blank; the toolbar shows
				// its own logo and text views instead.
				setTitle("\u00a0");

				// Must be set before switchPage runs, because setFragmentRoot does nothing while
				// fragmentManager is null.
				fragmentManager = getSupportFragmentManager();

				initToolbar();
				// The nav bar views must exist before switchPage calls tint() to colour them.
				// tint() also rebuilds them if navMenu is still null.
				initNavBar();

				updateDefaultUnityStation();

				boolean playBarInfoShown = false;
				// The play bar info panel shows only when a station is current and the one-shot
				// "displayPlayBarInfo" flag exists; consentReady writes that flag on first
				// consent. Deleting and saving the flag keeps the panel from showing on later
				// launches.
				if (listenApp.currentStation != null && app.settings.contains("displayPlayBarInfo")) {
					showPlaybarInfoPanel();
					playBarInfoShown = true;
					app.settings.delete("displayPlayBarInfo");
					app.settings.save();
				}

				// Prompts run only once the first run has been recorded. Without notification
				// permission, only the permission request is made on this launch. Otherwise the
				// checks are tried in order, and a check that returns true stops the ones after
				// it. checkShowPowerManagementDialog returns false on every path, so checkRate
				// still runs after it. Qualtrics is initialised only if checkRate also returns
				// false.
				if (app.settings.contains("firstRun")) {
					if (!hasNotificationsPermission()) {
						requestNotificationPermission();
					} else {
						if (!playBarInfoShown) {
							if (!checkShowMigrationPromoDialog()) {
								if (!checkShowPremiumDialog()) {
									if (!checkShowAlexaPromotionDialog()) {
										if (!checkShowPowerManagementDialog()) {
											if (!checkRate()) {
												QualtricsManager.getInstance().initialiseQualtrics(this);
											}
										}
									}
								}
							}
						}
					}
				}

				// A swipe up opens Now Playing the same way a tap does. onSingleTap only logs; a
				// tap reaches the button because onPressDown passes the raw event to its own
				// onTouchEvent.
				final View btnNowPlaying = findViewById(R.id.btnNowPlaying);
				if (btnNowPlaying != null) {
					btnNowPlaying.setOnTouchListener(new OnSwipeTouchListener(this) {
						@Override
						public void onSwipeUp() {
							com.renvolia.framework.utils.Log.d("SWI onSwipeUp()");
							onNowPlayingButtonListener(null);
						}
						@Override
						public void onSingleTap() {
							com.renvolia.framework.utils.Log.d("SWI onSingleTap()");
						}
						@Override
						public void onPressDown(MotionEvent motionEvent) {
							com.renvolia.framework.utils.Log.d("SWI onPressDown()");
							btnNowPlaying.onTouchEvent(motionEvent);
						}
					});
				}

				findViewById(R.id.btnNowPlaying).setContentDescription(listenApp.getLanguageString("access_playbar_button"));
			} catch (Exception exception) {
				com.renvolia.framework.utils.Log.e("Exception: " + exception.getMessage());
				exception.printStackTrace();
				// Clearing the flag means later lifecycle callbacks and onDestroy see an
				// uninitialised framework and skip their feed work.
				app.frameworkInitialised = false;
				finish();
			}

			loadHiddenWebView();

			// Clear any other lingering activities
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
			sendBroadcast(broadcastIntent);

			Feed.setDebugLogging(false);

			mainActivityInstance = this; // This is not a memory leak because it is cleared in onDestroy()
			// Registers for Cast teardown so onChromecastTeardown can reset the current tab.
			// onDestroy clears the listener again.
			ChromecastMonitor.getInstance().setListener(this);

			// Subscription, bookmark and listening feeds run only for logged-in users; logout()
			// stops all three.
			if (listenApp.isUserLoggedIn()) {
				SubscriptionsManager.getInstance().startSubscriptionsFeed();
				BookmarkManager.getInstance().startSubscriptionsFeed();
				ListeningManager.getInstance().startSubscriptionsFeed();
			}

			// False when there is no launching intent or when the "skippedSession" extra is
			// absent.
			listenApp.setSkippedSession(getIntent() != null && getIntent().getBooleanExtra("skippedSession", false));

			// Start on Home tab
			switchPage(HOME_PAGE, true);
			// The switchPage call above opens Home and pushes HOME_PAGE as the first tabBackStack
			// entry. This flag arms consentReady to do the one-time autoplay or pending deep link.
			autoplay = true;

		}
	}


	/**
	 * Stops the memory logging loop while paused; onResume starts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		cancelMemoryTimer();
	}

	/**
	 * Consent is checked on every resume; on the Sourcepoint path this can lead back to
	 * consentReady. The toolbar is refreshed for the current stack depth, and a null
	 * fragmentManager is treated as depth 1, which gives the root toolbar. Exceptions from this
	 * refresh are ignored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMemoryTimer();

		this.checkGdprConsent();

		try {
			if (app != null && listenApp != null && app.frameworkInitialised) {
				updateToolbarParent(fragmentManager != null ? fragmentManager.getBackStackEntryCount() : 1);

				RevenueCatManager.getInstance().updateCustomerInfo();

				listenApp.initFeed.startPremiumStatusFeed(this);

				// A pending Alexa account link, if any, is completed when the activity comes back
				// to the foreground.
				if (AlexaAccountManager.getInstance().getLink() != null) {
					AlexaAccountManager.getInstance().linkAppToApp();
				}
			}
		} catch (Exception exception) {

		}


	}

	/**
	 * The observer is removed from audiblesFeed before the feed stops, so a late result cannot
	 * reach a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		Log.d("NET", "onDestroy(MainActivity)");

		if (listenApp != null) {
			listenApp.showsFeed.stopFeed();
			audiblesFeed.deleteObserver(this);
			audiblesFeed.stopFeed();
			mainActivityInstance = null;
			ChromecastMonitor.getInstance().setListener(null);
			// The framework is reset only when nothing keeps it alive: keepAppInitialised is
			// false, no live stream is playing, and on-demand is either not playing or paused. For
			// example, a paused episode lets the reset happen, while a playing live stream
			// prevents it.
			if (!listenApp.keepAppInitialised && !listenApp.isPlaying() && (!listenApp.isOnDemandPlaying() || listenApp.isOnDemandPaused())) {
				listenApp.frameworkInitialised = false;
			}
		}

		// Runs whether or not listenApp was available above.
		handlePotentialAppExit();

		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.d("NET", "finish(MainActivity)");
		super.finish();
	}

	/**
	 * Exits the whole app only when this activity is the task root, the app is initialised and
	 * keepAppInitialised is false. Afterwards keepAppInitialised is always reset to false, so a
	 * caller that sets it before finish() is protected for this one destroy only.
	 */
	protected void handlePotentialAppExit() {
		Log.e("NET", "handlePotentialAppExit()");
		Log.e("NET", "keepAppInitialised: " + ListenMainApplication.getInstance().keepAppInitialised);
		Log.e("NET", "isAppInitialised: " + ListenMainApplication.getInstance().isAppInitialised());
		Log.e("NET", "isTaskRoot: " + this.isTaskRoot());
		// onKeyDown and the logout branch of update() set keepAppInitialised just before finish()
		// so that this check does not exit the app.
		if (!ListenMainApplication.getInstance().keepAppInitialised && this.isTaskRoot() && ListenMainApplication.getInstance().isAppInitialised()) {
			Log.e("NET", "exit()");
			ListenMainApplication.getInstance().exit();
		}
		ListenMainApplication.getInstance().keepAppInitialised = false;
	}


	/**
	 * Request code 1234 comes from the LoginActivity launches in this class and 1238 from the
	 * NowPlayingActivity launch in onNowPlayingButtonListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.renvolia.framework.utils.Log.d("LOG onActivityResult(" + requestCode + ", " + resultCode + ")");

		if (listenApp != null) {
			this.checkGdprConsent();
		}

		if (requestCode == 1234) {
			if (listenApp.isUserLoggedIn()) {

				// After a successful login, a pending postLoginStation takes priority and is
				// cleared once it has been used. Otherwise a saved login redirect URL opens in a
				// browser fragment and is cleared, so it opens only once.
				if (listenApp.postLoginStation != null) {
					changeStation(listenApp.postLoginStation, false);
					listenApp.postLoginStation = null;
				} else {
					com.renvolia.framework.utils.Log.d("AUTH requestCode == LOGIN_ACTIVITY_ID");
					String url = listenApp.getLoginRedirectUrl();
					if (url != null) {
						BrowserFragment browserFragment = BrowserFragment.newInstance();
						browserFragment.setUrl(url);
						browserFragment.setTitle("");
						addFragmentOnTopWithFade(browserFragment, true);
						listenApp.setLoginRedirectUrl(null);
					}
				}

			}
		} else if (requestCode == 1238) {
			com.renvolia.framework.utils.Log.d("MOR requestCode == NOW_PLAYING_ACTIVITY_ID");
			// NO_PAGE is the default, so it means that no "page" extra was returned. The
			// SHOWS_PAGE default on the next line is never used, because the extra is known to be
			// present.
			if (data != null && data.getIntExtra("page", NO_PAGE) != NO_PAGE) {
				final int page = data.getIntExtra("page", SHOWS_PAGE);
				final String showName = data.getStringExtra("show");

				// The worker thread immediately posts back to the UI thread, so the navigation
				// runs as a later main-thread message, after onActivityResult has returned.
				new Thread(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {


								// With no show name the result only switches tab. With a name, one
								// child fragment above the root is popped first, so the show's
								// page replaces it instead of stacking. A name that showsFeed does
								// not know does nothing.
								if (showName == null) {
									// Tab
									switchPage(page, true);
								} else {
									// Show
									ShowItem showItem = listenApp.showsFeed.getShowItemByName(showName);
									if (showItem != null) {
										if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
											getSupportFragmentManager().popBackStackImmediate();
										}
										AudiblesFragment showsFragment = AudiblesFragment.newInstance();
										showsFragment.setShow(showItem);
										showsFragment.setAnimEnabled(false);
										addFragmentOnTopWithFade(showsFragment, false);
									}
								}
							}
						});
					}
				}).start();

			}
		}
	}


	/**
	 * The work is posted so that it runs after onNewIntent returns. A link already held by
	 * DeepLinkManager has priority over the intent extras.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		com.renvolia.framework.utils.Log.d("DEEP onNewIntent()");

		super.onNewIntent(intent);

		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Bundle extras = intent.getExtras();
				if (DeepLinkManager.getInstance().hasLink()) {
					// Probably started by an Application Link
					DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
					handleDeepLink(deepLink);
				} else if (extras != null) {
					com.renvolia.framework.utils.Log.d("DEEP extras: " + extras.toString());
					// "url" is preferred; "app_url" is read only when "url" is null. The value
					// becomes DeepLinkManager's link before it is handled like any other deep
					// link.
					if (intent.hasExtra("url") || intent.hasExtra("app_url")) {
						// Presumably started from a Push Notification
						com.renvolia.framework.utils.Log.d("DEEP Starting from intent (Notification)");
						String appUrl = intent.getStringExtra("url");
						if (appUrl == null) {
							appUrl = intent.getStringExtra("app_url");
						}
						com.renvolia.framework.utils.Log.d("DEEP url: " + appUrl);
						DeepLinkManager.getInstance().setLink(Uri.parse(appUrl));
						DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
						handleDeepLink(deepLink);
					}
				}
			}
		});
	}


	/**
	 * Back is handled in three levels. First a child fragment is popped. If only the root remains,
	 * the tab history is popped. Otherwise the activity finishes. For example, Home, Stations,
	 * Shows gives tabBackStack [0, 1, 2]: back shows Stations, back again shows Home, and a third
	 * back finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		com.renvolia.framework.utils.Log.d("onKeyDown()");
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Consumes the key so that nothing else handles back while navigation is disabled.
			if (disableBack) {
				return true;
			}

			// The nav bar is shown again on every back press, because child fragments may have
			// hidden it.
			navMenu.setVisibility(View.VISIBLE);

			// The audibles fragment gets its exit transition ready before a pop can remove it.
			if (AudiblesFragment.getInstance() != null) {
				AudiblesFragment.getInstance().prepareExitTransition();
			}

			// A count above 1 means a child is stacked above the tab root entry; the root entry
			// itself is never popped here.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStackImmediate();
				// Overlays hidden when a child fragment opened (see the GDPR text click handler)
				// reappear once that child is gone.
				if (firstRunDialogDisplayed) {
					View lytPlayBarInfo = findViewById(R.id.lytPlayBarInfo);
					lytPlayBarInfo.setVisibility(View.VISIBLE);
				}
				if (gdprDialogDisplayed) {
					View lytGdprConsent = findViewById(R.id.lytGdprConsent);
					lytGdprConsent.setVisibility(View.VISIBLE);
				}
				updateToolbarParent(getSupportFragmentManager().getBackStackEntryCount());
			} else if (tabBackStack.size() > 1) {
				// The current tab is discarded and the previous tab is shown with addToBackstack
				// false, so it is not pushed a second time.
				tabBackStack.pop();
				switchPage(tabBackStack.peek(), false);
				if (firstRunDialogDisplayed) {
					View lytPlayBarInfo = findViewById(R.id.lytPlayBarInfo);
					lytPlayBarInfo.setVisibility(View.VISIBLE);
				}
				if (gdprDialogDisplayed) {
					View lytGdprConsent = findViewById(R.id.lytGdprConsent);
					lytGdprConsent.setVisibility(View.VISIBLE);
				}

			} else {
				// Do not exit app until we have been all the way back to Login / Skip screen
				ListenMainApplication.getInstance().keepAppInitialised = true;
				// keepAppInitialised stops handlePotentialAppExit from exiting during this
				// finish().
				LoginSkipActivity.exiting = true;
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * This and the following tab handlers add to the tab history. Pressing the tab already shown
	 * goes to switchPage's reset branch instead.
	 */
	public void onHomeButtonListener(View v) {
		switchPage(HOME_PAGE, true);
	}

	public void onStationsButtonListener(View v) {
		switchPage(STATIONS_PAGE, true);
	}

	public void onShowsButtonListener(View v) {
		switchPage(SHOWS_PAGE, true);
	}

	public void onLaterButtonListener(View v) {
		switchPage(LATER_PAGE, true);
	}

	public void onSettingsButtonListener(View v) {
		switchPage(SETTINGS_PAGE, true);
	}

	/**
	 * While the play bar info panel is visible, a tap dismisses it instead of opening Now Playing.
	 * Otherwise Now Playing starts with request code 1238, and onActivityResult handles what it
	 * returns.
	 */
	public void onNowPlayingButtonListener(View v) {
		com.renvolia.framework.utils.Log.d("SWI onNowPlayingButtonListener()");

		View lytPlayBarInfo = findViewById(R.id.lytPlayBarInfo);
		if (lytPlayBarInfo.getVisibility() == View.VISIBLE) {
			onClosePlayBarInfoButtonListener(v);
		} else {
			Intent intent = new Intent(this, NowPlayingActivity.class);
			startTransitionActivity(intent, 1238);
		}
	}

	/**
	 * Closing the panel clears its flag and then offers the Cast intro, skipping the firstRun
	 * condition.
	 */
	public void onClosePlayBarInfoButtonListener(View v) {
		View lytPlayBarInfo = findViewById(R.id.lytPlayBarInfo);
		lytPlayBarInfo.setVisibility(View.GONE);
		firstRunDialogDisplayed = false;
		checkCastIntro(true);
	}

	/**
	 * The Cast introductory overlay appears only when ignoreFirstRun is true or the first run is
	 * recorded, Cast is enabled, and the media route item exists and is visible. setSingleTime
	 * limits it to a single display.
	 */
	protected void checkCastIntro(boolean ignoreFirstRun) {
		com.renvolia.framework.utils.Log.d("CAST checkCastIntro()");
		if (ignoreFirstRun || app.settings.contains("firstRun")) {
			com.renvolia.framework.utils.Log.d("CAST app.settings.contains(\"castIntroDisplayed\") == false");
			// If the app has ever been used before and the play bar info has been shown (e.g. just after
			// upgrading) ...
			MenuItem mediaRouteMenuItem = this.tlbMain.getMenu().findItem(R.id.media_route_menu_item);
			// The menu item must already be inflated, which is why onCreateOptionsMenu calls
			// initCastButton before this check.
			if (chromecastEnabled && mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
				com.renvolia.framework.utils.Log.d("CAST chromecastEnabled && mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible() == true");
				// ... display the following dialog once
				IntroductoryOverlay overlay = new IntroductoryOverlay.Builder(this, mediaRouteMenuItem)
						.setTitleText(listenApp.getLanguageString("main_cast_intro_info"))
						.setOverlayColor(R.color.cast_intro_overlay)
						.setSingleTime()
						.build();
				overlay.show();
			}
		}
	}


	/**
	 * Fills the panel from language strings and starts the down-arrow frame animation. The cast on
	 * the next lines requires the arrow's drawable to be an AnimationDrawable.
	 */
	protected void showPlaybarInfoPanel() {
		View lytPlayBarInfo = findViewById(R.id.lytPlayBarInfo);
		lytPlayBarInfo.setVisibility(View.VISIBLE);

		TextView txtPlayBarInfoTitle =  (TextView) findViewById(R.id.txtPlayBarInfoTitle);
		txtPlayBarInfoTitle.setText(listenApp.getLanguageString("first_run_title"));

		TextView txtPlayBarInfoMessage = (TextView) findViewById(R.id.txtPlayBarInfoMessage);
		txtPlayBarInfoMessage.setText(listenApp.getLanguageString("first_run_message"));


		ImageView imgDownArrow = (ImageView) findViewById(R.id.imgDownArrow);
		AnimationDrawable frameAnimation = (AnimationDrawable) imgDownArrow.getDrawable();
		// setVisible(true, true) restarts the frames from the first one before start().
		frameAnimation.setVisible(true, true);
		com.renvolia.framework.utils.Log.d("FRA frameAnimation.start()");
		frameAnimation.start();

		Button btnOkGotIt = (Button) findViewById(R.id.btnOkGotIt);
		btnOkGotIt.setText(listenApp.getLanguageString("first_run_ok_got_it"));
		btnOkGotIt.setContentDescription(listenApp.getLanguageString("first_run_ok_got_it"));

		// This flag lets back navigation and closeFragmentOnTop re-show the panel after a child
		// fragment hid it.
		firstRunDialogDisplayed = true;
	}


	/**
	 * There are two consent paths. With Sourcepoint enabled, its consent library is built and a
	 * message is loaded, and the outcome arrives through consentReady. Otherwise the app's own
	 * lytGdprConsent banner is set up, or hidden when no message is needed. Any exception is
	 * ignored.
	 */
	public void checkGdprConsent() {
		try {
			if (listenApp != null) {
				Log.d("Sourcepoint", "checkGdprConsent()");

				if (SourcepointManager.getInstance().isEnabled()) {

					SourcepointManager.getInstance().buildGDPRConsentLib(this);
					SourcepointManager.getInstance().loadMessage();

				} else {
					final LinearLayout layout = (LinearLayout) findViewById(R.id.lytGdprConsent);

					if (listenApp.displayGdprConsentMessage()) {

						TextView txtGdprConsent = (TextView) layout.findViewById(R.id.txtGdprConsent);
						// Html.fromHtml renders the markup contained in the language string.
						txtGdprConsent.setText(Html.fromHtml(listenApp.getLanguageString("gdpr_consent_info")));

						// The text opens the privacy URL in a browser fragment and hides the nav
						// bar. The overlays are hidden after 300 ms, but their flags stay set, so
						// going back shows them again.
						txtGdprConsent.setOnClickListener(v -> {
							if (firstRunDialogDisplayed || gdprDialogDisplayed) {
								navMenu.postDelayed(() -> {
									if (firstRunDialogDisplayed) {
										findViewById(R.id.lytPlayBarInfo).setVisibility(View.GONE);
									}
									if (gdprDialogDisplayed) {
										findViewById(R.id.lytGdprConsent).setVisibility(View.GONE);
									}
								}, 300);
							}
							BrowserFragment browserFragment = BrowserFragment.newInstance();
							browserFragment.setUrl(listenApp.getPrivacyUrl());
							browserFragment.setTitle(listenApp.getLanguageString("settings_account_privacy"));
							addFragmentOnTop(browserFragment, true);
						});

						Button btnGdprConsentDismiss = (Button) findViewById(R.id.btnGdprConsentDismiss);
						btnGdprConsentDismiss.setText(listenApp.getLanguageString("gdpr_consent_dismiss"));
						btnGdprConsentDismiss.setContentDescription(listenApp.getLanguageString("gdpr_consent_dismiss"));
						// Dismissing records "gdprConsent", slides the banner away and then offers
						// the Cast intro.
						btnGdprConsentDismiss.setOnClickListener(v -> {
							gdprDialogDisplayed = false;
							hideGdprConsent(layout);
							app.settings.set("gdprConsent", true);
							app.settings.save();
							checkCastIntro(true);
						});

						gdprDialogDisplayed = true;

						// Posted so the banner has been laid out before showGdprConsent reads
						// getHeight(). Before layout the height is 0 and the slide would cover no
						// distance.
						layout.post(() -> showGdprConsent(layout));

					} else {
						layout.setVisibility(View.GONE);
					}

				}
			}
		} catch (Exception exception) {

		}
	}


	/**
	 * On the very first consent this records "firstRun" and the one-shot "displayPlayBarInfo"
	 * flag; onCreate reads both on later launches. The UI block then stores "gdprConsent" and, if
	 * autoplay is still armed, does a pending deep link or starts playback.
	 */
	@Override
	public void consentReady() {
		Log.d("Sourcepoint", "consentReady()");
		try {
			if (app != null && listenApp != null) {
				// Mark the app as having been run
				if (!app.settings.contains("firstRun")) {
					app.settings.set("firstRun", true);
					app.settings.set("displayPlayBarInfo", true);
					app.settings.save();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						app.settings.set("gdprConsent", true);
						app.settings.save();

						if (autoplay) {
							autoplay = false;

							com.renvolia.framework.utils.Log.d("DEEP DeepLinkManager.getInstance().hasLink(): " + DeepLinkManager.getInstance().hasLink());
							// A pending deep link replaces the whole autoplay path, including the
							// switch to Home below.
							if (DeepLinkManager.getInstance().hasLink()) {
								DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
								handleDeepLink(deepLink);
							} else {
								// Playback is chosen only when nothing is already streaming or
								// playing on demand.
								if (!app.isPlaying() && !app.isOnDemandPlaying()) {
									// Station fallback order: the last played station id, then
									// (for non-aggregator apps only) the configured default
									// station, then station index 0. For example, a missing
									// last-played id and an unknown default both end at station 0.
									StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.settings.getString("lastPlayedStationId")));
									if (listenApp.currentStation == null && !listenApp.isAggregator()) {
										String defaultStationId =
												listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation");
										StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(defaultStationId));
										if (listenApp.currentStation == null) {
											StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(0));
										}
									}

									handleAutoplay();

									// Starts the now-playing feed for the chosen station even
									// though autoplay may not have started the stream.
									listenApp.startNowPlayingStoppedFeed(APIManager.getNowPlayingStationsUrl(listenApp.currentStation));
								}

								// Home is opened whether or not playback was started.
								switchPage(HOME_PAGE, true);
							}
						}
					}
				});
			}
		} catch (Exception exception) {

		}
	}


	/**
	 * Slides the view up by its own height over 500 ms and sets it GONE when the animation ends.
	 * It is made visible first so that the slide can be seen.
	 */
	public void hideGdprConsent(final View view) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -view.getHeight());
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		view.startAnimation(anim);
	}

	/**
	 * Slides the view down from one height above its place. fillAfter holds the end position. The
	 * delayed runnable matches the 500 ms duration, then clears the animation and leaves the view
	 * plainly VISIBLE.
	 */
	public void showGdprConsent(final View view) {
		com.renvolia.framework.utils.Log.d("GDPR showGdprConsent()");
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, -view.getHeight(), 0.0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		new Handler().postDelayed(() -> {
			com.renvolia.framework.utils.Log.d("GDPR onAnimationEnd()");
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
		}, 500);
		view.startAnimation(anim);
	}


	protected void initToolbar() {
		// The toolbar uses the app colour and becomes the support action bar. Glide cross-fades
		// the header logo into imgToolbar.
		tlbMain = findViewById(R.id.tlbMain);
		tlbMain.setBackgroundColor(listenApp.getAppColor());
		setSupportActionBar(tlbMain);
		ImageView imgToolbar = (ImageView) findViewById(R.id.imgToolbar);

		GlideApp.with(this).load(
				listenApp.getHeaderLogoUrl())
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(imgToolbar);
	}

	/**
	 * A depth above 1 means a child fragment is on top, so the toolbar is styled for the fragment
	 * now in the content frame. A depth of 1 or less gives the root look: no up arrow, the main
	 * menu, logo and premium badge visibility, empty title text and the app colour.
	 */
	protected void updateToolbarParent(int backStackCount) {
		if (backStackCount > 1) {
			Fragment topFragmentWOC = getSupportFragmentManager().findFragmentById(R.id.lytContentFrame);
			if (topFragmentWOC != null) {
				updateToolbar(topFragmentWOC);
			}
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				toolbarMenuResourceId = R.menu.main_menu;
				findViewById(R.id.imgToolbar).setVisibility(View.VISIBLE);
				updatePremiumImage();
				((TextView) tlbMain.findViewById(R.id.txtToolbar)).setText(null);
				tlbMain.setBackgroundColor(listenApp.getAppColor());
				invalidateOptionsMenu();
			}
		}
	}

	protected void updatePremiumImage() {
		// The premium badge shows only for premium users.
		findViewById(R.id.imgPremium).setVisibility(listenApp.isUserPremium() ? View.VISIBLE : View.GONE);
	}

	protected void updateToolbarChild(Fragment fragment) {
		// Used by every add-on-top method, so a child fragment always gets the up arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateToolbar(fragment);
	}

	/**
	 * The menu and toolbar colour are chosen by exact class equality, so a subclass of one of
	 * these fragments gets the defaults. Title text is set only for the two brand fragments, for
	 * example the brand name, a space, then the "home_shows_button" string. Other fragments keep
	 * whatever text is already there unless they call updateToolbarText.
	 */
	private void updateToolbar(Fragment fragment) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.imgToolbar).setVisibility(View.GONE);
		findViewById(R.id.imgPremium).setVisibility(View.GONE);
		if (fragment.getClass().equals(BrowserFragment.class)) {
			toolbarMenuResourceId = R.menu.browser_menu;
		} else if (fragment.getClass().equals(SearchFragment.class)) {
			toolbarMenuResourceId = R.menu.search_menu;
		} else {
			toolbarMenuResourceId = R.menu.main_menu;
		}
		if (fragment.getClass().equals(MoreStationsFragment.class) || fragment.getClass().equals(AllStationsFragment.class) ||
				fragment.getClass().equals(BrandMoreStationsFragment.class)) {
			tlbMain.setBackgroundColor(getResources().getColor(R.color.more_stations_toolbar));
		} else {
			tlbMain.setBackgroundColor(listenApp.getAppColor());
		}

		if (fragment.getClass().equals(BrandShowsFragment.class)) {
			((TextView) tlbMain.findViewById(R.id.txtToolbar)).setText(listenApp.getCurrentBrandName() + " " + listenApp.getLanguageString("home_shows_button"));
		} else if (fragment.getClass().equals(BrandFragment.class)) {
			((TextView) tlbMain.findViewById(R.id.txtToolbar)).setText(listenApp.getCurrentBrandName());
		}

		// Makes the system call onCreateOptionsMenu again with the new toolbarMenuResourceId.
		invalidateOptionsMenu();
	}

	public void updateToolbarText(final String text) {
		((TextView) findViewById(R.id.txtToolbar)).setText(text);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The menu is cleared before inflating, so switching between menu resources never leaves items
	 * from the old one.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		com.renvolia.framework.utils.Log.d("CC onCreateOptionsMenu()");
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(toolbarMenuResourceId, menu);

		// initCastButton must come before checkCastIntro, because the intro looks up the media
		// route item in the toolbar menu.
		initCastButton(menu);

		checkCastIntro(false);

		// Menus without a search item skip this step. Where it exists, search shows only while
		// SearchPageManager is enabled.
		MenuItem menuSearch = menu.findItem(R.id.menSearch);
		if (menuSearch != null) {
			menuSearch.setVisible(SearchPageManager.getInstance().isEnabled());
		}

		return true;
	}


	/**
	 * The up arrow closes the top fragment. Search opens SearchFragment with a fade and hides the
	 * nav bar. Open-external hands BrowserFragment's current URL to an ACTION_VIEW intent, and any
	 * failure to start it is ignored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			closeFragmentOnTop();
			return true;
		} else if (id == R.id.menSearch) {
			addFragmentOnTopWithFade(SearchFragment.newInstance(), true);
			AnalyticsManager.getInstance().sendEvent("Search", "Click", "AppTopMenuSearchBox", 0);
			return true;
		} else if (id == R.id.menOpenExternal ) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BrowserFragment.getCurrentWebsiteURL())));
			} catch (Exception exception) {

			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Sets each tab's label and a spoken description built from a tab string and a suffix string.
	 */
	protected void initNavBar() {
		navMenu = (LinearLayout) findViewById(R.id.navMenu);

		txtMenuHome  = (TextView) navMenu.findViewById(R.id.txtMenuHome);
		txtMenuHome.setText(listenApp.getLanguageString("main_navbar_home"));
		txtMenuHome.setContentDescription(listenApp.getLanguageString("access_home_tab", "access_suffix_tab"));

		txtMenuStations  = (TextView) navMenu.findViewById(R.id.txtMenuStations);
		txtMenuStations.setText(listenApp.getLanguageString("main_navbar_stations"));
		txtMenuStations.setContentDescription(listenApp.getLanguageString("access_stations_tab", "access_suffix_tab"));

		txtMenuShows = (TextView) navMenu.findViewById(R.id.txtMenuShows);
		txtMenuShows.setText(listenApp.getLanguageString("main_navbar_shows"));
		txtMenuShows.setContentDescription(listenApp.getLanguageString("access_shows_tab", "access_suffix_tab"));

		txtMenuLater = (TextView) navMenu.findViewById(R.id.txtMenuLater);
		txtMenuLater.setText(listenApp.getLanguageString("main_navbar_my_list"));
		txtMenuLater.setContentDescription(listenApp.getLanguageString("access_my_list_tab", "access_suffix_tab"));

		txtMenuSettings = (TextView) navMenu.findViewById(R.id.txtMenuSettings);
		txtMenuSettings.setText(listenApp.getLanguageString("settings_settings_title"));
		txtMenuSettings.setContentDescription(listenApp.getLanguageString("access_settings_tab", "access_suffix_tab"));

		imgMenuHome  = (ImageView) navMenu.findViewById(R.id.imgMenuHome);
		imgMenuStations  = (ImageView) navMenu.findViewById(R.id.imgMenuStations);
		imgMenuShows = (ImageView) navMenu.findViewById(R.id.imgMenuShows);
		imgMenuLater = (ImageView) navMenu.findViewById(R.id.imgMenuLater);
		imgMenuSettings = (ImageView) navMenu.findViewById(R.id.imgMenuSettings);

		// Without shows, the Shows and My List tabs are removed and the weight sum drops to 3, so
		// the three remaining tabs share the bar's width.
		if (!listenApp.showsFeed.hasShows()) {
			navMenu.findViewById(R.id.lytMenuLater).setVisibility(View.GONE);
			navMenu.findViewById(R.id.lytMenuShows).setVisibility(View.GONE);
			navMenu.setWeightSum(3);
		}
	}


	/**
	 * For a new page, currentPage is updated before tint() and setFragmentRoot, so both see the
	 * new tab. The page is also recorded in the history when asked, and analytics and an
	 * accessibility announcement are sent. Choosing the page already shown resets it instead.
	 * Exceptions are ignored.
	 */
	public void switchPage(int page, boolean addToBackstack) {
		try {
			if (currentPage != page) {
				// Moving to a lower-numbered tab slides left. For example, going from SHOWS_PAGE
				// (2) to HOME_PAGE (0) gives 2 > 0, so left is true.
				boolean left = (currentPage > page);

				currentPage = page;

				if (addToBackstack) {
					tabBackStack.add(page);
				}

				tint();
				if (page == HOME_PAGE) {
					setFragmentRoot(HomeFragment.newInstance(), page, left);
					AnalyticsManager.getInstance().sendEvent("menu", "tab", "home", 0);
					AnalyticsManager.getInstance().sendPageView("/home/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_home_page"));
				} else if (page == STATIONS_PAGE) {
					setFragmentRoot(StationsFragment.newInstance(), page, left);
					AnalyticsManager.getInstance().sendEvent("menu", "tab", "stations", 0);
					AnalyticsManager.getInstance().sendPageView("/stations/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_shows_page"));
				} else if (page == SHOWS_PAGE) {
					setFragmentRoot(ShowsFragment.newInstance(), page, left);
					AnalyticsManager.getInstance().sendEvent("menu", "tab", "shows", 0);
					AnalyticsManager.getInstance().sendPageView("/shows/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_shows_page"));
				} else if (page == LATER_PAGE) {
					setFragmentRoot(MyListFragment.newInstance(), page, left);
					AnalyticsManager.getInstance().sendEvent("menu", "tab", "later", 0);
					AnalyticsManager.getInstance().sendPageView("/queue/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_my_list_page"));
				} else {
					setFragmentRoot(SettingsFragment.newInstance(), page, left);
					AnalyticsManager.getInstance().sendEvent("menu", "tab", "settings", 0);
					AnalyticsManager.getInstance().sendPageView("/settings/");
					listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_settings_page"));
				}
			} else {
				// Selecting the current tab again pops its children, or scrolls it to the top if
				// only the root is shown.
				resetCurrentTab();
			}

			// Always restores the root toolbar look, because a tab switch or reset leaves only the
			// root fragment.
			updateToolbarParent(1);

		} catch (Exception exception) {

		}
	}

	private void resetCurrentTab() {
		try {
			// Pops one entry at a time until only the tab root is left. For example, a depth of 3
			// causes two pops.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					getSupportFragmentManager().popBackStackImmediate();
				}
			} else {
				scrollToTop(currentPage);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void logout() {
		com.renvolia.framework.utils.Log.d("logout()");

		// The progress dialog stays up until update() receives the logout feed result and
		// dismisses it.
		loadingDialog = new ProgressDialogFragment();
		loadingDialog.init(listenApp.getLanguageString("settings_logging_out"));
		loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");

		// The logout request uses the current user id. The init feed is reloaded for the current
		// location, passing "-1" as the second argument.
		startFeeds(APIManager.getLogoutUrl(listenApp.getUserId_2()), APIManager.getInitUrl(app.currentLocation, "-1"));

		// Removing the stored user id is what the LOGIN deep link checks to decide whether the
		// user is logged in.
		listenApp.settings.delete("userIdv9");
		listenApp.settings.save();

		SubscriptionsManager.getInstance().stopSubscriptionsFeed();
		BookmarkManager.getInstance().stopSubscriptionsFeed();
		ListeningManager.getInstance().stopSubscriptionsFeed();

		RevenueCatManager.getInstance().logout();

		app.settings.delete("alexa_refresh_token");
	}


	protected void startFeeds(String logoutUrl, String initUrl) {
		// Each feed is stopped before it is reconfigured and started again, and this activity
		// observes both. update() stops each feed and removes its observers on the first report.
		listenApp.logoutFeed.stopFeed();
		listenApp.logoutFeed.addObserver(thisActivity);
		listenApp.logoutFeed.setUpdateInterval(-1);
		listenApp.logoutFeed.setMaxLoadErrors(0);
		listenApp.logoutFeed.setUrl(logoutUrl);
		listenApp.logoutFeed.startFeed();

		listenApp.initFeed.stopFeed();
		listenApp.initFeed.addObserver(thisActivity);
		listenApp.initFeed.setUpdateInterval(-1);
		listenApp.initFeed.setMaxLoadErrors(1);
		// Post data is cleared so the init request does not reuse a body from an earlier request.
		listenApp.initFeed.clearPostData();
		listenApp.initFeed.setUrl(initUrl);
		listenApp.initFeed.startFeed();

	}


	/**
	 * Results are dispatched by comparing the Observable to each known feed. Whichever feed
	 * reported, an open SettingsFragment then refreshes its account and premium buttons and the
	 * toolbar on the UI thread, before the parent class's handling runs.
	 */
	@Override
	public void update(Observable feed, Object arg) {
		Log.d("MAND", "update()");

		if (app != null && listenApp != null) {
			if (feed == listenApp.logoutFeed) {
				Log.d("MAND", "observable == listenApp.logoutFeed");
				listenApp.logoutFeed.stopFeed();
				listenApp.logoutFeed.deleteObservers();
				listenApp.clearAuthorizationToken();
				// After a logout error the user only sees the feed's popup message, and the
				// loading dialog is closed.
				if (listenApp.logoutFeed.error) {
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(thisActivity, listenApp.logoutFeed.popupMessage, Toast.LENGTH_SHORT).show();
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}
					});
				} else if (listenApp.logoutFeed.loggedOut) {
					// After a successful logout, subscriptions and bookmarks are cleared, the
					// analytics user id is reset and consent is checked again. What follows
					// depends on whether the app requires login, or whether only the current
					// station does.
					Log.d("MAND", "Logged out");
					SubscriptionsManager.getInstance().clearSubscriptions();
					BookmarkManager.getInstance().clearBookmarkAudibles();
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							AnalyticsManager.getInstance().setFirebaseAnalyticsUserId(null);
							SerendipityManager.getInstance().updateMetadata();
							checkGdprConsent();

							// When the app requires login, both feeds and all playback are stopped
							// and this activity finishes. The login-skip screen opens if the init
							// feed has a sign-in incentive item; otherwise the login screen opens.
							if (listenApp.isUserLogInRequired()) {
								Log.d("MAND", "App login enabled (not optional)");
								listenApp.initFeed.stopFeed();
								listenApp.initFeed.deleteObserver(thisActivity);
								listenApp.logoutFeed.stopFeed();
								listenApp.logoutFeed.deleteObserver(thisActivity);
								if (app.isOnDemandPlaying()) {
									app.stopOnDemand();
								}
								if (app.isPlaying()) {
									app.stopStreaming();
								}
								// Do not exit app
								listenApp.keepAppInitialised = true;
								// keepAppInitialised was set just before, so
								// handlePotentialAppExit does not exit the app during this finish.
								finish();
								if (listenApp.initFeed.hasSignInIncentiveItem()) {
									Log.d(TAG, "LoginSkipActivity [Migration]");
									Intent intent = new Intent(thisActivity, LoginSkipActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(thisActivity, LoginActivity.class);
									startActivity(intent);
								}
							} else if (listenApp.currentStation != null && listenApp.currentStation.getAttribute("loginRequired") != null && listenApp.currentStation.getAttribute("loginRequired").equalsIgnoreCase("yes")) {
								// The current station's loginRequired attribute is "yes", compared
								// ignoring case.
								Log.d("MAND", "App login optional");
								listenApp.initFeed.stopFeed();
								listenApp.initFeed.deleteObserver(thisActivity);
								listenApp.logoutFeed.stopFeed();
								listenApp.logoutFeed.deleteObserver(thisActivity);
								if (app.isOnDemandPlaying()) {
									app.stopOnDemand();
								}
								if (app.isPlaying()) {
									app.stopStreaming();
								}
								// Playback switches to the first station whose loginRequired is
								// absent, "no" or "optional". The return ends the loop at that
								// first match. If none matches, playback stays stopped.
								for (StationItem station : listenApp.initFeed.getStations()) {
									if (station.getAttribute("loginRequired") == null ||
											station.getAttribute("loginRequired").equalsIgnoreCase("no") ||
											station.getAttribute("loginRequired").equalsIgnoreCase("optional")) {
										changeStation(station, false);
										return;
									}
								}
							}
						}
					});
				}
			} else if (feed == listenApp.initFeed) {
				// The init feed result replaces the current station with the fresh item for the
				// same id, provided login is not required or the user is logged in.
				Log.d("MAND", "observable == listenApp.initFeed");
				listenApp.initFeed.stopFeed();
				listenApp.initFeed.deleteObservers();

				if ((!listenApp.isUserLogInRequired() || listenApp.isUserLoggedIn()) && listenApp.currentStation != null) {
					// The HQ choice is read before the station is replaced so the new stream keeps
					// the same quality.
					boolean hq = StationManager.getInstance().isHq();
					com.renvolia.framework.utils.Log.d("HQ/LQ: HQ: " + hq);

					// Update current station with station item from feed
					StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.currentStation.getId()));

					// A playing stream is stopped and restarted so the updated URLs take effect;
					// otherwise the stream is only prepared with them.
					if (app.isPlaying()) {
						// Restart the stream with the updated station
						stopStreaming();
						app.initStream(
								listenApp.currentStation.getRootAttribute("name"),
								listenApp.currentStation.getDescription(),
								listenApp.currentStation.getHqUrl(),
								listenApp.currentStation.getLqUrl(),
								hq,
								true);
						startStreaming();
					} else {
						app.initStream(
								listenApp.currentStation.getRootAttribute("name"),
								listenApp.currentStation.getDescription(),
								listenApp.currentStation.getHqUrl(),
								listenApp.currentStation.getLqUrl(),
								hq,
								true);
					}
				}
			} else if (feed == audiblesFeed) {
				// The observer is removed before handling, so one audibles load triggers the
				// deep-link handling only once.
				com.renvolia.framework.utils.Log.d("observable == audiblesFeed");
				audiblesFeed.deleteObserver(this);
				deepLinkHandleAudible();
			} else if (feed == listenApp.initFeed.premiumStatusFeed) {
				// The premium status result is only logged here; the SettingsFragment refresh
				// below updates the buttons.
				Log.d("PRE", "observable == app.initFeed.premiumStatusFeed");
				listenApp.initFeed.premiumStatusFeed.deleteObserver(this);

				PremiumStatusItem premiumStatusItem = listenApp.initFeed.premiumStatusFeed.getPremiumStatusItem();
				Log.d("PRE", "premiumStatusItem: " + (premiumStatusItem != null ? premiumStatusItem.toString() : "null"));
			}

			final SettingsFragment settingsFragment = SettingsFragment.getInstance();
			if (settingsFragment != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {

							settingsFragment.updateAccountButtons();
							settingsFragment.updatePremiumButtons();
							updateToolbarParent(getSupportFragmentManager().getBackStackEntryCount());
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				});
			}

			// The parent class also receives every feed update after the handling above.
			super.update(feed, arg);
		}

	}






	/**
	 * The selected tab's icon and label take the app colour and the other four take grey_555. The
	 * final else covers SETTINGS_PAGE and also any other value, including NO_PAGE. Exceptions are
	 * ignored.
	 */
	@Override
	protected void tint() {
		super.tint();

		try {
			// Rebuilds the nav bar views if tint() runs before initNavBar.
			if (navMenu == null) {
				initNavBar();
			}

			if (listenApp != null) {
				if (currentPage == HOME_PAGE) {
					imgMenuHome.setColorFilter(listenApp.getAppColor());
					txtMenuHome.setTextColor(listenApp.getAppColor());
					imgMenuStations.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuStations.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuShows.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuShows.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuLater.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuLater.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuSettings.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuSettings.setTextColor(getResources().getColor(R.color.grey_555));
				} else if (currentPage == STATIONS_PAGE) {
					imgMenuStations.setColorFilter(listenApp.getAppColor());
					txtMenuStations.setTextColor(listenApp.getAppColor());
					imgMenuShows.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuShows.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuHome.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuHome.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuLater.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuLater.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuSettings.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuSettings.setTextColor(getResources().getColor(R.color.grey_555));
				} else if (currentPage == SHOWS_PAGE) {
					imgMenuShows.setColorFilter(listenApp.getAppColor());
					txtMenuShows.setTextColor(listenApp.getAppColor());
					imgMenuHome.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuHome.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuStations.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuStations.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuLater.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuLater.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuSettings.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuSettings.setTextColor(getResources().getColor(R.color.grey_555));
				} else if (currentPage == LATER_PAGE) {
					imgMenuLater.setColorFilter(listenApp.getAppColor());
					txtMenuLater.setTextColor(listenApp.getAppColor());
					imgMenuShows.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuShows.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuHome.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuHome.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuStations.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuStations.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuSettings.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuSettings.setTextColor(getResources().getColor(R.color.grey_555));
				} else {
					imgMenuSettings.setColorFilter(listenApp.getAppColor());
					txtMenuSettings.setTextColor(listenApp.getAppColor());
					imgMenuShows.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuShows.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuLater.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuLater.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuHome.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuHome.setTextColor(getResources().getColor(R.color.grey_555));
					imgMenuStations.setColorFilter(getResources().getColor(R.color.grey_555));
					txtMenuStations.setTextColor(getResources().getColor(R.color.grey_555));
				}
			}
		} catch (Exception exception) { }
	}


	//
	// RATE ME
	//
	protected boolean checkRate() {
		// Returns true only when it shows the dialog. Nothing is checked once "rateDisable" is
		// set. Until a later-click has stored a display time, the prompt shows when the use count
		// reaches rateUsesUntilPrompt. After that it shows when enough whole days have passed. A
		// config value that fails to parse throws into the catch, so the method returns false and
		// the counter is not advanced.
		com.renvolia.framework.utils.Log.d("RATE checkRate()");


		boolean triggered = false;

		if (!app.settings.contains("rateDisable")) {

			long currentTime = System.currentTimeMillis();

			try {

				int rateUsesUntilPrompt = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", "rateUsesUntilPrompt"));
				int rateDaysBeforeProming = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", "rateDaysBeforeReminding"));
				// Integer division truncates. For example, 47 hours gives 169,200,000 / 86,400,000
				// = 1 day.
				int rateDaysSinceReminding = (int) ((currentTime - app.settings.getLong("rateLastDisplayTime")) / DAY_IN_MS);
				boolean rateTestMode = Boolean.parseBoolean(listenApp.globalConfigFeed.getValue("all", "rateTestMode"));
				int rateUsesSinceLastDisplay;

				// A missing counter starts at 0 and is written now; the save happens after the
				// increment below.
				if (app.settings.contains("rateUsesSinceLastDisplay")) {
					rateUsesSinceLastDisplay = app.settings.getInt("rateUsesSinceLastDisplay");
				} else {
					rateUsesSinceLastDisplay = 0;
					app.settings.set("rateUsesSinceLastDisplay", rateUsesSinceLastDisplay);
				}
				com.renvolia.framework.utils.Log.d("RATE rateUsesSinceLastDisplay: " + rateUsesSinceLastDisplay);
				com.renvolia.framework.utils.Log.d("RATE rateLastDisplayTime: " + currentTime);
				com.renvolia.framework.utils.Log.d("RATE currentTime: " + currentTime);
				com.renvolia.framework.utils.Log.d("RATE rateUsesUntilPrompt: " + rateUsesUntilPrompt);
				com.renvolia.framework.utils.Log.d("RATE rateDaysSinceReminding: " + rateDaysSinceReminding);
				com.renvolia.framework.utils.Log.d("RATE rateDaysBeforeReminding: " + rateDaysBeforeProming);
				com.renvolia.framework.utils.Log.d("RATE rateTestMode: " + rateTestMode);

				// For example, with rateUsesUntilPrompt 5 and no display time yet, counter values
				// 0 to 4 show nothing and 5 shows the dialog. With a display time 3 days ago and
				// rateDaysBeforeProming 7, 3 < 7 shows nothing.
				if ((!app.settings.contains("rateLastDisplayTime") && rateUsesSinceLastDisplay >= rateUsesUntilPrompt) || (app.settings.contains("rateLastDisplayTime") && rateDaysSinceReminding >= rateDaysBeforeProming)) {
					RateDialogFragment rateDialogFragment = new RateDialogFragment();
					rateDialogFragment.setRateDialogListener(this);
					rateDialogFragment.setRateTitle(listenApp.initFeed.settingsItem.appRateMeTitle);
					rateDialogFragment.setRateMessage(listenApp.initFeed.settingsItem.appRateMeMessage);
					rateDialogFragment.setRateYes(listenApp.initFeed.settingsItem.appRateMeYes);
					rateDialogFragment.setRateNo(listenApp.initFeed.settingsItem.appRateMeNo);
					rateDialogFragment.setRateLater(listenApp.initFeed.settingsItem.appRateMeLater);
					rateDialogFragment.show(getSupportFragmentManager(), listenApp.initFeed.settingsItem.appRateMeTitle);

					triggered = true;
				}

				// The count goes up on every check that gets this far, whether or not the dialog
				// was shown.
				app.settings.set("rateUsesSinceLastDisplay", rateUsesSinceLastDisplay + 1);
				app.settings.save();

			} catch (Exception exception) {
				com.renvolia.framework.utils.Log.d("RATE Exception: " + exception.getMessage());
				exception.printStackTrace();
			}

		}


		return triggered;
	}

	@Override
	public void onRateYesClick() {
		com.renvolia.framework.utils.Log.d("RATE onRateYesClick()");
		// Go to Play Store
		this.onRateButtonListener(null);
		// Setting "rateDisable" stops checkRate from prompting again.
		app.settings.set("rateDisable", true);
		app.settings.save();
	}

	@Override
	public void onRateNoClick() {
		com.renvolia.framework.utils.Log.d("RATE onRateNoClick()");
		// Disable Rate Me
		app.settings.set("rateDisable", true);
		app.settings.save();
	}

	@Override
	public void onRateLaterClick() {
		com.renvolia.framework.utils.Log.d("RATE onRateLaterClick()");
		// Resetting the counter and stamping the time moves checkRate over to its day-based rule.
		app.settings.set("rateUsesSinceLastDisplay", 0);
		app.settings.set("rateLastDisplayTime", System.currentTimeMillis());
		app.settings.save();
	}

	public void onRateButtonListener(View v) {
		// Also reached from onRateYesClick with a null view.
		listenApp.rateThisApp(thisActivity);
	}


	protected boolean checkShowPremiumDialog() {
		Log.d("PREX", "checkShowPremiumDialog()");

		if (listenApp.isAppPremium() && !listenApp.isUserPremium()) {
			boolean lapsedPremium = listenApp.isUserLapsedPremium();
			// Lapsed premium users and never-premium users use different config intervals.
			int premiumPromptInterval = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", lapsedPremium ? "premiumPromptLapsedDisplay" : "premiumPromptFirstDisplay"));
			Log.d("PREX", "isUserLapsedPremium: " + lapsedPremium);
			Log.d("PREX", "premiumPromptInterval: " + premiumPromptInterval);
			int appStarts = app.settings.getInt("appStarts");
			Log.d("PREX", "appStarts: " + appStarts);
			Log.d("PREX", "premiumPromptInterval: " + premiumPromptInterval);
			// The dialog shows when the start count is an exact multiple of the interval. For
			// example, with an interval of 3, starts 3, 6 and 9 show it and 4 does not; a count of
			// 0 also gives remainder 0.
			int modStarts = appStarts % premiumPromptInterval;
			Log.d("PREX", "appStarts % premiumPromptInterval: " + modStarts);
			if (modStarts == 0) {
				showPremiumDialog(PREMIUM_DIALOG_DELAY_MS);
				AnalyticsManager.getInstance().sendEvent("premium_source", "generic onboarding", null, 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Most cases switch to a tab, do their extra step and clear the link so it is not handled
	 * again. An episode link is not cleared here, because deepLinkHandleAudible still needs it
	 * when the audibles feed returns and clears it then.
	 */
	public void handleDeepLink(DeepLink deepLink) {
		Log.d("DEEP", "handleDeepLink()");
		Log.d("DEEP", "deepLink:" + deepLink.toString());
		switch (deepLink.action) {
			case HOME:
			case NONE:
				switchPage(HOME_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case RADIO:
				String stationCode = deepLink.segment1;
				switchPage(STATIONS_PAGE, true);
				// The station only starts playing when the link carries the play flag.
				if (deepLink.play) {
					deepLinkPlayStation(stationCode);
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case STATIONS:
				switchPage(STATIONS_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case SHOWS:
				switchPage(SHOWS_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case QUEUE:
			case MY_LIST:
				switchPage(LATER_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case SETTINGS:
				switchPage(SETTINGS_PAGE, true);
				DeepLinkManager.getInstance().clearLink();
				break;
			case LISTEN_AGAIN:
			case BOX_SET:
			case PODCAST:
				// With no second segment the link names a show. If the first segment only repeats
				// the host, the link names just the section, so only the Shows tab opens.
				if (deepLink.segment2 == null) {
					// A show is being specified
					switchPage(SHOWS_PAGE, true);
					if (!deepLink.segment1.equals(deepLink.getHost())) {
						deepLinkShow(deepLink);
					}
					DeepLinkManager.getInstance().clearLink();
				} else {
					// An episode is being specified
					if (currentPage == NO_PAGE) { // App not loaded yet
						// If no tab has been shown yet, Home and the show's page are opened under
						// the episode, so back navigation has somewhere to go.
						switchPage(HOME_PAGE, true);
						deepLinkShow(deepLink);
					}
					deepLinkEpisode(deepLink);
				}
				break;
			case STATION_CODE:
				switchPage(HOME_PAGE, true);
				deepLinkPlayStation(deepLink.segment1);
				DeepLinkManager.getInstance().clearLink();
				break;
			case WEB:
				switchPage(HOME_PAGE, true);
				String url = deepLink.getUrl();
				// Only URLs starting with "http" open; any other value is ignored, but the link is
				// still cleared.
				if (url != null && url.startsWith("http")) {
					BrowserFragment browserFragment = BrowserFragment.newInstance();
					browserFragment.setUrl(url);
					browserFragment.setTitle("");
					addFragmentOnTopWithFade(browserFragment, true);
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case LOGIN:
				switchPage(HOME_PAGE, true);
				url = deepLink.getUrl();
				// A stored "userIdv9" counts as logged in. Otherwise the URL is saved as the login
				// redirect, and onActivityResult opens it after a successful login with request
				// code 1234.
				if (url != null && url.startsWith("http")) {
					// Launch the website URL either directly or after login
					if (listenApp.settings.contains("userIdv9")) {
						com.renvolia.framework.utils.Log.d("AUTH User logged in, so go straight to the web page");
						BrowserFragment browserFragment = BrowserFragment.newInstance();
						browserFragment.setUrl(url);
						browserFragment.setTitle("");
						addFragmentOnTopWithFade(browserFragment, true);
					} else {
						com.renvolia.framework.utils.Log.d("AUTH User not logged in, so log in first and then redirect to web page");
						listenApp.setLoginRedirectUrl(url);
						Intent intent = new Intent(thisActivity, LoginActivity.class);
						intent.putExtra("fromSettings", true);
						startActivityForResult(intent, 1234);
					}
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case BRAND:
				switchPage(HOME_PAGE, true);
				// Brand links do anything only in aggregator apps. A second segment also stacks
				// the brand's shows, filtered by the ids of that brand's stations, above the brand
				// page.
				if (listenApp.isAggregator()) {
					String brandCode = deepLink.segment1;
					addFragmentOnTop(BrandFragment.newInstance(brandCode), false);
					if (deepLink.segment2 != null) {
						ArrayList<StationListItem> stationList = listenApp.appStationsFeed.getStationsByBrand(brandCode);
						ArrayList<Integer> stationIdList = new ArrayList<>();
						for (StationListItem station : stationList) {
							stationIdList.add(station.stationId);
						}
						addFragmentOnTop(BrandShowsFragment.newInstance(brandCode, stationIdList), false);
					}
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case PREMIUM:
				Log.d("DEEP", "PREMIUM");
				switchPage(HOME_PAGE, true);
				if (listenApp.isAppPremium()) {
					showPremiumDialog(PREMIUM_DIALOG_DELAY_MS);
				}
				DeepLinkManager.getInstance().clearLink();
				break;
			case EVENT:
                Log.d("IMD", "EVENT");
				String eventId = deepLink.segment1;
				Log.d("IMD", "eventId: " + eventId);
				VideoEventItem videoEventItem = VideoManager.getInstance().getEvent(eventId);
				if (videoEventItem != null && !videoEventItem.isExpired()) {
					Log.d("IMD", "videoEventItem: " + videoEventItem.toString());
					// Direct playback needs the play flag, a live event, and either no login
					// requirement or a logged-in user. Otherwise the event's detail screen opens.
					// A missing or expired event shows a toast.
					if (deepLink.play && videoEventItem.isLive() && (!videoEventItem.isLoginRequired || listenApp.isUserLoggedIn())) {
						Log.d("IMD", "play");
						Intent intent = new Intent(thisActivity, VideoPlayerActivity.class);
						intent.putExtra("videoEventItem", videoEventItem);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, VideoEventActivity.class);
						intent.putExtra("videoEventItem", videoEventItem);
						startActivity(intent);
					}
				} else {
					Toast.makeText(this, listenApp.getLanguageString("video_event_expired"), Toast.LENGTH_LONG).show();
				}
				switchPage(HOME_PAGE, true);
				break;
			case ALEXA_FLOW:
                Log.d("IMD", "ALEXA_FLOW");

				// A status of 0 returns at once, without switching page.
				if (AlexaAccountManager.getInstance().status == 0) {
					return;
				}

				// Logged-in users go straight to the Alexa app-to-app flow. Others are sent to
				// login with a reason message and request code 1234.
				if (listenApp.isUserLoggedIn()) {
					startActivity(AlexaAccountManager.getInstance().getAlexaAppToAppIntent(this));
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("fromSettings", true);
					intent.putExtra("alexaReasonText", listenApp.getLanguageString("alexa_user_login_reason_message"));
					startActivityForResult(intent, 1234);
				}

				switchPage(HOME_PAGE, true);
				break;
		}
	}

	public void deepLinkPlayStation(String stationCode) {
		com.renvolia.framework.utils.Log.d("DEEP deepLinkPlayStation(" + stationCode + ")");
		try {
			// Looks the station up by code and plays it. In aggregator apps, a brand that is found
			// for the station code also has its page opened. Any exception is ignored.
			changeStation(listenApp.initFeed.getStation(stationCode), false);
			if (listenApp.isAggregator()) {
				String brandCode = listenApp.appStationsFeed.getStationBrandCodeByStationCode(stationCode);
				if (brandCode != null) {
					switchToBrand(brandCode);
				}
			}
		} catch (Exception exception) {

		}
	}

	public void deepLinkShow(DeepLink deepLink) {
		com.renvolia.framework.utils.Log.d("DEEP deepLinkShow(" + deepLink.toString() + ")");
		com.renvolia.framework.utils.Log.d("DEEP segment1: " + deepLink.segment1);
		// The show is looked up in this order: by the segment as a show key, then through a Box
		// Set station of that name and its station id, then by app URL. If all three fail, an
		// error message is displayed.
		ShowItem showItem = listenApp.showsFeed.getShowItem(deepLink.segment1);
		if (showItem == null) {
			// See if there is a Box Set station with a name that matches the show name
			StationListItem stationItem = listenApp.boxSetStationsFeed.getStationListItem(deepLink.segment1);
			com.renvolia.framework.utils.Log.d("DEEP station: " + stationItem);
			if (stationItem != null) {
				showItem = listenApp.showsFeed.getShowItemByStationId(stationItem.stationId);
			}
			if (showItem == null) {
				// Tried only when the first two lookups found nothing.
				showItem = listenApp.showsFeed.getShowItemByAppUrl(deepLink.segment1);
			}
		}
		if (showItem != null) {
			com.renvolia.framework.utils.Log.d("DEEP show: " + showItem.toString());
			AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
			audiblesFragment.setShow(showItem);
			audiblesFragment.setAnimEnabled(false);
			addFragmentOnTopWithFade(audiblesFragment, false);
		} else {

			displayMessage(listenApp.getLanguageString("show_search_error"));

		}
	}

	/**
	 * Uses the same three-step show lookup as deepLinkShow, but loads the show's episodes rather
	 * than opening its page. The result comes back through update() to deepLinkHandleAudible.
	 */
	public void deepLinkEpisode(DeepLink deepLink) {
		com.renvolia.framework.utils.Log.d("DEEP deepLinkEpisode(" + deepLink.toString() + ")");
		ShowItem showItem = listenApp.showsFeed.getShowItem(deepLink.segment1);
		if (showItem == null) {
			StationListItem stationItem = listenApp.boxSetStationsFeed.getStationListItem(deepLink.segment1);
			if (stationItem != null) {
				showItem = listenApp.showsFeed.getShowItemByStationId(stationItem.stationId);
			}
			if (showItem == null) {
				showItem = listenApp.showsFeed.getShowItemByAppUrl(deepLink.segment1);
			}
		}
		if (showItem != null) {
			startFeed(showItem);
		} else {

			displayMessage(listenApp.getLanguageString("show_search_error"));

		}
	}

	public void deepLinkHandleAudible() {
		com.renvolia.framework.utils.Log.d("DEEP deepLinkHandleAudible()");
		DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
		com.renvolia.framework.utils.Log.d("DEEP deepLink: " + deepLink.toString());
		if (deepLink.segment2 != null) {
			// The second segment is read as a numeric episode id and matched against the episodes
			// just loaded.
			int episodeId = Integer.parseInt(deepLink.segment2);
			final AudibleItem audibleItem = audiblesFeed.getAudibleByEpisodeId(episodeId);
			com.renvolia.framework.utils.Log.d("DEEP audibleItem: " + audibleItem);
			if (audibleItem != null) {
				// With the play flag the episode plays at once. The analytics category is "feed"
				// for links from the blocks feed, and the episode's own category otherwise.
				if (deepLink.play) {
					com.renvolia.framework.utils.Log.d("DEEP play");
					listenApp.playAudible(audibleItem);
					AnalyticsManager.getInstance().sendEvent(deepLink.isFromBlocksFeed() ? "feed" : audibleItem.getCategory(), "play", String.valueOf(audibleItem.getAnalyticsId()), 0);
				} else {
					com.renvolia.framework.utils.Log.d("DEEP listenlater");
					// Adding to the list needs a logged-in user and an episode that has not
					// expired. An expired episode is skipped without a message. A logged-out user
					// is sent to login with request code 1234.
					if (listenApp.isUserLoggedIn()) {
						final AudibleOnDemandItem onDemandItem = audibleItem.toAudibleOnDemandItem();
						com.renvolia.framework.utils.Log.d("DEEP onDemandItem.isExpired(): " + onDemandItem.isExpired());
						if (!onDemandItem.isExpired()) {
							AnalyticsManager.getInstance().sendEvent(deepLink.isFromBlocksFeed() ? "feed" : onDemandItem.getCategory(), "later", onDemandItem.getAnalyticsId(), 0);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Runs on the UI thread because it shows a Snackbar or starts
									// the added animation. An episode already bookmarked is not
									// added a second time.
									if (BookmarkManager.getInstance().containsBookmarkAudible(onDemandItem.id)) {
										com.renvolia.framework.utils.Log.d("DEEP Already added");
										Snackbar.make(findViewById(R.id.root), listenApp.getLanguageString("later_already_added"), Snackbar.LENGTH_LONG).show();
									} else {
										com.renvolia.framework.utils.Log.d("DEEP addListenLater(" + onDemandItem.toString() + ")");
										BookmarkManager.getInstance().addBookmarkAudible(onDemandItem);
										MainActivity.this.startLaterAddedAnim();
									}
								}
							});
						}
					} else {
						Intent intent = new Intent(thisActivity, LoginActivity.class);
						intent.putExtra("fromSettings", true);
						startActivityForResult(intent, 1234);
					}
				}

				updateNowPlaying();
			} else {
				displayMessage(listenApp.getLanguageString("episode_search_error"));
			}
		}
		// The link is cleared on every path, including when the second segment is missing or no
		// episode matched.
		DeepLinkManager.getInstance().clearLink();
	}

	protected void startFeed(ShowItem showItem) {
		com.renvolia.framework.utils.Log.d("DEEP startFeed()");
		// The show is set first so it is known when the feed reports. The feed is stopped,
		// reconfigured with the show's audibles URL and observed before it starts.
		audiblesFeed.setShow(showItem);
		audiblesFeed.stopFeed();
		audiblesFeed.setUpdateInterval(-1);
		audiblesFeed.setMaxLoadErrors(0);
		audiblesFeed.setUrl(APIManager.getAudiblesUrl(showItem));
		com.renvolia.framework.utils.Log.d("DEEP audiblesUrl: " + APIManager.getAudiblesUrl(showItem));
		audiblesFeed.addObserver(this);
		audiblesFeed.startFeed();
	}

	public void startLaterAddedAnim() {
		com.renvolia.framework.utils.Log.d("FRA startLaterAddedAnim()");
		final ImageView imgMenuLaterAdded = (ImageView) findViewById(R.id.imgMenuLaterAdded);
		if (imgMenuLaterAdded != null) {
			com.renvolia.framework.utils.Log.d("FRA imgMenuLaterAdded != null");
			imgMenuLaterAdded.setVisibility(View.VISIBLE);
			imgMenuLaterAdded.setImageResource(R.drawable.anim_add_later);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgMenuLaterAdded.getDrawable();
			// The callback hides the overlay once the last frame has played. setVisible(true,
			// true) then restarts the frames from the beginning.
			frameAnimation.setCallback(new AnimationDrawableCallback(frameAnimation, imgMenuLaterAdded) {
				@Override
				public void onAnimationComplete() {
					com.renvolia.framework.utils.Log.d("FRA onAnimationComplete()");
					MainActivity.this.findViewById(R.id.imgMenuLaterAdded).setVisibility(View.GONE);
				}
			});
			frameAnimation.setVisible(true, true);
			com.renvolia.framework.utils.Log.d("FRA frameAnimation.start()");
			frameAnimation.start();
		}
	}

	/**
	 * The first root is added to an empty stack without animation. Later roots first pop the root
	 * entry inclusively, which also removes any children above it, then replace the frame with a
	 * slide in the chosen direction. The tag is the page number as text, for example "2" for
	 * SHOWS_PAGE.
	 */
	public void setFragmentRoot(Fragment rootFragment, int rootTag, boolean left) {
		com.renvolia.framework.utils.Log.d("FRA setFragmentRoot()");
		if (fragmentManager != null) {
			if (fragmentManager.getBackStackEntryCount() == 0) {
				com.renvolia.framework.utils.Log.d("FRA Set first tab");
				fragmentManager.beginTransaction()
					.replace(R.id.lytContentFrame, rootFragment, String.valueOf(rootTag))
					.addToBackStack(BACK_STACK_ROOT_TAG)
					.commit();
			} else {
				com.renvolia.framework.utils.Log.d("FRA Pop back stack and set next tab");
				// popBackStack is queued rather than immediate, so it runs before the replace
				// transaction committed next.
				fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.beginTransaction()
					.setCustomAnimations(left ? R.anim.slide_in_left : R.anim.slide_in_right, left ? R.anim.slide_out_left : R.anim.slide_out_right)
					.replace(R.id.lytContentFrame, rootFragment, String.valueOf(rootTag))
					.addToBackStack(BACK_STACK_ROOT_TAG)
					.commit();
				updateToolbarParent(getSupportFragmentManager().getBackStackEntryCount());
			}
		}
	}

	public void addFragmentOnTop(Fragment fragment, boolean hideNavMenu) {
		com.renvolia.framework.utils.Log.d("FRA addFragmentOnTop(" + fragment.getClass().getSimpleName() + ")");
		// Does nothing once the activity is destroyed. Replace removes the current fragment's
		// view, and the back stack entry is named after the fragment's simple class name.
		if (!isDestroyed()) {
			if (hideNavMenu) {
				navMenu.setVisibility(View.GONE);
			}
			fragmentManager.beginTransaction()
					.replace(R.id.lytContentFrame, fragment)
					.addToBackStack(fragment.getClass().getSimpleName())
					.commit();
			updateToolbarChild(fragment);
		}
	}

	public void addFragmentOnTopWithFade(Fragment fragment, boolean hideNavMenu) {
		com.renvolia.framework.utils.Log.d("FRA addFragmentOnTopWithFade(" + fragment.getClass().getSimpleName() + ")");
		// Uses add rather than replace, so the fragment underneath stays in the container while
		// the new one fades in over it. commitAllowingStateLoss lets the commit go through even
		// after the activity's state has been saved.
		if (!isDestroyed()) {
			if (hideNavMenu) {
				navMenu.setVisibility(View.GONE);
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fade fade = new Fade();
			fade.setDuration(FADE_DEFAULT_TIME);
			fragment.setEnterTransition(fade);
			fragmentTransaction.add(R.id.lytContentFrame, fragment);
			fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
			fragmentTransaction.commitAllowingStateLoss();
			updateToolbarChild(fragment);
		}
	}


	public void addFragmentOnTopShow(Fragment fragmentJ, ImageView imgFragAnim) {
		com.renvolia.framework.utils.Log.d("ANI addFragmentOnTopShow(" + fragmentJ.getClass().getSimpleName() + ")");
		if (!isDestroyed()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragmentI1 = fragmentManager.findFragmentById(R.id.lytContentFrame);

			Fade fade = new Fade();
			fade.setDuration(FADE_DEFAULT_TIME);
			fragmentI1.setExitTransition(fade);

			fragmentTransaction.replace(R.id.lytContentFrame, fragmentJ);
			fragmentTransaction.addToBackStack(fragmentJ.getClass().getSimpleName());
			// The image's transition name must match the shared element in the new fragment's
			// layout for the image to animate between them.
			fragmentTransaction.addSharedElement(imgFragAnim, imgFragAnim.getTransitionName());
			fragmentTransaction.commitAllowingStateLoss();

			com.renvolia.framework.utils.Log.d("ANI transitionName: " + imgFragAnim.getTransitionName());

			Fade fade2 = new Fade();
			fade2.setDuration(FADE_DEFAULT_TIME);
			fragmentJ.setEnterTransition(fade2);

			updateToolbarChild(fragmentJ);
		}
	}


	public void closeFragmentOnTop() {
		com.renvolia.framework.utils.Log.d("FRA closeFragmentOnTop()");
		// Pops one child but never the tab root entry. The nav bar and any flagged overlays are
		// shown again, then the toolbar is refreshed for the new depth.
		navMenu.setVisibility(View.VISIBLE);

		if (firstRunDialogDisplayed) {
			View lytPlayBarInfo = findViewById(R.id.lytPlayBarInfo);
			lytPlayBarInfo.setVisibility(View.VISIBLE);
		}
		if (gdprDialogDisplayed) {
			View lytGdprConsent = findViewById(R.id.lytGdprConsent);
			lytGdprConsent.setVisibility(View.VISIBLE);
		}

		com.renvolia.framework.utils.Log.d("FRA fragmentManager.getBackStackEntryCount(): " + fragmentManager.getBackStackEntryCount());
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStackImmediate();
		}
		com.renvolia.framework.utils.Log.d("FRA fragmentManager.getBackStackEntryCount(): " + fragmentManager.getBackStackEntryCount());
		updateToolbarParent(fragmentManager.getBackStackEntryCount());
	}


	public void switchToBrand(String brandCode) {
		addFragmentOnTop(BrandFragment.newInstance(brandCode), false);
	}



	public void scrollToTop(int page) {
		try {
			// Asks the static instance of the tab's root fragment to scroll up. The final else
			// covers SETTINGS_PAGE and any other value. Exceptions, such as a missing instance,
			// are ignored.
			if (page == HOME_PAGE) {
				HomeFragment.getInstance().scrollToTop();
			} else if (page == STATIONS_PAGE) {
				StationsFragment.getInstance().scrollToTop();
			} else if (page == SHOWS_PAGE) {
				ShowsFragment.getInstance().scrollToTop();
			} else if (page == LATER_PAGE) {
				MyListFragment.getInstance().scrollToTop();
			} else {
				SettingsFragment.getInstance().scrollToTop();
			}
		} catch (Exception exception) {

		}
	}


	/**
	 * When a Cast session is torn down, the current tab goes back to its root or scrolls to the
	 * top.
	 */
	@Override
	public void onChromecastTeardown() {
		Log.d("ChromecastMonitor", "onChromecastTeardown()");
		resetCurrentTab();
	}



	private void handleAutoplay() {
		Log.d("AUT", "handleAutoplay()");
		Log.d("AUT", "hasLocationPermission: " + hasLocationPermission());
		// HLS info is reset before any playback choice. Without location permission nothing is
		// started, but the now-playing view is still refreshed at the end.
		StationManager.getInstance().resetHlsInfo();
		if (hasLocationPermission()) {
			// An autoplay setting that is on (the boolean setAutoPlay keeps) starts playback straight
			// away. Off, or none, prepares the last on-demand item at a position without playing it.
			if (listenApp.settings.contains("autoplay") && listenApp.settings.getBoolean("autoplay")) {

				// A last on-demand item is used only if it exists, has not expired, and is either
				// not premium-only or the user is premium. Otherwise the current station is
				// played.
				AudibleOnDemandItem lastPlayedOnDemand = listenApp.retrieveLastPlayedOnDemand();
				if (lastPlayedOnDemand != null && !lastPlayedOnDemand.isExpired() && (!lastPlayedOnDemand.isPremiumOnly || listenApp.isUserPremium())) {
					Log.d("AUT", "lastPlayedOnDemand: " + lastPlayedOnDemand.hqUrl);
					listenApp.playAudibleOnDemand(lastPlayedOnDemand);
				} else {
					if (listenApp.currentStation != null) {
						changeStation(listenApp.currentStation, false);
					}
				}
			} else {

				// Prepares a one-item playlist without starting playback, then seeks to the resume
				// position.
				AudibleOnDemandItem lastPlayedOnDemand = listenApp.retrieveLastPlayedOnDemand();
				if (lastPlayedOnDemand != null && !lastPlayedOnDemand.isExpired() && (!lastPlayedOnDemand.isPremiumOnly || listenApp.isUserPremium())) {
					listenApp.playlist.clear();
					listenApp.playlist.add(lastPlayedOnDemand);
					listenApp.playlistIdx = 0;
					listenApp.initOnDemand(listenApp.playlist, 0, false);
					OnDemandInfo info = app.getOnDemandInfo(lastPlayedOnDemand.id);
					com.renvolia.framework.utils.Log.d("AUT info: " + (info != null ? info.toString() : "null"));
					// The saved position is rewound by 15 s. For example, 120000 ms resumes at
					// 105000 ms, and any position up to 15000 ms starts at 0.
					int startPosition = 0;
					if (info != null) {
						int lastPlayedPos = info.position;
						com.renvolia.framework.utils.Log.d("AUT startPosition: " + lastPlayedPos);
						com.renvolia.framework.utils.Log.d("AUT duration: " + info.duration);
						if (lastPlayedPos > 15000) {
							lastPlayedPos -= 15000;
							// If the saved position is within the last 15 seconds of the item,
							// start from the beginning instead. For example, a position of 598000
							// ms on a 600000 ms item is past 585000 ms, so playback starts at 0.
							if (info.position <= info.duration - 15000) {
								startPosition = lastPlayedPos;
							}
						}
					}
					listenApp.seekOnDemand(startPosition);
				} else {
					Log.d("AUT", "4");
				}
			}
		}
		// Runs on every path, whether or not playback was prepared.
		updateNowPlaying();
	}



	protected boolean checkShowAlexaPromotionDialog() {
		Log.d("PREX", "checkShowAlexaPromotionDialog()");

		// AlexaPromotionManager decides which promotion, if any, to show; NONE leaves the
		// first-run chain to go on.
		AlexaPromotionManager.PromotionType type = AlexaPromotionManager.getInstance().showDialog();
		if (type == AlexaPromotionManager.PromotionType.NONE) {
			return false;
		}

		AlexaPromotionDialogFragment alexaPromotionDialogFragment = AlexaPromotionDialogFragment.newInstance();
		alexaPromotionDialogFragment.setType(type);
		alexaPromotionDialogFragment.show(this.getSupportFragmentManager(), "AlexaPromotionDialog");
		return true;
	}



	//
	// POWER MANAGEMENT
	//

	private boolean checkShowPowerManagementDialog() {
		// Shows the dialog at most once, tracked by the persisted
		// "BatteryOptimisationCheckDisplayed" flag. It needs power-save mode to be on and the app
		// not to be exempt from battery optimisations. Every path returns false.
		Log.d("PWR", "checkShowPowerManagementDialog()");

		String enableBatteryOptChkStr = listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "enableBatteryOptimisationCheck");
		// A missing config value leaves the check enabled. Any value other than "true", ignoring
		// case, disables it.
		if (enableBatteryOptChkStr != null && !enableBatteryOptChkStr.equalsIgnoreCase("true")) {
			Log.e("PWR", "Power Management dialog check disabled");
			Log.d("PWR", "enableBatteryOptimisationCheck: " + false);
			return false;
		} else {
			Log.d("PWR", "enableBatteryOptimisationCheck: " + true);
		}

		if (listenApp.settings.getBoolean("BatteryOptimisationCheckDisplayed")) {
			Log.e("PWR", "Power Management dialog already displayed");
			return false;
		}

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {
			boolean isPowerSaveMode = powerManager.isPowerSaveMode();
			boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
			Log.d("PWR", "isPowerSaveMode: " + isPowerSaveMode);
			Log.d("PWR", "isIgnoringBatteryOptimizations: " + isIgnoringBatteryOptimizations);
			// The flag is saved only when the dialog is actually shown.
			if (isPowerSaveMode && !isIgnoringBatteryOptimizations) {
				PowerManagementDialogFragment powerManagementDialogFragment = PowerManagementDialogFragment.newInstance();
				powerManagementDialogFragment.show(getSupportFragmentManager(), "PowerManagementDialog");
				listenApp.settings.set("BatteryOptimisationCheckDisplayed", true);
				listenApp.settings.save();
			}

		} else {
			Log.e("PWR", "No PowerManager available");
		}
		return false;
	}


	private boolean checkShowMigrationPromoDialog() {
		Log.d("Migration", "checkShowMigrationPromoDialog()");
		MigrationPromoManager.PromotionType promoType = MigrationPromoManager.getInstance().showDialog();
		// A full-screen promotion opens its own activity, and a drawer promotion shows a dialog
		// fragment. Both send the same analytics view event and return true, which stops the rest
		// of the first-run chain.
		if (promoType == MigrationPromoManager.PromotionType.FULL_SCREEN) {
			AnalyticsManager.getInstance().sendEvent("migration", "promo_prompt_view", "", 0);
			Intent intent = new Intent(thisActivity, MigrationPromoActivity.class);
			startActivity(intent);
			return true;
		} else if (promoType == MigrationPromoManager.PromotionType.DRAWER) {
			AnalyticsManager.getInstance().sendEvent("migration", "promo_prompt_view", "", 0);
			MigrationPromoDialogFragment.newInstance().show(getSupportFragmentManager(), "MigrationPromoDialog");
			return true;
		}
		return false;
	}

}
