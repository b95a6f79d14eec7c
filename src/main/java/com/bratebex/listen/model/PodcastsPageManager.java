/*
 * Builds the ordered list of PageItem rows for the podcasts page from several sources: localised
 * titles and the shows feed from the application singleton, on-demand video events from
 * VideoManager, and the podcast list passed in. updateItems rebuilds the one list held by the
 * manager in place, and getItems hands out that same list, so a caller holding it sees each
 * rebuild. Rows always follow a fixed order: page title, featured carousel, categories, on-demand
 * video, then all podcasts.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PodcastsPageManager {

    private ListenMainApplication app;

    /**
     * Rebuilt by updateItems and returned by reference from getItems, so its rows change whenever
     * an update runs.
     */
    private ArrayList<PageItem> items;

    // Constructor
    public PodcastsPageManager(){
        items = new ArrayList<>();
        app = ListenMainApplication.getInstance();
    }

    // Return list of page items
    public ArrayList<PageItem> getItems (){
        return items;
    }

    // Update page items
    public void updateItems(final ArrayList<ShowItem> allPodcasts) {
        Log.d("15M updateItems()");

        // Clearing first makes repeated calls replace the rows instead of appending a second copy.
        items.clear();
        items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("main_navbar_podcasts")));

        // add highlighted podcast carousel if any highlighted podcasts
        ArrayList<ShowItem> highlightedPodcasts = app.showsFeed.getHighlightedPodcasts();
        if (highlightedPodcasts != null && highlightedPodcasts.size() > 0) {
            items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("home_featured_aod_header")));

            ArrayList<PageItem> highlightedPodcastsItems = new ArrayList<>();
            for (ShowItem highlightedPodcast : highlightedPodcasts) {
                highlightedPodcastsItems.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, highlightedPodcast, 2));
            }
            // The divider goes inside the nested carousel list after its last entry, not into the
            // page list.
            highlightedPodcastsItems.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
            items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, highlightedPodcastsItems, false));
        }

        // add podcast categories
        HashMap<String, ArrayList<ShowItem>> podcastCategories = app.showsFeed.getPodcastCategories();
        if (podcastCategories != null && !podcastCategories.isEmpty()) {

            // sort categories alphabetically, ignoring case
            List<String> sectionHeadings = new ArrayList<>((podcastCategories.keySet()));
            // HashMap key order is unspecified, so the headings are sorted to give a stable order;
            // for example apple, Banana, cars stays in that order, whereas natural String order
            // would put Banana first because capitals sort before lowercase.
            Collections.sort(sectionHeadings, String.CASE_INSENSITIVE_ORDER);

            for (String category : sectionHeadings) {

                // add category title / heading
                items.add(new PageItem(items.size() == 0 ? PageItemType.TITLE : PageItemType.TITLE_NO_PADDING, category));

                // add items for this category
                ArrayList<ShowItem> podcastItems = podcastCategories.get(category);
                int numberOfPodcasts = podcastItems.size();
                // One or two podcasts become plain rows with positions 0 and 1, and three or more
                // become a carousel whose entries all use 2. An empty category also takes the
                // carousel branch and yields a list holding only the divider.
                if (numberOfPodcasts == 1) {
                    items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, podcastItems.get(0), 0));
                } else if (numberOfPodcasts == 2) {
                    // 2 podcasts, add as separate podcast items
                    items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, podcastItems.get(0), 0));
                    items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, podcastItems.get(1), 1));
                } else {
                    ArrayList<PageItem> highlightedPodcastsItems = new ArrayList<>();
                    for (ShowItem podcast : podcastItems) {
                        highlightedPodcastsItems.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, podcast, 2));
                    }
                    highlightedPodcastsItems.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
                    items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, highlightedPodcastsItems, true));
                }

            }
        }

        // add video on demand if there are any
        VideoManager videoManager = VideoManager.getInstance();
        if (videoManager.isEnabled() && videoManager.hasOnDemandEvents()) {
            List<VideoEventItem> onDemandEvents = videoManager.getOnDemandEvents();
            // A single event gets a padded title and one VIDEO_EVENT row; several get an unpadded
            // title and one VIDEO_EVENT_LIST row holding all of them.
            if (onDemandEvents.size() == 1) {
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT, onDemandEvents.get(0)));
            } else {
                items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, onDemandEvents));
            }
        }

        // add all podcasts
        items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("podcasts_all_podcasts_header")));
        // The header above is added even when allPodcasts is empty. Rows alternate position by
        // index: i = 0, 1, 2, 3 gives 0, 1, 0, 1.
        for (int i = 0; i < allPodcasts.size(); i++) {
            items.add(new PageItem(PageItemType.PODCAST, allPodcasts.get(i), (i % 2 == 0 ? 0 : 1)));
        }
    }
}
