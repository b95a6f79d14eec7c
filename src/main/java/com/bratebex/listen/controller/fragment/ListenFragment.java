/*
 * Base class for the app's content fragments: it ties each page to the application singleton, the
 * hosting activity and audio playback events. onCreate takes the app, its context and handler, and
 * caches whether the "userIdv9" setting exists. onResume registers the fragment as an audio
 * listener with the app and with AimChromecast, and onPause removes it again. Navigation, toolbar,
 * deep-link and station-change requests are passed to the attached activity, and each is skipped
 * when no activity is attached. Subclasses also get shared helpers for the premium screen, colour
 * shading, login-change checks and smooth scrolling.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.ListenActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.fragment.AimFragment;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.utils.Log;

public class ListenFragment extends AimFragment implements AudioEventListener
{
    /**
     * Set in onCreate and cleared in onDestroy, so code running after teardown must expect null
     * here.
     */
    protected ListenMainApplication app;
    protected Context appContext;
    protected Handler handler;
    /**
     * Filled by subclasses when they inflate their layout and nulled in onDestroy, which lets late
     * callbacks detect that the view is gone.
     */
    protected ViewGroup rootView = null;
    /**
     * Non-null only between onAttach and onDetach; every forwarding helper below checks it before
     * use.
     */
    protected ListenActivity parentActivity = null;

    /**
     * Cached login state, refreshed in onCreate and onPause and compared later by
     * isLoggedInStateChangedSincePause.
     */
    protected boolean loggedIn = false;

    public static ListenFragment newInstance()
    {
        ListenFragment fragment = new ListenFragment();

        // The arguments Bundle is attached empty; no keys are read back from it.
        final Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // store reference to app
        app = ListenMainApplication.getInstance();
        // If the application instance or its context is missing, app, appContext and handler stay
        // null and loggedIn stays false.
        if (app != null)
        {
            if (app.getApplicationContext() != null)
            {
                appContext = app.getApplicationContext();
                handler = app.handler;
                // Logged in means only that the "userIdv9" key exists in settings; its value is
                // not checked.
                if (app.settings.contains("userIdv9")) loggedIn = true;
                else loggedIn = false;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        app = null;
        appContext = null;
        rootView = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (app != null)
        {
            app.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);

            // Recording the state at pause gives the baseline that
            // isLoggedInStateChangedSincePause compares against after the user returns.
            if (app.settings.contains("userIdv9")) loggedIn = true;
            else loggedIn = false;
        }

    }

    @Override
    public void onResume()
    {


        // Listeners are registered only when onCreate found the application; otherwise the
        // fragment receives no audio events.
        if (app != null)
        {
            app.addAudioEventListener(this);
            AimChromecast.getInstance().addAudioEventListener(this);
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed (for example in a pager),
        // onResume runs again so that listener registration and any subclass work tied to
        // visibility happen at that point.
        if (isVisibleToUser && isResumed()) onResume();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // getActivity() is cast to ListenActivity, so the host must be one; the helpers below also
        // cast it to MainActivity.
        parentActivity = (ListenActivity) getActivity();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        parentActivity = null;
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent)
    {

    }

    protected void addFragmentOnTop(final Fragment fragment, final boolean animate)
    {
        // Forwarded only while attached; the host must be a MainActivity, or the cast fails.
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).addFragmentOnTop(fragment, animate);
        }
    }

    protected void addFragmentOnTopWithFade(final Fragment fragment, final boolean animate)
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).addFragmentOnTopWithFade(fragment, animate);
        }
    }

    protected void addFragmentOnTopShow(final Fragment fragment, final ImageView imgLogo)
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).addFragmentOnTopShow(fragment, imgLogo);
        }
    }

    protected void closeFragment()
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).closeFragmentOnTop();
        }
    }

    protected void updateNowPlaying()
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).updateNowPlaying();
        }
    }

    protected void startLaterAddedAnim()
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).startLaterAddedAnim();
        }
    }

    protected void handleDeepLink(final DeepLink deepLink)
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).handleDeepLink(deepLink);
        }
    }

    protected void updateToolbarText(final String title)
    {
        if (parentActivity != null)
        {
            ((MainActivity) parentActivity).updateToolbarText(title);
        }
    }

    public void switchToBrand(final String brandName)
    {
        if (parentActivity != null)
        {
            // Pushes a BrandFragment for the given name with no animation.
            addFragmentOnTop(BrandFragment.newInstance(brandName), false);
        }
    }

    public void showPremiumDialog(final int triggerSource)
    {
        if (parentActivity != null)
        {
            // PremiumActivity opens only when RevenueCatManager reports at least one premium
            // package; with zero packages the user sees an error toast instead.
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0)
            {
                Intent intent = new Intent(parentActivity, PremiumActivity.class);
                this.startActivity(intent);
                // Slides the new activity up from the bottom while the current one stays in place.
                parentActivity.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            }
            else
            {
                // The localized "rc_purchase_error" text has its #ERROR_CODE# placeholder replaced
                // with "No packages".
                Toast.makeText(parentActivity, app.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Behaves exactly like the single-argument overload; the extra item argument does not affect
     * what happens.
     */
    public void showPremiumDialog(final int triggerSource, final StationListItem stationListItem)
    {
        if (parentActivity != null)
        {
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0)
            {
                Intent intent = new Intent(parentActivity, PremiumActivity.class);
                this.startActivity(intent);
                parentActivity.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            }
            else
            {
                Toast.makeText(parentActivity, app.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showPremiumDialog(final int triggerSource, final ShowItem showItem)
    {
        if (parentActivity != null)
        {
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0)
            {
                Intent intent = new Intent(parentActivity, PremiumActivity.class);
                this.startActivity(intent);
                parentActivity.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            }
            else
            {
                Toast.makeText(parentActivity, app.getLanguageString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Scales HSV value (brightness) by 0.8 and leaves hue and saturation unchanged; a colour with
     * V = 0.5 comes back with V = 0.4.
     */
    protected int darkenColor(int originalColor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(originalColor, hsv);
        hsv[2] *= 0.8f; // 20% darker
        return Color.HSVToColor(hsv);
    }

    protected int lightenColor(int originalColor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(originalColor, hsv);
        // Scales V by 1.2, so V = 0.5 becomes 0.6.
        hsv[2] *= 1.2f; // 20% lighter
        return Color.HSVToColor(hsv);
    }

    protected void changeStation(final StationItem stationItem, final boolean carouselChange)
    {
        if (parentActivity != null)
        {
            parentActivity.changeStation(stationItem, carouselChange);
        }
    }

    protected void changeStation(final StationItem stationItem, final boolean carouselChange, final String analCat)
    {
        if (parentActivity != null)
        {
            parentActivity.changeStation(stationItem, carouselChange, analCat);
        }
    }

    /**
     * Returns true at most once per change: when the cached flag differs from the current
     * settings, the cache is updated first, so an immediate second call returns false. Example:
     * logged out at pause (false), then the key appears, so the first call returns true and the
     * next returns false.
     */
    protected boolean isLoggedInStateChangedSincePause()
    {
        if (loggedIn == (app.settings.contains("userIdv9"))) return false;

        if (app.settings.contains("userIdv9")) loggedIn = true;
        else loggedIn = false;

        return true;
    }

    protected void scrollToTop(final RecyclerView recItems)
    {
        Log.d("SCR scrollToTop()");

        try
        {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override protected int getVerticalSnapPreference() {
                    // SNAP_TO_START aligns the top of item 0 with the top of the list, not just
                    // bringing it into view.
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(0);
            // Any exception, such as a RecyclerView without a layout manager, is caught, and the
            // scroll is simply skipped.
            recItems.getLayoutManager().startSmoothScroll(smoothScroller);
        }
        catch (Exception ex)
        {}
    }

}
