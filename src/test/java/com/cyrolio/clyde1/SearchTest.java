package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.SearchFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Search from the toolbar of the main screen the launcher reaches: the typed query goes to the
 * server's search and the list shows what it matched, or says that nothing matched.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the start, the search for the query. */
    private View search(String query) throws Exception {
        Start.cacheConfig(server.url());
        return search(Start.launch(), query);
    }

    /**
     * Taps search in the main screen's toolbar and submits the query; the search screen's view,
     * its list laid out tall enough to hold every row.
     */
    static View search(Activity main, String query) throws Exception {
        Menu menu = ((Toolbar) main.findViewById(R.id.tlbMain)).getMenu();
        assertTrue(menu.findItem(R.id.menSearch).isVisible());
        menu.performIdentifierAction(R.id.menSearch, 0);
        Start.settle();
        SearchView field = (SearchView) menu.findItem(R.id.menSearchView).getActionView();
        field.setQuery(query, true);
        Start.settle();
        View page = SearchFragment.getInstance().getView();
        View list = page.findViewById(R.id.recItems);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 8000);
        return page;
    }

    @Test
    public void searchShowsTheServersMatchesByKind() throws Exception {
        View list = search("river").findViewById(R.id.recItems);
        // each kind under its title; the app has premium on, so its premium-only station is listed too
        assertEquals(Arrays.asList("Stations", "Riverside FM", "Riverside Gold", "Riverside Stories",
                "Podcasts", "River Talk", "3 episodes", "Podcast episodes", "Tides", "Fog", "Thaw",
                "Shows", "Riverside Overnight", "2 episodes", "Riverside Breakfast", "3 episodes", "Riverside Daytime", "1 episode",
                "Show episodes", "Riverside Overnight, Monday", "Riverside Overnight, Tuesday", "Riverside Breakfast, Monday", "Riverside Breakfast, Tuesday", "Riverside Breakfast, Wednesday",
                "Riverside Daytime, Monday"), texts(list));
    }

    @Test
    public void aSearchWithNoMatchesShowsItsEmptyState() throws Exception {
        View page = search("zebra");
        assertEquals(View.GONE, page.findViewById(R.id.recItems).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lytEmpty).getVisibility());
        assertEquals("No results for zebra", ((TextView) page.findViewById(R.id.txtInfo1)).getText().toString());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
