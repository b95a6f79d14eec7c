/*
 * Base feed for JSON responses: it requests and declares JSON through headers, reads the body as
 * text, and dispatches it to the object or array overload of parseData. Subclasses override those
 * overloads. Text is tried as an object first and as an array only when that fails.
 */
package com.renvolia.framework.model.okhttp3;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFeed<CacheResult> extends Feed<CacheResult> {

	private static final String TAG = "JSONFeed";

	@Override
	protected void setContentType() {
		addHeader("Accept", "application/json");
		addHeader("Content-type", "application/json");
	}

	//==============================================================================================
	// PARSE DATA
	//==============================================================================================
	
	@Override
	public void parseData(InputStream is) {
		final String text = getTextFromStream(is);
		try {
			is.close();
		} catch (IOException e) {}
		// When no text was read, nothing is parsed and observers are not notified.
		if(text != null){
			try {
				final JSONObject obj = new JSONObject(text);
				parseData(obj);
			} catch (JSONException e) {
				try {
					final JSONArray arr = new JSONArray(text);
					parseData(arr);
				} catch (JSONException e1) {
					// When neither form parses, observers get two notifications: the array error
					// first, then the object error.
					setChanged();
					notifyObservers(e1);
					setChanged();
					notifyObservers(e);
				}
			}
		}
	}
	
	/**
	 * Empty by default; subclasses override whichever overload matches their response shape.
	 */
	public void parseData(JSONObject obj){
	}

	public void parseData(JSONArray arr) {}

}
