package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.SubscriptionsAllFragment;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.ShowItem;
import com.renvolia.framework.player.Await;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * My list from the launcher's start and a user's taps: a signed-in user's follows and bookmarks
 * reach the stand-in server and show in My list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class MyListTest {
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

    private static String tap(Activity screen, View view) throws Exception {
        view.performClick();
        Start.settle();
        return Start.visibleText(screen);
    }

    /** The first shown view whose tag passes the test. */
    private static View find(View view, Predicate<Object> tag) {
        if (!view.isShown()) return null;
        if (view.getTag() != null && tag.test(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The start, then Settings, sign in with the server's account, and back to the main screen. */
    static Activity signedIn() throws Exception {
        Activity main = Start.launch();
        tap(main, main.findViewById(R.id.lytMenuSettings));
        main.findViewById(R.id.btnAccountLogin).performClick();
        Activity login = next(main);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("sam@example.com");
        login.findViewById(R.id.lytButton).performClick();
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity password = next(login);
        ((EditText) password.findViewById(R.id.edtPassword)).setText("listen123");
        password.findViewById(R.id.lytButton).performClick();
        WebView hidden = password.findViewById(R.id.webHidden);
        Await.until(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadedUrl());
        Activity back = next(password);
        Start.settle();
        return back;
    }

    /** Shows, then the page of the show River Talk. */
    private static void riverTalk(Activity screen) throws Exception {
        show(screen, "River Talk");
    }

    private static void show(Activity screen, String title) throws Exception {
        tap(screen, screen.findViewById(R.id.lytMenuShows));
        tap(screen, tagged(screen, t -> t instanceof PageItem && ((PageItem) t).show != null && title.equals(((PageItem) t).show.title)));
    }

    /** What the server keeps for the signed-in account of a kind (subscribe, bookmark). */
    static String kept(StandInServer server, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/listen/subscriptions?type=" + type).openConnection();
        connection.setRequestProperty("Authorization", ListenMainApplication.getInstance().getAuthorizationToken());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View tagged(Activity screen, Predicate<Object> tag) {
        return find(screen.getWindow().getDecorView(), tag);
    }

    /** My list, on its page of that tab. */
    private static String myList(Activity screen, int tab) throws Exception {
        tap(screen, screen.findViewById(R.id.lytMenuLater));
        return tap(screen, ((TabLayout) screen.findViewById(R.id.lytTab)).getTabAt(tab).view);
    }

    @Test
    public void followingAShowListsItInMyListUntilUnfollowed() throws Exception {
        Activity screen = signedIn();
        riverTalk(screen);
        assertTrue(tap(screen, tagged(screen, t -> t instanceof ShowItem)).contains("Subscribed"));
        assertTrue(kept(server, "subscribe").contains("\"entity_id\":21,"));
        // a last-episode date in a form the app cannot read marks no new episodes
        ListenMainApplication.getInstance().showsFeed.getShowItem(21).lastEpisodePublishedAt = "3 December 2026";
        String list = myList(screen, 2);
        assertTrue(list, list.contains("River Talk") && list.contains("Thaw"));

        riverTalk(screen);
        tap(screen, tagged(screen, t -> t instanceof ShowItem));
        assertEquals("{\"data\":[]}", kept(server, "subscribe"));
        list = myList(screen, 2);
        assertTrue(list, list.contains("You have no subscriptions in Listen yet") && !list.contains("Thaw"));
    }

    @Test
    public void aBookmarkedEpisodeShowsInMyList() throws Exception {
        Activity screen = signedIn();
        // the server keeps no bookmarks yet: the page's empty state
        String list = myList(screen, 0);
        assertTrue(list, list.contains("You have no bookmarks yet"));

        riverTalk(screen);
        tap(screen, tagged(screen, t -> t instanceof AudibleOnDemandItem && "Thaw".equals(((AudibleOnDemandItem) t).title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnListenLater).performClick();
        Start.settle();
        assertTrue(kept(server, "bookmark").contains("\"entity_type\":\"podcast_episode\""));
        ShadowDialog.getLatestDialog().dismiss();
        // the row comes from the server's list, with the episode the server gives for it
        list = myList(screen, 0);
        assertTrue(list, list.contains("Thaw") && list.contains("3 Dec"));
    }

    /** The titles of the shown rows tagged with a show, top to bottom. */
    private static String shows(View view) {
        if (!view.isShown()) return "";
        if (view.getTag() instanceof ShowItem) return ((ShowItem) view.getTag()).title + ";";
        StringBuilder titles = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) titles.append(shows(((ViewGroup) view).getChildAt(i)));
        return titles.toString();
    }

    @Test
    public void theSortChoiceReordersTheFollowedShows() throws Exception {
        Activity screen = signedIn();
        for (String title : new String[] {"River Talk", "Riverside Breakfast"}) {
            show(screen, title);
            tap(screen, tagged(screen, t -> t instanceof ShowItem));
        }
        myList(screen, 2);
        tap(screen, screen.findViewById(R.id.btnAll));
        // newest episode first (Riverside Breakfast's of 9 Dec 2026, River Talk's of 3 Dec), then A to Z
        View all = SubscriptionsAllFragment.getInstance().getView();
        assertEquals("Riverside Breakfast;River Talk;", shows(all));
        java.util.ArrayList<View> sort = new java.util.ArrayList<>();
        all.findViewsWithText(sort, "Sort by", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(screen, sort.get(0));
        tap(screen, ShadowDialog.getLatestDialog().findViewById(R.id.txtAZ));
        assertEquals("River Talk;Riverside Breakfast;", shows(all));
    }
}
