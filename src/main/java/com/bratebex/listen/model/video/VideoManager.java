package com.bratebex.listen.model.video;

import android.view.View;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The app's video events: loads them when the app has a video events address and tells its
 * observers once they are in; sorts them into the featured, live and on-demand lists the pages
 * show, and fills an event's heading and live status.
 */
public class VideoManager extends Observable {

	private static VideoManager instance;

	private final VideoEventFeed videoEventFeed = new VideoEventFeed();

	public static VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	private VideoManager() {
		videoEventFeed.addObserver((observable, data) -> {
			setChanged();
			notifyObservers(data);
		});
	}

	public boolean isEnabled() {
		ListenMainApplication app = ListenMainApplication.getInstance();
		return app.globalConfigFeed != null && app.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "videoEventsUrl");
	}

	public void startVideoEventsFeed() {
		videoEventFeed.stopFeed();
		videoEventFeed.setUrl(APIManager.getVideoEventsUrl());
		videoEventFeed.setMaxLoadErrors(1);
		videoEventFeed.startFeed();
	}

	public VideoEventItem getEvent(String id) {
		return videoEventFeed.getEvent(id);
	}

	public VideoEventItem getFirstFeaturedEvent() {
		return videoEventFeed.getFirstFeaturedEvent();
	}

	/**
	 * With live, only when the first featured event is live now.
	 */
	public boolean hasFirstFeaturedEvent(boolean live) {
		VideoEventItem event = getFirstFeaturedEvent();
		return event != null && (!live || event.isLive());
	}

	public List<VideoEventItem> getLivestreamEvents() {
		return videoEventFeed.getLivestreamEvents();
	}

	public boolean hasLivestreamEvents() {
		return totalLivestreamEvents() > 0;
	}

	public int totalLivestreamEvents() {
		return getLivestreamEvents().size();
	}

	public List<VideoEventItem> getOnDemandEvents() {
		return videoEventFeed.getOnDemandEvents();
	}

	public boolean hasOnDemandEvents() {
		return !getOnDemandEvents().isEmpty();
	}

	/**
	 * The other live and on-demand events, for the "more" strip under an event.
	 */
	public List<VideoEventItem> getMoreEvents(VideoEventItem event) {
		List<VideoEventItem> events = new ArrayList<>();
		VideoEventItem featured = getFirstFeaturedEvent();
		if (featured != null) events.add(featured);
		events.addAll(getLivestreamEvents());
		events.addAll(getOnDemandEvents());
		events.remove(event);
		return events;
	}

	/**
	 * The heading shows in the event's highlight colour while it is live.
	 */
	public void updateHeading(View heading, VideoEventItem event) {
		if (heading == null) return;
		if (event != null && event.isLive()) {
			heading.setBackgroundColor(event.getHighlightColor());
			heading.setVisibility(View.VISIBLE);
		} else {
			heading.setVisibility(View.GONE);
		}
	}

	/**
	 * Live, ended, or the time until it starts.
	 */
	public void updateLiveStreamStatus(View layout, TextView text, VideoEventItem event) {
		if (layout == null || text == null || event == null) return;
		ListenMainApplication app = ListenMainApplication.getInstance();
		layout.setVisibility(View.VISIBLE);
		if (event.isLive()) {
			text.setText(app.getLanguageString("video_event_live"));
		} else if (event.isPost() || event.isExpired()) {
			text.setText(app.getLanguageString("video_event_expired"));
		} else {
			VideoEventCountdown countdown = event.getCountdown();
			if (countdown == null) {
				layout.setVisibility(View.GONE);
				return;
			}
			StringBuilder until = new StringBuilder();
			if (countdown.getDays() > 0) until.append(countdown.getDays()).append(' ').append(app.getLanguageString(countdown.getDays() == 1 ? "time_day" : "time_days")).append(' ');
			if (countdown.getHours() > 0) until.append(countdown.getHours()).append(' ').append(app.getLanguageString(countdown.getHours() == 1 ? "time_hour" : "time_hours")).append(' ');
			until.append(countdown.getMinutes()).append(' ').append(app.getLanguageString(countdown.getMinutes() == 1 ? "time_minute" : "time_minutes"));
			text.setText(until.toString().trim());
		}
	}
}
