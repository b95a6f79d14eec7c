package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.controller.adapter.ShowAdapter;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PodcastsPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.AnalyticsManager;

import java.util.Observable;
import java.util.Observer;

/**
 * The podcasts tab of the aggregator app: featured podcasts, podcasts by category and video on
 * demand (PodcastsPageManager); one or two podcasts of a category sit side by side.
 */
public class PodcastsFragment extends ListenFragment implements Observer {

    private static final int MAX_GRID_SPAN = 2;

    protected static PodcastsFragment instance;

    private RecyclerView recItems;
    private ShowAdapter showAdapter;
    private final PodcastsPageManager podcastsPageManager = new PodcastsPageManager();

    public static PodcastsFragment newInstance() {
        PodcastsFragment fragment = new PodcastsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static PodcastsFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_podcasts, container, false);

        recItems = rootView.findViewById(R.id.recItems);
        podcastsPageManager.updateItems(app.showsFeed.podcast);
        showAdapter = new ShowAdapter(podcastsPageManager.getItems());
        showAdapter.setShowButtonListener(onShowButtonListener);
        showAdapter.setVideoEventButtonListener(onVideoEventButtonListener);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), MAX_GRID_SPAN);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int column = showAdapter.getItemColumn(position);
                return column == PageItem.COLUMN_LEFT || column == PageItem.COLUMN_RIGHT ? 1 : MAX_GRID_SPAN;
            }
        });
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(showAdapter);

        instance = this;
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        app.showsFeed.deleteObserver(this);
        VideoManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;
        app.showsFeed.deleteObserver(this);
        app.showsFeed.addObserver(this);
        VideoManager.getInstance().deleteObserver(this);
        VideoManager.getInstance().addObserver(this);
        refresh();
        AnalyticsManager.getInstance().sendPageView("/podcasts/");
    }

    @Override
    public void update(Observable observable, Object data) {
        refresh();
    }

    private void refresh() {
        if (recItems == null) return;
        recItems.post(new Runnable() {
            @Override
            public void run() {
                podcastsPageManager.updateItems(app.showsFeed.podcast);
                showAdapter.notifyDataSetChanged();
            }
        });
    }

    public void scrollToTop() {
        scrollToTop(recItems);
    }

    private final View.OnClickListener onShowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageItem pageItem = (PageItem) v.getTag();
            if (pageItem.show.isAdultsOnly() && !app.settings.contains("AgeOver18")) {
                Intent intent = new Intent(getActivity(), AgeGateActivity.class);
                intent.putExtra("showName", pageItem.show.title);
                startActivityForResult(intent, 1239);
                return;
            }
            AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
            audiblesFragment.setAnimEnabled(false);
            audiblesFragment.setShow(pageItem.show);
            addFragmentOnTopWithFade(audiblesFragment, false);
        }
    };

    private final View.OnClickListener onVideoEventButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), VideoEventActivity.class);
            intent.putExtra("videoEventItem", (VideoEventItem) v.getTag());
            startActivity(intent);
        }
    };
}
