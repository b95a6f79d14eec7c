package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.controller.adapter.ShowAdapter;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.view.GridSpacingItemDecoration;

import java.util.Observable;
import java.util.Observer;

/**
 * The shows tab: the app's highlighted shows and its shows A-Z in a two-column grid, from the
 * shows feed.
 */
public class ShowsFragment extends ListenFragment implements Observer {

    private static final int MAX_GRID_SPAN = 2;
    private static final int SHOW_AZ_GRID_SPAN = 1;

    protected static ShowsFragment instance;

    private SwipeRefreshLayout swpItems;
    private RecyclerView recItems;
    private ShowAdapter showAdapter;
    private final ShowPageManager showPageManager = new ShowPageManager();

    public static ShowsFragment newInstance() {
        ShowsFragment fragment = new ShowsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static ShowsFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shows, container, false);

        swpItems = rootView.findViewById(R.id.swpItems);
        swpItems.setEnabled(false);
        if (!app.showsFeed.hasShows()) {
            swpItems.post(new Runnable() {
                @Override
                public void run() {
                    swpItems.setRefreshing(true);
                }
            });
        }

        recItems = rootView.findViewById(R.id.recItems);
        showPageManager.updateItems(app.showsFeed.getShows(), app.showsFeed.getHighlightedShows());
        showAdapter = new ShowAdapter(showPageManager.getItems());
        showAdapter.setShowButtonListener(onShowButtonListener);
        showAdapter.setSignInButtonListener(onSignInButtonListener);
        showAdapter.setVideoEventButtonListener(onVideoEventButtonListener);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), MAX_GRID_SPAN);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return PageItemType.fromInt(showAdapter.getItemViewType(position)) == PageItemType.SHOW ? SHOW_AZ_GRID_SPAN : MAX_GRID_SPAN;
            }
        });
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.addItemDecoration(new GridSpacingItemDecoration(MAX_GRID_SPAN, (int) getResources().getDimension(R.dimen.large_size), true));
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // BrandShowsFragment keeps its own list and feed
        if (showAdapter == null || !getUserVisibleHint()) return;
        app.showsFeed.deleteObserver(this);
        app.showsFeed.addObserver(this);
        if (isLoggedInStateChangedSincePause() || app.showsFeed.hasShows()) refresh();
        AnalyticsManager.getInstance().sendPageView("/shows/");
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == app.showsFeed) refresh();
    }

    private void refresh() {
        if (recItems == null) return;
        recItems.post(new Runnable() {
            @Override
            public void run() {
                swpItems.setRefreshing(false);
                showPageManager.updateItems(app.showsFeed.getShows(), app.showsFeed.getHighlightedShows());
                showAdapter.notifyDataSetChanged();
            }
        });
    }

    public void scrollToTop() {
        scrollToTop(recItems);
    }

    protected View.OnClickListener onShowButtonListener = new View.OnClickListener() {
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
            audiblesFragment.setShow(pageItem.show);
            View imgShowBack = ((View) v.getParent()).findViewById(R.id.imgShowBack);
            if (imgShowBack instanceof ImageView) {
                addFragmentOnTopShow(audiblesFragment, (ImageView) imgShowBack);
            } else {
                audiblesFragment.setAnimEnabled(false);
                addFragmentOnTopWithFade(audiblesFragment, false);
            }
        }
    };

    protected View.OnClickListener onVideoEventButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), VideoEventActivity.class);
            intent.putExtra("videoEventItem", (VideoEventItem) v.getTag());
            startActivity(intent);
        }
    };

    protected View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent iLogin = new Intent(getActivity(), LoginActivity.class);
            iLogin.putExtra("fromSettings", true);
            startActivityForResult(iLogin, 1234);
        }
    };
}
