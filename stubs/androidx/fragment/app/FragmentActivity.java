// Stand-in for androidx.fragment's FragmentActivity (AAR only, not on a plain class path): only the members this project calls.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * An Activity that hosts fragments: its lifecycle callbacks move the fragments of
 * getSupportFragmentManager() along (views are created at onStart, as fragments added during
 * onCreate would need the content view), and the back key pops the fragment back stack first.
 */
public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null);

    /** Available from construction on (subclasses read it in field initialisers). */
    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchState(Fragment.STARTED);
    }

    /** Fragments resume after the activity's whole onResume has run. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.dispatchState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mFragments.dispatchState(Fragment.VIEW_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
