package com.renvolia.framework.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.AIMFragmentTransaction;

import java.lang.reflect.InvocationTargetException;

/**
 * This is the super fragment for all other fragments, deals with the fragment transactions
 */
public class AimFragment extends Fragment implements AIMFragmentTransaction.TransactionProtocol{

    protected View rootView;

    /**
     * Default anim for a fragment transaction
     */
    protected static int[] defaultAnim = {R.anim.fade_in_short, R.anim.fade_out_short};

    protected String mCurrentFragmentTag;
    protected Fragment mCurrentFragment;

    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;

    private final Handler mDrawerHandler = new Handler(); // used in the animation listener

    protected boolean animating;

    //return null if there is no animation to load
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // A zero resource id means the transaction has no animation; returning null falls back to
        // the default behaviour.
        if (nextAnim == 0) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only entering animations are tracked; animating is true while one runs and
        // enterAnimationEnded fires when it finishes.
        if (enter) {
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // Clears any pending callbacks posted to the handler so they cannot run after
                    // the animation has ended.
                    mDrawerHandler.removeCallbacksAndMessages(null);
                    enterAnimationEnded();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setText(R.string.hello_blank_fragment);
        return tv;
    }

    @Override
    public void onStart() {
        super.onStart();
        analyticsPageViewStart();
    }

    /**
     * Active framework application - used to obtain common resources
     */
    private MainApplication app = null;

    /**
     * Analytics tracking
     */
    protected void analyticsPageViewStart() {
        // Looks the application up on each start, so analytics reflects the current singleton
        // state.
        app = MainApplication.getInstance();
        if (app.analytics != null) {
            if (app.analytics.getStandardEventsEnabled()) {
                app.analytics.sendAnalyticsPageView(getClass().getName(), null);
            }
        }
    }

    /**
     * When a fragment is attached to activity. Stores an instance of the child fragment manager
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The child manager is required by every transaction helper below; if it fails here,
            // later calls will throw on a null manager.
            mFragmentManager = getChildFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures a Fragment Transaction has been created
     *
     * @param anim the anim to attach to the transaction
     */
    protected FragmentTransaction ensureTransaction(final int[] anim) {
        // Only one transaction is open at a time; detach, remove and attach calls made before
        // commitTransactions all share it and its animations.
        if (mFragmentTransaction == null) {
            if (anim != null) {
                // Arrays with fewer than four ids fall back to defaultAnim, which has two, so a
                // two-element array never supplies its own animations. For example {a, b} yields
                // fade_in_short and fade_out_short.
                int[] realAnim = anim.length < 4 ? defaultAnim : anim;

                if (realAnim.length > 3) {
                    mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(realAnim[0], realAnim[1], realAnim[2], realAnim[3]);
                } else {
                    mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(realAnim[0], realAnim[1]);
                }
            } else {
                mFragmentTransaction = mFragmentManager.beginTransaction();
            }
        }
        return mFragmentTransaction;
    }

    /**
     * Default method to switch fragment
     *
     * @param content       the Fragment view to become the content of the screen
     * @param addToBackStak whether or not the fragment transaction should be kept in the backstack
     *
     * @return false if the same fragment was required to display, true otherwise
     */
    @Override
    public boolean changeFragment(int container, String className, Fragment content, boolean addToBackStak, int[] animIds, Bundle extras, boolean detachOtherFrags) {
        // Asking for the fragment already shown does nothing and returns false; otherwise the
        // current one is detached, keeping its state, or removed.
        if (mCurrentFragmentTag != null) {
            if (className.equals(mCurrentFragmentTag)) {
                return false;
            } else {
                if (detachOtherFrags) detachFragment(getFragment(mCurrentFragmentTag, extras), animIds);
                else removeFragment(getFragment(mCurrentFragmentTag, extras), animIds);
            }
        }
        // Zero or a negative container id means the default content frame.
        if (container <= 0) {
            container = R.id.lytContentFrame; //default container
        }
        mCurrentFragment = attachFragment(container, content, className, addToBackStak, animIds);
        // Set again after attachFragment so the tag is updated even when content was null or
        // already added.
        mCurrentFragmentTag = className;
        commitTransactions();
        return true;
    }

    /**
     * Override this to deal with animations AFTER they have been displayed
     */
    protected void enterAnimationEnded() {
    }

    /**
     * Obtains a fragment from backstack or inflates a new one
     *
     * @param className the name of the fragment
     * @param data      arguments for the fragment to use
     *
     * @return the inflated fragment
     */
    @Override
    public Fragment getFragment(String className, Bundle data) {
        Fragment fragment = mFragmentManager.findFragmentByTag(className);
        if (fragment == null) {
            //create a new fragment
            Class<?> fragmentClass = null;
            try {
                // Accepts names in the "class com.x.Y" form produced by Class.toString by
                // stripping the prefix.
                fragmentClass = Class.forName(className.replace("class ", ""));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // On failure the error is only logged and null is returned, so callers must expect a
            // null fragment.
            if ((fragmentClass != null) && (Fragment.class.isAssignableFrom(fragmentClass))) {
                //valid fragment can be loaded, class is extend of fragment
                try {
                    fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                    fragment.setArguments(data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    throw (new FragmentNotFoundException("The requested fragment could not found within this application, Or does not extend fragment"));
                } catch (FragmentNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return fragment;
    }

    protected Fragment attachFragment(int container, final Fragment content, final String tag, final boolean addToBackStak, final int[] anim) {
        if (content != null) {
            ensureTransaction(anim);
            // The back stack entry is named after the fragment being left, since
            // mCurrentFragmentTag still holds the previous tag at this point.
            if (addToBackStak) mFragmentTransaction.addToBackStack(mCurrentFragmentTag);
            // A detached fragment is reattached where it was; a fragment already added is left
            // alone and only returned.
            if (content.isDetached()) {
                mFragmentTransaction.attach(content);
                mCurrentFragmentTag = tag;
            } else if (!content.isAdded()) {
                mFragmentTransaction.add(container, content, tag);
                mCurrentFragmentTag = tag;
            }
        }
        return content;
    }

    protected void detachFragment(Fragment content, int[] anim) {
        if (content != null && !content.isDetached()) {
            ensureTransaction(anim);
            mFragmentTransaction.detach(content);
        }
    }

    protected void removeFragment(Fragment content, int[] anim) {
        if (content != null && !content.isDetached()) {
            ensureTransaction(anim);
            mFragmentTransaction.remove(content);
        }
    }

    /**
     * Commit the current fragment transactions created.
     */
    protected void commitTransactions() {
        // An empty transaction is not committed but stays open for reuse; a committed one is
        // cleared so the next call starts fresh.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }

    class FragmentNotFoundException extends Exception {
        public FragmentNotFoundException() {
        }

        public FragmentNotFoundException(String message) {
            super(message);
        }
    }

}
