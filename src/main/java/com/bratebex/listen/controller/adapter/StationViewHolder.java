/*
 * Fills one station row of a station list from a PageItem, choosing what to show by where the
 * freshest data lives. If the station matches the one currently selected in the application, the
 * player state, the now-playing item and the application's now-playing feed decide the image and
 * text. Otherwise the feed is used when it is for this station, and the station's own fields are
 * the fallback. Either way the row ends with the same click, more-button and accessibility setup.
 * Because RecyclerView reuses holders, each branch sets line visibility and line counts afresh.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.OnAirItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.view.GlideCircleTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.player.StreamingApplication;

public class StationViewHolder extends RecyclerView.ViewHolder {

    CardView lytRow;
    ImageView imgNowPlaying;
    ImageView imgStation;
    ImageView imgSpeaker;
    ImageView imgPremium;
    TextView txtNowPlayingLine1;
    TextView txtNowPlayingLine2;
    TextView txtNowPlayingLine3;
    ImageView btnMore;
    FrameLayout lytButton;

    // app
    ListenMainApplication app;

    /**
     * Looks up every child view once so binding does no lookups; the row root must be a CardView.
     */
    public StationViewHolder(View itemView) {
        super(itemView);

        lytRow = (CardView)itemView;
        imgNowPlaying = (ImageView)itemView.findViewById(R.id.imgNowPlaying);
        imgStation = (ImageView)itemView.findViewById(R.id.imgStation);
        imgSpeaker = (ImageView)itemView.findViewById(R.id.imgSpeaker);
        imgPremium = (ImageView)itemView.findViewById(R.id.imgPremium);
        txtNowPlayingLine1 = (TextView)itemView.findViewById(R.id.txtNowPlayingLine1);
        txtNowPlayingLine2 = (TextView)itemView.findViewById(R.id.txtNowPlayingLine2);
        txtNowPlayingLine3 = (TextView)itemView.findViewById(R.id.txtNowPlayingLine3);
        btnMore = itemView.findViewById(R.id.btnMore);
        lytButton = (FrameLayout)itemView.findViewById(R.id.lytButton);

        // get app
        app = ListenMainApplication.getInstance();
    }

    /**
     * clcikListener handles taps on the whole row and moreClickListener handles taps on the more
     * button; both receive the station as the view tag.
     */
    public void setStation(PageItem item, View.OnClickListener clcikListener, View.OnClickListener moreClickListener) {

        // set station logo
        String logoUrl = app.getStationListenBarLogoUrl(item.station.stationCode);
        // The logo is cropped to a circle by GlideCircleTransformation and cross-faded in.
        GlideApp.with(app).load(logoUrl)
                .transform(new GlideCircleTransformation())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgStation);

        // set station
        String stationName = item.station.getName();
        txtNowPlayingLine1.setText(stationName);


        // checkPremium
        if (item.station.isPremium() || (app.isUserPremium() && item.station.premiumEnabled == 1)) {
            // The crown shows for a premium station, or for a station with premiumEnabled equal to
            // 1 when the user is premium; for example, a premium station seen by a non-premium
            // user gets crown_and_title, while a premium user sees crown_gold.
            imgPremium.setVisibility(View.VISIBLE);
            imgPremium.setImageResource(app.isUserPremium() ? R.drawable.crown_gold : R.drawable.crown_and_title);
        } else {
            imgPremium.setVisibility(View.GONE);
        }

        // if the station is playing
        if (app.currentStation != null && app.currentStation.getRootAttribute("name").equals(item.station.stationName)) {

            // check if the speaker should be on
            if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING) {
                // get the speaker view
                imgSpeaker.setVisibility(View.VISIBLE);
                // The drawable is set first because the cast below expects the AnimationDrawable
                // from anim_live_pulse; setVisible with restart true rewinds it to its first frame
                // before start.
                imgSpeaker.setImageResource(R.drawable.anim_live_pulse);
                AnimationDrawable anim = (AnimationDrawable) imgSpeaker.getDrawable();
                anim.setVisible(true, true);
                anim.start();
            } else {
                // When the station is selected but not playing, the speaker is hidden while the
                // now-playing text below is still filled.
                imgSpeaker.setVisibility(View.GONE);
            }

            // set now playing image/track
            NowPlayingItem npItem = app.getNowPlayingItem();
            // A now-playing item means live track data: its small event image, or the current
            // station's hero image when that is missing, with the title on one line and the artist
            // beneath.
            if (npItem != null) {
                // live data
                if (npItem.eventImageUrlSmall != null) {
                    GlideApp.with(app).load(npItem.eventImageUrlSmall)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgNowPlaying);
                } else {
                    // The hero image comes from the application's current station, which this
                    // branch already knows matches the row.
                    GlideApp.with(app).load(app.currentStation.getHeroUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgNowPlaying);
                }
                // Title and artist come straight from the item, so either may be null and leave
                // its line empty.
                String eventSongTitle = npItem.eventSongTitle;
                txtNowPlayingLine2.setText(eventSongTitle);
                txtNowPlayingLine2.setMaxLines(1);
                String eventSongArtist = npItem.eventSongArtist;
                txtNowPlayingLine3.setText(eventSongArtist);
                txtNowPlayingLine3.setVisibility(View.VISIBLE);
            } else {
                // get default show image and show info
                String defaultShowImageUrl = item.station.getShowImageUrl();
                String defaultShowInfo = item.station.getShowInfo();


                Log.d("INB", "defaultShowImageUrl: "+defaultShowImageUrl);
                Log.d("INB", "defaultShowInfo: "+defaultShowInfo);
                // check live data
                if (app.appStationNowPlayingFeed != null &&
                        app.appStationNowPlayingFeed.getStationCode() != null &&
                        app.appStationNowPlayingFeed.getStationCode().equals(item.station.stationName)) {

                    // The feed counts as this station's only when its station code equals the
                    // row's stationName.
                    Log.d("INB", "onAir: "+app.appStationNowPlayingFeed.getOnAir());

                    // Episode image and title from the feed replace the station's defaults only
                    // when an episode image exists; an on-air item with a title but no image
                    // leaves both defaults in place.
                    if (app.appStationNowPlayingFeed.getOnAir() != null &&
                            app.appStationNowPlayingFeed.getOnAir().episodeImageUrl != null) {

                        Log.d("INB", "onAirImageUrl: "+app.appStationNowPlayingFeed.getOnAir().episodeImageUrl);
                        Log.d("INB", "onAirShowInfo: "+app.appStationNowPlayingFeed.getOnAir().episodeTitle);

                        // get show image and show info from live data
                        defaultShowImageUrl = app.appStationNowPlayingFeed.getOnAir().episodeImageUrl;
                        defaultShowInfo = app.appStationNowPlayingFeed.getOnAir().episodeTitle;
                    }

                }

                // Without a show image, the current station's hero image is loaded instead.
                if (defaultShowImageUrl != null) {
                    Log.d("INB", "showImageUrl: "+defaultShowImageUrl);
                    GlideApp.with(app).load(defaultShowImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgNowPlaying);
                } else {
                    GlideApp.with(app).load(app.currentStation.getHeroUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgNowPlaying);
                }
                String showInfo = defaultShowInfo;
                txtNowPlayingLine2.setText(showInfo);
                // Show info may take two lines, and the artist line is hidden because this case
                // has no artist.
                txtNowPlayingLine2.setMaxLines(2);
                txtNowPlayingLine3.setVisibility(View.GONE);
            }

        } else {
            // the station is not playing
            Log.d("OUTB", "StationView");
            // The feed may be null here, so it is checked before its station code is read for the
            // log.
            Log.d("OUTB", "StationCode: " + (app.appStationNowPlayingFeed != null ? app.appStationNowPlayingFeed.getStationCode() : null));
            Log.d("OUTB", "stationName: " + item.station.stationCode);

            // get live data
            if (app.appStationNowPlayingFeed != null &&
                    app.appStationNowPlayingFeed.getStationCode() != null &&
                    app.appStationNowPlayingFeed.getStationCode().equals(item.station.stationName)) {

                NowPlayingItem nowPlaying = app.appStationNowPlayingFeed.getItem();
                OnAirItem onAir = app.appStationNowPlayingFeed.getOnAir();

                Log.d("OUTB", "nowPlaying: " + nowPlaying);
                imgSpeaker.setVisibility(View.GONE);

                // Track data in the feed wins over on-air show data, which in turn wins over the
                // station's own image and strapline.
                if (nowPlaying != null && nowPlaying.hasTrackInfo()) {
                    // get track info from live data

                    // set now playing image/track
                    GlideApp.with(app).load(nowPlaying.eventImageUrlSmall)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgNowPlaying);
                    txtNowPlayingLine2.setText(nowPlaying.eventSongTitle);
                    txtNowPlayingLine2.setMaxLines(1);
                    txtNowPlayingLine3.setText(nowPlaying.eventSongArtist);
                    txtNowPlayingLine3.setVisibility(View.VISIBLE);
                } else {
                    if (onAir != null && onAir.hasShowInfo()) {
                        // get show info from live data

                        String episodeImageUrl = onAir.episodeImageUrl;

                        if (episodeImageUrl != null) {
                            GlideApp.with(app).load(episodeImageUrl)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(imgNowPlaying);
                        } else {
                            // With show info but no episode image, the station hero image is
                            // tried; when that is also null, no load is started.
                            String startUrl = app.getStationHeroUrl(item.station.stationCode);
                            if (startUrl != null) {
                                GlideApp.with(app).load(startUrl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgNowPlaying);
                            }
                        }

                        txtNowPlayingLine2.setText(onAir.episodeTitle);
                        txtNowPlayingLine2.setMaxLines(2);
                        txtNowPlayingLine3.setVisibility(View.GONE);

                    } else {
                        // fall back to the station's own image and strapline

                        String startUrl = item.station.getNowPlayingSmallImageUrl();

                        // The station's small now-playing image is preferred, then its hero image.
                        if (startUrl != null) {
                            GlideApp.with(app).load(startUrl)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(imgNowPlaying);
                        } else {
                            startUrl = app.getStationHeroUrl(item.station.stationCode);
                            if (startUrl != null) {
                                GlideApp.with(app).load(startUrl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgNowPlaying);
                            }
                        }

                        // With neither track nor show data in the feed, this falls back only to
                        // the strapline, not to the station's own track or show info as the
                        // no-feed branch below does.
                        txtNowPlayingLine2.setText(item.station.stationStrapline);
                        txtNowPlayingLine2.setMaxLines(2);
                        txtNowPlayingLine3.setVisibility(View.GONE);

                    }
                }


            } else {
                // fall back to the station's own image and metadata

                String startUrl = item.station.getNowPlayingSmallImageUrl();

                if (startUrl != null) {
                    GlideApp.with(app).load(startUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgNowPlaying);
                } else {
                    startUrl = app.getStationHeroUrl(item.station.stationCode);
                    if (startUrl != null) {
                        GlideApp.with(app).load(startUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(imgNowPlaying);
                    }
                }

                // hide speaker
                imgSpeaker.setVisibility(View.GONE);

                // set track info or default station strapline
                if (item.station.hasTrackInfo() && item.station.isTrackValid()) {
                    // Station track data is used only when it is both present and valid, then show
                    // info under the same rule, then the strapline; for example, a station with a
                    // valid show but no track gets its show info on up to two lines.
                    txtNowPlayingLine2.setText(item.station.getTrack());
                    txtNowPlayingLine2.setMaxLines(1);
                    txtNowPlayingLine3.setText(item.station.getArtist());
                    txtNowPlayingLine3.setVisibility(View.VISIBLE);
                } else if (item.station.hasShow() && item.station.isShowValid()) {
                    txtNowPlayingLine2.setText(item.station.getShowInfo());
                    txtNowPlayingLine2.setMaxLines(2);
                    txtNowPlayingLine3.setVisibility(View.GONE);
                } else {
                    txtNowPlayingLine2.setText(item.station.stationStrapline);
                    txtNowPlayingLine2.setMaxLines(2);
                    txtNowPlayingLine3.setVisibility(View.GONE);
                }


            }


        }

        // set callback
        lytRow.setOnClickListener(clcikListener);
        // this is needed to give the button haptic feedback
        lytRow.setHapticFeedbackEnabled(true);
        // The row and the more button both carry the station, not the PageItem, as their tag.
        lytRow.setTag(item.station);

        // set more button callback
        btnMore.setOnClickListener(moreClickListener);
        // The more button's label comes from a fixed language key and does not depend on the
        // station.
        btnMore.setContentDescription(app.getLanguageString("access_now_playing_more_button"));
        btnMore.setTag(item.station);


        // set accessibility
        String key = "access_home_station_button";
        // The label template with track and artist placeholders is chosen only when the station
        // itself has track info, regardless of which data the row displays.
        if (item.station.hasTrackInfo()) {
            key = "access_home_station_with_track_button";
        }
        String baseAccess = app.getLanguageString(key, "access_suffix_button");
        String access = baseAccess;
        if (item.station.hasTrackInfo()) {
            // String.replace throws NullPointerException for a null replacement, so a missing
            // track or artist ends the replacing early without failing the bind.
            try {
                access = access.replace("#TRACK#", item.station.getTrack());
                access = access.replace("#ARTIST#", item.station.getArtist());
            } catch (Exception ex) {
                // keep whatever could be replaced
            }
        }
        // The #STATION# placeholder is filled after the track ones, and the result labels the
        // row's button area.
        access = access.replace("#STATION#", item.station.stationName);
        lytButton.setContentDescription(access);

    }

}
