package com.renvolia.framework.model.okhttp3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.renvolia.framework.model.DynamicHost;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xml.sax.InputSource;

/**
 * Fetches its URL with OkHttp and hands the body to parseData, which subclasses override; they
 * tell the observers what they parsed. load() fetches once on the caller's thread; startFeed()
 * loads on a thread of its own, once when the update interval is 0 or less, otherwise every
 * interval. When more loads fail in a row than the maximum allows, observers get the exception.
 *
 * CacheResult is only declared here so that JSONFeed can pass it on; nothing uses it.
 */
public class Feed<CacheResult> extends Observable {

	private static final String TAG = "Feed";

	/**
	 * How often a feed that may not update in the background looks again whether the app is back
	 * in the foreground.
	 */
	private static final int FOREGROUND_CHECK_MS = 1000;

	private static OkHttpClient okHttpClient;

	private static boolean debugLogging = true;

	protected Context context;

	protected DocumentBuilder builder;

	private String url;
	private String hostType;
	/**
	 * Seconds between loads; 0 or less loads once.
	 */
	private int updateInterval = -1;
	private int maxLoadErrors = 0;
	private int loadErrors = 0;
	private boolean backgroundUpdate = false;
	private boolean cache = false;
	private int connectTimeout = 10000;
	private int readTimeout = 10000;
	private int loadTimeout = 0;
	private final Headers.Builder headers = new Headers.Builder();
	private RequestBody postData;

	private volatile Call currentCall;
	private FeedThread feedThread;

