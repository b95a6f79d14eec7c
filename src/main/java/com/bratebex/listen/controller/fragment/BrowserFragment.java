/*
 * Displays web content in a WebView in one of two modes, chosen by whichever of url or html was
 * set through the setters before the view was created; url wins if both are set. In URL mode,
 * MyWebViewClient intercepts every navigation and sends it through loadPage, which adds request
 * headers and an Authorization token when the target shares the page's host. In that mode a link
 * using the app's own scheme first goes through LoginActivity, and onActivityResult resumes it
 * afterwards. HTML mode loads the string inline, exposes a JavaScript bridge that can close the
 * fragment, and hands every link to URIManager. The WebView is paused and resumed with the
 * fragment and torn down in onDestroyView.
 */
package com.bratebex.listen.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.JSInterface;
import com.bratebex.listen.utils.OnCloseFullScreenListener;
import com.renvolia.framework.utils.URIManager;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class BrowserFragment extends ListenFragment {

    protected WebView webView = null;
    /**
     * Set to false once HTML mode has loaded its content.
     */
    protected boolean loadWithUrl = true;
    /**
     * Static, so every instance shares it. It is set only when a URL-mode view is created, and it
     * backs getCurrentWebsiteURL, the open-externally button and the host check's fallback.
     */
    protected static String currentWebsiteURL;

    protected String title = null;
    protected String html = null;
    protected String url = null;
    protected String userAgent = null;
    /**
     * White acts as the "leave as is" value: only a different color is applied to the header, so
     * passing Color.WHITE explicitly has no effect.
     */
    protected int headerColor = Color.WHITE;

    /**
     * The display settings are passed through the setters and kept only in fields, not in this
     * arguments Bundle.
     */
    public static BrowserFragment newInstance() {
        BrowserFragment fragment = new BrowserFragment();

        // Pass arguments
        Bundle bundle = new Bundle();

        // Set fragment arguments bundle
        fragment.setArguments(bundle);

        // Return fragment
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BRO", "onCreateView()");

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_browser, container, false);

        // A null title becomes empty, so the replace() below and the toolbar text always receive a
        // string.
        if (title == null) {
            title = "";
        }
        Log.d("BRO", "title: " + title);

        // Set background color
        rootView.setBackgroundColor(app.getAppBackgroundColor());

        // The page title is placed into the localized announcement at its #TITLE# placeholder.
        app.sendAccessibilityEvent(app.getLanguageString("access_web_page").replace("#TITLE#", title));

        Log.d("BRO", "headerColor: " + headerColor);
        if (headerColor != Color.WHITE) {
            // Set the color on the header
            View header = rootView.findViewById(R.id.lytHeader);
            header.setBackgroundColor(headerColor);
        }

        updateToolbarText(title);

        // Add the button listeners
        final ImageButton btnClose = (ImageButton) rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(onCloseButtonListener);
        btnClose.setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        final ImageButton btnOpenExternal = (ImageButton) rootView.findViewById(R.id.btnOpenExternal);
        btnOpenExternal.setOnClickListener(onOpenExternalButtonListener);

        webView = (WebView) rootView.findViewById(R.id.webPage);

        // Remote inspection of web contents is turned on only when the app's debuggable flag is
        // set.
        if ((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            com.renvolia.framework.utils.Log.d("AUTH Enable WebView debugging");
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.d("BRO", "url: " + url);
        Log.d("BRO", "html: " + html);

        // If both url and html are null, neither branch runs and nothing is loaded into the
        // WebView.
        if (url != null) {
            currentWebsiteURL = url;

            webView.setVerticalScrollbarOverlay(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    Log.d("BRO", "progress: " + progress);

                    // Progress callbacks can arrive after rootView is gone, which is why it is
                    // checked first.
                    if (rootView != null) {
                        // Show and update progress bar
                        ProgressBar prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
                        // While loading, the bar tracks the percentage. At 100 the bar is hidden
                        // and, in this mode, the WebView is made visible only at that point.
                        if (progress < 100) {
                            prgLoading.setVisibility(View.VISIBLE);
                            prgLoading.setProgress(progress);
                        } else {
                            prgLoading.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Taking focus on press and release lets page elements such as text fields receive
            // input. Returning false leaves the event for the WebView to handle as usual.
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                        }
                        return false;
                }
            });
            WebSettings webSettings= webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            if (userAgent != null) {
                webSettings.setUserAgentString(userAgent);
            }

            webView.setWebViewClient(new MyWebViewClient());
            // Even the first load goes through loadPage, so it gets the same extra headers as
            // later navigations.
            loadPage(webView, currentWebsiteURL);

            // Record the page hit
            AnalyticsManager.getInstance().sendPageView("/web/?url=", stripParameters(currentWebsiteURL));
        } else if (html != null) {
            // Inline HTML has no load progress to show, so the bar is hidden and the WebView is
            // shown at once.
            final ProgressBar prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
            prgLoading.setVisibility(View.GONE);

            webView.setVerticalScrollbarOverlay(true);
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {

                }
            });

            JSInterface jsi = new JSInterface();
            // Methods of a JavaScript interface are called on a WebView background thread, so the
            // close is posted to the UI thread. It is skipped if the fragment is no longer
            // attached to an activity.
            jsi.setOnCloseFullScreenListener(new OnCloseFullScreenListener() {
                @Override
                public void onClosePanel() {
                    Activity a = getActivity();
                    if (a != null) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeFragment();
                            }
                        });
                    }
                }
            });

            // Set settings
            WebSettings webViewSettings= webView.getSettings();
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setLoadWithOverviewMode(true);
            // The page's scripts can reach the bridge under the global name jsinterface.
            webView.addJavascriptInterface(jsi, "jsinterface");

            webView.setWebViewClient(new FullScreenWebViewClient());

            // Relative links in the HTML resolve against the "ignore" scheme, and
            // FullScreenWebViewClient handles any link that is followed.
            webView.loadDataWithBaseURL("ignore://this", html, "text/html", "utf-8", "");

            loadWithUrl = false;
        }

        // Set progress bar color
        ProgressBar prgLoadingPush = (ProgressBar) rootView.findViewById(R.id.prgLoading);
        if (prgLoadingPush != null) {
            // The bar's indeterminate drawable is tinted with the current station color in both
            // modes.
            prgLoadingPush.getIndeterminateDrawable().setColorFilter(app.getCurrentStationColor(), PorterDuff.Mode.SRC_IN);
        }

        // Return view
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is torn down before the superclass releases the view hierarchy.
        destroyWebView();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.d("BRO", "onResume()");

        try {
            if (webView != null) {
                // The WebView is resumed before super.onResume, mirroring onPause, which pauses it
                // before super.onPause.
                webView.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("BRO", "onPause()");

        try {
            if (webView != null) {
                // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in
                // the process, not only this one.
                webView.pauseTimers();
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Loading about:blank stops the current page's activity. Setting the field to null makes the
     * later null checks in onResume and onPause skip the WebView. Any exception is printed and
     * otherwise ignored.
     */
    public void destroyWebView() {
        Log.d("BRO", "destroyWebView()");

        try {
            if (webView != null) {
                webView.clearHistory();
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.pauseTimers();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BRO", "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            // 1234 is the request code used when MyWebViewClient starts LoginActivity. The stored
            // redirect is loaded only if the settings now hold the same userIdv9 key the client
            // checks, and it is cleared so it loads once.
            case 1234:
                // Return from login
                if (app.settings.contains("userIdv9")) {
                    Log.d("BRO", "requestCode == LOGIN_ACTIVITY_ID");

                    String redirectUrl = app.getLoginRedirectUrl();
                    if (redirectUrl != null) {
                        loadPage(webView, redirectUrl);
                        app.setLoginRedirectUrl(null);
                    }
                }
                break;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setHtml(String html) {
        this.html = html;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Close web page
            closeFragment();
        }
    };

    public View.OnClickListener onOpenExternalButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Open in external browser
            if (currentWebsiteURL == null) {
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentWebsiteURL));
            startActivity(browserIntent);
        }
    };

    /**
     * Adds APP_VIEW=true to every load. It also adds the app's authorization token, but only when
     * one exists and sharesPageHost(url) is true.
     */
    private void loadPage(WebView view, String url) {
        Log.d("BRO", "loadPage(" + url + ")");
        Log.d("BRO", "cookies:" + CookieManager.getInstance().getCookie(url));

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("APP_VIEW", "true");
        Log.d("BRO", "Adding APP_VIEW : true");

        String token = app.getAuthorizationToken();
        if (token != null && sharesPageHost(url)) {
            Log.d("BRO", "Adding Authorization");
            extraHeaders.put("Authorization", token);
        }

        view.loadUrl(url, extraHeaders);
    }

    private boolean sharesPageHost(String target) {
        String base = this.url != null ? this.url : currentWebsiteURL;
        if (base == null || target == null) {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        Uri targetUri = Uri.parse(target);
        String baseHost = baseUri.getHost();
        String targetScheme = targetUri.getScheme();
        if (baseHost == null || targetScheme == null || !baseHost.equalsIgnoreCase(targetUri.getHost())) {
            return false;
        }
        return "https".equalsIgnoreCase(targetScheme) || targetScheme.equalsIgnoreCase(baseUri.getScheme());
    }

    private String stripParameters(String url) {
        Log.d("BRO", "stripParameters(" + url + ")");
        String strippedUrl = url;
        try {
            URI uri = new URI(url);
            // Rebuild the URL without its query parameters
            URI cleanedURI = new URI(uri.getScheme(), uri.getAuthority(),
                    uri.getPath(), null, uri.getFragment());

            strippedUrl = cleanedURI.toString(); // Overwrite the original url with the parameters-free one
        } catch (Exception ex) {
            // Ignore exception
        }

        return strippedUrl;
    }

    public static String getCurrentWebsiteURL() {
        return currentWebsiteURL;
    }

    /**
     * Always returns true, so the WebView never navigates by itself; each load it allows goes
     * through loadPage or an Intent.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("BRO", "shouldOverrideUrlLoading(view, " + url + ")");

            if (app != null) {
                if (url.startsWith(app.getString(R.string.url_scheme))) {
                    Log.d("BRO", "url: " + url);
                    try {
                        String redirectUrl = url.substring(url.indexOf('=') + 1);
                        Log.d("BRO", "redirectUrl: " + redirectUrl);
                        if (app.settings.contains("userIdv9")) {
                            Log.d("BRO", "User logged in, so go straight to the web page");

                            loadPage(view, redirectUrl);
                        } else {
                            Log.d("BRO", "User not logged in, so log in first and then redirect to web page");

                            // Push login activity
                            app.setLoginRedirectUrl(redirectUrl);
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("fromSettings", true);
                            startActivityForResult(intent, 1234);
                        }
                    } catch (Exception e) {

                    }
                } else if (url.contains("http")) {
                    Log.d("BRO", "view.loadUrl(url);");
                    loadPage(view, url);
                } else {
                    Log.d("BRO", "startActivityForResult(intent, 2);");
                    // Any other link has each "%20" turned back into a space before URIManager
                    // converts it to an Intent. A null Intent is ignored. onActivityResult has no
                    // case for request code 2, so that result is not acted on.
                    Intent intent = URIManager.actionURI(url.replace("%20", " "), null, null);
                    if (intent != null) {
                        try {
                            startActivityForResult(intent, 2);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("BRO", "onPageFinished(view, " + url + ")");
        }
    }

    /**
     * Used only for inline HTML. Every navigation is handed to URIManager and none loads inside
     * the WebView.
     */
    private class FullScreenWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("BRO", "shouldOverrideUrlLoading(" + url + ")");

            Intent intent = URIManager.actionURI(url.replace("%20", " "), null, null);
            if (intent != null) {
                try {
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.e("BRO", "onLoadResource(" + url + ")");
            super.onLoadResource(view, url);
        }
    }
}
