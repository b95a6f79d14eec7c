package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.adapter.MyListAdapter;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.MyListPageManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The bookmarks page of My List: the signed-in user's bookmarked episodes (MyListPageManager over
 * BookmarkManager), played from where they were left; signed-out users get a sign-in panel.
 */
public class BookmarksFragment extends ListenFragment implements Observer {

    protected RecyclerView recItems;
    protected MyListAdapter adapter;
    protected final MyListPageManager pageManager = new MyListPageManager();
    private View lytEmpty;
    private View lytLogin;

    protected int getLayoutId() {
        return R.layout.fragment_bookmarks;
    }

    protected boolean isBookmarks() {
        return true;
    }

    protected ArrayList<AudibleOnDemandItem> getAudibles() {
        return BookmarkManager.getInstance().getBookmarkAudibles();
    }

    protected void addManagerObserver() {
        BookmarkManager.getInstance().addObserver(this);
    }

    protected void deleteManagerObserver() {
        BookmarkManager.getInstance().deleteObserver(this);
    }

    protected String getEmptyText() {
        return app.getLanguageString("my_list_bookmarks_empty_info1");
    }

    protected String getLoginText() {
        return app.getLanguageString("bookmarks_login");
    }

    protected String getLoginButtonText() {
        return app.getLanguageString("bookmarks_login_button");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        lytEmpty = rootView.findViewById(R.id.lytEmpty);
        if (lytEmpty != null) {
            ((TextView) lytEmpty.findViewById(R.id.txtEmpty)).setText(getEmptyText());
            View btnEmpty = lytEmpty.findViewById(R.id.btnEmpty);
            if (btnEmpty != null) btnEmpty.setVisibility(View.GONE);
        }
        lytLogin = rootView.findViewById(R.id.lytLogin);
        if (lytLogin != null) {
            ((TextView) lytLogin.findViewById(R.id.txtLogin)).setText(getLoginText());
            ((TextView) lytLogin.findViewById(R.id.txtTitle)).setText(getLoginButtonText());
            lytLogin.findViewById(R.id.lytButton).setOnClickListener(onLoginButtonListener);
        }

        recItems = rootView.findViewById(R.id.recItems);
        adapter = new MyListAdapter();
        adapter.setBookmarks(isBookmarks());
        adapter.setPlayButtonListener(onPlayButtonListener);
        adapter.setAudibleButtonListener(onOptionsButtonListener);
        adapter.setOptionsButtonListener(onOptionsButtonListener);
        recItems.setLayoutManager(new LinearLayoutManager(app));
        recItems.setAdapter(adapter);
        refresh();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        deleteManagerObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        deleteManagerObserver();
        addManagerObserver();
        refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (recItems != null) {
            recItems.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    protected void refresh() {
        if (adapter == null) return;
        boolean loggedIn = app.isUserLoggedIn();
        ArrayList<AudibleOnDemandItem> audibles = loggedIn ? getAudibles() : new ArrayList<AudibleOnDemandItem>();
        if (audibles == null) audibles = new ArrayList<>();
        adapter.submitList(pageManager.getItems(audibles, false));
        if (lytLogin != null) lytLogin.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        if (lytEmpty != null) lytEmpty.setVisibility(loggedIn && audibles.isEmpty() ? View.VISIBLE : View.GONE);
        recItems.setVisibility(audibles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void scrollToTop() {
        scrollToTop(recItems);
    }

    private final View.OnClickListener onLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            startActivityForResult(intent, 1234);
        }
    };

    protected final View.OnClickListener onPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();
            if (!app.isUserPremium() && onDemandItem.isPremiumOnly) {
                showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
            } else if (!onDemandItem.isExpired()) {
                if (app.isPlaying()) app.stopStreaming();
                if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying()) {
                    app.pauseResumeOnDemand();
                } else {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    AnalyticsManager.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);
                    app.stopOnDemand();
                    app.playlist.clear();
                    app.playlist.add(onDemandItem);
                    app.playlistIdx = 0;
                    updateNowPlaying();
                    app.initOnDemand(app.playlist, 0, false);
                    // resume 15 s before the saved position, from the start when that is near either end
                    int position = 0;
                    OnDemandInfo info = app.getOnDemandInfo(onDemandItem.id);
                    if (info != null && info.position > 15000 && info.position <= info.duration - 15000) {
                        position = info.position - 15000;
                    }
                    app.startOnDemand(position);
                }
            }
        }
    };

    protected final View.OnClickListener onOptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AudibleOnDemandItem item = (AudibleOnDemandItem) v.getTag();
            EpisodePreviewDialogFragment dialogFragment = EpisodePreviewDialogFragment.newInstance();
            dialogFragment.setEpisode(item);
            dialogFragment.setShow(app.showsFeed.getShowItemByName(item.getShow()));
            dialogFragment.setOnPlayClickListener(onPlayButtonListener);
            dialogFragment.show(getChildFragmentManager(), "EpisodePreviewDialog");
        }
    };
}
