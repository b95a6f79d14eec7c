/*
 * Fetches a JSON array of station codes and notifies observers with the parsed list, or with the
 * JsonSyntaxException on malformed JSON. setUrl clears earlier codes, so results from a previous
 * URL do not linger.
 */
package com.bratebex.listen.model;

import com.google.android.gms.common.util.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/*
 * A JSON feed for loading nearby station codes
 */
public class NearStationFeed extends Feed {
	
	private Gson gson;
	
	// Data
	public ArrayList<Strings> stationCodes;
	
	public NearStationFeed() {
		this.gson = new Gson();
		this.stationCodes = new ArrayList<Strings>();
	}
	
	@Override
	public void setUrl(String url) {
		if (this.stationCodes != null) {
			this.stationCodes.clear();
		}
		super.setUrl(url);
	}

	@Override
	public void parseData(InputStream stream) {
		Type type;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			// TypeToken keeps the generic element type, which would otherwise be erased at runtime
			// and lost to Gson.
			type = new TypeToken<ArrayList<String>>(){}.getType();
			// The list is replaced, not appended to. Gson gives null for an empty body, and
			// observers then receive null.
			stationCodes = gson.fromJson(reader, type);
		}
		catch (JsonSyntaxException e) {
			setChanged();
			notifyObservers(e);
			return;
		}
		
		setChanged();
		notifyObservers(stationCodes);

	}

}
