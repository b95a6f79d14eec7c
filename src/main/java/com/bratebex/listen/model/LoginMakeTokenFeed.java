/*
 * Handles a token request. The auth headers of the response are stored in the application, then
 * the JSON body is parsed into a MakeTokenResult and observers are notified with it, or with the
 * JsonSyntaxException if the JSON is malformed. isSuccess and getErrorMessage read the parsed
 * result afterwards.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Headers;

public class LoginMakeTokenFeed extends Feed {

	private Gson gson;
	private MakeTokenResult result;
	
	
	// ====================================================================================================
	// ====================================================================================================
	// Overridden Methods
	// ====================================================================================================
	
	@Override
	public void handleHeaders(Headers headers) {
		Log.d("AUTH handleHeaders() - MakeTokenFeed");
		if (headers != null) {
			Log.d("AUTH headers: " + headers.names());
			
			// A missing header gives null. Every response that has headers overwrites the
			// application's authorization info, even when all values are null and the expiry is 0.
			String auth = headers.get("X-Authorization") != null ? headers.get("X-Authorization") : null;
			String warning = headers.get("X-Warning") != null ? headers.get("X-Warning") : null;
			long authExp = 0;
			if (headers.get("X-Authorization-Expiry") != null) {
				try {
					// A non-numeric expiry is ignored and leaves 0.
					authExp = Long.parseLong(headers.get("X-Authorization-Expiry"));
				} catch (Exception e) {
					// Do nothing
				}
			}
			
			ListenMainApplication.getInstance().setAuthorizationInfo(auth, warning, authExp);
		}
	}
	
	@Override
	public void parseData(InputStream stream) {
		
		// A new Gson is made for each parse and dropped after a successful one. After a syntax
		// error it stays set until the next parse.
		gson = new Gson();
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			// Gson returns null for an empty body, in which case observers receive null and
			// isSuccess is false.
			result = gson.fromJson(reader, MakeTokenResult.class);
			Log.d("AUTH success: " + (result != null && result.success));
			Log.d("AUTH error: " + (result != null ? result.error : null));
		}
		catch (JsonSyntaxException e) {
			// On malformed JSON, result keeps its value from any earlier parse.
			setChanged();
			notifyObservers(e);
			return;
		}
		
		gson = null;
		
		setChanged();
		notifyObservers(result);
		
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	// Local Methods
	// ====================================================================================================
	
	public boolean isSuccess() {
		return result != null && result.success;
	}
	
	public String getErrorMessage() {
		// Gives "Unknown" only when nothing was parsed. A parsed reply without an error field
		// gives null.
		return result != null ? result.error : "Unknown";
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	// Member Classes
	// ====================================================================================================
	
	public class MakeTokenResult {
		/**
		 * Fields are filled by name from the JSON keys success and error. A missing key keeps
		 * these defaults.
		 */
		public boolean success = false;
		public String error = null;
	}
	

}
