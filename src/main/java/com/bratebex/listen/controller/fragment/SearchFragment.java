/*
 * Shows the search screen: a search field in the options menu and a pager with one result list per
 * search type (All, Stations, Podcasts and, when enabled, Shows). A valid submitted query goes to
 * the SearchPageManager singleton, which the result pages share. Clearing the field or destroying
 * the view clears that manager. Users cannot swipe the pager; pages change through the tabs or
 * switchPage, and every page change restyles the tabs so the current one stands out. A static
 * instance lets other code reach the fragment while its view exists.
 */
package com.bratebex.listen.controller.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.R;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.view.TypefaceManager;

public class SearchFragment extends ListenFragment {
    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * These indices must match the positions in createFragment and getTabView.
     */
    private static final int ALL_PAGE_IDX = 0;
    private static final int STATIONS_PAGE_IDX = 1;
    private static final int PODCASTS_PAGE_IDX = 2;
    private static final int SHOWS_PAGE_IDX = 3;

    /**
     * Page counts with and without the Shows tab. numPages starts at 4 and is set in onViewCreated
     * before the tabs are attached, and getItemCount reads it each time it is called.
     */
    private static final int NUM_PAGES = 4;
    private static final int NUM_PAGES_NO_SHOWS = 3;

    private int numPages = NUM_PAGES;

    /**
     * Set in onCreateView and cleared in onDestroyView, so getInstance returns null whenever this
     * fragment has no view.
     */
    private static SearchFragment instance = null;

    private SearchPagerAdapter pagerAdapter;
    private ViewPager2 pgrSearch;

    private SearchView searchView = null;
    /**
     * Last query that passed the checks. It is written back into the field when the menu is
     * prepared again, and set to null when the field is emptied.
     */
    private String currentQuery = null;

    public SearchFragment() {}

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        rootView.setBackgroundColor(app.getAppBackgroundColor());

        pgrSearch = rootView.findViewById(R.id.pgrSearch);
        pagerAdapter = new SearchPagerAdapter(getActivity());
        pgrSearch.setAdapter(pagerAdapter);
        pgrSearch.registerOnPageChangeCallback(onPageChangeCallback);
        // Swiping is off, so pages change only by tapping a tab or through switchPage.
        pgrSearch.setUserInputEnabled(false);

        // Needed so onPrepareOptionsMenu runs and the search field gets set up.
        setHasOptionsMenu(true);

        instance = this;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated()");

        // With Shows disabled there are 3 pages (0 to 2), so the Shows list is never created.
        boolean showsEnabled = SearchPageManager.getInstance().isEnabledShows();
        if (showsEnabled) {
            numPages = NUM_PAGES;
        } else {
            numPages = NUM_PAGES_NO_SHOWS;
        }
        Log.d(TAG, "numPages: " + numPages);

        final TabLayout tabLayout = view.findViewById(R.id.lytTab);
        // The tab setup callback does nothing because the labels come from the custom views set
        // below.
        new TabLayoutMediator(tabLayout, pgrSearch, (tab, position) -> {
        }).attach();

