/*
 * Builds the flat list of page rows for the shows screen. updateItems clears the list and refills
 * it in a fixed order: highlighted shows, then on-demand video events, then all shows, each
 * section under a title row. getItems hands out that same list object, so callers holding it see
 * every rebuild.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ShowPageManager {
    protected ArrayList<PageItem> items = new ArrayList<>();
    protected ListenMainApplication app = ListenMainApplication.getInstance();

    public ArrayList<PageItem> getItems()
    {
        return items;
    }

    /**
     * The highlighted section appears only for a non-empty list, and the video section only when
     * the video manager is enabled and has on-demand events. The shows header is always added, and
     * shows must not be null. Exactly one event gets a VIDEO_EVENT row under a padded title, while
     * several share one VIDEO_EVENT_LIST row under TITLE_NO_PADDING.
     */
    public void updateItems(ArrayList<ShowItem> shows, ArrayList<ShowItem> highlightedShows)
    {
        Log.d("15M updateItems()");
        items.clear();

        if(highlightedShows != null && highlightedShows.size() > 0) {
            items.add(new PageItem(PageItemType.TITLE,app.getLanguageString("shows_highlighted_header")));
            for(ShowItem show : highlightedShows) {
                items.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED,show));
            }
        }

        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasOnDemandEvents()) {
            List<VideoEventItem> onDemandEvents = VideoManager.getInstance().getOnDemandEvents();
            if (onDemandEvents.size() == 1) {
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT,onDemandEvents.get(0)));
            } else {
                items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, onDemandEvents));
            }
        }

        items.add(new PageItem(PageItemType.TITLE,app.getLanguageString("shows_header")));
        for(int i=0;i<shows.size();i++) {
            // The last argument alternates with the row index: 0, 1, 0, 1 for shows at indices 0
            // to 3.
            items.add(new PageItem(PageItemType.SHOW, shows.get(i), (i % 2 == 0 ? 0 : 1)));
        }
    }
}
