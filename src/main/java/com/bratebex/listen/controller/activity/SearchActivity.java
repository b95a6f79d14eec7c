/*
 * Hosts a search screen made of a toolbar SearchView and a ViewPager2 with three or four tab
 * pages, four only when SearchPageManager reports shows as enabled. Swiping is turned off, so
 * pages change only through the tabs. The tabs are attached by a TabLayoutMediator after the first
 * global layout and receive custom views from the adapter, and each page change restyles every tab
 * to mark the current one. A query submitted in the SearchView and a query from an ACTION_SEARCH
 * intent both go to search(), which logs it.
 */
package com.bratebex.listen.controller.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.BookmarksFragment;
import com.bratebex.listen.controller.fragment.ContinueListeningFragment;
import com.bratebex.listen.controller.fragment.SubscriptionsFragment;
import com.bratebex.listen.model.search.SearchPageManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renvolia.framework.view.TypefaceManager;

public class SearchActivity extends ListenActivity {
    private static final String TAG = "SearchActivity";

    /**
     * Page positions shared by createFragment and getTabView, so a page and its tab label stay
     * paired.
     */
    private static final int ALL_PAGE_IDX = 0;
    private static final int STATIONS_PAGE_IDX = 1;
    private static final int PODCASTS_PAGE_IDX = 2;
    private static final int SHOWS_PAGE_IDX = 3;

    private static final int NUM_PAGES = 4;
    /**
     * With three pages, only positions 0 to 2 exist, so the shows page is never created or
     * labelled.
     */
    private static final int NUM_PAGES_NO_SHOWS = 3;

    private ViewPager2 pgrSearch;

    private SearchPagerAdapter pagerAdapter;

    /**
     * Set in onCreate before the adapter is attached, because getItemCount reads it.
     */
    private int numPages = NUM_PAGES;

