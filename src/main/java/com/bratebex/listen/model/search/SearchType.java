package com.bratebex.listen.model.search;

/**
 * The content a search list shows: everything, or one kind of result.
 */
public enum SearchType {
    ALL,
    STATIONS,
    PODCASTS,
    SHOWS
}
