package com.renvolia.framework.model;

import com.renvolia.framework.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PlayList {

    private URL url;
    private HttpURLConnection con = null;
    private InputStream is = null;
    private ArrayList<PlayListEntry> entries = null;
	private int connectionTimeout = 5000;

    // ------------------------------
    // Constructor
    // ------------------------------

    public PlayList() {
        entries = new ArrayList<>();
    }

    // ------------------------------
    // Public
    // ------------------------------

    /**
     * parse the URL into playlist entries based on type
     *
     * @param location the URL for the playlist
     * @return the result of the type-specific parse
     */
    public boolean parse(String location) {
	    // The ".pls?" and ".m3u?" checks also match URLs whose extension is followed by a query
	    // string, such as "list.pls?id=3".
	    if (location.endsWith(".pls") || location.contains(".pls?")) {
		    return parsePLS(location);
	    } else if (location.endsWith(".m3u") || location.contains(".m3u?")) {
		    return parseM3U(location);
	    } else {
			return parseURL(location);
		}
    }

    /**
     * parse the URL into playlist entries, add to entries
     *
     * @param location the URL for the playlist
     * @return true on success, false if the playlist could not be read
     */
    public boolean parsePLS(String location) {
        // Entries are appended to the existing list, so parsing twice on one PlayList accumulates
        // entries.
        try {
            // Connect to server
            url = new URL(location);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
	        con.setConnectTimeout(connectionTimeout);
            con.connect();

            // Grab playlist data
            is = con.getInputStream();

            // Get contents
            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(is), 2048);
            String line = "";
            PlayListEntry pe = null;
            // A PLS entry begins at each "File" line and is stored only when the next "File" line
            // or the end of input is reached, so the last entry is not lost.
            while ((line = br.readLine()) != null) {
                if (line.startsWith("File")) {
                    if (pe != null) {
                        entries.add(pe);
                    }
                    pe = new PlayListEntry();
                    // Takes the text after the first '='. A line with no '=' gives indexOf -1, so
                    // the whole line is kept.
                    pe.file = line.substring(line.indexOf('=') + 1);
                    pe.length = -1;
                } else if (line.startsWith("Title")) {
                    // Title lines are ignored
                } else if (line.startsWith("Length")) {
                    // Length lines are ignored
                }
            }
            if (pe != null) {
                entries.add(pe);
            }

            br.close();

            return true;
        } catch (IOException ex) {
            // Error parsing, return
	        Log.e("IOException: Failed to parse playlist [" + ex.getMessage() + "]");
            return false;
        }
    }

    /**
     * Every line not starting with '#' becomes an entry, and blank lines are included.
     */
    public boolean parseM3U(String location) {
        try {
            // Connect to server
            url = new URL(location);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
	        con.connect();

            // Grab playlist data
            is = con.getInputStream();

            // Get contents; lines starting with '#' are skipped
            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(is), 4096);
            String line = "";

            while ((line = br.readLine()) != null) {
                if (!line.startsWith("#")) {
                    PlayListEntry pe = new PlayListEntry();
                    pe.file = line;
                    pe.length = -1;
                    entries.add(pe);
                }
            }

            br.close();

            // As in parsePLS, an IOException makes this return false.
            return true;
        } catch (IOException ex) {
            // Error parsing
	        Log.e("IOException: Failed to parse playlist [" + ex.getMessage() + "]");
        }

        return false;
    }

    /**
     * Treats the location itself as the single stream entry. No connection is made.
     */
    public boolean parseURL(String location) {
        PlayListEntry pe = new PlayListEntry();
        pe.file = location;
        pe.length = -1;
        entries.add(pe);
        return true;
    }

    /**
     * An advert exists only when there are at least two entries, and it is always the first one.
     */
    public PlayListEntry getAdvert() {
        if (entries != null && entries.size() > 1) {
            return entries.get(0);
        } else {
            return null;
        }
    }

    /**
     * With two or more entries the second is the stream, since the first is taken as the advert.
     * With one entry, that entry is the stream.
     */
    public PlayListEntry getStream() {
        if (entries != null && !entries.isEmpty()) {
            if (entries.size() > 1) {
                return entries.get(1);
            } else {
                return entries.get(0);
            }
        } else {
            return null;
        }
    }

    /**
     * A negative pIndex passes the size check and makes get throw.
     */
    public PlayListEntry getStream(int pIndex) {
        if (entries != null && entries.size() > pIndex) {
            return entries.get(pIndex);
        } else {
            return null;
        }
    }

}
