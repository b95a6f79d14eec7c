// Stand-in for androidx.fragment's FragmentTransaction (AAR only, not on a plain class path): only the members this project calls.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of fragment operations applied together, synchronously, by commit(). When added to the
 * back stack, popping it applies the reverse operations.
 */
public class FragmentTransaction {
    private static final int ADD = 1;
    private static final int REPLACE = 2;
    private static final int REMOVE = 3;
    private static final int DETACH = 4;
    private static final int ATTACH = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;
        List<Fragment> replaced;
        boolean applied = true;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    private final List<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;
    private int mEnterAnim;
    private int mPopEnterAnim;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(ADD, fragment, containerViewId, tag));
        return this;
    }

    /** Adds a fragment without a view container (for example a DialogFragment). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(REPLACE, fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(REMOVE, fragment, 0, null));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(DETACH, fragment, 0, null));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(ATTACH, fragment, 0, null));
        return this;
    }

    /** The name is accepted but not used. */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /** Only the enter animations are played, through Fragment.onCreateAnimation. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return setCustomAnimations(enter, exit, 0, 0);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mEnterAnim = enter;
        mPopEnterAnim = popEnter;
        return this;
    }

    public boolean isEmpty() {
        return mOps.isEmpty();
    }

    /**
     * Runs the operations at once (or, from inside a callback of the same manager's work, right
     * after that work); returns the back stack index, or -1 when not on the back stack.
     */
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        int index = mAddToBackStack ? mManager.getBackStackEntryCount() : -1;
        mManager.execute(this::run);
        return index;
    }

    /** State is never checked here, so this is the same as commit(). */
    public int commitAllowingStateLoss() {
        return commit();
    }

    private void run() {
        for (Op op : mOps) {
            switch (op.cmd) {
                case ADD:
                    mManager.addFragment(op.fragment, op.containerId, op.tag, mEnterAnim);
                    break;
                case REPLACE:
                    op.replaced = mManager.addedIn(op.containerId);
                    op.replaced.remove(op.fragment);
                    for (Fragment old : op.replaced) {
                        mManager.removeFragment(old, mAddToBackStack);
                    }
                    if (!op.fragment.mAdded) {
                        mManager.addFragment(op.fragment, op.containerId, op.tag, mEnterAnim);
                    }
                    break;
                case REMOVE:
                    op.applied = mManager.removeFragment(op.fragment, mAddToBackStack);
                    break;
                case DETACH:
                    op.applied = mManager.detachFragment(op.fragment);
                    break;
                default:
                    op.applied = mManager.attachFragment(op.fragment, mEnterAnim);
                    break;
            }
        }
        if (mAddToBackStack) {
            mManager.pushBackStack(this);
        }
    }

    /**
     * Applies the reverse of every operation that took effect, newest first (used when the back
     * stack pops).
     */
    void undo() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            if (!op.applied) {
                continue;
            }
            switch (op.cmd) {
                case ADD:
                    mManager.removeFragment(op.fragment, false);
                    break;
                case REPLACE:
                    mManager.removeFragment(op.fragment, false);
                    for (Fragment old : op.replaced) {
                        mManager.addFragment(old, old.mContainerId, null, mPopEnterAnim);
                    }
                    break;
                case REMOVE:
                    mManager.addFragment(op.fragment, op.fragment.mContainerId, null, mPopEnterAnim);
                    break;
                case DETACH:
                    mManager.attachFragment(op.fragment, mPopEnterAnim);
                    break;
                default:
                    mManager.detachFragment(op.fragment);
                    break;
            }
        }
    }
}
