/*
 * Runs the premium purchase flow as a three-page pager holding info, plan and success fragments,
 * with swipe paging turned off so pages change only in code. A FromLogin intent extra opens the
 * plan page shortly after creation. subscribe starts a RevenueCat purchase for logged-in users and
 * sends everyone else to LoginActivity. While resumed, the activity listens to RevenueCatManager
 * and to the application's initFeed. A completed purchase or restore starts the premium status
 * feed, and an update from that feed moves the pager to the success page, where the close button
 * is hidden. The static isOpen flag is set at the end of an onCreate that passes its framework
 * check and cleared in onDestroy.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.premium.PremiumInfoFragment;
import com.bratebex.listen.controller.fragment.premium.PremiumPlanFragment;
import com.bratebex.listen.controller.fragment.premium.PremiumSuccessFragment;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.utils.SerendipityManager;
import com.bratebex.listen.view.OnSwipeTouchListener;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PremiumActivity extends ListenActivity implements RevenueCatManager.RevenueCatListener, Observer {

    private static final String TAG = "PremiumActivity";

    /**
     * getItemCount returns this, so the pager only asks createFragment for positions 0 to 2,
     * matching the three index constants below.
     */
    private static final int NUM_PAGES = 3;

    private static final int INFO_PAGE_IDX = 0;
    private static final int PLAN_PAGE_IDX = 1;
    private static final int SUCCESS_PAGE_IDX = 2;

    /**
     * Public and static so other code can check whether this screen exists. A create that returns
     * early leaves it false.
     */
    public static boolean isOpen = false;

    private ViewPager2 pgrPremium;
    private PremiumPagerAdapter pagerAdapter;

    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected()");

            Log.d(TAG, "position: " + position);

            // Only the success page hides the close button. Selecting position 2 hides it, and
            // selecting 0 or 1 shows it again.
            findViewById(R.id.btnClose).setVisibility(position == SUCCESS_PAGE_IDX ? View.GONE : View.VISIBLE);

            super.onPageSelected(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium);

        // On an early return the pager is never set up and isOpen stays false.
        if (app == null || listenApp == null || !listenApp.frameworkInitialised) return;

        // A downward swipe on the header closes the screen like the close button. A press is only
        // logged.
        findViewById(R.id.lytHeader).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onPressDown(MotionEvent event) {
                Log.d(TAG, "onPressDown()");
            }

            @Override
            public void onSwipeDown() {
                Log.d(TAG, "onSwipeDown()");
                PremiumActivity.this.close();
            }
        });

        pagerAdapter = new PremiumPagerAdapter(this);
        pgrPremium = findViewById(R.id.pgrPremium);
        pgrPremium.setAdapter(pagerAdapter);
        pgrPremium.registerOnPageChangeCallback(onPageChangeCallback);
        // With user input off, pages move only through setCurrentItem calls: in choosePlan, in the
        // posted FromLogin jump and in update.
        pgrPremium.setUserInputEnabled(false);

        Intent intent = getIntent();
        boolean fromLogin = intent.getBooleanExtra("FromLogin", false);

        if (fromLogin) {
            Log.d(TAG, "FromLogin");
            // The jump to the plan page runs 100 ms later from the pager's message queue, after
            // onCreate has returned.
            pgrPremium.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pgrPremium.setCurrentItem(PLAN_PAGE_IDX);
                                    }
            }, 100);
        }

        isOpen = true;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // The observer and the RevenueCat listener are removed as a pair, under the same condition
        // onResume uses to add them, so registrations stay balanced.
        if (listenApp != null && listenApp.initFeed != null) {
            listenApp.initFeed.deleteObserver(this);
            RevenueCatManager.getInstance().removeEventListener(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        // Registering here and removing in onPause limits both callback sources to the time the
        // screen is in the foreground.
        if (listenApp != null && listenApp.initFeed != null) {
            listenApp.initFeed.addObserver(this);
            RevenueCatManager.getInstance().addEventListener(this);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        isOpen = false;

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, "onActivityResult()");

        // After login, a user who is already premium sees the restore message and the screen
        // closes. A logged-in non-premium user goes straight to purchase. Otherwise nothing
        // changes, and resultCode is not consulted.
        if (requestCode == MainActivity.LOGIN_ACTIVITY_ID) {
            Log.d(TAG, "requestCode == MainActivity.LOGIN_ACTIVITY_ID");
            Log.d(TAG, "isUserPremium(): " + listenApp.isUserPremium());
            if (listenApp.isUserPremium()) {
                Toast.makeText(listenApp, listenApp.getLanguageString("rc_restore_completed"), Toast.LENGTH_LONG).show();
                close();
            } else if (listenApp.isUserLoggedIn()) {
                // The id argument is only written to the log.
                subscribe("???");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged(" + hasFocus + ")");

        super.onWindowFocusChanged(hasFocus);
    }

    /* -- Overridden callback method --
     * Called when Back button is pressed
     */
    @Override
    public boolean onKeyDown(final int key, final KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen and is then passed to super as well.
                close();
                break;
        }

        return super.onKeyDown(key, event);
    }

    public void onCloseButtonListener(View view) {
        Log.d(TAG, "onCloseButtonListener()");
        close();
    }

    @Override
    public void close() {
        Log.d(TAG, "onCloseButtonListener()");
        finish();
        // Finishes with the transition_slide_down exit animation. Back, the close button, the
        // header swipe and a premium result after login all end here.
        overridePendingTransition(R.anim.transition_nothing, R.anim.transition_slide_down);
    }

    public void choosePlan() {
        Log.d(TAG, "choosePlan()");
        // The plan page can also be reached by calling this, since the pager ignores swipes.
        pgrPremium.setCurrentItem(PLAN_PAGE_IDX);
    }

    public void subscribe(String id) {
        Log.d(TAG, "subscribe()");
        Log.d(TAG, "id: " + id);

        if (listenApp.isUserLoggedIn()) {
            // Always buys the package from getPremiumPackage; the outcome arrives through
            // onPurchase or onPurchaseError.
            RevenueCatManager.getInstance().makePurchase(this, RevenueCatManager.getInstance().getPremiumPackage());
        } else {
            Intent intent = new Intent(thisActivity, LoginActivity.class);
            intent.putExtra("fromSettings", true);
            // The login result returns to onActivityResult under LOGIN_ACTIVITY_ID, with
            // showPremiumFlow and fromSettings set.
            intent.putExtra("showPremiumFlow", true);
            startActivityForResult(intent, MainActivity.LOGIN_ACTIVITY_ID);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(TAG, "update()");

        // Only notifications from the premium status feed are acted on. The observer is removed
        // from that feed first, so each status fetch triggers this once.
        if (o == listenApp.initFeed.premiumStatusFeed) {
            Log.d(TAG, "observable == listenApp.initFeed.premiumStatusFeed");
            listenApp.initFeed.premiumStatusFeed.deleteObserver(this);
            Log.d(TAG, "premiumStatusItem: " + listenApp.initFeed.premiumStatusFeed.getPremiumStatusItem().toString());

            SerendipityManager.getInstance().updateMetadata();

            // runOnUiThread performs the page change on the main thread, whatever thread called
            // update. Any exception is logged and swallowed.
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "Dismiss the dialog");
                    try
                    {
                        Log.d(TAG, "isUserPremium: " + listenApp.isUserPremium());

                        pgrPremium.setCurrentItem(SUCCESS_PAGE_IDX);
                    }
                    catch (Exception e) {
                        Log.d(TAG, "Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSubscriptionsError(PurchasesError error) {
        // Subscription and offering errors are shown as a long toast built from
        // RevenueCatManager.getErrorText.
        Toast.makeText(listenApp, RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
    }

    /**
     * This and the other empty listener callbacks leave the screen unchanged for offerings,
     * product lists, init and login events.
     */
    @Override
    public void onOfferings(Offerings offerings) {

    }

    @Override
    public void onOfferingsError(PurchasesError error) {
        Toast.makeText(listenApp, RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSubscriptions(List<StoreProduct> subscriptions) {

    }

    @Override
    public void onInitComplete(boolean isSubscribed, boolean isCanceled) {

    }

    @Override
    public void onLogin(CustomerInfo customerInfo) {

    }

    @Override
    public void onPurchase(StoreTransaction storeTransaction, CustomerInfo purchaserInfo) {
        Log.d(TAG, "onPurchase()");
        // The promotion manager's starts-until-next-display count is set to 2. The premium status
        // feed is then started with this activity, which leads to update.
        AlexaPromotionManager.getInstance().setStartsUntilNextDisplay(2);
        listenApp.initFeed.startPremiumStatusFeed(this);
    }

    @Override
    public void onPurchaseError(PurchasesError error, boolean userCancelled) {
        Log.e(TAG, "onPurchaseError()");
        // A user cancellation shows nothing. Other errors put the error code name into the
        // rc_purchase_error template, or "???" when error is null.
        if (!userCancelled) {
            String text = listenApp.getLanguageString("rc_purchase_error");
            if (error != null) {
                text = text.replace("#ERROR_CODE#", error.getCode().name());
            } else {
                text = text.replace("#ERROR_CODE#", "???");
            }
            Toast.makeText(listenApp, text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestore(CustomerInfo customerInfo) {
        // Restore success is judged by RevenueCatManager.isSubscribed(), not by the customerInfo
        // passed in. A restore without an active subscription reports NO_VALID_SUBSCRIPTION.
        if (RevenueCatManager.getInstance().isSubscribed()) {
            Toast.makeText(listenApp, listenApp.getLanguageString("rc_restore_completed"), Toast.LENGTH_LONG).show();
            listenApp.initFeed.startPremiumStatusFeed(this);
        } else {
            String text = listenApp.getLanguageString("rc_restore_error").replace("#ERROR_CODE#", "NO_VALID_SUBSCRIPTION");
            Toast.makeText(listenApp, text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestoreError(PurchasesError error) {
        // The error code name replaces #ERROR_CODE# in the restore error template.
        String text = listenApp.getLanguageString("rc_restore_error").replace("#ERROR_CODE#", error.getCode().name());
        Toast.makeText(listenApp, text, Toast.LENGTH_LONG).show();
    }

    private class PremiumPagerAdapter extends FragmentStateAdapter {
        public PremiumPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each call builds a new fragment for its position.
            switch (position) {
                case INFO_PAGE_IDX: {
                    PremiumInfoFragment fragment = new PremiumInfoFragment();
                    return fragment;
                }
                case PLAN_PAGE_IDX: {
                    PremiumPlanFragment fragment = new PremiumPlanFragment();
                    return fragment;
                }
                case SUCCESS_PAGE_IDX: {
                    PremiumSuccessFragment fragment = new PremiumSuccessFragment();
                    return fragment;
                }
                default:
                    break;
            }

            // Positions outside the three indexes fall through to null; getItemCount keeps the
            // pager from requesting them.
            return null;
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }
}
