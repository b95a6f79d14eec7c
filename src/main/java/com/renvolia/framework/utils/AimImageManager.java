/*
 * Pre-downloads images into the app's cache directory so views can load them from local files.
 * URLs collect in an in-memory list through addImage or addImages, and downloadImages walks that
 * list on a new thread, handing each http URL to OkHttp as an asynchronous call. Each successful
 * response body is written to a file named from its URL. The response's Last-Modified header is
 * saved in a Settings store, so later downloads send If-Modified-Since and keep the file when the
 * server answers 304. getImageUri then maps a URL to the cached file, or back to the remote URL
 * when the file is missing or still being written.
 */
package com.renvolia.framework.utils;

import android.content.Context;
import android.net.Uri;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Class used to pre-cache images using OkHttpClient.
 */
public class AimImageManager {
    /* Vars */
    private static AimImageManager instance;

    /**
     * Every cache file name starts with this prefix, and clearCachedImages deletes only files that
     * carry it, so other files in the same cache directory are left alone.
     */
    private static final String FILENAME_PREFIX = "ImgCache";

    private OkHttpClient client;

    private ArrayList<String> imageUrlList;
    /**
     * Holds the cache filenames whose file is being written; getImageUri returns the remote URL
     * for any name found here instead of the partial file. Only the presence of a key is checked,
     * and the Boolean value is not read.
     */
    private HashMap<String, Boolean> imageFileLocks;

    private Context context;

    /**
     * Persisted map from a cache filename to the Last-Modified header of that file's last
     * successful download, stored under the name ImageCacheModifiedDates.
     */
    private Settings modifiedDates;

    /**
     * Defaults to the app's internal cache directory; setCacheDirectory can replace it.
     */
    private File cacheDirectory;

    // ------------------------------------------------------------------------------------
    /*
     * Constructor
     */
    protected AimImageManager() {
        this.client = Feed.getOkHttpClient(); // Create the http client

        // Initialise
        this.imageUrlList = new ArrayList<String>();
        this.imageFileLocks = new HashMap<String, Boolean>();

        // Get Context
        this.context = MainApplication.getInstance().getApplicationContext();

        // Load
        modifiedDates = new Settings();
        // Because the dates are loaded in the constructor, the first downloadImages call can
        // already use dates saved by an earlier run.
        modifiedDates.load(context, "ImageCacheModifiedDates");

        // Set cache Directory
        cacheDirectory = context.getCacheDir();
    }

    // ------------------------------------------------------------------------------------
    /*
     * Get the singleton instance
     */
    public static AimImageManager getInstance() {
        // Creates the single instance on first use; the constructor reads MainApplication's
        // application context, so that instance must exist by then.
        if (instance == null) {
            instance = new AimImageManager();
        }
        return instance;
    }

    // ------------------------------------------------------------------------------------
    /*
     * Add image to the list
     */
    public void addImage(String imageUrl) {
        Log.d("addImage(" + imageUrl + ")");
        // Duplicates are kept, so a URL added twice is requested twice on each downloadImages
        // call.
        imageUrlList.add(imageUrl);
    }

    // ------------------------------------------------------------------------------------
    /*
     * Add a set of images to the list
     */
    public void addImages(ArrayList<String> imageUrlList) {
        Log.d("addImages()");
        this.imageUrlList.addAll(imageUrlList);
    }

    // ------------------------------------------------------------------------------------
    /*
     * Clear the list of images
     */
    public void clearImageList() {
        Log.d("clearImageList()");
        imageUrlList.clear();
    }

