// Stand-in for androidx.fragment's FragmentManager (AAR only, not on a plain class path): only the members this project calls.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the fragments of one activity (or of one parent fragment) and moves them to the host's
 * lifecycle state. Transactions run synchronously on commit; one committed from a fragment
 * callback while this manager is busy runs right after the current work finishes.
 */
public class FragmentManager {

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    final FragmentActivity mActivity;
    private final Fragment mParent;
    private int mState = Fragment.INITIALIZING;
    /** Fragments on screen (added and not detached), in the order they were added. */
    private final List<Fragment> mAdded = new ArrayList<>();
    /** Every fragment the manager holds: added ones, detached ones and ones kept by the back stack. */
    private final List<Fragment> mActive = new ArrayList<>();
    private final List<FragmentTransaction> mBackStack = new ArrayList<>();
    private final List<OnBackStackChangedListener> mListeners = new ArrayList<>();
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mExecuting;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Work is only pending while this manager is busy, and runs when it finishes; so normally false. */
    public boolean executePendingTransactions() {
        if (mExecuting || mPending.isEmpty()) {
            return false;
        }
        execute(() -> { });
        return true;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mListeners.remove(listener);
    }

    /** Undoes the newest back stack transaction; false when the back stack is empty. */
    public boolean popBackStackImmediate() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        execute(() -> {
            if (!mBackStack.isEmpty()) {
                mBackStack.remove(mBackStack.size() - 1).undo();
                notifyBackStackChanged();
            }
        });
        return true;
    }

    /** Runs work now, or, when called from inside other work of this manager, right after it. */
    void execute(Runnable work) {
        if (mExecuting) {
            mPending.add(work);
            return;
        }
        mExecuting = true;
        try {
            work.run();
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
            }
        } finally {
            mExecuting = false;
        }
    }

    // ---- used by FragmentTransaction ----

    void pushBackStack(FragmentTransaction transaction) {
        mBackStack.add(transaction);
        notifyBackStackChanged();
    }

    private void notifyBackStackChanged() {
        for (OnBackStackChangedListener l : new ArrayList<>(mListeners)) {
            l.onBackStackChanged();
        }
    }

    void addFragment(Fragment f, int containerId, String tag, int enterAnim) {
        if (f.mManager != null && f.mManager != this) {
            throw new IllegalStateException("Fragment " + f + " is already held by another FragmentManager");
        }
        if (f.mAdded) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mManager = this;
        f.mContainerId = containerId;
        if (tag != null) {
            f.mTag = tag;
        }
        f.mDetached = false;
        f.mAdded = true;
        f.mNextAnim = enterAnim;
        mAdded.add(f);
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        moveToState(f);
    }

    /**
     * keep: the fragment stays created (without view) because a back stack entry may bring it
     * back. Fragments this manager does not hold are ignored; returns whether anything changed.
     */
    boolean removeFragment(Fragment f, boolean keep) {
        if (!mActive.contains(f)) {
            return false;
        }
        mAdded.remove(f);
        f.mAdded = false;
        f.mDetached = false;
        if (!keep) {
            mActive.remove(f);
        }
        moveToState(f);
        if (!keep) {
            f.mManager = null;
        }
        return true;
    }

    boolean detachFragment(Fragment f) {
        if (!mActive.contains(f) || f.mDetached) {
            return false;
        }
        mAdded.remove(f);
        f.mAdded = false;
        f.mDetached = true;
        moveToState(f);
        return true;
    }

    boolean attachFragment(Fragment f, int enterAnim) {
        if (!mActive.contains(f) || !f.mDetached) {
            return false;
        }
        f.mDetached = false;
        f.mAdded = true;
        f.mNextAnim = enterAnim;
        mAdded.add(f);
        moveToState(f);
        return true;
    }

    List<Fragment> addedIn(int containerId) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment f : mAdded) {
            if (f.mContainerId == containerId) {
                found.add(f);
            }
        }
        return found;
    }

    // ---- lifecycle ----

    /** Called by the host (activity or parent fragment) when its own state changes. */
    void dispatchState(int state) {
        execute(() -> moveAllTo(state));
    }

    private void moveAllTo(int state) {
        List<Fragment> all = new ArrayList<>(mActive);
        if (state < mState) {
            Collections.reverse(all);
        }
        mState = state;
        for (Fragment f : all) {
            if (mActive.contains(f)) {
                moveToState(f);
            }
        }
        if (state == Fragment.INITIALIZING) {
            mAdded.clear();
            mActive.clear();
            mBackStack.clear();
        }
    }

    private void moveToState(Fragment f) {
        int target = mState;
        if (!mActive.contains(f)) {
            target = Fragment.INITIALIZING;
        } else if (!f.mAdded) {
            target = Math.min(target, Fragment.CREATED);
        }
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = mActivity;
                    f.mManager = this;
                    f.onAttach(mActivity);
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    f.performCreateView(mActivity.getLayoutInflater(), findContainer(f));
                    break;
                case Fragment.VIEW_CREATED:
                    f.performStart();
                    break;
                default:
                    f.onResume();
                    break;
            }
            f.mState++;
            if (f.mChildManager != null) {
                f.mChildManager.dispatchState(f.mState);
            }
        }
        while (f.mState > target) {
            if (f.mChildManager != null) {
                f.mChildManager.dispatchState(f.mState - 1);
            }
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mChildManager = null;
                    break;
            }
            f.mState--;
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainerId == 0) {
            return null;
        }
        View container;
        if (mParent == null) {
            container = mActivity.findViewById(f.mContainerId);
        } else {
            container = mParent.getView() == null ? null : mParent.getView().findViewById(f.mContainerId);
        }
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                    + " for fragment " + f);
        }
        return (ViewGroup) container;
    }
}
