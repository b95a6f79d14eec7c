/*
 * Renders a flat list of PageItems that mixes section titles and station cards. Each item's type
 * value is also its view type, so onCreateViewHolder and onBindViewHolder pick matching holders.
 * The item list is the caller's own ArrayList, kept by reference, so any change to it needs the
 * usual notify call from the caller. A station card shows the station logo, a now-playing image,
 * the station name and track text, and a speaker icon only while that station is the one currently
 * streaming. It also gets a spoken description built from language templates and a single click
 * listener that receives the station through the view tag.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.player.StreamingApplication;

import java.util.ArrayList;

public class MoreStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the constructor received; getItemCount and binding read it directly.
     */
    private ArrayList<PageItem> items;

    private ListenMainApplication app;

    private View.OnClickListener stationButtonListener;

    /**
     * Set before binding; rows bound earlier keep whatever listener was present then.
     */
    public void setStationButtonListener(View.OnClickListener stationButtonListener) {
        this.stationButtonListener = stationButtonListener;
    }

    public MoreStationsAdapter(ArrayList<PageItem> items) {
        this.items = items;

        app = ListenMainApplication.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the PageItemType value returned by getItemViewType, so TITLE gets a title
        // row and STATION a station card.
        if (viewType == PageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_stations_title, parent, false);
            return new TitleViewHolder(v);
        }

        if (viewType == PageItemType.STATION.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_stations_station, parent, false);
            return new StationViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);
        // The casts rely on onCreateViewHolder having built the holder for this same type; other
        // types bind nothing.
        switch (item.type) {
            case TITLE:
                setTitle((TitleViewHolder) holder, item);
                break;
            case STATION:
                setStation((StationViewHolder) holder, item);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        PageItem item = items.get(position);
        return item.type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setTitle(final TitleViewHolder holder, PageItem item) {
        holder.txtTitle.setText(item.title);
    }

    private void setStation(final StationViewHolder holder, PageItem item) {
        // The logo URL is built by the application from the station code, not read from the item.
        GlideApp.with(app).load(app.getStationListenBarLogoUrl(item.station.stationCode)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgStation);

        String icon = item.station.getNowPlayingSmallImageUrl();
        // A null now-playing URL starts no load, so imgNowPlaying is left as it is.
        if (icon != null) {
            GlideApp.with(app).load(icon).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgNowPlaying);
        }

        // The speaker shows only when this card's station code equals the current station's id and
        // the player state is PLAYING; every other case hides it, including a recycled card that
        // showed it before.
        if (app.currentStation != null && app.currentStation.getId().equals(item.station.stationCode)) {
            if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING) {
                holder.imgSpeaker.setVisibility(View.VISIBLE);
            } else {
                holder.imgSpeaker.setVisibility(View.GONE);
            }
        } else {
            holder.imgSpeaker.setVisibility(View.GONE);
        }

        holder.txtNowPlayingLine1.setText(item.station.getName());
        holder.txtNowPlayingLine2.setText(item.station.getTrackOrShowInfo());
        // Selecting the TextView is what lets a marquee ellipsize scroll, if the layout sets one.
        holder.txtNowPlayingLine2.setSelected(true);

        holder.lytButton.setOnClickListener(stationButtonListener);
        holder.lytButton.setHapticFeedbackEnabled(true);
        // The tag is the station itself, so the click listener reads the station from the clicked
        // view.
        holder.lytButton.setTag(item.station);

        // ACCESS
        String accessibilityStationTextTemplate = app.getLanguageString("access_home_station_button", "access_suffix_button");
        // The plain station template is the default; it is replaced by the track template only
        // when the station reports track info.
        String accessibilityStationText = accessibilityStationTextTemplate;
        if (item.station.hasTrackInfo()) {
            accessibilityStationTextTemplate = app.getLanguageString("access_home_station_with_track_button", "access_suffix_button");
            // For example, a template with #TRACK# and #ARTIST# receives getTrack() and
            // getArtist(); #STATION# is filled in on the next step for both templates.
            accessibilityStationText = accessibilityStationTextTemplate.replace("#TRACK#", item.station.getTrack()).replace("#ARTIST#", item.station.getArtist());
        }
        // stationName is used here, while the visible first line uses getName().
        accessibilityStationText = accessibilityStationText.replace("#STATION#", item.station.stationName);
        holder.lytButton.setContentDescription(accessibilityStationText);
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytRow;

        TextView txtTitle;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            // The row's root view must be a RelativeLayout, or this cast fails.
            lytRow = (RelativeLayout) itemView;

            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

    public static class StationViewHolder extends RecyclerView.ViewHolder {
        CardView lytRow;
        FrameLayout lytButton;

        ImageView imgNowPlaying;
        ImageView imgStation;
        ImageView imgSpeaker;

        TextView txtNowPlayingLine1;
        TextView txtNowPlayingLine2;

        public StationViewHolder(@NonNull View itemView) {
            super(itemView);

            // The card's root view must be a CardView; lytButton is the clickable child that takes
            // the listener, tag and description.
            lytRow = (CardView) itemView;

            imgNowPlaying = itemView.findViewById(R.id.imgNowPlaying);
            imgStation = itemView.findViewById(R.id.imgStation);
            imgSpeaker = itemView.findViewById(R.id.imgSpeaker);

            txtNowPlayingLine1 = itemView.findViewById(R.id.txtNowPlayingLine1);
            txtNowPlayingLine2 = itemView.findViewById(R.id.txtNowPlayingLine2);

            lytButton = itemView.findViewById(R.id.lytButton);
        }
    }
}
