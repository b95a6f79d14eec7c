package com.renvolia.framework.model;

import java.util.ArrayList;

public class PlayLists {

    private ArrayList<PlayList> lists = null;


    public PlayLists() {
        lists = new ArrayList<>();
    }


    /**
     * parse the URL into playlist entries based on the file extension
     * and add the resulting playlist to the lists
     *
     * @param location the URL for the playlist
     * @return the result of the type-specific parse
     */
    public boolean parse(String location) {
        PlayList list = new PlayList();
        boolean result;

        // Unlike PlayList.parse, only exact suffixes match here, so a URL with a query string is
        // treated as a single stream.
        if (location.endsWith(".pls")) {
            // PLS playlist
            result = list.parsePLS(location);
        } else if (location.endsWith(".m3u")) {
            // M3U playlist
            result = list.parseM3U(location);
        } else {
            // Single stream
            result = list.parseURL(location);
        }

        // The list is added even when parsing failed, so indexes stay aligned with the order of
        // parse calls.
        lists.add(list);

        return result;
    }



    public PlayListEntry getAdvert(int pIndex) {
        PlayList pl = null;
        // An index out of range gives null instead of throwing.
        try { pl = lists.get(pIndex); } catch (IndexOutOfBoundsException e) {}
        if (pl != null) {
            return pl.getAdvert();
        } else {
            return null;
        }
    }

    public PlayListEntry getStream(int pIndex) {
        PlayList pl = null;
        try { pl = lists.get(pIndex); } catch (IndexOutOfBoundsException e) {}
        if (pl != null) {
            return pl.getStream();
        } else {
            return null;
        }
    }

    public void clean() {
        lists.clear();
    }

}