    // ------------------------------------------------------------------------------------
    /*
     * Download all queued images on a background thread
     */
    public void downloadImages() {
        Log.d("downloadImages()");

        // The list is not cleared after queuing, so each later call requests every listed URL
        // again; those requests are conditional only where a date was saved and the file still
        // exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String imageUrl : imageUrlList) {
                    queueRequest(imageUrl);
                }
            }
        }).start();
    }

    // ------------------------------------------------------------------------------------
    /*
     * Delete all cached images on device.
     */
    public void clearCachedImages() {
        Log.d("clearCachedImages()");

        if (cacheDirectory.isDirectory()) {
            File[] files = cacheDirectory.listFiles();
            for (File file : files) {
                if (file.getName().startsWith(FILENAME_PREFIX)) {
                    Log.d("Deleting: " + file.getName());
                    file.delete();
                }
            }
        }

        // Clearing and saving the dates keeps the persisted store in step with the emptied
        // directory.
        modifiedDates.deleteAll();
        modifiedDates.save();
    }

    // ------------------------------------------------------------------------------------
    /*
     * Set the cache directory instead of using the default
     */
    public void setCacheDirectory(File cacheDirectory) {
        Log.d("setCacheDirectory(" + cacheDirectory + ")");
        // A null or nonexistent directory is ignored and the current one is kept. Files cached in
        // the previous directory are not moved, so getImageUri reports them as missing afterwards.
        if (cacheDirectory != null && cacheDirectory.exists()) {
            this.cacheDirectory = cacheDirectory;
        }
    }

    /*
     ========================================================================================
     PRIVATE METHODS
     ========================================================================================
     */
    // ------------------------------------------------------------------------------------
    /*
     * Queue an image for pre-caching...
     */
    private void queueRequest(String imageUrl) {
        Log.d("queueRequest(" + imageUrl + ")");

        try {
            // The "http" prefix test accepts both http and https URLs; anything else, including
            // null, is only logged.
            if (imageUrl != null && imageUrl.startsWith("http")) {

                Headers.Builder headerBuilder = new Headers.Builder();
                headerBuilder.set("User-Agent", System.getProperty("http.agent")); // Use device's user agent string

                // Check if a cached version of the image exists, if so check if it needs updating
                String cacheFilename = getFilename(imageUrl);
                File cacheFile = new File(cacheDirectory, cacheFilename);

                // Check if modified
                if (modifiedDates.contains(cacheFilename)) {
                    // Dates are keyed by filename alone, so this check sends If-Modified-Since
                    // only when the file is really in the current directory; otherwise a 304 would
                    // leave no file to serve.
                    if (cacheFile.exists()) {
                        Log.d("If-Modified-Since:" + modifiedDates.getString(cacheFilename));
                        headerBuilder.set("If-Modified-Since", modifiedDates.getString(cacheFilename));
                    }
                }

                // Request.Builder.url throws for a malformed URL that still starts with http; the
                // outer catch logs it, and that URL is skipped.
                Request request = new Request.Builder()
                        .url(imageUrl)
                        .headers(headerBuilder.build())
                        .build();

                // enqueue returns at once and OkHttp runs the callback on its own threads, so
                // responses can arrive in any order, even after the downloadImages thread has
                // finished.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("onFailure()");
                        Log.e("call: " + call.toString());
                        Log.e("Exception: " + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("onResponse()");

                        try {
                            // The cache filename is derived again from the request's own URL
                            // string.
                            String imageUrl = call.request().url().toString();

                            // OkHttp counts only 2xx codes as successful, so a 304 answer to
                            // If-Modified-Since falls through to the else-if below and leaves the
                            // cached file untouched.
                            if (response.isSuccessful()) {
                                Log.d("Response: " + response.code());

                                // Create a filename and write the image to it...
                                String cacheFilename = getFilename(imageUrl);
                                Log.d("cacheFilename: " + cacheFilename);

                                // The lock is set before the sink creates or truncates the file,
                                // so getImageUri sees either the lock or a finished file.
                                imageFileLocks.put(cacheFilename, true); // Lock the file

                                BufferedSink sink = Okio.buffer(Okio.sink(new File(cacheDirectory, cacheFilename)));
                                // writeAll streams the whole body into the file, and close flushes
                                // the buffer; both finish before the lock is removed.
                                sink.writeAll(response.body().source());
                                sink.close();
                                response.body().close();

                                imageFileLocks.remove(cacheFilename); // Unlock the file

                                // Set the Last-Modified date from the header...
                                final String lastModifiedDate = response.header("Last-Modified");

                                // When the server sends no Last-Modified header, no date is saved,
                                // so the next download of this URL is unconditional and rewrites
                                // the file.
                                if (modifiedDates != null && lastModifiedDate != null) {
                                    Log.d("Set modified date '" + lastModifiedDate + "' for " + imageUrl);
                                    modifiedDates.set(cacheFilename, lastModifiedDate);
                                    modifiedDates.save();
                                }
                            } else if (response.code() == 304) {
                                // The cached version is still current
                                Log.d("Response: 304 (Not modified)");
                                Log.d("The cached file is unmodified");
                            } else {
                                Log.e("Response: " + response.code());
                            }
                        } catch (Exception e) {
                            Log.e("Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.e("Invalid URL: " + imageUrl);
            }
        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------------------
    /*
     * Return the uri of the image at the specified url... either from cache or return
     * the original url...
     */
    public Uri getImageUri(String imageUrl) {
        Log.d("getImageUri(" + imageUrl + ")");

        if (imageUrl != null && imageUrl.startsWith("http")) {
            String filename = getFilename(imageUrl);
            Log.d("cacheFilename: " + filename);
            File file = new File(cacheDirectory, filename);
            // A file that exists and has no lock entry is served as a file Uri; a locked file is
            // being written right now, so the remote URL is returned instead.
            if (file.exists()) {
                // If the file is locked, return the original url
                if (!imageFileLocks.containsKey(filename)) {
                    Log.d("Image found in cache");
                    return Uri.fromFile(file);
                } else {
                    Log.e("Image file locked (currently writing)");
                    return Uri.parse(imageUrl);
                }
            } else {
                // If it's not cached, return the original url
                Log.e("Image not found in cache");
                return Uri.parse(imageUrl);
            }
        } else {
            Log.e("Invalid URL: " + imageUrl);
            // Null or non-http input yields null rather than a Uri, so callers must check for it.
            return null;
        }
    }

    // ------------------------------------------------------------------------------------
    private String getFilename(String imageUrl) {
        // The same URL string always gives the same name, which is how queueRequest, the response
        // callback and getImageUri all reach one file.
        return FILENAME_PREFIX + Utils.Md5(imageUrl);
    }
}
