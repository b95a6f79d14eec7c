package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.R;
import com.bratebex.listen.utils.AnalyticsManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The My List tab: a pager over the user's bookmarks, the episodes to continue and the shows they
 * subscribe to.
 */
public class MyListFragment extends ListenFragment {

    private static final int BOOKMARKS_PAGE_IDX = 0;
    private static final int CONTINUE_LISTENING_PAGE_IDX = 1;
    private static final int SUBSCRIPTIONS_PAGE_IDX = 2;
    private static final int NUM_PAGES = 3;

    protected static MyListFragment instance;

    private ViewPager2 pgrMyList;

    public static MyListFragment newInstance() {
        MyListFragment fragment = new MyListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static MyListFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_list, container, false);

        pgrMyList = rootView.findViewById(R.id.pgrMyList);
        pgrMyList.setAdapter(new MyListPagerAdapter(this));

        TabLayout tlyTab = rootView.findViewById(R.id.lytTab);
        tlyTab.setTabTextColors(getResources().getColor(R.color.my_list_tab_unselected_text), getResources().getColor(R.color.my_list_tab_selected_text));
        new TabLayoutMediator(tlyTab, pgrMyList, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_my_list, null);
                ((TextView) tabView.findViewById(R.id.txtTab)).setText(getTabTitle(position));
                tab.setCustomView(tabView);
            }
        }).attach();

        instance = this;
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) AnalyticsManager.getInstance().sendPageView("/mylist/");
    }

    private String getTabTitle(int position) {
        switch (position) {
            case BOOKMARKS_PAGE_IDX:
                return app.getLanguageString("my_list_bookmarks");
            case CONTINUE_LISTENING_PAGE_IDX:
                return app.getLanguageString("my_list_continue_listening");
            default:
                return app.getLanguageString("show_subscriptions");
        }
    }

    /** Scrolls the page on show back to its top. */
    public void scrollToTop() {
        if (pgrMyList == null) return;
        Fragment page = getChildFragmentManager().findFragmentByTag("f" + pgrMyList.getCurrentItem());
        if (page instanceof BookmarksFragment) {
            ((BookmarksFragment) page).scrollToTop();
        } else if (page instanceof SubscriptionsFragment) {
            ((SubscriptionsFragment) page).scrollToTop();
        }
    }

    private static class MyListPagerAdapter extends FragmentStateAdapter {

        MyListPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case BOOKMARKS_PAGE_IDX:
                    return new BookmarksFragment();
                case CONTINUE_LISTENING_PAGE_IDX:
                    return new ContinueListeningFragment();
                default:
                    return new SubscriptionsFragment();
            }
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }
}
