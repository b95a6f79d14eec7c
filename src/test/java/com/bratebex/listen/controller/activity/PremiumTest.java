package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.premium.PremiumInfoFragment;
import com.bratebex.listen.controller.fragment.premium.PremiumPlanFragment;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.player.Await;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;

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
 * The premium flow from the screens: the store offers a monthly plan; a purchase fails unless the
 * test approves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyrolio.clyde1.Application.class)
public class PremiumTest {
    private StandInServer server;
    private ListenMainApplication app;
    private MainActivity main;
    private ActivityController<PremiumActivity> premium;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        Purchases.offer(new Package(PackageType.MONTHLY, new StoreProduct("premium_monthly", new Period("P1M"), new Price("£3.99", 3990000))));
        ActivityController<MainActivity> controller = Screens.start(server);
        // location allowed after the start, whose autoplay would ask for the default station's region
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = controller.get();
        Screens.pageFinished(Screens.signIn(main, "sam@example.com", "listen123").findViewById(R.id.webHidden));
        controller.pause().resume();
        Await.until(() -> app.premiumInfoFeed.getPremiumInfoItem() != null);
    }

    @After
    public void tearDown() {
        Purchases.offer();
        if (premium != null) premium.pause().stop().destroy();
        server.stop();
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
    public void premiumFlowReachesThePlanAndUnpaidStaysNonPremium() {
        assertFalse(app.isUserPremium());
        PremiumActivity premium = choosePlan(openPremiumFrom(main.findViewById(R.id.btnPremium)));

        page(premium, PremiumPlanFragment.class).findViewById(R.id.lytButton).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "PurchaseNotAllowedError"), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isUserPremium());
        assertEquals(1, ((ViewPager2) premium.findViewById(R.id.pgrPremium)).getCurrentItem());
    }

    @Test
    public void aPurchaseTheTestApprovesUnlocksThePremiumStation() {
        main.findViewById(R.id.lytMenuStations).performClick();
        Await.until(() -> stationRow(main.getWindow().getDecorView(), "rsg") != null);
        PremiumActivity premium = choosePlan(openPremiumFrom(stationRow(main.getWindow().getDecorView(), "rsg")));

        Purchases.approveNextPurchase("premium");
        page(premium, PremiumPlanFragment.class).findViewById(R.id.lytButton).performClick();
        ViewPager2 pager = premium.findViewById(R.id.pgrPremium);
        Await.until(() -> pager.getCurrentItem() == 2);
        assertTrue(app.isUserPremium());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        stationRow(main.getWindow().getDecorView(), "rsg").performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        Await.until(() -> app.currentStation != null && "rsg".equals(app.currentStation.getId()));
    }
}
