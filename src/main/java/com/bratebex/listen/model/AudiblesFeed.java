/*
 * Loads a show's audio items from a paged JSON feed and keeps them grouped for the show page. Each
 * response's pagination headers move a current/next page cursor. Gson parses the body into
 * AudibleItem objects, which are appended to allAudibles, sorted newest first and regrouped by
 * season into the audibles map before observers are notified. The getters copy from allAudibles or
 * a season bucket into the single displayAudibles list, clearing and refilling it on each call, so
 * a list returned earlier changes for its holder on the next call. setShow supplies the show whose
 * title is stamped onto items during parsing and whose type picks each season's sort order.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class AudiblesFeed extends Feed {

    /**
     * Season used for items that have no podcast episode data.
     */
    public static final int DEFAULT_SEASON = 1;

    /**
     * Shared parser for publishedAt values when sorting allAudibles.
     */
    public static final SimpleDateFormat PUBLISHED_AT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Gson gson = new Gson();

    /**
     * Accumulates items across pages until clear is called; parseData never empties it.
     */
    public ArrayList<AudibleItem> allAudibles = new ArrayList<>();
    /**
     * Maps a season number to that season's items and is rebuilt from the whole of allAudibles on
     * every parse.
     */
    public HashMap<Integer, ArrayList<AudibleItem>> audibles = new HashMap<>();
    public ArrayList<AudibleItem> displayAudibles = new ArrayList<>();
    /**
     * Highest season number seen so far; it starts at -1 and only grows, since no parse resets it.
     */
    public int defaultSeason = -1;
    public ShowItem show = null;
    public boolean loaded = false;

    private int paginationCount = 0;
    private int paginationCurrent = 0;
    /**
     * Starts at 1 so the first handleHeaders records page 1 as the current page.
     */
    private int paginationNext = 1;
    private int paginationPerPage = 0;
    private int paginationTotal = 0;

    /**
     * The box-set, listen-again and episodic podcast orders are all descending by getPubDate; only
     * the serial order is ascending.
     */
    private Comparator<AudibleItem> boxsetComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem o1, AudibleItem o2) {
            return o2.getPubDate().compareTo(o1.getPubDate());
        }
    };

    private
    Comparator<AudibleItem> listenAgainComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem o1, AudibleItem o2) {
            return o2.getPubDate().compareTo(o1.getPubDate());
        }
    };

    private Comparator<AudibleItem> podcastEpisodicComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem o1, AudibleItem o2) {
            return o2.getPubDate().compareTo(o1.getPubDate());
        }
    };

    private
    Comparator<AudibleItem> podcastSerialComparator = new Comparator<AudibleItem>() {
        @Override
        public int compare(AudibleItem o1, AudibleItem o2) {
            return o1.getPubDate().compareTo(o2.getPubDate());
        }
    };

    @Override
    public void startFeed() {
        // Reset before the request starts, so isLoaded reports false until parseData runs.
        loaded = false;
        super.startFeed();
    }

    public
    void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public
    boolean isLoaded()
    {
        return loaded;
    }

    @Override
    public void handleHeaders(Headers headers) {
        Log.d("AUD handleHeaders()");

        String paginationCountStr = headers.get("Pagination-Count");
        try {
            // A missing or malformed header keeps the previous count; the per-page and total
            // values below follow the same rule.
            paginationCount = Integer.parseInt(paginationCountStr);
        } catch (Exception ignored) {}

        // The page just received is the one recorded as next last time. On the first response,
        // current becomes 1, and with Pagination-Next: 2, next becomes 2 and hasNextPage is true.
        paginationCurrent = paginationNext;

        if (headers.get("Pagination-Next") != null) {
            String paginationNextStr = headers.get("Pagination-Next");
            try {
                paginationNext = Integer.parseInt(paginationNextStr);
            } catch (Exception ignored) {}
        } else {
            // No Pagination-Next header means this was the last page, and 0 makes hasNextPage
            // false for any positive current page.
            paginationNext = 0;
        }

        String paginationPerPageStr = headers.get("Pagination-PerPage");
        try {
            paginationPerPage = Integer.parseInt(paginationPerPageStr);
        } catch (Exception ignored) {}

        String paginationTotalStr = headers.get("Pagination-Total");
        try {
            paginationTotal = Integer.parseInt(paginationTotalStr);
        } catch (Exception ignored) {}

        Log.d("AUD Headers");
        Log.d("AUD paginationCurrent: " + paginationCurrent);
        Log.d("AUD paginationNext: " + paginationNext);
    }

    @Override
    public void parseData(InputStream in) {
        Log.d("AUD parseData()");
        Log.d("AUD url: " + getUrl());

        // Set before parsing, so the feed counts as loaded even when parsing fails below.
        loaded = true;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // The season map is rebuilt from scratch, while allAudibles keeps items from earlier
            // pages.
            audibles.clear();

            ArrayList<AudibleItem> audiblesTemp = gson.fromJson(reader, new TypeToken<ArrayList<AudibleItem>>() {
            }.getType());
            // An empty or null JSON body is treated as an empty page.
            if (audiblesTemp == null) audiblesTemp = new ArrayList<>();

            boolean isPremiumUser = ListenMainApplication.getInstance().isAppPremium();

            for (AudibleItem audible : audiblesTemp) {
                // Premium-only items are dropped unless the app is premium, so they never enter
                // allAudibles or any season.
                if (!isPremiumUser && audible.isPremiumOnly) {
                    // don't add this item
                    continue;
                }

                allAudibles.add(audible);
            }

            Collections.sort(allAudibles, new Comparator<AudibleItem>() {
                @Override
                public int compare(AudibleItem o1, AudibleItem o2) {
                    try {
                        // Newest first by publishedAt. If either value fails to parse, the pair
                        // compares equal and keeps its relative order, since Collections.sort is
                        // stable.
                        return PUBLISHED_AT_SDF.parse(o2.publishedAt).compareTo(PUBLISHED_AT_SDF.parse(o1.publishedAt));
                    } catch (Exception ignored) {
                        return 0;
                    }
                }
            });


            for (AudibleItem audible : allAudibles) {
                // Stamps the show title onto every accumulated item, including items from earlier
                // pages.
                if (show != null) {
                    audible.show = show.title;
                }


                int season;
                if (audible.podcastEpisode != null) {
                    // Items with podcast episode data go to their own season and all others go to
                    // DEFAULT_SEASON; for example, items in seasons 1 and 3 give two buckets and a
                    // defaultSeason of 3.
                    season = audible.podcastEpisode.podcastSeasonNumber;
                } else {
                    season = DEFAULT_SEASON;
                }

                if (season > defaultSeason) {
                    defaultSeason = season;
                }

                ArrayList<AudibleItem> seasonAudibles = audibles.get(season);
                if (seasonAudibles == null) {
                    seasonAudibles = new ArrayList<>();
                    Log.d("AUD Adding season: " + season);
                    audibles.put(season, seasonAudibles);
                }

                // Within each season, items keep the newest-first order of allAudibles.
                seasonAudibles.add(audible);
            }

            Log.d("AUD allAudibles.size(): " + allAudibles.size());
        }
        catch (Exception ex) {
            Log.e("AUD Exception: " + ex.getMessage());
            ex.printStackTrace();

            // Observers receive the exception on failure and the season map on success, so they
            // must check the argument's type.
            setChanged();
            notifyObservers(ex);
            return;
        }

        setChanged();
        notifyObservers(audibles);
    }


    public void clear() {
        // Only allAudibles is emptied; the season map, defaultSeason and pagination state stay
        // until the next parse.
        allAudibles.clear();
    }

    public void updateAllAudibles() {
        Log.d("AUD updateAllAudibles()");

        // Does the same as getAllAudibles but does not return the list.
        displayAudibles.clear();
        if (allAudibles != null) {
            displayAudibles.addAll(allAudibles);
        }
    }

    public ArrayList<AudibleItem> getAllAudibles() {
        Log.d("AUD getAudibles()");

        displayAudibles.clear();
        if (allAudibles != null) {
            displayAudibles.addAll(allAudibles);
        }

        return displayAudibles;
    }
    public boolean hasAudibles() {
        return allAudibles != null && allAudibles.size() > 0;
    }
    /**
     * Zero works as no limit because the size after an add is at least 1 and so never equals it.
     * Items from another station, when stationCode is given, and the item whose id matches
     * analyticsInfo are skipped and do not count toward the limit.
     */
    public ArrayList<AudibleItem> getAudibles(AudibleOnDemandItem analyticsInfo, int maxAudibles, String stationCode) {
        // maxAudibles == 0 if we want all
        Log.d("AUD getAudibles()");
        Log.d("AUD maxAudibles: " + maxAudibles);
        Log.d("AUD stationCode: " + stationCode);

        displayAudibles.clear();
        if (allAudibles != null) {
            for (AudibleItem audible : allAudibles) {
                if (stationCode != null && !stationCode.equals(audible.getStationCode())) {
                    continue;
                }

                if (analyticsInfo != null && analyticsInfo.id.equals(String.valueOf(audible.getId()))) {
                    continue;
                }

                displayAudibles.add(audible);

                if (displayAudibles.size() == maxAudibles) {
                    break;
                }
            }
        }

        return displayAudibles;
    }

    public AudibleItem getAudibleByEpisodeId(int episodeId) {
        Log.d("AUD getAudibleByEpisodeId(" + episodeId + ")");

        if (allAudibles != null) {
            for (AudibleItem audible : allAudibles) {
                // Matches on getId, whereas getAudibleById compares the id field as a string; both
                // return the first match in newest-first order, or null.
                if (audible.getId() == episodeId) {
                    return audible;
                }
            }
        }

        return null;
    }

    public AudibleItem getAudibleById(String audibleId) {
        Log.d("AUD getAudibleById(" + audibleId + ")");

        for (AudibleItem audible : allAudibles) {
            if (Utils.safeStringCompare(audible.id, audibleId)) {
                return audible;
            }
        }

        return null;
    }

    public ArrayList<AudibleItem> getAudiblesTeasers() {
        Log.d("AUD getAudiblesTeasers()");

        ArrayList<AudibleItem> audiblesTeasers = new ArrayList<>();
        // Returns a new list, unlike the other getters, so later calls do not change it.
        for (AudibleItem audible : allAudibles) {
            if (audible.isTeaser()) {
                audiblesTeasers.add(audible);
            }
        }

        return audiblesTeasers;
    }


    public ArrayList<AudibleItem> getAudiblesBySeason(int season) {
        Log.d("AUD getAudiblesBySeason(" + season + ")");

        displayAudibles.clear();

        // An unknown season gives an empty list.
        boolean containsSeason = audibles.containsKey(season);
        if (containsSeason) {
            displayAudibles.addAll(audibles.get(season));
        }

        if (show != null) {
            Log.d("AUD show.type: " + show.type);
            // With no show, or with a type or episode type not listed here, the bucket keeps its
            // parse order, newest first by publishedAt.
            if (show.type.equals("boxset")) {
                Collections.sort(displayAudibles, boxsetComparator);
            }
            else if (show.type.equals("listenagain")) {
                Collections.sort(displayAudibles, listenAgainComparator);
            }
            else if (show.type.equals("podcast")) {
                if (show.podcastChannel.podcastChannelEpisodeType.equals("serial")) {
                    Collections.sort(displayAudibles, podcastSerialComparator);
                }
                else {
                    Collections.sort(displayAudibles, podcastEpisodicComparator);
                }
            }
        }

        return displayAudibles;
    }

    public boolean hasMultipleSeasons() {
        return audibles.size() > 1;
    }

    public int getDefaultSeason() {
        return defaultSeason;
    }

    public
    ArrayList<Integer> getSeasonNumbers() {
        Log.d("AUD getSeasonNumbers()");

        ArrayList<Integer> seasonNumbers = new ArrayList<>();
        // Keys are collected and sorted descending, then -1 is appended, so seasons 1, 3 and 2
        // give [3, 2, 1, -1].
        for (Map.Entry<Integer, ArrayList<AudibleItem>> seasonAudibles : audibles.entrySet()) {
            seasonNumbers.add(seasonAudibles.getKey());
        }

        // Sort in reverse order
        Collections.sort(seasonNumbers, Collections.<Integer>reverseOrder());
        seasonNumbers.add(-1);

        return seasonNumbers;
    }

    public
    void setShow(ShowItem show) {
        this.show = show;
    }

    public
    int getNextPage() {
        return paginationNext;
    }

    public
    boolean hasNextPage() {
        // True only while the last response named a next page beyond the current one.
        return paginationNext > paginationCurrent;
    }
}
