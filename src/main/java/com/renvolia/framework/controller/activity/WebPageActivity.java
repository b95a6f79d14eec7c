package com.renvolia.framework.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvolia.framework.R;
import com.renvolia.framework.utils.URIManager;

/**
 * This is the web page activity of the framework, showing a web page in a WebView
 */
public class WebPageActivity extends FrameworkActivity {
	
	/** Class Attributes */
	// Class Constants
	private static final String TAG = "WebPageActivity";
	public static final int RESULT_EXIT = 1234;
	
	// Class Variables
	protected static String currentWebsiteURL = null;


	/**
	 * ----------
	 *
	 *
	 * Activity
	 *
	 *
	 * ----------
	 */


	/** Activity Attributes */
	// Objects
	protected Activity activity = null;

	// Views
	protected WebView webView = null;
	protected TextView textHeader = null;

	/** Activity Variables */
	protected boolean setContentView = true;


	/**
	 * ----------
	 *
	 *
	 * Activity Lifecycle
	 *
	 *
	 * ----------
	 */


	/**
	 * Default on create method for the activity
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this runs ahead of
		// super.onCreate; subclasses that set their own layout clear setContentView first.
		if (setContentView) {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
			setContentView(R.layout.webpage);
		}
		super.onCreate(savedInstanceState);
		
		// Without an initialised framework the activity closes at once and none of the views below
		// are set up, so webView stays null.
		if ((app == null) || (!app.frameworkInitialised)) {
			finish();
		} else {
			Bundle extras = getIntent().getExtras();
			// The URL is kept in a static field, so a launch without a "url" extra reuses the last
			// page loaded by any instance of this activity.
			if ((extras != null) && (extras.getString("url") != null)) {
				// Set the URL
				currentWebsiteURL = extras.getString("url");
			}
			setProgressBarVisibility(true);

			webView = (WebView)findViewById(R.id.webPage);
			webView.setVerticalScrollbarOverlay(true);
			// The page stays hidden until the chrome client reports full progress, so partly drawn
			// pages are never shown.
			webView.setVisibility(View.INVISIBLE);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Progress may reach 100 more than once per page; showing the view and hiding
					// the spinner again is harmless.
					if (progress >= 100) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgressBar prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
								if (prgLoading != null) {
									prgLoading.setVisibility(View.INVISIBLE);
								}
								if (webView != null) {
									webView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}

			});

			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					final int action = event.getAction();
					// Focus is requested on both down and up so text fields inside the page can
					// raise the keyboard; returning false lets the WebView still handle the touch.
					if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP)) {
						if (!v.hasFocus()) {
							v.requestFocus();
						}
					}
					return false;
				}
			});

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			if ((extras != null) && (extras.getString("user_agent") != null)) {
				webSettings.setUserAgentString(extras.getString("user_agent"));
			}
			webView.setWebViewClient(new MyWebViewClient());
		}
	}
	
	/**
	 * Method executed when activity is started
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Only reloads when the WebView has no page, so returning from
		// another activity keeps the current page and history.
		if (webView.getUrl() == null) {
			// Load default URL
			webView.loadUrl(currentWebsiteURL);
		}
	}
	
	/**
	 * Event handler for when a key is pressed
	 *
	 * @param keyCode
	 * @param event
	 *
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView history first and only closes the activity once no earlier
			// page remains.
			if (webView.canGoBack() == true) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Web View Client (internal class) */
	private class MyWebViewClient extends WebViewClient
	{
		/**
		 * When a URL is loading
		 * 
		 * @param view
		 * @param url
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Any URL containing "http" stays in this WebView; others, such as mailto or tel
			// links, go to URIManager as an intent, and failures to start one are ignored.
			if (url.contains("http")) {
				view.loadUrl(url);
			} else {
				Intent intent = URIManager.actionURI(url.replace("%20", " "), null, null);
				if (intent != null) {
					try {
						startActivityForResult(intent, 2);
					}
					catch (Exception ex) {
					}
				}
			}
			// Always true, because every URL has been handled here either by loading it directly
			// or by handing it off.
			return true;
		}

		/**
		 * When a URL had finished loading
		 *
		 * @param view
		 * @param url
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Disable back button if needed
			ImageButton btnWebBack = (ImageButton)findViewById(R.id.btnWebBack);
			if (btnWebBack != null) {
				if (view.canGoBack()) {
					btnWebBack.setImageResource(R.drawable.tab_prev);
				} else {
					btnWebBack.setImageResource(R.drawable.tab_prev_disabled);
				}
			}
		}

	}

	/**
	 * ----------
	 *
	 *
	 * Event Handlers
	 *
	 *
	 * ----------
	 */
	
	/**
	 * Return to last page the user was viewing
	 *
	 * @param v
	 */
	public void onWebBackButtonListener(View v) {
		if (webView.canGoBack()) {
		   	// Show loading
	        final ProgressBar prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
        	if (prgLoading != null) {
        		prgLoading.setVisibility(View.VISIBLE);
        	}
			webView.goBack();
			ImageButton btnWebBack = (ImageButton)findViewById(R.id.btnWebBack);
			// canGoBack is read straight after goBack, so the icon reflects history after the
			// step; the button is assumed to exist here, unlike in onPageFinished.
			if (webView.canGoBack()) {
				btnWebBack.setImageResource(R.drawable.tab_prev);
			} else {
				btnWebBack.setImageResource(R.drawable.tab_prev_disabled);
			}
		}
	}
	
	/**
	 * Move to next page the user was viewing
	 *
	 * @param v
	 */
	public void onWebForwardButtonListener(View v) {
		if (webView.canGoForward()) {
		   	// Show loading
	        final ProgressBar prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
        	if (prgLoading != null) {
        		prgLoading.setVisibility(View.VISIBLE);
        	}
			webView.goForward();
		}
	}
	
	/**
	 * Refresh the current page
	 *
	 * @param v
	 */
	public void onWebRefreshButtonListener(View v) {
		// Show loading
        final ProgressBar prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
    	if (prgLoading != null) {
    		prgLoading.setVisibility(View.VISIBLE);
    	}
		webView.reload();
	}	
	
	/**
	 * Return to home page
	 *
	 * @param v
	 */
	public void onWebHomeButtonListener(View v) {
		// Show loading
        final ProgressBar prgLoading = (ProgressBar)findViewById(R.id.prgLoading);
    	if (prgLoading != null) {
    		prgLoading.setVisibility(View.VISIBLE);
    	}
		// Clearing history before loading the home URL leaves the home page as the first history
		// entry, so back from it closes the activity.
		webView.clearHistory();
		// Load route URL
		webView.loadUrl(currentWebsiteURL);
	}
	
	/**
	 * Open in external browser
	 *
	 * @param v
	 */
	public void onWebExternalButtonListener(View v) {
        // getUrl returns null before any page has loaded, in which case there is nothing to open.
        if (webView.getUrl() == null) {
            return;
        }
        Intent intent = URIManager.actionURI(webView.getUrl().replace("%20", " "), null, null);
        if (intent != null) {
            try {
                startActivityForResult(intent, 2);
            }
            catch (Exception ex) {
            }
        }		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No original URL means nothing was ever loaded, so the activity is closed after the
		// external intent returns.
		if (webView.getOriginalUrl()==null) {
			// End Activity 
			finish();
		}
	}
	
}
