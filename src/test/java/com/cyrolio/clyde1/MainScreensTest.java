package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.controller.fragment.AudiblesFragment;
import com.bratebex.listen.controller.fragment.EpisodePreviewDialogFragment;
import com.bratebex.listen.controller.fragment.ShowsFragment;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.video.VideoEventItem;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The main screen's tabs, reached from the launcher by a user's taps, with the stand-in server's
 * items (and the server's language feed for their labels).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class MainScreensTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the view, lets the screen settle and saves its screenshot as target/tab-ID.png. */
    private static String tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Start.settle();
        Start.screenshot(screen, new File("target", "tab-" + screen.getResources().getResourceEntryName(id) + ".png"));
        return Start.visibleText(screen);
    }

    /** The text of every row of the home list, scrolled through row by row. */
    static String homeText(Activity screen) {
        RecyclerView items = screen.findViewById(R.id.recItems);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            text.append(Start.visibleText(screen));
        }
        return text.toString();
    }

    @Test
    public void eachTabShowsTheServersItems() throws Exception {
        Activity screen = Start.launch();
        Start.screenshot(screen, new File("target", "tab-home.png"));

        String home = homeText(screen);
        assertTrue(home, home.contains("Riverside FM") && home.contains("Riverside Breakfast") && home.contains("River Talk") && home.contains("Watch live"));

        String stations = tap(screen, R.id.lytMenuStations);
        assertTrue(stations, stations.contains("Riverside FM") && stations.contains("Harbour Hits"));

        String shows = tap(screen, R.id.lytMenuShows);
        assertTrue(shows, shows.contains("Highlighted shows") && shows.contains("Riverside Breakfast") && shows.contains("River Talk")
                && shows.contains("Watch on demand") && shows.contains("Concert on the Quay"));
        // the on-demand event's button opens the event's page
        RecyclerView list = ShowsFragment.getInstance().getView().findViewById(R.id.recItems);
        android.view.View watch = null;
        for (int i = 0; watch == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            watch = JourneysTest.tagged(list, VideoEventItem.class);
        }
        watch.performClick();
        Intent event = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("Concert on the Quay", ((VideoEventItem) event.getSerializableExtra("videoEventItem")).getTitle());

        String myList = tap(screen, R.id.lytMenuLater);
        assertTrue(myList, myList.contains("Bookmarks") && myList.contains("Continue listening") && myList.contains("Subscriptions"));

        String settings = tap(screen, R.id.lytMenuSettings);
        assertTrue(settings, settings.contains("Privacy policy") && settings.contains("Car mode"));
    }

    /** The view whose tag is the page item of the show of that title. */
    private static android.view.View find(android.view.View view, String text) {
        if (view.getTag() instanceof com.bratebex.listen.model.PageItem && ((com.bratebex.listen.model.PageItem) view.getTag()).show != null && text.equals(((com.bratebex.listen.model.PageItem) view.getTag()).show.title)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The Shows tab's tile of the show of that title, its list scrolled until the tile is laid out. */
    private static android.view.View showTile(String title) {
        RecyclerView items = ShowsFragment.getInstance().getView().findViewById(R.id.recItems);
        android.view.View tile = null;
        for (int i = 0; tile == null && i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tile = find(items, title);
        }
        return tile;
    }

    @Test
    public void aShowOpensItsPageWithTheServersEpisodesBySeason() throws Exception {
        Activity screen = Start.launch();
        tap(screen, R.id.lytMenuShows);
        android.view.View v = find(screen.getWindow().getDecorView(), "River Talk");
        v.performClick();
        Start.settle();
        String show = Start.visibleText(screen);
        assertTrue(show, show.contains("Two friends talk about the week.") && show.contains("Series 2") && show.contains("Series 1") && show.contains("Thaw"));
    }

    /** The text the screen's last share sends: its chooser's intent's text. */
    private static String shared(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aShowsPageAndAnEpisodesSheetShareTheirWebLinks() throws Exception {
        Activity screen = Start.launch();
        tap(screen, R.id.lytMenuShows);
        showTile("Riverside Overnight").performClick();
        Start.settle();
        android.view.View page = AudiblesFragment.getInstance().getView();
        assertTrue(Start.visibleText(screen), Start.visibleText(screen).contains("Riverside Overnight, Tuesday"));
        page.findViewById(R.id.btnShare).performClick();
        String link = server.url() + "/listen/pages/show-11";
        assertEquals("Listen again to Riverside Overnight: " + link + " " + link, shared(screen));

        JourneysTest.tagged(page, AudibleOnDemandItem.class).performClick();
        Start.settle();
        EpisodePreviewDialogFragment sheet = (EpisodePreviewDialogFragment) AudiblesFragment.getInstance().getChildFragmentManager().findFragmentByTag("EpisodePreviewDialog");
        sheet.getDialog().findViewById(R.id.btnShare).performClick();
        link = server.url() + "/listen/pages/episode-1102";
        assertEquals("Listen again to Riverside Overnight: " + link + " " + link, shared(screen));
    }

    @Test
    public void anAdultsOnlyShowAsksTheListenersAgeFirstThenOpensWithItsTrailer() throws Exception {
        Activity screen = Start.launch();
        tap(screen, R.id.lytMenuShows);
        showTile("Ghosts of the Quay").performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        AgeGateActivity gate = Robolectric.buildActivity(AgeGateActivity.class, asked).setup().get();
        NumberPicker year = gate.findViewById(R.id.numAgeYear);
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 12);
        gate.findViewById(R.id.btnEnter).performClick();
        assertTrue(gate.findViewById(R.id.lytAgeGateUnder18).isShown() && !gate.isFinishing());
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 30);
        gate.findViewById(R.id.btnEnter).performClick();
        assertTrue(gate.isFinishing() && ListenMainApplication.getInstance().settings.contains("AgeOver18"));

        // the box set's page, its trailer first for a listener without Premium
        showTile("Ghosts of the Quay").performClick();
        Start.settle();
        String page = Start.visibleText(screen);
        assertTrue(page, page.matches("(?s).*Trailers.*Trailer: Ghosts of the Quay.*All episodes.*Part one: Lights.*"));
    }
}
