package com.renvolia.framework.model;

import android.content.Context;
import android.content.res.Resources;

import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

/**
 * The feed base of the Apache HTTP client: fetches its URL, keeps the body in the cache when
 * asked to, and hands it to parseData. load() fetches once on the caller's thread; startFeed()
 * loads on a thread of its own, once when the update interval is 0 or less, otherwise every
 * interval. When more loads fail in a row than the maximum allows, handleError gets the HTTP
 * status, or -1 when no response came.
 */
@Deprecated
public class Feed extends Observable {

	private static final int CONNECTION_ERROR = -1;

	protected Context context;
	protected DocumentBuilder builder;
	protected String url;
	/**
	 * Milliseconds the device clock is ahead of the server's, from the Date header of the last
	 * response.
	 */
	protected long httpServerOffset = 0;

	private String hostType;
	/**
	 * Seconds between loads; 0 or less loads once.
	 */
	private int updateInterval = -1;
	private int maxLoadErrors = 0;
	private int loadErrors = 0;
	private boolean cache = false;
	private int connectTimeout = 10000;
	private int readTimeout = 10000;

	private volatile HttpGet currentRequest;
	private FeedThread feedThread;

	public Feed() {
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.e(e.getMessage());
		}
	}

	//==============================================================================================
	// SETTINGS
	//==============================================================================================

	public void setUrl(String url) {
		this.url = url;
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

	public void setConnectTimeout(int ms) {
		connectTimeout = ms;
	}

	public void setReadTimeout(int ms) {
		readTimeout = ms;
	}

	/**
	 * With the cache on, every response that loads is kept in the app's cache dir for
	 * loadFromCache and getPathFromCache.
	 */
	public void setCache(Context context, boolean cache) {
		this.context = context;
		this.cache = cache;
	}

	/**
	 * Called with each request before it is sent; subclasses set the headers for the content they
	 * accept.
	 */
	protected void setContentType(HttpRequest request) {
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
	 * Ends the feed's thread and aborts a request in progress; a load stopped this way reports no
	 * error.
	 */
	public void stopFeed() {
		if (feedThread != null) {
			feedThread.running = false;
			feedThread.interrupt();
			feedThread = null;
		}
		final HttpGet request = currentRequest;
		if (request != null) {
			request.abort();
		}
	}

	private class FeedThread extends Thread {

		private volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				final boolean loaded = load();
				// A one-shot feed ends on its first load; any feed ends once its errors are past
				// the maximum. A failed load within the maximum is tried again at once.
				if (loaded ? updateInterval <= 0 : loadErrors > maxLoadErrors) {
					break;
				}
				if (loaded) {
					try {
						Thread.sleep(updateInterval * 1000L);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
	}

	private static boolean isStopped() {
		final Thread thread = Thread.currentThread();
		return thread instanceof FeedThread && !((FeedThread) thread).running;
	}

	//==============================================================================================
	// LOAD
	//==============================================================================================

	/**
	 * Fetches the URL on the calling thread, keeps the body in the cache when it is on, and parses
	 * it. A failure counts as a load error and is reported to the host manager; once the errors in
	 * a row are more than the maximum, handleError is called.
	 *
	 * @return true when the body was fetched and parsed
	 */
	public boolean load() {
		final String requestUrl = getRequestUrl();
		final long start = System.currentTimeMillis();
		final DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
		int error = CONNECTION_ERROR;
		try {
			final HttpGet request = new HttpGet(requestUrl);
			setContentType(request);
			currentRequest = request;
			final HttpResponse response = client.execute(request);
			final int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				final Header date = response.getFirstHeader("Date");
				if (date != null) {
					final Date serverDate = DateUtils.parseDate(date.getValue());
					if (serverDate != null) {
						httpServerOffset = System.currentTimeMillis() - serverDate.getTime();
					}
				}
				final byte[] body = EntityUtils.toByteArray(response.getEntity());
				if (hostType != null) {
					DynamicHostManager.getInstance().setResponseTime(hostType, requestUrl, System.currentTimeMillis() - start);
				}
				if (cache) {
					saveToCache(body);
				}
				parseData(new ByteArrayInputStream(body));
				loadErrors = 0;
				return true;
			}
			Log.e("Feed load (" + requestUrl + "): HTTP " + status);
			error = status;
		} catch (IOException | IllegalArgumentException e) {
			Log.e("Feed load (" + requestUrl + "): " + e.getMessage());
		} finally {
			currentRequest = null;
			client.getConnectionManager().shutdown();
		}
		if (hostType != null) {
			DynamicHostManager.getInstance().setError(hostType, requestUrl);
		}
		loadErrors++;
		if (loadErrors > maxLoadErrors && !isStopped()) {
			handleError(error);
		}
		return false;
	}

	/**
	 * Called when more loads have failed in a row than the maximum allows; tells the observers the
	 * error.
	 *
	 * @param error the HTTP status, or -1 when no response came
	 */
	public void handleError(int error) {
		setChanged();
		notifyObservers(error);
	}

	/**
	 * Parses the response kept by the last load with the cache on.
	 *
	 * @return false when the cache is off or holds nothing for the URL
	 */
	public boolean loadFromCache() {
		final String path = getPathFromCache();
		if (path == null) {
			return false;
		}
		try (InputStream is = new FileInputStream(path)) {
			parseData(is);
			return true;
		} catch (IOException e) {
			Log.e("Feed loadFromCache: " + e.getMessage());
			return false;
		}
	}

	/**
	 * The file the cache keeps the URL's last response in; null when the cache is off or holds
	 * nothing for the URL.
	 */
	protected String getPathFromCache() {
		if (!cache) {
			return null;
		}
		final File file = getCacheFile();
		return file.exists() ? file.getAbsolutePath() : null;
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
			Log.e("Feed loadFromResourceSingleThread: " + e.getMessage());
			return false;
		}
	}

	private String getRequestUrl() {
		if (hostType != null && url != null) {
			final DynamicHost host = DynamicHostManager.getInstance().getHost(hostType);
			if (host != null) {
				try {
					final URL u = new URL(url);
					return new URL(u.getProtocol(), host.hostName, u.getPort(), u.getFile()).toString();
				} catch (MalformedURLException e) {
					Log.e("Feed: " + e.getMessage());
				}
			}
		}
		return url;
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
			Log.e("Feed saveToCache: " + e.getMessage());
			return;
		}
		tmp.renameTo(file);
	}

	//==============================================================================================
	// PARSE DATA
	//==============================================================================================

	/**
	 * Hands the body on as an XML input source; subclasses override one of the two.
	 */
	public void parseData(InputStream inputStream) {
		parseData(new InputSource(inputStream));
	}

	public void parseData(InputSource inputSource) {
	}

	/**
	 * Reads the whole stream as UTF-8 text; null when it cannot be read.
	 */
	protected String getTextFromStream(InputStream inputStream) {
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			return os.toString("UTF-8");
		} catch (IOException e) {
			Log.e("Feed getTextFromStream: " + e.getMessage());
			return null;
		}
	}
}