	public Feed() {
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.e(TAG, e.getMessage());
		}
		setContentType();
	}

	//==============================================================================================
	// HTTP CLIENT
	//==============================================================================================

	/**
	 * The client every feed builds its calls from, so they share one connection pool.
	 */
	public static synchronized OkHttpClient getOkHttpClient() {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient();
		}
		return okHttpClient;
	}

	public static void setDebugLogging(boolean enabled) {
		debugLogging = enabled;
	}

	//==============================================================================================
	// SETTINGS
	//==============================================================================================

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Names a host group of DynamicHostManager; its chosen host replaces the URL's host on each
	 * load.
	 */
	public void setHostType(String hostType) {
		this.hostType = hostType;
	}

	public void setUpdateInterval(int seconds) {
		updateInterval = seconds;
	}

	public void setMaxLoadErrors(int maxLoadErrors) {
		this.maxLoadErrors = maxLoadErrors;
	}

	/**
	 * Whether startFeed keeps loading while the app is in the background.
	 */
	public void setBackgroundUpdate(boolean backgroundUpdate) {
		this.backgroundUpdate = backgroundUpdate;
	}

	public void setConnectTimeout(int ms) {
		connectTimeout = ms;
	}

	public void setReadTimeout(int ms) {
		readTimeout = ms;
	}

	/**
	 * Limits the whole call, from connecting to the end of the body; 0 means no limit.
	 */
	public void setLoadTimeout(int ms) {
		loadTimeout = ms;
	}

	/**
	 * With the cache on, every response that loads is kept in the app's cache dir for
	 * loadFromCache.
	 */
	public void setCache(Context context, boolean cache) {
		this.context = context;
		this.cache = cache;
	}

	public void addHeader(String name, String value) {
		headers.add(name, value);
	}

	public void replaceHeader(String name, String value) {
		headers.set(name, value);
	}

	public void removeHeader(String name) {
		headers.removeAll(name);
	}

	/**
	 * With post data set, loads are POST requests carrying it.
	 */
	public void setPostData(RequestBody postData) {
		this.postData = postData;
	}

	public void clearPostData() {
		postData = null;
	}

	/**
	 * Called once, from the constructor; subclasses add the headers for the content they accept.
	 */
	protected void setContentType() {
	}

	//==============================================================================================
	// START / STOP
	//==============================================================================================

	public void startFeed() {
		stopFeed();
		loadErrors = 0;
		feedThread = new FeedThread();
		feedThread.start();
	}

	/**
	 * Ends the feed's thread and cancels a call in progress; a load stopped this way tells the
	 * observers nothing.
	 */
	public void stopFeed() {
		if (feedThread != null) {
			feedThread.running = false;
			feedThread.interrupt();
			feedThread = null;
		}
		final Call call = currentCall;
		if (call != null) {
			call.cancel();
		}
	}

	private class FeedThread extends Thread {

		private volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				if (backgroundUpdate || !isAppInBackground()) {
					final boolean loaded = load();
					// A one-shot feed ends on its first load; any feed ends once its errors are
					// past the maximum. A failed load within the maximum is tried again at once.
					if (loaded ? updateInterval <= 0 : loadErrors > maxLoadErrors) {
						break;
					}
					if (!loaded) {
						continue;
					}
				}
				try {
					Thread.sleep(updateInterval > 0 ? updateInterval * 1000L : FOREGROUND_CHECK_MS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	private static boolean isStopped() {
		final Thread thread = Thread.currentThread();
		return thread instanceof Feed.FeedThread && !((Feed.FeedThread) thread).running;
	}

	private static boolean isAppInBackground() {
		final ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				&& info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	}

	//==============================================================================================
	// LOAD
	//==============================================================================================

	/**
	 * Fetches the URL on the calling thread and parses the body. A failure counts as a load error
	 * and is reported to the host manager; once the errors in a row are more than the maximum,
	 * observers get the exception (an IOException for a status outside 2xx).
	 *
	 * @return true when the body was fetched and parsed
	 */
	public boolean load() {
		final String requestUrl = getRequestUrl();
		final long start = System.currentTimeMillis();
		try {
			if (requestUrl == null) {
				throw new IOException("no URL");
			}
			final Request.Builder request = new Request.Builder().url(requestUrl).headers(headers.build());
			if (postData != null) {
				request.post(postData);
			}
			final Call call = getClient(requestUrl).newCall(request.build());
			currentCall = call;
			final byte[] body;
			try (Response response = call.execute()) {
				if (debugLogging) {
					Log.d(TAG, response.code() + " " + requestUrl);
				}
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code() + " " + requestUrl);
				}
				handleHeaders(response.headers());
				body = response.body().bytes();
			}
			if (hostType != null) {
				DynamicHostManager.getInstance().setResponseTime(hostType, requestUrl, System.currentTimeMillis() - start);
			}
			if (cache) {
				saveToCache(body);
			}
			parseData(new ByteArrayInputStream(body));
			loadErrors = 0;
			return true;
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "load (" + requestUrl + "): " + e.getMessage());
			if (hostType != null) {
				DynamicHostManager.getInstance().setError(hostType, requestUrl);
			}
			loadErrors++;
			if (loadErrors > maxLoadErrors && !isStopped()) {
				setChanged();
				notifyObservers(e);
			}
			return false;
		} finally {
			currentCall = null;
		}
	}

	/**
	 * Parses the response kept by the last load with the cache on.
	 *
	 * @return false when the cache is off or holds nothing for the URL
	 */
	public boolean loadFromCache() {
		if (!cache || url == null) {
			return false;
		}
		final File file = getCacheFile();
		if (!file.exists()) {
			return false;
		}
		try (InputStream is = new FileInputStream(file)) {
			parseData(is);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "loadFromCache: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Parses a raw resource on the calling thread.
	 *
	 * @return false when the resource cannot be opened or read
	 */
	public boolean loadFromResourceSingleThread(Context context, int resId) {
		try (InputStream is = context.getResources().openRawResource(resId)) {
			parseData(is);
			return true;
		} catch (Resources.NotFoundException | IOException e) {
			Log.e(TAG, "loadFromResourceSingleThread: " + e.getMessage());
			return false;
		}
	}

	private String getRequestUrl() {
		if (hostType != null && url != null) {
			final DynamicHost host = DynamicHostManager.getInstance().getHost(hostType);
			final HttpUrl httpUrl = HttpUrl.parse(url);
			if (host != null && httpUrl != null) {
				return httpUrl.newBuilder().host(host.hostName).build().toString();
			}
		}
		return url;
	}

	private OkHttpClient getClient(String requestUrl) {
		final OkHttpClient.Builder client = getOkHttpClient().newBuilder()
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
				.callTimeout(loadTimeout, TimeUnit.MILLISECONDS);
		final CertificatePinner pinner = SharedSettingsManager.getInstance().getCertificatePinner(requestUrl);
		if (pinner != null) {
			client.certificatePinner(pinner);
		}
		return client.build();
	}

	private File getCacheFile() {
		return new File(context.getCacheDir(), "feed_" + Utils.Md5(url));
	}

	/**
	 * Written beside the cache file first, so a failed write leaves the last good copy.
	 */
	private void saveToCache(byte[] body) {
		final File file = getCacheFile();
		final File tmp = new File(file.getPath() + ".tmp");
		try (OutputStream os = new FileOutputStream(tmp)) {
			os.write(body);
		} catch (IOException e) {
			Log.e(TAG, "saveToCache: " + e.getMessage());
			return;
		}
		tmp.renameTo(file);
	}

	//==============================================================================================
	// PARSE DATA
	//==============================================================================================

	/**
	 * Called with the headers of each response that loads, before its body is parsed.
	 */
	public void handleHeaders(Headers headers) {
	}

	/**
	 * Hands the body on as an XML input source; subclasses override one of the two.
	 */
	public void parseData(InputStream is) {
		parseData(new InputSource(is));
	}

	public void parseData(InputSource is) {
	}

	/**
	 * Reads the whole stream as UTF-8 text; null when it cannot be read.
	 */
	public String getTextFromStream(InputStream is) {
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			return os.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "getTextFromStream: " + e.getMessage());
			return null;
		}
	}
}
