package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.R;
import com.google.android.material.tabs.TabLayout;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.DeleteAccountConfirmDialogFragment;
import com.bratebex.listen.controller.fragment.SettingsFragment;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.player.Await;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Stations by region and the settings screen, from the launcher's start and a user's taps, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StationsAndSettingsTest {
    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        app.stopStreaming();
        server.stop();
    }

    /** The first shown view tagged with that text (a region's code) or with the station list item of that name. */
    private static View tagged(View view, String tag) {
        if (!view.isShown()) return null;
        Object t = view.getTag();
        if (tag.equals(t) || t instanceof StationListItem && tag.equals(((StationListItem) t).stationName)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    private static String tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Start.settle();
        return Start.visibleText(screen);
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(form != null);
        if (form != null) try (OutputStream out = connection.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aStationWithSplitsAsksForTheRegionAndPlaysTheOneChosenNearby() throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = Start.launchScreen();
        Activity main = screen.get();
        // a listener who allowed location, on a phone that knows where it is (near Riverside FM South)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("fused");
        here.setLatitude(55.5);
        here.setLongitude(-4.6);
        app.currentLocation = here;
        tap(main, R.id.lytMenuStations);
        tagged(main.getWindow().getDecorView(), "Riverside FM").performClick();
        Activity region = MyListTest.next(main);
        Start.settle();
        String shown = Start.visibleText(region);
        assertTrue(shown, shown.contains("Near you") && shown.contains("Search") && shown.contains("All stations") && shown.contains("Riverside FM North"));
        // the server's nearby splits, nearest first
        ViewGroup near = region.findViewById(R.id.recNearItems);
        assertEquals(2, near.getChildCount());
        tagged(near.getChildAt(0), "rsfs").performClick();
        Start.settle();
        assertTrue(region.isFinishing());
        assertEquals("rsfs", app.locationSettings.getString("rsf"));
        assertEquals("rsfs", app.currentStation.getId());
        // back on the main screen, its bar shows the split (which plays the same track)
        screen.pause().resume();
        Start.settle();
        String bar = Start.visibleText(main);
        assertTrue(bar, bar.contains("Riverside FM South"));
    }

    /**
     * The phone's geocoder, which places every postcode in Aberdeen (by Riverside FM North): the
     * app's blocking name lookup reaches the platform's location service, which Robolectric's
     * ShadowGeocoder does not answer (it answers only the listener forms).
     */
    @Implements(Geocoder.class)
    public static class AberdeenGeocoder {
        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener listener) {
            Address aberdeen = new Address(Locale.UK);
            aberdeen.setLatitude(57.14);
            aberdeen.setLongitude(-2.1);
            listener.onGeocode(List.of(aberdeen));
        }
    }

    @Test
    @Config(shadows = AberdeenGeocoder.class)
    public void aPostcodeSearchListsTheServersSplitsNearestFirst() throws Exception {
        Activity main = Start.launch();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        tap(main, R.id.lytMenuStations);
        tagged(main.getWindow().getDecorView(), "Riverside FM").performClick();
        Activity region = MyListTest.next(main);
        ((TabLayout) region.findViewById(R.id.tabLayout)).getTabAt(1).select();
        EditText postcode = region.findViewById(R.id.edtPostcode);
        postcode.setText("AB10 1AA");
        postcode.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Start.settle();
        ViewGroup found = region.findViewById(R.id.recSearchItems);
        assertEquals(2, found.getChildCount());
        assertEquals("Riverside FM North", ((TextView) found.getChildAt(0).findViewById(R.id.txtRegion)).getText().toString());
    }

    @Test
    public void settingsOpensTheServersHelpPageAndKeepsAutoplay() throws Exception {
        Activity main = Start.launch();
        tap(main, R.id.lytMenuSettings);
        tap(main, R.id.btnSupportGuide);
        WebView page = main.findViewById(R.id.webPage);
        assertEquals(server.url() + "/listen/pages/support", shadowOf(page).getLastLoadedUrl());
        assertTrue(post("/listen/pages/support", null).contains("<h1>Help</h1>"));

        main = Start.launch();
        tap(main, R.id.lytMenuSettings);
        CompoundButton autoplay = main.findViewById(R.id.swiAutoplay);
        assertTrue(autoplay.isChecked());
        autoplay.performClick();
        // a new start shows the choice kept
        main = Start.launch();
        tap(main, R.id.lytMenuSettings);
        assertFalse(((CompoundButton) main.findViewById(R.id.swiAutoplay)).isChecked());
    }

    @Test
    public void settingsShowsTheAppsVersion() throws Exception {
        Activity main = Start.launch();
        tap(main, R.id.lytMenuSettings);
        assertEquals("v8.0", ((TextView) main.findViewById(R.id.txtGeneralVersionNo)).getText().toString());
    }

    private static void positive(android.app.Dialog dialog) throws Exception {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
    }

    @Test
    public void signingOutShowsTheProgressDialogUntilTheServerAnswers() throws Exception {
        Activity main = MyListTest.signedIn();
        tap(main, R.id.lytMenuSettings);
        tap(main, R.id.btnAccountLogout);
        positive(((DialogFragment) SettingsFragment.getInstance().getChildFragmentManager().findFragmentByTag("LogoutCheckDialog")).getDialog());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Signing out...", shadowOf(progress).getMessage().toString());
        Await.until(() -> !progress.isShowing());
        assertTrue(app.getAuthorizationToken() == null);
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndSignsOut() throws Exception {
        Activity main = MyListTest.signedIn();
        tap(main, R.id.lytMenuSettings);
        tap(main, R.id.btnAccountDelete);
        androidx.fragment.app.FragmentManager dialogs = SettingsFragment.getInstance().getChildFragmentManager();
        positive(((DialogFragment) dialogs.findFragmentByTag("DeleteCheckDialog")).getDialog());
        AlertDialog confirm = (AlertDialog) ((DialogFragment) dialogs.findFragmentByTag("DeleteConfirmDialog")).getDialog();
        ((EditText) confirm.findViewById(android.R.id.custom).findFocus()).setText("delete");
        positive(confirm);
        Await.until(() -> app.getAuthorizationToken() == null);
        assertTrue(post("/listen/login/", "email=sam%40example.com&password=listen123").contains("Wrong email or password"));
        Start.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAccountLogin).getVisibility());
    }

    private static AlertDialog settingsDialog(String tag) {
        return (AlertDialog) ((DialogFragment) SettingsFragment.getInstance().getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theDeleteDialogsComeBackWithTheirWordsAndAnswersAfterARotation() throws Exception {
        Activity signedIn = MyListTest.signedIn();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(signedIn.getClass(), signedIn.getIntent()).setup();
        tap(screen.get(), R.id.lytMenuSettings);
        tap(screen.get(), R.id.btnAccountDelete);
        screen.recreate();
        Start.settle();
        // the check's answer still reaches the settings, which ask for the confirmation
        positive(settingsDialog("DeleteCheckDialog"));
        screen.recreate();
        Start.settle();
        assertEquals("Type DELETE to confirm", shadowOf(settingsDialog("DeleteConfirmDialog")).getMessage().toString());
        assertTrue(((DeleteAccountConfirmDialogFragment) SettingsFragment.getInstance().getChildFragmentManager()
                .findFragmentByTag("DeleteConfirmDialog")).mListener == SettingsFragment.getInstance());
    }
}
