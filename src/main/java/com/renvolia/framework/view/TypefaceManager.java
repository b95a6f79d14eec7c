package com.renvolia.framework.view;

import android.content.Context;
import android.graphics.Typeface;

import com.renvolia.framework.utils.Log;

import java.util.HashMap;

/**
 * Fonts from the app's assets/fonts folder, loaded once and looked up by file name.
 */
public class TypefaceManager {

	private static final HashMap<String, Typeface> typefaces = new HashMap<>();

	public static synchronized void addTypeface(Context context, String fileName) {
		if (typefaces.containsKey(fileName)) return;
		try {
			typefaces.put(fileName, Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName));
		} catch (RuntimeException e) {
			Log.e("Font not found: " + fileName);
		}
	}

	/**
	 * The font added under this file name, or null (the default font) when none was added.
	 */
	public static synchronized Typeface getTypeface(String fileName) {
		return typefaces.get(fileName);
	}
}