        // attach makes one tab per adapter item, so this loop gives each of the numPages tabs its
        // label view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu()");
        // The menu item is expanded and the view set to not iconified, so the field is open as
        // soon as the screen shows. If the menu has no menSearchView item, nothing is set up.
        MenuItem item = menu.findItem(R.id.menSearchView);
        if (item != null) {
            item.expandActionView();
            searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.setIconified(false);
                searchView.setOnQueryTextListener(queryListener);
                searchView.setQueryHint(app.getLanguageString("search_hint"));
                if (currentQuery != null) {
                    // false puts the text back without submitting it, so no new search starts.
                    searchView.setQuery(currentQuery, false);
                }
                // Removes the width limit so the field can take the whole bar.
                searchView.setMaxWidth(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        if (searchView != null) {
            searchView.clearFocus();
        }
        // Clears the shared results so the next search screen starts empty, then drops the static
        // reference.
        SearchPageManager.getInstance().clear();
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Takes focus off the field when the screen is paused.
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onPause();
    }

    /**
     * Moves the pager to a type's page. The SHOWS index, 3, exists only when Shows is enabled and
     * numPages is 4.
     */
    public void switchPage(SearchType type) {
        switch (type) {
            case ALL:
                pgrSearch.setCurrentItem(ALL_PAGE_IDX);
                break;
            case STATIONS:
                pgrSearch.setCurrentItem(STATIONS_PAGE_IDX);
                break;
            case PODCASTS:
                pgrSearch.setCurrentItem(PODCASTS_PAGE_IDX);
                break;
            case SHOWS:
                pgrSearch.setCurrentItem(SHOWS_PAGE_IDX);
                break;
        }
    }

    /**
     * Restyles every tab. A failure is only printed, so a styling problem never stops a page
     * change.
     */
    private void updateTabs() {
        TabLayout tabLayout = rootView.findViewById(R.id.lytTab);
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                updateTab(tabLayout.getTabAt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTab(TabLayout.Tab tab) {
        try {
            TextView tabText = ((TextView) tab.getCustomView());
            // The tab at the pager's current position gets the semi-bold font and selected color;
            // all others get the regular font and unselected color.
            if (tab.getPosition() == pgrSearch.getCurrentItem()) {
                tabText.setTypeface(TypefaceManager.getTypeface("Montserrat-SemiBold.ttf"), Typeface.NORMAL);
                tabText.setTextColor(getResources().getColor(R.color.my_list_tab_selected_text));
            } else {
                tabText.setTypeface(TypefaceManager.getTypeface("Montserrat-Regular.ttf"), Typeface.NORMAL);
                tabText.setTextColor(getResources().getColor(R.color.my_list_tab_unselected_text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "onQueryTextSubmit()");
            Log.d(TAG, "query: " + query);

            // The network check comes first, so while offline only the error toast shows, whatever
            // the length. When online, "a" (1 char) gets the too-short toast, "ab" is searched,
            // and anything over 100 chars gets the too-long toast. Rejected queries keep
            // currentQuery as it was.
            if (Utils.isNetworkConnected(getContext())) {
                if (query.length() < 2) {
                    Toast.makeText(getActivity(), app.getLanguageString("search_query_short"), Toast.LENGTH_LONG).show();
                } else if (query.length() > 100) {
                    Toast.makeText(getActivity(), app.getLanguageString("search_query_long"), Toast.LENGTH_LONG).show();
                } else {
                    searchView.clearFocus();
                    SearchPageManager.getInstance().search(query);
                    currentQuery = query;
                }
            } else {
                Toast.makeText(getActivity(), app.getLanguageString("search_error"), Toast.LENGTH_LONG).show();
            }

            // Returning true tells SearchView the submit was handled here.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Only an emptied field matters here: typing does not search, but clearing the text
            // drops the results and the saved query. Returning false lets SearchView go on with
            // its default handling.
            if (newText == null || newText.length() == 0) {
                SearchPageManager.getInstance().clear();
                currentQuery = null;
            }

            return false;
        }
    };

    /**
     * Restyles the tabs on every page change, from tabs or switchPage.
     */
    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            updateTabs();
        }
    };

    /**
     * The adapter is built on the activity, and each page is a SearchListFragment for one
     * SearchType.
     */
    private class SearchPagerAdapter extends FragmentStateAdapter {

        public SearchPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case ALL_PAGE_IDX:
                    return SearchListFragment.newInstance(SearchType.ALL);
                case STATIONS_PAGE_IDX:
                    return SearchListFragment.newInstance(SearchType.STATIONS);
                case PODCASTS_PAGE_IDX:
                    return SearchListFragment.newInstance(SearchType.PODCASTS);
                case SHOWS_PAGE_IDX:
                    return SearchListFragment.newInstance(SearchType.SHOWS);
                default:
                    // Reached only for positions outside 0 to 3, which getItemCount never allows.
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return numPages;
        }

        /**
         * Builds a tab's label view from tab_my_list, filled with that page's language string.
         */
        public View getTabView(int position) {
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.tab_my_list, null);
            TextView tabText = tab.findViewById(R.id.txtTab);
            String title;
            switch (position) {
                case 0:
                    title = app.getLanguageString("search_all");
                    // Short All titles get two spaces on each side to widen the tab; for example,
                    // "All" (3 chars) becomes "  All  ", while a 6-char title stays as it is.
                    if (title.length() < 6) {
                        title = "  " + title + "  ";
                    }
                    tabText.setText(title);
                    break;
                case 1:
                    tabText.setText(app.getLanguageString("search_stations"));
                    break;
                case 2:
                    tabText.setText(app.getLanguageString("search_podcasts"));
                    break;
                case 3:
                    tabText.setText(app.getLanguageString("search_shows"));
                    break;
            }
            return tab;
        }
    }

}
