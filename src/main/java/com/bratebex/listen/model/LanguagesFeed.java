/*
 * Parses a JSON stream into Languages with Gson, then notifies observers with the parsed object on
 * success. On malformed JSON it notifies them with the JsonSyntaxException instead and returns
 * early, leaving languages at whatever value it held before.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LanguagesFeed extends Feed {
	
	private Gson gson;

	public Languages languages;

	@Override
	public void parseData(InputStream in) {
		gson = new Gson();
		try {
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
			languages = gson.fromJson(streamReader, Languages.class);
		} catch (JsonSyntaxException e) {
			setChanged();
			notifyObservers(e);
			return;
		}
		gson = null;
		setChanged();
		notifyObservers(languages);
	}
	
	public Language getLanguage(String language_code) {
		if (languages != null)
			return languages.getLanguage(language_code);
		return null;
	}
	
}
