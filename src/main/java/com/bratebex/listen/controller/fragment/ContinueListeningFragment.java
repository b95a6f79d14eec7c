package com.bratebex.listen.controller.fragment;

import com.bratebex.listen.R;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;

import java.util.ArrayList;

/**
 * The continue-listening page of My List: the episodes the signed-in user has started
 * (ListeningManager), shown and played as the bookmarks are.
 */
public class ContinueListeningFragment extends BookmarksFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_continue_listening;
    }

    @Override
    protected boolean isBookmarks() {
        return false;
    }

    @Override
    protected ArrayList<AudibleOnDemandItem> getAudibles() {
        return ListeningManager.getInstance().getAudibles();
    }

    @Override
    protected void addManagerObserver() {
        ListeningManager.getInstance().addObserver(this);
    }

    @Override
    protected void deleteManagerObserver() {
        ListeningManager.getInstance().deleteObserver(this);
    }

    @Override
    protected String getEmptyText() {
        return app.getLanguageString("my_list_continue_empty_info1");
    }

    @Override
    protected String getLoginText() {
        return app.getLanguageString("continue_listening_login");
    }

    @Override
    protected String getLoginButtonText() {
        return app.getLanguageString("continue_listening_login_button");
    }
}
