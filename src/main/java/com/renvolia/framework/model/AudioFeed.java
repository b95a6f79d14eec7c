package com.renvolia.framework.model;

import java.io.InputStream;

import org.apache.http.HttpRequest;

@Deprecated
public class AudioFeed extends Feed {

	@Override
	protected void setContentType(HttpRequest request) {
	    // Set standard HTTP/1.1 headers
		request.setHeader("Accept", "audio/*");
	}
	
	@Override
	public void parseData(InputStream inputStream) {
		// we stored the url locally in the file, so return the URL that the file was stored against...
		// the file path is different on the client device !
		String cachedPath = getPathFromCache(); // get cached file path for the URL given..
		// Falls back to the request URL when no cached path exists for it.
		String audioIdentifier = cachedPath != null ? cachedPath : url;
		setChanged();
		notifyObservers(audioIdentifier); // provide path to the audio file or the URL used to cache the file (server specific)
	}

}
