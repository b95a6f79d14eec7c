package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.premium.PremiumInfoFragment;
import com.bratebex.listen.controller.fragment.premium.PremiumPlanFragment;
import com.bratebex.listen.controller.fragment.premium.PremiumSuccessFragment;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.player.Await;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The premium flow from the screens: the store lists its plans from the start; a purchase fails
 * unless the test approves it, and no account of the server's data has premium.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyrolio.clyde1.Application.class)
public class PremiumTest {
    private StandInServer server;
    private ListenMainApplication app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ActivityController<PremiumActivity> premium;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        controller = Screens.start(server);
        // location allowed after the start, whose autoplay would ask for the default station's region
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = controller.get();
        Await.until(() -> app.premiumInfoFeed.getPremiumInfoItem() != null);
    }

    @After
    public void tearDown() {
        if (premium != null) premium.pause().stop().destroy();
        server.stop();
    }

    /** Signed in by taps from Settings, the main screen back. */
    private void signIn(String email, String password) {
        Screens.pageFinished(Screens.signIn(main, email, password).findViewById(R.id.webHidden));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        controller.pause().resume();
    }

    /** The premium screen's page of this type, its button tapped; the plan page then shown. */
    private PremiumActivity choosePlan(PremiumActivity premium) {
        ViewPager2 pager = premium.findViewById(R.id.pgrPremium);
        page(premium, PremiumInfoFragment.class).findViewById(R.id.lytButton).performClick();
        Await.until(() -> pager.getCurrentItem() == 1 && PremiumPlanFragment.getInstance() != null);
        return premium;
    }

    private static View page(PremiumActivity premium, Class<? extends Fragment> type) {
        Await.until(() -> premium.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return premium.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private PremiumActivity openPremiumFrom(View button) {
        button.performClick();
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        premium = Screens.open(main, PremiumActivity.class);
        return premium.get();
    }

    /** The row of the stations list whose station has this code. */
    private static View stationRow(View view, String code) {
        if (view.getTag() instanceof StationListItem && code.equals(((StationListItem) view.getTag()).stationCode) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = stationRow(((ViewGroup) view).getChildAt(i), code);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void signedOutTheOfferRowOpensThePlanAndBuyingAfterSignInFailsUnpaid() {
        Screens.openSettings(main);
        View row = main.findViewById(R.id.btnPremium);
        assertEquals("Go Premium", ((TextView) row.findViewById(R.id.txtPremiumLine1)).getText().toString());
        assertEquals("Ad-free listening and Premium-only stations", ((TextView) row.findViewById(R.id.txtPremiumLine2)).getText().toString());
        PremiumActivity premium = openPremiumFrom(row);
        // the server's offer: its title, six benefits and, signed out, the trial button
        View info = page(premium, PremiumInfoFragment.class);
        assertEquals("Get more from your radio", text(info, R.id.txtPremiumTitle));
        assertEquals("Start your free trial", text(info, R.id.txtButtonTitle));
        RecyclerView benefits = info.findViewById(R.id.recItems);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < benefits.getAdapter().getItemCount(); i++) {
            benefits.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = benefits.getLayoutManager().findViewByPosition(i);
            if (item.findViewById(R.id.txtBenefitTitle) != null) titles.append(text(item, R.id.txtBenefitTitle)).append(", ");
        }
        assertEquals("No adverts, Premium stations, Unlimited skips, Premium shows, Better sound, Live events, ", titles.toString());
        choosePlan(premium);
        View plan = page(premium, PremiumPlanFragment.class);
        assertEquals("Try Premium free, then choose your plan", text(((RecyclerView) plan.findViewById(R.id.recItems)).getChildAt(0), R.id.txtTitle));
        assertEquals("Start your free trial", text(plan, R.id.txtButtonTitle));

        // buying has a signed-out listener sign in first, which brings the plan back (a new premium screen)
        page(premium, PremiumPlanFragment.class).findViewById(R.id.lytButton).performClick();
        Screens.pageFinished(Screens.signIn(Screens.next(premium, LoginActivity.class), "sam@example.com", "listen123").findViewById(R.id.webHidden));
        this.premium.pause().stop().destroy();
        this.premium = Screens.open(premium, PremiumActivity.class);
        PremiumActivity again = this.premium.get();
        Await.until(() -> ((ViewPager2) again.findViewById(R.id.pgrPremium)).getCurrentItem() == 1);
        page(again, PremiumPlanFragment.class).findViewById(R.id.lytButton).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The purchase failed (PurchaseNotAllowedError)", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isUserPremium());
        assertEquals(1, ((ViewPager2) again.findViewById(R.id.pgrPremium)).getCurrentItem());
    }

    @Test
    public void noAccountOfTheServersDataIsPremium() {
        signIn("sam@example.com", "listen123");
        Await.until(() -> app.initFeed.getUserPremiumStatus() != null);
        assertFalse(app.isUserPremium());
        Screens.signOut(main);
        Await.until(() -> app.logoutFeed.loggedOut);
        // Alex's subscription has lapsed
        signIn("alex@example.com", "gold4567");
        Await.until(app::isUserLapsedPremium);
        assertFalse(app.isUserPremium());
    }

    @Test
    public void aPurchaseTheTestApprovesUnlocksThePremiumStation() {
        signIn("sam@example.com", "listen123");
        main.findViewById(R.id.lytMenuStations).performClick();
        Await.until(() -> stationRow(main.getWindow().getDecorView(), "rsg") != null);
        PremiumActivity premium = choosePlan(openPremiumFrom(stationRow(main.getWindow().getDecorView(), "rsg")));

        Purchases.approveNextPurchase("premium");
        page(premium, PremiumPlanFragment.class).findViewById(R.id.lytButton).performClick();
        ViewPager2 pager = premium.findViewById(R.id.pgrPremium);
        Await.until(() -> pager.getCurrentItem() == 2);
        assertTrue(app.isUserPremium());
        View confirmation = page(premium, PremiumSuccessFragment.class);
        assertEquals("Welcome to Premium", text(confirmation, R.id.txtPremiumTitle));
        assertEquals("Thanks for subscribing. Your Premium stations and shows are ready, with no adverts.", text(confirmation, R.id.txtPremiumSuccessInfo));
        assertEquals("Start listening", text(confirmation, R.id.txtButtonTitle));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        stationRow(main.getWindow().getDecorView(), "rsg").performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        Await.until(() -> app.currentStation != null && "rsg".equals(app.currentStation.getId()));
    }
}
