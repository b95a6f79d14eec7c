/*
 * Adapts the main activity's tab navigation: positions 0 to 3 map to the home, stations, podcasts
 * and my list fragments, and any other position to settings. switchPage replaces the root fragment
 * and reports the page to analytics and accessibility when the tab changes. Selecting the current
 * tab again first pops nested fragments and, once at the root, scrolls that fragment to the top.
 * initNavBar relabels the shows tab as podcasts and hides two tabs when the shows feed has no
 * shows.
 */
package com.bratebex.listen.controller.activity;

import android.view.View;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.HomeAggregatorFragment;
import com.bratebex.listen.controller.fragment.MyListFragment;
import com.bratebex.listen.controller.fragment.PodcastsFragment;
import com.bratebex.listen.controller.fragment.SettingsFragment;
import com.bratebex.listen.controller.fragment.StationsFragment;
import com.bratebex.listen.utils.AnalyticsManager;

public class MainAggregatorActivity extends MainActivity
{

    /* Navbar */
    @Override
	protected void initNavBar() {
        // The base setup runs first, then the shows tab text and accessibility description are
        // replaced.
        super.initNavBar();

        txtMenuShows.setText(listenApp.getLanguageString("main_navbar_podcasts"));
        txtMenuShows.setContentDescription(listenApp.getLanguageString("access_podcasts_tab","access_suffix_tab"));

        // With no shows, the later and shows items are removed and the weight sum lowered to 3 so
        // the remaining items share the bar's width.
        if (!listenApp.showsFeed.hasShows()) {
            navMenu.findViewById(R.id.lytMenuLater).setVisibility(View.GONE);
            navMenu.findViewById(R.id.lytMenuShows).setVisibility(View.GONE);
            navMenu.setWeightSum(3);
        }

    }

	/* Fragments */
    @Override
    public void switchPage(int pos, boolean changeTab) {
        // Any exception is swallowed, so a failed switch leaves the screen as it was and skips
        // updateToolbarParent.
        try {
            if (currentPage != pos) {
                // Moving to a lower index counts as going back, e.g. from 3 to 1, and this
                // direction is passed to setFragmentRoot.
                boolean back = currentPage > pos;
                int lastPage = currentPage;
                currentPage = pos;
                // Only switches made through a tab are recorded in tabBackStack.
                if (changeTab) {
                    tabBackStack.add(Integer.valueOf(pos));
                }
                tint();
                if (pos == 0) {
                    setFragmentRoot(HomeAggregatorFragment.newInstance(), pos, back);
                    AnalyticsManager.getInstance().sendEvent("menu", "tab", "home", 0L);
                    AnalyticsManager.getInstance().sendPageView("/home/");
                    listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_home_page"));
                } else if (pos == 1) {
                    setFragmentRoot(StationsFragment.newInstance(), pos, back);
                    AnalyticsManager.getInstance().sendEvent("menu", "tab", "stations", 0L);
                    AnalyticsManager.getInstance().sendPageView("/stations/");
                    listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_shows_page"));
                } else if (pos == 2) {
                    setFragmentRoot(PodcastsFragment.newInstance(), pos, back);
                    AnalyticsManager.getInstance().sendEvent("menu", "tab", "podcasts", 0L);
                    AnalyticsManager.getInstance().sendPageView("/podcast/");
                    listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_podcasts_page"));
                } else if (pos == 3) {
                    setFragmentRoot(MyListFragment.newInstance(), pos, back);
                    AnalyticsManager.getInstance().sendEvent("menu", "tab", "later", 0L);
                    AnalyticsManager.getInstance().sendPageView("/queue/");
                    listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_my_list_page"));
                } else {
                    setFragmentRoot(SettingsFragment.newInstance(), pos, back);
                    AnalyticsManager.getInstance().sendEvent("menu", "tab", "settings", 0L);
                    AnalyticsManager.getInstance().sendPageView("/settings/");
                    listenApp.sendAccessibilityEvent(listenApp.getLanguageString("access_settings_page"));
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // Pops until one entry remains, so the current tab returns to its root fragment.
                while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            } else {
                scrollToTop(pos);
            }
            updateToolbarParent(1);
        } catch (Exception e) {}
    }

    @Override
    public void scrollToTop(int currentFragment)
    {
        // Uses the same index mapping as switchPage and reaches each fragment through its static
        // getInstance.
        if (currentFragment == 0) {
            HomeAggregatorFragment.getInstance().scrollToTop();
        }
        else if (currentFragment == 1) {
            StationsFragment.getInstance().scrollToTop();
        }
        else if (currentFragment == 2) {
            PodcastsFragment.getInstance().scrollToTop();
        }
        else if (currentFragment == 3) {
            MyListFragment.getInstance().scrollToTop();
        }
        else {
            SettingsFragment.getInstance().scrollToTop();
        }
    }

}
