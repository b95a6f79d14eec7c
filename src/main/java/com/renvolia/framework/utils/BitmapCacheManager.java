package com.renvolia.framework.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCacheManager {

	private final static int DEFAULT_MAX_MEMORY_PERCENTAGE = 10;
	private static BitmapCacheManager instance = null;
	/**
	 * Read only when the cache is first created, so it must be set before the first getInstance
	 * call.
	 */
	private static int maxMemoryPercentage = DEFAULT_MAX_MEMORY_PERCENTAGE;
	private LruCache<String, Bitmap> mMemoryCache = null;

	protected BitmapCacheManager() {
	}

	/**
	 * Lazily creates the single shared cache on first use.
	 */
	public synchronized static BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
			instance.createCache();
		}
		return instance;
	}

	/**
	 * Sets the max percentage of cache memory fraction.
	 * 
	 * @param percentage
	 */
	public static synchronized void setMaxMemoryPercentage(int percentage) {
		maxMemoryPercentage = percentage;
	}

	/**
	 * internal method to create the LRU cache
	 */
	private void createCache() {

		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use a fraction of the available memory for this memory cache.
		final int cacheSize = memClass / 100 * maxMemoryPercentage;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// size in kilobytes, matching the cache size
				return bitmap.getAllocationByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// entry removed
			}

		};
	}

	/**
	 * Adds a bitmap to the memory cache.
	 * 
	 * @param key
	 *            The unique key used to identify the bitmap to add.
	 * @param bitmap
	 *            Bitmap to add to the cache.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			synchronized (mMemoryCache) {
				// Keeps the bitmap already cached under a key rather than replacing it.
				if (getBitmapFromMemCache(key) == null) {
					mMemoryCache.put(key, bitmap);
				}
			}

		}
	}

	/*
	 * Returns a bitmap cached by the key
	 * 
	 * @param key The key used previously to store the bitmap.
	 * 
	 * @return a Bitmap if available.
	 */
	public synchronized Bitmap getBitmapFromMemCache(String key) {
		if (key != null) {
			return mMemoryCache.get(key);
		}
		return null;
	}
}