    /**
     * Stays null until onCreateOptionsMenu finds the action view; the query listener uses it.
     */
    private SearchView searchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbMain);
        // setSupportActionBar throws IllegalStateException if the window already provides its own
        // action bar, so this screen needs a theme without one.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title and subtitle are blanked to leave the toolbar to the SearchView, and the
            // Up arrow is handled in onOptionsItemSelected.
            actionBar.setTitle("");
            actionBar.setSubtitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // Must run before the adapter is set, since the page count is read from numPages.
        numPages = SearchPageManager.getInstance().isEnabledShows() ? NUM_PAGES : NUM_PAGES_NO_SHOWS;
        Log.d(TAG, "numPages: " + numPages);

        // Instantiate a ViewPager2 and a PagerAdapter.
        pgrSearch = (ViewPager2) findViewById(R.id.pgrSearch);
        pagerAdapter = new SearchPagerAdapter(this);
        pgrSearch.setAdapter(pagerAdapter);
        pgrSearch.registerOnPageChangeCallback(onPageChangeCallback);
        // Disables swiping, so only tab taps move between pages.
        pgrSearch.setUserInputEnabled(false);

        // Tab setup waits for the first layout pass, and the listener removes itself on its first
        // call, so the setup runs only once.
        final ViewTreeObserver viewTreeObserver = findViewById(R.id.root).getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findViewById(R.id.root).getViewTreeObserver().removeGlobalOnLayoutListener(this); // remove the listener

                final TabLayout tlyTab = findViewById(R.id.lytTab);
                tlyTab.setTabTextColors(SearchActivity.this.getResources().getColor(R.color.my_list_tab_unselected_text), SearchActivity.this.getResources().getColor(R.color.my_list_tab_selected_text));

                // The strategy is empty because each tab's label comes from a custom view set
                // after attach.
                final TabLayoutMediator tlm = new TabLayoutMediator(tlyTab, pgrSearch, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Nothing to do
                    }
                });
                // attach() creates one tab per adapter item, so the loop below runs numPages
                // times.
                tlm.attach();

                for (int i = 0, size = tlyTab.getTabCount(); i < size; i++) {
                    Tab tab = tlyTab.getTabAt(i);
                    tab.setCustomView(pagerAdapter.getTabView(i));
                }
            }
        });

        // Handles the launch intent here; onNewIntent covers intents delivered later to this same
        // instance.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent()");
        // Any other action is ignored, and a search intent without a query passes null on to
        // search().
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menSearch);
        if (searchMenuItem != null) {
            // Expanding the item and un-iconifying the SearchView opens the text field as soon as
            // the menu is built.
            searchMenuItem.expandActionView();
            searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                searchView.setIconified(false);
                searchView.setOnQueryTextListener(queryListener);
                searchView.setQueryHint(listenApp.getLanguageString("search_hint"));
            }
        }
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home id is the Up arrow enabled in onCreate, and it just closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates page fragments on demand by position, up to numPages of them.
     */
    private class SearchPagerAdapter extends FragmentStateAdapter {

        public SearchPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            // Positions map to fragments by the *_PAGE_IDX constants; SHOWS_PAGE_IDX gets an empty
            // Fragment, and any other position falls to default and returns null, which
            // FragmentStateAdapter cannot show.
            switch (position) {
                case ALL_PAGE_IDX:
                    fragment = new BookmarksFragment();
                    break;
                case STATIONS_PAGE_IDX:
                    fragment = new ContinueListeningFragment();
                    break;
                case PODCASTS_PAGE_IDX:
                    fragment = new SubscriptionsFragment();
                    break;
                case SHOWS_PAGE_IDX:
                    fragment = new Fragment();
                    break;
                default:
                    // invalid
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return numPages;
        }

        /**
         * Inflates a tab label with no parent; a position without a case keeps the layout's
         * default text.
         */
        public View getTabView(int pagePosition) {
            View tab = LayoutInflater.from(SearchActivity.this).inflate(R.layout.tab_my_list, null);

            TextView txtTab = (TextView) tab.findViewById(R.id.txtTab);

            switch (pagePosition) {
                case ALL_PAGE_IDX:
                    txtTab.setText(listenApp.getLanguageString("search_tab_all"));
                    break;
                case STATIONS_PAGE_IDX:
                    txtTab.setText(listenApp.getLanguageString("search_tab_stations"));
                    break;
                case PODCASTS_PAGE_IDX:
                    txtTab.setText(listenApp.getLanguageString("search_tab_podcasts"));
                    break;
                case SHOWS_PAGE_IDX:
                    txtTab.setText(listenApp.getLanguageString("search_tab_shows"));
                    break;
            }

            return tab;
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "onQueryTextSubmit()");
            Log.d(TAG, "query: " + query);
            // Takes focus off the field before searching; returning false leaves the SearchView's
            // default submit handling in place.
            searchView.clearFocus();
            search(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "onQueryTextChange()");
            Log.d(TAG, "newText: " + newText);
            // Text changes are only logged, and returning false leaves default handling to the
            // SearchView.
            return false;
        }
    };

    private void search(String query) {
        Log.d(TAG, "search()");
        Log.d(TAG, "query: " + query);
    }

    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Any page selection restyles all tabs, not only the old and new ones.
            super.onPageSelected(position);
            updateTabs();
        }
    };

    /**
     * Before the mediator attaches, the layout has no tabs and the loop does nothing; any
     * exception is printed and ignored so a styling failure cannot crash the screen.
     */
    private void updateTabs() {
        final TabLayout tlyTab = findViewById(R.id.lytTab);
        try {
            for (int i = 0, size = tlyTab.getTabCount(); i < size; i++) {
                Tab tab = tlyTab.getTabAt(i);
                updateTab(tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTab(final Tab tab) {
        try {
            TextView txtTab = (TextView) tab.getCustomView();
            // The tab at the pager's current position gets the semibold font and the selected
            // colour, and every other tab gets the regular font and the unselected colour.
            if (tab.getPosition() == pgrSearch.getCurrentItem()) {
                txtTab.setTypeface(TypefaceManager.getTypeface("Montserrat-SemiBold.ttf"), Typeface.NORMAL);
                txtTab.setTextColor(SearchActivity.this.getResources().getColor(R.color.my_list_tab_selected_text));
            } else {
                txtTab.setTypeface(TypefaceManager.getTypeface("Montserrat-Regular.ttf"), Typeface.NORMAL);
                txtTab.setTextColor(SearchActivity.this.getResources().getColor(R.color.my_list_tab_unselected_text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
